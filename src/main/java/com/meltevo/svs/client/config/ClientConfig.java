/*
 * Process-wide client settings held only in static fields, with no synchronization. Getters are
 * read elsewhere, for example by SvsChannelFactory on each new channel and by
 * VerifyCertOptReqModel when it is constructed. Values are written either through typed setters or
 * through setValue, which normalizes loosely written key names and parses text values onto the
 * matching field. App keys and secrets live in two maps keyed by service name, and setValue fills
 * only the "default" entry. Settings should therefore be in place before channels or request
 * models are created, since those read them at that moment.
 */
package com.meltevo.svs.client.config;

import com.meltevo.kgsp.svs.log.LogUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 客户端配置（全部为静态设置）
 */
public class ClientConfig {

    /**
     * Key under which setValue stores the single appKey and appSecret it accepts.
     */
    private static final String DEFAULT_SERVICE_NAME = "default";

    /**
     * 默认业务名称，为空时请求使用"default"
     */
    private static String serviceName = null;

    /**
     * 服务器列表：host[:port],host[:port]
     */
    private static String remoteHosts = null;

    /**
     * 连接超时时间（毫秒）
     */
    private static int connectionTimeout = 30000;

    /**
     * 重试次数
     */
    private static int connectionRetryTimes = 3;

    /**
     * 重试等待时间（毫秒）
     */
    private static int connectionRetryWait = 1000;

    /**
     * 连接池初始连接数（每个服务器）
     */
    private static int connectionPoolInitialedSize = 30;

    /**
     * 连接池获取连接的重试次数
     */
    private static int connectionPoolPopRetryTimes = -1;

    /**
     * 最大连接池连接数
     */
    private static int maxConnectionPoolConnections = -1;

    /**
     * 负载均衡算法名称，为空时使用默认
     */
    private static String loadBalancerName = null;

    /**
     * Ping算法名称，为空时使用默认
     */
    private static String pingName = null;

    /**
     * 上下文路径
     */
    private static String contextPath = "";

    /**
     * 业务名称 -> appKey / appSecret
     */
    private static Map<String, String> appKeys = new HashMap<String, String>();
    /**
     * Plain HashMap keyed by exact service name. Lookups of names that were never set return null.
     */
    private static Map<String, String> appSecrets = new HashMap<String, String>();

    /**
     * 是否显示错误信息及解决方式
     */
    private static boolean showErrorMsgAndSolutionFlag = false;

    /**
     * 加解密位置：SERVER / CLIENT
     */
    private static String cipherPosition = "CLIENT";

    /**
     * 默认的RSA、SM2签名证书别名（与测试工具的示例别名一致）
     */
    private static String certRsaAlias = "testuser_rsa";
    /**
     * Read-only after setup except through setValue; no typed setter exists for either alias.
     */
    private static String certSm2Alias = "testuser_sm2";

    /**
     * 证书验证选项
     */
    private static boolean verifyAllowListFlag = true;
    /**
     * VerifyCertOptReqModel copies all five verify flags at construction. Changing them later does
     * not affect models already created.
     */
    private static boolean verifyChainFlag = true;
    private static boolean verifyValidFlag = true;
    private static boolean verifyCrlFlag = true;
    private static boolean verifyCertFlag = true;

    /**
     * https设置
     */
    private static boolean sslIsusessl = false;
    /**
     * Used by SvsChannelFactory only when sslIsusessl is true, and read once per factory when its
     * SSLContext is first built.
     */
    private static String sslCaCertPath = null;
    private static String sslSignCertPath = null;
    private static String sslSignCertPassword = null;

