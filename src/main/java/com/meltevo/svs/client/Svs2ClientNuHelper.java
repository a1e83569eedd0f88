/*
 * Provides a client-side helper for signing, verification and digital-envelope encryption against
 * a remote signing service, where certificates are located by alias, hex serial number or DN.
 * Calls go through one shared instance from getInstance. Sign, verify and key-type lookup build
 * request models, send them with client.sendAndRecv, and turn replies into result objects through
 * the getSvsResultData overrides. Envelope operations generate an AES256_ECB or SM4_ECB key
 * locally, encrypt data or files with it, prefix the key with a two-byte type tag, and have the
 * server wrap or unwrap that tagged key with the certificate. Most operations report failure
 * through numeric m_errno codes; the Cipher-returning ones return null instead.
 */
package com.meltevo.svs.client;

import com.meltevo.kgsp.bc.util.encoders.Base64;
import com.meltevo.kgsp.core.util.LogUtil;
import com.meltevo.kgsp.core.util.StringUtil;
import com.meltevo.lib.com.alibaba.fastjson.JSONObject;
import com.meltevo.svs.bss.model.BaseRespModel;
import com.meltevo.svs.bss.model.nu.NewCipherBySnReq;
import com.meltevo.svs.bss.model.nu.RawSignReq;
import com.meltevo.svs.bss.model.nu.RawVerifyReq;
import com.meltevo.svs.bss.model.req.FindCertReq;
import com.meltevo.svs.client.enums.CertFindTypeEnum;
import com.meltevo.svs.client.template.NuTemplate;
import com.meltevo.util.symmetric.AESUtil;
import com.meltevo.util.symmetric.SM4Util;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.Properties;

/**
 * 支持国密证书和RSA证书
 */
@SuppressWarnings("WeakerAccess")
public class Svs2ClientNuHelper extends Svs2ClientHelper {

    /**
     * Cached value of the version property; it stays null until a successful load that finds the
     * key, so a failed or empty lookup is retried on the next call.
     */
    private static String version = null;

    /**
     * Shared instance created lazily by getInstance; all operations use the NuTemplate installed
     * on it there.
     */
    private static Svs2ClientNuHelper m_helper = null;

    /**
     * 此处建议单例
     */
    public static Svs2ClientNuHelper getInstance() {
        // The outer null test avoids locking once the instance exists. The inner test, made under
        // the class lock, stops two threads that both saw null from each creating an instance. The
        // template is set before the lock is released, so the first caller gets a fully configured
        // helper.
        if (null == m_helper) {
            synchronized (Svs2ClientNuHelper.class) {
                if (null == m_helper) {
                    m_helper = new Svs2ClientNuHelper();
                    m_helper.setBaseTemplate(new NuTemplate());
                }
            }
        }
        return m_helper;
    }

    /**
     * These two names are the only algorithm names newCipher(String) accepts (case-insensitively).
     * Every Cipher it builds carries one of these exact constants, which cipherEncrypt and
     * cipherDecrypt then compare case-sensitively.
     */
    public static final String SM4_ECB = "SM4_ECB";
    public static final String AES256_ECB = "AES256_ECB";

    /**
     * Reads svs_client_nu.version from a properties resource on the classpath and caches it in the
     * static field. On IOException it logs the full stack trace and returns the literal fallback
     * without caching, so the next call tries the resource again.
     */
    @SuppressWarnings("unused")
    public static String version() {
        if (null != version) {
            return version;
        }

        try {
            // The resource is looked up through the parent helper's class loader, so it must be
            // visible to that loader.
            URL url = Svs2ClientHelper.class.getClassLoader().getResource(
                    "svs_client_nu.properties");
            Properties p = new Properties();
            p.load(url.openStream());
            version = p.getProperty("svs_client_nu.version");
            return version;

        } catch (IOException e) {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            e.printStackTrace(pw);
            String msg = sw.toString();
            LogUtil.error("get version error:" + msg);
        }
        // Reached only after an IOException; the fallback string is never stored in the version
        // field.
        return "unknow";
    }

    /**
     * Result type for this helper. Batch calls fill m_b64Results with one entry per input, in
     * input order, plus the envelope in m_b64EvpData. In batEvpDecrypt the entries are decoded
     * UTF-8 plaintexts, not Base64. As an inner class, each instance is tied to an enclosing
     * helper.
     */
    public class SvsNuResult extends Svs2ClientHelper.SvsResultData {

        // 加密后的密文
        public String m_b64Cipher = null;

        // 批量运算结果集合
        @SuppressWarnings("WeakerAccess")
        public String[] m_b64Results = null;
    }

    // 原文密钥对象（Cipher）
    public class Cipher extends Svs2ClientHelper.Cipher {
    }

    /**
     * 3 rawSign测试(使用国密或者RSA证书别名签名)
     *
     * @param oriData   源数据
     * @param certAlias 证书别名
     */
    @SuppressWarnings({"unused", "UnusedReturnValue"})
    public Svs2ClientHelper.SvsResultData rawSign(byte[] oriData, String certAlias) {
        // Convenience overload that treats the certificate string as an alias; every alias-only
        // overload below delegates this way.
        return rawSign(oriData, certAlias, CertFindTypeEnum.Alias);
    }

    /**
     * 3 rawSign测试(兼容国密或者RSA证书)
     *
     * @param oriData           源数据
     * @param certFindTypeValue 证书 hexsn或别名
     * @param certFindTypeEnum  证书值标识-hexsn或别名
     */
    @SuppressWarnings("WeakerAccess")
    public Svs2ClientHelper.SvsResultData rawSign(byte[] oriData,
                                                  String certFindTypeValue,
                                                  CertFindTypeEnum certFindTypeEnum) {

        // The original data is Base64-encoded once here; that form is both logged and sent in the
        // request.
        String b64ori = new String(com.meltevo.kgsp.bc.util.encoders.Base64.encode(oriData));

        String loghead = getLogMark();

        LogUtil.info(loghead + "do rawSign ");

        SvsResultData result = new SvsResultData();

        // Any missing input gives errno 1101 without contacting the server, returned in a fresh
        // SvsResultData.
        if (StringUtil.isEmpty(oriData)
                || StringUtil.isEmpty(certFindTypeValue)
                || null == certFindTypeEnum) {
            result.m_errno = 1101;
            LogUtil.error(loghead + "<==errno:" + result.m_errno);
            return result;
        }

        LogUtil.info(loghead + "certFindTypeEnum:" + certFindTypeEnum.name());

        LogUtil.info(loghead + "certFindTypeValue:" + certFindTypeValue);

        LogUtil.info(loghead + "originData(base64):" + b64ori);

        // 报文通信
        RawSignReq rawSignReq = new RawSignReq();
        rawSignReq.setB64OriginData(b64ori);
        // Puts the certificate locator into the request field that matches the lookup type; see
        // assembleFindCertReq.
        assembleFindCertReq(rawSignReq, certFindTypeValue, certFindTypeEnum);

        // The reply model is converted by this class's getSvsResultData, so the returned object is
        // an SvsNuResult carrying the server's certType and the fields the parent class maps.
        BaseRespModel baseRespResultData = client.sendAndRecv(rawSignReq);
        result = getSvsResultData(baseRespResultData);

        return result;
    }

