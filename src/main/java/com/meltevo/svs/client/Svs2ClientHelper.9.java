package com.meltevo.svs.client;
import com.meltevo.crypto.SvsClientEncryptorWrapperFactory;
import com.meltevo.crypto.SvsClientSignerFactory;
import com.meltevo.kgsp.bc.asn1.ASN1ObjectIdentifier;
import com.meltevo.kgsp.bc.cert.X509CertificateHolder;
import com.meltevo.kgsp.bc.util.encoders.Base64;
import com.meltevo.kgsp.core.cert.KcRSACertStore;
import com.meltevo.kgsp.core.cert.KcSM2CertStore;
import com.meltevo.kgsp.core.crypto.KcAES;
import com.meltevo.kgsp.core.crypto.KcBlockCipher;
import com.meltevo.kgsp.core.crypto.KcDES;
import com.meltevo.kgsp.core.crypto.KcSM4;
import com.meltevo.kgsp.core.crypto.KcTripleDES;
import com.meltevo.kgsp.core.exception.KcException;
import com.meltevo.kgsp.core.util.StringUtil;
import com.meltevo.kgsp.svs.channel.Channel;
import com.meltevo.kgsp.svs.channel.pool.ChannelPool;
import com.meltevo.kgsp.svs.exception.KcSvsPkcs7Exception;
import com.meltevo.kgsp.svs.loadbalance.ServiceNode;
import com.meltevo.kgsp.svs.log.LogUtil;
import com.meltevo.kgsp.svs.pkcs7.KcSvsSignerFactory;
import com.meltevo.kgsp.svs.pkcs7.PKCS7SignAndEnvelopedParser;
import com.meltevo.svs.bss.enums.CipherAlg;
import com.meltevo.svs.bss.model.TssTsInfoModel;
import com.meltevo.svs.bss.model.TssTsRespModel;
import com.meltevo.svs.bss.model.TssTsTokenModel;
import com.meltevo.svs.client.config.ClientConfig;
import com.meltevo.svs.client.enums.CertFindTypeEnum;
import com.meltevo.svs.client.enums.DigestAlg;
import com.meltevo.svs.exception.Svs2ClientException;
import com.meltevo.util.cms.CmsAlgorithm;
import com.meltevo.util.pkcs7.PKCS7EnvelopUtil;
import com.meltevo.util.pkcs7.PKCS7Exception;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class Svs2ClientHelper {
    private Map<String, String>    privKeyPasswd = new HashMap<String, String>();

    public SvsResultData cdbPrivateKeyDecryptBySn(byte[] cipherData, String certSn, Integer digestAlg, String padding) {
        return privateKeyDecryptEx1(new String(base64Encode(cipherData)), "", certSn, "");
    }

    public SvsResultData cdbGetCert(String certId) {
        return cdbGetVerifyCert(certId);
    }

    public int verifySign(byte[] originData, int digestAlg, String b64SignedData, String b64SignCert) {
        SvsResultData svsResultData = cdbVerifySign(originData, DigestAlg.valueOf(digestAlg), b64SignedData, "",
                b64SignCert);
        return svsResultData.m_errno;
    }

    public int verifySign(byte[] originData, String b64SignedData, String b64SignCert) {
        return verifySign(originData, -1, b64SignedData, b64SignCert);
    }

    public SvsResultData pkcs7Sign(byte[] originData) {
        String certId = ClientConfig.getCertRsaAlias();
        return cdbPkcs7Sign(originData, certId);
    }

    public SvsResultData pkcs7SignFile(String filename) {
        SvsResultData result = null;
        byte[] fdata = readFile(filename);
        if (null == fdata) {
            result = new SvsResultData();
            result.m_errno = 1103;
            return result;
        }
        return pkcs7Sign(fdata);
    }

    public SvsResultData pkcs7AttachSign(byte[] oriData) {
        return pkcs7Sign(oriData);
    }

    public SvsResultData pkcs7AttachSignFile(String filename) {
        return pkcs7SignFile(filename);
    }

    public SvsResultData pkcs7SignFileHash(String filename) {
        return pkcs7SignFileHash(filename, 2);
    }

    public SvsResultData pkcs7SignFileHash(String filename, int fileDigestAlg) {
        SvsResultData result = null;
        byte[] fdata = readFile(filename);
        if (null == fdata) {
            result = new SvsResultData();
            result.m_errno = 1103;
            return result;
        }
        byte[] data = null;
        try {
            data = digest(fdata, fileDigestAlg);
        } catch (Svs2ClientException e) {
            result = new SvsResultData();
            result.m_errno = e.getErrorNo();
            return result;
        }
        return pkcs7Sign(data);
    }

    public SvsResultData pkcs7VerifyFile(String b64Pkcs7Data, String filename) {
        byte[] fdata = readFile(filename);
        if (null == fdata) {
            SvsResultData result = new SvsResultData();
            result.m_errno = 1103;
            return result;
        }
        return pkcs7Verify(b64Pkcs7Data, fdata);
    }

    public SvsResultData pkcs7VerifyFileHash(String b64Pkcs7Data, String filename) {
        return pkcs7VerifyFileHash(b64Pkcs7Data, filename, 2);
    }

    public SvsResultData pkcs7VerifyFileHash(String b64Pkcs7Data, String filename, int fileDigestAlg) {
        byte[] fdata = readFile(filename);
        if (null == fdata) {
            SvsResultData result = new SvsResultData();
            result.m_errno = 1103;
            return result;
        }

        byte[] data = null;
        try {
            data = digest(fdata, fileDigestAlg);
        } catch (Svs2ClientException e) {
            SvsResultData result = new SvsResultData();
            result.m_errno = e.getErrorNo();
            return result;
        }

        return pkcs7Verify(b64Pkcs7Data, data);
    }

    public SvsResultData pkcs7DetachSign(byte[] originData, int digestAlg) {
        return pkcs7DetachSign(originData, DigestAlg.valueOf(digestAlg));
    }

    public SvsResultData pkcs7DetachVerify(String b64Pkcs7Data, byte[] originData, int digestAlg) {
        return pkcs7DetachVerify(b64Pkcs7Data, originData, DigestAlg.valueOf(digestAlg));
    }

    public SvsResultData pkcs7DetachVerifyFile(String b64Pkcs7Data, String filename) {
        return pkcs7DetachVerifyFile(b64Pkcs7Data, filename, -1);
    }

    public SvsResultData pkcs7DetachVerifyFile(String b64Pkcs7Data, String filename, int digestAlg) {
        SvsResultData result = null;
        byte[] fdata = readFile(filename);
        if (null == fdata) {
            result = new SvsResultData();
            result.m_errno = 1103;
            return result;
        }
        return pkcs7DetachVerify(b64Pkcs7Data, fdata, digestAlg);
    }

    public SvsResultData pkcs7DetachSignFile(String filename, int digestAlg) {
        SvsResultData result = null;
        byte[] fdata = readFile(filename);
        if (null == fdata) {
            result = new SvsResultData();
            result.m_errno = 1103;
            return result;
        }
        return pkcs7DetachSign(fdata, digestAlg);
    }

    public SvsResultData pkcs7DetachVerifyEx(String b64Pkcs7Data, byte[] oriData) {
        return cdbPkcs7DetachVerify(b64Pkcs7Data, DigestAlg.DEFAULT, oriData, false);
    }

    public SvsResultData pkcs7DetachVerifyFileEx(String b64Pkcs7Data, String filename) {
        SvsResultData result = null;
        byte[] fdata = readFile(filename);
        if (null == fdata) {
            result = new SvsResultData();
            result.m_errno = 1103;
            return result;
        }
        return pkcs7DetachVerifyEx(b64Pkcs7Data, fdata);
    }

    /**
     * Pkcs7 数字信封 加密
     *
     * @param originData 待加密的数据
     * @param certId 证书别名或证书的DN
     * @param symcAlg 对称算法名称
     * @param padding 填充方式
     * @param oid Oid模版名称 
     * @return SvsResultData 
     */
    public SvsResultData pkcs7EvpEnc(byte[] originData, String certId, String symcAlg, String padding, String oid) {
        CertFindTypeEnum certFindTypeEnum = CertFindTypeEnum.Alias; // 查找类型
        if (isDN(certId)) {
            certFindTypeEnum = CertFindTypeEnum.DN; // 证书的DN
        }

        return pkcs7EvpEnc(originData, certId, certFindTypeEnum, symcAlg, padding, oid);
    }

    /**
     * pkcs7 数字信封 加密 
     *
     * @param originData 待加密的数据
     * @param certId 证书别名或证书的DN
     * @param certFindTypeEnum 查找类型 参照CertFindTypeEnum
     * @param cipherAlg	对称算法
     * @param padding 填充方式 
     * @param oid Oid模版名称 
     * @return SvsResultData 
     */
    public SvsResultData pkcs7EvpEnc(byte[] originData, String certId, CertFindTypeEnum certFindTypeEnum,
                                     CipherAlg cipherAlg, String padding, String oid) {
        Map<String, ASN1ObjectIdentifier> oidMap = CmsAlgorithm.templateList.get(oid);

        return pkcs7EvpEnc(originData, certId, certFindTypeEnum, cipherAlg, padding, oidMap, "");
    }

    /**
     * pkcs7 数字信封 加密 
     *
     * @param originData 待加密的数据
     * @param certId 证书别名或证书的DN
     * @param certFindTypeEnum 查找类型 参照CertFindTypeEnum
     * @param cipherAlg	对称算法
     * @param padding 填充方式 
     * @param oid Oid模版名称 
     * @param serviceName SVS服务名
     * @return SvsResultData 
     */
    public SvsResultData pkcs7EvpEnc(byte[] originData, String certId, CertFindTypeEnum certFindTypeEnum,
                                     CipherAlg cipherAlg, String padding, String oid, String serviceName) {
        Map<String, ASN1ObjectIdentifier> oidMap = CmsAlgorithm.templateList.get(oid);

        return pkcs7EvpEnc(originData, certId, certFindTypeEnum, cipherAlg, padding, oidMap, serviceName);
    }

    /**
     * pkcs7 数字信封 加密 
     *
     * @param originData 待加密的数据
     * @param certId 证书别名或证书的DN
     * @param certFindTypeEnum 查找类型 参照CertFindTypeEnum
     * @param symcAlg 对称算法名称
     * @param padding 填充方式 
     * @param oid Oid模版名称 
     * @return SvsResultData 
     */
    public SvsResultData pkcs7EvpEnc(byte[] originData, String certId, CertFindTypeEnum certFindTypeEnum,
                                     String symcAlg, String padding, String oid) {
        if ("NDSEM".equals(oid)) {
            Map<String, ASN1ObjectIdentifier> oidMap = CmsAlgorithm.templateList.get(oid);
            return pkcs7EvpEnc(originData, certId, certFindTypeEnum, symcAlg, padding, oidMap);
        }
        Map<String, ASN1ObjectIdentifier> oidMap = CmsAlgorithm.getDigitalEnvelopeMapBySymmetricAlgorithmName(symcAlg);
        return pkcs7EvpEnc(originData, certId, certFindTypeEnum, symcAlg, padding, oidMap);
    }

    /**
     * pkcs7 数字信封 加密 
     *
     * @param originData 待加密的数据
     * @param certId 证书别名或证书的DN
     * @param certFindTypeEnum 查找类型 参照CertFindTypeEnum
     * @param symcAlg 对称算法名称
     * @param padding 填充方式 
     * @param oidMap CmsAlgorithm 中的算法映射表
     * @return SvsResultData 
     */
    private SvsResultData pkcs7EvpEnc(byte[] originData, String certId, CertFindTypeEnum certFindTypeEnum,
                                      String symcAlg, String padding, Map<String, ASN1ObjectIdentifier> oidMap) {
        return pkcs7EvpEnc(originData, certId, certFindTypeEnum, CipherAlg.nameOf(symcAlg), padding, oidMap, "");
    }

    /**
     * pkcs7 数字信封 加密 
     *
     * @param originData 待加密的数据
     * @param certId 证书别名或证书的DN
     * @param certFindTypeEnum 查找类型 参照CertFindTypeEnum
     * @param cipherAlg	对称算法
     * @param padding 填充方式 
     * @param oidMap CmsAlgorithm 中的算法映射表
     * @param serviceName SVS服务名
     * @return SvsResultData 
     */
    public SvsResultData pkcs7EvpEnc(byte[] originData, String certId, CertFindTypeEnum certFindTypeEnum,
                                     CipherAlg cipherAlg, String padding, Map<String, ASN1ObjectIdentifier> oidMap,
                                     String serviceName) {
        SvsResultData ret = new SvsResultData();
        byte[] key = null;
        byte[] iv = null;
        byte[] encData = null;
        if (null == oidMap) {
            ret.m_errno = 1205;
            return ret;
        }
        String cipherAlgName = cipherAlg.defName();

        KcBlockCipher sym = null;
        if (null != originData && null != certId && null != cipherAlgName) {

            // 算法名称形如 "<算法>_<模式>"
            int lastIndex = cipherAlgName.lastIndexOf("_");

            String algName = cipherAlgName.substring(0, lastIndex);
            String algMode = cipherAlgName.substring(lastIndex + 1);
            if (algName.equalsIgnoreCase("SM4")) {
                sym = new KcSM4(algMode);
            } else if (algName.equalsIgnoreCase("DES_EDE3") || algName.equalsIgnoreCase("3DES")) {
                sym = new KcTripleDES(algMode);
            } else if (algName.contains("AES")) {
                sym = new KcAES(algMode);
            } else if (algName.equalsIgnoreCase("DES")) {
                sym = new KcDES(algMode);
            } else {
                ret.m_errno = 1116;//加密算法名称错误
                return ret;
            }

            key = sym.generateKey();
            if (null != padding) {
                sym.setPaddingMode(padding);
            }

            try {
                if (algMode.equalsIgnoreCase("CBC")) {
                    iv = sym.generateIV();
                    encData = sym.encrypt(originData, key, iv);
                } else if (algMode.equalsIgnoreCase("ECB")) {
                    encData = sym.encrypt(originData, key);
                } else {
                    ret.m_errno = 1117;//加密算法模式不支持
                    return ret;
                }
            } catch (KcException e) {
                ret.m_errno = 1118;
                return ret;
            }

            SvsResultData resp = publicKeyEncryptEx(key, certId, certFindTypeEnum, serviceName);
            if (0 != resp.m_errno) {
                return resp;
            }

            X509CertificateHolder holder = null;

            try {
                holder = new X509CertificateHolder(Base64.decode(resp.m_b64Cert));
            } catch (IOException e) {
                LogUtil.error(e.getMessage());
                ret.m_errno = 1107;//证书格式不对
                return ret;
            }

            byte[] encryptkey = base64Decode(resp.m_b64EncData.getBytes());

            byte[] evpdata;
            try {
                evpdata = PKCS7EnvelopUtil.createEnvelop(holder, encData, encryptkey, iv, oidMap);
            } catch (PKCS7Exception e) {
                ret.m_errno = 1110;
                return ret;
            } catch (KcException e) {
                ret.m_errno = 1118;
                return ret;
            }

            ret.m_b64EvpData = new String(base64Encode(evpdata));
            ret.m_b64EncData = new String(base64Encode(encData)); //注意区别由svs 提供的 base64格式的加密数据
            ret.m_errno = 0;

            return ret;
        } else {
            ret.m_errno = 1101;//参数错误
            return ret;
        }
    }

    public SvsResultData pkcs7EvpDec(String b64EvpData) {
        return cdbPkcs7EvpDecrypt(b64EvpData);
    }

    public SvsResultData cdbPkcs7EvpEncryptAndSign(byte[] originData, String signCertId, int digestAlg, String encryCertId, String cipherAlg) throws KcException {
        return cdbPkcs7EvpEncryptAndSign(originData, signCertId, DigestAlg.valueOf(digestAlg), encryCertId, CipherAlg.nameOf(cipherAlg));
    }

    public SvsResultData cdbPkcs7EvpEncryptAndSign(byte[] originData, String signCertId, int digestAlg, String encryCertId, String sAlg, String oid) throws KcSvsPkcs7Exception {
        return cdbPkcs7EvpEncryptAndSign(originData, signCertId, DigestAlg.valueOf(digestAlg), encryCertId, CipherAlg.nameOf(sAlg), "PADDING_ZERO", oid, "");
    }

    public SvsResultData cdbPkcs7EvpDecryptAndVerify(String b64EvpData, int digestAlg) {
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
        X509CertificateHolder holder = null;
        try {
            holder = new X509CertificateHolder(Base64.decode(b64SignCert));
        } catch (IOException e) {
            LogUtil.error(e.getMessage());
            result.m_errno = 1107;//证书格式不对
            return result;
        }
        KcSvsSignerFactory signerFactory = null;
        if (KcSM2CertStore.isSM2Cert(holder)) {
            signerFactory = new SvsClientSignerFactory(DigestAlg.valueOf(digestAlg), b64SignCert, true);
        }
        if (KcRSACertStore.isRsaCert(holder)) {
            signerFactory = new SvsClientSignerFactory(DigestAlg.valueOf(digestAlg), b64SignCert, false);
        }
        PKCS7SignAndEnvelopedParser parser = new PKCS7SignAndEnvelopedParser(
                new SvsClientEncryptorWrapperFactory(), signerFactory, true);
        PKCS7SignAndEnvelopedParser.Result res;
        try {
            res = parser.verifyAndDec(Base64.decode(b64EvpData));
        } catch (KcException e) {
            LogUtil.info("errno:" + e.getErrorNo());
            result.m_errno = e.getErrorNo();
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
        result.m_errno = 0;
        result.m_originData = res.getPlainData();
        LogUtil.info("errno:" + result.m_errno);
        return result;
    }

    public SvsResultData symcEncrypt(byte[] originData, String algSymc) {
        return cipherEncrypt(newCipher(algSymc), originData);
    }

    public SvsResultData symcEncrypt(byte[] originData, String algSymc, byte[] cipherKey, byte[] iv) {
        return cipherEncrypt(newCipher(cipherKey, algSymc, "PADDING_ZERO", iv), originData);
    }

    public SvsResultData symcEncrypt(byte[] originData, String algSymc, byte[] cipherKey, byte[] iv, String padding) {
        return cipherEncrypt(newCipher(cipherKey, algSymc, padding, iv), originData);
    }

    public SvsResultData symcDecrypt(String b64EncData, String algSymc, byte[] cipherKey, byte[] iv, String padding) {
        return cipherDecrypt(newCipher(cipherKey, algSymc, padding, iv), b64EncData);
    }

    public SvsResultData cdbUpdateCert(String certId, String b64Cert) {
        return uploadCertByBase64(b64Cert, certId);
    }

    public SvsResultData cdbDeleteCert(String certId) {
        return deleteCertByCertId(certId);
    }

    public void setPrivateKeyPassword(String certId, String password) {
        privKeyPasswd.put(certId, password);
    }

    public SvsResultData cdbPkcs7EvpDecrypt(String b64EvpData, String certSn, Integer digestAlg, String padding) {
        return cdbPkcs7EvpDecrypt(b64EvpData, "", certSn, digestAlg, padding);
    }

    public static class SvsResultData {
        /**
         * 包ID
         */
        public int m_msgId                   = 0;

        public int m_errno                   = -1;

        /**
         * 错误信息
         */
        public String   m_message         = null;

        public byte[] m_originData = null;

        /**
         * 签名值
         */
        public String m_b64SignedData = null;

        public String m_b64SignedCert = null;

        public String m_encryptData   = null;

        public String m_decryptData  = null;

        public String m_b64EvpData          = null;

        public String m_b64EncData          = null;

        public String m_b64CipherData       = null;

        public String m_b64Cert             = null;

        public int m_certCnt                = 0;

        public ArrayList<String> m_certs    = null;

        public String m_digestAlg           = null;

        public String m_signAlg             = null;

        public ArrayList<String> m_certDns  = null;

        public ArrayList<String> m_certAlias = null;

        public String m_serviceVersion      = null;

        public String m_clientVersion       = null;

        public String m_hexRandom           = null;

        public String m_keyType             = null;

        public String m_certType            = null;

        public String b64TsReq              = null;

        public String b64TsResp             = null;

        public String sid                   = null;

        public TssTsInfoModel tsInfo        = null;

        public TssTsTokenModel tsToken      = null;

        public TssTsRespModel tsResp        = null;

        public String m_cmacData            = null;

        public String m_symmKeyId           = null;

        public String m_b64SymmCtx          = null;
    }

    public class Cipher {
        public int id               = 0;
        public String keyId         = null;
        public String name          = null;
        public byte[] key           = null;
        public byte[] iv            = null;
        public String paddingType   = null;
        public int    blockLen      = 0;

        private String                          b64SymmCtx      = null;
        private ServiceNode<ChannelPool>        poolServiceNode = null;
        private ChannelPool                     channelPool     = null;
        private Channel                         channel         = null;

        public byte[] encode() {
            StringBuffer sb = new StringBuffer();
            sb.append(id);
            sb.append(",");
            sb.append(name);
            sb.append(",");
            if (StringUtil.isNotEmpty(key))
                sb.append(new String(base64Encode(key)));
            sb.append(",");
            if (StringUtil.isNotEmpty(iv))
                sb.append(new String(base64Encode(iv)));
            sb.append(",");
            sb.append(paddingType);
            sb.append(",");
            sb.append(blockLen);
            return base64Encode(sb.toString().getBytes());
        }

        public Cipher decode(byte[] encData) {
            if (StringUtil.isEmpty(encData)) {
                return null;
            }

            byte[] oriData = base64Decode(encData);
            String[] list = new String(oriData).split(",");

            String idStr = list[0];
            if (StringUtil.isNotEmpty(idStr))
                this.id = Integer.parseInt(idStr);
            String nameStr = list[1];
            if (StringUtil.isNotEmpty(nameStr))
                this.name = nameStr;
            String keyStr = list[2];
            if (StringUtil.isNotEmpty(keyStr))
                this.key = base64Decode(keyStr.getBytes());
            String ivStr = list[3];
            if (StringUtil.isNotEmpty(ivStr))
                this.iv = base64Decode(ivStr.getBytes());
            String paddingTypeStr = list[4];
            if (StringUtil.isNotEmpty(paddingTypeStr))
                this.paddingType = paddingTypeStr;
            String blockLenStr = list[5];
            if (StringUtil.isNotEmpty(blockLenStr))
                this.blockLen = Integer.parseInt(blockLenStr);

            return this;
        }

        @Override
        public String toString() {
            if (isCipherPositionAtServer()) {
                return "Cipher [id=" + id + ", name=" + name + ", keyId=" + keyId + ", iv="
                        + Arrays.toString(iv) + ", paddingType=" + paddingType + ", blockLen=" + blockLen + "]";
            } else {
                return "Cipher [id=" + id + ", name=" + name + ", key="
                        + new String(base64Encode(key)) + ", iv=" + Arrays.toString(iv)
                        + ", paddingType=" + paddingType + ", blockLen=" + blockLen + "]";
            }
        }
    }

    /**
     * 证书信息
     */
    public class CertInfo {
        public String cn;
        public String dn;
        public String sn;
        public String snHex;
        public String issuer;
        public String start;
        public String end;
        public String keyAlg;
        public Map<String, byte[]> extension = new HashMap<String, byte[]>();
    }
}
