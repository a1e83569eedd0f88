/*
 * Creates a new client connection on each newChannel call, using the host, port and timeout given
 * at construction. A flag fixed at construction decides between a plain socket channel and an SSL
 * socket channel. The SSL case also uses the certificate paths and password supplied to the
 * seven-argument constructor.
 */
package com.meltevo.kgsp.svs.channel;

/**
 * 管道默认工厂类
 * 
 * <br/>
 */
public class DefaultChannelFactory implements ChannelFactory {
    private String remoteHost = null;
    /**
     * Both constructors overwrite this and the timeout default, so these initial values never
     * reach newChannel.
     */
    private int remotePort = 5000;
    private int timeout = 30000;
    private boolean isSsl = false;
    /**
     * These three stay null under the four-argument constructor and are read only when isSsl is
     * true.
     */
    private String caCertPath = null;
    private String signCertPath = null;
    private String signCertPassword = null;

    /**
     * 构造函数
     * 
     * @param host
     *            kgspsvs服务主机
     * @param port
     *            kgspsvs服务端口
     * @param timeout
     *            连接超时时间
     * @param isSsl
     *            是否SSL连接
     */
    public DefaultChannelFactory(String host, int port, int timeout,
            boolean isSsl) {
        remoteHost = host;

        remotePort = port;

        this.timeout = timeout;

        this.isSsl = isSsl;
    }

    /**
     * 构造函数
     * 
     * @param host
     *            kgspsvs服务主机
     * @param port
     *            kgspsvs服务端口
     * @param timeout
     *            连接超时时间
     * @param isSsl
     *            是否SSL连接
     * @param caCertPath
     *            服务器签发CA证书文件
     * @param signCertPath
     *            客户端签名证书文件
     * @param signCertPassword
     *            客户端签名证书密码
     */
    public DefaultChannelFactory(String host, int port, int timeout,
            boolean isSsl, String caCertPath, String signCertPath,
            String signCertPassword) {
        // Delegating first sets host, port, timeout and flag exactly as the shorter constructor
        // does.
        this(host, port, timeout, isSsl);

        this.caCertPath = caCertPath;

        this.signCertPath = signCertPath;

        this.signCertPassword = signCertPassword;
    }

    @Override
    public Channel newChannel() {
        Channel channel = null;

        if (isSsl) {
            // A fresh context factory and SSL context are built on every call; nothing is cached
            // between channels.
            SSLContextFactory sslContextFactory = new DefaultSSLContextFactory(
                    caCertPath, signCertPath, signCertPassword);
            channel = new SSLSocketChannel(remoteHost, remotePort, timeout,
                    sslContextFactory.getSslContext());
        } else {
            channel = new SocketChannel(remoteHost, remotePort, timeout);
        }

        return channel;
    }
}