    /**
     * 3 原文验签 (使用国密或者RSA证书别名验签)
     *
     * @param oriData       源数据
     * @param b64SignedData 签名数据base64
     * @param certAlias     证书别名
     */
    @SuppressWarnings("unused")
    public Svs2ClientHelper.SvsResultData rawVerify(byte[] oriData, String b64SignedData, String certAlias) {
        // Alias form of rawVerify; the signature must already be Base64 text.
        return rawVerify(oriData, b64SignedData, certAlias, CertFindTypeEnum.Alias);
    }

    /**
     * 3 原文验签 (支持国密和RSA证书)
     *
     * @param oriData         源数据
     * @param b64SignedData   签名数据base64
     * @param certFindTypeVal 证书 hexsn或别名
     * @param certTypeEnum    证书值标识-hexsn或别名
     */
    @SuppressWarnings("WeakerAccess")
    public SvsResultData rawVerify(byte[] oriData,
                                   String b64SignedData,
                                   String certFindTypeVal,
                                   CertFindTypeEnum certTypeEnum) {
        // Verification sends the original data Base64-encoded, just as rawSign does, so the server
        // receives the same bytes that were signed.
        String b64ori = new String(com.meltevo.kgsp.bc.util.encoders.Base64.encode(oriData));

        String loghead = getLogMark();

        LogUtil.info(loghead + "do rawVerify ");

        SvsResultData result = new SvsResultData();

        // The signature string must be non-empty as well; an empty input of any kind yields 1101
        // before any request is made.
        if (StringUtil.isEmpty(certFindTypeVal)
                || StringUtil.isEmpty(oriData)
                || StringUtil.isEmpty(b64SignedData)
                || null == certTypeEnum) {
            result.m_errno = 1101;
            LogUtil.error(loghead + "<==errno:" + result.m_errno);
            return result;
        }

        LogUtil.info(loghead + "b64SignedData:" + b64SignedData);

        LogUtil.info(loghead + "certFindTypeValue:" + certFindTypeVal);

        LogUtil.info(loghead + "certFindTypeEnum:" + certTypeEnum.name());

        LogUtil.info(loghead + "originData(base64):" + new String(com.meltevo.kgsp.bc.util.encoders.Base64.encode(oriData)));

        // 报文通信
        RawVerifyReq rawVerifyReq = new RawVerifyReq();
        rawVerifyReq.setB64OriginData(b64ori);
        rawVerifyReq.setB64SignedData(b64SignedData);
        // Fills the certificate locator in the same way as rawSign. The server does the
        // verification, and its outcome comes back through getSvsResultData.
        assembleFindCertReq(rawVerifyReq, certFindTypeVal, certTypeEnum);

        BaseRespModel baseRespResultData = client.sendAndRecv(rawVerifyReq);
        result = getSvsResultData(baseRespResultData);

        return result;
    }

    /**
     * 3 对称密钥加密数据(使用国密或者RSA证书别名加密)
     * <p>
     * <p>
     * 该接口封装了 cipherName = newCipher();//SM4_ECB或AES256_ECB //加密密文b64EncData =
     * cipherEncrypt(cipherName,oriData);//初始化加密客户端
     * evpEncData= publicKeyEncrypt(cipherName);//加密密钥
     *
     * @param oriData   原文数据
     * @param certAlias 证书别名
     */
    @SuppressWarnings({"unused", "UnusedReturnValue"})
    public Svs2ClientHelper.SvsResultData evpEncrypt(byte[] oriData, String certAlias) {
        // Alias form of evpEncrypt; the algorithm is chosen from the certificate rather than
        // passed in.
        return evpEncrypt(oriData, certAlias, CertFindTypeEnum.Alias);
    }

    /**
     * 3 对称密钥加密数据(兼容国密或者RSA证书)
     *
     * <p>
     * 该接口封装了 cipherName = newCipherBySn(); 
     * <p>
     * //加密密文
     * <p>
     * b64EncData = cipherEncrypt(cipherName,oriData);//初始化加密客户端
     * <p>
     * evpEncData= publicKeyEncrypt(cipherName);//加密密钥
     *
     * @param oriData           原文数据
     * @param certFindTypeValue 证书 hexsn或别名
     * @param certFindTypeEnum  证书值标识-hexsn或别名
     */
    @SuppressWarnings("WeakerAccess")
    public SvsResultData evpEncrypt(byte[] oriData,
                                    String certFindTypeValue,
                                    CertFindTypeEnum certFindTypeEnum) {

        String loghead = getLogMark();

        LogUtil.info(loghead + "do evpEncrypt");

        SvsResultData result = new SvsResultData();

        // Validation failure returns 1101; both the certificate lookup and the data must be
        // present.
        if (StringUtil.isEmpty(certFindTypeValue)
                || null == certFindTypeEnum
                || StringUtil.isEmpty(oriData)) {

            result.m_errno = 1101;
            LogUtil.error(loghead + "<==errno:" + result.m_errno);
            return result;
        }

        LogUtil.info(loghead + "certFindTypeValue:" + certFindTypeValue);

        LogUtil.info(loghead + "certFindTypeEnum:" + certFindTypeEnum.name());

        LogUtil.info(loghead + "originData(base64):" + new String(com.meltevo.kgsp.bc.util.encoders.Base64.encode(oriData)));

        // Asks the server for the certificate's type and builds a matching AES256_ECB or SM4_ECB
        // cipher. Null means the lookup failed or the reported type matched neither name.
        Cipher oriCipher = newCipher(certFindTypeValue, certFindTypeEnum);

        // A null cipher is reported as 1205, the same code publicKeyEncrypt uses for an
        // unsupported cipher name.
        if (null == oriCipher) {
            result.m_errno = 1205;
            LogUtil.error(loghead + "<==errno:" + result.m_errno);
            return result;
        }

        // Only the chosen algorithm name is passed on to pkcs7EvpEnc with the data and certificate
        // locator; that call's result is returned as is.
        return pkcs7EvpEnc(oriData, certFindTypeValue, certFindTypeEnum, oriCipher.name, null, "");

    }

    /**
     * 4 pckcs7数字信封解密数据(使用国密或者RSA证书别名解密)
     *
     * @param b64EncData 对称加密密文
     * @param b64EvpData 加密密钥内容base64
     * @param certAlias  证书别名
     */
    @SuppressWarnings("unused")
    public Svs2ClientHelper.SvsResultData evpDecrypt(String b64EncData, String b64EvpData, String certAlias) {
        // Alias form of evpDecrypt.
        return evpDecrypt(b64EncData, b64EvpData, certAlias, CertFindTypeEnum.Alias);
    }

