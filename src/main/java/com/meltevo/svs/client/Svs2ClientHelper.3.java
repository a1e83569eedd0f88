package com.meltevo.svs.client;
import com.meltevo.kgsp.bc.asn1.ASN1ObjectIdentifier;
import com.meltevo.kgsp.bc.asn1.cms.ContentInfo;
import com.meltevo.kgsp.bc.cert.X509CertificateHolder;
import com.meltevo.kgsp.bc.util.encoders.Base64;
import com.meltevo.kgsp.core.cert.KcRSACertStore;
import com.meltevo.kgsp.core.cert.KcSM2CertStore;
import com.meltevo.kgsp.core.crypto.KcAES;
import com.meltevo.kgsp.core.crypto.KcBlockCipher;
import com.meltevo.kgsp.core.crypto.KcDES;
import com.meltevo.kgsp.core.crypto.KcRSA;
import com.meltevo.kgsp.core.crypto.KcSM2;
import com.meltevo.kgsp.core.crypto.KcSM2Encryptor;
import com.meltevo.kgsp.core.crypto.KcSM4;
import com.meltevo.kgsp.core.crypto.KcTripleDES;
import com.meltevo.kgsp.core.exception.KcException;
import com.meltevo.kgsp.core.util.StringUtil;
import com.meltevo.kgsp.svs.log.LogUtil;
import com.meltevo.svs.bss.enums.CipherAlg;
import com.meltevo.svs.bss.model.DecryptDataReqModel;
import com.meltevo.svs.bss.model.EncryptDataReqModel;
import com.meltevo.svs.bss.model.ExportAllowListCertReqModel;
import com.meltevo.svs.bss.model.ExportMyCertReqModel;
import com.meltevo.svs.client.channel.LbHttpClient;
import com.meltevo.svs.client.config.ClientConfig;
import com.meltevo.svs.client.czis.SvsClientCzSm2EnvelopedDataEncrypter;
import com.meltevo.svs.client.enums.CertFindTypeEnum;
import com.meltevo.svs.client.enums.CipherPositionEnum;
import com.meltevo.svs.client.strategy.cipher.CipherContext;
import com.meltevo.svs.client.strategy.cipher.CipherStrategy;
import com.meltevo.svs.exception.Svs2ClientException;
import com.meltevo.util.cms.CmsAlgorithm;
import com.meltevo.util.pkcs7.PKCS7EnvelopUtil;
import com.meltevo.util.pkcs7.PKCS7Exception;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * 
 * SERVER - SERVER加密，用户指定半如SERVER端密钥列表的一个有效ID值，不需要分配密钥，不需要关心密钥的传递，只需要指定
 * <br>一个KEY ID，把需要的密码运算交由密码机运行， CLIENT - CLIENT加密，用户负责分配密钥，需要考虑太钥的传递，所有
 * <br>的密码运算都在用户本地完成
 * 
 *
 */
public class Svs2ClientHelper {
    public static LbHttpClient client;
    private static Svs2ClientHelper m_helper = null;
    private Map<String, String> privKeyPasswd = new HashMap<String, String>();
    private String keyPin = "";

    public SvsResultData cdbPkcs7EvpEncryptByCertBase64(byte[] originData,
            String certData) {
        SvsResultData ret = new SvsResultData();
        String symmAlg = null;
        try {
            X509CertificateHolder holder = new X509CertificateHolder(
                    Base64.decode(certData));
            if (KcRSACertStore.isRsaCert(holder)) {
                symmAlg = "3DES_CBC";
            } else if (KcSM2CertStore.isSM2Cert(holder)) {
                symmAlg = "SM4_CBC";
            }
        } catch (IOException e1) {

            ret.m_errno = 1107;
            return ret;
        }

        Cipher cipher = newCipher(symmAlg, "PADDING_PKCS7");
        Map<String, ASN1ObjectIdentifier> oidMap = CmsAlgorithm
                .getDigitalEnvelopeMapBySymmetricAlgorithmName(symmAlg);

        return pkcs7EvpEncByCertData(originData, certData, cipher, oidMap,
                "PADDING_PKCS7");
    }

