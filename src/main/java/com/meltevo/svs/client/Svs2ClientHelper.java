/*
 * Client-side facade for a remote signing and verification service, reached through a shared
 * singleton. Most public methods follow the same path: check arguments, fill a request model, send
 * it through the static LbHttpClient, and turn the JSON response into an SvsResultData with
 * getSvsResultData. Some work runs locally: digests, parsing PKCS#7 signatures, building and
 * opening large digital envelopes, symmetric ciphers when the cipher position is CLIENT, and
 * building sign-and-envelope structures. Shared state is the static singleton, the static client,
 * static ClientConfig settings and the instance PIN fields. An init or initServers call must come
 * before any request, because the client object is created only there. Streaming server-side
 * ciphers need Init, then Update calls, then Final, in that order.
 */
package com.meltevo.svs.client;
import com.meltevo.crypto.SvsClientEncryptor;
import com.meltevo.crypto.SvsClientEncryptorWrapperFactory;
import com.meltevo.crypto.SvsClientSigner;
import com.meltevo.crypto.SvsClientSignerFactory;
import com.meltevo.kgsp.bc.asn1.ASN1InputStream;
import com.meltevo.kgsp.bc.asn1.ASN1ObjectIdentifier;
import com.meltevo.kgsp.bc.asn1.ASN1OctetString;
import com.meltevo.kgsp.bc.asn1.ASN1Primitive;
import com.meltevo.kgsp.bc.asn1.ASN1Sequence;
import com.meltevo.kgsp.bc.asn1.ASN1Set;
import com.meltevo.kgsp.bc.asn1.DERObjectIdentifier;
import com.meltevo.kgsp.bc.asn1.DEROctetString;
import com.meltevo.kgsp.bc.asn1.DERSequence;
import com.meltevo.kgsp.bc.asn1.ASN1TaggedObject;
import com.meltevo.kgsp.bc.asn1.cms.ContentInfo;
import com.meltevo.kgsp.bc.asn1.cms.EncryptedContentInfo;
import com.meltevo.kgsp.bc.asn1.gm.GMObjectIdentifiers;
import com.meltevo.kgsp.bc.asn1.pkcs.PKCSObjectIdentifiers;
import com.meltevo.kgsp.bc.asn1.pkcs.SignedData;
import com.meltevo.kgsp.bc.asn1.pkcs.SignerInfo;
import com.meltevo.kgsp.bc.asn1.x500.X500Name;
import com.meltevo.kgsp.bc.asn1.x509.AlgorithmIdentifier;
import com.meltevo.kgsp.bc.asn1.x509.SubjectPublicKeyInfo;
import com.meltevo.kgsp.bc.asn1.x509.X509CertificateStructure;
import com.meltevo.kgsp.bc.asn1.x509.X509Extension;
import com.meltevo.kgsp.bc.asn1.x509.X509Extensions;
import com.meltevo.kgsp.bc.cert.X509CertificateHolder;
import com.meltevo.kgsp.bc.crypto.params.ECPublicKeyParameters;
import com.meltevo.kgsp.bc.crypto.util.PublicKeyFactory;
import com.meltevo.kgsp.bc.util.encoders.Base64;
import com.meltevo.kgsp.core.cert.KcCertStore;
import com.meltevo.kgsp.core.cert.KcCertStoreFactory;
import com.meltevo.kgsp.core.cert.KcRSACertStore;
import com.meltevo.kgsp.core.cert.KcSM2CertStore;
import com.meltevo.kgsp.core.crypto.KcAES;
import com.meltevo.kgsp.core.crypto.KcBlockCipher;
import com.meltevo.kgsp.core.crypto.KcDES;
import com.meltevo.kgsp.core.crypto.KcEncryptor;
import com.meltevo.kgsp.core.crypto.KcRSA;
import com.meltevo.kgsp.core.crypto.KcSM2;
import com.meltevo.kgsp.core.crypto.KcSM2Encryptor;
import com.meltevo.kgsp.core.crypto.KcSM4;
import com.meltevo.kgsp.core.crypto.KcSigner;
import com.meltevo.kgsp.core.crypto.KcTripleDES;
import com.meltevo.kgsp.core.exception.KcException;
import com.meltevo.kgsp.core.pkcs.Pkcs7SignParser;
import com.meltevo.kgsp.core.util.StringUtil;
import com.meltevo.kgsp.core.util.X500NameUtil;
import com.meltevo.kgsp.svs.channel.Channel;
import com.meltevo.kgsp.svs.channel.pool.ChannelPool;
import com.meltevo.kgsp.svs.exception.KcSvsPkcs7Exception;
import com.meltevo.kgsp.svs.loadbalance.ServiceNode;
import com.meltevo.kgsp.svs.log.LogUtil;
import com.meltevo.kgsp.svs.pkcs7.GMPKCSObjectIdentifiers;
import com.meltevo.kgsp.svs.pkcs7.KcSvsCipherWrapper;
import com.meltevo.kgsp.svs.pkcs7.KcSvsEncryptorWrapper;
import com.meltevo.kgsp.svs.pkcs7.KcSvsEncryptorWrapperFactory;
import com.meltevo.kgsp.svs.pkcs7.KcSvsSignerFactory;
import com.meltevo.kgsp.svs.pkcs7.PKCS7SignAndEnvelopedBuilder;
import com.meltevo.kgsp.svs.pkcs7.PKCS7SignAndEnvelopedParser;
import com.meltevo.kgsp.svs.pkcs7.SignedAndEnvelopedData;
import com.meltevo.lib.com.alibaba.fastjson.JSONArray;
import com.meltevo.lib.com.alibaba.fastjson.JSONObject;
import com.meltevo.svs.bss.enums.CipherAlg;
import com.meltevo.svs.bss.model.AddCertReqModel;
import com.meltevo.svs.bss.model.BaseRespModel;
import com.meltevo.svs.bss.model.CertStatusReqModel;
import com.meltevo.svs.bss.model.CheckReqModel;
import com.meltevo.svs.bss.model.DecryptDataAndVerifyReqModel;
import com.meltevo.svs.bss.model.DecryptDataReqModel;
import com.meltevo.svs.bss.model.DecryptSymmKeyReqModel;
import com.meltevo.svs.bss.model.DeleteCertReqModel;
import com.meltevo.svs.bss.model.EncryptAndSignDataReqModel;
import com.meltevo.svs.bss.model.EncryptDataReqModel;
import com.meltevo.svs.bss.model.EncryptSymmKeyReqModel;
import com.meltevo.svs.bss.model.ExportAllowListCertReqModel;
import com.meltevo.svs.bss.model.ExportMyCertReqModel;
import com.meltevo.svs.bss.model.GenSymmReqModel;
import com.meltevo.svs.bss.model.ImportSymmReqModel;
import com.meltevo.svs.bss.model.RandomReqModel;
import com.meltevo.svs.bss.model.RawDecryptReqModel;
import com.meltevo.svs.bss.model.RawEncryptReqModel;
import com.meltevo.svs.bss.model.SignCmacReqModel;
import com.meltevo.svs.bss.model.SignDataDigestReqModel;
import com.meltevo.svs.bss.model.SignDataReqModel;
import com.meltevo.svs.bss.model.SignMessageDetachDigestReqModel;
import com.meltevo.svs.bss.model.SignMessageDetachReqModel;
import com.meltevo.svs.bss.model.SignMessageReqModel;
import com.meltevo.svs.bss.model.SymmDecryptFinalReqModel;
import com.meltevo.svs.bss.model.SymmDecryptInitReqModel;
import com.meltevo.svs.bss.model.SymmDecryptReqModel;
import com.meltevo.svs.bss.model.SymmDecryptUpdateReqModel;
import com.meltevo.svs.bss.model.SymmEncryptFinalReqModel;
import com.meltevo.svs.bss.model.SymmEncryptInitReqModel;
import com.meltevo.svs.bss.model.SymmEncryptReqModel;
import com.meltevo.svs.bss.model.SymmEncryptUpdateReqModel;
import com.meltevo.svs.bss.model.TssTsInfoModel;
import com.meltevo.svs.bss.model.TssTsReqModel;
import com.meltevo.svs.bss.model.TssTsRespModel;
import com.meltevo.svs.bss.model.TssTsSignerReqModel;
import com.meltevo.svs.bss.model.TssTsTokenModel;
import com.meltevo.svs.bss.model.TssTsVerifierReqModel;
import com.meltevo.svs.bss.model.ValidateCertReqModel;
import com.meltevo.svs.bss.model.VerifyCmacReqModel;
import com.meltevo.svs.bss.model.VerifySignedDataDigestReqModel;
import com.meltevo.svs.bss.model.VerifySignedDataReqModel;
import com.meltevo.svs.bss.model.VerifySignedMessageDetachDigestReqModel;
import com.meltevo.svs.bss.model.VerifySignedMessageDetachReqModel;
import com.meltevo.svs.bss.model.VerifySignedMessageReqModel;
import com.meltevo.svs.bss.model.cnaps2.AllowListCertInfoReq;
import com.meltevo.svs.bss.model.cnaps2.MyCertInfoReq;
import com.meltevo.svs.bss.model.req.FindCertReq;
import com.meltevo.svs.client.channel.LbHttpClient;
import com.meltevo.svs.client.config.ClientConfig;
import com.meltevo.svs.client.czis.SvsClientCzSm2EnvelopedDataEncrypter;
import com.meltevo.svs.client.enums.CertFindTypeEnum;
import com.meltevo.svs.client.enums.CipherPositionEnum;
import com.meltevo.svs.client.enums.DigestAlg;
import com.meltevo.svs.client.enums.SymmKeyEncType;
import com.meltevo.svs.client.strategy.cipher.CipherContext;
import com.meltevo.svs.client.strategy.cipher.CipherStrategy;
import com.meltevo.svs.client.template.BaseTemplate;
import com.meltevo.svs.client.template.BssTemplate;
import com.meltevo.svs.client.util.HexUtils;
import com.meltevo.svs.exception.Svs2ClientException;
import com.meltevo.util.DigestUtlis;
import com.meltevo.util.FileUtil;
import com.meltevo.util.X509Cert;
import com.meltevo.util.YamlUtil;
import com.meltevo.util.cms.CmsAlgorithm;
import com.meltevo.util.digest.Sm3MessageDigest;
import com.meltevo.util.digest.Sm3WithSm2;
import com.meltevo.util.pkcs7.PKCS7EnvelopUtil;
import com.meltevo.util.pkcs7.PKCS7Exception;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 
 * SERVER - SERVER加密，用户指定半如SERVER端密钥列表的一个有效ID值，不需要分配密钥，不需要关心密钥的传递，只需要指定
 * <br>一个KEY ID，把需要的密码运算交由密码机运行， CLIENT - CLIENT加密，用户负责分配密钥，需要考虑太钥的传递，所有
 * <br>的密码运算都在用户本地完成
 * 
 *
 */
public class Svs2ClientHelper {

	/**
     * 不加签名算法
     */
    public static final int DIGEST_ALGO_NONE = -1;

    /**
     * MD5 杂凑算法
     */
    public static final int DIGEST_ALGO_MD5 = 1;

    /**
     * SHA-1 杂凑算法
     */
    public static final int DIGEST_ALGO_SHA1 = 2;

    /**
     * SHA-256 杂凑算法
     */
    public static final int DIGEST_ALGO_SHA256 = 3;

    /**
     * SHA-512 杂凑算法
     */
    public static final int DIGEST_ALGO_SHA512 = 4;

    /**
     * SM3 杂凑算法
     */
    public static final int DIGEST_ALGO_SM3 = 5;

    /**
     * SM2 签名算法 杂凑算法SM3+签名算法SM2
     */
    public static final int DIGEST_ALGO_SM3WITHSM2 = 6;

    /**
     * 不加签名算法
     */
    public static final String DIGEST_NAME_NONE = "";

    /**
     * MD5 杂凑算法
     */
    public static final String DIGEST_NAME_MD5 = "MD5";

    /**
     * SHA-1 杂凑算法
     */
    public static final String DIGEST_NAME_SHA1 = "SHA-1";

    /**
     * SHA-256 杂凑算法
     */
    public static final String DIGEST_NAME_SHA256 = "SHA-256";

    /**
     * SHA-512 杂凑算法
     */
    public static final String DIGEST_NAME_SHA512 = "SHA-512";

    /**
     * SM3 杂凑算法
     */
    public static final String DIGEST_NAME_SM3 = "SM3";

    /**
     * SM2 签名算法 杂凑算法SM3+签名算法SM2
     */
    public static final String DIGEST_NAME_SM3WITHSM2 = "SM3WITHSM2";

    //3des-cbc
    public static final String DES_CBC = "3DES_CBC";

    //sm4-cbc
    public static final String SM4_CBC = "SM4_CBC";

    //sm4-ecb
    public static final String SM4_ECB = "SM4_ECB";

    //AES_CBC
    public static final String AES256_CBC = "AES256_CBC";

    //AES_ECB
    public static final String AES256_ECB = "AES256_ECB";

    //填充模式
    public static final String PADDING_ZERO = "PADDING_ZERO";
    public static final String PADDING_PKCS7 = "PADDING_PKCS7";

    //加密最大明文长度
    public static final int MAX_EVP_DATA_LEN = 2097152;

    /**
     * Prefix for the service name that init builds from a non-default port. For example, port 6000
     * gives the service name svs23_6000.
     */
    private static final String SVS_23_PREFIX = "svs23";

    /**
     * init always connects to host:5000, whatever port it is given; the port only chooses the
     * service name. The string and int forms of the default must therefore stay equal.
     */
    private static final String DEFAULT_PORT_STR = "5000";
    private static final int DEFAULT_PORT = 5000;

    /**
     * OID 字典
     */
    private  static final Map<String, String> oidMap = new HashMap<String, String>() {
		// The map is an anonymous HashMap subclass, and HashMap is Serializable, so the subclass
		// declares its own serialVersionUID.
		private static final long serialVersionUID = 1L;
	{
        // Maps dotted OID strings to short algorithm names. parsePkcs7Sign looks up the signer's
        // digest OID and signature OID here and keeps the raw OID when there is no entry.
        // encryptEnvelop looks up a certificate's signature-algorithm OID to test whether it maps
        // to SM2.
        put("1.2.840.113549.2.2", "MD2");
        put("1.2.840.113549.2.4", "MD4");
        put("1.2.840.113549.2.5", "MD5");
        put("1.3.14.3.2.26", "SHA1");
        put("2.16.840.1.101.3.4.2.1", "SHA256");
        put("2.16.840.1.101.3.4.2.2", "SHA384");
        put("2.16.840.1.101.3.4.2.3", "SHA512");
        // Several OIDs map to one name, so a lookup can tell the algorithm family (RSA, SM2, SM3)
        // but not the exact variant.
        put("1.2.840.113549.1.1.5", "RSA");
        put("1.2.840.113549.1.1.1", "RSA");
        put("1.2.156.10197.1.401", "SM3");
        put("1.2.156.10197.1.401.1", "SM3");
        put("1.2.156.10197.1.401.2", "SM3");
        put("1.2.156.10197.1.301", "SM2");
        put("1.2.156.10197.1.301.1", "SM2");
        put("1.2.156.10197.1.301.2", "SM2");
        put("1.2.156.10197.1.301.3", "SM2");
        put("1.2.156.10197.1.104", "SM4");
        put("1.2.840.10045.2.1", "ECC");
        put("1.2.156.10197.1.501", "SM2");
    }
    };

    /**
     * Lazily created instance returned by getInstance. encryptEnvelop calls cdbGetVerifyCert
     * through this field rather than through this, so getInstance must have run before that method
     * is used.
     */
    private static Svs2ClientHelper m_helper = null;

    /**
     * Per-certificate private-key PINs added by setPrivateKeyPassword. The key is the certId
     * string exactly as callers pass it. Signing, certificate export and decryption read this map
     * only when keyPin is empty.
     */
    private Map<String, String> privKeyPasswd = new HashMap<String, String>();

    /**
     * Template handed to the LbHttpClient when initServers first creates it. A later
     * setBaseTemplate does not reach a client that already exists.
     */
    private BaseTemplate baseTemplate = new BssTemplate();

    /**
     * Global PIN. When it is non-empty it takes precedence over privKeyPasswd in every request
     * that carries a PIN. Some requests, such as envelope decryption and encrypt-and-sign, send it
     * even when it is empty.
     */
    private String  keyPin = "";

    /**
     * Error code to message text, loaded from svs_error_code.properties by initServers when the
     * show-error flag is on. getSvsResultData then uses it to replace m_message.
     */
    public static Map<Integer, String> errorMsgAndSolutionMap = null;

    /**
     * 客户端对象
     */
    public static LbHttpClient client;

    /**
     * SVS的版本号
     */
    private static String version = null;

    /**
     * 返回SVS的版本号
     */
    public static String version()
    {
        // The value is cached after the first successful read, so later calls and every
        // getSvsResultData skip the resource lookup. If the properties file lacks the key, the
        // cache stays null and the lookup runs again on the next call.
        if (null != version)
        {
            return version;
        }
        try
        {
            // Reads the svs_client.version key from svs_client.properties on the classpath.
            URL url = Svs2ClientHelper.class.getClassLoader().getResource("svs_client.properties");
            Properties properties = new Properties();
            properties.load(url.openStream());
            version = properties.getProperty("svs_client.version");

            return version;
        } catch (IOException e)
        {
            // On an I/O error the stack trace is turned into a string for the log and the literal
            // "unknow" is returned. That literal is not cached, so the next call reads the file
            // again.
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            e.printStackTrace(pw);
            String msg = sw.toString();

            LogUtil.error("get version error:" + msg);

            return "unknow";
        }
    }

    /**
     * Double-checked locking. The unsynchronised first test avoids taking the lock once the
     * instance exists. The second test, inside the class lock, stops two threads that both saw
     * null from each creating an instance.
     */
    public static Svs2ClientHelper getInstance()
    {
        //双重检查

        //这里进行第一次检查
        if (null == m_helper)
        {
            //进行线程同步
            synchronized (Svs2ClientHelper.class)
            {
                //这里进行第二次检查
                if (null == m_helper)
                {
                    m_helper = new Svs2ClientHelper();
                }
            }
        }
        return m_helper;
    }

    /**
     * 是否为16进制字符串
     */
    public static boolean isHexString(String str)
    {
        // matches() requires the whole string to be hex digits with at least one character: "0A1f"
        // is true, while "" and "0x1F" are false. privateKeyDecryptEx1 uses this to treat a certId
        // as a hex serial number.
        Pattern pattern = Pattern.compile("[0-9A-Fa-f]+");
        Matcher matcher = pattern.matcher(str);
        return matcher.matches();
    }

    public static String getLogMark()
    {
        // Concatenates the current millisecond count and a random integer from 0 to 10,000,000,
        // with no separator. For example, 1000 ms and 42 give "[100042]". The tag helps correlate
        // log lines but is not guaranteed unique.
        return "[" + System.currentTimeMillis() + String.valueOf(Math.round(10000000 * Math.random())) + "]";
    }

    public static byte[] base64Encode(byte[] originData)
    {
        return Base64.encode(originData);
    }

    public static byte[] base64Decode(byte[] base64Data)
    {
        // The bytes are decoded with the platform charset and all whitespace is removed, so
        // line-wrapped base64 (for example with CR/LF every 64 characters) still decodes.
        String temp = new String(base64Data);
        temp = temp.replaceAll("\\s*", "");
        base64Data = temp.getBytes();
        return Base64.decode(base64Data);
    }

    /**
     * base64 SignedData格式化，主要是在base64sigedData 后面添加'='
     */
    public static String b64SignedDataFormat(String b64SignedData)
            throws Svs2ClientException
    {
        // Counts only characters from the base64 alphabet, '=' included. Tab, LF, CR and space are
        // skipped without being counted, and any other character fails with 1112.
        char[] b64SignedDataChars = b64SignedData.toCharArray();
        int b64count = 0;
        for (int i = 0 ; i < b64SignedDataChars.length ; i++)
        {
            if (((b64SignedDataChars[i] >= '0') & (b64SignedDataChars[i] <= '9'))
                    || ((b64SignedDataChars[i] >= 'A') & (b64SignedDataChars[i] <= 'Z'))
                    || ((b64SignedDataChars[i] >= 'a') & (b64SignedDataChars[i] <= 'z'))
                    || b64SignedDataChars[i] == '+'
                    || b64SignedDataChars[i] == '/' || b64SignedDataChars[i] == '=')
            {
                b64count++;
            }
            else
            {
                if (b64SignedDataChars[i] == '\t' || b64SignedDataChars[i] == '\n' ||
                        b64SignedDataChars[i] == '\r' || b64SignedDataChars[i] == ' ')
                {
                    continue;
                }
                throw new Svs2ClientException(1112);
            }
        }
        // Pads the text to a multiple of four counted characters with '='. For example, 22 counted
        // characters give 22 % 4 = 2, so 4 - 2 = 2 '=' are appended. When the count is already
        // divisible by four, the input comes back unchanged, whitespace included.
        if (b64count % 4 != 0)
        {
            for (int i = 0 ; i < (4 - b64count % 4) ; i++)
            {
                b64SignedData += "=";
            }
        }
        return b64SignedData;
    }

    /**
     * 缺省杂凑算法为SHA-1算法
     */
    public static byte[] digest(byte[] originData)
            throws Svs2ClientException
    {
        return digest(originData, DIGEST_ALGO_SHA1);
    }

    /**
     * 生产杂凑
     */
    public static byte[] digest(byte[] originData, int digestAlg)
            throws Svs2ClientException
    {
        // Null data is rejected with 1101 before the digest is created, so an unknown algorithm id
        // is reported only for non-null data.
        if (null == originData)
        {
            throw new Svs2ClientException(1101);
        }
        // The int id goes through digestAlgID2Name. An unknown id, or DIGEST_ALGO_NONE, becomes
        // the empty name, which MessageDigest.getInstance rejects, so the call fails with 1105.
        // DIGEST_ALGO_SM3WITHSM2 fails with 1101 because no certificate is supplied here.
        MessageDigest md = createDigest(digestAlg);

        md.update(originData, 0, originData.length);
        return md.digest();
    }

    /**
     * 文件杂凑
     */
    public static byte[] fileDigest(String filename, int digestAlg)
            throws Svs2ClientException
    {
        return filePatitionDigest(filename, digestAlg);
    }


    /**
     * 文件摘要
     */
    public static byte[] fileDigest(String filename)
            throws Svs2ClientException, IOException
    {

        return fileDigest(filename, DIGEST_ALGO_SHA1);
    }

    private static byte[] filePatitionDigest(String filepath, int digestAlg)
            throws Svs2ClientException
    {

        // A failure to open the file maps to 1103. The stream opened here is handed to
        // fileDigest(InputStream, int), which closes it.
        FileInputStream in = null;
        try
        {
            in = FileUtil.openInputStream(new File(filepath));
        } catch (IOException e)
        {
            throw new Svs2ClientException(1103);
        }

        return fileDigest(in, digestAlg);
    }

    /**
     * @param in 文件流对象
     * @param digestAlg 杂凑算法
     * @throws Svs2ClientException
     */
    public static byte[] fileDigest(InputStream in, int digestAlg) throws Svs2ClientException
    {


        // The digest is created before the null check, so an unusable algorithm id is reported as
        // 1105 even when the stream is null.
        MessageDigest md = createDigest(digestAlg);
        if (null == in)
        {
            throw new Svs2ClientException(1215);
        }
        try
        {
            // The stream is fed through the digest in 40 KiB chunks, and any read error becomes
            // 1103.
            filePartitionDigest(in, md);
        } catch (IOException e)
        {
            throw new Svs2ClientException(1103);
        } finally
        {
            // The stream is closed on both the success path and the error path. A close failure
            // also becomes 1103; because it is thrown from finally, it replaces any exception
            // already in flight.
            try
            {
                in.close();
            } catch (IOException e)
            {
                throw new Svs2ClientException(1103);
            }
        }
        return md.digest();
    }

    /**
     * 分区杂凑算法
     * @param is
     * @param md
     * @throws IOException
     */
    private static void filePartitionDigest(InputStream is, MessageDigest md)
            throws IOException
    {

        // The buffer holds 40 × 1024 = 40960 bytes.
        byte[] b = new byte[1024 * 40];
        int len;

        while ((len = is.read(b)) != -1)
        {

            // After a short read the buffer is replaced by an exact-length copy, so update can
            // pass b.length. The buffer then stays that smaller size: a stream that first returns
            // 100 bytes is read 100 bytes at a time afterwards. Every byte read is still digested,
            // so the result is the same.
            if (len < b.length)
            {

                byte[] lastByteArr = new byte[len];
                for (int i = 0; i < len; i++)
                {
                    lastByteArr[i] = b[i];
                }
                b = lastByteArr;
            }

            md.update(b, 0, b.length);
        }
    }

    /**
     * Maps the DIGEST_ALGO_* ids (1 to 6) to the names that request builders send as hash type. -1
     * maps to the empty name silently. Any other unknown id also maps to the empty name but logs a
     * warning saying the server default will be used.
     */
    public static String digestAlgID2Name(int algId)
    {
        if (DIGEST_ALGO_NONE == algId)
        {
            return DIGEST_NAME_NONE;
        }
        if (DIGEST_ALGO_MD5 == algId)
        {
            return DIGEST_NAME_MD5;
        } else if (DIGEST_ALGO_SHA1 == algId)
        {
            return DIGEST_NAME_SHA1;
        } else if (DIGEST_ALGO_SHA256 == algId)
        {
            return DIGEST_NAME_SHA256;
        } else if (DIGEST_ALGO_SHA512 == algId)
        {
            return DIGEST_NAME_SHA512;
        } else if (DIGEST_ALGO_SM3 == algId)
        {
            return DIGEST_NAME_SM3;
        } else if (DIGEST_ALGO_SM3WITHSM2 == algId)
        {
            return DIGEST_NAME_SM3WITHSM2;
        }
        else
        {
            LogUtil.warn("Unknow digest algorithm id:" + algId +
                    ".Therefore, the server default digest algorithm will be used");
            return DIGEST_NAME_NONE;
        }
    }

    /**
     * 读取文件内容。若读取时异常，则返回null。
     *
     * @param filename
     */
    public static byte[] readFile(String filename)
    {
        // Reads the whole file and returns its bytes. Any exception yields null, which the
        // file-based sign and verify methods turn into errno 1103.
        FileInputStream fin = null;
        byte fdata[] = null;
        try
        {
            fin = new FileInputStream(filename);
            fdata = new byte[fin.available()];
            fin.read(fdata);
        } catch (Exception e)
        {
            fdata = null;
        }
        try
        {
            // Closing is attempted even after a failure. When the file could not be opened, fin is
            // null and the resulting exception is swallowed by the empty catch.
            fin.close();
        } catch (Exception e)
        {
        }
        return fdata;
    }

    public static MessageDigest createDigest(int algorithm)
            throws Svs2ClientException
    {
        return createDigest(algorithm, null);
    }

    public static MessageDigest createDigest(String algorithm)
            throws Svs2ClientException
    {
        return createDigest(algorithm, null);
    }

    public static MessageDigest createDigest(int algorithm, String b64SignCert)
            throws Svs2ClientException
    {
        // The id is converted to a name first, so DIGEST_ALGO_SM3WITHSM2 (6) reaches the
        // SM3-with-SM2 branch and then needs b64SignCert.
        String alg = digestAlgID2Name(algorithm);
        return createDigest(alg, b64SignCert);
    }

    public static MessageDigest createDigest(String algorithm, String b64SignCert)
            throws Svs2ClientException
    {
        MessageDigest messageDigest = null;
        // SM3WITHSM2, matched in any letter case, needs the signer's base64 certificate because
        // this digest is built from the SM2 public key. Without a certificate it fails with 1101.
        if ("sm3WithSm2".equalsIgnoreCase(algorithm))
        {
            if(null == b64SignCert)
            {
                throw new Svs2ClientException(1101);
            }
            messageDigest = createSM3SignDigest(b64SignCert);
        } else
        {
            // 客户端支持sm3
            if ("sm3".equalsIgnoreCase(algorithm))
            {
                // Plain SM3 uses the local Sm3MessageDigest rather than the JCA lookup. Every
                // other name goes to MessageDigest.getInstance, so it must match a provider's
                // spelling, such as "SHA-256" rather than "SHA256".
                messageDigest = new Sm3MessageDigest();
            } else
            {
                try
                {
                    // A name no provider knows, including the empty name produced for -1 or an
                    // unknown id, becomes Svs2ClientException 1105 with the cause attached.
                    messageDigest = MessageDigest.getInstance(algorithm);
                } catch (NoSuchAlgorithmException e)
                {
                    throw new Svs2ClientException(1105,
                            "not such digest algorithm " + algorithm, e);
                }
            }
        }

        return messageDigest;
    }

