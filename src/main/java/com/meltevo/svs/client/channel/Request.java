/*
 * Holds an outgoing HTTP call as method, URL, headers and body. The static factories build it, so
 * each created request is logged field by field when LogUtilPlus logging is on.
 */
package com.meltevo.svs.client.channel;

import com.meltevo.lib.com.alibaba.fastjson.JSON;
import com.meltevo.util.LogUtilPlus;

import java.net.URI;
import java.util.Map;

public final class Request {


    private final String method;
    private final String url;
    private final Map<String, String> headers;
    private final Object body;
    private URI uri;

    public Request(String method, String url, Map<String, String> headers, Object body) {

        this.method = method;
        this.url = url;
        this.headers = headers;
        this.body = body;

    }

    public String method() {
        return method;
    }

    public String url() {
        return url;
    }

    /**
     * Builds a new request whose URL is the given prefix joined in front of the old one; for
     * example, prefix "base" and URL "/sign" give "base/sign". The original request is left
     * unchanged.
     */
    public static Request updateUrl(Request req, String url) {
        return create(req.method(), url + req.url(), req.headers, req.body);
    }


    public Map<String, String> headers() {
        return headers;
    }

    public Object body() {
        return body;
    }


    /**
     * When logging is on, headers must not be null because their entries are iterated, and the
     * body is serialised to JSON only for the log.
     */
    public static Request create(String method, String url, Map<String, String> headers, Object body) {
        if (LogUtilPlus.isLogger()) {
            LogUtilPlus.info(" 组装HttpRequest");
            LogUtilPlus.info(" request method: " + method);
            LogUtilPlus.info(" request uri: " + url);
            for (Map.Entry<String, String> val : headers.entrySet()) {
                LogUtilPlus.info(" request headers: " + val.getKey() + ":" + val.getValue());
            }
            LogUtilPlus.info(" request entity: " + JSON.toJSONString(body));
        }
        return new Request(method, url, headers, body);
    }


    /**
     * The argument order (url, body, headers) differs from create.
     */
    public static Request cretePost(String url, Object body, Map<String, String> headers) {
        return create("POST", url, headers, body);
    }

    public static Request creteGet(String url, Map<String, String> headers) {
        return create("GET", url, headers, null);
    }


    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append(method).append(' ').append(url).append(" HTTP/1.1\n");
        for (String field : headers.keySet()) {
            builder.append(field).append(": ").append(headers.get(field)).append('\n');
        }
        if (body != null) {
            builder.append('\n').append(body != null ? body : "Binary data");
        }
        return builder.toString();
    }
}