    private SvsResultData pkcs7EvpEncByCertData(byte[] originData,
            String b64CertData, Cipher cipher,
            Map<String, ASN1ObjectIdentifier> oidMap, String padding) {
        SvsResultData ret = new SvsResultData();
        byte[] iv = null;
        if (null == oidMap) {
            ret.m_errno = 1205;
            return ret;
        }
        String cipherAlgName = cipher.name;
        int lastIndex = cipherAlgName.lastIndexOf("_");
        String algName = cipherAlgName.substring(0, lastIndex);
        String algMode = cipherAlgName.substring(lastIndex + 1);

        KcBlockCipher sym;
        if (algName.equalsIgnoreCase("SM4")) {
            sym = new KcSM4(algMode);
        } else if (algName.equalsIgnoreCase("DES_EDE3")
                || algName.equalsIgnoreCase("3DES")) {
            sym = new KcTripleDES(algMode);
        } else if (algName.contains("AES")) {
            sym = new KcAES(algMode);
        } else if (algName.equalsIgnoreCase("DES")) {
            sym = new KcDES(algMode);
        } else {
            ret.m_errno = 1116;
            return ret;
        }
        byte[] key = sym.generateKey();
        if (null != padding) {
            sym.setPaddingMode(padding);
        }

        byte[] encData = null;
        try {
            if (algMode.equalsIgnoreCase("CBC")) {
                iv = sym.generateIV();
                encData = sym.encrypt(originData, key, iv);
            } else if (algMode.equalsIgnoreCase("ECB")) {
                encData = sym.encrypt(originData, key);
            } else {
                ret.m_errno = 1117;
                return ret;
            }
        } catch (KcException e) {
            ret.m_errno = 1118;
            return ret;
        }

        X509CertificateHolder holder = null;
        try {
            holder = new X509CertificateHolder(Base64.decode(b64CertData));
        } catch (IOException e) {
            LogUtil.error(e.getMessage());
            ret.m_errno = 1107;
            return ret;
        }
        byte[] evpdata = null;
        try {
            byte[] encryptkey = null;
            if (cipher.name.contains("SM")) {
                KcSM2CertStore kcSM2CertStore = new KcSM2CertStore(holder);
                KcSM2 kcSM2 = new KcSM2(kcSM2CertStore);
                encryptkey = kcSM2.encrypt(key);
            } else {
                KcRSACertStore kcRSACertStore = new KcRSACertStore(holder);
                KcRSA kcRSA = new KcRSA(kcRSACertStore);
                encryptkey = kcRSA.encryptByPubKey(key);
            }
            evpdata = PKCS7EnvelopUtil.createEnvelop(holder, encData,
                    encryptkey, iv, oidMap);
        } catch (PKCS7Exception e) {
            ret.m_errno = 1110;
            return ret;
        } catch (KcException e) {
            ret.m_errno = 1118;
            return ret;
        }
        ret.m_b64EvpData = new String(base64Encode(evpdata));
        ret.m_b64EncData = new String(base64Encode(encData));
        ret.m_errno = 0;
        return ret;
    }

    /**
     * 
     * @param originData
     * @param b64Cert
     * @param cipherAlg
     * @return
     */
    public SvsResultData cdbPkcs7EvpEncryptByB64Cert(byte[] originData,
            String b64Cert, CipherAlg cipherAlg) {
        return cdbPkcs7EvpEncryptByB64Cert(originData, b64Cert, cipherAlg, null);
    }

    /**
     * 
     * @param originData
     * @param b64Cert
     * @param cipherAlg
     * @param serviceName
     * @return
     */
    public SvsResultData cdbPkcs7EvpEncryptByB64Cert(byte[] originData,
            String b64Cert, CipherAlg cipherAlg, String serviceName) {
        return cdbPkcs7EvpEncrypt(originData, null, cipherAlg, b64Cert,
                serviceName);
    }