    public static MessageDigest createSM3SignDigest(String b64SignCert)
            throws Svs2ClientException
    {
        MessageDigest messageDigest = null;
        KcCertStore certStore;
        try
        {
            // The certificate text is handed to the cert store factory as bytes. A parse failure
            // is logged together with the certificate and mapped to 1107.
            certStore = KcCertStoreFactory.createCertStore(b64SignCert.getBytes());
        } catch (KcException e)
        {
            LogUtil.error("parse certificate data error.\r\n" + b64SignCert);
            throw new Svs2ClientException(1107,
                    "parse certificate data error\r\n" + b64SignCert, e);
        }
        // Only SM2 certificates are accepted (1113 otherwise). The cast to ECPublicKeyParameters
        // below relies on the key being an elliptic-curve key.
        if (!certStore.getKeyAlgName().equalsIgnoreCase("SM2"))
        {
            throw new Svs2ClientException(1113,
                    "not sm2 cert type\r\n" + b64SignCert, null);
        }
        SubjectPublicKeyInfo pubKeyInfo =
                        certStore.getCert().getSubjectPublicKeyInfo();

        ECPublicKeyParameters ecPubKeyParam = null;
        try
        {
            ecPubKeyParam =
                    (ECPublicKeyParameters)PublicKeyFactory.createKey(pubKeyInfo);
        }  catch (IOException e)
        {
            throw new Svs2ClientException(1115,
                    "parse public key info" + b64SignCert, e);
        }

        try
        {
            // The SM2 user id comes from a JVM system property read on every call. When the
            // property is unset, the Sm3WithSm2 constructor without a user id is used.
            String userId = System.getProperty("MELTEVO.SM2.USERID");
            if(null != userId) {
                messageDigest = new Sm3WithSm2(userId, ecPubKeyParam);
            }
            else {
                messageDigest = new Sm3WithSm2(ecPubKeyParam);
            }
        } catch (NoSuchAlgorithmException e)
        {
            throw new Svs2ClientException(1105,
                    "no such sm2 curve or sm3 messageDigest not available", e);
        }

        return messageDigest;
    }

    public static void updateDigestData(MessageDigest messageDigest, byte[] data, int offset, int len)
    {
        messageDigest.update(data, offset, len);
    }

    public BaseTemplate getBaseTemplate()
    {
        return baseTemplate;
    }

    public void setBaseTemplate(BaseTemplate baseTemplate)
    {
        this.baseTemplate = baseTemplate;
    }

    public SvsResultData getSvsResultData()
    {
        return new SvsResultData();
    }

    /**
     * 设置日志级别
     * @param level 日志级别（OFF、FINE、INFO、WARNING、SEVERE）
     * @throws Svs2ClientException
     */
    public void setLogLevel(String level)
            throws Svs2ClientException
    {
        // Level names are compared case-sensitively, so "info" is rejected with 1101 while "INFO"
        // sets Level.INFO.
        if ("OFF".equals(level))
        {
            LogUtil.setLever(Level.OFF);
        } 
        else if ("FINE".equals(level))
        {
            LogUtil.setLever(Level.FINE);
        } 
        else if ("INFO".equals(level))
        {
            LogUtil.setLever(Level.INFO);
        } 
        else if ("WARNING".equals(level))
        {
            LogUtil.setLever(Level.WARNING);
        } 
        else if ("SEVERE".equals(level))
        {
            LogUtil.setLever(Level.SEVERE);
        } else
        {
            throw new Svs2ClientException(1101, "无效的日志等级(OFF、FINE、INFO、WARNING、SEVERE)：" + level, new Exception());
        }

    }

    /**
     * 设置日志级别
     * @param level 日志级别（1：OFF、2：FINE、3：INFO、4：WARNING、5：SEVERE）
     * @throws Svs2ClientException
     */
    public void setLogLevel(int level)
            throws Svs2ClientException
    {
        // Numeric form of the same mapping, 1 = OFF through 5 = SEVERE. Any other value, including
        // 0, fails with 1101.
        switch (level)
        {
            case 1:
                LogUtil.setLever(Level.OFF);
                break;
            case 2:
                LogUtil.setLever(Level.FINE);
                break;
            case 3:
                LogUtil.setLever(Level.INFO);
                break;
            case 4:
                LogUtil.setLever(Level.WARNING);
                break;
            case 5:
                LogUtil.setLever(Level.SEVERE);
                break;
            default:
                throw new Svs2ClientException(1101, "无效的日志等级(OFF、FINE、INFO、WARNING、SEVERE)：" + level, new Exception());
        }

    }

    /**
     * 设置日志文件路径
     * @param filePath 日志文件路径
     */
    public void setLogFile(String filePath)
    {
        LogUtil.init(filePath);
    }

    /**
     * 初始化
     *
     * @param remotehost  证书服务器的地址
     * @param port        端口
     * @param timeoutSec  超时时间（以秒为单位）*
     */
    public boolean init(String remotehost, String port, String timeoutSec)
    {

        // All three strings must be non-empty, otherwise the method returns false. timeoutSec is
        // parsed with Integer.parseInt, so non-numeric text throws NumberFormatException instead
        // of returning false.
        if (StringUtil.isEmpty(remotehost) || StringUtil.isEmpty(port) || StringUtil.isEmpty(timeoutSec))
        {
            return false;
        }
        // The host is always registered on port 5000; a different port only changes the service
        // name. Example: init("h", "6000", "30") sets the service name svs23_6000 and registers
        // "h:5000" with a 30000 ms timeout.
        if (!DEFAULT_PORT_STR.equals(port)) //兼容c端老版客户端使用5000端口
        {
            ClientConfig.setServiceName(SVS_23_PREFIX + "_" + port);
        }
        return initServers(remotehost + ":" + DEFAULT_PORT_STR, Integer.parseInt(timeoutSec));
    }

    /**
     * 初始化svs
     * @param remotehost 证书服务器的地址
     * @param port 端口
     * @param timeoutSec 超时时间（以秒为单位）
     */
    public boolean init(String remotehost, int port, int timeoutSec)
    {
        // Same rule as the String form. When port is 5000 the service name is left as it was, so a
        // name set earlier by another init stays in force.
        if (DEFAULT_PORT != port)  //兼容c端老版客户端使用5000端口
        {
            ClientConfig.setServiceName(SVS_23_PREFIX + "_" + port);
        }
        return initServers(remotehost + ":" + DEFAULT_PORT_STR, timeoutSec);
    }

    /**
     * 初始化svs
     * @param remotehost 证书服务器的地址
     * @param port 端口
     * @param timeoutSec 超时时间（以秒为单位）
     * @param connectionPoolInitialedSize 初始化连接池连接初始值
     */
    public boolean init(String remotehost, int port, int timeoutSec, int connectionPoolInitialedSize)
    {
        return init(remotehost, port, timeoutSec, connectionPoolInitialedSize, -1);
    }

    /**
     * 初始化svs
     * @param remotehost 证书服务器的地址
     * @param port 端口
     * @param timeoutSec 超时时间（以秒为单位）
     * @param connectionPoolInitialedSize 初始化连接池连接初始值
     * @param maxConnectionPoolConnections 最大连接池连接数
     */
    public boolean init(String remotehost, int port, int timeoutSec,
                        int connectionPoolInitialedSize, int maxConnectionPoolConnections)
    {
        return init(remotehost, port, timeoutSec, connectionPoolInitialedSize, maxConnectionPoolConnections, -1);
    }

    /**
     * 初始化svs
     * @param remotehost 证书服务器的地址
     * @param port 端口
     * @param timeoutSec 超时时间（以秒为单位）
     * @param connectionPoolInitialedSize 初始化连接池连接初始值
     * @param maxConnectionPoolConnections 最大连接池连接数
     * @param connectionPoolPopRetryTimes 连接池超过最大连接数后连续获取连接的次数
     */
    public boolean init(String remotehost, int port, int timeoutSec,
                        int connectionPoolInitialedSize, int maxConnectionPoolConnections, int connectionPoolPopRetryTimes)
    {
        // The pool settings are written to ClientConfig before the server list is registered. -1
        // is stored as given for any size the shorter overloads did not supply.
        ClientConfig.setConnectionPoolInitialedSize(connectionPoolInitialedSize);
        ClientConfig.setMaxConnectionPoolConnections(maxConnectionPoolConnections);
        ClientConfig.setConnectionPoolPopRetryTimes(connectionPoolPopRetryTimes);
        return init(remotehost, port, timeoutSec);
    }

    /**
     * @deprecated 该接口已过期
     */
    @Deprecated
    public boolean initNoPool(String remotehost, int port, int timeoutSec)
    {
        // Behaves exactly like init with the same three arguments, including the pooled client.
        return init(remotehost, port, timeoutSec);
    }

    /**
     * 设置重试信息
     *
     * @param nretry         重试次数
     * @param retry_wait_sec 单位 秒
     */
    public void setRetry(int nretry, int retry_wait_sec)
    {
        // Retry count and wait are stored together. The wait is given in seconds and kept in
        // milliseconds, so 3 becomes 3000.
        ClientConfig.setConnectionRetryTimes(nretry);
        ClientConfig.setConnectionRetryWait(retry_wait_sec * 1000);//内部实现为毫秒，对外为秒，所以将外部秒转化为内部毫秒
    }

    /**
     * 设置超时时间
     * @param connectTimeout 连接超时时间
     * @param readTimeout 读取超时时间
     */
    public void setTimeout(int connectTimeout, int readTimeout)
    {
        // connectTimeout is stored unchanged, without the seconds-to-milliseconds step that
        // initServers applies, so callers pass the unit ClientConfig holds internally.
        ClientConfig.setConnectionTimeout(connectTimeout);
    }

    public void setToken(String serviceName, String appKey, String appSecret)
    {
        // App credentials are stored per service name, so each configured service node can carry
        // its own key and secret.
        ClientConfig.setAppKey(serviceName, appKey);
        ClientConfig.setAppSecret(serviceName, appSecret);
    }

    public void setToken(String appKey, String appSecret)
    {
        // The two-argument form stores the credentials under the service name "default".
        setToken("default", appKey, appSecret);
    }

    /**
     * 设置重试信息
     *
     * @param nretry 重试次数
     */
    public void setRetry(int nretry)
    {
        // Changes only the retry count; the retry wait keeps its last value.
        ClientConfig.setConnectionRetryTimes(nretry);
    }


    /**
     * 清理服务
     */
    public void clean()
    {
        // Requires an earlier successful initServers, because the static client is created only
        // there.
        client.clean();
    }


    public void setServiceName(String serviceName)
    {
        ClientConfig.setServiceName(serviceName);
    }

    /**
     * 开启https，不设置信任证书和签名证书
     */
    public void enableHttps()
    {
        enableHttps(null, null);
    }

    /**
     * 双向
     *
     * @param signCertPath
     * @param signCertPathPassword
     */
    public void enableHttps(String signCertPath, String signCertPathPassword)
    {
        enableHttps(null, signCertPath, signCertPathPassword);
    }

    /**
     * 开启https
     *
     * @param caCertPath           信任证书
     * @param signCertPath         签名证书
     * @param signCertPathPassword 签名证书密码
     */
    public void enableHttps(String caCertPath, String signCertPath, String signCertPathPassword)
    {
        // Only the TLS flag and paths are stored. Null paths and password are stored as null,
        // which is what the no-argument and two-argument overloads pass.
        ClientConfig.setSslIsusessl(true);
        ClientConfig.setSslCaCertPath(caCertPath);
        ClientConfig.setSslSignCertPath(signCertPath);
        ClientConfig.setSslSignCertPassword(signCertPathPassword);

    }

    /**
     * 设置消息版本（不做任何处理）
     */
    public void setMessageVersion(int ver)
    {

    }

    public void setContextPath(String contextPath)
    {
        ClientConfig.setContextPath(contextPath);
    }

    /**
     * 基于yaml文件配置初始化
     * @param confPath
     * @throws Svs2ClientException
     */
    public boolean init(String confPath) throws Svs2ClientException
    {
        // Defaults used when the YAML file has no ingress URL: host "bss", port 5000 and an empty
        // context path.
        String contextPath = "";
        String protocol = null;
        String host = "bss";
        int port = DEFAULT_PORT;
        String kid = null;
        String ingressUrl = null;
        String prefix = null;
        String logFileLocation = null;

        Object obj;
        // A null map makes the method return false before any configuration has changed.
        Map<String, Object> map = YamlUtil.getYamlMap(confPath);
        if (map == null)
        {
            return false;
        }

        // Every YAML key is copied into ClientConfig as a string, with null values kept as null.
        // Settings this method does not read itself are therefore still available to the rest of
        // the client.
        Set<String> set = map.keySet();
        for (String key : set)
        {
            ClientConfig.setValue(key, null == map.get(key) ? null : "" + map.get(key));
        }

        // kid, the ingress URL, the service prefix and the log directory are the only keys this
        // method acts on directly.
        obj = map.get("kcsp.kid");
        if (null != obj)
        {
            kid = "" + obj;
        }
        obj = map.get("kcsp.ingressUrl");
        if (null != obj)
        {
            ingressUrl = "" + obj;
        }
        obj = map.get("kcsp.svs.prefix");
        if (null != obj)
        {
            prefix = "" + obj;
        }

        obj = map.get("kcsp.svs.log_file_location");
        if (null != obj)
        {
            logFileLocation = "" + obj;
        }

        if (StringUtil.isNotEmpty(ingressUrl))
        {
            try
            {
                URL url = new URL(ingressUrl);
                protocol = url.getProtocol();
                host = url.getHost();
                port = url.getPort() != -1 ? url.getPort() : url.getDefaultPort();
                contextPath = url.getPath();
            } catch (MalformedURLException e)
            {
                return false;
            }
        }
        if (StringUtil.isNotEmpty(prefix))
        {
            // When the prefix does not end in a slash, one slash is put between the path and the
            // prefix: path /api with prefix svs gives /api/svs. An empty prefix leaves the path
            // unchanged.
            if ((prefix.lastIndexOf("/")) == (prefix.length() - 1))
            {
                contextPath = contextPath + prefix;
            }
            else
            {
                contextPath = contextPath + "/" + prefix;
            }
        }
        // Only an https ingress URL switches TLS on. Nothing here switches it off, so an earlier
        // enableHttps stays in effect.
        if ("https".equalsIgnoreCase(protocol))
        {
            enableHttps();
        }
        if (StringUtil.isNotEmpty(contextPath))
        {
            setContextPath(contextPath);
        }

        if (StringUtil.isNotEmpty(logFileLocation))
        {
            String logFile = null;
            // The log file is always named svsclient.log inside the configured directory. A
            // trailing / or \ avoids a doubled separator, so both "/logs/" and "/logs" give
            // "/logs/svsclient.log".
            if ((logFileLocation.lastIndexOf("/")) == (logFileLocation.length() - 1)
                    || (logFileLocation.lastIndexOf("\\")) == (logFileLocation.length() - 1))
            {
                logFile = logFileLocation + "svsclient.log";
            }
            else
            {
                logFile = logFileLocation + "/svsclient.log";
            }
            setLogFile(logFile);
        }

        if (StringUtil.isNotEmpty(kid))
        {
            setHttpHeader("kid", kid);
        }

        // Registers host:port through initServers(String...), which puts it in front of any hosts
        // already configured.
        return initServers(host + ":" + port);
    }

    /**
     * 可以是多个高可用地址用“,”隔开
     *
     * @param remoteHost 服务器列表
     */
    public boolean initServers(String... remoteHost)
    {
        // With no arguments the method returns false. Otherwise the hosts are joined with commas
        // in the given order: ("a:1", "b:2") becomes "a:1,b:2".
        if (remoteHost.length == 0)
        {
            return false;
        }
        StringBuffer remoteHosts = new StringBuffer();
        for (int i = 0; i < remoteHost.length; i++)
        {
            if (i > 0)
            {
                remoteHosts.append("," + remoteHost[i]);
            } else
            {
                remoteHosts.append(remoteHost[i]);
            }
        }
        return initServers(remoteHosts.toString());
    }

    /**
     * 设置连接超时时间并初始化服务器列表
     *
     * @param remoteHosts 远程服务器的列表 = 服务器地址:端口
     * @param timeoutSec  超时时间
     */
    public boolean initServers(String remoteHosts, int timeoutSec)
    {
        // A negative product, for example timeoutSec -1 giving -1000, is replaced by 30 × 1000 ms.
        // Zero stays zero.
        ClientConfig.setConnectionTimeout(timeoutSec * 1000);//内部实现为毫秒，对外为秒，所以将外部秒转化为内部毫秒
        if (ClientConfig.getConnectionTimeout() < 0)
        {
            ClientConfig.setConnectionTimeout(30 * 1000);
        }
        return initServers(remoteHosts);
    }

    /**
     * 初始化服务器列表，新地址排在已配置地址之前
     *
     * @param remoteHosts
     */
    public boolean initServers(String remoteHosts)
    {
        // Empty input returns false without touching the stored host list.
        if (StringUtil.isEmpty(remoteHosts))
        {
            return false;
        }
        // New hosts go in front of the ones already configured, so repeated init calls accumulate.
        // Registering "a:5000" and then "b:5000" leaves "b:5000,a:5000".
        String configuredHosts = ClientConfig.getRemoteHosts();
        if (StringUtil.isEmpty(configuredHosts))
        {
            ClientConfig.setRemoteHosts(remoteHosts);
        } else
        {
            ClientConfig.setRemoteHosts(remoteHosts + "," + configuredHosts);
        }
        // The error-text map is reloaded on every call while the flag is on.
        // setErrorMsgAndSolution reads it when responses are parsed.
        if (ClientConfig.getShowErrorMsgAndSolutionFlag())
        {
            errorMsgAndSolutionMap = readSvsErrCodeProperties();
        }
        // The client is created only once. Later calls change the host list in ClientConfig but
        // keep the same client object and the template it was given.
        if (null == client)
        {
            client = new LbHttpClient();
            client.setTemplate(baseTemplate);
        }
        return true;
    }

    /**
     * Deprecated; the body is empty, so the header is neither stored nor sent.
     */
    @Deprecated
    public void setHttpHeader(String name, String value)
    {
    }

    @Deprecated
    public Map<String, String> getHttpHeaders()
    {
        // Always returns null.
        return null;
    }

    /**
     * 产生随机数
     *
     * @param length
     */
    public SvsResultData genRandom(int length)
    {
        // The one-argument form uses mode 2.
        return genRandom(2, length, null);
    }

    /**
     * 产生随机数
     *
     * @param mode   随机数模式
     * @param length 长度
     */
    public SvsResultData genRandom(int mode, int length)
    {
        return genRandom(mode, length, null);
    }

    /**
     * 随机数生成接口
     *
     * @param mode
     *            随机数产生模式
     * @param randomLength
     *            生成随机数长度
     * @param serviceName
     *            服务器配置文件中的服务节点名称(可为null)
     * @return 操作成功:返回errno=0, hexRandom随机数(hex格式)
     */
    public SvsResultData genRandom(int mode, int randomLength, String serviceName) {
        LogUtil.info("do genRandom");
        LogUtil.info("mode:" + mode);
        LogUtil.info("length:" + randomLength);
        LogUtil.info("serviceName:" + serviceName);

        // 参数基本校验(模式仅为1或2, 长度1~512)
        if (!(mode == 1 || mode == 2) || randomLength < 1 || randomLength > 512) {
            // Only modes 1 and 2 and lengths from 1 to 512 are accepted. For example, length 0 or
            // 513 returns 1101 without contacting the server.
            SvsResultData result = new SvsResultData();
            result.m_errno = 1101;
            LogUtil.error("errno:" + result.m_errno);
            return result;
        }

        // 初始化请求参数对象
        RandomReqModel model = new RandomReqModel();
        model.setMode(mode);
        model.setRandomLength(randomLength);
        // A service name selects a node from the server configuration. Empty or null leaves the
        // field unset, which the other request builders treat the same way.
        if (StringUtil.isNotEmpty(serviceName)) {
            model.setServiceName(serviceName);
        }

        // 向服务端发送请求
        BaseRespModel respModel = client.sendAndRecv(model);
        SvsResultData result = getSvsResultData(respModel);

        // 输出结果
        LogUtil.info("errno:" + result.m_errno);
        LogUtil.info("hexRandom:" + result.m_hexRandom);
        return result;
    }



    /**
     * 从响应中提取证书列表的指定字段
     * @param jsonObj
     * @param type
     * @return
     */
    protected SvsResultData getCertsInfo(JSONObject jsonObj, String type) {
        SvsResultData result = new SvsResultData();

        // When StringUtil.isEmpty reports the response object as empty, errno 1214 is returned
        // with no other field set.
        if (StringUtil.isEmpty(jsonObj)) {
            //未返回或解析失败, 错误号 1214
            result.m_errno = 1214;
            return result;
        }
        //Json中的错误值
        Integer errno = jsonObj.getInteger("errorCode");
        // errno keeps its default of -1 when the response has no errorCode, so success needs an
        // explicit 0 from the server.
        if (null != errno) {
            result.m_errno = errno;
        }
        //Json中的错误信息
        String message = jsonObj.getString("message");
        if (null != message) {
            result.m_message = message;
        }
        //证书列表
        JSONArray jsonArr = jsonObj.getJSONArray("certs");
        // Without a certs array, m_certs stays null and only errno and message are filled.
        if (null != jsonArr) {
            ArrayList<String> certList = new ArrayList<String>();
            // Each entry of certs is a JSON object. Only the field named by type (certStrDn,
            // certAlias or certSn) is kept, so m_certs holds one string per certificate, with null
            // where that field is missing.
            for (int i = 0; i < jsonArr.size(); i++) {
                certList.add(jsonArr.getJSONObject(i).getString(type));
            }
            result.m_certs = certList;
        }
        return result;
    }

    /**
     * 从响应中提取证书列表的指定字段
     * @param inModel
     * @param type
     * @return
     */
    protected SvsResultData getCertsInfo(BaseRespModel inModel, String type) {
        // The response model is converted to JSON first, so both overloads share one extraction
        // routine.
        return getCertsInfo((JSONObject) JSONObject.toJSON(inModel), type);
    }


    /**
     * PKI库获取本地所有我的签名证书列表
     *
     * @return 操作成功, errno为0, 得到的证书列表;
     *         操作失败, errno为非0, 错误信息在errMsg和message中，证书列表cerList返回null
     */
    public SvsResultData cdbGetSignCertList() {
        // 256 is passed as the default maximum.
        return cdbGetSignCertList(256);
    }

    /**
     * PKI库获取本地所有我的签名证书列表
     *
     * @param maxCount
     *            最大列表长度
     * @return 操作成功, errno为0, 得到的证书列表;
     *         操作失败, errno为非0, 错误信息在errMsg和message中，证书别名列表certAliasList返回null
     */
    public SvsResultData cdbGetSignCertList(int maxCount) {
        // 初始化请求参数对象
        MyCertInfoReq inModel = new MyCertInfoReq();

        // 客户端向服务端发送请求
        BaseRespModel outModel = client.sendAndRecv(inModel);

        // The request carries no count. The list is whatever the server returns for MyCertInfoReq,
        // reduced here to the certStrDn values.
        return getCertsInfo(outModel, "certStrDn");
    }

    /**
     * PKI库获取本地所有我的签名证书别名列表
     *
     * @return 操作成功, errno为0, 得到的证书列表;
     *         操作失败, errno为非0, 错误信息在errMsg和message中，证书列表cerList返回null
     */
    public SvsResultData cdbGetSignCertAliasList() {
        return cdbGetSignCertAliasList(256);
    }

    /**
     * PKI库获取本地所有我的签名证书别名列表
     *
     * @param maxCount
     *            最大列表长度
     * @return 操作成功, errno为0, 得到的证书列表;
     *         操作失败, errno为非0, 错误信息在errMsg和message中，证书列表cerList返回null
     */
    public SvsResultData cdbGetSignCertAliasList(int maxCount) {
        // 初始化请求参数对象
        MyCertInfoReq inModel = new MyCertInfoReq();

        // 客户端向服务端发送请求
        BaseRespModel outModel = client.sendAndRecv(inModel);

        // Same request as cdbGetSignCertList; only the certAlias field of each entry is kept.
        return getCertsInfo(outModel, "certAlias");
    }

    /**
     * PKI库获取本地所有我的签名证书SN列表
     *
     * @param maxCount
     *            最大列表长度
     * @return 操作成功, errno为0, 得到的证书列表;
     *         操作失败, errno为非0, 错误信息在errMsg和message中，证书列表cerList返回null
     */
    public SvsResultData cdbGetSignCertSnList(int maxCount) {
        // 初始化请求参数对象
        MyCertInfoReq inModel = new MyCertInfoReq();

        // 客户端向服务端发送请求
        BaseRespModel outModel = client.sendAndRecv(inModel);

        // Same request again; the certSn field of each entry is kept.
        return getCertsInfo(outModel, "certSn");
    }

    /**
     * PKI库获取可信根证书列表
     *
     * @return 操作成功, errno为0, 得到的证书列表;
     *         操作失败, errno为非0, 错误信息在errMsg和message中，证书列表cerList返回null
     */
    public SvsResultData cdbGetCertList() {
        return cdbGetCertList(256);
    }

    /**
     * PKI库获取可信根证书列表
     *
     * @param maxCount
     *            最大列表长度
     * @return 操作成功, errno为0, 得到的证书列表;
     *         操作失败, errno为非0, 错误信息在errMsg和message中，证书列表cerList返回null
     */
    public SvsResultData cdbGetCertList(int maxCount) {
        // 初始化请求参数对象
        AllowListCertInfoReq inModel = new AllowListCertInfoReq();

        // 客户端向服务端发送请求
        BaseRespModel outModel = client.sendAndRecv(inModel);

        // AllowListCertInfoReq selects the other certificate list; only certStrDn values are kept.
        return getCertsInfo(outModel, "certStrDn");
    }

    /**
     * PKI库获取可信根证书别名列表
     *
     * @return 操作成功, errno为0, 得到的证书列表;
     *         操作失败, errno为非0, 错误信息在errMsg和message中，证书列表cerList返回null
     */
    public SvsResultData cdbGetCertAliasList() {
        return cdbGetCertAliasList(256);
    }

    /**
     * PKI库获取可信根证书别名列表
     *
     * @param maxCount
     *            最大列表长度
     * @return 操作成功, errno为0, 得到的证书列表;
     *         操作失败, errno为非0, 错误信息在errMsg和message中，证书列表cerList返回null
     */
    public SvsResultData cdbGetCertAliasList(int maxCount) {
        // 初始化请求参数对象
        AllowListCertInfoReq inModel = new AllowListCertInfoReq();

        // 客户端向服务端发送请求
        BaseRespModel outModel = client.sendAndRecv(inModel);

        // Same AllowListCertInfoReq, with certAlias values kept.
        return getCertsInfo(outModel, "certAlias");
    }

    /**
     * PKI库获取可信根证书SN列表
     *
     * @param maxCount
     *            最大列表长度
     * @return 操作成功, errno为0, 得到的证书列表;
     *         操作失败, errno为非0, 错误信息在errMsg和message中，证书列表cerList返回null
     */
    public SvsResultData cdbGetCertSnList(int maxCount) {
        // 初始化请求参数对象
        AllowListCertInfoReq inModel = new AllowListCertInfoReq();

        // 客户端向服务端发送请求
        BaseRespModel outModel = client.sendAndRecv(inModel);

        // Same AllowListCertInfoReq, with certSn values kept.
        return getCertsInfo(outModel, "certSn");
    }

    /**
     * PKI库对数据原文进行签名
     *
     * @param originData
     *            待签名的原文数据
     * @param certId_dn
     *            签名证书DN
     * @return 操作成功, errno为0, signedData为签名后的数据;
     *         操作失败, errno为非0, 错误信息在errMsg和message中，signedData返回null
     */
    public SvsResultData cdbSignData(byte[] originData, String certId_dn) {
        // Uses DigestAlg.DEFAULT together with the given certificate id.
        return cdbSignData(originData, DigestAlg.DEFAULT, certId_dn);
    }

    /**
     * PKI库对数据原文进行签名
     *
     * @param originData
     *            待签名的原文数据
     * @param digestAlg
     *            摘要算法
     * @param certId
     *            签名证书DN或签名证书id
     * @return 操作成功, errno为0, signedData为签名后的数据;
     *         操作失败, errno为非0, 错误信息在errMsg和message中，signedData返回null
     */
    public SvsResultData cdbSignData(byte[] originData, DigestAlg digestAlg, String certId) {
        return cdbSignData(originData, digestAlg, certId, null, null);
    }

    /**
     * PKI库对数据原文进行签名
     *
     * @param originData
     *            待签名的原文数据
     * @param digestAlg
     *            摘要算法
     * @param certId
     *            签名证书DN或签名证书id
     * @param serviceName
     *            服务器配置文件中的服务节点名称(可为null)
     * @return 操作成功, errno为0, signedData为签名后的数据;
     *         操作失败, errno为非0, 错误信息在errMsg和message中，signedData返回null
     */
    public SvsResultData cdbSignData(byte[] originData, DigestAlg digestAlg, String certId, String serviceName) {
        return cdbSignData(originData, digestAlg, certId, serviceName, null);
    }