    /**
     * 4 pckcs7数字信封解密数据(兼容国密或者RSA证书)
     * <p>
     * <p>
     * 该接口封装了 Cipher cipher = cdbPublicKeyDecrypt(b64EvpData,certAlias); //私钥解密对称秘钥
     * b64OriData = cipherDecrypt(cipher,b64EncData);//对称密钥解密数据
     *
     * @param b64EncData        对称加密密文
     * @param b64EvpData        加密密钥内容base64
     * @param certFindTypeValue 证书别名
     * @param certFindTypeEnum  证书值标识-hexsn或别名
     */
    @SuppressWarnings("WeakerAccess")
    public SvsResultData evpDecrypt(String b64EncData,
                                    String b64EvpData,
                                    String certFindTypeValue,
                                    CertFindTypeEnum certFindTypeEnum) {
        String loghead = getLogMark();
        LogUtil.info(loghead + "do evpDecrypt ");

        // All four strings must be non-empty, or the call returns 1101 without contacting the
        // server.
        if (StringUtil.isEmpty(certFindTypeValue)
                || null == certFindTypeEnum
                || StringUtil.isEmpty(b64EncData)
                || StringUtil.isEmpty(b64EvpData)) {
            SvsResultData result = new SvsResultData();
            result.m_errno = 1101;
            LogUtil.error(loghead + "<==errno:" + result.m_errno);
            return result;
        }

        LogUtil.info(loghead + "certFindTypeValue:" + certFindTypeValue);

        LogUtil.info(loghead + "certFindTypeEnum:" + certFindTypeEnum.name());

        LogUtil.info(loghead + "b64EncData:" + b64EncData);

        LogUtil.info(loghead + "b64EvpData:" + b64EvpData);

        // Delegates the envelope opening to pkcs7EvpDec with the envelope and certificate locator;
        // its result is returned unchanged.
        return pkcs7EvpDec(b64EvpData, certFindTypeValue, certFindTypeEnum, null, null);
    }

    /**
     * 对称密钥加密文件(使用国密或者RSA证书别名加密)
     *
     * @param inpath        文件输入全路径
     * @param outpath       文件输出全路径
     * @param certAlias     证书别名
     * @return 返回加密后的密钥密文
     */
    @SuppressWarnings("WeakerAccess")
    public SvsResultData evpEncryptFile(String inpath, String outpath, String certAlias) {
        // Passes an empty cipher name, which the next overloads treat as letting the certificate
        // decide the algorithm.
        return evpEncryptFile(inpath, outpath, certAlias, "");
    }

    /**
     * 对称密钥加密文件(兼容国密或者RSA证书)
     *
     * @param inpath            文件输入全路径
     * @param outpath           文件输出全路径
     * @param certFindTypeValue 证书 hexsn或别名
     * @param certFindTypeEnum  证书值标识-hexsn或别名
     * @return 返回加密后的密钥密文
     */
    @SuppressWarnings("WeakerAccess")
    public SvsResultData evpEncryptFile(String inpath,
                                        String outpath,
                                        String certFindTypeValue,
                                        CertFindTypeEnum certFindTypeEnum) {
        // Uses an empty cipher name, so the algorithm comes from the certificate, and keeps the
        // SM4 type tag in the wrapped key.
        return evpEncryptFile(inpath, outpath, certFindTypeValue, certFindTypeEnum, "", true);
    }

    /**
     * 对称密钥加密文件(使用国密或者RSA证书别名加密)
     *
     * @param inpath        文件输入全路径
     * @param outpath       文件输出全路径
     * @param certAlias     证书别名
     * @param cipherName    加密方式AES256_ECB or SM4_ECB
     * @return 返回加密后的密钥密文
     */
    @SuppressWarnings({"unused", "WeakerAccess"})
    public SvsResultData evpEncryptFile(String inpath, String outpath, String certAlias, String cipherName) {
        // Keeps the SM4 type tag by default, so a key wrapped here can be parsed by dec_evp_format
        // in evpDecryptFile.
        return evpEncryptFile(inpath, outpath, certAlias, cipherName, true);
    }

    /**
     * 对称密钥加密文件(使用国密或者RSA证书别名加密)
     * @param inpath            文件输入全路径
     * @param outpath           文件输出全路径
     * @param certAlias         证书别名
     * @param cipherName        加密方式AES256_ECB or SM4_ECB
     * @param includeSm4EbcCipherType 选用SM4_ECB方式加密时，是否在对称密钥前带入加密方式标识
     * @return 返回加密后的密钥密文
     */
    public SvsResultData evpEncryptFile(String inpath, String outpath, String certAlias,
                                        String cipherName, boolean includeSm4EbcCipherType) {
        // All alias overloads end up in the six-argument form with CertFindTypeEnum.Alias.
        return evpEncryptFile(inpath, outpath, certAlias, CertFindTypeEnum.Alias, cipherName, includeSm4EbcCipherType);
    }

    /**
     * 对称密钥加密文件(兼容国密或者RSA证书)
     *
     * @param inpath            文件输入全路径
     * @param outpath           文件输出全路径
     * @param certFindTypeValue 证书 hexsn或别名
     * @param certFindTypeEnum  证书值标识-hexsn或别名
     * @param cipherName        加密方式AES256_ECB or SM4_ECB
     * @param includeSm4EbcCipherType 选用SM4_ECB方式加密时，是否在对称密钥前带入加密方式标识
     * @return 返回加密后的密钥密文
     */
    @SuppressWarnings("WeakerAccess")
    public SvsResultData evpEncryptFile(String inpath, String outpath,
                                        String certFindTypeValue,
                                        CertFindTypeEnum certFindTypeEnum,
                                        String cipherName,
                                        boolean includeSm4EbcCipherType) {
        String loghead = getLogMark();

        LogUtil.info(loghead + "do evpEncryptFile ");

        SvsResultData result = new SvsResultData();
        // Working copy of the algorithm name; it is replaced by the normalized name of the cipher
        // actually built.
        String ciphername = cipherName;

        // The cipher name may be empty, but paths and certificate lookup may not; a missing one
        // returns 1101.
        if (StringUtil.isEmpty(inpath)
                || StringUtil.isEmpty(outpath)
                || StringUtil.isEmpty(certFindTypeValue)
                || null == certFindTypeEnum) {
            result.m_errno = 1101;
            LogUtil.error(loghead + "<==errno:" + result.m_errno);
            return result;
        }

        LogUtil.info(loghead + "certSn:" + certFindTypeValue);

        LogUtil.info(loghead + "certFindTypeEnum:" + certFindTypeEnum.name());

        LogUtil.info(loghead + "inpath:" + inpath);

        LogUtil.info(loghead + "outpath:" + outpath);

        LogUtil.info(loghead + "ciphername:" + ciphername);

        try {
            byte[] evpkey = null;

            Cipher cipher;
            // A non-empty cipherName picks the algorithm directly. An empty one asks the server
            // which algorithm fits the certificate. If neither yields a cipher, the dereference
            // below throws and the catch reports 1202.
            if (StringUtil.isNotEmpty(ciphername)) {
                cipher = newCipher(cipherName);
            } else {
                cipher = newCipher(certFindTypeValue, certFindTypeEnum);
            }
            // From here on the name is one of the two constants, since newCipher only returns
            // those.
            ciphername = cipher.name;

            if (ciphername.equalsIgnoreCase(Svs2ClientNuHelper.AES256_ECB)) {
                byte[] key = AESUtil.generateKey();
                // A new AES key is generated for this file alone. Its wrapped form always starts
                // with the AES tag, followed by a '|' separator and the key bytes, and the file is
                // encrypted locally with the raw key.
                evpkey = enc_evp_format(key, 1);
                AESUtil.encrypt(inpath, outpath, key);
            } else if (ciphername.equalsIgnoreCase(Svs2ClientNuHelper.SM4_ECB)) {
                SM4Util sm4 = new SM4Util();
                byte[] key = sm4.generateKey();
                // For SM4 the tag is added only when includeSm4EbcCipherType is true; otherwise
                // the bare key is wrapped, with no tag or separator.
                evpkey = enc_evp_format(key, 2, includeSm4EbcCipherType);

                sm4.encrypt(inpath, outpath, key);
            } else {
                LogUtil.error(loghead + "ciphername:" + 1205);
                result.m_errno = 1205;
                return result;
            }

            // The server wraps the tagged key with the certificate's public key; the local file
            // has already been written by then.
            SvsResultData ret = publicKeyEncryptEx(evpkey, certFindTypeValue, certFindTypeEnum, "");

            if (0 != ret.m_errno) {
                LogUtil.error(loghead + "cdbPublicKeyEncrypt:" + ret.m_errno);
                return ret;
            }

            // Only the wrapped key is returned; the caller must keep it, because evpDecryptFile
            // needs it to recover the file key.
            result.m_errno = 0;
            result.m_b64EvpData = ret.m_b64EvpData;

            return result;
        } catch (Exception e) {
            LogUtil.error(loghead + "evpEncryptFile:" + getExceptionStack(e));
            result.m_errno = 1202;
            return result;
        }
    }