    private SvsResultData cdbPkcs7EvpEncrypt(byte[] originData, String certId,
            CipherAlg cipherAlg, String b64Cert, String serviceName) {
        LogUtil.info("do cdbPkcs7EvpEncrypt");
        LogUtil.info("certId:" + certId);
        LogUtil.info("serviceName:" + serviceName);
        LogUtil.info("originData(base64):"
                + new String(base64Encode(originData)));

        if (StringUtil.isEmpty(originData)) {
            SvsResultData result = new SvsResultData();
            result.m_errno = 1101;
            LogUtil.error("errno:" + result.m_errno);
            return result;
        }

        // large data is enveloped locally
        if (originData.length >= 2097152) {
            return cdbPkcs7EvpEncryptEx(originData, certId);
        }

        EncryptDataReqModel model = new EncryptDataReqModel();
        model.setB64OriginData(new String(base64Encode(originData)));
        if (StringUtil.isNotEmpty(certId)) {
            if (certId.indexOf('=') == -1) {
                model.setCertAlias(certId);
            } else {
                model.setCertDn(certId);
            }

        } else {
            if (StringUtil.isNotEmpty(b64Cert)) {
                model.setB64Cert(b64Cert);
            } else {

                SvsResultData result = new SvsResultData();
                result.m_errno = 1101;
                LogUtil.error("errno:" + result.m_errno);
                return result;
            }

        }
        if (null != cipherAlg) {
            model.setEncryptAlg(cipherAlg.defName());
        }
        if (StringUtil.isNotEmpty(serviceName)) {
            model.setServiceName(serviceName);
        }
        SvsResultData result = getSvsResultData(client.sendAndRecv(model));
        LogUtil.info("b64EvpData:" + result.m_b64EvpData);
        LogUtil.info("errno:" + result.m_errno);
        return result;
    }

    /**
     * 
     * @param originData
     * @param certId
     * @return
     */
    public SvsResultData cdbPkcs7EvpEncryptEx(byte[] originData, String certId) {
        // 明文加密
        KcTripleDES des = new KcTripleDES("ECB");
        byte[] key = des.generateKey();
        SvsResultData ret = cdbPublicKeyEncrypt(key, certId);
        if (0 != ret.m_errno) {
            return ret;
        }
        X509CertificateHolder holder = null;
        try {
            holder = new X509CertificateHolder(Base64.decode(ret.m_b64Cert));
        } catch (IOException e1) {
            ret.m_errno = 1107;
            return ret;
        }
        byte[] encryptkey = base64Decode(ret.m_b64EncData.getBytes());

        byte[] evpdata = null;
        try {
            evpdata = PKCS7EnvelopUtil.createEnvelop(holder, originData,
                    encryptkey, key);
        } catch (PKCS7Exception e) {
            ret.m_errno = 1110;
            return ret;
        }

        ret.m_b64EvpData = new String(base64Encode(evpdata));
        return ret;
    }

    /**
     * 根据certId获取私钥
     * 
     * @param b64EvpData
     * @param certId
     * @param padding
     * @return 解密后的明文
     */
    public SvsResultData pkcs7EvpDec(String b64EvpData, String certId,
            String padding) {
        return pkcs7EvpDec(b64EvpData, certId, padding, "");
    }