    /**
     * 按配置项名称设置（yaml展开后的key，如 connection.timeout 或 connectionTimeout，
     * 可带 kcsp.svs. 或 kcsp. 前缀，不区分大小写），不认识的配置项忽略
     *
     * @param key   配置项名称
     * @param value 配置值
     */
    public static void setValue(String key, String value) {
        // A null key is ignored outright, so nothing changes and nothing is logged.
        if (key == null) {
            return;
        }
        String name = key.trim();
        // kcsp.svs. is tested before kcsp. so the longer prefix is stripped whole. For example,
        // kcsp.svs.ssl.isusessl becomes ssl.isusessl, and kcsp.contextPath becomes contextPath.
        if (name.startsWith("kcsp.svs.")) {
            name = name.substring("kcsp.svs.".length());
        } else if (name.startsWith("kcsp.")) {
            name = name.substring("kcsp.".length());
        }
        // Removing every non-alphanumeric character and lowercasing maps connection.timeout,
        // connection_timeout and connectionTimeout all to connectiontimeout. That form is what the
        // case labels below match.
        name = name.replaceAll("[^A-Za-z0-9]", "").toLowerCase();
        // A null value stays null. String fields then become null, Boolean.parseBoolean(null)
        // gives false, and Integer.parseInt(null) throws NumberFormatException, which the catch
        // below handles.
        String val = value == null ? null : value.trim();

        try {
            switch (name) {
                case "servicename":
                    serviceName = val;
                    break;
                case "remotehosts":
                    remoteHosts = val;
                    break;
                case "connectiontimeout":
                    // The field is assigned only after parsing succeeds. So " 5000 " trims to
                    // 5000, while "5s" throws and leaves the previous value in place.
                    connectionTimeout = Integer.parseInt(val);
                    break;
                case "connectionretrytimes":
                    connectionRetryTimes = Integer.parseInt(val);
                    break;
                case "connectionretrywait":
                    connectionRetryWait = Integer.parseInt(val);
                    break;
                case "connectionpoolinitialedsize":
                    connectionPoolInitialedSize = Integer.parseInt(val);
                    break;
                case "connectionpoolpopretrytimes":
                    connectionPoolPopRetryTimes = Integer.parseInt(val);
                    break;
                case "maxconnectionpoolconnections":
                    maxConnectionPoolConnections = Integer.parseInt(val);
                    break;
                case "loadbalancername":
                    loadBalancerName = val;
                    break;
                case "pingname":
                    pingName = val;
                    break;
                case "contextpath":
                    contextPath = val;
                    break;
                case "appkey":
                    // setValue has only one appkey slot, stored under the default service name.
                    // Keys for other services must go through setAppKey directly.
                    setAppKey(DEFAULT_SERVICE_NAME, val);
                    break;
                case "appsecret":
                    setAppSecret(DEFAULT_SERVICE_NAME, val);
                    break;
                case "showerrormsgandsolutionflag":
                    // Boolean.parseBoolean returns true only for "true" in any letter case. Any
                    // other text, such as "yes" or "1", silently sets false rather than failing.
                    showErrorMsgAndSolutionFlag = Boolean.parseBoolean(val);
                    break;
                case "cipherposition":
                    cipherPosition = val;
                    break;
                case "certrsaalias":
                    certRsaAlias = val;
                    break;
                case "certsm2alias":
                    certSm2Alias = val;
                    break;
                case "verifyallowlistflag":
                    verifyAllowListFlag = Boolean.parseBoolean(val);
                    break;
                case "verifychainflag":
                    verifyChainFlag = Boolean.parseBoolean(val);
                    break;
                case "verifyvalidflag":
                    verifyValidFlag = Boolean.parseBoolean(val);
                    break;
                case "verifycrlflag":
                    verifyCrlFlag = Boolean.parseBoolean(val);
                    break;
                case "verifycertflag":
                    verifyCertFlag = Boolean.parseBoolean(val);
                    break;
                case "sslisusessl":
                    sslIsusessl = Boolean.parseBoolean(val);
                    break;
                case "sslcacertpath":
                    sslCaCertPath = val;
                    break;
                case "sslsigncertpath":
                    sslSignCertPath = val;
                    break;
                case "sslsigncertpassword":
                    sslSignCertPassword = val;
                    break;
                default:
                    break;
            }
        } catch (NumberFormatException e) {
            // Only the integer fields can reach this handler. The error is logged and not
            // rethrown, so the caller never sees an exception from a bad number.
            LogUtil.error("config %s: not a number: %s", key, value);
        }
    }

    /**
     * Returns the raw field, null until set; no fallback to the default name is applied here.
     */
    public static String getServiceName() {
        return serviceName;
    }

    public static void setServiceName(String serviceName) {
        ClientConfig.serviceName = serviceName;
    }

    public static String getRemoteHosts() {
        return remoteHosts;
    }

    public static void setRemoteHosts(String remoteHosts) {
        ClientConfig.remoteHosts = remoteHosts;
    }