    /**
     * PKI库对数据原文进行签名
     *
     * @param originData
     *            待签名的原文数据
     * @param digestAlg
     *            摘要算法
     * @param certId
     *            签名证书DN或签名证书id
     * @param serviceName
     *            服务器配置文件中的服务节点名称(可为null)
     * @param userId
     *            SM2用户标识(可为null)
     * @return 操作成功, errno为0, signedData为签名后的数据;
     *         操作失败, errno为非0, 错误信息在errMsg和message中，signedData返回null
     */
    public SvsResultData cdbSignData(byte[] originData, DigestAlg digestAlg, String certId, String serviceName, byte[] userId) {
        // 组包日志
        LogUtil.info("组装请求参数");
        LogUtil.info(" do cdbSignData");
        LogUtil.info(" digestAlg:" + digestAlg);
        LogUtil.info(" certId:" + certId);
        LogUtil.info(" serviceName:" + serviceName); 
        LogUtil.info(" originData(base64):" + new String(base64Encode(originData)));
        // 参数基本校验
        if (StringUtil.isEmpty(originData)) {
            SvsResultData result = new SvsResultData();
            result.m_errno = 1208;
            LogUtil.error("errno:" + result.m_errno);
            return result;
        }

        // 初始化请求参数对象
        SignDataReqModel model = new SignDataReqModel();
        // The original data travels base64-encoded; signing happens on the remote side and only
        // the signature comes back.
        model.setB64OriginData(new String(base64Encode(originData)));

        // A null digestAlg leaves hashType unset; otherwise the enum's defName() is sent.
        if (null != digestAlg) {
            model.setHashType(digestAlg.defName());
        }
        // 设置密码
        if (StringUtil.isNotEmpty(this.keyPin)) {
            // PIN precedence: the global keyPin wins; otherwise the PIN registered for this exact
            // certId string is used; otherwise no PIN is sent.
            model.setKeyPin(keyPin);
        } else if (StringUtil.isNotEmpty(privKeyPasswd.get(certId))) {
            model.setKeyPin(privKeyPasswd.get(certId));
        }

        // CID DN
        if (isDN(certId)) {
            // isDN needs the id to start with CN=, OU=, O=, L=, S= or C=. Anything else is sent as
            // an alias, for example "ST=x" or "E=x", and so is a null certId. Several other
            // methods instead test for '=' anywhere in the id.
            model.setCertDn(certId);
        } else {
            model.setCertAlias(certId);
        }

        if (StringUtil.isNotEmpty(serviceName)) {
            model.setServiceName(serviceName);
        }
        // A supplied SM2 user id is sent base64-encoded. A null userId sends no user id field.
        if (null != userId) {
            model.setB64Sm2UserId(Base64.toBase64String(userId));
        }
        
        LogUtil.info(" 请求参数组装完成");
        // 向服务端发送请求
        BaseRespModel respModel = client.sendAndRecv(model);
        // The signature arrives in m_b64SignedData; errno comes from the response's errorCode.
        SvsResultData result = getSvsResultData(respModel);

        // 输出结果
        LogUtil.info(" errno:" + result.m_errno);
        LogUtil.info(" b64SignedData:" + result.m_b64SignedData);
        // 返回结果
        return result;
    }

    /**
     * PKI库对数据原文进行签名
     *
     * @return 操作成功, errno为0, signedData为签名后的数据;
     *         操作失败, errno为非0, 错误信息在errMsg和message中，signedData返回null
     */
    public SvsResultData cdbSignData(byte[] originData) {
        // 不指定签名证书
        return cdbSignData(originData, DigestAlg.DEFAULT, null);
    }

    /**
     * PKI库验证签名数据
     *
     * @param originData
     *            PKI库验证签名的原文数据
     * @param b64SignedData
     *            签名后的数据
     * @param certId
     *            签名证书dn或别名
     */
    public SvsResultData cdbVerifySign(byte[] originData, String b64SignedData, String certId) {
        // Uses DigestAlg.DEFAULT for the digest.
        return cdbVerifySign(originData, DigestAlg.DEFAULT, b64SignedData, certId);
    }

    /**
     * PKI库验证签名数据
     *
     * @param originData
     *            PKI库验证签名的原文数据
     * @param b64SignedData
     *            签名后的数据
     * @param certId
     *            签名证书dn或别名
     * @param digestAlg
     *            摘要算法
     * @return 操作成功：验证通过，errno为0，验证不通过，errno为非0并返回错误信息。
     *         操作失败：errno为非0，验证结果未知，错误信息通过errno/message返回
     */
    public SvsResultData cdbVerifySign(byte[] originData, DigestAlg digestAlg, String b64SignedData, String certId) {
        return cdbVerifySign(originData, digestAlg, b64SignedData, certId, null);
    }

    /**
     * PKI库验证签名数据
     *
     * @param originData
     *            PKI库验证签名的原文数据
     * @param digestAlg
     *            摘要算法
     * @param b64SignedData
     *            签名后的数据
     * @param certId
     *            签名证书dn或别名
     * @param b64Cert
     *            签名证书
     * @return 操作成功：验证通过，errno为0，验证不通过，errno为非0并返回错误信息。
     *         操作失败：errno为非0，验证结果未知，错误信息通过errno/message返回
     */
    public SvsResultData cdbVerifySign(byte[] originData, DigestAlg digestAlg, String b64SignedData,
                                   String certId, String b64Cert) {
        return cdbVerifySign(originData, digestAlg, b64SignedData, certId, b64Cert, null, null);
    }

    /**
     * PKI库验证签名数据
     *
     * @param originData
     *            原文数据
     * @param digestAlg
     *            摘要算法
     * @param b64SignedData
     *            签名后的数据
     * @param certId
     *            签名证书dn或别名
     * @param b64Cert
     *            签名证书
     * @param serviceName
     *            服务器配置文件中的服务节点名称(可为null)
     * @return 操作成功: 验证通过, errno为0, 验证不通过，errno为非0并返回错误信息;
     *         操作失败: errno为非0, 验证结果未知, 错误信息通过errno/message返回
     */
    public SvsResultData cdbVerifySign(byte[] originData, DigestAlg digestAlg, String b64SignedData,
                                   String certId, String b64Cert, String serviceName) {
        return cdbVerifySign(originData, digestAlg, b64SignedData, certId, b64Cert, serviceName, null);
    }

    /**
     * PKI库验证签名数据
     *
     * @param originData
     *            原文数据
     * @param digestAlg
     *            摘要算法
     * @param b64SignedData
     *            签名后的数据
     * @param certId
     *            签名证书dn或别名
     * @param b64Cert
     *            签名证书, certId为空时使用
     * @param serviceName
     *            服务器配置文件中的服务节点名称(可为null)
     * @param userId
     *            SM2用户标识(可为null)
     * @return 操作成功: 验证通过, errno为0, 验证不通过，errno为非0并返回错误信息;
     *         操作失败: errno为非0, 验证结果未知, 错误信息通过errno/message返回
     */
    public SvsResultData cdbVerifySign(byte[] originData, DigestAlg digestAlg, String b64SignedData, String certId, String b64Cert, String serviceName, byte[] userId) {
        LogUtil.info("do cdbVerifySign");
        LogUtil.info("digestAlg:" + digestAlg);
        LogUtil.info("b64SignedData:" + b64SignedData);
        LogUtil.info("certId:" + certId);
        LogUtil.info("b64Cert:" + b64Cert);
        LogUtil.info("originData(base64):" + new String(base64Encode(originData)));
        // 参数基本校验
        if (StringUtil.isEmpty(originData) || StringUtil.isEmpty(b64SignedData)) {
            // Both the original data and the signature must be non-empty, otherwise 1209 is
            // returned without a request.
            SvsResultData result = new SvsResultData();
            result.m_errno = 1209;
            LogUtil.error("errno:" + result.m_errno);
            return result;
        }

        // 初始化请求参数对象
        VerifySignedDataReqModel model = new VerifySignedDataReqModel();
        model.setB64OriginData(new String(base64Encode(originData)));
        model.setB64SignedData(b64SignedData);
        // 摘要算法
        if (null != digestAlg) {
            model.setHashType(digestAlg.defName());
        }

        // 签名证书处理
        if (StringUtil.isNotEmpty(certId)) {
            // Certificate selection order: a non-empty certId (DN or alias, decided by isDN) wins
            // over b64Cert. With neither, 1209 is returned before any request is made.
            if (isDN(certId)) {
                model.setCertDn(certId);
            } else {
                model.setCertAlias(certId);
            }
        } else if (StringUtil.isNotEmpty(b64Cert)) {
            model.setB64Cert(b64Cert);
        } else {
            SvsResultData result = new SvsResultData();
            result.m_errno = 1209;
            LogUtil.error("errno:" + result.m_errno);
            return result;
        }

        // 指定服务器配置节点
        if (StringUtil.isNotEmpty(serviceName)) {
            model.setServiceName(serviceName);
        }

        // A non-null userId is sent base64-encoded so that SM2 verification uses the same user id
        // as the signer.
        if (null != userId) {
            model.setB64Sm2UserId(Base64.toBase64String(userId));
        }

        // 向服务端请求发送
        BaseRespModel respModel = client.sendAndRecv(model);

        SvsResultData result = getSvsResultData(respModel);

        // 输出结果
        LogUtil.info("errno:" + result.m_errno);

        // 返回结果
        return result;
    }

    /**
     * PKI库验证签名数据
     *
     * @param originData
     *            PKI库验证签名的原文数据
     * @param digestAlg
     *            摘要算法
     * @param b64SignedData
     *            签名后的数据
     * @param b64CertData
     *            签名证书，用于验证的公钥证书,b64格式
     * @return 操作成功：验证通过，errno为0，验证不通过，errno为非0并返回错误信息。
     *         操作失败：errno为非0，验证结果未知，错误信息通过errno/message返回
     */
    public SvsResultData cdbVerifySignByCert(byte[] originData, DigestAlg digestAlg, String b64SignedData, String b64CertData) {
        // A null certId forces cdbVerifySign to use the supplied base64 certificate.
        return cdbVerifySign(originData, digestAlg, b64SignedData, null, b64CertData);
    }

    /**
     * PKI库验证签名数据
     *
     * @param originData
     *            PKI库验证签名的原文数据
     * @param b64SignedData
     *            签名后的数据
     * @param b64CertData
     *            签名证书，用于验证的公钥证书,b64格式
     * @return 操作成功：验证通过，errno为0，验证不通过，errno为非0并返回错误信息。
     *         操作失败：errno为非0，验证结果未知，错误信息通过errno/message返回
     */
    public SvsResultData cdbVerifySignByCert(byte[] originData, String b64SignedData, String b64CertData) {
        // Same as the four-argument form, with DigestAlg.DEFAULT.
        return cdbVerifySign(originData, DigestAlg.DEFAULT, b64SignedData, null, b64CertData);
    }

    /**
     * PKI库对摘要进行签名(不支持, 返回errno 1000)
     *
     * @param originDataDigist
     *            摘要值
     * @param certId
     *            签名证书id号
     */
    public SvsResultData cdbSignDataByDigist(byte[] originDataDigist, String certId) {
        // 使用默认摘要算法
        return cdbSignDataByDigist(originDataDigist, -1, certId);
    }

    /**
     * PKI库对摘要进行签名(不支持, 返回errno 1000)
     *
     * @param originDataDigist
     *            摘要值
     * @param digestAlg
     *            摘要算法
     * @param certId_cdn
     *            签名证书id号
     * @return errno为1000
     */
    public SvsResultData cdbSignDataByDigist(byte[] originDataDigist, int digestAlg, String certId_cdn) {
        try {
            // The exception is thrown and caught at once, only to log the failure. The result is
            // always errno 1000, and no request is sent.
            throw new Svs2ClientException(1000);
        } catch (Svs2ClientException e) {
            LogUtil.error("Failed to cdbSignDataByDigist,because do not support this function");
            SvsResultData result = new SvsResultData();
            result.m_errno = 1000;
            return result;
        }
    }

    /**
     * PKI库验证摘要的签名数据(不支持, 返回errno 1000)
     *
     * @param originDataDigist
     *            摘要值
     * @param b64SignedData
     *            签名后的数据
     * @param certId
     *            签名证书dn或别名
     * @return errno为1000
     */
    public SvsResultData cdbVerifySignByDigist(byte[] originDataDigist, String b64SignedData, String certId) {
        // 使用默认摘要算法
        return cdbVerifySignByDigist(originDataDigist, -1, b64SignedData, certId);
    }

    /**
     * PKI库验证摘要的签名数据(不支持, 返回errno 1000)
     *
     * @param originDataDigist
     *            摘要值
     * @param digestAlg
     *            摘要算法
     * @param b64SignedData
     *            签名后的数据
     * @param certId
     *            签名证书dn或别名
     * @return errno为1000
     */
    public SvsResultData cdbVerifySignByDigist(byte[] originDataDigist, int digestAlg, String b64SignedData, String certId) {
        try {
            // Same pattern as cdbSignDataByDigist: errno 1000, a log entry and no request.
            throw new Svs2ClientException(1000);
        } catch (Svs2ClientException e) {
            LogUtil.error("Failed to cdbSignDataByDigist,because do not support this function");
            SvsResultData result = new SvsResultData();
            result.m_errno = 1000;
            return result;
        }
    }

    /**
     * PKI库对数据原文进行PKCS#7签名
     *
     * @param originData
     *            原文数据
     * @param certId
     *            签名证书别名或DN
     * @return
     */
    public SvsResultData cdbPkcs7Sign(byte[] originData, String certId) {
        // The empty string literal selects the (byte[], String, String) serviceName overload, so
        // no hash type is sent.
        return cdbPkcs7Sign(originData, certId, "");
    }

    /**
     * PKI库对数据原文进行PKCS#7签名
     *
     * @param originData
     *            原文数据
     * @param certId
     *            证书别名或DN
     * @param digestAlg
     *            摘要算法
     * @return
     */
    public SvsResultData cdbPkcs7Sign(byte[] originData, String certId, DigestAlg digestAlg) {
        // A null serviceName leaves the default node in use.
        return cdbPkcs7Sign(originData, certId, digestAlg, null);
    }

    /**
     * PKI库对数据原文进行PKCS#7签名
     *
     * @param originData
     *            原文数据
     * @param certId
     *            证书别名或DN
     * @param serviceName
     * @return
     */
    public SvsResultData cdbPkcs7Sign(byte[] originData, String certId, String serviceName) {
        // A null DigestAlg leaves hashType unset in the request.
        return cdbPkcs7Sign(originData, certId, null, serviceName);
    }

    /**
     * PKI库对数据原文进行PKCS#7签名
     *
     * @param originData
     *            原文数据
     * @param certId
     *            证书别名或DN
     * @param digestAlg
     *            摘要算法
     * @param serviceName
     * @return
     */
    public SvsResultData cdbPkcs7Sign(byte[] originData, String certId, DigestAlg digestAlg, String serviceName) {
        // 记录日志
        LogUtil.info("do cdbPkcs7Sign");
        LogUtil.info(":originData:" + originData);
        LogUtil.info(":certId:" + certId);
        LogUtil.info(":serviceName:" + serviceName);

        // 参数基本校验
        if (StringUtil.isEmpty(originData) || StringUtil.isEmpty(certId)) {
            // Data and certId are both required here (1208), whereas cdbSignData accepts a null
            // certId.
            SvsResultData result = new SvsResultData();
            result.m_errno = 1208;
            LogUtil.error("errno:" + result.m_errno);
            return result;
        }

        // 初始化请求参数对象
        SignMessageReqModel model = new SignMessageReqModel();
        model.setB64OriginData(new String(base64Encode(originData)));

        // 设置密码
        if (StringUtil.isNotEmpty(this.keyPin)) {
            model.setKeyPin(keyPin);
        } else if (StringUtil.isNotEmpty(privKeyPasswd.get(certId))) {
            model.setKeyPin(privKeyPasswd.get(certId));
        }

        // Alias versus DN is decided by whether certId contains '=' anywhere, not by isDN. For
        // example, "bank=1" is sent as a DN.
        if (certId.indexOf('=') == -1) {
            model.setCertAlias(certId);
        } else {
            model.setCertDn(certId);
        }

        // The hash type is optional; when it is null the request leaves that field empty.
        if (null != digestAlg) {
            model.setHashType(digestAlg.defName());
        }

        if (StringUtil.isNotEmpty(serviceName)) {
            model.setServiceName(serviceName);
        }

        // 向服务端发送请求
        BaseRespModel respModel = client.sendAndRecv(model);

        // 返回
        return getSvsResultData(respModel);
    }

    /**
     * PKI库验证PKCS#7签名(历史)
     *
     * @param b64SignData
     *            PKCS#7签名数据
     * @return
     */
    public SvsResultData cdbPkcs7VerifyOfHistory(String b64SignData) {
        // History verification with the default service node.
        return cdbPkcs7VerifyOfHistory(b64SignData, null);
    }

    /**
     * PKI库验证PKCS#7签名(历史)
     *
     * @param b64SignData
     *            PKCS#7签名数据
     * @param serviceName
     *            服务器配置文件中的服务节点名称(可为null)
     * @return
     */
    public SvsResultData cdbPkcs7VerifyOfHistory(String b64SignData, String serviceName) {
        // true marks the history variant of cdbPkcs7Verify.
        return cdbPkcs7Verify(b64SignData, true, serviceName);
    }

    /**
     * PKI库验证PKCS#7签名
     *
     * @param b64SignData
     *            PKCS#7签名数据
     * @return
     */
    public SvsResultData cdbPkcs7Verify(String b64SignData) {
        // The empty service name leaves the default node in use.
        return cdbPkcs7Verify(b64SignData, "");
    }

    /**
     * PKI库验证PKCS#7签名
     *
     * @param b64SignData
     *            PKCS#7签名数据
     * @param serviceName
     *            服务器配置文件中的服务节点名称(可为null)
     * @return
     */
    public SvsResultData cdbPkcs7Verify(String b64SignData, String serviceName) {
        return cdbPkcs7Verify(b64SignData, false, serviceName);
    }

    protected SvsResultData cdbPkcs7Verify(String b64SignData, boolean history, String serviceName) {
        // The three-argument protected form passes no digest algorithm.
        return cdbPkcs7Verify(b64SignData, history, null, serviceName);
    }

    /**
     * PKI库验证PKCS#7签名, 并比对签名中的原文
     *
     * @param b64SignData
     *            PKCS#7签名数据
     * @param originData
     *            原文数据
     * @return
     */
    public SvsResultData cdbPkcs7Verify(String b64SignData, byte[] originData) {
        return cdbPkcs7Verify(b64SignData, originData, null);
    }

    /**
     * PKI库验证PKCS#7签名, 并比对签名中的原文
     *
     * @param b64SignData
     *            PKCS#7签名数据
     * @param originData
     *            原文数据
     * @param serviceName
     *            服务器配置文件中的服务节点名称(可为null)
     * @return
     */
    public SvsResultData cdbPkcs7Verify(String b64SignData, byte[] originData, String serviceName) {
        return cdbPkcs7Verify(b64SignData, originData, null, serviceName);
    }

    /**
     * PKI库验证PKCS#7签名, 并比对签名中的原文
     *
     * @param b64SignData
     *            PKCS#7签名数据
     * @param originData
     *            原文数据
     * @param digestAlg
     *            摘要算法
     * @param serviceName
     *            服务器配置文件中的服务节点名称(可为null)
     * @return
     */
    public SvsResultData cdbPkcs7Verify(String b64SignData, byte[] originData, DigestAlg digestAlg, String serviceName) {
        LogUtil.info("do cdbPkcs7Verify");
        LogUtil.info("b64SignData:" + b64SignData);
        LogUtil.info("originData(base64):" + new String(base64Encode(originData)));

        // 参数基本校验
        if (StringUtil.isEmpty(b64SignData) || StringUtil.isEmpty(originData)) {
            // Both the signature and the original data are required (1209), since this overload
            // compares the embedded content.
            SvsResultData result = new SvsResultData();
            result.m_errno = 1209;
            LogUtil.error("errno:" + result.m_errno);
            return result;
        }

        // 本地解析签名, 比对其中的原文
        Pkcs7SignParser p7parser = new Pkcs7SignParser();
        // The signed content is compared locally before the server is asked. A parse failure gives
        // 1106, a mismatch gives 1109, and only a match is forwarded for server verification.
        try {
            p7parser.parse(base64Decode(b64SignData.getBytes()));
        } catch (KcException e) {
            SvsResultData result = new SvsResultData();
            result.m_errno = 1106;
            LogUtil.error("errno:" + result.m_errno);
            return result;
        }
        // A detached signature has no embedded content, so it always fails here with 1109.
        // Detached signatures go through the cdbPkcs7DetachVerify methods instead.
        if (!Arrays.equals(originData, p7parser.getOriData())) {
            SvsResultData result = new SvsResultData();
            result.m_errno = 1109;
            LogUtil.error("errno:" + result.m_errno);
            return result;
        }

        // After a successful local comparison, the normal (non-history) server verification runs
        // with the caller's digest algorithm.
        return cdbPkcs7Verify(b64SignData, false, digestAlg, serviceName);
    }

    protected SvsResultData cdbPkcs7Verify(String b64SignData, boolean history, DigestAlg digestAlg, String serviceName) {
        LogUtil.info("do cdbPkcs7Verify");
        LogUtil.info(":b64SignData:" + b64SignData);
        LogUtil.info(":serviceName:" + serviceName);

        // 参数基本校验
        if (StringUtil.isEmpty(b64SignData)) {
            SvsResultData result = new SvsResultData();
            result.m_errno = 1209;
            LogUtil.error("errno:" + result.m_errno);
            return result;
        }

        // 初始化请求参数对象
        VerifySignedMessageReqModel model = new VerifySignedMessageReqModel();
        // Only the signed message is sent; an attached signature carries its own content.
        model.setB64SignedMessage(b64SignData);
        if (StringUtil.isNotEmpty(serviceName)) {
            model.setServiceName(serviceName);
        }
        if (null != digestAlg) {
            model.setHashType(digestAlg.defName());
        }

        // 历史验证与普通验证发送同一请求
        SvsResultData result;
        if (history) {
            result = getSvsResultData(client.sendAndRecv(model));
        } else {
            result = getSvsResultData(client.sendAndRecv(model));
        }

        // 输出结果
        LogUtil.info("errno:" + result.m_errno);
        return result;
    }

    /**
     * PKI库对数据原文进行PKCS#7 Detached签名
     *
     * @param originData
     *            原文数据
     * @param certId
     *            证书别名
     * @return
     */
    public SvsResultData cdbPkcs7DetachSignEx(byte[] originData, String certId) {
        // Uses DigestAlg.DEFAULT.
        return cdbPkcs7DetachSignEx(originData, DigestAlg.DEFAULT, certId);
    }

    /**
     * PKI库对数据原文进行PKCS#7 Detached签名
     *
     * @param originData
     *            原文数据
     * @param digestAlg
     *            摘要算法
     * @param certId
     *            证书别名
     * @return
     */
    public SvsResultData cdbPkcs7DetachSignEx(byte[] originData, DigestAlg digestAlg, String certId) {
        return cdbPkcs7DetachSignEx(originData, digestAlg, certId, null);
    }

    /**
     * PKI库对数据原文进行PKCS#7 Detached签名
     *
     * @param originData
     *            原文数据
     * @param digestAlg
     *            摘要算法
     * @param certId
     *            证书别名
     * @param serviceName
     *            服务器配置文件中的服务节点名称(可为null)
     * @return
     */
    public SvsResultData cdbPkcs7DetachSignEx(byte[] originData, DigestAlg digestAlg, String certId, String serviceName) {
        // 记录日志
        LogUtil.info("do cdbPkcs7DetachSignEx");
        LogUtil.info("digestAlg:" + digestAlg);
        LogUtil.info("certId:" + certId);
        LogUtil.info("serviceName:" + serviceName);
        LogUtil.info("originData(base64):" + new String(base64Encode(originData)));

        // 参数基本校验
        if (StringUtil.isEmpty(originData) || StringUtil.isEmpty(certId)) {
            // Data and certificate id are both required; otherwise 1208 is returned without a
            // request.
            SvsResultData result = new SvsResultData();
            result.m_errno = 1208;
            LogUtil.error("errno:" + result.m_errno);
            return result;
        }

        // 初始化请求参数对象
        SignMessageDetachReqModel model = new SignMessageDetachReqModel();
        model.setB64OriginData(new String(base64Encode(originData)));
        if (null != digestAlg) {
            model.setHashType(digestAlg.defName());
        }

        // 设置密码
        if (StringUtil.isNotEmpty(this.keyPin)) {
            model.setKeyPin(keyPin);
        } else if (StringUtil.isNotEmpty(privKeyPasswd.get(certId))) {
            model.setKeyPin(privKeyPasswd.get(certId));
        }

        // certId is always sent as an alias here, even when it contains '=' or looks like a DN.
        model.setCertAlias(certId);

        if (StringUtil.isNotEmpty(serviceName)) {
            model.setServiceName(serviceName);
        }

        // 向服务端发送请求
        BaseRespModel respModel = client.sendAndRecv(model);

        SvsResultData result = getSvsResultData(respModel);

        // 输出结果
        LogUtil.info("errno:" + result.m_errno);
        LogUtil.info("b64SignedData:" + result.m_b64SignedData);
        return result;
    }

    protected SvsResultData cdbPkcs7DetachVerify(String b64SignData, DigestAlg digestAlg, byte[] originData,
                                             boolean history) {
        return cdbPkcs7DetachVerify(b64SignData, digestAlg, originData, history, null);
    }

    protected SvsResultData cdbPkcs7DetachVerify(String b64SignData, DigestAlg digestAlg, byte[] originData,
                                             boolean history, String serviceName) {
        LogUtil.info("do cdbPkcs7DetachVerify");
        LogUtil.info("b64SignData:" + b64SignData);
        LogUtil.info("digestAlg:" + digestAlg);
        LogUtil.info("serviceName:" + serviceName);
        LogUtil.info("originData(base64):" + new String(base64Encode(originData)));

        // 参数基本校验
        if (StringUtil.isEmpty(b64SignData) || StringUtil.isEmpty(originData)) {
            SvsResultData result = new SvsResultData();
            result.m_errno = 1209;
            LogUtil.error("errno:" + result.m_errno);
            return result;
        }

        // 初始化请求参数对象
        VerifySignedMessageDetachReqModel model = new VerifySignedMessageDetachReqModel();
        model.setB64SignedMessage(b64SignData);
        // The original data is sent alongside the signature, because a detached signature does not
        // contain it.
        model.setB64OriginData(new String(base64Encode(originData)));
        if (null != digestAlg) {
            model.setHashType(digestAlg.defName());
        }
        if (StringUtil.isNotEmpty(serviceName)) {
            model.setServiceName(serviceName);
        }

        // 历史验证与普通验证发送同一请求
        SvsResultData result;
        if (history) {
            result = getSvsResultData(client.sendAndRecv(model));
        } else {
            result = getSvsResultData(client.sendAndRecv(model));
        }

        // 输出结果
        LogUtil.info("errno:" + result.m_errno);
        return result;
    }

    /**
     * PKI库验证PKCS#7 Detached签名(历史)
     *
     * @param b64SignData
     *            PKCS#7签名数据
     * @param originData
     *            原文数据
     * @return
     */
    public SvsResultData cdbPkcs7DetachVerifyOfHistory(String b64SignData, byte[] originData) {
        return cdbPkcs7DetachVerifyOfHistory(b64SignData, DigestAlg.DEFAULT, originData);
    }

    /**
     * PKI库验证PKCS#7 Detached签名(历史)
     *
     * @param b64SignData
     *            PKCS#7签名数据
     * @param digestAlg
     *            摘要算法
     * @param originData
     *            原文数据
     * @return
     */
    public SvsResultData cdbPkcs7DetachVerifyOfHistory(String b64SignData, DigestAlg digestAlg, byte[] originData) {
        return cdbPkcs7DetachVerifyOfHistory(b64SignData, digestAlg, originData, null);
    }

    /**
     * PKI库验证PKCS#7 Detached签名(历史)
     *
     * @param b64SignData
     *            PKCS#7签名数据
     * @param digestAlg
     *            摘要算法
     * @param originData
     *            原文数据
     * @param serviceName
     *            服务器配置文件中的服务节点名称(可为null)
     * @return
     */
    public SvsResultData cdbPkcs7DetachVerifyOfHistory(String b64SignData, DigestAlg digestAlg, byte[] originData,
                                                   String serviceName) {
        // true marks the history variant; the request built is the same model.
        return cdbPkcs7DetachVerify(b64SignData, digestAlg, originData, true, serviceName);
    }

    /**
     * PKI库验证PKCS#7 Detached签名
     *
     * @param b64SignData
     *            PKCS#7签名数据
     * @param originData
     *            原文数据
     * @return
     */
    public SvsResultData cdbPkcs7DetachVerifyEx(String b64SignData, byte[] originData) {
        return cdbPkcs7DetachVerifyEx(b64SignData, DigestAlg.DEFAULT, originData);
    }

    /**
     * PKI库验证PKCS#7 Detached签名
     *
     * @param b64SignData
     *            PKCS#7签名数据
     * @param digestAlg
     *            摘要算法
     * @param originData
     *            原文数据
     * @return
     */
    public SvsResultData cdbPkcs7DetachVerifyEx(String b64SignData, DigestAlg digestAlg, byte[] originData) {
        return cdbPkcs7DetachVerifyEx(b64SignData, digestAlg, originData, null);
    }

    /**
     * PKI库验证PKCS#7 Detached签名
     *
     * @param b64SignData
     *            PKCS#7签名数据
     * @param digestAlg
     *            摘要算法
     * @param originData
     *            原文数据
     * @param serviceName
     *            服务器配置文件中的服务节点名称(可为null)
     * @return
     */
    public SvsResultData cdbPkcs7DetachVerifyEx(String b64SignData, DigestAlg digestAlg, byte[] originData,
                                            String serviceName) {
        // false marks normal verification.
        return cdbPkcs7DetachVerify(b64SignData, digestAlg, originData, false, serviceName);
    }