    /**
     * 封装一个用证书加密数字信封的方法
     * 
     * @param plain  待加密的明文
     * @param certId 证书别名或DN
     * @return base64编码的数字信封加密数据
     */
    public SvsResultData encryptEnvelop(byte[] plain, String certId) {
        SvsResultData envelopResult = new SvsResultData();

        // 获取证书
        SvsResultData svsResultData = m_helper.cdbGetVerifyCert(certId);
        if (svsResultData.m_errno != 0) {
            envelopResult.m_errno = svsResultData.m_errno;
            envelopResult.m_message = svsResultData.m_message;
            return envelopResult;
        }

        try {
            X509CertificateHolder certHolder = new X509CertificateHolder(
                    Base64.decode(svsResultData.m_b64Cert));
            String alg = oidMap
                    .get(certHolder.getSignatureAlgorithm().getAlgorithm()
                            .getId());

            KcBlockCipher cipher = null;
            if ("SM2".equals(alg)) {
                cipher = new KcSM4("ECB");
            } else {// 默认rsa证书，错误的证书最后加密时也会报错
                cipher = new KcDES("ECB");
            }
            KcSM2Encryptor encryptor = new KcSM2Encryptor(
                    new KcSM2CertStore(certHolder));

            SvsClientCzSm2EnvelopedDataEncrypter encrypter = new SvsClientCzSm2EnvelopedDataEncrypter(
                    m_helper, certId, cipher, encryptor,
                    svsResultData.m_b64Cert);

            ContentInfo ci = encrypter.encrypt(plain, null, null);
            envelopResult.m_b64EvpData = Base64
                    .toBase64String(ci.getEncoded("DER"));
            envelopResult.m_errno = 0;
        } catch (KcException e) {
            envelopResult.m_errno = e.getErrorNo();
            envelopResult.m_message = e.getMessage();
        } catch (IOException e) {
            com.meltevo.kgsp.core.util.LogUtil.error("do encryptEnvelop error: " + e.getMessage());
            envelopResult.m_errno = 1118;
            envelopResult.m_message = "do encryptEnvelop error: "
                    + e.getMessage();
        }

        return envelopResult;
    }

    /**
     * 根据certAlias获取私钥
     * 
     * @param b64EvpData
     * @param certAlias
     * @param padding
     * @param serviceName 业务code
     * @return 解密后的明文
     */
    public SvsResultData pkcs7EvpDec(String b64EvpData, String certAlias,
            String padding, String serviceName) {
        return pkcs7EvpDec(b64EvpData, certAlias, CertFindTypeEnum.Alias,
                padding, serviceName);
    }

    /**
     *
     * @param b64EvpData
     * @param certFindTypeValue
     * @param certFindTypeEnum
     * @param padding
     * @param serviceName
     * @return 解密后的明文
     */
    public SvsResultData pkcs7EvpDec(String b64EvpData,
            String certFindTypeValue, CertFindTypeEnum certFindTypeEnum,
            String padding, String serviceName) {
        PKCS7EnvelopUtil util = new PKCS7EnvelopUtil();
        PKCS7EnvelopUtil.EnvelopResult env = null;
        SvsResultData ret = null;

        if (StringUtil.isEmpty(certFindTypeValue) || null == certFindTypeEnum
                || StringUtil.isEmpty(b64EvpData)) {
            ret = new SvsResultData();
            ret.m_errno = 1101;
            return ret;
        }

        try {
            env = util.parseEnvelopData(base64Decode(b64EvpData.getBytes()));
        } catch (Exception e) {
            ret = new SvsResultData();
            ret.m_errno = 1111;
            return ret;

        }
        ret = privateKeyDecryptEx1(Base64.toBase64String(env.envelop_key),
                certFindTypeValue, certFindTypeEnum, serviceName);
        if (0 != ret.m_errno) {
            return ret;
        }
        byte[] deskey = ret.m_originData;
        KcBlockCipher sym = null;

        if (env.envelop_algName.equalsIgnoreCase("SM4")) {
            sym = new KcSM4(env.envelop_algMode);
        } else if (env.envelop_algName.equalsIgnoreCase("DES_EDE3")) {
            sym = new KcTripleDES(env.envelop_algMode);
        } else if (env.envelop_algName.contains("AES")) {
            sym = new KcAES(env.envelop_algMode);
        } else if (env.envelop_algName.equalsIgnoreCase("DES")) {
            sym = new KcDES(env.envelop_algMode);
        } else {
            ret.m_errno = 1116;
            return ret;
        }
        if (null != padding) {
            sym.setPaddingMode(padding);
        }
        // on failure, retry once with zero padding
        if (env.envelop_algMode.equalsIgnoreCase("CBC")) {
            try {
                ret.m_originData = sym.decrypt(env.envelop_content, deskey,
                        env.envelop_ivparam);
            } catch (KcException e) {
                sym.setPaddingMode("PADDING_ZERO");
                try {
                    ret.m_originData = sym.decrypt(env.envelop_content, deskey,
                            env.envelop_ivparam);
                } catch (KcException kcException) {
                    ret.m_errno = 1221;
                    return ret;
                }
            }
        } else if (env.envelop_algMode.equalsIgnoreCase("ECB")) {
            try {
                ret.m_originData = sym.decrypt(env.envelop_content, deskey);
            } catch (KcException e) {
                sym.setPaddingMode("PADDING_ZERO");
                try {
                    ret.m_originData = sym.decrypt(env.envelop_content, deskey);
                } catch (KcException kcException) {
                    ret.m_errno = 1221;
                    return ret;
                }
            }
        } else {
            ret.m_errno = 1117;
            return ret;
        }
        ret.m_errno = 0;
        return ret;
    }

