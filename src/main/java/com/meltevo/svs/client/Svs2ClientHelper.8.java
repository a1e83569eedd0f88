package com.meltevo.svs.client;
import com.meltevo.crypto.SvsClientEncryptorWrapperFactory;
import com.meltevo.crypto.SvsClientSignerFactory;
import com.meltevo.kgsp.bc.asn1.ASN1ObjectIdentifier;
import com.meltevo.kgsp.bc.asn1.ASN1Primitive;
import com.meltevo.kgsp.bc.asn1.ASN1Sequence;
import com.meltevo.kgsp.bc.asn1.ASN1Set;
import com.meltevo.kgsp.bc.asn1.DEROctetString;
import com.meltevo.kgsp.bc.asn1.DERSequence;
import com.meltevo.kgsp.bc.asn1.DERTaggedObject;
import com.meltevo.kgsp.bc.asn1.cms.ContentInfo;
import com.meltevo.kgsp.bc.asn1.cms.EncryptedContentInfo;
import com.meltevo.kgsp.bc.asn1.pkcs.PKCSObjectIdentifiers;
import com.meltevo.kgsp.bc.asn1.x509.AlgorithmIdentifier;
import com.meltevo.kgsp.bc.cert.X509CertificateHolder;
import com.meltevo.kgsp.bc.util.encoders.Base64;
import com.meltevo.kgsp.core.cert.KcSM2CertStore;
import com.meltevo.kgsp.core.crypto.KcBlockCipher;
import com.meltevo.kgsp.core.crypto.KcSigner;
import com.meltevo.kgsp.core.exception.KcException;
import com.meltevo.kgsp.core.util.StringUtil;
import com.meltevo.kgsp.svs.exception.KcSvsPkcs7Exception;
import com.meltevo.kgsp.svs.log.LogUtil;
import com.meltevo.kgsp.svs.pkcs7.GMPKCSObjectIdentifiers;
import com.meltevo.kgsp.svs.pkcs7.KcSvsCipherWrapper;
import com.meltevo.kgsp.svs.pkcs7.KcSvsEncryptorWrapper;
import com.meltevo.kgsp.svs.pkcs7.KcSvsEncryptorWrapperFactory;
import com.meltevo.kgsp.svs.pkcs7.KcSvsSignerFactory;
import com.meltevo.kgsp.svs.pkcs7.PKCS7SignAndEnvelopedBuilder;
import com.meltevo.kgsp.svs.pkcs7.PKCS7SignAndEnvelopedParser;
import com.meltevo.kgsp.svs.pkcs7.SignedAndEnvelopedData;
import com.meltevo.svs.bss.enums.CipherAlg;
import com.meltevo.svs.client.config.ClientConfig;
import com.meltevo.svs.client.enums.DigestAlg;
import com.meltevo.svs.exception.Svs2ClientException;
import com.meltevo.util.X509Cert;
import com.meltevo.util.cms.CmsAlgorithm;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

public class Svs2ClientHelper {

