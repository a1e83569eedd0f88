/*
 * Sends request models to configured remote hosts over pooled socket channels, writing HTTP/1.1
 * messages by hand and reading replies with HttpCore. The constructors register one service node
 * per host, each holding its own channel pool, with the load balancer, and wrap it in a monitor. A
 * call to sendAndRecv goes through the template to build a Request, then sendAndRecvUseBl picks a
 * node, sendAndRecvUsePool takes a channel and retries, and sendAndRecvUserChannel does the wire
 * exchange before the template turns the Response into a model. Failures come back as a
 * BaseRespModel carrying an error code instead of an exception, and clean stops the monitor.
 */
package com.meltevo.svs.client.channel;

import com.meltevo.kgsp.svs.channel.Channel;
import com.meltevo.kgsp.svs.channel.pool.ChannelPool;
import com.meltevo.kgsp.svs.channel.pool.ConcurrentLinkedQueueChannelPool;
import com.meltevo.kgsp.svs.exception.KcSvsChannelException;
import com.meltevo.kgsp.svs.exception.KcSvsException;
import com.meltevo.kgsp.svs.loadbalance.LoadBalancer;
import com.meltevo.kgsp.svs.loadbalance.ServiceNode;
import com.meltevo.kgsp.svs.loadbalance.ThreadPoolServiceNodeMonitor;
import com.meltevo.kgsp.svs.log.LogUtil;
import com.meltevo.lib.com.alibaba.fastjson.JSON;
import com.meltevo.lib.com.alibaba.fastjson.JSONObject;
import com.meltevo.lib.org.apache.http.Header;
import com.meltevo.lib.org.apache.http.HttpResponse;
import com.meltevo.lib.org.apache.http.StatusLine;
import com.meltevo.lib.org.apache.http.impl.DefaultBHttpClientConnection;
import com.meltevo.lib.org.apache.http.util.EntityUtils;
import com.meltevo.svs.bss.model.BaseReqModel;
import com.meltevo.svs.bss.model.BaseRespModel;
import com.meltevo.svs.client.config.ClientConfig;
import com.meltevo.svs.client.template.BaseTemplate;
import com.meltevo.svs.client.template.BssTemplate;

import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

public class LbHttpClient extends AbstractChannelClient {

    /**
     * Used on every request both to build the Request and to turn the Response back into a model;
     * the second constructor and setTemplate replace this default.
     */
    private BaseTemplate template = new BssTemplate();
    /**
     * Set by loadProperties, which both constructors call, so every send can pick a node through
     * it.
     */
    private ThreadPoolServiceNodeMonitor serviceNodeMonitor;

    public LbHttpClient() {
        loadProperties();
    }

    /**
     * Nodes are registered first, and the given template replaces the default only afterwards.
     */
    public LbHttpClient(BaseTemplate template) {
        loadProperties();
        this.template = template;
    }

    /**
     * Returns everything before the blank line. A headerIndex of -1, meaning no blank line was
     * found, makes substring throw.
     */
    private static String getHeaderString(int headerIndex, String rawRequest) {
        return rawRequest.substring(0, headerIndex);
    }

    /**
     * The text is split on bare newlines, so trim removes any trailing carriage return. Only the
     * first colon separates name from value, so "Host: a:80" gives key "Host" and value "a:80". A
     * repeated name keeps its last value.
     */
    public static Map<String, String> parseHeaders(String headerString) {
        // 创建一个Map来保存解析后的请求头
        Map<String, String> headers = new HashMap<>();

        // 按行分割请求头部分
        String[] lines = headerString.split("\n");

        // 遍历每一行的请求头数据
        for (String line : lines) {
            // 判断是否包含冒号，用于区分请求头名与值
            if (line.contains(":")) {
                // 使用冒号分割请求头的名称和值
                int separatorIndex = line.indexOf(':');
                String key = line.substring(0, separatorIndex).trim();
                String value = line.substring(separatorIndex + 1).trim();
                // 将请求头的名称和值放入Map中
                headers.put(key, value);
            }
        }

        return headers;
    }

    /**
     * The match is case-sensitive on the exact prefix "Content-Length:", and the first matching
     * line wins. A non-numeric value throws NumberFormatException, and -1 means the header is
     * absent.
     */
    private static int getContentLength(int headerIndex, String rawRequest) {
        String header = rawRequest.substring(0, headerIndex);
        // 解析请求头部分，以查找 Content-Length
        String[] headers = header.split("\r\n");

        for (String h : headers) {
            if (h.startsWith("Content-Length:")) {
                String value = h.substring("Content-Length:".length()).trim();
                return Integer.parseInt(value);
            }
        }

        return -1; // 如果没有找到 Content-Length 头部，则返回默认值
    }