    /**
     * PKI库对数据原文进行数字信封加密
     *
     * @param originData
     *            原文数据
     * @param certId
     *            信封加密证书别名或DN
     * @return 操作成功:返回errno为0, encrypt返回PKCS7数字信封格式的数据；
     *         操作失败:返回errno为非0, 错误信息通过errno/message返回
     */
    public SvsResultData cdbPkcs7EvpEncrypt(byte[] originData, String certId) {
        // A null cipher algorithm leaves the choice of symmetric algorithm to the remote side.
        return cdbPkcs7EvpEncrypt(originData, certId, null);
    }

    /**
     * PKI库对数据原文进行数字信封加密
     *
     * @param originData
     *            原文数据
     * @param certId
     *            信封加密证书别名或DN
     * @param cipherAlg
     *            加密算法
     * @return 操作成功:返回errno为0, encrypt返回指定数字信封加密算法加密PKCS7数字信封格式的数据；
     *         操作失败:返回errno为非0, 错误信息通过errno/message返回
     */
    public SvsResultData cdbPkcs7EvpEncrypt(byte[] originData, String certId, CipherAlg cipherAlg) {
        // A null service name uses the default node.
        return cdbPkcs7EvpEncrypt(originData, certId, cipherAlg, null);
    }

    /**
     * PKI库对数据原文进行数字信封加密
     *
     * @param originData
     *            原文数据
     * @param certId
     *            信封加密证书别名或DN
     * @param cipherAlg
     *            加密算法
     * @param serviceName
     *            服务器配置文件中的服务节点名称，为null使用默认节点
     * @return 操作成功:返回errno为0, encrypt返回指定数字信封加密算法加密PKCS7数字信封格式的数据；
     *         操作失败:返回errno为非0, 错误信息通过errno/message返回
     */
    public SvsResultData cdbPkcs7EvpEncrypt(byte[] originData, String certId, CipherAlg cipherAlg, String serviceName) {
        // 不指定信封加密证书(b64Cert)
        return cdbPkcs7EvpEncrypt(originData, certId, cipherAlg, null, serviceName);
    }

