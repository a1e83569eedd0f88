package com.meltevo.svs.client;
import com.meltevo.kgsp.bc.asn1.x509.SubjectPublicKeyInfo;
import com.meltevo.kgsp.bc.crypto.params.ECPublicKeyParameters;
import com.meltevo.kgsp.bc.crypto.util.PublicKeyFactory;
import com.meltevo.kgsp.bc.util.encoders.Base64;
import com.meltevo.kgsp.core.cert.KcCertStore;
import com.meltevo.kgsp.core.cert.KcCertStoreFactory;
import com.meltevo.kgsp.core.exception.KcException;
import com.meltevo.kgsp.core.util.StringUtil;
import com.meltevo.kgsp.svs.log.LogUtil;
import com.meltevo.svs.client.channel.LbHttpClient;
import com.meltevo.svs.client.config.ClientConfig;
import com.meltevo.svs.client.template.BaseTemplate;
import com.meltevo.svs.client.template.BssTemplate;
import com.meltevo.svs.exception.Svs2ClientException;
import com.meltevo.util.FileUtil;
import com.meltevo.util.YamlUtil;
import com.meltevo.util.digest.Sm3MessageDigest;
import com.meltevo.util.digest.Sm3WithSm2;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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

    private static final String SVS_23_PREFIX = "svs23";

    private static final String DEFAULT_PORT_STR = "5000";
    private static final int DEFAULT_PORT = 5000;

    /**
     * OID 字典
     */
    private  static final Map<String, String> oidMap = new HashMap<String, String>() {
		private static final long serialVersionUID = 1L;
	{
        put("1.2.840.113549.2.2", "MD2");
        put("1.2.840.113549.2.4", "MD4");
        put("1.2.840.113549.2.5", "MD5");
        put("1.3.14.3.2.26", "SHA1");
        put("2.16.840.1.101.3.4.2.1", "SHA256");
        put("2.16.840.1.101.3.4.2.2", "SHA384");
        put("2.16.840.1.101.3.4.2.3", "SHA512");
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

    private static Svs2ClientHelper m_helper = null;

    private Map<String, String> privKeyPasswd = new HashMap<String, String>();

    private BaseTemplate baseTemplate = new BssTemplate();

    private String  keyPin = "";

    public static Map<Integer, String> errorMsgAndSolutionMap;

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
        if (null != version)
        {
            return version;
        }
        try
        {
            URL url = Svs2ClientHelper.class.getClassLoader().getResource("svs_client.properties");
            Properties properties = new Properties();
            properties.load(url.openStream());
            version = properties.getProperty("svs_client.version");

            return version;
        } catch (IOException e)
        {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            e.printStackTrace(pw);
            String msg = sw.toString();

            LogUtil.error("get version error:" + msg);

            return "unknow";
        }
    }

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
        Pattern pattern = Pattern.compile("[0-9A-Fa-f]+");
        Matcher matcher = pattern.matcher(str);
        return matcher.matches();
    }

    public static String getLogMark()
    {
        return "[" + System.currentTimeMillis() + String.valueOf(Math.round(10000000 * Math.random())) + "]";
    }

    public static byte[] base64Encode(byte[] originData)
    {
        return Base64.encode(originData);
    }

    public static byte[] base64Decode(byte[] base64Data)
    {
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
        if (null == originData)
        {
            throw new Svs2ClientException(1101);
        }
        MessageDigest md = createDigest(digestAlg);

        md.update(originData, 0, originData.length);
        byte[] outData = md.digest();
        return outData;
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

        FileInputStream in = null;
        try
        {
            in = FileUtil.openInputStream(new File(filepath));
        } catch (IOException e)
        {
            throw new Svs2ClientException(1103);
        }

        byte[] res = fileDigest(in, digestAlg);

        return res;
    }

    /**
     * @param in 文件流对象
     * @param digestAlg 杂凑算法
     * @throws Svs2ClientException
     */
    public static byte[] fileDigest(InputStream in, int digestAlg) throws Svs2ClientException
    {


        MessageDigest md = createDigest(digestAlg);
        if (null == in)
        {
            throw new Svs2ClientException(1215);
        }
        try
        {
            filePartitionDigest(in, md);
        } catch (IOException e)
        {
            throw new Svs2ClientException(1103);
        } finally
        {
            try
            {
                in.close();
            } catch (IOException e)
            {
                throw new Svs2ClientException(1103);
            }
        }
        byte[] outData = md.digest();
        return outData;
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

        byte[] b = new byte[1024 * 40];
        int len;

        while ((len = is.read(b)) != -1)
        {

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
        String alg = digestAlgID2Name(algorithm);
        return createDigest(alg, b64SignCert);
    }

    public static MessageDigest createDigest(String algorithm, String b64SignCert)
            throws Svs2ClientException
    {
        MessageDigest messageDigest = null;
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
                messageDigest = new Sm3MessageDigest();
            } else
            {
                MessageDigest digest = null;
                try
                {
                    digest = MessageDigest.getInstance(algorithm);
                } catch (NoSuchAlgorithmException e)
                {
                    throw new Svs2ClientException(1105,
                            "not such digest algorithm " + algorithm, e);
                }
                messageDigest = digest;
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
            certStore = KcCertStoreFactory.createCertStore(b64SignCert.getBytes());
        } catch (KcException e)
        {
            LogUtil.error("parse certificate data error.\r\n" + b64SignCert);
            throw new Svs2ClientException(1107,
                    "parse certificate data error\r\n" + b64SignCert, e);
        }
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

        if (StringUtil.isEmpty(remotehost) || StringUtil.isEmpty(port) || StringUtil.isEmpty(timeoutSec))
        {
            return false;
        }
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
        ClientConfig.setConnectionTimeout(connectTimeout);
    }

    public void setToken(String serviceName, String appKey, String appSecret)
    {
        ClientConfig.setAppKey(serviceName, appKey);
        ClientConfig.setAppSecret(serviceName, appSecret);
    }

    public void setToken(String appKey, String appSecret)
    {
        setToken("default", appKey, appSecret);
    }

    /**
     * 设置重试信息
     *
     * @param nretry 重试次数
     */
    public void setRetry(int nretry)
    {
        ClientConfig.setConnectionRetryTimes(nretry);
    }


    /**
     * 清理服务
     */
    public void clean()
    {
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
        String contextPath = "";
        String protocol = null;
        String host = "bss";
        int port = 5000;
        String kid = null;
        String ingressUrl = null;
        String prefix = null;
        String logFileLocation = null;

        Object obj;
        Map<String, Object> map = YamlUtil.getYamlMap(confPath);
        if (map == null)
        {
            return false;
        }

        Set<String> set = map.keySet();
        for (String key : set)
        {
            ClientConfig.setValue(key, (String)map.get(key));
        }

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
                port = url.getPort();
                contextPath = url.getPath();
            } catch (MalformedURLException e)
            {
                return false;
            }
        }
        if (StringUtil.isNotEmpty(prefix))
        {
            if ((prefix.lastIndexOf("/")) == (prefix.length() - 1))
            {
                contextPath = contextPath + prefix;
            }
            else
            {
                contextPath = contextPath + "/" + prefix;
            }
        }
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

        return initServers(host + ":" + port);
    }

    /**
     * 可以是多个高可用地址用“,”隔开
     *
     * @param remoteHost 服务器列表
     */
    public boolean initServers(String... remoteHost)
    {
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
        if (StringUtil.isEmpty(remoteHosts))
        {
            return false;
        }
        String remoteHosts1 = ClientConfig.getRemoteHosts();
        if (StringUtil.isEmpty(remoteHosts1))
        {
            ClientConfig.setRemoteHosts(remoteHosts);
        } else
        {
            ClientConfig.setRemoteHosts(remoteHosts + "," + remoteHosts1);
        }
        if (ClientConfig.getShowErrorMsgAndSolutionFlag())
        {
            errorMsgAndSolutionMap = readSvsErrCodeProperties();
        }
        if (null == client)
        {
            client = new LbHttpClient();
            client.setTemplate(baseTemplate);
        }
        return true;
    }

    @Deprecated
    public void setHttpHeader(String name, String value)
    {
    }

    @Deprecated
    public Map<String, String> getHttpHeaders()
    {
        return null;
    }

    /**
     * 产生随机数
     *
     * @param length
     */
    public SvsResultData genRandom(int length)
    {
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
}