    private static String[] getHeadersLine(String headerString){
        return headerString.split("\r\n");
    }
    /**
     * Matches by prefix, then drops the name plus one character for the colon, so "Content-Type:
     * application/json" gives "application/json". Returns an empty string when no line matches.
     */
    private static String getHeader( String[] headersLine ,String headerName) {
        for (String h : headersLine) {
            if (h.startsWith(headerName)) {
                return h.substring((headerName+":").length()).trim();
            }
        }
        return "";
    }

    /**
     * Counts the body bytes already present after the blank line, in the platform charset.
     * Example: for "H\r\n\r\nabc" headerIndex is 1, the 8 bytes exceed 5, substring(5) is "abc",
     * and the result is 3.
     */
    private static int getAlreadyReadContent(int headerIndex ,String content) {
        int alreadyReadLength = 0;
        // 表示请求头结束的位置
        if (content.getBytes().length > headerIndex +4) {
            String alreadyReadContent = content.substring(headerIndex + 4); // 4 表示 "\r\n\r\n" 的长度
            alreadyReadLength = alreadyReadContent.getBytes().length;
        }
        return alreadyReadLength;
    }

    /**
     * Gives -1 while the blank line ending the headers has not yet been received.
     */
    private static int headerIndex(String rawRequest){
        return  rawRequest.indexOf("\r\n\r\n");
    }


    public void setTemplate(BaseTemplate template) {
        this.template = template;
    }

    /**
     * Each host map needs a "host" string and a "port" whose string form parses as an int. Every
     * node gets its own factory and pool with the same initial size and pop retry count. The
     * monitor is built only after all nodes have been added.
     */
    public void loadProperties() {
        LoadBalancer loadBalancer = getLoadBalancer();
        int initialedSize = ClientConfig.getConnectionPoolInitialedSize();
        int popRetryTimes = ClientConfig.getConnectionPoolPopRetryTimes();
        for (Map map : getRemoteHosts()) {
            String host = (String) map.get("host");
            int port = Integer.valueOf(String.valueOf(map.get("port")));
            SvsChannelFactory channelFactory = new SvsChannelFactory(host, port);
            ConcurrentLinkedQueueChannelPool pool = new ConcurrentLinkedQueueChannelPool(channelFactory, initialedSize, popRetryTimes);
            ServiceNode<ChannelPool> serviceNode = new ServiceNode<ChannelPool>(host, port, pool);
            loadBalancer.addServiceNode(serviceNode);
        }
        serviceNodeMonitor = new ThreadPoolServiceNodeMonitor(loadBalancer);
    }

    private JSONObject parseResponse(Response response) {
        // A null response, or a content type without "application/json", yields a JSON object with
        // errorCode 1217 instead of parsing the body.
        if (response == null || response.getContentType().indexOf("application/json") == -1) {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("errorCode", 1217);
            jsonObject.put("message", "parse response error!");
            return jsonObject;
        }
        return JSONObject.parseObject((String) response.getBody());
    }

    @Override
    public BaseRespModel sendAndRecv(BaseReqModel reqModel) {
        long startMillis = System.currentTimeMillis();
        LogUtil.debug("sendAndRecv开始时间：" + startMillis);
        // Sits outside the try, so an exception from the template propagates to the caller.
        Request request = template.createRequest(reqModel);
        BaseRespModel respModel = null;
        try {
            Response response = sendAndRecvUseBl(request);
            respModel = this.template.createRespModel(reqModel, response);
        } catch (KcSvsException e) {
            // A KcSvsException keeps its own number, for example 1218 when no node is available or
            // 1219/1220 after retries. Any other exception becomes 1211.
            BaseRespModel brm = new BaseRespModel();
            brm.setErrorCode(e.getErrorNo());
            brm.setMessage(e.getMessage());
            return brm;
        } catch (Exception e) {
            BaseRespModel brm = new BaseRespModel();
            brm.setErrorCode(1211);
            brm.setMessage(e.getMessage());
            return brm;
        }

        LogUtil.debug("2.sendAndRecv耗时时间：" +( System.currentTimeMillis()-startMillis));

        return respModel;
    }

