/*
 * Sends HTTP requests (POST, PUT, PATCH, DELETE, GET, OPTIONS) through one lazily built, pooled
 * Apache HttpClient that all calls share, and wraps each response in an HttpResultDto. Each public
 * method builds the request URL with buildUrl, gets the shared client through wrapClient and
 * getHttpClient, copies the headers map onto the request and, for body-carrying verbs, attaches
 * the JSON body as a UTF-8 entity. The response body is read fully into a String, or into an
 * in-memory stream for doPostResInputStreamBody, before the result is returned. The four-argument
 * doPost turns any caught failure into Svs2ClientException with code 500, while the other methods
 * log caught failures and return null.
 */
package com.meltevo.util;

import com.meltevo.kgsp.core.util.StringUtil;
import com.meltevo.kgsp.svs.log.LogUtil;
import com.meltevo.lib.org.apache.http.HttpEntity;
import com.meltevo.lib.org.apache.http.client.config.RequestConfig;
import com.meltevo.lib.org.apache.http.client.methods.CloseableHttpResponse;
import com.meltevo.lib.org.apache.http.client.methods.HttpDelete;
import com.meltevo.lib.org.apache.http.client.methods.HttpGet;
import com.meltevo.lib.org.apache.http.client.methods.HttpOptions;
import com.meltevo.lib.org.apache.http.client.methods.HttpPatch;
import com.meltevo.lib.org.apache.http.client.methods.HttpPost;
import com.meltevo.lib.org.apache.http.client.methods.HttpPut;
import com.meltevo.lib.org.apache.http.config.Registry;
import com.meltevo.lib.org.apache.http.config.RegistryBuilder;
import com.meltevo.lib.org.apache.http.config.SocketConfig;
import com.meltevo.lib.org.apache.http.conn.DnsResolver;
import com.meltevo.lib.org.apache.http.conn.HttpConnectionFactory;
import com.meltevo.lib.org.apache.http.conn.ManagedHttpClientConnection;
import com.meltevo.lib.org.apache.http.conn.routing.HttpRoute;
import com.meltevo.lib.org.apache.http.conn.socket.ConnectionSocketFactory;
import com.meltevo.lib.org.apache.http.conn.socket.PlainConnectionSocketFactory;
import com.meltevo.lib.org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import com.meltevo.lib.org.apache.http.entity.StringEntity;
import com.meltevo.lib.org.apache.http.impl.DefaultConnectionReuseStrategy;
import com.meltevo.lib.org.apache.http.impl.client.CloseableHttpClient;
import com.meltevo.lib.org.apache.http.impl.client.DefaultConnectionKeepAliveStrategy;
import com.meltevo.lib.org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import com.meltevo.lib.org.apache.http.impl.client.HttpClients;
import com.meltevo.lib.org.apache.http.impl.conn.DefaultHttpResponseParserFactory;
import com.meltevo.lib.org.apache.http.impl.conn.ManagedHttpClientConnectionFactory;
import com.meltevo.lib.org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import com.meltevo.lib.org.apache.http.impl.conn.SystemDefaultDnsResolver;
import com.meltevo.lib.org.apache.http.impl.io.DefaultHttpRequestWriterFactory;
import com.meltevo.lib.org.apache.http.util.EntityUtils;
import com.meltevo.svs.exception.Svs2ClientException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Static-only holder whose sole state is the shared client in the httpClient field, which outlives
 * single calls.
 */
public class HttpUtil {
    /**
     * Used as the whole Content-Type value, so the header names no charset, while StringEntity
     * encodes the body bytes as UTF-8.
     */
    private static final String APPLICATION_JSON_VALUE = "application/json";

    /**
     * Throwing here means even a reflective constructor call cannot produce an instance.
     */
    private HttpUtil() {
        throw new IllegalStateException("Utility class");
    }

