package com.meltevo.kgsp.svs.channel;

import java.security.KeyStore;

/**
 * 默认的TLS上下文
 *
 * <br/>
 */
public class DefaultSSLContextFactory extends SSLContextFactory {

    /**
     * 构造函数
     */
    public DefaultSSLContextFactory() {
        super();
    }

    /**
     * 构造函数
     * @param protocol TLS协议
     */
    public DefaultSSLContextFactory(String protocol) {
        super();
        this.protocol = protocol;
    }

    /**
     * 构造函数
     * @param caCertPath
     * @param signCertPath
     * @param signCertPassword
     */
    public DefaultSSLContextFactory(String caCertPath, String signCertPath,
        String signCertPassword) {
        this.caCertPath = caCertPath;
        this.signCertPath = signCertPath;
        this.signCertPassword = signCertPassword;
    }

    /**
     * 构造函数
     * @param caCertPath
     * @param signCertPath
     * @param signCertPassword
     * @param protocol            TLS协议
     */
    public DefaultSSLContextFactory(String caCertPath, String signCertPath,
        String signCertPassword, String protocol) {
        this.caCertPath = caCertPath;
        this.signCertPath = signCertPath;
        this.signCertPassword = signCertPassword;
        this.protocol = protocol;
    }

    /**
     * 构造函数
     * @param caKeystore
     * @param signKeystore
     * @param signCertPassword
     */
    public DefaultSSLContextFactory(KeyStore caKeystore, KeyStore signKeystore,
        String signCertPassword) {
        this.caKeystore = caKeystore;
        this.signKeystore = signKeystore;
        this.signCertPassword = signCertPassword;
    }

    /**
     * 构造函数
     * @param caKeystore 服务器签发CA证书
     * @param signKeystore 客户端签名证书
     * @param signCertPassword 客户端签名证书密码
     * @param protocol            TLS协议
     */
    public DefaultSSLContextFactory(KeyStore caKeystore, KeyStore signKeystore,
        String signCertPassword, String protocol) {
        this.caKeystore = caKeystore;
        this.signKeystore = signKeystore;
        this.signCertPassword = signCertPassword;
        this.protocol = protocol;
    }

}