    @Override
    public ServiceNode<ChannelPool> chooseServiceNode() {
        LogUtil.debug("chooseServiceNode.");
        // Logs and returns null instead of throwing, unlike sendAndRecvUseBl, which raises 1218.
        ServiceNode<ChannelPool> node = serviceNodeMonitor.chooseServiceNode();
        if (node == null) {
            LogUtil.error("No service node is available");
        }
        return node;
    }

    @Override
    public ChannelPool getChannelPool(ServiceNode<ChannelPool> poolServiceNode) {
        if (poolServiceNode != null) {
            return poolServiceNode.getRes();
        }
        return null;
    }

    @Override
    public Channel popChannel(ChannelPool channelPool) {
        if (channelPool != null) {
            return channelPool.pop();
        }
        return null;
    }

    @Override
    public void pushChannel(ChannelPool channelPool, Channel channel) {
        if (channelPool != null && channel != null) {
            channelPool.push(channel);
        }
    }

    @Override
    public BaseRespModel sendAndRecvByChannel(BaseReqModel reqModel, Channel channel) {
        Request request = template.createRequest(reqModel);
        try {
            Response response = sendAndRecvUserChannel(request, channel);
            return template.createRespModel(reqModel, response);
        } catch (Exception e) {
            BaseRespModel brm = new BaseRespModel();
            brm.setErrorCode(1211);
            brm.setMessage(e.getMessage());
            return brm;
        }
    }


    @Override
    public void clean() {
        if (serviceNodeMonitor != null) {
            serviceNodeMonitor.stop();
        }
    }

    private Response sendAndRecvUseBl(Request request) throws KcSvsException {
        long startMillis = System.currentTimeMillis();
        LogUtil.debug("sendAndRecvUseBl开始时间：" + startMillis);
        LogUtil.debug("chooseServiceNode.");
        ServiceNode<ChannelPool> node = serviceNodeMonitor.chooseServiceNode();
        if (node == null) {
            // sendAndRecv catches this exception and returns 1218 as the error code.
            throw new KcSvsException(1218, "No service node is available");
        }
        Response response = null;
        try {
            response = sendAndRecvUsePool(request, node.getRes());
        } catch (KcSvsException e) {
            // 重试后仍发送或接收失败：节点标记为不可用，由监控检活恢复后再加入
            if (e.getErrorNo() == 1219 || e.getErrorNo() == 1220) {
                node.setAlive(false);
            }
            throw e;
        }
        LogUtil.debug("3.sendAndRecvUseBl耗时时间：" +( System.currentTimeMillis()-startMillis));
        return response;
    }

    /**
     * One channel is popped and reused across all attempts. With three retries, a 1219 on try 1
     * closes and reopens the channel and sleeps, and a success on try 2 pushes the channel back
     * and breaks. Three failures push it back and rethrow on try 3.
     */
    private Response sendAndRecvUsePool(Request request, ChannelPool pool) throws KcSvsException {
        long startMillis = System.currentTimeMillis();
        LogUtil.debug("sendAndRecvUsePool开始时间"+startMillis);
        Response response = null;
        Channel channel = pool.pop();
        for (int i = 1; i <= this.getRetryTimes(); i++) {
            try {
                response = sendAndRecvUserChannel(request, channel);
                pool.push(channel);
                break;
            } catch (KcSvsException e) {
                LogUtil.debug("sendAndRecvUserChannel failed. try: %d", i);
                // 发送或接收失败,可以重试
                if (e.getErrorNo() == 1219
                        || e.getErrorNo() == 1220) {

                    // 重新发送都需要重新建立连接
                    try {
                        // Closing before opening discards the stale socket. A failed reopen is
                        // only logged, so the next attempt runs on this channel and counts as a
                        // try.
                        channel.close();
                        channel.open();
                    } catch (KcSvsChannelException e1) {
                        LogUtil.error("重新建立连接失败", e1);
                    }
                } else {
                    // Error codes other than write or read failure are not retried, and the
                    // channel goes back to the pool before the exception is rethrown.
                    pool.push(channel);
                    // 抛出异常, 退出重试.
                    throw e;
                }

                if (i == this.getRetryTimes()) {
                    pool.push(channel);
                    // 抛出异常
                    throw e;
                }

                try {
                    // An interrupt is swallowed and the next attempt still runs.
                    Thread.sleep(getRetryWait());
                } catch (InterruptedException ignored) {
                }
            }
        }

        LogUtil.debug("4.sendAndRecvUsePool耗时时间"+( System.currentTimeMillis()-startMillis));
        return response;

    }