    /**
     * 对称密钥解密文件(使用国密或者RSA证书别名解密)
     *
     * @param inpath        密文文件输入全路径
     * @param outpath       明文文件输出全路径
     * @param b64EvpData    对称密钥密文base64
     * @param certAlias     证书别名
     */
    @SuppressWarnings({"unused", "WeakerAccess"})
    public SvsResultData evpDecryptFile(String inpath, String outpath, String b64EvpData, String certAlias) {
        // Alias form of evpDecryptFile; b64EvpData is the value returned by evpEncryptFile.
        return evpDecryptFile(inpath, outpath, b64EvpData, certAlias, CertFindTypeEnum.Alias);
    }

    /**
     * 对称密钥解密文件(兼容国密或者RSA证书)
     *
     * @param inpath            密文文件输入全路径
     * @param outpath           明文文件输出全路径
     * @param b64EvpData        对称密钥密文base64
     * @param certFindTypeValue 证书 hexsn或别名
     * @param certFindTypeEnum  证书值标识-hexsn或别名
     */
    @SuppressWarnings("WeakerAccess")
    public SvsResultData evpDecryptFile(String inpath, String outpath,
                                        String b64EvpData,
                                        String certFindTypeValue,
                                        CertFindTypeEnum certFindTypeEnum) {

        String loghead = getLogMark();

        LogUtil.info(loghead + "do evpDecryptFile");

        SvsResultData result = new SvsResultData();

        // Every path, the envelope and the certificate lookup must be present; otherwise 1101.
        if (StringUtil.isEmpty(inpath)
                || StringUtil.isEmpty(outpath)
                || StringUtil.isEmpty(b64EvpData)
                || StringUtil.isEmpty(certFindTypeValue)
                || null == certFindTypeEnum) {
            result.m_errno = 1101;
            LogUtil.error(loghead + "<==errno:" + result.m_errno);
            return result;
        }

        LogUtil.info(loghead + "certFindTypeValue:" + certFindTypeValue);

        LogUtil.info(loghead + "certFindTypeEnum:" + certFindTypeEnum.name());

        LogUtil.info(loghead + "b64EvpData:" + b64EvpData);

        LogUtil.info(loghead + "inpath:" + inpath);

        LogUtil.info(loghead + "outpath:" + outpath);

        try {
            // The server unwraps the envelope with the certificate's private key and returns the
            // tagged key bytes in m_originData. A non-zero errno from that step is passed back
            // unchanged.
            SvsResultData ret = privateKeyDecryptEx1(b64EvpData, certFindTypeValue, certFindTypeEnum, "");

            if (0 != ret.m_errno) {
                LogUtil.error(loghead + "cdbPrivateKeyDecrypt:" + ret.m_errno);
                return ret;
            }

            byte[] deskey = ret.m_originData;
            // Splits the tagged key into algorithm name and raw key. A key wrapped without the SM4
            // tag leaves no valid tag to read here.
            Cipher cipher = dec_evp_format(deskey);
            // Names are compared exactly, which works because dec_evp_format only assigns the two
            // constants.
            if (Svs2ClientNuHelper.AES256_ECB.equals(cipher.name)) {
                AESUtil.decrypt(inpath, outpath, cipher.key);
                result.m_errno = 0;
                return result;
            } else if (Svs2ClientNuHelper.SM4_ECB.equals(cipher.name)) {
                SM4Util sm4 = new SM4Util();
                sm4.decrypt(inpath, outpath, cipher.key);
                result.m_errno = 0;
                return result;
            } else {
                // An unrecognized tag leaves cipher.name null, so neither branch matches and 1201
                // is returned.
                LogUtil.error(loghead + "evpkeytype:" + 1201);
                result.m_errno = 1201;
                return result;
            }
        } catch (Exception e) {
            // Exceptions from unwrapping, tag parsing or file decryption become 1203.
            LogUtil.error(loghead + "evpDecryptFile:" + getExceptionStack(e));
            result.m_errno = 1203;
            return result;
        }
    }

    /**
     * 5 用户传输对称密钥(使用国密或者RSA证书别名)
     *
     * @param cipher    对称密钥 必须与newCipher方法构造的Cipher密钥一致
     * @param certAlias 证书别名
     */
    @SuppressWarnings("unused")
    public SvsResultData publicKeyEncrypt(Cipher cipher, String certAlias) {
        // Alias form of publicKeyEncrypt for a caller-built Cipher.
        return publicKeyEncrypt(cipher, certAlias, CertFindTypeEnum.Alias);
    }