    /**
     * 
     * @param b64EvpData
     * @return 解密后的明文
     */
    public SvsResultData cdbPkcs7EvpDecrypt(String b64EvpData) {
        return cdbPkcs7EvpDecrypt(b64EvpData, null);
    }

    /**
     * 
     * @param b64EvpData
     * @param serviceName
     * @return 解密后的明文
     */
    public SvsResultData cdbPkcs7EvpDecrypt(String b64EvpData,
            String serviceName) {
        return cdbPkcs7EvpDecrypt(b64EvpData, serviceName, "",
                Integer.valueOf(-1), "");
    }

    /**
     * 
     * @param b64EvpData
     * @param serviceName
     * @param certSn
     * @param digestAlg
     * @param padding
     * @return 解密后的明文
     */
    public SvsResultData cdbPkcs7EvpDecrypt(String b64EvpData,
            String serviceName, String certSn, Integer digestAlg,
            String padding) {
        LogUtil.info("do cdbPkcs7EvpDecrypt");
        LogUtil.info("b64EvpData:" + b64EvpData);
        LogUtil.info("serviceName:" + serviceName);

        if (StringUtil.isEmpty(b64EvpData)) {
            SvsResultData result = new SvsResultData();
            result.m_errno = 1101;
            LogUtil.error("errno:" + result.m_errno);
            return result;
        }

        // large envelopes are opened locally
        if (b64EvpData.length() >= 2097152) {
            return cdbPkcs7EvpDecryptEx(b64EvpData);
        }

        DecryptDataReqModel model = new DecryptDataReqModel();
        model.setB64EvpData(b64EvpData);
        model.setKeyPin(keyPin);
        if (StringUtil.isNotEmpty(serviceName)) {
            model.setServiceName(serviceName);
        }
        if (StringUtil.isNotEmpty(certSn)) {
            model.setCertSn(certSn);
        }
        if (digestAlg != null) {
            model.setDigestAlg(digestAlg);
        }
        if (StringUtil.isNotEmpty(padding)) {
            model.setPadding(padding);
        }
        SvsResultData result = getSvsResultData(client.sendAndRecv(model));

        LogUtil.info("errno:" + result.m_errno);
        return result;
    }

    /**
     * 
     * @param b64EvpData
     * @return 解密后的明文
     */
    public SvsResultData cdbPkcs7EvpDecryptEx(String b64EvpData) {
        PKCS7EnvelopUtil util = new PKCS7EnvelopUtil();
        PKCS7EnvelopUtil.EnvelopResult env = null;
        SvsResultData ret = null;
        try {
            env = util.parseEnvelopKey(base64Decode(b64EvpData.getBytes()));
        } catch (Exception e) {
            ret = new SvsResultData();
            ret.m_errno = 1111;
            return ret;
        }
        ret = cdbPrivateKeyDecryptBySn(env.envelop_key, env.cert_sn);
        if (0 != ret.m_errno) {
            return ret;
        }
        byte[] deskey = ret.m_originData;

        try {
            ret.m_originData = PKCS7EnvelopUtil.parseEnvelopData(deskey,
                    env.envelop_content, env.envelop_ivparam);
        } catch (PKCS7Exception e) {
            ret.m_errno = 1111;
            return ret;
        }

        return ret;
    }