    /**
     * POST whose caller learns of every caught failure, from URL building to reading the reply, as
     * a Svs2ClientException with code 500 rather than a null result.
     */
    public static HttpResultDto doPost(String addr, Map<String, String> headers, Map<String, String> params, String jsonBody) throws Svs2ClientException {
        LogUtil.info("post request: addr:{}, headers:{}, params:{}", addr, headers, params);
        LogUtil.info("post request: body:{}", jsonBody);

        CloseableHttpClient httpClient;
        HttpPost httpPost;
        try {
            // Building the client and the URL inside the try turns a malformed address, which
            // HttpPost rejects with IllegalArgumentException, or an encoding error into the 500
            // exception.
            httpClient = wrapClient();
            httpPost = new HttpPost(buildUrl(addr, params));
            // A null or empty body sets no entity, so the POST goes out without content.
            if (StringUtil.isNotEmpty(jsonBody)) {
                StringEntity entity = new StringEntity(jsonBody, "utf-8");

                entity.setContentType(APPLICATION_JSON_VALUE);
                httpPost.setEntity(entity);
            }
        } catch (Exception e) {
            LogUtil.error("post failed", e);
            throw new Svs2ClientException(500, e);
        }

        if (headers != null && !headers.isEmpty()) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                httpPost.addHeader(entry.getKey(), entry.getValue());
            }
        }

        try {
            // With the retry handler set to zero retries, an I/O failure surfaces here at once and
            // becomes the 500 exception.
            CloseableHttpResponse response = httpClient.execute(httpPost);
            HttpEntity httpEntity = response.getEntity();
            // Reading the entity to the end consumes its content, which lets the pool hand the
            // connection to the next request.
            String entityStr = EntityUtils.toString(httpEntity, "utf-8");
            LogUtil.info("Print response status:{}", response.getStatusLine().getStatusCode());
            // The request body is passed back next to the response text, the full status line and
            // all response headers.
            return new HttpResultDto(response.getStatusLine().getStatusCode(), jsonBody, entityStr, response.getStatusLine().toString(), response.getAllHeaders());
        } catch (Exception e) {
            LogUtil.error("post failed", e);
            throw new Svs2ClientException(500, e);
        }
    }

    /**
     * Same flow as the four-argument doPost, but caught failures return null, and the three
     * timeouts in milliseconds are handed to wrapClient.
     */
    public static HttpResultDto doPost(String addr, Map<String, String> headers, Map<String, String> params,
                                       String jsonBody, int connectTimeout, int socketTimeout, int connectionRequestTimeout) {
        LogUtil.info("post request: addr:{}, headers:{}, params:{}, connectTimeout:{}, socketTimeout:{}, connectionRequestTimeout:{}", addr, headers, params, connectTimeout, socketTimeout, connectionRequestTimeout);
        LogUtil.info("post request: body:{}", jsonBody);
        CloseableHttpClient httpClient;
        HttpPost httpPost;
        try {
            httpClient = wrapClient(connectTimeout, socketTimeout, connectionRequestTimeout);
            httpPost = new HttpPost(buildUrl(addr, params));
            if (StringUtil.isNotEmpty(jsonBody)) {
                StringEntity entity = new StringEntity(jsonBody, "utf-8");

                entity.setContentType(APPLICATION_JSON_VALUE);
                httpPost.setEntity(entity);
            }
        } catch (Exception e) {
            LogUtil.error("post failed", e);
            // A null from this branch means the request was never sent.
            return null;
        }

        if (headers != null && !headers.isEmpty()) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                httpPost.addHeader(entry.getKey(), entry.getValue());
            }
        }

        try {
            CloseableHttpResponse response = httpClient.execute(httpPost);
            HttpEntity httpEntity = response.getEntity();
            String entityStr = EntityUtils.toString(httpEntity, "utf-8");
            LogUtil.info("Print response status:{}", response.getStatusLine().getStatusCode());
            return new HttpResultDto(response.getStatusLine().getStatusCode(), jsonBody, entityStr, response.getStatusLine().toString(), response.getAllHeaders());
        } catch (Exception e) {
            LogUtil.error("post failed", e);
            return null;
        }
    }

    /**
     * POST whose response body is kept as bytes and handed back as an in-memory stream with the
     * status code; no headers, status line or request body go into this result.
     */
    public static HttpResultDto doPostResInputStreamBody(String addr, Map<String, String> headers, Map<String, String> params, String jsonBody) {
        LogUtil.info("post request: addr:{}, headers:{}, params:{}", addr, headers, params);
        LogUtil.info("post request: body:{}", jsonBody);

        CloseableHttpClient httpClient;
        HttpPost httpPost;
        try {
            httpClient = wrapClient();
            httpPost = new HttpPost(buildUrl(addr, params));
            if (StringUtil.isNotEmpty(jsonBody)) {
                StringEntity entity = new StringEntity(jsonBody, "utf-8");

                entity.setContentType(APPLICATION_JSON_VALUE);
                httpPost.setEntity(entity);
            }
        } catch (Exception e) {
            LogUtil.error("post failed", e);
            return null;
        }

        if (headers != null && !headers.isEmpty()) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                httpPost.addHeader(entry.getKey(), entry.getValue());
            }
        }

        try {
            CloseableHttpResponse response = httpClient.execute(httpPost);
            HttpEntity httpEntity = response.getEntity();
            LogUtil.info("Print response status:{}", response.getStatusLine().getStatusCode());

            // Stays null if the copy fails, so the caller can get a result that has a status but
            // no stream.
            InputStream tmpInputStream = null;
            try {
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                // A response with no entity throws here and is caught below, which leaves the
                // stream null as well.
                InputStream inputStream = httpEntity.getContent();
                byte[] buffer = new byte[4096];
                int length;
                // Reads until read returns -1; for example a 10000-byte body takes reads of 4096,
                // 4096 and 1808 bytes.
                while ((length = inputStream.read(buffer)) > -1) {
                    byteArrayOutputStream.write(buffer, 0, length);
                }
                byteArrayOutputStream.flush();
                // The whole body is held in memory, so the returned stream does not depend on the
                // connection.
                tmpInputStream = new ByteArrayInputStream(byteArrayOutputStream.toByteArray());
            } catch (Exception e) {
                LogUtil.error("inputStream copy error!", e);
            }
            return new HttpResultDto(response.getStatusLine().getStatusCode(), tmpInputStream);
        } catch (Exception e) {
            LogUtil.error("post failed", e);
            return null;
        }
    }

    /**
     * PUT variant that copies headers inside the first try, before the body is attached; otherwise
     * it matches doPost with null on failure.
     */
    public static HttpResultDto doPut(String addr, Map<String, String> headers, Map<String, String> params, String jsonBody) {
        LogUtil.info("put request: addr:{}, headers:{}, params:{}", addr, headers, params);
        LogUtil.info("put request: body:{}", jsonBody);

        CloseableHttpClient httpClient;
        HttpPut httpPut;
        try {
            httpClient = wrapClient();
            httpPut = new HttpPut(buildUrl(addr, params));
            if (headers != null && !headers.isEmpty()) {
                for (Map.Entry<String, String> entry : headers.entrySet()) {
                    httpPut.addHeader(entry.getKey(), entry.getValue());
                }
            }
        } catch (Exception e) {
            LogUtil.error("put failed", e);
            return null;
        }

        // Entity creation sits outside both try blocks, so anything it throws reaches the caller
        // instead of yielding null.
        if (StringUtil.isNotEmpty(jsonBody)) {
            StringEntity entity = new StringEntity(jsonBody, "utf-8");

            entity.setContentType(APPLICATION_JSON_VALUE);
            httpPut.setEntity(entity);
        }

        try {
            CloseableHttpResponse response = httpClient.execute(httpPut);
            HttpEntity httpEntity = response.getEntity();
            String entityStr = EntityUtils.toString(httpEntity, "utf-8");
            LogUtil.info("Print response status:{}", response.getStatusLine().getStatusCode());
            return new HttpResultDto(response.getStatusLine().getStatusCode(), jsonBody, entityStr, response.getStatusLine().toString(), response.getAllHeaders());
        } catch (Exception e) {
            LogUtil.error("put failed", e);
            return null;
        }
    }

    /**
     * PATCH with the same shape as doPut; here the body is read inside the result's constructor
     * call, after the status is logged.
     */
    public static HttpResultDto doPatch(String addr, Map<String, String> headers, Map<String, String> params, String jsonBody) {
        LogUtil.info("Patch request: addr:{}, headers:{}, params:{}", addr, headers, params);
        LogUtil.info("Patch request: body:{}", jsonBody);

        CloseableHttpClient httpClient;
        HttpPatch httpPatch;
        try {
            httpClient = wrapClient();
            httpPatch = new HttpPatch(buildUrl(addr, params));
            if (headers != null && !headers.isEmpty()) {
                for (Map.Entry<String, String> entry : headers.entrySet()) {
                    httpPatch.addHeader(entry.getKey(), entry.getValue());
                }
            }
        } catch (Exception e) {
            LogUtil.error("Patch failed", e);
            return null;
        }

        if (StringUtil.isNotEmpty(jsonBody)) {
            StringEntity entity = new StringEntity(jsonBody, "utf-8");

            entity.setContentType(APPLICATION_JSON_VALUE);
            httpPatch.setEntity(entity);
        }

        try {
            CloseableHttpResponse response = httpClient.execute(httpPatch);
            HttpEntity httpEntity = response.getEntity();
            LogUtil.info("Print response status:{}", response.getStatusLine().getStatusCode());
            return new HttpResultDto(response.getStatusLine().getStatusCode(), jsonBody, EntityUtils.toString(httpEntity, "utf-8"), response.getStatusLine().toString(), response.getAllHeaders());
        } catch (Exception e) {
            LogUtil.error("Patch failed", e);
            return null;
        }
    }

    /**
     * DELETE with no body; in place of a request body the result carries "id: " plus the last path
     * segment of addr.
     */
    public static HttpResultDto doDel(String addr, Map<String, String> headers, Map<String, String> params) {
        LogUtil.info("del request: addr:{}, headers:{}, params:{}", addr, headers, params);

        CloseableHttpClient httpClient;
        HttpDelete httpDelete;
        try {
            httpClient = wrapClient();
            httpDelete = new HttpDelete(buildUrl(addr, params));
            if (headers != null && !headers.isEmpty()) {
                for (Map.Entry<String, String> entry : headers.entrySet()) {
                    httpDelete.addHeader(entry.getKey(), entry.getValue());
                }
            }
        } catch (Exception e) {
            LogUtil.error("del failed", e);
            return null;
        }

        String id = addr.substring(addr.lastIndexOf("/") + 1);
        try {
            CloseableHttpResponse response = httpClient.execute(httpDelete);
            HttpEntity httpEntity = response.getEntity();
            LogUtil.info("Print response status:{}", response.getStatusLine().getStatusCode());
            // Unlike doGet, doOptions, doPut and doPatch, this checks for a missing entity and
            // passes null as the response text, as for a reply with no content.
            return new HttpResultDto(response.getStatusLine().getStatusCode(), "id: " + id, httpEntity == null ? null : EntityUtils.toString(httpEntity, "utf-8"), response.getStatusLine().toString(), response.getAllHeaders());
        } catch (Exception e) {
            LogUtil.error("del failed", e);
            return null;
        }
    }

    /**
     * GET whose result uses the three-argument constructor: status, response text and headers,
     * with no request body or status line.
     */
    public static HttpResultDto doGet(String addr, Map<String, String> headers, Map<String, String> params) {
        LogUtil.info("get request: addr:{}, headers:{}, params:{}", addr, headers, params);

        CloseableHttpClient httpClient;
        HttpGet httpGet;
        try {
            httpClient = wrapClient();
            httpGet = new HttpGet(buildUrl(addr, params));
            if (headers != null && !headers.isEmpty()) {
                for (Map.Entry<String, String> entry : headers.entrySet()) {
                    httpGet.addHeader(entry.getKey(), entry.getValue());
                }
            }
        } catch (Exception e) {
            LogUtil.error("get failed", e);
            return null;
        }

        try {
            CloseableHttpResponse response = httpClient.execute(httpGet);
            HttpEntity httpEntity = response.getEntity();
            LogUtil.info("Print response status:{}", response.getStatusLine().getStatusCode());

            // The body is read inside the constructor arguments, so a read failure is caught below
            // and yields null.
            return new HttpResultDto(response.getStatusLine().getStatusCode(), EntityUtils.toString(httpEntity, "utf-8"), response.getAllHeaders());
        } catch (Exception e) {
            LogUtil.error("get failed", e);
            return null;
        }
    }

    /**
     * OPTIONS mirrors doGet step for step, including the shape of the result.
     */
    public static HttpResultDto doOptions(String addr, Map<String, String> headers, Map<String, String> params) {
        LogUtil.info("options request: addr:{}, headers:{}, params:{}", addr, headers, params);

        CloseableHttpClient httpClient;
        HttpOptions httpOptions;
        try {
            httpClient = wrapClient();
            httpOptions = new HttpOptions(buildUrl(addr, params));
            if (headers != null && !headers.isEmpty()) {
                for (Map.Entry<String, String> entry : headers.entrySet()) {
                    httpOptions.addHeader(entry.getKey(), entry.getValue());
                }
            }
        } catch (Exception e) {
            LogUtil.error("options failed", e);
            return null;
        }

        try {
            CloseableHttpResponse response = httpClient.execute(httpOptions);
            HttpEntity httpEntity = response.getEntity();
            LogUtil.info("Print response status:{}", response.getStatusLine().getStatusCode());

            return new HttpResultDto(response.getStatusLine().getStatusCode(), EntityUtils.toString(httpEntity, "utf-8"), response.getAllHeaders());
        } catch (Exception e) {
            LogUtil.error("httpOptions failed", e);
            return null;
        }
    }

    /**
     * Appends params to addr as a query string; addr is copied verbatim, so "?" is added even if
     * addr already carries a query.
     */
    private static String buildUrl(String addr, Map<String, String> params) throws UnsupportedEncodingException {
        StringBuilder sbUrl = new StringBuilder();
        sbUrl.append(addr);
        if (params != null && !params.isEmpty()) {
            StringBuilder sbQuery = new StringBuilder();
            for (Map.Entry<String, String> query : params.entrySet()) {
                // "&" is written before an entry only when earlier entries have produced output.
                if (0 < sbQuery.length()) {
                    sbQuery.append("&");
                }
                // An entry with an empty key but a value adds that value verbatim and unencoded,
                // so ("", "a=1&b=2") adds "a=1&b=2".
                if (StringUtil.isEmpty(query.getKey()) && !StringUtil.isEmpty(query.getValue())) {
                    sbQuery.append(query.getValue());
                }
                // Keys are appended unencoded; a key with an empty value becomes a bare flag, so
                // ("debug", "") adds "debug".
                if (!StringUtil.isEmpty(query.getKey())) {
                    sbQuery.append(query.getKey());
                    if (!StringUtil.isEmpty(query.getValue())) {
                        sbQuery.append("=");
                        // Only values are encoded, as UTF-8 form encoding: ("q", "a b&c") adds
                        // "q=a+b%26c".
                        sbQuery.append(URLEncoder.encode(query.getValue(), "utf-8"));
                    }
                }
            }
            if (0 < sbQuery.length()) {
                sbUrl.append("?").append(sbQuery);
            }
        }

        return sbUrl.toString();
    }

    /**
     * Defaults in milliseconds: 50000 to connect, 50000 to wait for data and 2000 to wait for a
     * pooled connection; they apply only if this call is the one that builds the shared client.
     */
    private static CloseableHttpClient wrapClient() throws Exception {
        return getHttpClient(50000, 50000, 2000);
    }

    /**
     * Pass-through used by the timeout overload of doPost.
     */
    private static CloseableHttpClient wrapClient(int connectTimeout, int socketTimeout, int connectionRequestTimeout) throws Exception {
        return getHttpClient(connectTimeout, socketTimeout, connectionRequestTimeout);
    }

    /**
     * Public and mutable: null until the first getHttpClient call, and setting it back to null
     * makes the next call build a fresh client and add another shutdown hook.
     */
    public static CloseableHttpClient httpClient = null;

    // The client is built once; timeouts passed on later calls do not change it.
    public static synchronized CloseableHttpClient getHttpClient(int connectTimeout, int socketTimeout, int connectionRequestTimeout) throws Exception {
        LogUtil.info("connectTimeout:{},socketTimeout:{},connectionRequestTimeout:{}", connectTimeout, socketTimeout, connectionRequestTimeout);
        // The synchronized method makes this check and the build one step, so concurrent first
        // calls create a single client.
        if (httpClient == null) {
            // Server certificates and host names are checked against the platform defaults.
            SSLConnectionSocketFactory sslsf = SSLConnectionSocketFactory.getSocketFactory();

            // Only http and https URLs have a socket factory in this registry, so no other scheme
            // can be connected.
            Registry<ConnectionSocketFactory> socketFactoryRegistry = RegistryBuilder.<ConnectionSocketFactory>create().register("http", PlainConnectionSocketFactory.INSTANCE).register("https", sslsf).build();
            HttpConnectionFactory<HttpRoute, ManagedHttpClientConnection> connFactory = new ManagedHttpClientConnectionFactory(DefaultHttpRequestWriterFactory.INSTANCE, DefaultHttpResponseParserFactory.INSTANCE);
            DnsResolver dnsResolver = SystemDefaultDnsResolver.INSTANCE;
            PoolingHttpClientConnectionManager manager = new PoolingHttpClientConnectionManager(socketFactoryRegistry, connFactory, dnsResolver);
            SocketConfig socketConfig = SocketConfig.custom().setTcpNoDelay(true).build();
            manager.setDefaultSocketConfig(socketConfig);
            // At most 100 open connections in all and 10 per route; an eleventh concurrent request
            // to one route waits up to the connection request timeout for a free connection.
            manager.setMaxTotal(100);
            manager.setDefaultMaxPerRoute(10);
            // A pooled connection idle for more than 5000 ms is checked before reuse, which
            // catches ones the server has closed.
            manager.setValidateAfterInactivity(5000);
            // These become the defaults for every request, since no request here sets its own
            // RequestConfig.
            RequestConfig defaultRequestConfig = RequestConfig.custom().setConnectTimeout(connectTimeout).setSocketTimeout(socketTimeout).setConnectionRequestTimeout(connectionRequestTimeout).build();
            // The client owns the manager, so closing it shuts the pool down; a background thread
            // evicts connections idle for 60 s or expired, each connection lives at most 60 s,
            // keep-alive follows the response headers, and the retry handler makes zero retries,
            // so each request is sent at most once.
            httpClient = HttpClients.custom().setConnectionManager(manager).setDefaultRequestConfig(defaultRequestConfig).setConnectionManagerShared(false).evictIdleConnections(60, TimeUnit.SECONDS).evictExpiredConnections().setConnectionTimeToLive(60, TimeUnit.SECONDS).setConnectionReuseStrategy(DefaultConnectionReuseStrategy.INSTANCE).setKeepAliveStrategy(DefaultConnectionKeepAliveStrategy.INSTANCE).setRetryHandler(new DefaultHttpRequestRetryHandler(0, false)).build();
            // The hook reads the field when the JVM shuts down, so it closes whatever client is
            // stored then, releasing its pooled connections and eviction thread.
            Runtime.getRuntime().addShutdownHook(new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        httpClient.close();
                    } catch (IOException e) {
                        LogUtil.error("HttpClient close exception", e);
                    }
                }
            }));
        }
        return httpClient;
    }
}