    /**
     * 5 用户传输对称密钥(兼容国密或者RSA证书)
     * <p>
     * <p>
     * 该接口与 evpEncrypt 区别是：
     * cipher由用户构造，可将不同平台系统对称密钥通过该接口处理传输，实现密钥传输(业务数据共享)
     * evpEncrypt接口cipher由enveloped自动构造
     *
     * @param cipher            对称密钥 必须与newCipher方法构造的Cipher密钥一致
     * @param certFindTypeValue 证书 hexsn或别名
     * @param certFindTypeEnum  证书值标识-hexsn或别名
     */
    @SuppressWarnings("WeakerAccess")
    public SvsResultData publicKeyEncrypt(Cipher cipher,
                                          String certFindTypeValue,
                                          CertFindTypeEnum certFindTypeEnum) {

        String loghead = getLogMark();
        SvsResultData result = new SvsResultData();
        LogUtil.info(loghead + "do publicKeyEncrypt");

        // This method reports missing inputs as 1204 rather than the 1101 used elsewhere.
        if (StringUtil.isEmpty(certFindTypeValue)
                || null == certFindTypeEnum
                || null == cipher) {
            result.m_errno = 1204;
            LogUtil.error(loghead + "<==errno:" + result.m_errno);
            return result;
        }

        LogUtil.info(loghead + "certFindTypeValue:" + certFindTypeValue);

        LogUtil.info(loghead + "certFindTypeEnum:" + certFindTypeEnum.name());

        LogUtil.info(loghead + "cipher name:" + cipher.name);

        byte[] oridata = null;

        // Name matching is case-insensitive here, but the tag bytes come from the fixed mapping:
        // AES uses type 1 and SM4 uses type 2.
        if (cipher.name.equalsIgnoreCase(Svs2ClientNuHelper.AES256_ECB)) {
            oridata = enc_evp_format(cipher.key, 1);
        } else if (cipher.name.equalsIgnoreCase(Svs2ClientNuHelper.SM4_ECB)) {
            // Always uses the two-argument formatter, so SM4 keys wrapped here always carry their
            // tag, unlike the optional form in evpEncryptFile.
            oridata = enc_evp_format(cipher.key, 2);
        } else {
            result.m_errno = 1205;
            LogUtil.error(loghead + "<==errno:" + result.m_errno);
            return result;
        }

        try {
            // The tagged key is wrapped by the server; its errno and m_b64EvpData are returned in
            // that server result object.
            result = publicKeyEncryptEx(oridata, certFindTypeValue, certFindTypeEnum, "");
            if (0 != result.m_errno) {
                LogUtil.error(loghead + "cdbPublicKeyEncrypt:" + result.m_errno);
                return result;
            }

            result.m_errno = 0;
            result.m_b64EvpData = result.m_b64EvpData;

            return result;
        } catch (Exception e) {
            // An exception while wrapping is reported as 1203.
            LogUtil.error(loghead + "publicKeyEncrypt:" + getExceptionStack(e));
            result.m_errno = 1203;
            return result;
        }
    }

    /**
     * 6 用户获取对称密钥(兼容国密或者RSA证书)
     * <p>
     * <p>
     * 该接口与evpDecrypt 接口区别是:
     * cipher由用户带出，可通过该cipher获取数字信封的对称密钥，用于通信对称交换使用
     * evpDecrypt接口则直接开箱业务数据
     *
     * @param b64EvpData        加密密钥内容base64
     * @param certAlias         证书别名
     */
    @Override
    public Cipher privateKeyDecrypt(String b64EvpData, String certAlias) {
        // Alias form of privateKeyDecrypt; it returns null on any failure instead of an error
        // code.
        return privateKeyDecrypt(b64EvpData, certAlias, CertFindTypeEnum.Alias);
    }

    /**
     * 6 用户获取对称密钥(兼容国密或者RSA证书)
     * <p>
     * <p>
     * 该接口与evpDecrypt 接口区别是:
     * cipher由用户带出，可通过该cipher获取数字信封的对称密钥，用于通信对称交换使用
     * evpDecrypt接口则直接开箱业务数据
     *
     * @param b64EvpData        加密密钥内容base64
     * @param certFindTypeValue 证书 hexsn或别名
     * @param certFindTypeEnum  证书值标识-hexsn或别名
     */
    @SuppressWarnings("WeakerAccess")
    public Cipher privateKeyDecrypt(String b64EvpData,
                                    String certFindTypeValue,
                                    CertFindTypeEnum certFindTypeEnum) {

        String loghead = getLogMark();

        LogUtil.info(loghead + "do privateKeyDecrypt ");

        // Missing input is only logged as 1101; the caller receives null.
        if (StringUtil.isEmpty(certFindTypeValue)
                || null == certFindTypeEnum
                || StringUtil.isEmpty(b64EvpData)) {
            LogUtil.error(loghead + "<==errno:" + 1101);
            return null;
        }

        LogUtil.info(loghead + "certFindTypeValue:" + certFindTypeValue);

        LogUtil.info(loghead + "certFindTypeEnum:" + certFindTypeEnum.name());

        LogUtil.info(loghead + "b64EvpData:" + b64EvpData);

        byte[] deskey = null;
        try {
            // Unwraps the envelope on the server with the certificate's private key; a non-zero
            // errno is logged and turned into null.
            SvsResultData ret = privateKeyDecryptEx1(b64EvpData, certFindTypeValue, certFindTypeEnum, "");

            if (0 != ret.m_errno) {
                LogUtil.error(loghead + "privateKeyDecrypt:" + ret.m_errno);
                return null;
            }

            deskey = ret.m_originData;
            // The unwrapped bytes must start with the two-byte tag and a separator; the returned
            // Cipher holds the key bytes after them and a null name if the tag is unknown.
            return dec_evp_format(deskey);

        } catch (Exception e) {
            // Exceptions are logged at info level and also produce null.
            LogUtil.info(loghead + "privateKeyDecrypt:" + getExceptionStack(e));
            return null;
        }
    }

    /**
     * 7 用户利用对称密钥加密数据
     * <p>
     * <p>
     * 该接口与evpEncrypt 接口区别是:
     * evpEncrypt接口封装了cipher密钥交换与数据加密功能
     * cipherEncrypt接口加密数据是通过已获取的cipher实现构造
     *
     * @param cipher  对称密钥 必须与newCipher方法构造的Cipher密钥一致
     * @param plainTxt 原文明文
     */
    @SuppressWarnings("WeakerAccess")
    public SvsResultData cipherEncrypt(Cipher cipher, byte[] plainTxt) {

        String loghead = getLogMark();

        LogUtil.info(loghead + "do cipherEncrypt(Cipher cipher,byte[] plainTxt)");

        SvsResultData result = new SvsResultData();

        // The plaintext must be non-empty, and the cipher must have a key; otherwise 1101.
        if (StringUtil.isEmpty(plainTxt)
                || null == cipher
                || null == cipher.key) {
            result.m_errno = 1101;
            LogUtil.error(loghead + "<==errno:" + result.m_errno);
            return result;
        }

        String b64ori = new String(com.meltevo.kgsp.bc.util.encoders.Base64.encode(plainTxt));

        LogUtil.info(loghead + "cipher:" + cipher.name);

        LogUtil.info(loghead + "plainTxt(base64)" + b64ori);

        try {
            // Exact name match: only a Cipher whose name equals one of the constants, as newCipher
            // and dec_evp_format produce, is accepted.
            if (cipher.name.equals(Svs2ClientNuHelper.AES256_ECB)) {
                byte[] encdata = AESUtil.encrypt(plainTxt, cipher.key);
                result.m_errno = 0;
                result.m_b64EncData = new String(com.meltevo.kgsp.bc.util.encoders.Base64.encode(encdata));
                LogUtil.info(loghead + "b64EncData : " + result.m_b64EncData);
            } else if (cipher.name.equals(Svs2ClientNuHelper.SM4_ECB)) {
                SM4Util sm4 = new SM4Util();
                // SM4 data is padded to a multiple of 16 bytes by enc_data_format before the ECB
                // call, so cipherDecrypt must strip that padding again.
                byte[] encdata = sm4.SM4EncryptECB(enc_data_format(plainTxt), cipher.key);
                result.m_errno = 0;
                result.m_b64EncData = new String(com.meltevo.kgsp.bc.util.encoders.Base64.encode(encdata));
                LogUtil.info(loghead + "b64EncData : " + result.m_b64EncData);
            } else {
                // An unknown cipher name sets 1201, and the result is still returned through the
                // normal path.
                LogUtil.error(loghead + "cipher param:" + 1201);
                result.m_errno = 1201;
            }
            return result;
        } catch (Exception e) {
            // Exceptions from the cipher utilities map to 1202.
            LogUtil.error(loghead + "cipherEncrypt:" + getExceptionStack(e));
            result.m_errno = 1202;
            return result;
        }
    }