    /**
     * Builds the envelope locally for a given base64 certificate. RSA certificates get 3DES_CBC
     * and SM2 certificates get SM4_CBC, both with PKCS#7 padding.
     */
    public SvsResultData cdbPkcs7EvpEncryptByCertBase64(byte[] originData,
            String certData) {
        SvsResultData ret = new SvsResultData();
        String symmAlg = null;
        try {
            X509CertificateHolder holder = new X509CertificateHolder(
                    Base64.decode(certData));
            // A certificate that fails to decode or parse gives 1107 before any key material is
            // generated.
            if (KcRSACertStore.isRsaCert(holder)) {
                symmAlg = "3DES_CBC";
            } else if (KcSM2CertStore.isSM2Cert(holder)) {
                symmAlg = "SM4_CBC";
            }
        } catch (IOException e1) {

            ret.m_errno = 1107;
            return ret;
        }

        // Only the name of the returned Cipher is used below; the content key is generated again
        // inside pkcs7EvpEncByCertData. newCipher still follows the cipher position: at SERVER it
        // registers a key on the server, at CLIENT it generates one locally.
        Cipher cipher = newCipher(symmAlg, "PADDING_PKCS7");
        // The OID set written into the envelope is chosen from the symmetric algorithm name.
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
        // A null OID map, meaning the algorithm has no envelope template, returns 1205.
        if (null == oidMap) {
            ret.m_errno = 1205;
            return ret;
        }
        // The cipher name is split at its last underscore into algorithm and mode: "3DES_CBC"
        // gives "3DES" and "CBC", and "AES256_ECB" gives "AES256" and "ECB".
        String cipherAlgName = cipher.name;
        int lastIndex = cipherAlgName.lastIndexOf("_");
        String algName = cipherAlgName.substring(0, lastIndex);
        String algMode = cipherAlgName.substring(lastIndex + 1);

        KcBlockCipher sym;
        // The order of tests matters. SM4 is checked first, then "DES_EDE3" or "3DES", then any
        // name containing AES, and plain "DES" last. Any other name gives 1116.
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
        // A fresh random content key is generated for every envelope. A non-null padding mode is
        // set before encrypting.
        byte[] key = sym.generateKey();
        if (null != padding) {
            sym.setPaddingMode(padding);
        }

        byte[] encData = null;
        try {
            // CBC generates an IV, which goes into the envelope. ECB has no IV, so iv stays null.
            // Any other mode gives 1117, and an encryption failure gives 1118.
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
            // Key transport follows the cipher name: names containing "SM" encrypt the content key
            // with the certificate's SM2 public key, and all others use RSA public-key encryption.
            if (cipher.name.contains("SM")) {
                KcSM2CertStore kcSM2CertStore = new KcSM2CertStore(holder);
                KcSM2 kcSM2 = new KcSM2(kcSM2CertStore);
                encryptkey = kcSM2.encrypt(key);
            } else {
                KcRSACertStore kcRSACertStore = new KcRSACertStore(holder);
                KcRSA kcRSA = new KcRSA(kcRSACertStore);
                encryptkey = kcRSA.encryptByPubKey(key);
            }
            // createEnvelop combines certificate, symmetric ciphertext, wrapped key, IV and OIDs
            // into the DER envelope. Its own failures map to 1110, and key-encryption failures map
            // to 1118.
            evpdata = PKCS7EnvelopUtil.createEnvelop(holder, encData,
                    encryptkey, iv, oidMap);
        } catch (PKCS7Exception e) {
            ret.m_errno = 1110;
            return ret;
        } catch (KcException e) {
            ret.m_errno = 1118;
            return ret;
        }
        // Both the full envelope and the bare symmetric ciphertext are returned base64-encoded,
        // and errno is set to 0 explicitly.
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
        // A null service name uses the default node.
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
        // A null certId makes the private overload send b64Cert as the recipient certificate.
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

        // Empty data is rejected with 1101 before the size check.
        if (StringUtil.isEmpty(originData)) {
            SvsResultData result = new SvsResultData();
            result.m_errno = 1101;
            LogUtil.error("errno:" + result.m_errno);
            return result;
        }

        // large data is enveloped locally
        if (originData.length >= 2097152) {
            // Data of 2097152 bytes (2 × 1024 × 1024) or more is enveloped locally by
            // cdbPkcs7EvpEncryptEx. That path takes only the data and certId.
            return cdbPkcs7EvpEncryptEx(originData, certId);
        }

        EncryptDataReqModel model = new EncryptDataReqModel();
        model.setB64OriginData(new String(base64Encode(originData)));
        // A certificate id wins over b64Cert; '=' anywhere in it selects a DN lookup. With neither
        // an id nor a certificate, 1101 is returned.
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
        // A null cipherAlg leaves the encryption algorithm unset in the request.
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
        // A 3DES key is generated locally and the server encrypts it with the certificate's public
        // key. The reply also carries the certificate, which is needed to build the recipient
        // info.
        byte[] key = des.generateKey();
        // Any key-wrap error is returned as the server reported it.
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
        // The wrapped key comes back base64-encoded in m_b64EncData.
        byte[] encryptkey = base64Decode(ret.m_b64EncData.getBytes());

        byte[] evpdata = null;
        try {
            // The four-argument createEnvelop receives the plaintext and the raw key rather than
            // ciphertext. The content is encrypted inside PKCS7EnvelopUtil, and a failure there
            // maps to 1110.
            evpdata = PKCS7EnvelopUtil.createEnvelop(holder, originData,
                    encryptkey, key);
        } catch (PKCS7Exception e) {
            ret.m_errno = 1110;
            return ret;
        }

        // ret still holds the key-wrap response (errno 0, certificate, wrapped key), with the
        // envelope added.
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
        // Any lookup failure is returned with the server's errno and message.
        if (svsResultData.m_errno != 0) {
            envelopResult.m_errno = svsResultData.m_errno;
            envelopResult.m_message = svsResultData.m_message;
            return envelopResult;
        }

        try {
            X509CertificateHolder certHolder = new X509CertificateHolder(
                    Base64.decode(svsResultData.m_b64Cert));
            // The certificate's signature-algorithm OID, not its key algorithm, chooses the
            // content cipher: a value mapped to SM2 picks SM4 in ECB mode, anything else picks
            // single DES in ECB mode.
            String alg = oidMap
                    .get(certHolder.getSignatureAlgorithm().getAlgorithm()
                            .getId());

            KcBlockCipher cipher = null;
            if ("SM2".equals(alg)) {
                cipher = new KcSM4("ECB");
            } else {// 默认rsa证书，错误的证书最后加密时也会报错
                cipher = new KcDES("ECB");
            }
            // The key encryptor is built by treating the certificate as an SM2 certificate store.
            KcSM2Encryptor encryptor = new KcSM2Encryptor(
                    new KcSM2CertStore(certHolder));

            SvsClientCzSm2EnvelopedDataEncrypter encrypter = new SvsClientCzSm2EnvelopedDataEncrypter(
                    m_helper, certId, cipher, encryptor,
                    svsResultData.m_b64Cert);

            // encrypt returns a CMS ContentInfo, which is DER-encoded and then base64-encoded. A
            // KcException keeps its own error number and message; I/O errors become 1118.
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

        // The lookup value, lookup type and envelope are all required; otherwise 1101 is returned.
        if (StringUtil.isEmpty(certFindTypeValue) || null == certFindTypeEnum
                || StringUtil.isEmpty(b64EvpData)) {
            ret = new SvsResultData();
            ret.m_errno = 1101;
            return ret;
        }

        try {
            // Any failure while decoding or parsing the envelope gives 1111.
            env = util.parseEnvelopData(base64Decode(b64EvpData.getBytes()));
        } catch (Exception e) {
            ret = new SvsResultData();
            ret.m_errno = 1111;
            return ret;

        }
        // The wrapped content key is sent for private-key decryption with the chosen lookup type.
        // That result object is reused for the answer: m_originData first holds the content key
        // and is later overwritten with the plaintext.
        ret = privateKeyDecryptEx1(Base64.toBase64String(env.envelop_key),
                certFindTypeValue, certFindTypeEnum, serviceName);
        if (0 != ret.m_errno) {
            return ret;
        }
        byte[] deskey = ret.m_originData;
        KcBlockCipher sym = null;

        // Algorithm dispatch on the name parsed from the envelope. Here the triple-DES name must
        // be "DES_EDE3"; an unmatched name gives 1116.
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
        // A null padding keeps the block cipher's default padding mode.
        if (null != padding) {
            sym.setPaddingMode(padding);
        }
        // on failure, retry once with zero padding
        if (env.envelop_algMode.equalsIgnoreCase("CBC")) {
            // If decryption with the requested padding fails, one retry runs with zero padding.
            // Only a second failure returns 1221. ECB follows the same two-attempt pattern, and
            // other modes give 1117.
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
        // errno is set to 0 explicitly, since the key-decrypt result object is reused.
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
        // Defaults: no certificate serial, digest -1 and no padding. Being non-null, -1 is still
        // sent as the digest algorithm.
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
            // Base64 text of 2097152 characters or more, about 1.5 MiB once decoded, is opened
            // locally by cdbPkcs7EvpDecryptEx. serviceName, certSn, digestAlg and padding are not
            // passed on.
            return cdbPkcs7EvpDecryptEx(b64EvpData);
        }

        DecryptDataReqModel model = new DecryptDataReqModel();
        model.setB64EvpData(b64EvpData);
        // keyPin is always sent, even when it is empty.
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
            // parseEnvelopKey extracts the wrapped key, the recipient serial number, the
            // ciphertext and the IV. Any failure gives 1111.
            env = util.parseEnvelopKey(base64Decode(b64EvpData.getBytes()));
        } catch (Exception e) {
            ret = new SvsResultData();
            ret.m_errno = 1111;
            return ret;
        }
        // Only the content key goes to the server, located by the certificate serial found in the
        // envelope. The bulk data is then decrypted locally.
        ret = cdbPrivateKeyDecryptBySn(env.envelop_key, env.cert_sn);
        if (0 != ret.m_errno) {
            return ret;
        }
        byte[] deskey = ret.m_originData;

        try {
            // parseEnvelopData decrypts the content with the recovered key and IV and replaces
            // m_originData, which until now held the key, with the plaintext.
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

        // An empty certificate id gives 1210 without a request.
        if (StringUtil.isEmpty(certId)) {
            SvsResultData result = new SvsResultData();
            result.m_errno = 1210;
            LogUtil.error("errno:" + result.m_errno);
            return result;
        }

        ExportAllowListCertReqModel model = new ExportAllowListCertReqModel();
        // '=' anywhere in the id selects a DN lookup; otherwise the id is an alias.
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

        // Uses the same alias/DN rule as cdbGetVerifyCert, but sends ExportMyCertReqModel.
        ExportMyCertReqModel model = new ExportMyCertReqModel();
        if (certId.indexOf('=') == -1) {
            model.setCertAlias(certId);
        } else {
            model.setCertDn(certId);
        }
        if (StringUtil.isNotEmpty(serviceName)) {
            model.setServiceName(serviceName);
        }
        // A PIN is also sent here, with the same precedence as for signing: keyPin, then the
        // per-certificate password.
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
        // A global switch read at every cipher call. A Cipher is not converted when the switch
        // changes: a server Cipher has a keyId and no key, and a client Cipher the reverse.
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
        // Any value other than SERVER, including an unset one, means client-side processing.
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
        // The one-argument form defaults to zero padding.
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

        // At server position no key is generated here. A null key makes newCipherAtServer ask the
        // server to generate one.
        if (isCipherPositionAtServer()) {
            return newCipher(null, algName, paddingType);
        }

        // At client position the strategy registered for the algorithm name generates the key. A
        // failure is only logged, and the empty starting array is passed on.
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
        // The routing is decided by the position at call time, so the Cipher matches whatever
        // position is set now.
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
        // Key, algorithm and padding are all required; if any is missing the method returns null
        // rather than an error result.
        if (StringUtil.isEmpty(symcKey) || StringUtil.isEmpty(algName)
                || StringUtil.isEmpty(paddingType)) {
            return null;
        }
        Cipher cipher = new Cipher();

        CipherStrategy cipherStrategy = CipherContext.getInstance(algName);

        try {
            // The strategy fills in the Cipher. A KcException is only logged, and the Cipher is
            // returned anyway.
            cipherStrategy.newCipher(cipher, symcKey, algName, paddingType, iv);
        } catch (KcException e) {
            LogUtil.error(e.getMessage() + e.getErrorNo());
        }
        LogUtil.info("Cipher name: " + cipher.name);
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
        // Refers to a key already stored on the server under cipherId. No request is made, and
        // name and key stay null.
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
        // Always logs and returns null.
        try {
            throw new Svs2ClientException(1000);
        } catch (Svs2ClientException e) {
            LogUtil.error("Failed to cdbPkcs7EvpEncryptEx,because do not support this function");
            return null;
        }
    }

	/**
	 * 创建密码对象
	 * @param key
	 * @param name
	 * @return
	 */
	public Cipher newCipherAtServer(byte[] key, String name, String paddingType) {
		return this.newCipherAtServer(key, name, paddingType, null);
	}

	/**
	 * 创建密码对象
	 * @param key
	 * @param name
	 * @return
	 */
	public Cipher newCipherAtServer(byte[] key, String name, String paddingType, byte[] iv) {
		// Name and IV are kept on the Cipher; at server position the key bytes themselves are
		// never stored on it.
		Cipher cipher = new Cipher();
		cipher.name = name;
		cipher.iv = iv;
		
		SvsResultData result;
		// A caller-supplied key is imported; otherwise the server generates one. Either way only
		// the returned key id is kept, and any non-zero errno gives null.
		if (key != null) {
			result = this.importSymm(name, key, iv);
		} else {
			result = this.genSymm(name, iv);
		}

		if (result.m_errno != 0) {
			return null;
		}

		cipher.keyId = result.m_symmKeyId;
		
		if(StringUtil.isNotEmpty(paddingType)){
			// Padding names are translated for the server: PADDING_PKCS7 becomes PKCS7 and
			// PADDING_ZERO becomes ZEROS; other values only lose the PADDING_ prefix.
			String cipherPaddingType = paddingType.replaceAll("PADDING_", "");
			if (cipherPaddingType.equalsIgnoreCase("ZERO")) cipherPaddingType="ZEROS";
			cipher.paddingType = cipherPaddingType;
		}
		
		return cipher;
	}

	/**
	 * 生成对称密钥
	 * @param name
	 * @return
	 */
	public SvsResultData genSymm(String name, byte[] iv) {
		LogUtil.info("do genSymm");
		LogUtil.info("name:" + name);

		// A null algorithm name gives 1101. The IV is optional and is sent only when non-empty.
		if (name == null) {
			SvsResultData result = new SvsResultData();
			result.m_errno = 1101;
			LogUtil.error("errno:" + result.m_errno);
			return result;
		}

		GenSymmReqModel model = new GenSymmReqModel();
		model.setName(name);
		if (StringUtil.isNotEmpty(iv)) {
			model.setB64Iv(Base64.toBase64String(iv));
		}
		
		SvsResultData result = this.getSvsResultData(client.sendAndRecv(model));
		LogUtil.info("errno:" + result.m_errno);
		LogUtil.info("symmKeyId:" + result.m_symmKeyId);
		return result;
	}

	/**
	 * 导入对称密钥
	 * @param name
	 * @return
	 */
	public SvsResultData importSymm(String name, byte[] key, byte iv[]) {
		LogUtil.info("do importSymm");
		LogUtil.info("name:" + name);

		// Name and key are both required (1101); the IV is optional.
		if ((name == null) || (key == null)) {
			SvsResultData result = new SvsResultData();
			result.m_errno = 1101;
			LogUtil.error("errno:" + result.m_errno);
			return result;
		}

		ImportSymmReqModel model = new ImportSymmReqModel();
		model.setName(name);
		// The raw key travels base64-encoded inside the request.
		model.setB64Key(Base64.toBase64String(key));
		if (StringUtil.isNotEmpty(iv)) {
			model.setB64Iv(Base64.toBase64String(iv));
		}
		
		SvsResultData result = this.getSvsResultData(client.sendAndRecv(model));

		LogUtil.info("errno:" + result.m_errno);
		LogUtil.info("symmKeyId:" + result.m_symmKeyId);
		return result;
	}

	/**
	 * 私钥加密对称密钥,默认按P7EnvelopedData进行加密
	 * @param certId
	 * @param symmKeyId
	 * @return
	 */
	public SvsResultData encryptSymmKey(String certId, String symmKeyId) {
		// The (String) null cast selects the serviceName overload rather than the int encType
		// overload.
		return this.encryptSymmKey(certId, symmKeyId, (String)null);
	}
	/**
	 * 私钥加密对称密钥,默认按P7EnvelopedData进行加密
	 * @param certId
	 * @param symmKeyId
	 * @return
	 */
	public SvsResultData encryptSymmKey(String certId, String symmKeyId, String serviceName) {
		// Defaults to the PKCS7ENVELOP encryption type.
		return this.encryptSymmKey(certId, symmKeyId, SymmKeyEncType.PKCS7ENVELOP.value(),serviceName);
	}
	
	/**
	 * 私钥加密对称密钥,默认按P7EnvelopedData进行加密
	 * @param certId
	 * @param symmKeyId
	 * @param encType
	 * @return
	 */
	public SvsResultData encryptSymmKey(String certId, String symmKeyId, int encType, String serviceName) {
		LogUtil.info("do encryptSymmKey");
		LogUtil.info("symmKeyId:" + symmKeyId);

		// Both ids are required; otherwise 1101 is returned without a request.
		if ((certId == null) || (symmKeyId == null)) {
			SvsResultData result = new SvsResultData();
			result.m_errno = 1101;
			LogUtil.error("errno:" + result.m_errno);
			return result;
		}

		EncryptSymmKeyReqModel model = new EncryptSymmKeyReqModel();
		// The server wraps the key it stores under symmKeyId for certificate certId, so the key
		// bytes never pass through the client.
		model.setCertId(certId);
		model.setKeyId(symmKeyId);
		model.setEncType(encType);
		if (StringUtil.isNotEmpty(serviceName)) {
			model.setServiceName(serviceName);
		}
		
		SvsResultData result = this.getSvsResultData(client.sendAndRecv(model));
		LogUtil.info("errno:" + result.m_errno);
		LogUtil.info("symmKeyId:" + result.m_symmKeyId);
		
		return result;
	}

	/**
	 * 证书私钥解密对称密钥,默认按P7EnvelopedData进行解密
	 * @param certId
	 * @param b64EvpData
	 * @return
	 */
	public SvsResultData decryptSymmKey(String certId, String b64EvpData) {
		// The cast selects the serviceName overload.
		return this.decryptSymmKey(certId, b64EvpData, (String)null);
	}
	
	/**
	 * 证书私钥解密对称密钥,默认按P7EnvelopedData进行解密
	 * @param certId
	 * @param b64EvpData
	 * @param serviceName
	 * @return
	 */

	public SvsResultData decryptSymmKey(String certId, String b64EvpData, String serviceName) {
		// Defaults to the PKCS7ENVELOP type, matching encryptSymmKey's default.
		return this.decryptSymmKey(certId, b64EvpData, SymmKeyEncType.PKCS7ENVELOP.value(), serviceName);
	}
	
	/**
	 * 证书私钥解密对称密钥,默认按P7EnvelopedData进行解密
	 * @param certId
	 * @param b64EvpData
	 * @param encType
	 * @return
	 */
	public SvsResultData decryptSymmKey(String certId, String b64EvpData, int encType, String serviceName) {
		LogUtil.info("do decryptSymmKey");
		LogUtil.info("certId:" + certId);
		LogUtil.info("b64EvpData:" + b64EvpData);

		// Both the certificate id and the envelope are required (1101).
		if ((certId == null) || (b64EvpData == null)) {
			SvsResultData result = new SvsResultData();
			result.m_errno = 1101;
			LogUtil.error("errno:" + result.m_errno);
			return result;
		}

		DecryptSymmKeyReqModel model = new DecryptSymmKeyReqModel();
		// The server unwraps the envelope with the certificate's private key and answers with a
		// key id in m_symmKeyId, which privateKeyDecrypt puts on the Cipher.
		model.setCertId(certId);
		model.setB64EvpData(b64EvpData);
		model.setEncType(encType);
		if (StringUtil.isNotEmpty(serviceName)) {
			model.setServiceName(serviceName);
		}
		
		SvsResultData result = this.getSvsResultData(client.sendAndRecv(model));
		LogUtil.info("errno:" + result.m_errno);
		LogUtil.info("symmKeyId:" + result.m_symmKeyId);
		
		return result;
	}

	/**
	 * 服务端加密（IO流）
	 * @param cipher
	 * @param inputStream
	 * @param outputStream
	 * @param serviceName
	 * @return
	 */
	public SvsResultData cipherEncryptAtServer(Cipher cipher, InputStream inputStream, OutputStream outputStream, String serviceName) {
		// Reads 1024 × 8 = 8192 bytes at a time; each read becomes one Update call on the channel
		// pinned by Init.
		int inBlockSize = 1024*8;
		byte[] inblock = new byte[inBlockSize];
		byte[] plainTxt;
		
		// Init pins a pooled channel to the Cipher. If Init fails, nothing was pinned and its
		// result is returned.
		SvsResultData retData = this.cipherEncryptInitAtServer(cipher, serviceName);
		if (retData.m_errno != 0) {
			return retData;
		}
		
		cipher.b64SymmCtx = retData.m_b64SymmCtx;
		
        int  inlen;
        try{
        	// A read returning 0 ends the loop, as -1 does.
        	while ((inlen=inputStream.read(inblock, 0, inBlockSize))>0) {
	        	plainTxt = new byte[inlen];
	        	for (int i=0; i<inlen; i++) {
	        		plainTxt[i]= inblock[i];
	        	}
	        	
	        	retData = this.cipherEncryptUpdateAtServer(cipher, plainTxt, serviceName);
	        	// After a failed Update, Final is still called so the pinned channel goes back to
	        	// the pool. The Update error is what gets returned.
	        	if (retData.m_errno !=0) {
	        		this.cipherEncryptFinalAtServer(cipher, serviceName);
	        		return retData;
	        	}	
	        	// An Update that returns no ciphertext writes nothing, and the loop continues.
	        	if(retData.m_b64EncData == null || retData.m_b64EncData.length() <= 0){
	        		continue;
	        	}
	        	
	        	// Server output is base64 and is decoded before writing, so the stream receives
	        	// raw ciphertext.
	        	outputStream.write(Base64.decode(retData.m_b64EncData));
	        }
        	
        	// Final returns the channel and may produce the last piece of ciphertext, which is
        	// written if present.
        	retData = this.cipherEncryptFinalAtServer(cipher, serviceName);
        	if (retData.m_errno !=0) {
        		return retData;
        	}	
        	
        	if(retData.m_b64EncData == null || retData.m_b64EncData.length() <= 0){
        		return retData;
        	}
        	
        	outputStream.write(Base64.decode(retData.m_b64EncData));
        } catch (Exception e){
        	// Any exception, including I/O errors on either stream, becomes 100136 with a fixed
        	// message.
        	retData = new SvsResultData();
        	retData.m_errno = 100136;
    		retData.m_message = "block cipher: process cipher failed";
        }
        
     	return retData;
	}
	
	
	/**
	 * 服务端解密（IO流）
	 */
	public SvsResultData cipherDecryptAtServer(Cipher cipher, InputStream inputStream, OutputStream outputStream, String serviceName) {
		// Decryption mirrors the encrypting stream: 8192-byte reads, Init first, and Final on
		// every exit where an Update fails.
		int inBlockSize = 1024*8;
		byte[] inblock = new byte[inBlockSize];
		byte[] encData;
		
		SvsResultData retData = this.cipherDecryptInitAtServer(cipher, serviceName);
		if (retData.m_errno != 0) {
			return retData;
		}
		
		cipher.b64SymmCtx = retData.m_b64SymmCtx;
		
        int  inlen;
        try{
        	while ((inlen=inputStream.read(inblock, 0, inBlockSize))>0) {
        		encData = new byte[inlen];
	        	for (int i=0; i<inlen; i++) {
	        		encData[i] = inblock[i];
	        	}
	        	
	        	// Raw ciphertext chunks are base64-encoded for each Update. The plaintext comes
	        	// back already decoded into m_originData.
	        	retData = this.cipherDecryptUpdateAtServer(cipher, Base64.toBase64String(encData), serviceName);
	        	if (retData.m_errno != 0){
	        		this.cipherDecryptFinalAtServer(cipher, serviceName);
	        		return retData;
	        	}
	        	// Empty Update output writes nothing.
	        	if(retData.m_originData == null || retData.m_originData.length <= 0){
	        		continue;
	        	}
	        	
	        	outputStream.write(retData.m_originData);
	        }
        	
        	// Final returns the channel and may supply the last plaintext bytes.
        	retData = this.cipherDecryptFinalAtServer(cipher, serviceName);
        	if (retData.m_errno !=0) {
        		return retData;
        	}	
        	
        	if(retData.m_originData == null || retData.m_originData.length <= 0){
        		return retData;
        	}
        	
        	outputStream.write(retData.m_originData);
        } catch (Exception e){
        	retData = new SvsResultData();
        	retData.m_errno = 100136;
    		retData.m_message = "block cipher: process cipher failed";
        }
        
     	return retData;
	}
	
	/**
	 * 对称加密Init
	 * @param cipher
	 * @return
	 */
	public SvsResultData cipherEncryptInitAtServer(Cipher cipher, String serviceName) {
		LogUtil.info("do cipherEncryptInitAtServer");
		
		// A Cipher with a key id is required; a client-side Cipher without one gets 1101.
		if ((cipher == null) || (cipher.keyId == null)) {
			SvsResultData result = new SvsResultData();
			result.m_errno = 1101;
			LogUtil.error("errno:" + result.m_errno);
			return result;
		}
		
		LogUtil.debug("symmKeyId:" + cipher.keyId);

		SymmEncryptInitReqModel model = new SymmEncryptInitReqModel();
		model.setKeyId(cipher.keyId);
		if (StringUtil.isNotEmpty(serviceName)) {
			model.setServiceName(serviceName);
		}
		// The padding translated by newCipherAtServer, such as ZEROS or PKCS7, is sent with the
		// Init.
		if (StringUtil.isNotEmpty(cipher.paddingType)) {
			model.setCipherPadding(cipher.paddingType);
		}
		
		// A node and a channel are taken from the pool here and kept for this Cipher, because the
		// Update and Final calls send over cipher.channel rather than through the load-balanced
		// sendAndRecv.
		ServiceNode<ChannelPool> poolServiceNode = client.chooseServiceNode();
		ChannelPool channelPool = client.getChannelPool(poolServiceNode);
		Channel channel = client.popChannel(channelPool);
		
		SvsResultData result = this.getSvsResultData(client.sendAndRecvByChannel(model, channel));

		LogUtil.info("errno:" + result.m_errno);
		LogUtil.debug("b64SymmCtx:" + result.m_b64SymmCtx);
		// On success the channel stays on the Cipher until Final returns it. On failure it is
		// pushed back at once and the Cipher is left unchanged.
		if (result.m_errno == 0) {
			cipher.poolServiceNode = poolServiceNode;
			cipher.channelPool = channelPool;
			cipher.channel = channel;
			cipher.b64SymmCtx = result.m_b64SymmCtx;
		} else {
			client.pushChannel(channelPool, channel);
		}
		
		return result;
	}
	
	/**
	 * 对称加密Update
	 * @param cipher
	 * @param plainText
	 * @return
	 */
	public SvsResultData cipherEncryptUpdateAtServer(Cipher cipher, byte[] plainText,String serviceName) {
		LogUtil.info("do cipherEncryptUpdateAtServer");
		
		// Requires an earlier successful Init (context and channel present) and non-null data;
		// otherwise 1101 is returned without sending.
		if ((cipher == null) 
				|| (cipher.b64SymmCtx == null) 
				|| (cipher.channel == null)
				|| (plainText == null)) {
			SvsResultData result = new SvsResultData();
			result.m_errno = 1101;
			LogUtil.error("errno:" + result.m_errno);
			return result;
		}
		
		LogUtil.info("b64SymmCtx:" + cipher.b64SymmCtx);

		SymmEncryptUpdateReqModel model = new SymmEncryptUpdateReqModel();
		model.setB64SymmCtx(cipher.b64SymmCtx);
		// Plaintext goes base64-encoded together with the server context token from Init.
		model.setB64OriginData(Base64.toBase64String(plainText));
		if (StringUtil.isNotEmpty(serviceName)) {
			model.setServiceName(serviceName);
		}
		
		SvsResultData result = this.getSvsResultData(client.sendAndRecvByChannel(model, cipher.channel));

		LogUtil.info("errno:" + result.m_errno);
		LogUtil.info("b64EncData:" + result.m_b64EncData);
		
		return result;
	}
	
	/**
	 * 对称加密Final
	 * @param cipher
	 * @return
	 */
	public SvsResultData cipherEncryptFinalAtServer(Cipher cipher,String serviceName) {
		LogUtil.info("do symmEncryptUpdate");
		
		// Without a pinned channel and context, for example when Init was skipped or Final already
		// ran, 1101 is returned.
		if ((cipher == null) 
				|| (cipher.b64SymmCtx == null) 
				|| (cipher.channel == null)) {
			SvsResultData result = new SvsResultData();
			result.m_errno = 1101;
			LogUtil.error("errno:" + result.m_errno);
			return result;
		}
		
		LogUtil.debug("b64SymmCtx:" + cipher.b64SymmCtx);

		SymmEncryptFinalReqModel model = new SymmEncryptFinalReqModel();
		model.setB64SymmCtx(cipher.b64SymmCtx);
		if (StringUtil.isNotEmpty(serviceName)) {
			model.setServiceName(serviceName);
		}
		
		SvsResultData result = this.getSvsResultData(client.sendAndRecvByChannel(model, cipher.channel));

		LogUtil.info("errno:" + result.m_errno);
		LogUtil.info("symmKeyId:" + result.m_symmKeyId);
		
		// The channel is returned to the pool and the Cipher's connection fields are cleared,
		// whatever Final's result was. b64SymmCtx stays set, but with channel null a later Update
		// is rejected until Init runs again.
		client.pushChannel(cipher.channelPool, cipher.channel);
		cipher.channel = null;
		cipher.channelPool = null;
		cipher.poolServiceNode = null;
		
		return result;
	}
	
	/**
	 * 对称解密Init
	 * @param cipher
	 * @return
	 */
	public SvsResultData cipherDecryptInitAtServer(Cipher cipher,String serviceName) {
		LogUtil.info("do symmDecryptInitInit");
		LogUtil.info("symmKeyId:" + cipher.keyId);
		
		// A key id is required, as for encryption.
		if ((cipher == null) || (cipher.keyId == null)) {
			SvsResultData result = new SvsResultData();
			result.m_errno = 1101;
			LogUtil.error("errno:" + result.m_errno);
			return result;
		}
		
		SymmDecryptInitReqModel model = new SymmDecryptInitReqModel();
		model.setKeyId(cipher.keyId);
		if (StringUtil.isNotEmpty(serviceName)) {
			model.setServiceName(serviceName);
		}
		if (StringUtil.isNotEmpty(cipher.paddingType)) {
			model.setCipherPadding(cipher.paddingType);
		}
		
		// Same channel pinning as cipherEncryptInitAtServer: every later decrypt Update and Final
		// for this Cipher uses this channel.
		ServiceNode<ChannelPool> poolServiceNode = client.chooseServiceNode();
		ChannelPool channelPool = client.getChannelPool(poolServiceNode);
		Channel channel = client.popChannel(channelPool);
		
		SvsResultData result = this.getSvsResultData(client.sendAndRecvByChannel(model, channel));

		LogUtil.info("errno:" + result.m_errno);
		LogUtil.debug("b64SymmCtx:" + result.m_b64SymmCtx);
		// On success the channel and context are stored; otherwise the channel goes straight back
		// to the pool.
		if (result.m_errno == 0) {
			cipher.poolServiceNode = poolServiceNode;
			cipher.channelPool = channelPool;
			cipher.channel = channel;
			cipher.b64SymmCtx = result.m_b64SymmCtx;
		} else {
			client.pushChannel(channelPool, channel);
		}
		return result;
	}
	
	/**
	 * 对称解密Update
	 * @param cipher
	 * @param b64EncData
	 * @return
	 */
	public SvsResultData cipherDecryptUpdateAtServer(Cipher cipher, String b64EncData,String serviceName) {
		LogUtil.info("do symmDecryptUpdate");

		// Requires an earlier successful Init and non-null ciphertext.
		if ((cipher == null) 
				|| (cipher.b64SymmCtx == null) 
				|| (cipher.channel == null)
				|| (b64EncData == null)) {
			SvsResultData result = new SvsResultData();
			result.m_errno = 1101;
			LogUtil.error("errno:" + result.m_errno);
			return result;
		}
		
		LogUtil.debug("b64SymmCtx:" + cipher.b64SymmCtx);

		SymmDecryptUpdateReqModel model = new SymmDecryptUpdateReqModel();
		model.setB64SymmCtx(cipher.b64SymmCtx);
		// Ciphertext is passed on as base64 text; the plaintext comes back decoded in
		// m_originData.
		model.setB64EncData(b64EncData);
		if (StringUtil.isNotEmpty(serviceName)) {
			model.setServiceName(serviceName);
		}
		
		SvsResultData result = this.getSvsResultData(client.sendAndRecvByChannel(model, cipher.channel));

		LogUtil.info("errno:" + result.m_errno);
		
		return result;
	}
	
	/**
	 * 对称解密Final
	 * @param cipher
	 * @return
	 */
	public SvsResultData cipherDecryptFinalAtServer(Cipher cipher,String serviceName) {
		LogUtil.info("do symmDecryptUpdate");

		// Same precondition as the encrypt Final.
		if ((cipher == null) 
				|| (cipher.b64SymmCtx == null) 
				|| (cipher.channel == null)) {
			SvsResultData result = new SvsResultData();
			result.m_errno = 1101;
			LogUtil.error("errno:" + result.m_errno);
			return result;
		}
		
		LogUtil.debug("b64SymmCtx:" + cipher.b64SymmCtx);

		SymmDecryptFinalReqModel model = new SymmDecryptFinalReqModel();
		model.setB64SymmCtx(cipher.b64SymmCtx);
		if (StringUtil.isNotEmpty(serviceName)) {
			model.setServiceName(serviceName);
		}
		
		SvsResultData result = this.getSvsResultData(client.sendAndRecvByChannel(model, cipher.channel));

		LogUtil.info("errno:" + result.m_errno);
		// The channel is always released, and the connection fields are cleared, so this Cipher
		// needs a new Init before another stream.
		client.pushChannel(cipher.channelPool, cipher.channel);
		cipher.channel = null;
		cipher.channelPool = null;
		cipher.poolServiceNode = null;
		
		return result;
	}
	
	/**
	 * 数据加密（根据加密对象配制）
	 * @param cipher
	 * @param plainTxt
	 * @return
	 */
	public SvsResultData cipherEncrypt(Cipher cipher, byte[] plainTxt) {
		LogUtil.info("do cipherEncrypt");
		SvsResultData retData = new SvsResultData();
		// Empty data or a null cipher gives 1204 before any routing.
		if (StringUtil.isEmpty(plainTxt) || cipher==null) {
			retData.m_errno = 1204;
			return retData;
		}
		
		// The position is read at call time, so it must match the one the Cipher was created
		// under: a server Cipher carries a keyId and a client Cipher carries the key.
		if (isCipherPositionAtServer()) {
			return this.cipherEncryptAtServer(cipher, plainTxt);
		} else {
			return this.cipherEncryptAtClient(cipher, plainTxt);
		}
	}
	
	/**
	 * 数据加密（服务端）
	 * @param cipher
	 * @param plainTxt
	 * @return
	 */
	public SvsResultData cipherEncryptAtServer(Cipher cipher, byte[] plainTxt, String serviceName) {
		LogUtil.info("do symmEncrypt");
		LogUtil.info("symmKeyId:" + cipher.keyId);

		// The key id and the data are both required (1101).
		if ((cipher.keyId == null) || (plainTxt == null)) {
			SvsResultData result = new SvsResultData();
			result.m_errno = 1101;
			LogUtil.error("errno:" + result.m_errno);
			return result;
		}

		SymmEncryptReqModel model = new SymmEncryptReqModel();
		// A single request encrypts with the stored key; no channel is pinned.
		model.setKeyId(cipher.keyId);
		model.setB64OriginData(Base64.toBase64String(plainTxt));
		if (StringUtil.isNotEmpty(serviceName)) {
			model.setServiceName(serviceName);
		}
		if (StringUtil.isNotEmpty(cipher.paddingType)) {
			model.setCipherPadding(cipher.paddingType);
		}
		
		SvsResultData result = this.getSvsResultData(client.sendAndRecv(model));

		LogUtil.info("errno:" + result.m_errno);
		return result;
	}
	
	/**
	 * 数据加密（服务端）
	 * @param cipher
	 * @param plainTxt
	 * @return
	 */
	public SvsResultData cipherEncryptAtServer(Cipher cipher, byte[] plainTxt) {
		return this.cipherEncryptAtServer(cipher, plainTxt, null);
	}
	
	/**
	 * 数据加密（客户端）
	 * @param cipher
	 * @param plainTxt
	 * @return
	 */
	public SvsResultData cipherEncryptAtClient(Cipher cipher, byte[] plainTxt) {
		LogUtil.info("do cipherEncryptAtClient");
		LogUtil.info("cipher is:" + cipher.encode());
		byte[] encData;
		SvsResultData retData = new SvsResultData();
		// Empty data or a null cipher gives 1204.
		if (StringUtil.isEmpty(plainTxt) || cipher==null) {
			retData.m_errno = 1204;
			return retData;
		}
		
		try {
			// The strategy is looked up by cipher.name, so a client Cipher needs a name. The
			// ciphertext is returned base64 in m_b64EncData; failures give 1202.
			CipherStrategy cipherStrategy = CipherContext.getInstance(cipher.name);
			encData = cipherStrategy.encrypt(cipher, plainTxt);
			retData.m_b64EncData = new String(Base64.encode(encData));
			retData.m_errno = 0;
			LogUtil.info("b64EncData : " +retData.m_b64EncData);
		} catch(KcException e1){
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			e1.printStackTrace(pw);
			String msg = sw.toString();
			LogUtil.error("cipherEncrypt:" + (msg));
			retData.m_errno = 1202;
		}
		return retData;
	}

	/**
	 * 数据加密（IO流）
	 * @param cipher
	 * @param inputStream
	 * @param outputStream
	 * @return
	 */
	public SvsResultData cipherEncrypt(Cipher cipher, InputStream inputStream, OutputStream outputStream) {
		// The server stream path uses the default service node.
		if (isCipherPositionAtServer()) {
			return this.cipherEncryptAtServer(cipher, inputStream, outputStream, null);
		} else {
			return this.cipherEncryptAtClient(cipher, inputStream, outputStream);
		}
	}
	
	/**
	 * 数据加密（客户端,IO流）
	 * @param cipher
	 * @param inputStream
	 * @param outputStream
	 * @return
	 */
	public SvsResultData cipherEncryptAtClient(Cipher cipher, InputStream inputStream, OutputStream outputStream) {
		LogUtil.info("do cipherEncrypt");
		LogUtil.info("cipher name:" + cipher.name);
		
		SvsResultData retData = new SvsResultData();
		// A null cipher or null streams give 1204.
		if (cipher == null || inputStream == null || outputStream == null) {
			retData.m_errno = 1204;
			return retData;
		}
		
		try {
			// The strategy writes all output to the stream itself; only success or 1202 is
			// reported.
			CipherStrategy cipherStrategy = CipherContext.getInstance(cipher.name);
			cipherStrategy.encrypt(cipher, inputStream, outputStream);
			retData.m_errno = 0;
		} catch (KcException e1) {
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			e1.printStackTrace(pw);
			String msg = sw.toString();
			LogUtil.error("cipherEncrypt:" + (msg));
			retData.m_errno = 1202;
		}
		return retData;
	}
	
	/**
	 * 数据解密（根据解密对象配制）
	 * @param cipher
	 * @param b64EncData
	 * @return
	 */
	public SvsResultData cipherDecrypt(Cipher cipher, String b64EncData, String ciphername) {
		LogUtil.info("do cipherDecrypt(Cipher cipher, String b64EncData, String ciphername)");
		SvsResultData retData = new SvsResultData();
		if (StringUtil.isEmpty(b64EncData) || cipher==null) {
			retData.m_errno = 1204;
			return retData;
		}
		// A Cipher without a name takes ciphername; an existing name is kept.
		if (StringUtil.isEmpty(cipher.name)) {
			cipher.name = ciphername;
		}
		return this.cipherDecrypt(cipher, b64EncData);
	}
	
	/**
	 * 数据解密（根据解密对象配制）
	 * @param cipher
	 * @param b64EncData
	 * @return
	 */
	public SvsResultData cipherDecrypt(Cipher cipher, String b64EncData) {
		LogUtil.info("do cipherDecrypt(Cipher cipher, String b64EncData)");
		SvsResultData retData = new SvsResultData();
		if (StringUtil.isEmpty(b64EncData) || cipher==null) {
			retData.m_errno = 1204;
			return retData;
		}
		
		// Routing by the current cipher position, as in cipherEncrypt.
		if (isCipherPositionAtServer()) {
			return this.cipherDecryptAtServer(cipher, b64EncData);
		} else {
			return this.cipherDecryptAtClient(cipher, b64EncData);
		}
	}
	
	/**
	 * 数据解密（服务端）
	 * @param cipher
	 * @param b64EncData
	 * @return
	 */
	public SvsResultData cipherDecryptAtServer(Cipher cipher, String b64EncData,String serviceName) {
		LogUtil.info("do symmDecrypt");

		// The key id and the ciphertext are both required (1101).
		if ((cipher == null) || (cipher.keyId == null) || (b64EncData == null)) {
			SvsResultData result = new SvsResultData();
			result.m_errno = 1101;
			LogUtil.error("errno:" + result.m_errno);
			return result;
		}

		// One-shot decryption with the stored key; the plaintext comes back decoded in
		// m_originData.
		SymmDecryptReqModel model = new SymmDecryptReqModel();
		model.setKeyId(cipher.keyId);
		model.setB64EncData(b64EncData);
		if (StringUtil.isNotEmpty(serviceName)) {
			model.setServiceName(serviceName);
		}
		if (StringUtil.isNotEmpty(cipher.paddingType)) {
			model.setCipherPadding(cipher.paddingType);
		}
		
		SvsResultData result = this.getSvsResultData(client.sendAndRecv(model));

		LogUtil.info("errno:" + result.m_errno);
		
		return result;
	}

    //------------------------------- cipherDecryptAtServer ----start
    /**
     * 解密获得原文
     * @param cipher		密钥结构
     * @param b64EncData	数据(base64编码)
     */
    public SvsResultData cipherDecryptAtServer( Cipher cipher, String b64EncData)
    {
        // Uses the default service node.
        return cipherDecryptAtServer( cipher, b64EncData, null );
    }
    
    public SvsResultData cipherDecryptAtClient( Cipher cipher, String b64EncData)
    {
    	LogUtil.info("do cipherDecryptAtClient");
    	LogUtil.info(":b64EncData" +b64EncData);
        SvsResultData result = new SvsResultData();
        // The raw key must be on the Cipher, so a Cipher created at server position (keyId only)
        // is rejected with 1204.
        if(StringUtil.isEmpty(b64EncData) || cipher == null || StringUtil.isEmpty(cipher.key)){
               result.m_errno = 1204;
               LogUtil.error("errno :"+result.m_errno);
        return result;
       }
        
        LogUtil.info("cipher name:"+cipher.name);
           
        try {
			// b64SignedDataFormat checks the base64 alphabet and adds missing '=' padding before
			// decoding. Invalid characters return its error number, 1112.
			b64EncData = b64SignedDataFormat(b64EncData);
		} catch (Svs2ClientException e) {
			result.m_errno = e.getErrorNo();
			LogUtil.error("b64SignedDataFormat :"+result.m_errno);
			return result;
		}
        
    	try {
			 CipherStrategy cipherStrategy =  CipherContext.getInstance(cipher.name);
			// The decrypted bytes go to m_originData; a strategy failure gives 1203.
			byte[]  decData = cipherStrategy.decrypt(cipher, base64Decode(b64EncData.getBytes()));
    		 result.m_errno = 0;
             result.m_originData = decData;
             return result;
		} catch (KcException e) {
		    StringWriter sw = new StringWriter();
		    PrintWriter pw = new PrintWriter(sw);
		    e.printStackTrace(pw);
		    String msg = sw.toString();
		    LogUtil.error("cipherDecryptAtClient:"+msg);
		    result.m_errno = 1203;
		 
		    return result;
		}
    }
    
    public SvsResultData cipherDecrypt( Cipher cipher,  InputStream inputStream,  OutputStream outputStream)
    {
    	// The server stream path uses the default service node.
    	if (isCipherPositionAtServer()) {
    		 return cipherDecryptAtServer( cipher,  inputStream,  outputStream,null);
    		
    	} else {
    		  return  cipherDecryptAtClient( cipher,  inputStream,  outputStream);
    	}
    }
    
    public SvsResultData cipherDecryptAtClient( Cipher cipher,  InputStream inputStream, OutputStream outputStream)
    {
    	LogUtil.info("do cipherDecrypt");
        SvsResultData result = new SvsResultData();
        // Unlike the byte-array form, only the name is checked here; the key is not checked before
        // the strategy runs.
        if(cipher == null || inputStream == null || outputStream == null|| cipher.name == null ){
        result.m_errno = 1204;
        return result;
       }
        LogUtil.info("cipher name:"+cipher.name);
        try {
			 // The strategy reads the whole input and writes plaintext to the output stream;
			 // failures give 1203.
			 CipherStrategy cipherStrategy =  CipherContext.getInstance(cipher.name);
    		 cipherStrategy.decrypt(cipher, inputStream, outputStream);
    		 result.m_errno = 0;
             return result;
		} catch (KcException e) {
		    StringWriter sw = new StringWriter();
		    PrintWriter pw = new PrintWriter(sw);
		    e.printStackTrace(pw);
		    String msg = sw.toString();
		    LogUtil.error("cipherDecrypt:"+msg);
		    result.m_errno = 1203;
		    return result;
		}
    }
    //------------------------------- cipherDecryptAtServer ----end

    //------------------------------- publicKeyEncrypt ----start
    public SvsResultData publicKeyEncrypt( Cipher cipher,  String certId)
    {
        // A null cipher gives 1204; otherwise the default service node is used.
        if (cipher != null) {
            return publicKeyEncrypt( cipher, certId, null );
        }
        SvsResultData result = new SvsResultData();
        result.m_errno = 1204;
        return result;
    }
    
    public SvsResultData publicKeyEncrypt( Cipher cipher,  String certId,  String serviceName)
    {
    	// At server position only the key id is sent, and the server wraps the key it holds
    	// (encryptSymmKey).
    	if (isCipherPositionAtServer()) {
    		// 密钥保存在服务端, 只传递密钥标识
    		return encryptSymmKey( certId, cipher.keyId, serviceName );
    	}
        // At client position the raw key bytes are sent to be encrypted with the certificate's
        // public key. A Cipher without a key gives 1204.
        if (cipher != null && !StringUtil.isEmpty(cipher.key)) {
            return publicKeyEncryptEx( cipher.key, certId, serviceName );
        }
        SvsResultData result = new SvsResultData();
        result.m_errno = 1204;
        return result;
    }
    
    public SvsResultData publicKeyEncryptEx( byte[] oriData,  String certId)
    {
        return publicKeyEncryptEx( oriData, certId, null );
    }
    
    public SvsResultData publicKeyEncryptEx( byte[] oriData,  String certId,  String serviceName)
    {
        // The lookup type comes from isDN: DN when it matches, alias otherwise. A hex serial is
        // never chosen by this overload.
        CertFindTypeEnum certFindTypeEnum = CertFindTypeEnum.Alias;
        if (isDN(certId)) {
            certFindTypeEnum = CertFindTypeEnum.DN;
        }
        return publicKeyEncryptEx( oriData, certId, certFindTypeEnum, serviceName );
    }
    
    public SvsResultData publicKeyEncryptEx( byte[] oriData,  String certFindTypeValue,  CertFindTypeEnum certFindTypeEnum,  String serviceName)
    {
        return publicKeyEncryptEx( oriData, certFindTypeValue, certFindTypeEnum, null, serviceName );
    }
    
    public SvsResultData cdbPublicKeyEncryptByCertBase64( byte[] originData,  String certData)
    {
        return cdbPublicKeyEncryptByCertBase64( originData, certData, null );
    }
    
    public SvsResultData cdbPublicKeyEncryptByCertBase64( byte[] originData,  String certData,  String serviceName)
    {
        // A null certId and null lookup type force the base64 certificate branch.
        return publicKeyEncryptEx( originData, null, null, certData, serviceName );
    }
    
    public SvsResultData publicKeyEncryptEx( byte[] oriData,  String certId,  CertFindTypeEnum certFindTypeEnum,  String b64Cert,  String serviceName)
    {
    	LogUtil.info("do publicKeyEncryptEx");
    	LogUtil.info("certId:"+certId);
    	LogUtil.info("serviceName:"+serviceName);
        SvsResultData result = new SvsResultData();
        // Empty data gives 1204.
        if (StringUtil.isEmpty(oriData)) {
            result.m_errno = 1204;
            LogUtil.error("publicKeyEncryptEx : 1204");
            return result;
        }
        RawEncryptReqModel model = new RawEncryptReqModel();
        model.setB64OriginData(new String(base64Encode(oriData)));
        // With a certId, the enum decides which single lookup field is set. A null enum sets none,
        // and the request is sent without a certificate selector.
        if (StringUtil.isNotEmpty(certId)) {
        	if (CertFindTypeEnum.DN.equals(certFindTypeEnum)) {
        		model.setCertDn(certId);
        	}
        	if (CertFindTypeEnum.HEX_SN.equals(certFindTypeEnum)) {
        		model.setCertHexSn(certId);
        	}
        	if (CertFindTypeEnum.Alias.equals(certFindTypeEnum)) {
        		model.setCertAlias(certId);
        	}
        } else {
        	// 未指定证书标识时使用传入的证书
        	if (StringUtil.isEmpty(b64Cert)) {
        		result.m_errno = 1101;
        		LogUtil.error("errno:"+result.m_errno);
        		return result;
        	}
        	model.setB64Cert(b64Cert);
        }
        if(StringUtil.isNotEmpty(serviceName)){
        	 model.setServiceName( serviceName );
        }
        
        result = getSvsResultData( client.sendAndRecv(model) );
        // The encrypted result in m_b64EncData is also copied into m_b64EvpData, so callers
        // reading either field see the same value.
        result.m_b64EvpData = result.m_b64EncData;
        LogUtil.info("errno:"+result.m_errno);
        LogUtil.info("b64EvpData:"+result.m_b64EncData);
        return result;
    }
    //------------------------------- publicKeyEncrypt ----end

    //------------------------------- privateKeyDecrypt ----start
    public Cipher privateKeyDecrypt( String b64EvpData,  String certId)
    {
        return privateKeyDecrypt( b64EvpData, certId, null );
    }
    
    public Cipher privateKeyDecrypt( String b64EvpData,  String certId,  String serviceName)
    {
    	LogUtil.info("do privateKeyDecrypt");
    	LogUtil.info("b64EvpData:"+b64EvpData);
    	LogUtil.info("certId:"+certId);
        // Returns null, not an error result, when the envelope or the certificate id is empty.
        if (StringUtil.isEmpty(b64EvpData) || StringUtil.isEmpty(certId)) {
            return null;
        }
        Cipher cipher = new Cipher();
        // At server position the envelope is unwrapped into a server-held key, and only its id
        // goes on the Cipher; a server failure returns null.
        if (isCipherPositionAtServer()) {
        	// 密钥保存在服务端, 只取回密钥标识
        	SvsResultData resultData = decryptSymmKey( certId, b64EvpData, serviceName );
        	if (resultData.m_errno != 0) {
        		return null;
        	}
        	cipher.keyId = resultData.m_symmKeyId;
        } else {
        	// At client position the key bytes themselves go on the Cipher. A server failure
        	// leaves cipher.key null instead of returning null.
        	cipher.key = privateKeyDecryptEx( b64EvpData, certId, serviceName );
        }
        return cipher;
    }
    
    public byte[] privateKeyDecryptEx( String b64EvpData,  String certId)
    {
        // Only the decrypted bytes are returned; the error number is dropped, so a failure shows
        // as null.
        SvsResultData result = privateKeyDecryptEx1( b64EvpData, certId );
        return result.m_originData;
    }
    
    public byte[] privateKeyDecryptEx( String b64EvpData,  String certId,  String serviceName)
    {
        SvsResultData result = privateKeyDecryptEx1( b64EvpData, certId, serviceName );
        return result.m_originData;
    }
    
    public SvsResultData privateKeyDecryptEx1( String b64EvpData,  String certId)
    {
        return privateKeyDecryptEx1( b64EvpData, certId, null );
    }
    
    public SvsResultData privateKeyDecryptEx1( String b64EvpData,  String certId,  String serviceName)
    {
        // The empty sn means only certId chooses the key.
        return privateKeyDecryptEx1( b64EvpData, certId, "", serviceName );
    }
    
    public SvsResultData privateKeyDecryptEx1( String b64EvpData,  String certId,  String sn,  String serviceName)
    {
    	LogUtil.info("do privateKeyDecryptEx1");
    	LogUtil.info("b64EvpData:"+b64EvpData);
    	LogUtil.info("certId:"+certId);
    	LogUtil.info("serviceName:"+serviceName);
        // Returns null, not a result object, when the data is empty or both certId and sn are
        // empty. Callers that read fields straight from the result therefore need a null check.
        if (StringUtil.isEmpty(b64EvpData) || (StringUtil.isEmpty(certId) && StringUtil.isEmpty(sn))) {
            return null;
        }
        
        RawDecryptReqModel model = new RawDecryptReqModel();
        model.setB64EncData(b64EvpData);
        // certId goes through two independent tests, so more than one field can be set. A DN sets
        // certDn, an all-hex id sets certHexSn, and only an id that is neither goes as an alias.
        // An alias made only of hex digits, such as "A1B2", is therefore sent as a serial number.
        if (StringUtil.isNotEmpty(certId)) {
        	if (isDN(certId)) {
        		model.setCertDn(certId);
        	}
        	if (isHexString(certId)) {
        		model.setCertHexSn(certId);
        	}
        	if (!isDN(certId) && !isHexString(certId)) {//别名
        		model.setCertAlias(certId);
        	}
        }
        // An explicit sn is applied after the certId tests, so it replaces any hex serial derived
        // from certId.
        if (StringUtil.isNotEmpty(sn)) {
        	model.setCertHexSn(sn);
        }
        if(StringUtil.isNotEmpty(serviceName)){
        	 model.setServiceName( serviceName );
        }
        // PIN precedence is the same as for signing; the per-certificate lookup uses certId even
        // when the key is selected by sn.
        if (StringUtil.isNotEmpty(this.keyPin)) 
        {
        	model.setKeyPin(this.keyPin);
        } else if (StringUtil.isNotEmpty(this.privKeyPasswd.get(certId))) 
        {// 检查是否有证书口令设置
        	model.setKeyPin(this.privKeyPasswd.get(certId));
        }
        
        SvsResultData result = getSvsResultData( client.sendAndRecv(model) );
        LogUtil.info("errno:"+result.m_errno);
        if (StringUtil.isEmpty(result.m_originData)) {
        	return result;
        }
        return result;
    }
    
    public SvsResultData privateKeyDecryptEx1( String b64EvpData,  String certFindTypeValue,  CertFindTypeEnum certFindTypeEnum,  String serviceName)
    {
    	LogUtil.info("do privateKeyDecryptEx1");
    	LogUtil.info("b64EvpData:"+b64EvpData);
    	LogUtil.info("certFindTypeValue:"+certFindTypeValue);
    	LogUtil.info("certFindTypeEnum:"+(null == certFindTypeEnum ? null : certFindTypeEnum.name()));
    	LogUtil.info("serviceName:"+serviceName);
        // Returns null when any of the three inputs is missing.
        if (StringUtil.isEmpty(b64EvpData) || StringUtil.isEmpty(certFindTypeValue) || null == certFindTypeEnum) {
            return null;
        }
        
        RawDecryptReqModel model = new RawDecryptReqModel();
        model.setB64EncData(b64EvpData);
        // Exactly one lookup field is set, according to the enum.
        if (CertFindTypeEnum.Alias.equals(certFindTypeEnum)) {
        	model.setCertAlias(certFindTypeValue);
        }
        if (CertFindTypeEnum.HEX_SN.equals(certFindTypeEnum)) {
        	model.setCertHexSn(certFindTypeValue);
        }
        if (CertFindTypeEnum.DN.equals(certFindTypeEnum)) {
        	model.setCertDn(certFindTypeValue);
        }
        if(StringUtil.isNotEmpty(serviceName)){
        	 model.setServiceName( serviceName );
        }
        // The per-certificate PIN is looked up by the lookup value, whatever its type.
        if (StringUtil.isNotEmpty(this.keyPin)) 
        {
        	model.setKeyPin(this.keyPin);
        } else if (StringUtil.isNotEmpty(this.privKeyPasswd.get(certFindTypeValue))) 
        {// 检查是否有证书口令设置
        	model.setKeyPin(this.privKeyPasswd.get(certFindTypeValue));
        }
        
        SvsResultData result = getSvsResultData( client.sendAndRecv(model) );
        LogUtil.info("errno:"+result.m_errno);
        if (StringUtil.isEmpty(result.m_originData)) {
        	return result;
        }
        return result;
    }
    //------------------------------- privateKeyDecrypt ----end
    
    private void assembleFindCertReq( FindCertReq findCertReq,  String certFindTypeValue,  CertFindTypeEnum certFindTypeEnum)
    {
        if (CertFindTypeEnum.Alias.equals(certFindTypeEnum)) {
        	findCertReq.setCertAlias(certFindTypeValue);
        }
        if (CertFindTypeEnum.HEX_SN.equals(certFindTypeEnum)) {
        	findCertReq.setCertAlias(certFindTypeValue);
        }
        if (CertFindTypeEnum.DN.equals(certFindTypeEnum)) {
        	findCertReq.setCertAlias(certFindTypeValue);
        }
    }

	//------------------------------- tsSign ----start
	public SvsResultData tsSign( byte[] originData,  String certId)
    {
        return tsSign( originData, certId, null );
    }
    
    public SvsResultData tsSign( byte[] originData,  String certId,  String serviceName)
    {
        // -1 becomes an empty hash name without a warning.
        return tsSign( originData, -1, certId, serviceName );
    }
    
    public SvsResultData tsSign( byte[] originData, int signAlg,  String certId,  String serviceName)
    {
        return tsSign( originData, null, signAlg, certId, serviceName );
    }
    
    public SvsResultData tsSignByHash( byte[] originHashData,  String certId)
    {
        // Hash-only variant: the original data is null, so only the hash is sent.
        return tsSign( null, originHashData, -1, certId, null );
    }
    
    public SvsResultData tsSignByHash( byte[] originHashData,  String certId,  String serviceName)
    {
        return tsSign( null, originHashData, -1, certId, serviceName );
    }
    
    public SvsResultData tsSignByHash( byte[] originHashData, int signAlg,  String certId,  String serviceName)
    {
        return tsSign( null, originHashData, signAlg, certId, serviceName );
    }
    
    public SvsResultData tsSignByFile( String filePath,  String certId)
    {
        return tsSignByFile( filePath, -1, certId, null );
    }
    
    public SvsResultData tsSignByFile( String filePath, int signAlg,  String certId,  String serviceName)
    {
    	LogUtil.info("do signTSByFile");
    	LogUtil.info("filePath:"+filePath);
    	byte[] oriData;
        try {
			// The whole file is read into memory. A read failure gives 1216 with the I/O message.
			oriData = FileUtil.readFileToByteArray(filePath);
		} catch (IOException e) {
			  SvsResultData result = new SvsResultData();
		      result.m_errno = 1216;
		      result.m_message = e.getMessage();
		      LogUtil.error("errno:"+result.m_errno);
	          return result;
	    }
        return tsSign( oriData, null, signAlg, certId, serviceName );
    }
    
    public SvsResultData tsSign( byte[] originData, byte[] originHashData, int signAlg,  String certId, String serviceName)
    {
    	LogUtil.info("do signTS:");
    	LogUtil.info("signAlg:"+signAlg);
    	LogUtil.info("certId:"+certId);
    	LogUtil.info("tsaServiceName:"+serviceName);
        // At least one of data or hash is needed (1208). When both are given, both are sent.
        if (null == originData && null == originHashData) {
            SvsResultData result = new SvsResultData();
            result.m_errno = 1208;
            LogUtil.error("errno:"+result.m_errno);
            return result;
        }

        TssTsReqModel tsReqModel = new TssTsReqModel();
        // The hash and the data are each sent base64-encoded in the inner timestamp request, and
        // each is logged.
        if (null != originHashData) {
        	tsReqModel.setB64HashedMsg(new String(base64Encode(originHashData)));
        	LogUtil.info("originHashData(base64):"+new String(base64Encode(originHashData)));
        }
        if (null != originData) {
        	tsReqModel.setB64OriData(new String(base64Encode(originData)));
        	LogUtil.info("originData(base64):"+new String(base64Encode(originData)));
        }
        tsReqModel.setHasCert("1");

        TssTsSignerReqModel model = new TssTsSignerReqModel();
        // signAlg goes through digestAlgID2Name, so -1 sends an empty name.
        model.setSignHashAlg(digestAlgID2Name(signAlg));
        model.setTsReq(tsReqModel);
     
        if (StringUtil.isNotEmpty(this.keyPin)) 
        {
        	model.setKeyPin(this.keyPin);
        } else if (StringUtil.isNotEmpty(this.privKeyPasswd.get(certId))) 
        {// 检查是否有证书口令设置
        	model.setKeyPin(this.privKeyPasswd.get(certId));
        }
        // An empty certId sends an empty alias; otherwise '=' decides alias versus DN.
        if(StringUtil.isEmpty(certId)){
        	model.setCertAlias("");
        }else if(certId.indexOf("=")== -1){//别名
        	model.setCertAlias(certId);
        }else{//DN
        	model.setCertDn(certId);
        }
        if(StringUtil.isNotEmpty(serviceName)){
        	 model.setServiceName( serviceName );
        }
        
                
        SvsResultData result = getSvsResultData( client.sendAndRecv(model) );
        // errno is forced to 0 when the response has a sid, a timestamp response and a
        // certificate, whatever errorCode it carried.
        if( StringUtil.isNotEmpty( result.sid ) && StringUtil.isNotEmpty( result.b64TsResp ) && StringUtil.isNotEmpty( result.m_b64Cert) )
        {
            result.m_errno = 0;
        }
        LogUtil.info("errno:"+result.m_errno);
        return result;
    }
    //------------------------------- tsSign ----end
    
    
    //------------------------------- tsVerifySign ----start
    public SvsResultData tsVerifySign( String b64TsResp,  byte[] originData,  String certId)
    {
        return tsVerifySign( b64TsResp, originData, certId, null );
    }
    
    
    public SvsResultData tsVerifySign( String b64TsResp, byte[] originData,  String certId, String serviceName)
    {
    	LogUtil.info("do signTS:");
    	LogUtil.info("b64TsResp:"+b64TsResp);
    	LogUtil.info("certId:"+certId);
    	LogUtil.info("tsaServiceName:"+serviceName);
        // Both the timestamp response and the original data are required (1209).
        if( StringUtil.isEmpty(b64TsResp) || StringUtil.isEmpty(originData) )
        {
            SvsResultData result = new SvsResultData();
            result.m_errno = 1209;
            LogUtil.error("errno:"+result.m_errno);
            return result;
        }
        
        
        TssTsVerifierReqModel model = new TssTsVerifierReqModel();
        model.setB64TsResp(b64TsResp);
        if( null != originData )
            model.setB64OriData(new String(base64Encode(originData)));
        
        // Same alias/DN rule as tsSign, with an empty alias for a missing id.
        if(StringUtil.isEmpty(certId)){
        	model.setCertAlias("");
        }else if(certId.indexOf("=")== -1){//别名
        	model.setCertAlias(certId);
        }else{//DN
        	model.setCertDn(certId);
        }
        if(StringUtil.isNotEmpty(serviceName)){
     	   model.setServiceName( serviceName );
        }
        LogUtil.info("originData(base64):"+new String(base64Encode(originData)));
        
        SvsResultData result = getSvsResultData( client.sendAndRecv(model) );
        LogUtil.info("errno:"+result.m_errno);
        return result;
    }
    //------------------------------- tsVerifySign ----end
    
    
    //------------------------------- parsePkcs7Sign ----start
    public SvsResultData parsePkcs7Sign(String b64P7Data) {
    	LogUtil.info("do parsePkcs7Sign");
    	LogUtil.info("b64P7Data:"+b64P7Data);
        SvsResultData result = new SvsResultData();

        int keyLen = -1;
        // Null input gives 1101 with a message; an empty string goes on to parsing and fails
        // there.
        if (null == b64P7Data) {
            result.m_errno = 1101;
            result.m_message = "b64P7Data is null";
            return result;
        }

        // Parsed entirely on the client, with no request. The base64 is decoded with whitespace
        // removed, then read as ContentInfo and SignedData.
        byte[] derData = base64Decode(b64P7Data.getBytes());
        ASN1InputStream bIn = new ASN1InputStream(new ByteArrayInputStream(derData));
        try {
            com.meltevo.kgsp.bc.asn1.pkcs.ContentInfo cinfo = com.meltevo.kgsp.bc.asn1.pkcs.ContentInfo.getInstance(bIn.readObject());
            SignedData sdata = SignedData.getInstance(cinfo.getContent());
            // # Get Original Data (if not detached PKCS7)
            com.meltevo.kgsp.bc.asn1.pkcs.ContentInfo content = sdata.getContentInfo();
            // Embedded content is taken only when present and non-empty, so a detached signature
            // leaves m_originData null. pkcs7Verify relies on this to tell the two kinds apart.
            if (null != content.getContent()) {
                ASN1OctetString oct = ASN1OctetString.getInstance(content.getContent());
                if (oct.getOctets().length > 0) {
                    result.m_originData = oct.getOctets();
                }
            }

            // # Get X.509 Rsp Cert
            ASN1Set certs = sdata.getCertificates();
            // Only the first certificate of the set is taken; it is copied into both
            // m_b64SignedCert and m_b64Cert.
            if (null != certs) {
                @SuppressWarnings("unchecked")
				Enumeration<Object> ec = certs.getObjects();
                if (ec.hasMoreElements()) {
                    byte[] dercert = X509CertificateStructure.getInstance(ec.nextElement()).getEncoded();
                    result.m_b64SignedCert = new String(base64Encode(dercert));
                    result.m_b64Cert = new String(base64Encode(dercert));
                }
            }

            // # Get Signer Info
            SignerInfo signer = SignerInfo.getInstance(sdata.getSignerInfos().getObjectAt(0));

            // # Get Digest Algorithm
            String digestAlg = signer.getDigestAlgorithm().getAlgorithm().getId();
            // The digest OID is translated through oidMap; an OID not in the map is returned as
            // the dotted string itself.
            result.m_digestAlg = oidMap.get(digestAlg);
            if (null != digestAlg && null == result.m_digestAlg) {
                result.m_digestAlg = digestAlg;
            }

            // # Get Sign Algorithm
            String encDigestAlg = signer.getDigestEncryptionAlgorithm().getAlgorithm().getId();
            String signAlg = oidMap.get(encDigestAlg);
            if(null != result.m_b64Cert && "RSA".equals(signAlg) ){
            }
            
            if ("RSA".equals(signAlg) && keyLen != -1) {
                result.m_signAlg = signAlg + String.valueOf(keyLen);
            } else {
                result.m_signAlg = signAlg;
            }
            // The same fallback applies to the signature algorithm: an unmapped OID is reported as
            // the raw dotted string.
            if (null != encDigestAlg && null == result.m_signAlg) {
                result.m_signAlg = encDigestAlg;
            }

            // # Get Signed Data
            byte[] signedData = signer.getEncryptedDigest().getOctets();
            // m_b64SignedData holds only the raw signature value of the first signer info, not the
            // whole PKCS#7 structure.
            result.m_b64SignedData = new String(base64Encode(signedData));

        } catch (Exception exp) {
            // Any failure, including a missing signer info, gives 1106; the stream is closed
            // before returning.
            result.m_errno = 1106;
            result.m_message = "client parse pkcs7SignData error";
            try {
                bIn.close();
            } catch (Exception ex) {
            }
            return result;
        }

        try {
            bIn.close();
        } catch (Exception ex) {
        }
        result.m_errno = 0;
        return result;
    }
    //------------------------------- parsePkcs7Sign ----end

	public SvsResultData signDataBySM2(byte[] originData) {

		// Signs with the SM2 alias from ClientConfig and the default digest.
		String certId = ClientConfig.getCertSm2Alias();

		return cdbSignData(originData, certId);
	}

	public SvsResultData pkcs7DetachSign(byte[] originData) {
		return pkcs7DetachSign(originData, DigestAlg.DEFAULT);
	}

	public SvsResultData pkcs7DetachSign(byte[] originData, DigestAlg digestAlg) {

		// Uses the RSA alias from ClientConfig; cdbPkcs7DetachSignEx rejects an empty alias with
		// 1208.
		String certId = ClientConfig.getCertRsaAlias();

		return cdbPkcs7DetachSignEx(originData, digestAlg, certId);
	}

	public SvsResultData pkcs7DetachVerify(String b64Pkcs7Data, byte[] originData) {
		return pkcs7DetachVerify(b64Pkcs7Data, originData, DigestAlg.DEFAULT);
	}

	public SvsResultData pkcs7DetachVerify(String b64Pkcs7Data, byte[] originData,
	        DigestAlg digestAlg) {
		return cdbPkcs7DetachVerifyEx(b64Pkcs7Data, digestAlg, originData);
	}

	public SvsResultData pkcs7DetachSignFile(String filename) {
		return pkcs7DetachSignFile(filename, DigestAlg.DEFAULT);
	}

	public SvsResultData pkcs7DetachSignFile(String filename, DigestAlg digestAlg) {
		SvsResultData result = null;

		// An unreadable file gives 1103.
		byte[] fdata = readFile(filename);

		if (null == fdata) {
			result = new SvsResultData();
			result.m_errno = 1103;
			return result;
		}

		return pkcs7DetachSign(fdata, digestAlg);
	}

	public SvsResultData signCmac(byte[] originData, String serviceName) {

		SvsResultData result = null;

		LogUtil.info("do signCmac(byte[] originData, String serviceName)");

		// Empty data gives 1101.
		if (StringUtil.isEmpty(originData)) {
			result = new SvsResultData();
			result.m_errno = 1101;
			LogUtil.error("errno:" + result.m_errno);
			return result;
		}

		SignCmacReqModel model = new SignCmacReqModel();

		if (StringUtil.isNotEmpty(serviceName)) {
			model.setServiceName(serviceName);
			LogUtil.info(":serviceName:" + serviceName);

		}

		// The SHA-256 digest of the data is base64-encoded and sent in place of the data;
		// verifyCmac hashes the same way, so the two stay comparable.
		byte[] digest = DigestUtlis.digest(originData, "SHA-256");
		String b64OriginData = new String(base64Encode(digest));
		LogUtil.info("originData(base64):" + b64OriginData);

		model.setB64OriginData(b64OriginData);

		result = getSvsResultData(client.sendAndRecv(model));
		LogUtil.info("errno:" + result.m_errno);
		return result;
	}

	public SvsResultData signCmac(byte[] originData) {
		return signCmac(originData, null);
	}

	public SvsResultData signCmacFile(String filePath, String serviceName) {

		SvsResultData result = null;

		LogUtil.info("do signCmac(String filePath, String serviceName)");

		LogUtil.info("filePath:" + filePath);

		File file = new File(filePath);

		// A missing file gives 1101.
		if (!file.exists()) {
			result = new SvsResultData();
			result.m_errno = 1101;
			LogUtil.error("errno:" + result.m_errno);
			return result;
		}

		// The file's SHA-256 digest is passed to signCmac, which hashes it again, so the request
		// carries SHA-256(SHA-256(file)). verifyCmacFile does the same, so a file signed here
		// verifies there.
		byte[] digest = DigestUtlis.digest(filePath, "SHA-256");

		return signCmac(digest, serviceName);

	}

	public SvsResultData signCmacFile(String filePath) {

		return signCmacFile(filePath, null);

	}

	public SvsResultData verifyCmac(byte[] originData, String cmacData, String serviceName) {

		SvsResultData result = null;

		LogUtil.info("do verifyCmac");

		if (StringUtil.isEmpty(originData) || StringUtil.isEmpty(cmacData)) {

			result = new SvsResultData();
			result.m_errno = 1101;
			LogUtil.error("errno:" + result.m_errno);
			return result;
		}

		VerifyCmacReqModel model = new VerifyCmacReqModel();

		if (StringUtil.isNotEmpty(serviceName)) {
			model.setServiceName(serviceName);
			LogUtil.info("serviceName:" + serviceName);

		}

		// The same SHA-256 step as signCmac, so the two sides compare the same value.
		byte[] digest = DigestUtlis.digest(originData, "SHA-256");

		String b64OriginData = new String(base64Encode(digest));
		LogUtil.info(":originData(base64):" + b64OriginData);

		model.setB64OriginData(b64OriginData);
		model.setCmacData(cmacData);

		result = getSvsResultData(client.sendAndRecv(model));
		LogUtil.info("errno:" + result.m_errno);
		return result;

	}

	public SvsResultData verifyCmac(byte[] originData, String cmacData) {

		return verifyCmac(originData, cmacData, null);
	}

	public SvsResultData verifyCmacFile(String filePath, String cmacData, String serviceName) {

		SvsResultData result = null;

		LogUtil.info("do verifyCmac(String filePath, String cmacData, String serviceName)");

		LogUtil.info(":filePath:" + filePath);

		File file = new File(filePath);

		if (!file.exists()) {
			result = new SvsResultData();
			result.m_errno = 1101;
			LogUtil.error("errno:" + result.m_errno);
			return result;
		}

		// Same double hashing as signCmacFile.
		byte[] digest = DigestUtlis.digest(filePath, "SHA-256");
		return verifyCmac(digest, cmacData, serviceName);
	}

	public SvsResultData verifyCmacFile(String filePath, String cmacData) {
		return verifyCmacFile(filePath, cmacData, null);
	}

	public SvsResultData validateCert(String b64Cert, String serviceName) {

		SvsResultData result = null;

		LogUtil.info("do validateCert(String b64Cert, String serviceName)");
		LogUtil.info(":b64Cert:" + b64Cert);
		// An empty certificate gives 1101 without a request.
		if (StringUtil.isEmpty(b64Cert)) {
			result = new SvsResultData();
			result.m_errno = 1101;
			LogUtil.error("errno:" + result.m_errno);
			return result;
		}

		ValidateCertReqModel model = new ValidateCertReqModel();

		if (StringUtil.isNotEmpty(serviceName)) {
			model.setServiceName(serviceName);
			LogUtil.info(":serviceName:" + serviceName);
		}

		model.setB64Cert(b64Cert);

		result = getSvsResultData(client.sendAndRecv(model));
		LogUtil.info("errno:" + result.m_errno);
		return result;

	}

	public SvsResultData healthyCheck() {

		// Sends a CheckReqModel with no fields set; the result only carries what the node answers.
		return getSvsResultData(client.sendAndRecv(new CheckReqModel()));
	}

	public SvsResultData uploadCertByBase64(String base64, String bankId) {
		return uploadCertByBase64(base64, bankId, null);
	}

	public SvsResultData uploadCertByBase64(String base64, String bankId, String serviceName) {
		SvsResultData result = null;

		LogUtil.info("base64" + base64);
		LogUtil.info("bankId" + bankId);

		// An empty certificate gives 1101.
		if (StringUtil.isEmpty(base64)) {
			result = new SvsResultData();
			result.m_errno = 1101;
			LogUtil.error("errno:" + result.m_errno);
			return result;
		}

		AddCertReqModel certReq = new AddCertReqModel();
		certReq.setB64Cert(base64);
		// bankId becomes the alias under which the certificate is stored.
		certReq.setCertAlias(bankId);
		if (StringUtil.isNotEmpty(serviceName)) {
			certReq.setServiceName(serviceName);
		}

		return getSvsResultData(client.sendAndRecv(certReq));
	}

	public SvsResultData uploadCertByOrgData(byte[] orgData, String signData, String bankId) {
		return uploadCertByOrgData(orgData, signData, bankId, null);
	}

	public SvsResultData uploadCertByOrgData(byte[] orgData, String signData, String bankId,
	        String serviceName) {
		SvsResultData result = null;

		LogUtil.info("orgData:" + Base64.toBase64String(orgData));
		LogUtil.info("signData" + signData);
		LogUtil.info("bankId" + bankId);

		// Both the signature and the original data are required (1101).
		if (StringUtil.isEmpty(signData) || StringUtil.isEmpty(orgData)) {
			result = new SvsResultData();
			result.m_errno = 1101;
			LogUtil.error("errno:" + result.m_errno);
			return result;
		}

		// The detached signature over orgData must verify first. Any failure is reported as 1209,
		// and the server's own code is dropped.
		result = cdbPkcs7DetachVerifyEx(signData, orgData);

		if (result.m_errno != 0) {
			result = new SvsResultData();
			result.m_errno = 1209;
			LogUtil.error("errno:" + result.m_errno);
			return result;
		}

		AddCertReqModel certReq = new AddCertReqModel();
		// The certificate to upload is the first one embedded in the signature, extracted locally
		// by parsePkcs7Sign.
		certReq.setB64Cert(parsePkcs7Sign(signData).m_b64Cert);
		certReq.setCertAlias(bankId);
		if (StringUtil.isNotEmpty(serviceName)) {
			certReq.setServiceName(serviceName);
		}
		return getSvsResultData(client.sendAndRecv(certReq));

	}

	/**
	 * 删除证书
	 * 
	 * @param orgData  原数据
	 * @param signData p7格式签名数据
	 * @return
	 */
	public SvsResultData deleteCertByOrgData(byte[] orgData, String signData) {
		return deleteCertByOrgData(orgData, signData, null);
	}

	public CertInfo parseX509Cert(byte[] cert) {
		LogUtil.info("do parseX509Cert");
		LogUtil.info("b64cert:" + new String(base64Encode(cert)));

		KcCertStore certStore = null;

		try {
			// The raw bytes go to the cert store factory; a parse failure is logged and null is
			// returned.
			certStore = KcCertStoreFactory.createCertStore(cert);
		} catch (KcException e) {
			LogUtil.error("parseX509Cert error: " + e.getMessage());
			return null;
		}
		X509CertificateHolder x509cert = certStore.getCert();

		CertInfo cr = new CertInfo();

		X500Name certDn = x509cert.getSubject();
		// cn takes the first value returned by X500NameUtil.getCn for the subject.
		String[] cns = X500NameUtil.getCn(certDn);

		cr.dn = certDn.toString();
		cr.cn = cns[0];

		// The serial is given both in decimal and as hex of its two's-complement bytes. Serial 255
		// gives "255", and its bytes are 0x00 0xFF because toByteArray adds a sign byte.
		cr.sn = x509cert.getSerialNumber().toString();
		cr.snHex = HexUtils.bytesToHex(x509cert.getSerialNumber().toByteArray());

		cr.issuer = x509cert.getIssuer().toString();

		// Validity dates are formatted in the JVM default time zone.
		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		cr.start = sf.format(x509cert.getNotBefore());
		cr.end = sf.format(x509cert.getNotAfter());

		cr.keyAlg = certStore.getKeyAlgName();

		// certificates without extensions have no extension block
		if (x509cert.getExtensions() != null) {
			// Every extension present is copied, whatever its criticality.
			ASN1ObjectIdentifier[] oids = x509cert.getExtensions().getExtensionOIDs();
			for (ASN1ObjectIdentifier oid : oids) {
				String key = oid.getId();
				// Values are the contents of the extnValue octet string, still DER-encoded, keyed
				// by dotted OID.
				byte[] value = x509cert.getExtension(oid).getExtnValue().getOctets();
				cr.extension.put(key, value);
			}
		}

		return cr;

	}

	public String parseX509Cert(String b64cert, String tag) {
		LogUtil.info("do parseX509Cert");
		if (null == b64cert || null == tag) {
			return null;
		}

		LogUtil.info("b64cert:" + b64cert);
		LogUtil.info("tag:" + tag);
		// The base64 text's bytes go to the same parser, which receives them as given.
		CertInfo cr = parseX509Cert(b64cert.getBytes());
		if (cr == null) {
			return null;
		}

		// Tags are compared case-insensitively; an unknown tag returns null.
		if (tag.equalsIgnoreCase("DN")) {
			return cr.dn;
		}

		if (tag.equalsIgnoreCase("CN")) {
			return cr.cn;
		}

		if (tag.equalsIgnoreCase("SN")) {
			return cr.sn;
		}

		if (tag.equalsIgnoreCase("SN_HEX")) {
			return cr.snHex;
		}

		if (tag.equalsIgnoreCase("ISSUER")) {
			return cr.issuer;
		}

		if (tag.equalsIgnoreCase("START")) {
			return cr.start;
		}

		if (tag.equalsIgnoreCase("END")) {
			return cr.end;
		}

		if (tag.equalsIgnoreCase("KEYALG")) {
			return cr.keyAlg;
		}

		return null;
	}

	public byte[] parseX509CertExtensionByOid(String b64cert, String oid) {

		LogUtil.info("do parseX509CertExtensionByOid");

		if (null == b64cert || null == oid) {
			return null;
		}

		LogUtil.info("b64cert:" + b64cert);
		LogUtil.info("oid:" + oid);
		CertInfo cr = parseX509Cert(b64cert.getBytes());
		if (cr == null) {
			return null;
		}

		// Returns null when the certificate has no extension with that OID.
		return cr.extension.get(oid);
	}

	public int verifyCert(String b64cert) {
		return verifyCert(b64cert, null);
	}

	public int verifyCert(String b64Cert, String serviceName) {
		// An empty certificate returns 1101 directly.
		if (StringUtil.isEmpty(b64Cert)) {
			return 1101;
		}

		CertStatusReqModel model = new CertStatusReqModel();
		model.setB64Cert(b64Cert);
		if (StringUtil.isNotEmpty(serviceName)) {
			model.setServiceName(serviceName);
		}

		SvsResultData result = getSvsResultData(client.sendAndRecv(model));

		// Only the error number from the certificate status response is returned.
		return result.m_errno;
	}

	public byte[] parseX509CertExt(String b64cert, String oid) throws Svs2ClientException {

		// The certificate is parsed locally; a DER parse failure throws 1107.
		byte[] derData = base64Decode(b64cert.getBytes());

		ASN1InputStream bIn = new ASN1InputStream(new ByteArrayInputStream(derData));

		X509CertificateStructure x509cert = null;
		try {
			x509cert = X509CertificateStructure.getInstance(bIn.readObject());
		} catch (Exception exp) {
			throw new Svs2ClientException(1107);
		}

		X509Extensions exts = x509cert.getTBSCertificate().getExtensions();

		X509Extension ext = exts.getExtension(new DERObjectIdentifier(oid));

		// Returns the extension's value octets.
		return ext.getValue().getOctets();

	}

	/**
	 * 填充数据
	 * 
	 * @param data          原始数据
	 * @param paddingLength 补全位数
	 * @param paddingType   填充方式:PADDING_ZERO,PADDING_PKCS7
	 * @return 填充后的数据
	 */
	private byte[] padding(byte[] data, int paddingLength, String paddingType) {

		byte padByte = (byte) 0x00;
		// Always adds between 1 and paddingLength bytes. With 16-byte blocks, 20 bytes of data get
		// 16 - 4 = 12; data already a multiple of 16 gets a whole extra block of 16.
		int num = paddingLength - (data.length % paddingLength);

		if (paddingType.equals("PADDING_PKCS7")) {
			// PKCS#7 writes the pad count into every pad byte (12 gives 0x0C); zero padding writes
			// 0x00.
			padByte = (byte) num;
		}

		byte[] formatdata = new byte[data.length + num];
		// 复制原始数据
		System.arraycopy(data, 0, formatdata, 0, data.length);

		// 填充byte
		Arrays.fill(formatdata, data.length, formatdata.length, padByte);

		return formatdata;
	}

	/**
	 * 去除填充
	 * 
	 * @param data        原始数据
	 * @param paddingType 填充方式:PADDING_ZERO，PADDING_PKCS7
	 * @return 去除填充后的数据
	 */
	private byte[] unpadding(byte[] data, String paddingType) {
		int patchLength = 0;

		if (paddingType.equals("PADDING_ZERO")) {
			// Zero padding strips every trailing zero byte, including zeros that belonged to the
			// data.
			for (int i = data.length - 1; i >= 0; i--) {
				if (data[i] == 0) {
					patchLength++;
				} else {
					break;
				}
			}

			if (patchLength == 0) {
				return data;
			}

		} else if (paddingType.equals("PADDING_PKCS7")) {
			// PKCS#7 reads the count from the last byte: a final 0x0C removes 12 bytes.
			patchLength = data[data.length - 1];
		}

		byte[] formatdata = new byte[data.length - patchLength];
		System.arraycopy(data, 0, formatdata, 0, formatdata.length);
		return formatdata;
	}

	protected SvsResultData getSvsResultData(BaseRespModel respModel) {
		// The JSON conversion lets every response model type share one field-by-field extraction.
		return getSvsResultData((JSONObject) JSONObject.toJSON(respModel));
	}

	protected SvsResultData getSvsResultData(JSONObject obj) {
		return getSvsResultData(obj, null);
	}

	protected SvsResultData getSvsResultData(JSONObject obj, SvsResultData result) {
		LogUtil.info("] 开始解析响应");
		// The whole response JSON is logged at info level.
		LogUtil.info("%s", obj.toJSONString());

		// A passed-in result is updated in place, so fields already set survive when the response
		// lacks them.
		if (null == result) {
			result = new SvsResultData();
		}

		// An empty response returns with errno still at -1, the SvsResultData default.
		if (StringUtil.isEmpty(obj)) {
			return result;
		}

		/**
		 * 从json中获取变量
		 */
		String b64Cert = obj.getString("b64Cert");
		if (null != b64Cert) {
			result.m_b64Cert = b64Cert;
		}

		String b64CipherData = obj.getString("b64CipherData");
		if (null != b64CipherData) {
			result.m_b64CipherData = b64CipherData;
		}

		String b64EvpData = obj.getString("b64EvpData");
		if (null != b64EvpData) {
			result.m_b64EvpData = b64EvpData;
		}

		String b64SignedData = obj.getString("b64SignedData");
		if (null != b64SignedData) {
			result.m_b64SignedData = b64SignedData;
		}
		// b64SignedMessage, from PKCS#7 responses, is applied after b64SignedData, so it wins when
		// both are present; either way the value lands in m_b64SignedData.
		String b64SignedMessage = obj.getString("b64SignedMessage");
		if (null != b64SignedMessage) {
			result.m_b64SignedData = b64SignedMessage;
		}

		String b64EncData = obj.getString("b64EncData");
		if (null != b64EncData) {
			result.m_b64EncData = b64EncData;
		}

		Integer certCnt = obj.getInteger("Integer");
		if (null != certCnt) {
			result.m_certCnt = certCnt;
		}

		// Here certs is read as an array of plain strings, unlike getCertsInfo, which reads each
		// entry as an object and picks one field.
		JSONArray certs = obj.getJSONArray("certs");
		if (null != certs) {
			ArrayList<String> list = new ArrayList<>();
			for (int i = 0; i < certs.size(); i++) {
				list.add(certs.getString(i));
			}
			result.m_certs = list;
		}

		String digestAlg = obj.getString("digestAlg");
		if (null != digestAlg) {
			result.m_digestAlg = digestAlg;
		}

		// A missing errorCode leaves -1, so success always needs an explicit 0 from the server.
		Integer errno = obj.getInteger("errorCode");
		if (null != errno) {
			result.m_errno = errno;
		}

		Integer msgId = obj.getInteger("msgId");
		if (null != msgId) {
			result.m_msgId = msgId;
		}

		// Original data may come under either b64OriginData or b64Oridata. It is decoded here, so
		// m_originData always holds raw bytes.
		String b64OriginData = obj.getString("b64OriginData");
		if (null == b64OriginData) {
			b64OriginData = obj.getString("b64Oridata");
		}
		if (null != b64OriginData) {
			result.m_originData = Base64.decode(b64OriginData);
		}

		String signAlg = obj.getString("signAlg");
		if (null != signAlg) {
			result.m_signAlg = signAlg;
		}

		String message = obj.getString("message");
		if (null != message) {
			result.m_message = message;
		}

		String serviceVersion = obj.getString("serviceVersion");
		if (null != serviceVersion) {
			result.m_serviceVersion = serviceVersion;
		}

		String hexRandom = obj.getString("hexRandom");
		if (null != hexRandom) {
			result.m_hexRandom = hexRandom;
		}

		String b64TsReq = obj.getString("b64TsReq");
		if (null != b64TsReq) {
			result.b64TsReq = b64TsReq;
		}

		String b64TsResp = obj.getString("b64TsResp");
		if (null != b64TsResp) {
			result.b64TsResp = b64TsResp;
		}

		String sid = obj.getString("sid");
		if (null != sid) {
			result.sid = sid;
		}

		// Timestamp sub-objects are bound directly to their model classes.
		TssTsRespModel tsResp = obj.getObject("tsResp", TssTsRespModel.class);
		if (null != tsResp) {
			result.tsResp = tsResp;
		}

		TssTsInfoModel tsInfo = obj.getObject("tsInfo", TssTsInfoModel.class);
		if (null != tsInfo) {
			result.tsInfo = tsInfo;
		}

		TssTsTokenModel tsToken = obj.getObject("tsToken", TssTsTokenModel.class);
		if (null != tsToken) {
			result.tsToken = tsToken;
		}

		// The client version is stamped on every result; version() caches after its first
		// successful read.
		result.m_clientVersion = version();

		String cmacData = obj.getString("cmacData");
		if (null != cmacData) {
			result.m_cmacData = cmacData;
		}

		// The server's keyId becomes m_symmKeyId, which newCipherAtServer and privateKeyDecrypt
		// put on a Cipher.
		String keyId = obj.getString("keyId");
		if (null != keyId) {
			result.m_symmKeyId = keyId;
		}

		String b64SymmCtx = obj.getString("b64SymmCtx");
		if (null != b64SymmCtx) {
			result.m_b64SymmCtx = b64SymmCtx;
		}

		// keyType fills both m_keyType and m_certType.
		String keyType = obj.getString("keyType");
		if (null != keyType) {
			result.m_keyType = keyType;
			result.m_certType = keyType;
		}

		// When the flag is on, the message for a known error code replaces whatever message the
		// server sent.
		if (ClientConfig.getShowErrorMsgAndSolutionFlag()) {
			setErrorMsgAndSolution(result);
		}

		LogUtil.info("] 解析响应完成");
		return result;
	}

	/**
	 * Get message and solutions based on error code
	 * 
	 * @param result
	 */
	private void setErrorMsgAndSolution(SvsResultData result) {
		try {
			// Any exception is caught and logged, for example when the map was never loaded, so
			// response parsing still returns a result.
			if (errorMsgAndSolutionMap.isEmpty()) {
				return;
			}
			String errorMsg = errorMsgAndSolutionMap.get(result.m_errno);
			if (StringUtil.isEmpty(errorMsg)) {
				return;
			}

			StringBuilder message = new StringBuilder();
			// Each value has the form "message|solution". The message is used alone, or followed
			// by a fixed solution label and the text after '|'; a value without '|' is used as is.
			String[] split = errorMsg.split("\\|");
			message.append(split[0]);

			if (split.length > 1) {
				message.append("，可参考的解决方式：").append(split[1]);
			}

			result.m_message = message.toString();
		} catch (Exception e) {
			LogUtil.error("set resultData error message error", e);
		}
	}

	/**
	 * Read the configuration file and place the Error code and error message correspond to the Map
	 * object, Map<ErrorCode,ErrorMessageAndSolution> ErrorCode: error code
	 * ErrorMessageAndSolution|Solution
	 * 
	 * @return
	 */
	private Map<Integer, String> readSvsErrCodeProperties() {
		Map<Integer, String> propertiesMap = new HashMap<Integer, String>();
		Properties properties = new Properties();

		URL url = this.getClass().getClassLoader().getResource("svs_error_code.properties");

		// A missing file gives an empty map, which setErrorMsgAndSolution treats as nothing to do.
		if (url == null) {
			return propertiesMap;
		}
		try {
			properties.load(url.openStream());

			// 遍历所有配置项
			for (String key : properties.stringPropertyNames()) {
				String value = properties.getProperty(key);
				// Keys must be integers. A non-numeric key throws NumberFormatException, which
				// ends the load in the catch below; only the entries already added remain.
				propertiesMap.put(Integer.parseInt(key), value);
			}
		} catch (Exception e) {
			LogUtil.error("read errorCode properties file error", e);
		}

		return propertiesMap;
	}

    /*****************************************************证书操作接口************************************************/
    /**
     * 根据原文删除证书
     * @return
     */
    public SvsResultData deleteCertByOrgData(byte[] orgData, String signData, String serviceName){
        LogUtil.info("orgData:"+new String(orgData));
        LogUtil.info("signData"+signData);
        SvsResultData result = new SvsResultData();
        // Both the signature and the original data are required (1101).
        if(StringUtil.isEmpty(signData) || StringUtil.isEmpty(orgData)){
            result.m_errno = 1101;	// 参数错误
            LogUtil.error("errno:"+result.m_errno);
            return result;
        }
        // The detached signature over orgData must verify before any delete request is sent;
        // otherwise 1209.
        if(cdbPkcs7DetachVerifyEx(signData, orgData).m_errno!=0){
            result.m_errno = 1209;
            LogUtil.error("errno:"+result.m_errno);
            return result;
        }
        DeleteCertReqModel deleteCertModel = new DeleteCertReqModel();
        // The certificate embedded in the signature decides which DN is deleted.
        String b64Cert = parsePkcs7Sign(signData).m_b64Cert;

        //初始化证书
        KcCertStore certStore = null;
        try {
            certStore = KcCertStoreFactory.createCertStore(b64Cert.getBytes());
        } catch (KcException e) {
            LogUtil.error("parseX509Cert error: " + e.getMessage());
        }
        X509CertificateHolder x509cert = certStore.getCert();
        // -100224 is returned when the certificate's subject DN is empty.
        if(StringUtil.isEmpty(x509cert.getSubject().toString())){
            result.m_errno = -100224; // 证书主题为空
            return result;
        }
        //证书DN
        deleteCertModel.setCertDn(x509cert.getSubject().toString());
        if (StringUtil.isNotEmpty(serviceName))
            deleteCertModel.setServiceName(serviceName);

        return getSvsResultData(client.sendAndRecv(deleteCertModel));
    }
    /**
     * 根据证书DN或者证书ID删除证书
     * @return
     */
    public SvsResultData deleteCertByCertId(String dn){
        return deleteCertByCertId(dn, null);
    }


    /**
     * 根据证书DN或者证书ID删除证书
     * @param certId 证书ID/证书DN
     * @param serviceName	服务名称
     * @return
     */
    public SvsResultData deleteCertByCertId(String certId, String serviceName){
        LogUtil.info("certId:"+certId);
        // An empty certId returns -1 without a request.
        if(StringUtil.isEmpty(certId)){
            SvsResultData data = new SvsResultData();
            data.m_errno = -1;
            return data;
        }
        DeleteCertReqModel deleteCertModel = new DeleteCertReqModel();
        //区分证书别名与证书DN
        if(StringUtil.isEmpty(certId)){
            deleteCertModel.setCertAlias("");
        }else{
            // '=' anywhere in the id selects a delete by DN; otherwise it is deleted by alias.
            if (certId.indexOf('=') == -1) {
                deleteCertModel.setCertAlias(certId);
            } else {
                //证书DN
                deleteCertModel.setCertDn(certId);
            }
        }
        if (StringUtil.isNotEmpty(serviceName))
            deleteCertModel.setServiceName(serviceName);

        return getSvsResultData(client.sendAndRecv(deleteCertModel));
    }

    /*****************************************************签名操作接口************************************************/
    /**
     * 签名摘要
     * @return
     */
    public SvsResultData cdbSignDataByDigest(String digestData, int digestAlg, String certId, String serviceName){
        LogUtil.info("do cdbSignDataByDigest");
        LogUtil.info("digestAlg:" + digestAlg);
        LogUtil.info("certId:"+certId);
        LogUtil.info("serviceName:"+serviceName);
        //入参校验
        if (StringUtil.isEmpty(digestData)){
            // An empty digest gives 1208.
            SvsResultData result = new SvsResultData();
            result.m_errno = 1208; // 摘要参数错误
            LogUtil.error("errno:"+result.m_errno);
            return result;
        }

        LogUtil.info("originData(base64):"+digestData);
        SignDataDigestReqModel signDataModel = new SignDataDigestReqModel();
        // The digest must already be base64 text, and it is sent as is.
        signDataModel.setB64DigestData(digestData);
        // The int id becomes a name through digestAlgID2Name; -1 sends an empty name.
        signDataModel.setHashType(digestAlgID2Name(digestAlg));

        //优先使用keyPin，否则按签名证书获取私钥密码
        if (StringUtil.isNotEmpty(keyPin)){
            signDataModel.setKeyPin(keyPin);
        }
        else if(StringUtil.isNotEmpty(privKeyPasswd.get(certId))){
            signDataModel.setKeyPin(privKeyPasswd.get(certId));
        }

        // An empty certId sends an empty alias; otherwise '=' decides alias versus DN.
        if(StringUtil.isEmpty(certId)){
            signDataModel.setCertAlias("");
        }else if(certId.indexOf('=') == -1){
            signDataModel.setCertAlias(certId);
        }else{
            signDataModel.setCertDn(certId);
        }
        if (StringUtil.isNotEmpty(serviceName))
            signDataModel.setServiceName(serviceName);

        SvsResultData result = getSvsResultData(client.sendAndRecv(signDataModel));
        LogUtil.info("errno:"+result.m_errno);
        LogUtil.info("b64SignedData:"+result.m_b64SignedData);
        return result;
    }
    /**
     * 验证签名摘要
     * @param digestData 原文消息摘要
     * @param digestAlg 摘要算法
     * @param b64SignedData 待验证的签名信息
     * @param certId 证书ID或证书DN
     * @param b64Cert Base64编码的证书
     * @param serviceName 服务名称
     * @return
     */
    public SvsResultData cdbVerifySignDigest(String digestData, int digestAlg, String b64SignedData, String certId, String b64Cert, String serviceName){
        LogUtil.info("do cdbVerifySignDigest");
        LogUtil.info("digestAlg:" + digestAlg);
        LogUtil.info("b64SignedData:" + b64SignedData);
        LogUtil.info("certId:"+certId);
        LogUtil.info("b64Cert:"+b64Cert);
        //入参校验
        if (StringUtil.isEmpty(digestData) || StringUtil.isEmpty(b64SignedData)){
            // Both the digest and the signature are required (1209).
            SvsResultData result = new SvsResultData();
            result.m_errno = 1209; // 验证签名参数错误
            LogUtil.error("errno:" + result.m_errno);
            return result;
        }
        LogUtil.info("digestData(base64):" + digestData);
        VerifySignedDataDigestReqModel verifySignModel = new VerifySignedDataDigestReqModel();
        verifySignModel.setB64DigestData(digestData);
        verifySignModel.setB64SignedData(b64SignedData);
        verifySignModel.setHashType(digestAlgID2Name(digestAlg));
        // As in cdbVerifySign, a certificate id wins over b64Cert, but here '=' decides DN versus
        // alias; with neither, 1209 is returned.
        if (StringUtil.isNotEmpty(certId)) {
            if (certId.indexOf('=') == -1) {
                verifySignModel.setCertAlias(certId);
            } else {
                //证书DN
                verifySignModel.setCertDn(certId);
            }
        }else if (StringUtil.isNotEmpty(b64Cert)) {
            verifySignModel.setB64Cert(b64Cert);
        }else{
            SvsResultData result = new SvsResultData();
            result.m_errno = 1209; // 验证签名的证书参数错误
            LogUtil.error("errno:" + result.m_errno);
            return result;
        }
        if (StringUtil.isNotEmpty(serviceName))
            verifySignModel.setServiceName(serviceName);

        SvsResultData result = getSvsResultData(client.sendAndRecv(verifySignModel));
        LogUtil.info("errno:" + result.m_errno);
        return result;
    }

    /**
     * P7分离式摘要签名
     * @return
     */
    public SvsResultData cdbPkcs7DetachSignDigest(byte[] b64DigestData, int digestAlg, String certId, String serviceName){
        LogUtil.info("do cdbPkcs7DetachSignEx");
        LogUtil.info("digestAlg:" + digestAlg);
        LogUtil.info("certId:"+certId);
        LogUtil.info("serviceName:"+serviceName);
        LogUtil.info("originData(base64):"+new String(base64Encode(b64DigestData)));
        SvsResultData result = new SvsResultData();

        //入参校验
        if (StringUtil.isEmpty(b64DigestData) || StringUtil.isEmpty(certId)){
            // Digest and certificate id are both required (1208).
            result.m_errno = 1208; // 摘要参数错误
            LogUtil.error("errno:"+result.m_errno);
            return result;
        }
        SignMessageDetachDigestReqModel signDataModel = new SignMessageDetachDigestReqModel();
        // The bytes are turned into a String with the platform charset and sent as the base64
        // digest, so the array must already hold base64 text.
        signDataModel.setB64DigestData(new String(b64DigestData));
        signDataModel.setHashType(digestAlgID2Name(digestAlg));
        //优先使用keyPin，否则按签名证书获取私钥密码
        if (StringUtil.isNotEmpty(keyPin))
            signDataModel.setKeyPin(keyPin);
        else if (StringUtil.isNotEmpty(privKeyPasswd.get(certId)))
            signDataModel.setKeyPin(privKeyPasswd.get(certId));

        // '=' anywhere in certId selects a DN; otherwise it is an alias.
        if(certId.indexOf('=') == -1){
            signDataModel.setCertAlias(certId);
        }else{
            signDataModel.setCertDn(certId);
        }
        if (StringUtil.isNotEmpty(serviceName))
            signDataModel.setServiceName(serviceName);

        result = getSvsResultData(client.sendAndRecv(signDataModel));
        LogUtil.info("errno:" + result.m_errno);
        LogUtil.info("b64SignedData:" + result.m_b64SignedData);
        return result;
    }

    /**
     * P7分离式签名摘要验签
     * @param b64SignData 待验证的P7签名
     * @param digestAlg 摘要算法
     * @param digestData 摘要数据
     * @param history 当前未使用
     * @param serviceName 服务名称
     * @return
     */
    public SvsResultData cdbPkcs7DetachVerifyDigest(String b64SignData, int digestAlg, byte[] digestData, boolean history, String serviceName){
        LogUtil.info("do cdbPkcs7DetachVerify");
        LogUtil.info("b64SignData:"+b64SignData);
        LogUtil.info("digestAlg:" + digestAlg);
        LogUtil.info("serviceName:"+serviceName);
        LogUtil.info("originData(base64):"+new String(base64Encode(digestData)));
        SvsResultData result = new SvsResultData();
        if (StringUtil.isEmpty(b64SignData) || StringUtil.isEmpty(digestData)) {
            result.m_errno = 1209; // 验证签名参数错误
            LogUtil.error("errno:"+result.m_errno);
            return result;
        }

        VerifySignedMessageDetachDigestReqModel verifySignModel = new VerifySignedMessageDetachDigestReqModel();
        verifySignModel.setB64SignedMessage(b64SignData);
        // As for signing, the byte array must already contain base64 text.
        verifySignModel.setB64DigestData(new String(digestData));
        verifySignModel.setHashType(digestAlgID2Name(digestAlg));
        if (StringUtil.isNotEmpty(serviceName))
            verifySignModel.setServiceName(serviceName);

        result = getSvsResultData(client.sendAndRecv(verifySignModel));
        LogUtil.info("errno:"+result.m_errno);
        return result;
    }

    /*****************************************************数字信封操作接口*******************************************/
    /**
     * P7数字信封解密并验签
     * @param b64EvpData
     * @param base64Cert
     * @return
     */
    public SvsResultData cdbPkcs7EvpDecryptAndVerifyX(String b64EvpData, String base64Cert){
        return cdbPkcs7EvpDecryptAndVerifyX(b64EvpData, base64Cert, null);
    }

    /**
     * P7数字信封解密并验签
     * @param b64EvpData
     * @param base64Cert
     * @param serviceName
     * @return
     */
    public SvsResultData cdbPkcs7EvpDecryptAndVerifyX(String b64EvpData, String base64Cert, String serviceName){
        LogUtil.info("do cdbPkcs7EvpDecryptAndVerifyX");
        LogUtil.info("b64EvpData:"+b64EvpData);
        LogUtil.info("serviceName:"+serviceName);
        SvsResultData result = new SvsResultData();
        // An empty envelope gives 1101.
        if(StringUtil.isEmpty(b64EvpData)){
            result.m_errno = 1101; // 参数错误
            LogUtil.error("errno:" + result.m_errno);
            return result;
        }
        // Input of 2097152 base64 characters or more goes to cdbPkcs7EvpDecryptEx, the same
        // threshold cdbPkcs7EvpDecrypt uses.
        if(b64EvpData.length() >= 2097152){
            return cdbPkcs7EvpDecryptEx(b64EvpData);
        }

        DecryptDataAndVerifyReqModel decryptAndVerifyReqModel = new DecryptDataAndVerifyReqModel();
        decryptAndVerifyReqModel.setB64EvpData(b64EvpData);
        // keyPin is always sent; the verification certificate may be null.
        decryptAndVerifyReqModel.setKeyPin(keyPin);
        decryptAndVerifyReqModel.setB64VerifyCert(base64Cert);
        if (StringUtil.isNotEmpty(serviceName))
            decryptAndVerifyReqModel.setServiceName(serviceName);

        result = getSvsResultData(client.sendAndRecv(decryptAndVerifyReqModel));
        LogUtil.info("errno:" + result.m_errno);

        return result;
    }

    /**
     * 数据加密并签名
     * @param originData	原文数据
     * @param signCertDN	签名证书DN或别名
     * @param encryCertDN	加密证书DN或别名
     * @return
     */
    public SvsResultData cdbPkcs7EvpEncryptAndSignX(byte[] originData, String signCertDN, String encryCertDN) {
        return cdbPkcs7EvpEncryptAndSignX(originData, signCertDN, DigestAlg.DEFAULT, encryCertDN, CipherAlg.DEFAULT);
    }

    /**
     * 数据加密并签名
     * @param originData	原文数据
     * @param signCertDN	签名证书DN或别名
     * @param encryCertDN	加密证书DN或别名
     * @param cipherAlg	对称加密算法:参考：{@link CipherAlg}
     * @return
     */
    public SvsResultData cdbPkcs7EvpEncryptAndSignX(byte[] originData, String signCertDN, String encryCertDN,
                                                    CipherAlg cipherAlg) {
        return cdbPkcs7EvpEncryptAndSignX(originData, signCertDN, DigestAlg.DEFAULT, encryCertDN, cipherAlg);
    }

    /**
     * 数据加密并签名
     * @param originData	原文数据
     * @param signCertDN	签名证书DN或别名
     * @param digestAlg	签名摘要算法:参考：{@link DigestAlg}
     * @param encryCertDN	加密证书DN或别名
     * @return
     */
    public SvsResultData cdbPkcs7EvpEncryptAndSignX(byte[] originData, String signCertDN, DigestAlg digestAlg,
                                                    String encryCertDN) {
        return cdbPkcs7EvpEncryptAndSignX(originData, signCertDN, digestAlg, encryCertDN, CipherAlg.DEFAULT);
    }

    /**
     * 数据加密并签名
     * @param originData	原文数据
     * @param signCertDN	签名证书DN或别名
     * @param digestAlg	签名摘要算法:参考：{@link DigestAlg}
     * @param encryCertDN	加密证书DN或别名
     * @param cipherAlg	对称加密算法:参考：{@link CipherAlg}
     * @return
     */
    public SvsResultData cdbPkcs7EvpEncryptAndSignX(byte[] originData, String signCertDN, DigestAlg digestAlg,
                                                    String encryCertDN, CipherAlg cipherAlg) {
        LogUtil.info("do cdbPkcs7EvpEncryptAndSignX");
        LogUtil.info(":signCertDN:"+signCertDN);
        LogUtil.info(":digestAlg:"+digestAlg);
        LogUtil.info(":cipherAlg:"+cipherAlg);
        LogUtil.info(":encryCertDN:"+encryCertDN);
        LogUtil.info(":originData(base64):"+new String(base64Encode(originData)));
        SvsResultData result = new SvsResultData();
        // Data and both certificate ids are required (1101).
        if (StringUtil.isEmpty(originData) || StringUtil.isEmpty(signCertDN)
                || StringUtil.isEmpty(encryCertDN)) {
            result.m_errno = 1101; // 参数错误
            LogUtil.error("errno:"+result.m_errno);
            return result;
        }
        EncryptAndSignDataReqModel encrptAndSignReqModel = new EncryptAndSignDataReqModel();
        //原文先做base64转换
        encrptAndSignReqModel.setB64OriginData(new String(base64Encode(originData)));
        if(cipherAlg != null){
            encrptAndSignReqModel.setEncryptAlg(cipherAlg.defName());
        }
        // Each certificate is sent as an alias or a DN by the '=' test.
        if(encryCertDN.indexOf('=') == -1){
            encrptAndSignReqModel.setEncCertAlias(encryCertDN);
        }else{
            encrptAndSignReqModel.setEncCertDn(encryCertDN);
        }
        // keyPin is always sent, even when empty; a null digestAlg leaves hashType unset.
        encrptAndSignReqModel.setKeyPin(keyPin);
        if(null != digestAlg){
            encrptAndSignReqModel.setHashType(digestAlg.defName());
        }
        if(signCertDN.indexOf('=') == -1){
            encrptAndSignReqModel.setSignCertAlias(signCertDN);
        }else{
            encrptAndSignReqModel.setSignCertDn(signCertDN);
        }

        result = getSvsResultData(client.sendAndRecv(encrptAndSignReqModel));
        LogUtil.info("b64EvpData:"+ result.m_b64EvpData);
        LogUtil.info("errno:"+ result.m_errno);
        return result;
    }
    /**
     * 数据加密并签名
     * @param originData 原文数据
     * @param signCertDN 签名证书DN或别名
     * @param encryCertDN 加密证书DN或别名
     * @return
     */
    public SvsResultData cdbPkcs7EvpEncryptAndSign(byte[] originData, String signCertDN, String encryCertDN) throws KcException {
        return cdbPkcs7EvpEncryptAndSign(originData, signCertDN, DigestAlg.DEFAULT, encryCertDN, CipherAlg.DEFAULT);
    }

    /**
     * 数据加密并签名
     * @param originData 原文数据
     * @param signCertDN 签名证书DN或别名
     * @param encryCertDN 加密证书DN或别名
     * @param cipherAlg 对称加密算法:参考：{@link CipherAlg}
     * @return
     */
    public SvsResultData cdbPkcs7EvpEncryptAndSign(byte[] originData, String signCertDN, String encryCertDN, CipherAlg cipherAlg) throws KcException {
        return cdbPkcs7EvpEncryptAndSign(originData, signCertDN, DigestAlg.DEFAULT, encryCertDN, cipherAlg);
    }

    /**
     * 数据加密并签名
     * @param originData 原文数据
     * @param signCertDN 签名证书DN或别名
     * @param digestAlg 签名摘要算法:参考：{@link DigestAlg}
     * @param encryCertDN 加密证书DN或别名
     * @return
     */
    public SvsResultData cdbPkcs7EvpEncryptAndSign(byte[] originData, String signCertDN, DigestAlg digestAlg, String encryCertDN) throws KcException {
        return cdbPkcs7EvpEncryptAndSign(originData, signCertDN, digestAlg, encryCertDN, CipherAlg.DEFAULT);
    }

    /**
     * 数据加密并签名
     * @param originData 原文数据
     * @param signCertDN 签名证书DN或别名
     * @param digestAlg 签名摘要算法:参考：{@link DigestAlg}
     * @param encryCertDN 加密证书DN或别名
     * @param cipherAlg 对称加密算法:参考：{@link CipherAlg}
     * @return
     */
    public SvsResultData cdbPkcs7EvpEncryptAndSign(byte[] originData, String signCertDN, DigestAlg digestAlg, String encryCertDN, CipherAlg cipherAlg) throws KcException {
        LogUtil.info("do cdbPkcs7EvpEncryptAndSign");
        LogUtil.info("signCertDN:"+signCertDN);
        LogUtil.info("digestAlg:"+digestAlg);
        LogUtil.info("sAlg:"+cipherAlg);
        LogUtil.info("encryCertDN:"+encryCertDN);
        LogUtil.info("originData(base64):"+new String(base64Encode(originData)));
        SvsResultData result = new SvsResultData();
        if (StringUtil.isEmpty(originData) || StringUtil.isEmpty(signCertDN)
                || StringUtil.isEmpty(encryCertDN)) {
            result = new SvsResultData();
            result.m_errno = 1101; // 参数错误
            LogUtil.error("errno:"+result.m_errno);
            return result;
        }
        // Both certificates are fetched from the server and parsed locally; parse errors propagate
        // out of this method as KcException.
        String signCertB64 = cdbGetSignCert(signCertDN).m_b64Cert;
        KcCertStore certStoreSign = KcCertStoreFactory.createCertStore(Base64.decode(signCertB64));
        // The signer is told whether the signing certificate is SM2, along with the digest, id and
        // certificate.
        KcSigner signer = new SvsClientSigner(digestAlg, signCertDN, KcSM2CertStore.isSM2Cert(certStoreSign.getCert()), signCertB64);
        String encryCertB64 = cdbGetVerifyCert(encryCertDN).m_b64Cert;
        KcCertStore certStoreEnc = KcCertStoreFactory.createCertStore(Base64.decode(encryCertB64));
        ASN1ObjectIdentifier algID = null;
        // SM2 encryption certificates get the sm2encrypt key-transport OID; all others get
        // rsaEncryption.
        if (KcSM2CertStore.isSM2Cert(certStoreEnc.getCert())) {
            algID = GMObjectIdentifiers.sm2encrypt;
        } else {
            algID = PKCSObjectIdentifiers.rsaEncryption;
        }
        KcEncryptor encryptor = new SvsClientEncryptor(encryCertDN, encryCertB64, null, null);
        KcSvsEncryptorWrapper encryptorWrapper = new KcSvsEncryptorWrapper(encryptor, algID);
        // createCipher resolves a null or DEFAULT algorithm from the encryption certificate's
        // type.
        KcSvsCipherWrapper cipher = createCipher(cipherAlg, encryptorWrapper.getEncryptor().getEncCert());
        // An empty OID template is passed, so the NDSEM override in buildSignedAndEnvelopedData
        // does not apply.
        PKCS7SignAndEnvelopedBuilder builder = buildSignedAndEnvelopedData(signer, encryptorWrapper, cipher, signer.getSignerCert(), "");
        byte[] signAndEvpData = null;
        try {
            // Any exception during building becomes 1202, and a null result is also 1202.
            signAndEvpData = builder.signAndEnc(originData);
        } catch (Exception e) {
            result.m_errno = 1202;
            LogUtil.error("errno:"+result.m_errno);
        }

        if (signAndEvpData != null) {
            result.m_errno = 0;
            result.m_b64EvpData = Base64.toBase64String(signAndEvpData);
        } else {
            result.m_errno = 1202;
            LogUtil.error("errno:"+result.m_errno);
        }

        LogUtil.info("b64EvpData:"+ result.m_b64EvpData);
        LogUtil.info("errno:"+ result.m_errno);
        return result;
    }

    /**
     * 加密并签名
     * @param originData 原文数据
     * @param signCertId 使用的签名证书ID
     * @param digestAlg 使用的摘要算法, 参考：{@link DigestAlg}
     * @param encryCertId 加密证书ID
     * @param cipherAlg 对称加密算法, 参考：{@link CipherAlg}
     * @param paddingMode 加密算法的填充方式, 可选参数，非空时设置到对称加密
     * @param oid 数据标记
     * @return
     */
    public SvsResultData cdbPkcs7EvpEncryptAndSign(byte[] originData, String signCertId, DigestAlg digestAlg, String encryCertId, CipherAlg cipherAlg, String paddingMode, String oid){
        return cdbPkcs7EvpEncryptAndSign(originData, signCertId, digestAlg, encryCertId, cipherAlg, paddingMode, oid, "");
    }

    /**
     * 加密并签名
     * @param originData 原文数据
     * @param signCertId 使用的签名证书ID
     * @param digestAlg 使用的摘要算法, 参考：{@link DigestAlg}
     * @param encryCertId 加密证书ID
     * @param cipherAlg 对称加密算法, 参考：{@link CipherAlg}
     * @param paddingMode 加密算法的填充方式, 可选参数，非空时设置到对称加密
     * @param oid 数据标记
     * @param serviceName 服务名称
     * @return
     */
    public SvsResultData cdbPkcs7EvpEncryptAndSign(byte[] originData, String signCertId, DigestAlg digestAlg, String encryCertId, CipherAlg cipherAlg, String paddingMode, String oid, String serviceName) {
        SvsResultData result = new SvsResultData();
        // cipherAlg is required here (1101), unlike the shorter overloads that default it.
        if (StringUtil.isEmpty(originData) || StringUtil.isEmpty(signCertId) || StringUtil.isEmpty(encryCertId) || cipherAlg == null) {
            result.m_errno = 1101; // 参数错误
            LogUtil.error("errno:"+result.m_errno);
            return result;
        }

        // A certificate fetch error is returned as the server reported it.
        result = cdbGetSignCert(signCertId, serviceName);
        if (result.m_errno != 0) {
            LogUtil.error("error:" + result.m_errno);
            return result;
        }
        KcSigner signer = null;

        String b64SignedCert = result.m_b64Cert;
        try {
            KcCertStore certStore = KcCertStoreFactory.createCertStore(Base64.decode(b64SignedCert));
            // A failure to parse the signing certificate returns its KcException error number.
            signer = new SvsClientSigner(digestAlg, signCertId, KcSM2CertStore.isSM2Cert(certStore.getCert()), b64SignedCert);
        } catch (KcException e) {
            LogUtil.error("error: " + e.getErrorNo());
            result.m_errno = e.getErrorNo();
            return result;
        }
        result = cdbGetVerifyCert(encryCertId, serviceName);
        if (result.m_errno != 0) {
            LogUtil.error("error:" + result.m_errno);
            return result;
        }
        KcEncryptor encryptor = null;
        KcSvsEncryptorWrapper encryptorWrapper = null;
        KcSvsCipherWrapper cipher = null;
        String b64EncCert = result.m_b64Cert;
        try {
            KcCertStore certStore = KcCertStoreFactory.createCertStore(Base64.decode(b64EncCert));
            // The key-transport OID follows the encryption certificate's type, as in the shorter
            // overload.
            ASN1ObjectIdentifier algID = KcSM2CertStore.isSM2Cert(certStore.getCert()) ? GMObjectIdentifiers.sm2encrypt : PKCSObjectIdentifiers.rsaEncryption;
            encryptor = new SvsClientEncryptor(encryCertId, b64EncCert, null, null);
            encryptorWrapper = new KcSvsEncryptorWrapper(encryptor, algID);
            // The cipher is built directly from cipherAlg, so CipherAlg.DEFAULT is not resolved by
            // certificate type the way createCipher does it.
            cipher = new KcSvsCipherWrapper(cipherAlg.defName());
            // A non-empty padding is injected by reflection into the wrapper's internal block
            // cipher (setPadding).
            if(StringUtil.isNotEmpty(paddingMode)){
                setPadding(cipher, paddingMode);
            }
        } catch (KcException e) {
            result.m_errno = e.getErrorNo();
            LogUtil.error("errno:" + result.m_errno);
            return result;
        }
        // The oid argument is passed as the template name; "NDSEM" changes the content algorithm
        // id.
        PKCS7SignAndEnvelopedBuilder builder = buildSignedAndEnvelopedData(signer, encryptorWrapper, cipher, signer.getSignerCert(), oid);
        byte[] signAndEvpData = null;
        try {
            signAndEvpData = builder.signAndEnc(originData);
        } catch (KcException e) {
            result.m_errno = e.getErrorNo();
            LogUtil.error("errno:" + result.m_errno);
            return result;
        }
        // A null build result is reported as 1110.
        if (signAndEvpData != null) {
            result.m_errno = 0;
            result.m_b64EvpData = Base64.toBase64String(signAndEvpData);
            LogUtil.info("b64EvpData:"+ result.m_b64EvpData);
            LogUtil.info("errno:"+ result.m_errno);
        } else {
            result.m_errno = 1110; // 数字信封加密签名失败
            LogUtil.error("errno:"+result.m_errno);
        }
        return result;
    }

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
        // An empty envelope gives 1101.
        if (StringUtil.isEmpty(b64EvpData)) {
            result.m_errno = 1101;
            LogUtil.error("errno:" + result.m_errno);
            return result;
        }
        String b64SignCert = null;
        try {
            // The signer certificate is read from a fixed position inside the envelope itself and
            // is then used for verification.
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

        // The parser is built with verification on; verifyAndDec then drives its steps one by one
        // so that a padding mode can be applied.
        byte[] originData = null;
        try {
            // A KcException, including the 150009 verification failure, returns its own error
            // number.
            originData = verifyAndDec(Base64.decode(b64EvpData), paddingMode, parser);
        } catch (KcException e) {
            LogUtil.info("errno:" + e.getErrorNo());
            result.m_errno = e.getErrorNo();
            return result;
        } catch (Exception e) {
            // Other exceptions, such as reflection failures, are rethrown unchecked.
            e.printStackTrace();
            throw new RuntimeException(e);
        }
        result.m_errno = 0;
        result.m_originData = originData;
        LogUtil.info("result length:" + originData.length);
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
        // An empty envelope gives 1101 without throwing.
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
            boolean needVerify = StringUtil.isNotEmpty(base64Cert);
            // Verification runs only when a certificate is supplied, and the SM2 test is made only
            // then, so a null certificate is never parsed. Without a certificate the envelope is
            // only decrypted.
            KcSvsSignerFactory signerFactory = new SvsClientSignerFactory(DigestAlg.DEFAULT, base64Cert,
                    needVerify && isSm2Cert(base64Cert));
            // 使用默认实现的加密方式
            PKCS7SignAndEnvelopedParser parser = new PKCS7SignAndEnvelopedParser(encryptorWrapperFactory,
                    signerFactory, needVerify);

            // The parser decrypts and, if required, verifies in one call. The envelope text is
            // also handed to the encryptor wrapper factory.
            PKCS7SignAndEnvelopedParser.Result res = parser.verifyAndDec(Base64.decode(b64EvpData));
            result.m_errno = 0;
            result.m_originData = res.getPlainData();
            LogUtil.info("result length:" + res.getPlainData().length);
        } catch (Exception e) {
            LogUtil.info("errno:" + e.getMessage());
            // Every failure, including a failed verification, is rethrown as Svs2ClientException
            // 1111; the original is only logged.
            throw new Svs2ClientException(1111);
        }
        LogUtil.info("errno:" + result.m_errno);
        return result;
    }