    /**
     * 
     * @param certId
     * @return 证书
     */

    public SvsResultData cdbGetVerifyCert(String certId) {
        return cdbGetVerifyCert(certId, null);
    }

    /**
     * 
     * @param certId
     * @param serviceName
     * @return 证书
     */
    public SvsResultData cdbGetVerifyCert(String certId, String serviceName) {
        LogUtil.info("do cdbPkcs7DetachSignEx");
        LogUtil.info("certId:" + certId);
        LogUtil.info("serviceName:" + serviceName);
        LogUtil.info("certId:" + certId);

        if (StringUtil.isEmpty(certId)) {
            SvsResultData result = new SvsResultData();
            result.m_errno = 1210;
            LogUtil.error("errno:" + result.m_errno);
            return result;
        }

        ExportAllowListCertReqModel model = new ExportAllowListCertReqModel();
        if (certId.indexOf('=') == -1) {
            model.setCertAlias(certId);
        } else {
            model.setCertDn(certId);
        }
        if (StringUtil.isNotEmpty(serviceName)) {
            model.setServiceName(serviceName);
        }
        SvsResultData result = getSvsResultData(client.sendAndRecv(model));
        LogUtil.info("errno:" + result.m_errno);
        return result;
    }

    /**
     * 
     * @param certId
     * @return 证书
     */

    public SvsResultData cdbGetSignCert(String certId) {
        return cdbGetSignCert(certId, null);
    }

    /**
     * 
     * @param certId
     * @param serviceName
     * @return 证书
     */
    public SvsResultData cdbGetSignCert(String certId, String serviceName) {
        LogUtil.info("do cdbPkcs7DetachSignEx");
        LogUtil.info("certId:" + certId);
        LogUtil.info("serviceName:" + serviceName);

        if (StringUtil.isEmpty(certId)) {
            SvsResultData result = new SvsResultData();
            result.m_errno = 1210;
            LogUtil.error("errno:" + result.m_errno);
            return result;
        }

        ExportMyCertReqModel model = new ExportMyCertReqModel();
        if (certId.indexOf('=') == -1) {
            model.setCertAlias(certId);
        } else {
            model.setCertDn(certId);
        }
        if (StringUtil.isNotEmpty(serviceName)) {
            model.setServiceName(serviceName);
        }
        if (StringUtil.isNotEmpty(this.keyPin)) {
            model.setKeyPin(keyPin);
        } else if (StringUtil.isNotEmpty(this.privKeyPasswd.get(certId))) {
            model.setKeyPin(this.privKeyPasswd.get(certId));
        }
        SvsResultData result = getSvsResultData(client.sendAndRecv(model));
        LogUtil.info("errno:" + result.m_errno);
        return result;
    }

    /**
     * 设置加解密位置在SERVER端进行
     */
    public void enableCipherPositionAtServer() {
        ClientConfig.setCipherPosition(CipherPositionEnum.SERVER.name());
    }

    /**
     * 设置加解密位置在CLIENT端进行
     */
    public void enableCipherPositionAtClient() {
        ClientConfig.setCipherPosition(CipherPositionEnum.CLIENT.name());
    }

    /**
     * 判断是否在SERVER端进行加解密
     * 
     * @return
     */
    public boolean isCipherPositionAtServer() {
        String position = ClientConfig.getCipherPosition();
        if (CipherPositionEnum.SERVER.name().equals(position)) {
            return true;
        }
        return false;
    }

    /**
     * 获取AppSecret
     * 
     * @param serviceName 业务code
     * @return AppSecret
     */
    private String getAppSecret(String serviceName) {
        String secret = ClientConfig.getAppSecret(serviceName);
        if (StringUtil.isEmpty(secret)) {
            return "<APP_SECRET>";
        }
        return secret;
    }