    /**
     * 8 用户利用对称密钥解密数据
     * <p>
     * <p>
     * 该接口与evpDecrypt 接口区别是:
     * evpDecrypt封装了cipher密钥交换，和数据解密操作
     * cipherDecrypt 则让用户只传递密文，即可开箱业务数据
     *
     * @param cipher   对称密钥 必须与newCipher方法构造的Cipher密钥一致
     * @param b64EncData 加密内容base64
     */
    @SuppressWarnings("WeakerAccess")
    public SvsResultData cipherDecrypt(Cipher cipher, String b64EncData) {
        String loghead = getLogMark();

        LogUtil.info(loghead + "do cipherDecrypt(Cipher cipher,String b64EncData)");

        SvsResultData result = new SvsResultData();

        // The ciphertext string must be non-empty, and the cipher must carry a key; otherwise
        // 1101.
        if (StringUtil.isEmpty(b64EncData)
                || null == cipher
                || null == cipher.key) {

            result.m_errno = 1101;
            LogUtil.error(loghead + "<==errno:" + result.m_errno);
            return result;
        }

        LogUtil.info(loghead + "cipher:" + cipher.name);

        LogUtil.info(loghead + "b64EncData" + b64EncData);

        try {
            // AES output is returned exactly as AESUtil.decrypt gives it, with no extra unpadding
            // step here.
            if (cipher.name.equals(Svs2ClientNuHelper.AES256_ECB)) {
                result.m_errno = 0;
                result.m_originData = AESUtil.decrypt(Base64.decode(b64EncData), cipher.key);
                LogUtil.info(loghead + "oriData length : " + result.m_originData.length);
            } else if (cipher.name.equals(Svs2ClientNuHelper.SM4_ECB)) {
                SM4Util sm4 = new SM4Util();
                // SM4 output still has the padding added by enc_data_format; dec_data_format
                // removes it using the last byte as the count.
                byte[] oridata = sm4.SM4DecryptECB(Base64.decode(b64EncData), cipher.key);
                result.m_errno = 0;
                result.m_originData = dec_data_format(oridata);
                LogUtil.info(loghead + "oriData length : " + result.m_originData.length);
            } else {
                LogUtil.error(loghead + "cipher param:" + 1201);
                result.m_errno = 1201;
            }
            return result;
        } catch (Exception e) {
            // Decoding and decryption failures, including bad padding lengths, are reported as
            // 1202.
            LogUtil.error("cipherDecrypt:" + getExceptionStack(e));
            result.m_errno = 1202;
            return result;
        }
    }

    /**
     * 10 用户构建原文密钥(兼容国密和RSA证书参数)
     *
     * @param certSn 证书数字序列号
     */
    @SuppressWarnings("unused")
    public Cipher newCipherBySn(String certSn) {
        // Looks up the certificate by hex serial number, then builds a cipher of the type the
        // server reports for it.
        return newCipher(certSn, CertFindTypeEnum.HEX_SN);
    }

    /**
     * 10 用户构建原文密钥(兼容国密和RSA证书参数)
     *
     * @param certAlias 证书别名
     */
    @SuppressWarnings("WeakerAccess")
    public Cipher newCipherByAlias(String certAlias) {
        // Same as newCipherBySn, but looks up the certificate by alias.
        return newCipher(certAlias, CertFindTypeEnum.Alias);
    }

    /**
     * 10 用户构建原文密钥(兼容国密和RSA证书参数)
     *
     * @param certFindTypeValue 证书 hexsn或别名数字序列号或设备标识及密钥索引号或证书别名
     * @param certFindTypeEnum  证书值标识-hexsn或别名
     */
    @SuppressWarnings("WeakerAccess")
    public Cipher newCipher(String certFindTypeValue, CertFindTypeEnum certFindTypeEnum) {

        String loghead = getLogMark();

        LogUtil.info(loghead + "do newCipher ");

        LogUtil.info(loghead + "certFindTypeValue:" + certFindTypeValue);

        LogUtil.info(loghead + "certFindTypeEnum:" + certFindTypeEnum.name());

        // Empty lookup values return null before any request is sent.
        if (StringUtil.isEmpty(certFindTypeValue) || null == certFindTypeEnum) {
            LogUtil.error(loghead + "<==errno:" + 1101);
            return null;
        }

        // The request carries only the certificate locator; the server answers with that
        // certificate's type in certType.
        NewCipherBySnReq newCipherReq = new NewCipherBySnReq();
        assembleFindCertReq(newCipherReq, certFindTypeValue, certFindTypeEnum);

        // getSvsResultData copies certType into the result; a non-zero errno from the server makes
        // this method return null.
        Svs2ClientNuHelper.SvsNuResult ret = getSvsResultData(client.sendAndRecv(newCipherReq));
        if (ret.m_errno != 0) {
            LogUtil.error(loghead + "<==errno:" + ret.m_errno);
            return null;
        }

        // The server-reported type is used directly as the algorithm name, so it must match
        // AES256_ECB or SM4_ECB (ignoring case) or the result is null.
        return newCipher(ret.m_certType);
    }

    /**
     * 10 用户构建原文密钥
     *
     * @param name 密钥种类
     */
    @Override
    public Cipher newCipher(String name) {

        String loghead = getLogMark();

        LogUtil.info(loghead + "do newCipher(String name)");
        // An empty name returns null.
        if (StringUtil.isEmpty(name)) {
            LogUtil.error(loghead + "<==errno:" + 1101);
            return null;
        }

        LogUtil.info(loghead + "cipher name:" + name);

        Cipher cipher = new Cipher();
        try {
            // Matching ignores case, but the stored name is the exact constant, so for example
            // "aes256_ecb" yields a Cipher named AES256_ECB with a fresh AES key.
            if(name.equalsIgnoreCase("AES256_ECB")){
                cipher.key = AESUtil.generateKey();
                cipher.name = Svs2ClientNuHelper.AES256_ECB;
            }else if(name.equalsIgnoreCase("SM4_ECB")){
                SM4Util sm4 = new SM4Util();
                cipher.key = sm4.generateKey();
                cipher.name = Svs2ClientNuHelper.SM4_ECB;
            }else{
                // Any other name is logged with 1201 and returns null; no Cipher is produced.
                LogUtil.error(loghead + "cipher param:" + 1201);
                return null;
            }

            return cipher;
        } catch (Exception e) {
            LogUtil.error(loghead + "newCipher:" + getExceptionStack(e));
            return null;
        }
    }