    public byte[] verifyAndDec(byte[] sedData, String paddingMode, PKCS7SignAndEnvelopedParser parser) throws KcException, NoSuchMethodException, InvocationTargetException, IllegalAccessException, NoSuchFieldException {
        // Repeats the parser's decrypt-and-verify steps one at a time so that the padding can be
        // changed: read the SignedAndEnvelopedData, recover the key, decrypt, then verify.
        ContentInfo contentInfo = ContentInfo.getInstance(sedData);
        // 判断是否签名封装结构
        SignedAndEnvelopedData sed = SignedAndEnvelopedData.getInstance(contentInfo.getContent());
        // 取出密钥传输信息结构信息
        ASN1Set recipientInfos = sed.getRecipientInfos();

        // 通过反射调用解析器的私有方法解出对称密钥
        Method decryptKey = parser.getClass().getDeclaredMethod("decryptKey", ASN1Set.class);
        // decryptKey is a private parser method reached by reflection. Renaming it or changing its
        // parameter type breaks this call at run time with NoSuchMethodException.
        decryptKey.setAccessible(true);
        // The recovered key is the raw symmetric content key.
        byte[] key = (byte[]) decryptKey.invoke(parser, recipientInfos);

        byte[] iv = null;
        EncryptedContentInfo encryptedContentInfo = sed.getEncryptedContentInfo();
        AlgorithmIdentifier encAlg = encryptedContentInfo.getContentEncryptionAlgorithm();
        // Parameters of the content algorithm, when present, are read as an octet string IV;
        // algorithms without parameters get a null IV.
        if (encAlg.getParameters() != null) {
            iv = DEROctetString.getInstance(encAlg.getParameters()).getOctets();
        }
        // The cipher is rebuilt from the key, the IV and the algorithm OID taken from the
        // envelope.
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
        // The parser's private needVerify field is also read by reflection; the same renaming risk
        // applies.
        boolean needVerify = (Boolean) needVerifyField.get(parser);
        if (needVerify) {
            // The private verify method is invoked on the decrypted plaintext together with the
            // signer infos.
            Method verify = parser.getClass().getDeclaredMethod("verify", byte[].class, KcSvsCipherWrapper.class, ASN1Set.class);
            verify.setAccessible(true);
            isTrusted = (Boolean) verify.invoke(parser, plainData, cipherWrapper, signerInfos);
            if (!isTrusted) {
                // A false verification result throws 150009.
                throw new KcSvsPkcs7Exception(150009, "P7SignAndEvp: verify failed");
            }
        }
        return plainData;
    }