    private Response sendAndRecvUserChannel(Request request, Channel channel) throws KcSvsException {
        long sendAndRecvUserChannelStart =System.currentTimeMillis();
        LogUtil.debug("sendAndRecvUserChannel开始时间："+sendAndRecvUserChannelStart);
        Response response = new Response();
        LogUtil.info(" 创建http连接，" + request.url());
        String jsonBody = null;

        // Strips the quotes around values serialized as strings that start or end with a brace, so
        // {"d":"{}"} becomes {"d":{}}.
        if (request.body() != null) {
            // 去掉嵌套JSON字符串两侧的引号
            jsonBody = JSON.toJSONString(request.body()).replace("\"{", "{").replace("}\"", "}");
        }

        // 构建请求头
        Map<String, String> headers = request.headers();

        String host = channel.getHost();

        // 构建HTTP请求报文
        StringBuffer sbuf = new StringBuffer();
        sbuf.append(String.format("%s %s HTTP/1.1\r\n", request.method(), request.url()));
        // The Host header comes from the channel's own host and port, not from the request URL.
        sbuf.append(String.format("Host: %s\r\n", host + ":" + channel.getPort()));

        for (String key : headers.keySet()) {
            sbuf.append(String.format("%s: %s\r\n", key, headers.get(key)));
        }

        // A body is written only for POST or PUT with a non-empty body, so other methods send just
        // the headers and the blank line. Content-Length counts UTF-8 bytes to match the bytes
        // written below.
        if ((request.method().equalsIgnoreCase("POST") || request.method().equalsIgnoreCase("PUT"))
                && jsonBody != null && jsonBody.getBytes().length > 0) {
            sbuf.append(String.format("Content-Length: %s\r\n", jsonBody.getBytes(Charset.forName("UTF-8")).length));
            sbuf.append("\r\n");
            sbuf.append(jsonBody);
        } else {
            sbuf.append("\r\n");
        }
        String req = sbuf.toString();

        LogUtil.debug("请求报文：\n%s", req);

        long sendStartMillis = System.currentTimeMillis();
        // 通过Channel获取OutputStream
        try {
            // Any write failure becomes 1219, which the pool loop treats as retryable by reopening
            // the channel.
            OutputStream outputStream = channel.getOutputStream();
            // 将HTTP请求报文写入Channel
            outputStream.write(req.getBytes(Charset.forName("UTF-8")));
        } catch (Exception e) {
            LogUtil.error("向服务器发送数据失败", e);
            throw new KcSvsException(1219, e.getMessage());
        }

        try {
            // A new 4096-byte-buffered connection is bound to the channel's existing socket on
            // each call. Reading the whole entity with EntityUtils consumes the reply, so the
            // socket can be reused for the next request.
            DefaultBHttpClientConnection conn = new DefaultBHttpClientConnection(4096);
            conn.bind(channel.getSocket());

            // 接收服务器的响应
            HttpResponse httpResponse = conn.receiveResponseHeader();
            conn.receiveResponseEntity(httpResponse);

            String responseBody = EntityUtils.toString(httpResponse.getEntity());

            Map<String, String> responseHeaders = new HashMap<>();
            // A repeated response header keeps only its last value.
            for (Header header : httpResponse.getAllHeaders()) {
                responseHeaders.put(header.getName(), header.getValue());
            }

            response.setHeaders(responseHeaders);
            response.setBody(responseBody);

            StatusLine statusLine = httpResponse.getStatusLine();
            response.setStatusLine(new Response.StatusLine(statusLine.getProtocolVersion().getProtocol(), statusLine.getStatusCode(), statusLine.getReasonPhrase()));

            LogUtil.debug("响应报文：\n%s", response.toString());

            LogUtil.debug("6.服务器耗时时间："+( System.currentTimeMillis()-sendStartMillis));
            LogUtil.debug("5.sendAndRecvUserChannelStart耗时时间："+( System.currentTimeMillis()-sendAndRecvUserChannelStart));
            return response;
        } catch (Exception e) {
            // Any failure while reading or parsing the reply becomes 1220, which is also
            // retryable.
            LogUtil.error("从服务器接收数据失败", e);
            throw new KcSvsException(1220, e.getMessage());
        }
    }

}