    /**
     * 11 批量运算-批量加密(兼容国密和RSA证书参数)
     * <p>
     * 说明： 1 内部集成Cipher对象生成、批量加密、私钥加密等功能
     *
     * @param plainTxts 批量加密目标原文
     * @param certAlias 证书别名
     * @param cipherName  密钥加解密格式 AES256_ECB或者SM4_ECB
     */
    @SuppressWarnings({"unused", "WeakerAccess"})
    public SvsNuResult batEvpEncrypt(String[] plainTxts, String certAlias, String cipherName) {
        // Alias form of the batch encryption; a null cipherName lets the certificate decide the
        // algorithm.
        return batEvpEncrypt(plainTxts, certAlias, CertFindTypeEnum.Alias, cipherName);
    }

    /**
     * 11 批量运算-批量加密(兼容国密和RSA证书参数)
     * <p>
     * 说明： 1 内部集成Cipher对象生成、批量加密、私钥加密等功能
     *
     * @param plainTxts         批量加密目标原文
     * @param certFindTypeValue 证书 hexsn或别名
     * @param certFindTypeEnum  证书值标识-hexsn或别名
     * @param cipherName   密钥加解密格式 AES256_ECB或者SM4_ECB
     */
    @SuppressWarnings("WeakerAccess")
    public SvsNuResult batEvpEncrypt(String[] plainTxts,
                                     String certFindTypeValue,
                                     CertFindTypeEnum certFindTypeEnum,
                                     String cipherName) {

        String loghead = getLogMark();

        LogUtil.info(loghead + "do batEvpEncrypt");
        LogUtil.info(loghead + "certFindTypeValue:" + certFindTypeValue);
        LogUtil.info(loghead + "certFindTypeEnum:" + certFindTypeEnum.name());

        Svs2ClientNuHelper.SvsNuResult ret = new Svs2ClientNuHelper.SvsNuResult();

        // A null or empty array, or a missing certificate lookup, returns 1101 with no results.
        if (null == plainTxts
                || 0 == plainTxts.length
                || StringUtil.isEmpty(certFindTypeValue)
                || null == certFindTypeEnum) {
            ret.m_errno = 1101;
            return ret;
        }

        Cipher cipher;

        // Only null counts as "no name" here. An empty string goes to newCipher(String), which
        // returns null, so the first cipherEncrypt call then reports 1101.
        if (null != cipherName) {

            cipher = newCipher(cipherName);
        } else {
            if (!StringUtil.isNotEmpty(certFindTypeValue) || null == certFindTypeEnum) {
                ret.m_errno = 1101;
                return ret;
            }
            cipher = newCipher(certFindTypeValue, certFindTypeEnum);
        }

        // One key encrypts every entry, so a single envelope is enough to decrypt the whole batch.
        int length = plainTxts.length;

        ret.m_b64Results = new String[length];

        for (int i = 0; i < length; i++) {

            // Each string is encoded as UTF-8 before encryption; batEvpDecrypt decodes with the
            // same charset.
            SvsResultData cipherEncrypt = cipherEncrypt(cipher, plainTxts[i].getBytes(Charset.forName("UTF-8")));

            // The first failing entry stops the loop; the result keeps its errno and the entries
            // filled so far, and no envelope is produced.
            if (cipherEncrypt.m_errno != 0) {
                ret.m_errno = cipherEncrypt.m_errno;
                return ret;
            }

            ret.m_b64Results[i] = cipherEncrypt.m_b64EncData;
        }

        // 加密密钥：
        SvsResultData publicKeyEncrypt = publicKeyEncrypt(cipher, certFindTypeValue, certFindTypeEnum);

        // The shared key is wrapped for the certificate only after all entries succeed; a wrap
        // error is returned in place of the batch.
        if (publicKeyEncrypt.m_errno != 0) {
            ret.m_errno = publicKeyEncrypt.m_errno;
            return ret;
        }
        //设置b64EvpData
        ret.m_errno = publicKeyEncrypt.m_errno;
        // Callers must store this envelope alongside m_b64Results; without it the batch cannot be
        // decrypted.
        ret.m_b64EvpData = publicKeyEncrypt.m_b64EvpData;
        LogUtil.info(loghead + " b64EvpData : " + publicKeyEncrypt.m_b64EvpData);
        return ret;
    }

    /**
     * 12 批量运算-批量解密(兼容国密和RSA证书参数)
     *
     * @param b64BatEncs    需解密的密文base64数组
     * @param b64EvpData    对称密钥密文base64
     * @param certAlias     证书别名
     */
    @SuppressWarnings({"unused", "WeakerAccess"})
    public SvsNuResult batEvpDecrypt(String[] b64BatEncs, String b64EvpData, String certAlias) {
        // Alias form of batch decryption; b64EvpData is the envelope from batEvpEncrypt.
        return batEvpDecrypt(b64BatEncs, b64EvpData, certAlias, CertFindTypeEnum.Alias);
    }

    /**
     * 12 批量运算-批量解密(兼容国密和RSA证书参数)
     *
     * @param b64BatEncs    需解密的密文base64数组
     * @param b64EvpData    对称密钥密文base64
     * @param certFindTypeValue 证书 hexsn或别名
     * @param certFindTypeEnum    证书值标识-hexsn或别名
     */
    @SuppressWarnings("WeakerAccess")
    public SvsNuResult batEvpDecrypt(String[] b64BatEncs,
                                     String b64EvpData,
                                     String certFindTypeValue,
                                     CertFindTypeEnum certFindTypeEnum) {
        String loghead = getLogMark();

        LogUtil.info(loghead + "do batEvpDecrypt");
        LogUtil.info(loghead + "certFindTypeValue:" + certFindTypeValue);
        LogUtil.info(loghead + "certFindTypeEnum:" + certFindTypeEnum.name());

        Svs2ClientNuHelper.SvsNuResult ret = new Svs2ClientNuHelper.SvsNuResult();

        // Null or empty ciphertext array, empty envelope or missing certificate lookup gives 1101.
        if (null == b64BatEncs
                || 0 == b64BatEncs.length
                || StringUtil.isEmpty(b64EvpData)
                || StringUtil.isEmpty(certFindTypeValue)
                || null == certFindTypeEnum) {
            ret.m_errno = 1101;
            return ret;
        }

        // The envelope is unwrapped once for the whole batch; a null cipher, from any cause, is
        // reported as 1203.
        Cipher cipher = privateKeyDecrypt(b64EvpData, certFindTypeValue, certFindTypeEnum);

        if (null == cipher) {
            ret.m_errno = 1203;
            return ret;
        }

        int length = b64BatEncs.length;
        ret.m_b64Results = new String[length];

        // Entries are decrypted in order with the same key; the first failure returns its errno
        // with the entries decoded so far.
        for (int i = 0; i < length; i++) {
            Svs2ClientHelper.SvsResultData cipherDecrypt = cipherDecrypt(cipher, b64BatEncs[i]);
            if (cipherDecrypt.m_errno != 0) {
                ret.m_errno = cipherDecrypt.m_errno;
                return ret;
            }
            // Plaintexts are decoded as UTF-8 to mirror the encoding in batEvpEncrypt, so
            // m_b64Results holds readable text here.
            String plainText = new String(cipherDecrypt.m_originData, Charset.forName("utf-8"));
            ret.m_b64Results[i] = plainText;
        }

        ret.m_errno = 0;

        return ret;
    }