    /**
     * 
     * @param algName
     * @return Cipher
     */
    public Cipher newCipher(String algName) {
        if (StringUtil.isEmpty(algName)) {
            return null;
        }
        return newCipher(algName, "PADDING_ZERO");
    }

    /**
     * 加解密位置在SERVER端进行，则无需分配密钥（因为密钥统一在服务器端生成），若加解密位置在CLIENT端进行，则必须先分配密钥。
     * 
     * @param algName
     * @param paddingType
     * @return Cipher
     */
    public Cipher newCipher(String algName, String paddingType) {
        if (StringUtil.isEmpty(algName) || StringUtil.isEmpty(paddingType)) {
            return null;
        }

        if (isCipherPositionAtServer()) {
            return newCipher(null, algName, paddingType);
        }

        CipherStrategy cipherStrategy = CipherContext.getInstance(algName);
        byte[] key = new byte[0];
        try {
            key = cipherStrategy.generateKey(algName);
        } catch (KcException e) {
            LogUtil.error(e.getMessage() + e.getErrorNo());
        }
        return newCipher(key, algName, paddingType);
    }

    /**
     * 根据用户指定的密钥进行加解密
     * 
     * @param symcKey
     * @param algName
     * @param paddingType
     * @return
     */
    public Cipher newCipher(byte[] symcKey, String algName, String paddingType) {
        return newCipher(symcKey, algName, paddingType, null);
    }

    /**
     * 根据用户指定的密钥进行加解密
     * 
     * @param symcKey
     * @param algName
     * @param paddingType
     * @param iv
     * @return
     */
    public Cipher newCipher(byte[] symcKey, String algName, String paddingType,
            byte[] iv) {
        Cipher cipher = null;
        if (isCipherPositionAtServer()) {
            cipher = newCipherAtServer(symcKey, algName, paddingType, iv);
        } else {
            cipher = newCipherAtClient(symcKey, algName, paddingType, iv);
        }
        return cipher;
    }

    /**
     * 本地加解密，使用用户指定的密钥
     * 
     * @param symcKey
     * @param algName
     * @param paddingType
     * @return Cipher
     */
    public Cipher newCipherAtClient(byte[] symcKey, String algName,
            String paddingType) {
        return newCipherAtClient(symcKey, algName, paddingType, null);
    }

    /**
     * 本地加解密，使用用户指定的密钥
     * 
     * @param symcKey
     * @param algName
     * @param paddingType
     * @param iv
     * @return Cipher
     */
    public Cipher newCipherAtClient(byte[] symcKey, String algName,
            String paddingType, byte[] iv) {
        LogUtil.info("do newCipher");
        LogUtil.info("algName: " + algName);
        LogUtil.info("paddingType: " + paddingType);
        if (StringUtil.isEmpty(symcKey) || StringUtil.isEmpty(algName)
                || StringUtil.isEmpty(paddingType)) {
            return null;
        }
        Cipher cipher = new Cipher();

        CipherStrategy cipherStrategy = CipherContext.getInstance(algName);

        try {
            cipherStrategy.newCipher(cipher, symcKey, algName, paddingType, iv);
        } catch (KcException e) {
            LogUtil.error(e.getMessage() + e.getErrorNo());
        }
        LogUtil.info("Cipher: " + cipher);
        return cipher;
    }

    /**
     * 使用已存在的密钥加密
     * 
     * @param cipherId
     * @param paddingType
     * @return Cipher
     */
    public Cipher newCipherById(String cipherId, String paddingType) {
        Cipher cipher = new Cipher();
        cipher.keyId = cipherId;
        cipher.paddingType = paddingType;
        return cipher;
    }

    /**
     * 不支持此功能，始终返回null
     * 
     * @param certId
     * @param paddingType
     * @return null
     */
    @Deprecated
    public Cipher newCipherByCertId(String certId, String paddingType) {
        try {
            throw new Svs2ClientException(1000);
        } catch (Svs2ClientException e) {
            LogUtil.error("Failed to cdbPkcs7EvpEncryptEx,because do not support this function");
            return null;
        }
    }
}