    public static int getConnectionTimeout() {
        return connectionTimeout;
    }

    public static void setConnectionTimeout(int connectionTimeout) {
        ClientConfig.connectionTimeout = connectionTimeout;
    }

    public static int getConnectionRetryTimes() {
        return connectionRetryTimes;
    }

    public static void setConnectionRetryTimes(int connectionRetryTimes) {
        ClientConfig.connectionRetryTimes = connectionRetryTimes;
    }

    public static int getConnectionRetryWait() {
        return connectionRetryWait;
    }

    public static void setConnectionRetryWait(int connectionRetryWait) {
        ClientConfig.connectionRetryWait = connectionRetryWait;
    }

    public static int getConnectionPoolInitialedSize() {
        return connectionPoolInitialedSize;
    }

    public static void setConnectionPoolInitialedSize(int connectionPoolInitialedSize) {
        ClientConfig.connectionPoolInitialedSize = connectionPoolInitialedSize;
    }

    public static int getConnectionPoolPopRetryTimes() {
        return connectionPoolPopRetryTimes;
    }

    public static void setConnectionPoolPopRetryTimes(int connectionPoolPopRetryTimes) {
        ClientConfig.connectionPoolPopRetryTimes = connectionPoolPopRetryTimes;
    }

    public static void setMaxConnectionPoolConnections(int maxConnectionPoolConnections) {
        ClientConfig.maxConnectionPoolConnections = maxConnectionPoolConnections;
    }

    public static String getLoadBalancerName() {
        return loadBalancerName;
    }

    public static String getPingName() {
        return pingName;
    }

    public static String getContextPath() {
        return contextPath;
    }

    public static void setContextPath(String contextPath) {
        ClientConfig.contextPath = contextPath;
    }

    /**
     * Matches the service name exactly, with none of the normalization that setValue applies to
     * keys.
     */
    public static String getAppKey(String serviceName) {
        return appKeys.get(serviceName);
    }

    public static void setAppKey(String serviceName, String appKey) {
        appKeys.put(serviceName, appKey);
    }

    public static String getAppSecret(String serviceName) {
        return appSecrets.get(serviceName);
    }

    public static void setAppSecret(String serviceName, String appSecret) {
        appSecrets.put(serviceName, appSecret);
    }

    public static boolean getShowErrorMsgAndSolutionFlag() {
        return showErrorMsgAndSolutionFlag;
    }

    public static String getCipherPosition() {
        return cipherPosition;
    }

    public static void setCipherPosition(String cipherPosition) {
        ClientConfig.cipherPosition = cipherPosition;
    }

    public static String getCertRsaAlias() {
        return certRsaAlias;
    }

    public static String getCertSm2Alias() {
        return certSm2Alias;
    }

    public static boolean getVerifyAllowListFlag() {
        return verifyAllowListFlag;
    }

    public static boolean getVerifyChainFlag() {
        return verifyChainFlag;
    }

    public static boolean getVerifyValidFlag() {
        return verifyValidFlag;
    }

    public static boolean getVerifyCrlFlag() {
        return verifyCrlFlag;
    }

    public static boolean getVerifyCertFlag() {
        return verifyCertFlag;
    }

    /**
     * SvsChannelFactory reads this on each newChannel call, so changing it switches later channels
     * between SSL and plain sockets.
     */
    public static boolean getSslIsusessl() {
        return sslIsusessl;
    }

    public static void setSslIsusessl(boolean sslIsusessl) {
        ClientConfig.sslIsusessl = sslIsusessl;
    }

    public static String getSslCaCertPath() {
        return sslCaCertPath;
    }

    public static void setSslCaCertPath(String sslCaCertPath) {
        ClientConfig.sslCaCertPath = sslCaCertPath;
    }

    public static String getSslSignCertPath() {
        return sslSignCertPath;
    }

    public static void setSslSignCertPath(String sslSignCertPath) {
        ClientConfig.sslSignCertPath = sslSignCertPath;
    }

    public static String getSslSignCertPassword() {
        return sslSignCertPassword;
    }

    public static void setSslSignCertPassword(String sslSignCertPassword) {
        ClientConfig.sslSignCertPassword = sslSignCertPassword;
    }
}