    /**
     * 验签并解密
     *
     * @param b64EvpData    带有加签证书的加签加密流水
     * @param decryptCertId 解密证书ID
     * @param digestAlg     摘要算法
     * @param paddingMode   补位方式, 为空时使用默认补位
     */
    public SvsResultData cdbPkcs7EvpDecryptAndVerify(String b64EvpData, String decryptCertId, DigestAlg digestAlg, String paddingMode) {
        SvsResultData result = new SvsResultData();
        if (StringUtil.isEmpty(b64EvpData)) {
            result.m_errno = 1101;
            LogUtil.error("errno:" + result.m_errno);
            return result;
        }
        String b64SignCert = null;
        try {
            b64SignCert = parseCertFromEvpData(b64EvpData);
        } catch (KcSvsPkcs7Exception e) {
            LogUtil.info("errno:" + e.getErrorNo());
            result.m_errno = e.getErrorNo();
            return result;
        } catch (IOException e) {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            e.printStackTrace(pw);
            LogUtil.error(sw.toString());
            result.m_errno = 1107;
            return result;
        }

        // 创建验签者
        KcSvsSignerFactory signerFactory = new SvsClientSignerFactory(digestAlg, b64SignCert, false);
        // 使用默认实现的加密方式
        PKCS7SignAndEnvelopedParser parser = new PKCS7SignAndEnvelopedParser(new SvsClientEncryptorWrapperFactory(decryptCertId, null, null), signerFactory, true);

        byte[] originData = null;
        try {
            originData = verifyAndDec(Base64.decode(b64EvpData), paddingMode, parser);
        } catch (KcException e) {
            LogUtil.info("errno:" + e.getErrorNo());
            result.m_errno = e.getErrorNo();
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
        result.m_errno = 0;
        result.m_originData = originData;
        LogUtil.info("result:" + Base64.toBase64String(originData));
        LogUtil.info("errno:" + result.m_errno);
        return result;
    }

    /**
     * 验签并解密
     *
     * @param b64EvpData 带有加签证书的加签加密流水
     */
    public SvsResultData cdbPkcs7EvpDecryptAndVerify(String b64EvpData, String base64Cert, String serviceName) throws Svs2ClientException {
        return cdbPkcs7EvpDecryptAndVerify(b64EvpData, null, base64Cert, serviceName);
    }

    /**
     * 验签并解密
     *
     * @param b64EvpData   带有加签证书的加签加密流水
     * @param verifyCertId 证书ID, 可为null
     */
    public SvsResultData cdbPkcs7EvpDecryptAndVerify(String b64EvpData, String verifyCertId,
                                                     String base64Cert, String serviceName) throws Svs2ClientException {
        LogUtil.info("do cdbPkcs7EvpDecryptAndVerify");
        LogUtil.info(":b64EvpData:" + b64EvpData);
        LogUtil.info(":serviceName:" + serviceName);

        SvsResultData result = new SvsResultData();
        if (StringUtil.isEmpty(b64EvpData)) {
            result = new SvsResultData();
            result.m_errno = 1101;
            LogUtil.error("errno:" + result.m_errno);
            return result;
        }

        try {
            // 创建解密包装器
            KcSvsEncryptorWrapperFactory encryptorWrapperFactory = new SvsClientEncryptorWrapperFactory(verifyCertId, null, b64EvpData);
            // 创建验签者
            KcSvsSignerFactory signerFactory = new SvsClientSignerFactory(DigestAlg.DEFAULT, null, false);
            // 使用默认实现的加密方式
            PKCS7SignAndEnvelopedParser parser = new PKCS7SignAndEnvelopedParser(encryptorWrapperFactory,
                    signerFactory, false);

            PKCS7SignAndEnvelopedParser.Result res = parser.verifyAndDec(Base64.decode(b64EvpData));
            result.m_errno = 0;
            result.m_originData = res.getPlainData();
            LogUtil.info("result:" + Base64.toBase64String(res.getPlainData()));
        } catch (Exception e) {
            LogUtil.info("errno:" + e.getMessage());
            throw new Svs2ClientException(1111);
        }
        LogUtil.info("errno:" + result.m_errno);
        return result;
    }

    public byte[] verifyAndDec(byte[] sedData, String paddingMode, PKCS7SignAndEnvelopedParser parser) throws KcException, NoSuchMethodException, InvocationTargetException, IllegalAccessException, NoSuchFieldException {
        ContentInfo contentInfo = ContentInfo.getInstance(sedData);
        // 判断是否签名封装结构
        SignedAndEnvelopedData sed = SignedAndEnvelopedData.getInstance(contentInfo.getContent());
        // 取出密钥传输信息结构信息
        ASN1Set recipientInfos = sed.getRecipientInfos();

        // 通过反射调用解析器的私有方法解出对称密钥
        Method decryptKey = parser.getClass().getDeclaredMethod("decryptKey", ASN1Set.class);
        decryptKey.setAccessible(true);
        byte[] key = (byte[]) decryptKey.invoke(parser, recipientInfos);

        byte[] iv = null;
        EncryptedContentInfo encryptedContentInfo = sed.getEncryptedContentInfo();
        AlgorithmIdentifier encAlg = encryptedContentInfo.getContentEncryptionAlgorithm();
        if (encAlg.getParameters() != null) {
            iv = DEROctetString.getInstance(encAlg.getParameters()).getOctets();
        }
        KcSvsCipherWrapper cipherWrapper = new KcSvsCipherWrapper(key, iv, encAlg.getAlgorithm());
        if (StringUtil.isNotEmpty(paddingMode)) {
            setPadding(cipherWrapper, paddingMode);
        }
        byte[] plainData = cipherWrapper.decrypt(encryptedContentInfo.getEncryptedContent().getOctets());

        ASN1Set signerInfos = sed.getSignerInfos();
        boolean isTrusted = false;
        // 判断是否需要验签
        Field needVerifyField = parser.getClass().getDeclaredField("needVerify");
        needVerifyField.setAccessible(true);
        boolean needVerify = (Boolean) needVerifyField.get(parser);
        if (needVerify) {
            Method verify = parser.getClass().getDeclaredMethod("verify", byte[].class, KcSvsCipherWrapper.class, ASN1Set.class);
            verify.setAccessible(true);
            isTrusted = (Boolean) verify.invoke(parser, plainData, cipherWrapper, signerInfos);
        }
        return plainData;
    }

    private String parseCertFromEvpData(String b64EvpData) throws KcSvsPkcs7Exception, IOException {
        // 遍历取出对应的结构体对象
        DERTaggedObject derTaggedObject = (DERTaggedObject) DERSequence.getInstance(Base64.decode(b64EvpData)).getObjectAt(1);

        ASN1Primitive asn1Primitive = derTaggedObject.getObject();

        ASN1Sequence asn1Sequence = DERSequence.getInstance(asn1Primitive);

        derTaggedObject = (DERTaggedObject) asn1Sequence.getObjectAt(4);

        asn1Primitive = derTaggedObject.getObject();

        // 返回base64编码的证书
        return new String(Base64.encode(asn1Primitive.getEncoded()));
    }

    private void setPadding(KcSvsCipherWrapper cipherWrapper, String padding) {
        try {
            Field kcBlockCipher = cipherWrapper.getClass().getDeclaredField("kcBlockCipher");
            kcBlockCipher.setAccessible(true);
            Object o = kcBlockCipher.get(cipherWrapper);
            if (o instanceof KcBlockCipher) {
                ((KcBlockCipher) o).setPaddingMode(padding);
            }
        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    private PKCS7SignAndEnvelopedBuilder buildSignedAndEnvelopedData(KcSigner signer, KcSvsEncryptorWrapper encryptorWrapper,
                                                                     KcSvsCipherWrapper blockCipherWrapper, X509CertificateHolder signCert, String oid) {
        List<KcSigner> signers = new ArrayList<KcSigner>();
        List<KcSvsEncryptorWrapper> encryptorWrappers = new ArrayList<KcSvsEncryptorWrapper>();
        List<X509CertificateHolder> certs = new ArrayList<X509CertificateHolder>();

        signers.add(signer);
        encryptorWrappers.add(encryptorWrapper);
        certs.add(signCert);

        if (StringUtil.isNotEmpty(oid) && "NDSEM".equals(oid)) {
            blockCipherWrapper.setAlgId(CmsAlgorithm.SMS4);
        }

        ASN1ObjectIdentifier encContentOid;
        ASN1ObjectIdentifier contentOid;
        if (KcSM2CertStore.isSM2Cert(signCert)) {
            encContentOid = GMPKCSObjectIdentifiers.sm2Data;
            contentOid = GMPKCSObjectIdentifiers.signedAndEnvelopedData;
        } else {
            encContentOid = PKCSObjectIdentifiers.rsaEncryption;
            contentOid = PKCSObjectIdentifiers.signedAndEnvelopedData;
        }

        return new PKCS7SignAndEnvelopedBuilder(signers, encryptorWrappers, certs, encContentOid,
                contentOid, blockCipherWrapper);
    }

    /**
     * 创建对称加密包装
     *
     * @param cipherAlg 对称算法, 为null或DEFAULT时按证书类型选择
     * @param encCert   加密证书
     * @return 对称加密包装
     * @throws KcSvsPkcs7Exception
     */
    private KcSvsCipherWrapper createCipher(CipherAlg cipherAlg, X509CertificateHolder encCert) throws KcSvsPkcs7Exception {
        cipherAlg = (null == cipherAlg) ? CipherAlg.DEFAULT : cipherAlg;
        if (cipherAlg == CipherAlg.DEFAULT) {
            cipherAlg = !KcSM2CertStore.isSM2Cert(encCert) ? CipherAlg.DES_EDE3_CBC : CipherAlg.SM4_CBC;
        }
        return new KcSvsCipherWrapper(cipherAlg.defName());
    }


    protected int cmpData(byte[] d1, byte[] d2) {
        if ((null == d1) || (null == d2)) {
            return -1;
        }
        if (d1.length != d2.length) {
            return -1;
        }
        for (int i = 0; i < d1.length; i++) {
            if (d1[i] != d2[i]) {
                return -1;
            }
        }
        return 0;
    }

    /**
     * 判断给定字符串是否是一个DN, 即是否以 CN|OU|O|L|S|C 之一加"="开头
     *
     * @param str 待判断字符串
     * @return true表示是DN, false表示不是
     */
    protected boolean isDN(String str) {
        String regex = "^(CN|OU|O|L|S|C)=.*";
        return str.matches(regex);
    }

    /**
     * <b>函数名称	: </b>Svs2ClientHelper.isSm2Cert<br>
     * <b>功能描述	: </b>判断证书类型是否是sm2类型<br>
     *
     * @param b64SignCert 待判断证书
     * @return 若给定证书为sm2类型, 则返回true, 否则返回false
     * @throws Svs2ClientException
     */
    public Boolean isSm2Cert(String b64SignCert) throws Svs2ClientException {
        X509Cert cert = null;
        try {
            cert = new X509Cert(b64SignCert);
        } catch (IOException e) {
            throw new Svs2ClientException(1107, e);
        }
        try {
            if (cert.getCertType().equalsIgnoreCase("SM2")) {
                return true;
            }
        } catch (NoSuchAlgorithmException e) {
            throw new Svs2ClientException(1114, e);
        }
        return false;
    }

    /**
     * <b>函数名称	: </b>Svs2ClientHelper.cdbCertExist<br>
     * <b>功能描述	: </b>判断证书是否存在<br>
     *
     * @param certId 证书别名或者证书的DN
     * @return 若能获取到证书, 则返回true, 否则返回false
     */
    public boolean cdbCertExist(String certId) {
        SvsResultData svsResultData = cdbGetVerifyCert(certId);
        if (svsResultData.m_errno == 0 && StringUtil.isNotEmpty(svsResultData.m_b64Cert)) {
            return true;
        }
        return false;
    }

    /**
     * 用户设置并发线程数
     *
     * @param concurrent 连接池初始大小
     */
    public void setConcurrent(int concurrent) {
        ClientConfig.setConnectionPoolInitialedSize(concurrent);
    }

    /**
     * <b>函数名称	: </b>Svs2ClientHelper.verifySignBySM2<br>
     * <b>功能描述	: </b>验签<br>
     *
     * @param originData    原文
     * @param b64SignedData 待验证签名数据
     * @param b64SignCert   签名证书
     * @return 错误码, 0表示验签成功
     */
    public int verifySignBySM2(byte[] originData, String b64SignedData, String b64SignCert) {
        SvsResultData svsResultData = cdbVerifySign(originData, DigestAlg.DEFAULT, b64SignedData, "", b64SignCert, "");
        return svsResultData.m_errno;
    }

    /**
     * 验证sm2签名数据
     *
     * @param b64SignedData 待验证签名数据
     * @param originData    原始数据
     * @return 0表示验签成功
     */
    public int verifySignDataBySM2(byte[] originData, String b64SignedData, String b64SignCert) {
        return verifySignBySM2(originData, b64SignedData, b64SignCert);
    }

    /**
     * 验证sm2签名数据
     *
     * @param b64SignedData 待验证签名数据
     * @param originData    原始数据
     * @param hash          hash算法, 未使用
     * @return 0表示验签成功
     */
    public int verifySignDataBySM2(byte[] originData, int hash, String b64SignedData, String b64SignCert) {
        return verifySignBySM2(originData, b64SignedData, b64SignCert);
    }

    /**
     * <b>函数名称	: </b>Svs2ClientHelper.pkcs7SignBySM2<br>
     * <b>功能描述	: </b>使用配置的SM2证书进行PKCS#7签名<br>
     *
     * @param originData 待签名数据
     * @return {@link SvsResultData}
     */
    public SvsResultData pkcs7SignBySM2(byte[] originData) {
        String certId = ClientConfig.getCertSm2Alias();
        return cdbPkcs7Sign(originData, certId);
    }

    /**
     * <b>函数名称	: </b>Svs2ClientHelper.pkcs7AttachSignBySM2<br>
     * <b>功能描述	: </b>使用配置的SM2证书附加签名<br>
     *
     * @param originData 待签名数据
     * @return {@link SvsResultData}
     */
    public SvsResultData pkcs7AttachSignBySM2(byte[] originData) {
        return pkcs7SignBySM2(originData);
    }

    /**
     * <b>函数名称	: </b>Svs2ClientHelper.pkcs7SignFileBySM2<br>
     * <b>功能描述	: </b>使用配置的SM2证书对文件签名<br>
     *
     * @param filename 待签名文件名
     * @return {@link SvsResultData}
     * @see com.meltevo.svs.client.Svs2ClientHelper#pkcs7SignBySM2
     */
    public SvsResultData pkcs7SignFileBySM2(String filename) {
        SvsResultData result = null;
        byte[] fdata = readFile(filename);
        if (null == fdata) {
            result = new SvsResultData();
            result.m_errno = 1103;
            return result;
        }
        return pkcs7SignBySM2(fdata);
    }

    /**
     * <b>函数名称	: </b>Svs2ClientHelper.pkcs7VerifyBySM2<br>
     * <b>功能描述	: </b>验证PKCS#7签名<br>
     *
     * @param b64SignedData 附加签名或者分离签名结果
     * @param originData    原文, 可为null; 如果不为null则与签名中的原文比对<br>
     * @return {@link SvsResultData}
     */
    public SvsResultData pkcs7VerifyBySM2(String b64SignedData, byte[] originData) {
        return pkcs7Verify(b64SignedData, originData);
    }

    /**
     * <b>函数名称	: </b>Svs2ClientHelper.pkcs7VerifyFileBySM2<br>
     * <b>功能描述	: </b>验证文件的PKCS#7签名<br>
     *
     * @param b64SignedData 附加签名或者分离签名结果
     * @param filename      待验签原文文件名
     * @return {@link SvsResultData}
     * @see Svs2ClientHelper#pkcs7VerifyBySM2
     */
    public SvsResultData pkcs7VerifyFileBySM2(String b64SignedData, String filename) {
        SvsResultData result = null;
        byte[] fdata = readFile(filename);
        if (null == fdata) {
            result = new SvsResultData();
            result.m_errno = 1103;
            return result;
        }
        return pkcs7VerifyBySM2(b64SignedData, fdata);
    }

    /**
     * <b>函数名称	: </b>Svs2ClientHelper.pkcs7Verify<br>
     * <b>功能描述	: </b>验证PKCS#7签名<br>
     *
     * @param b64Pkcs7Data PKCS#7格式的数字签名, 既可以是附加签名格式的, 也可以是分离签名格式的
     * @param originData   原文, 可为null; 若签名中也包含原文, 则二者须一致
     * @return {@link SvsResultData}
     */
    public SvsResultData pkcs7Verify(String b64Pkcs7Data, byte[] originData) {
        SvsResultData ret = new SvsResultData();
        LogUtil.info("do pkcs7Verify");
        LogUtil.info(":b64Pkcs7Data:" + b64Pkcs7Data);

        try {
            b64Pkcs7Data = b64SignedDataFormat(b64Pkcs7Data);
        } catch (Svs2ClientException e) {
            ret.m_errno = e.getErrorNo();
            return ret;
        }

        ret = parsePkcs7Sign(b64Pkcs7Data);
        // 若解析失败, 则返回错误
        if (0 != ret.m_errno) {
            return ret;
        }
        if ((null == ret.m_originData) && (null == originData)) {
            ret.m_errno = 1108;
            return ret;
        }
        if ((null != ret.m_originData) && (null != originData)) {
            if (0 != cmpData(ret.m_originData, originData)) {
                ret.m_errno = 1109;
                return ret;
            }
        }
        ret = cdbPkcs7Verify(b64Pkcs7Data);
        return ret;
    }

    /**
     * <b>函数名称	: </b>Svs2ClientHelper.pkcs7DetachSignBySM2<br>
     * <b>功能描述	: </b>使用配置的SM2证书分离签名<br>
     *
     * @param originData 待签名数据
     * @return {@link SvsResultData}
     * @see com.meltevo.svs.client.Svs2ClientHelper#cdbPkcs7DetachSignEx
     */
    public SvsResultData pkcs7DetachSignBySM2(byte[] originData) {
        String certId = ClientConfig.getCertSm2Alias();
        return cdbPkcs7DetachSignEx(originData, certId);
    }

    /**
     * <b>函数名称	: </b>Svs2ClientHelper.pkcs7DetachSignFileBySM2<br>
     * <b>功能描述	: </b>使用配置的SM2证书分离签名文件<br>
     *
     * @param filename 待签名文件名
     * @return {@link SvsResultData}
     * @see com.meltevo.svs.client.Svs2ClientHelper#pkcs7DetachSignBySM2
     */
    public SvsResultData pkcs7DetachSignFileBySM2(String filename) {
        SvsResultData result = null;
        byte[] fdata = readFile(filename);
        if (null == fdata) {
            result = new SvsResultData();
            result.m_errno = 1103;
            return result;
        }
        return pkcs7DetachSignBySM2(fdata);
    }

    /**
     * <b>函数名称	: </b>Svs2ClientHelper.pkcs7DetachVerifyExBySM2<br>
     * <b>功能描述	: </b>分离验签<br>
     *
     * @param b64SignedData 待验证签名数据
     * @param originData    原文
     * @return {@link SvsResultData}
     */
    public SvsResultData pkcs7DetachVerifyExBySM2(String b64SignedData, byte[] originData) {
        return cdbPkcs7DetachVerify(b64SignedData, DigestAlg.DEFAULT, originData, false);
    }

    /**
     * <b>函数名称	: </b>Svs2ClientHelper.pkcs7DetachVerifyFileExBySM2<br>
     * <b>功能描述	: </b>分离验签文件<br>
     *
     * @param b64SignedData 待验证签名数据
     * @param filename      原文文件名
     * @return {@link SvsResultData}
     * @see Svs2ClientHelper#pkcs7DetachVerifyExBySM2
     */
    public SvsResultData pkcs7DetachVerifyFileExBySM2(String b64SignedData, String filename) {
        SvsResultData result = null;
        byte[] fdata = readFile(filename);
        if (null == fdata) {
            result = new SvsResultData();
            result.m_errno = 1103;
            return result;
        }
        return pkcs7DetachVerifyExBySM2(b64SignedData, fdata);
    }

    /**
     * <b>函数名称	: </b>Svs2ClientHelper.signData<br>
     * <b>功能描述	: </b>使用配置的RSA证书签名<br>
     *
     * @param originData 待签名数据
     * @return {@link SvsResultData}
     * @see com.meltevo.svs.client.Svs2ClientHelper#cdbSignData(byte[], int, String)
     */
    public SvsResultData signData(byte[] originData) {
        return signData(originData, -1);
    }

    /**
     * <b>函数名称	: </b>Svs2ClientHelper.signData<br>
     * <b>功能描述	: </b>使用配置的RSA证书签名<br>
     *
     * @param originData 待签名数据
     * @param digestAlg  摘要算法
     * @return {@link SvsResultData}
     * @see com.meltevo.svs.client.Svs2ClientHelper#cdbSignData(byte[], int, String)
     */
    public SvsResultData signData(byte[] originData, int digestAlg) {
        String certId = ClientConfig.getCertRsaAlias();
        return cdbSignData(originData, DigestAlg.valueOf(digestAlg), certId);
    }

    /**
     * <b>函数名称	: </b>Svs2ClientHelper.cdbSignData<br>
     * <b>功能描述	: </b>使用指定证书签名<br>
     *
     * @param originData 待签名数据
     * @param digestAlg  摘要算法
     * @param certId     证书ID
     * @return {@link SvsResultData}
     */
    public SvsResultData cdbSignData(byte[] originData, int digestAlg, String certId) {
        return cdbSignData(originData, DigestAlg.valueOf(digestAlg), certId);
    }

    /**
     * <b>函数名称    : </b>Svs2ClientHelper.cdbSignDataByDigest<br>
     * <b>功能描述    : </b>根据hash值生成签名值<br>
     *
     * @param originDataDigest 原文的hash值
     * @param certId           证书的ID
     * @return {@link SvsResultData}
     * @see com.meltevo.svs.client.Svs2ClientHelper#cdbSignDataByDigest
     */
    public SvsResultData cdbSignDataByDigest(byte[] originDataDigest, String certId) {
        return cdbSignDataByDigest(originDataDigest, -1, certId);
    }

    /**
     * <b>函数名称    : </b>Svs2ClientHelper.cdbSignDataByDigest<br>
     * <b>功能描述    : </b>根据hash值生成签名值<br>
     *
     * @param originDataDigest 原文的hash值
     * @param digestAlg        摘要算法
     * @param certId           证书的ID
     * @return {@link SvsResultData}
     */
    public SvsResultData cdbSignDataByDigest(byte[] originDataDigest, int digestAlg, String certId) {
        return cdbSignDataByDigest(new String(base64Encode(originDataDigest)), digestAlg, certId, "");
    }

    /**
     * <b>函数名称   : </b>Svs2ClientHelper.cdbSignDataWithUserId<br>
     * <b>功能描述   : </b>使用用户ID, 摘要算法为DEFAULT, 进行签名<br>
     *
     * @param originData originData
     * @param certId     证书ID或者证书的DN
     * @param userId     用户ID
     * @return {@link SvsResultData}
     * @see Svs2ClientHelper#cdbSignData
     */
    public SvsResultData cdbSignDataWithUserId(byte[] originData, String certId, byte[] userId) {
        return cdbSignData(originData, DigestAlg.DEFAULT, certId, "", userId);
    }

    /**
     * <b>函数名称	: </b>Svs2ClientHelper.cdbPkcs7AttachSignWithAttr<br>
     * <b>功能描述	: </b>附加签名<br>
     *
     * @param originData 待签名数据
     * @param certId     证书ID或者证书的DN
     * @return {@link SvsResultData}
     */
    public SvsResultData cdbPkcs7AttachSignWithAttr(byte[] originData, String certId) {
        return cdbPkcs7Sign(originData, certId);
    }

    /**
     * <b>函数名称	: </b>Svs2ClientHelper.cdbPkcs7AttachVerifyWithAttr<br>
     * <b>功能描述	: </b>验证附加签名<br>
     *
     * @param b64SignedData 待验证签名数据
     * @return {@link SvsResultData}
     */
    public SvsResultData cdbPkcs7AttachVerifyWithAttr(String b64SignedData) {
        return cdbPkcs7Verify(b64SignedData);
    }

    /**
     * <b>函数名称	: </b>Svs2ClientHelper.cdbPkcs7DetachSignWithAttr<br>
     * <b>功能描述	: </b>分离签名<br>
     *
     * @param originData 待签名数据
     * @param certId     证书ID或者证书的DN
     * @return {@link SvsResultData}
     */
    public SvsResultData cdbPkcs7DetachSignWithAttr(byte[] originData, String certId) {
        return cdbPkcs7DetachSignEx(originData, certId);
    }

    /**
     * <b>函数名称	: </b>Svs2ClientHelper.cdbPkcs7DetachVerifyWithAttr<br>
     * <b>功能描述	: </b>验证分离签名<br>
     *
     * @param b64SignedData 待验证签名数据
     * @param originData    原文
     * @param certId        未使用
     * @return {@link SvsResultData}
     */
    public SvsResultData cdbPkcs7DetachVerifyWithAttr(String b64SignedData, byte[] originData, String certId) {
        return cdbPkcs7DetachVerify(b64SignedData, DigestAlg.DEFAULT, originData, false);
    }

    /**
     * <b>函数名称	: </b>Svs2ClientHelper.cdbPkcs7SignByDigist<br>
     * <b>功能描述	: </b>使用指定摘要算法附加签名<br>
     *
     * @param originData 待签名数据
     * @param digestAlg  使用摘要的算法
     * @param certId     证书的ID
     * @return {@link SvsResultData}
     */
    public SvsResultData cdbPkcs7SignByDigist(byte[] originData, int digestAlg, String certId) {
        return cdbPkcs7Sign(originData, certId, DigestAlg.valueOf(digestAlg));
    }

    /**
     * <b>函数名称	: </b>Svs2ClientHelper.cdbPkcs7DetachSignByDigest<br>
     * <b>功能描述	: </b>基于原文摘要值进行分离签名<br>
     *
     * @param digest    待签名数据摘要值
     * @param certId    证书ID
     * @param digestAlg 摘要算法的标识, -1时使用2
     * @return 1. 合法输出: {@link SvsResultData}. <br>
     * 2. 非法返回: errno返回错误码
     */
    public SvsResultData cdbPkcs7DetachSignByDigest(byte[] digest, String certId, int digestAlg) throws Svs2ClientException {
        SvsResultData ret = new SvsResultData();
        if ((null == digest) || (null == certId)) {
            ret.m_errno = 1101;
            return ret;
        }

        if (-1 == digestAlg) {
            digestAlg = 2;
        }

        // 获取证书类型--sm2/rsa
        ret = cdbGetSignCert(certId);
        if (ret.m_errno < 0) {
            return ret;
        }

        // sm2证书仅支持摘要算法6
        if (isSm2Cert(ret.m_b64SignedCert) && (6 != digestAlg)) {
            ret.m_errno = 1113;
            return ret;
        }
        return cdbPkcs7DetachSignEx(digest, DigestAlg.valueOf(digestAlg), certId);
    }

    /**
     * <b>函数名称	: </b>Svs2ClientHelper.cdbPkcs7DetachVerifyByDigest<br>
     * <b>功能描述	: </b>基于原文摘要值进行分离验签<br>
     *
     * @param b64SignData 待验证签名数据
     * @param digest      签名数据的摘要值
     * @param algDigest   摘要算法的标识
     * @return 合法输出{@link SvsResultData}; 非法输出 errno返回错误码
     */
    public SvsResultData cdbPkcs7DetachVerifyByDigest(String b64SignData, byte[] digest, int algDigest) throws Svs2ClientException {
        SvsResultData ret = new SvsResultData();
        try {
            b64SignData = b64SignedDataFormat(b64SignData);
        } catch (Svs2ClientException e) {
            ret.m_errno = e.getErrorNo();
            return ret;
        }

        if ((null == digest) || (0 == digest.length)) {
            ret = new SvsResultData();
            ret.m_errno = 1108;
            return ret;
        }

        ret = parsePkcs7Sign(b64SignData);
        // 若解析失败, 则返回错误
        if (0 != ret.m_errno) {
            return ret;
        }

        // sm2证书仅支持摘要算法6
        if (isSm2Cert(ret.m_b64Cert) && (6 != algDigest)) {
            ret.m_errno = 1113;
            return ret;
        }

        return cdbPkcs7DetachVerify(b64SignData, DigestAlg.DEFAULT, digest, false);
    }

    /**
     * <b>函数名称	: </b>Svs2ClientHelper.cdbVerifySign<br>
     * <b>功能描述	: </b>验证签名<br>
     *
     * @param originData    原文
     * @param digestAlg     摘要算法
     * @param b64SignedData 待验证数据
     * @param certId        证书ID
     * @return {@link SvsResultData}
     * @see com.meltevo.svs.client.Svs2ClientHelper#cdbVerifySign
     */
    public SvsResultData cdbVerifySign(byte[] originData, int digestAlg, String b64SignedData, String certId) {
        return cdbVerifySign(originData, DigestAlg.valueOf(digestAlg), b64SignedData, certId);
    }

    /**
     * <b>函数名称    : </b>Svs2ClientHelper.cdbVerifySignByDigest<br>
     * <b>功能描述    : </b>根据hash值验证签名<br>
     *
     * @param originDataDigest 原文签名时的hash值
     * @param b64SignedData    待验证数据
     * @param certId           证书ID
     * @return {@link SvsResultData}
     */

    public SvsResultData cdbVerifySignByDigest(byte[] originDataDigest, String b64SignedData, String certId) {
        return cdbVerifySignByDigest(originDataDigest, -1, b64SignedData, certId);
    }

    /**
     * <b>函数名称    : </b>Svs2ClientHelper.cdbVerifySignByDigest<br>
     * <b>功能描述    : </b>根据hash值验证签名<br>
     *
     * @param originDataDigest 原文签名时的hash值
     * @param digestAlg        摘要算法
     * @param b64SignedData    待验证数据
     * @param certId           证书ID
     * @return {@link SvsResultData}
     */

    public SvsResultData cdbVerifySignByDigest(byte[] originDataDigest, int digestAlg, String b64SignedData, String certId) {
        return cdbVerifySignDigest(Base64.toBase64String(originDataDigest), digestAlg, b64SignedData, certId, "", "");
    }

    /**
     * <b>函数名称   : </b>Svs2ClientHelper.cdbVerifySignWithUserId<br>
     * <b>功能描述   : </b>使用用户ID验证签名<br>
     *
     * @param originData    原文签名时数据, 无需进行摘要运算
     * @param b64SignedData 待验证数据
     * @param certId        证书ID
     * @param userId        签名时的用户ID
     * @return {@link SvsResultData}
     * @see com.meltevo.svs.client.Svs2ClientHelper#cdbVerifySignByDigest
     */
    public SvsResultData cdbVerifySignWithUserId(byte[] originData, String b64SignedData, String certId, byte[] userId) {
        return cdbVerifySign(originData, DigestAlg.DEFAULT, b64SignedData, certId, "", "", userId);
    }

    /**
     * <b>函数名称   : </b>Svs2ClientHelper.cdbVerifySignWithUserIdByCert<br>
     * <b>功能描述   : </b>使用用户ID和给定证书验证签名<br>
     *
     * @param originData    原文签名时数据, 无需进行摘要运算
     * @param b64SignedData 待验证数据
     * @param certData      原文签名时DER格式的证书信息的base64编码
     * @param userId        签名时的用户ID
     * @return {@link SvsResultData}
     * @see com.meltevo.svs.client.Svs2ClientHelper#cdbVerifySignByDigest
     */
    public SvsResultData cdbVerifySignWithUserIdByCert(byte[] originData, String b64SignedData, String certData, byte[] userId) {
        return cdbVerifySign(originData, DigestAlg.DEFAULT, b64SignedData, null, certData, "", userId);
    }

    /**
     * <b>函数名称	: </b>Svs2ClientHelper.cdbPublicKeyEncrypt<br>
     * <b>功能描述	: </b>公钥加密<br>
     *
     * @param originData 原文数据
     * @param certId     证书ID号或者dn
     * @return {@link SvsResultData}
     */
    public SvsResultData cdbPublicKeyEncrypt(byte[] originData, String certId) {
        return publicKeyEncryptEx(originData, certId);
    }

    /**
     * <b>函数名称	: </b>Svs2ClientHelper.cdbPrivateKeyDecrypt<br>
     * <b>功能描述	: </b>使用私钥解密<br>
     *
     * @param cipherData 密文数据
     * @param certId     证书ID号或者dn
     * @return {@link SvsResultData}
     */
    public SvsResultData cdbPrivateKeyDecrypt(byte[] cipherData, String certId) {
        return privateKeyDecryptEx1(new String(base64Encode(cipherData)), certId);
    }

    /**
     * <b>函数名称	: </b>Svs2ClientHelper.cdbPrivateKeyDecrypt<br>
     * <b>功能描述	: </b>使用私钥解密<br>
     *
     * @param cipherData 密文数据
     * @param certId     证书ID号或者DN
     * @param symcAlg    未使用
     * @param padding    未使用
     * @return {@link SvsResultData}
     */
    public SvsResultData cdbPrivateKeyDecrypt(byte[] cipherData, String certId, String symcAlg, String padding) {
        return privateKeyDecryptEx1(new String(base64Encode(cipherData)), certId);
    }

    public SvsResultData cdbPrivateKeyDecryptBySn(byte[] cipherData, String certSn) {
        return cdbPrivateKeyDecryptBySn(cipherData, certSn, null, "");
    }

    public SvsResultData cdbPrivateKeyDecryptBySn(byte[] cipherData, String certSn, Integer digestAlg) {
        return cdbPrivateKeyDecryptBySn(cipherData, certSn, digestAlg, "");
    }

    public SvsResultData cdbPrivateKeyDecryptBySn(byte[] cipherData, String certSn, String padding) {
        return cdbPrivateKeyDecryptBySn(cipherData, certSn, null, padding);
    }
}