    private String parseCertFromEvpData(String b64EvpData) throws KcSvsPkcs7Exception, IOException {
        // 遍历取出对应的结构体对象
        ASN1TaggedObject derTaggedObject = (ASN1TaggedObject) DERSequence.getInstance(Base64.decode(b64EvpData)).getObjectAt(1);

        // Walks fixed positions: element 1 of the outer sequence is the explicitly tagged content.
        // Any other layout throws an unchecked exception that is not mapped to an error code here.
        ASN1Primitive asn1Primitive = derTaggedObject.getObject();

        ASN1Sequence asn1Sequence = DERSequence.getInstance(asn1Primitive);

        // Element 4 of the SignedAndEnvelopedData sequence is read as the tagged certificates
        // field; its inner object is encoded and returned as base64.
        derTaggedObject = (ASN1TaggedObject) asn1Sequence.getObjectAt(4);

        asn1Primitive = derTaggedObject.getObject();

        // 返回base64编码的证书
        return new String(Base64.encode(asn1Primitive.getEncoded()));
    }

    private void setPadding(KcSvsCipherWrapper cipherWrapper, String padding) {
        try {
            // Reflection on the private kcBlockCipher field. A missing or inaccessible field is
            // rethrown unchecked, and a value that is not a KcBlockCipher is left unchanged.
            Field kcBlockCipherField = cipherWrapper.getClass().getDeclaredField("kcBlockCipher");
            kcBlockCipherField.setAccessible(true);
            Object blockCipher = kcBlockCipherField.get(cipherWrapper);
            if (blockCipher instanceof KcBlockCipher) {
                ((KcBlockCipher) blockCipher).setPaddingMode(padding);
            }
        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    private PKCS7SignAndEnvelopedBuilder buildSignedAndEnvelopedData(KcSigner signer, KcSvsEncryptorWrapper encryptorWrapper,
                                                                     KcSvsCipherWrapper blockCipherWrapper, X509CertificateHolder signCert, String oid) {
        // One signer, one recipient, and the signer certificate as the only embedded certificate.
        List<KcSigner> signers = new ArrayList<KcSigner>();
        List<KcSvsEncryptorWrapper> encryptorWrappers = new ArrayList<KcSvsEncryptorWrapper>();
        List<X509CertificateHolder> certs = new ArrayList<X509CertificateHolder>();

        signers.add(signer);
        encryptorWrappers.add(encryptorWrapper);
        certs.add(signCert);

        // The template "NDSEM" switches the content algorithm id to SMS4, whatever cipher
        // algorithm was chosen.
        if (StringUtil.isNotEmpty(oid) && "NDSEM".equals(oid)) {
            blockCipherWrapper.setAlgId(CmsAlgorithm.SMS4);
        }

        ASN1ObjectIdentifier encContentOid;
        ASN1ObjectIdentifier contentOid;
        // The signer certificate's type, not the recipient's, chooses between the GM OIDs (sm2Data
        // and the GM signedAndEnvelopedData) and the PKCS OIDs.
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
        // Null and DEFAULT resolve by the encryption certificate: SM2 gives SM4_CBC, anything else
        // gives DES_EDE3_CBC.
        cipherAlg = (null == cipherAlg) ? CipherAlg.DEFAULT : cipherAlg;
        if (cipherAlg == CipherAlg.DEFAULT) {
            cipherAlg = !KcSM2CertStore.isSM2Cert(encCert) ? CipherAlg.DES_EDE3_CBC : CipherAlg.SM4_CBC;
        }
        return new KcSvsCipherWrapper(cipherAlg.defName());
    }


    protected int cmpData(byte[] d1, byte[] d2) {
        // Returns 0 only for equal length and equal bytes. Null on either side gives -1, two nulls
        // included, as does any mismatch.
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
        if (str == null)
            return false;
        // The regex is anchored and case-sensitive: "CN=x" is a DN, while "cn=x", "E=x" and "ST=x"
        // are not.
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
            // A parse failure gives 1107, and an unrecognised key algorithm gives 1114.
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
        // Existence means errno 0 and a non-empty certificate. Any error, including a connection
        // failure, reads as false.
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
        // The empty certId and serviceName make cdbVerifySign use the given certificate with the
        // default node; no user id is sent.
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
        // cdbPkcs7Sign needs a non-empty id, so an unset SM2 alias gives 1208.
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
        // An unreadable file gives 1103.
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
            // The signature is checked and padded with '=' before parsing; invalid characters
            // return the error number.
            b64Pkcs7Data = b64SignedDataFormat(b64Pkcs7Data);
        } catch (Svs2ClientException e) {
            ret.m_errno = e.getErrorNo();
            return ret;
        }

        // Parsed locally to find any embedded content.
        ret = parsePkcs7Sign(b64Pkcs7Data);
        // 若解析失败, 则返回错误
        if (0 != ret.m_errno) {
            return ret;
        }
        // With neither embedded nor supplied data there is nothing to compare against, so 1108 is
        // returned.
        if ((null == ret.m_originData) && (null == originData)) {
            ret.m_errno = 1108;
            return ret;
        }
        // When both exist they must match byte for byte (1109); when only one exists, no
        // comparison is made.
        if ((null != ret.m_originData) && (null != originData)) {
            if (0 != cmpData(ret.m_originData, originData)) {
                ret.m_errno = 1109;
                return ret;
            }
        }
        // The server request carries only the formatted signature; for an attached signature the
        // content travels inside it.
        return cdbPkcs7Verify(b64Pkcs7Data);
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
        // Detached signing with the SM2 alias and the default digest.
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
        // Default digest, normal (non-history) verification.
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
        // -1 goes through DigestAlg.valueOf.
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
        // The RSA alias from ClientConfig selects the key.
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
        // The digest bytes are base64-encoded here and sent with an empty service name.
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
        // The empty service name uses the default node; userId is passed through for SM2.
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
        // A null digest or null certificate id gives 1101.
        if ((null == digest) || (null == certId)) {
            ret.m_errno = 1101;
            return ret;
        }

        // -1 becomes SHA-1 (id 2).
        if (-1 == digestAlg) {
            digestAlg = DIGEST_ALGO_SHA1;
        }

        // 获取证书类型--sm2/rsa
        ret = cdbGetSignCert(certId);
        // The signing certificate is fetched only to learn its key type; a fetch error is returned
        // as is.
        if (ret.m_errno != 0) {
            return ret;
        }

        // sm2证书仅支持摘要算法6
        if (isSm2Cert(ret.m_b64Cert) && (DIGEST_ALGO_SM3WITHSM2 != digestAlg)) {
            // SM2 certificates accept only id 6. For example, digestAlg 5 with an SM2 certificate
            // returns 1113 before anything is signed.
            ret.m_errno = 1113;
            return ret;
        }
        // The digest bytes are signed as ordinary data by cdbPkcs7DetachSignEx, with id 6 mapped
        // explicitly to DigestAlg.SM3WITHSM2.
        return cdbPkcs7DetachSignEx(digest, DIGEST_ALGO_SM3WITHSM2 == digestAlg ? DigestAlg.SM3WITHSM2 : DigestAlg.valueOf(digestAlg), certId);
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
            // The signature is checked and padded before use.
            b64SignData = b64SignedDataFormat(b64SignData);
        } catch (Svs2ClientException e) {
            ret.m_errno = e.getErrorNo();
            return ret;
        }

        // An empty digest gives 1108.
        if ((null == digest) || (0 == digest.length)) {
            ret = new SvsResultData();
            ret.m_errno = 1108;
            return ret;
        }

        // Parsed locally only to get the embedded certificate.
        ret = parsePkcs7Sign(b64SignData);
        // 若解析失败, 则返回错误
        if (0 != ret.m_errno) {
            return ret;
        }

        // sm2证书仅支持摘要算法6
        if (isSm2Cert(ret.m_b64Cert) && (DIGEST_ALGO_SM3WITHSM2 != algDigest)) {
            // Same SM2 rule as for signing: only id 6 is allowed.
            ret.m_errno = 1113;
            return ret;
        }

        // Verification uses DigestAlg.DEFAULT; algDigest only matters for the SM2 check above.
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
        // The digest is base64-encoded; the empty certificate and service name mean certId alone
        // selects the certificate.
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
        // The empty b64Cert and serviceName mean certId selects the certificate.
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
        // A null certId makes the supplied certificate the one used.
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
        // The ciphertext is base64-encoded for the raw decrypt request; certId is classified as in
        // privateKeyDecryptEx1.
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

    public SvsResultData cdbPrivateKeyDecryptBySn(byte[] cipherData, String certSn, Integer digestAlg, String padding) {
        // Only the serial selects the key (certId is empty); digestAlg and padding are not sent.
        return privateKeyDecryptEx1(new String(base64Encode(cipherData)), "", certSn, "");
    }

    public SvsResultData cdbGetCert(String certId) {
        return cdbGetVerifyCert(certId);
    }

    public int verifySign(byte[] originData, int digestAlg, String b64SignedData, String b64SignCert) {
        // The empty certId makes cdbVerifySign use the supplied certificate.
        SvsResultData svsResultData = cdbVerifySign(originData, DigestAlg.valueOf(digestAlg), b64SignedData, "",
                b64SignCert);
        return svsResultData.m_errno;
    }

    public int verifySign(byte[] originData, String b64SignedData, String b64SignCert) {
        return verifySign(originData, -1, b64SignedData, b64SignCert);
    }

    public SvsResultData pkcs7Sign(byte[] originData) {
        // The RSA alias from ClientConfig selects the key.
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
        // Defaults to SHA-1.
        return pkcs7SignFileHash(filename, DIGEST_ALGO_SHA1);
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
            // The file is hashed locally, and the hash itself is signed as attached content.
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
        return pkcs7VerifyFileHash(b64Pkcs7Data, filename, DIGEST_ALGO_SHA1);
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
            // The hash is computed the same way and then compared with the embedded content by
            // pkcs7Verify.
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
        // isDN selects a DN lookup; otherwise the id is treated as an alias.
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
        // oid names a template in CmsAlgorithm.templateList; an unknown name gives a null map and
        // 1205 further on.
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
        // NDSEM uses its own template. Other values derive the map from the symmetric algorithm
        // name, so oid is otherwise not consulted.
        if ("NDSEM".equals(oid)) {
            Map<String, ASN1ObjectIdentifier> oidMap = CmsAlgorithm.templateList.get(oid);
            return pkcs7EvpEnc(originData, certId, certFindTypeEnum, symcAlg, padding, oidMap);
        }
        // The OID map is derived from the symmetric algorithm name, as in
        // cdbPkcs7EvpEncryptByCertBase64.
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
        // The string name is resolved through CipherAlg.nameOf.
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
        // A null OID map gives 1205.
        if (null == oidMap) {
            ret.m_errno = 1205;
            return ret;
        }
        // The enum's defName is what gets split into algorithm and mode below.
        String cipherAlgName = cipherAlg.defName();

        KcBlockCipher sym = null;
        // Missing data, certId or algorithm name falls to the else branch and gives 1101.
        if (null != originData && null != certId && null != cipherAlgName) {

            // 算法名称形如 "<算法>_<模式>"
            int lastIndex = cipherAlgName.lastIndexOf("_");

            // Split at the last underscore: "SM4_CBC" gives "SM4" and "CBC".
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

            // A fresh content key for each call; padding is applied when it is given.
            key = sym.generateKey();
            if (null != padding) {
                sym.setPaddingMode(padding);
            }

            try {
                // CBC draws an IV for the envelope; ECB has none, and any other mode gives 1117.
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

            // The server wraps the content key with the certificate's public key and also returns
            // that certificate, which supplies the recipient info.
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

            // The wrapped key comes back base64-encoded in m_b64EncData.
            byte[] encryptkey = base64Decode(resp.m_b64EncData.getBytes());

            byte[] evpdata;
            try {
                // Failures building the envelope give 1110; key-related failures give 1118.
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
            // Reached when data, certId or the algorithm name is missing.
            ret.m_errno = 1101;//参数错误
            return ret;
        }
    }

    public SvsResultData pkcs7EvpDec(String b64EvpData) {
        return cdbPkcs7EvpDecrypt(b64EvpData);
    }

    public SvsResultData cdbPkcs7EvpEncryptAndSign(byte[] originData, String signCertId, int digestAlg, String encryCertId, String cipherAlg) throws KcException {
        // The string algorithm name is resolved with CipherAlg.nameOf.
        return cdbPkcs7EvpEncryptAndSign(originData, signCertId, DigestAlg.valueOf(digestAlg), encryCertId, CipherAlg.nameOf(cipherAlg));
    }

    public SvsResultData cdbPkcs7EvpEncryptAndSign(byte[] originData, String signCertId, int digestAlg, String encryCertId, String sAlg, String oid) throws KcSvsPkcs7Exception {
        // This overload always uses PADDING_ZERO and the default service node.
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
            // The signer certificate is taken from the envelope itself.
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
        // An SM2 certificate gets the factory flag true and an RSA certificate gets false. A
        // certificate that is neither leaves the factory null.
        if (KcSM2CertStore.isSM2Cert(holder)) {
            signerFactory = new SvsClientSignerFactory(DigestAlg.valueOf(digestAlg), b64SignCert, true);
        }
        if (KcRSACertStore.isRsaCert(holder)) {
            signerFactory = new SvsClientSignerFactory(DigestAlg.valueOf(digestAlg), b64SignCert, false);
        }
        // Uses the default encryptor wrapper factory (no certificate id), with verification on.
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
        // A fresh cipher with zero padding is made on each call; at server position that registers
        // a new key every time.
        return cipherEncrypt(newCipher(algSymc), originData);
    }

    public SvsResultData symcEncrypt(byte[] originData, String algSymc, byte[] cipherKey, byte[] iv) {
        // Zero padding, with the caller's key and IV.
        return cipherEncrypt(newCipher(cipherKey, algSymc, "PADDING_ZERO", iv), originData);
    }

    public SvsResultData symcEncrypt(byte[] originData, String algSymc, byte[] cipherKey, byte[] iv, String padding) {
        return cipherEncrypt(newCipher(cipherKey, algSymc, padding, iv), originData);
    }

    public SvsResultData symcDecrypt(String b64EncData, String algSymc, byte[] cipherKey, byte[] iv, String padding) {
        return cipherDecrypt(newCipher(cipherKey, algSymc, padding, iv), b64EncData);
    }

    public SvsResultData cdbUpdateCert(String certId, String b64Cert) {
        // Same as uploadCertByBase64, with certId used as the alias.
        return uploadCertByBase64(b64Cert, certId);
    }

    public SvsResultData cdbDeleteCert(String certId) {
        return deleteCertByCertId(certId);
    }

    public void setPrivateKeyPassword(String certId, String password) {
        // Keyed by the exact certId string used in later calls, so a DN and its alias are separate
        // entries.
        privKeyPasswd.put(certId, password);
    }

    public SvsResultData cdbPkcs7EvpDecrypt(String b64EvpData, String certSn, Integer digestAlg, String padding) {
        // The empty service name uses the default node.
        return cdbPkcs7EvpDecrypt(b64EvpData, "", certSn, digestAlg, padding);
    }

    /**
     * Result holder shared by every operation. Most fields stay null unless the matching response
     * key was present or local code set them.
     */
    public static class SvsResultData {
        /**
         * 包ID
         */
        public int m_msgId                   = 0;

        /**
         * -1 by default, so a result never filled by a response or by local code reads as a
         * failure.
         */
        public int m_errno                   = -1;

        /**
         * 错误信息
         */
        public String   m_message         = null;

        /**
         * Always raw bytes, either decoded from the response or set by local decryption.
         */
        public byte[] m_originData = null;

        /**
         * 签名值
         */
        public String m_b64SignedData = null;

        /**
         * Set by parsePkcs7Sign, which copies the same certificate into m_b64Cert.
         */
        public String m_b64SignedCert = null;

        public String m_encryptData   = null;

        public String m_decryptData  = null;

        /**
         * Envelope output; publicKeyEncryptEx also copies its encrypted key here.
         */
        public String m_b64EvpData          = null;

        public String m_b64EncData          = null;

        public String m_b64CipherData       = null;

        public String m_b64Cert             = null;

        public int m_certCnt                = 0;

        /**
         * Filled from a certs array: getCertsInfo puts one chosen field per entry,
         * getSvsResultData puts plain strings.
         */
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

        /**
         * Server key id from the response's keyId; becomes Cipher.keyId at server position.
         */
        public String m_symmKeyId           = null;

        /**
         * Context token for a server-side streaming cipher.
         */
        public String m_b64SymmCtx          = null;
    }

    /**
     * Inner (non-static) class, so each Cipher holds the helper that created it; toString calls
     * that helper's isCipherPositionAtServer.
     */
    public class Cipher {
        public int id               = 0;
        /**
         * Set at server position; the key bytes are then absent.
         */
        public String keyId         = null;
        public String name          = null;
        /**
         * Set at client position; it is the raw symmetric key.
         */
        public byte[] key           = null;
        public byte[] iv            = null;
        public String paddingType   = null;
        public int    blockLen      = 0;

        /**
         * Streaming state, set by Init and cleared by Final. The fields are private, so only the
         * helper's server stream methods use them.
         */
        private String                          b64SymmCtx      = null;
        private ServiceNode<ChannelPool>        poolServiceNode = null;
        private ChannelPool                     channelPool     = null;
        private Channel                         channel         = null;

        /**
         * Serialises to the base64 of "id,name,key,iv,paddingType,blockLen", with key and IV
         * themselves base64. An empty key or IV leaves an empty field, and a null name or padding
         * is written as the text "null". The server-side fields are not included.
         */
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

        /**
         * Reverses encode into this object and returns it. A null name or padding written by
         * encode reads back as the string "null".
         */
        public Cipher decode(byte[] encData) {
            if (StringUtil.isEmpty(encData)) {
                return null;
            }

            byte[] oriData = base64Decode(encData);
            // split drops trailing empty fields, so decoding relies on the last field, blockLen,
            // which encode always writes as a number.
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
            // At server position keyId is printed; at client position the key is printed as
            // base64.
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
        /**
         * Extension values keyed by dotted OID, filled by parseX509Cert(byte[]).
         */
        public Map<String, byte[]> extension = new HashMap<String, byte[]>();
    }
}