    /**
     * Builds the tagged key layout used in envelopes: two tag bytes, a '|' separator, then the
     * key. For a 32-byte key the result is 35 bytes. Type 1 writes the AES tag and type 2 the SM4
     * tag; any other type leaves both tag bytes zero.
     */
    private byte[] enc_evp_format(byte[] evp, int type) {
        byte[] evp_format = new byte[evp.length + 3];
        if (1 == type) {
            evp_format[0] = 0x30;
            evp_format[1] = 0x31;
        } else if (2 == type) {
            evp_format[0] = 0x30;
            evp_format[1] = 0x32;
        }
        evp_format[2] = '|';

        System.arraycopy(evp, 0, evp_format, 3, evp.length);

        return evp_format;
    }

    /**
     * Same layout as the two-argument form, but for type 2 with includeSm4EbcCipherType false it
     * returns the key array itself, untagged and without the separator.
     */
    private byte[] enc_evp_format(byte[] evp, int type, boolean includeSm4EbcCipherType) {
        byte[] evp_format = new byte[evp.length + 3];
        if (1 == type) {
            evp_format[0] = 0x30;
            evp_format[1] = 0x31;
        } else if (2 == type) {
        	// 不带加密方式标识时直接返回原始密钥
        	if(!includeSm4EbcCipherType){
        		// Untagged result: the same array that was passed in, with no bytes added.
        		return evp;
        	}else{
        		evp_format[0] = 0x30;
                evp_format[1] = 0x32;
        	} 
        }
        evp_format[2] = '|';

        System.arraycopy(evp, 0, evp_format, 3, evp.length);

        return evp_format;
    }
    
    /**
     * Reverses enc_evp_format: reads the two tag bytes to choose the name, then copies everything
     * after the third byte as the key. A 35-byte input yields a 32-byte key. An array shorter than
     * three bytes throws.
     */
    private Cipher dec_evp_format(byte[] evp) {
        Cipher cipher = new Cipher();
        // Only the two known tags set a name; any other prefix leaves the name null while the key
        // is still extracted.
        if (evp[0] == 0x30 && evp[1] == 0x31) {
            cipher.name = Svs2ClientNuHelper.AES256_ECB;
        } else if (evp[0] == 0x30 && evp[1] == 0x32) {
            cipher.name = Svs2ClientNuHelper.SM4_ECB;
        }

        // The separator byte at index 2 is skipped without being checked.
        cipher.key = new byte[evp.length - 3];
        System.arraycopy(evp, 3, cipher.key, 0, evp.length - 3);
        return cipher;
    }

    /**
     * Pads data to a multiple of 16 bytes with num copies of the byte value num, in the PKCS#7
     * style. For 20 bytes, 20 % 16 = 4, so num = 12 and 12 bytes of value 12 give 32 bytes. An
     * exact multiple such as 16 bytes always gets a full extra block of sixteen 16s.
     */
    private byte[] enc_data_format(byte[] data) {
        // num is always between 1 and 16, so at least one padding byte is added and
        // dec_data_format can always read a count.
        int num = 16 - data.length % 16;
        byte padValue = (byte) 0;
        // Counting up num times leaves padValue equal to num, which always fits in a byte.
        for (int i = 1; i <= num; i++) {
            padValue++;
        }
        byte[] padding = new byte[num];
        for (int i = 0; i < num; i++) {
            padding[i] = padValue;
        }
        byte[] formatdata = new byte[data.length + padding.length];
        System.arraycopy(data, 0, formatdata, 0, data.length);
        System.arraycopy(padding, 0, formatdata, data.length, padding.length);

        return formatdata;
    }

    /**
     * Removes padding added by enc_data_format by reading the count from the last byte. For a
     * 32-byte block ending in 12, the first 20 bytes are kept.
     */
    private byte[] dec_data_format(byte[] data) {
        // The byte is sign-extended. A last byte above 127 gives a negative count, and a count
        // larger than the data length makes the array size negative; either way an exception
        // follows, which cipherDecrypt reports as 1202.
        int num = data[data.length - 1];

        byte[] formatdata = new byte[data.length - num];
        System.arraycopy(data, 0, formatdata, 0, data.length - num);
        return formatdata;
    }

    /**
     * Sets only the request field that matches the lookup type: alias, hex serial number or DN. A
     * lookup type other than these three leaves all fields unset.
     */
    private void assembleFindCertReq(FindCertReq findCertReq,
                                     String certFindTypeValue,
                                     CertFindTypeEnum certFindTypeEnum) {
        // The checks are independent ifs; since the enum holds one value, at most one branch
        // applies.
        if (CertFindTypeEnum.Alias.equals(certFindTypeEnum)) {
            findCertReq.setCertAlias(certFindTypeValue);
        }
        if (CertFindTypeEnum.HEX_SN.equals(certFindTypeEnum)) {
            findCertReq.setCertHexSn(certFindTypeValue);
        }
        if (CertFindTypeEnum.DN.equals(certFindTypeEnum)) {
            findCertReq.setCertDn(certFindTypeValue);
        }
    }

    /**
     * Renders the full stack trace as a string so it can go into a single log message.
     */
    private String getExceptionStack(Exception e) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        e.printStackTrace(pw);
        return sw.toString();
    }

    /**
     * Builds a result from just errorCode and message. An empty object gives 1214, and absent keys
     * leave the defaults in place.
     */
    private SvsNuResult getSvsNuResult(JSONObject obj) {
        SvsNuResult result = new SvsNuResult();
        if (StringUtil.isEmpty(obj)) {
            result.m_errno = 1214;
        } else {
            Integer errno = obj.getInteger("errorCode");
            if (null != errno) {
                result.m_errno = errno;
            }
            String message = obj.getString("message");
            if (null != message) {
                result.m_message = message;
            }
        }
        return result;
    }

    /**
     * Turns the reply model into a fastjson JSONObject, so one mapping routine serves both
     * overloads; the cast assumes toJSON returns an object for a bean.
     */
    @Override
    protected SvsNuResult getSvsResultData(BaseRespModel respModel) {
        // The conversion goes through fastjson's bean mapping, so the JSON keys read below come
        // from the model's property names.
        return getSvsResultData((JSONObject) JSONObject.toJSON(respModel));
    }

    /**
     * Narrows the parent's return type to SvsNuResult so callers such as newCipher can read
     * m_certType.
     */
    @Override
    protected SvsNuResult getSvsResultData(JSONObject obj) {
        SvsNuResult result = new SvsNuResult();
        // An empty reply gives a fresh result with its default fields and no certType.
        if (StringUtil.isEmpty(obj)) {
            return result;
        }

        // certType is the value newCipher(value, type) turns into an algorithm name; it is copied
        // only when present.
        String certType = obj.getString("certType");
        if (null != certType) {
            result.m_certType = certType;
        }

        // The parent class fills the shared fields into the same object, so certType and those
        // fields end up together in one result.
        super.getSvsResultData(obj, result);

        return result;
    }

}
