/*
 * Mutable holder for one HTTP response: a status line, a header map and a String body, each filled
 * in through its own setter. Content-Type lookup and toString read these fields and tolerate any
 * of them being null.
 */
package com.meltevo.svs.client.channel;

import java.util.HashMap;
import java.util.Map;

/**
 * HTTP响应
 */
public final class Response {

    private StatusLine statusLine;
    private Map<String, String> headers = new HashMap<>();
    private String body;

    public Response() {
    }

    public void setStatusLine(StatusLine statusLine) {
        this.statusLine = statusLine;
    }

    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    /**
     * Declared as Object although the field is a String, so callers such as NuTemplate cast it
     * back to String. That cast cannot fail, because only setBody(String) writes the field.
     */
    public Object getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    /**
     * Content-Type 响应头，没有时返回空串
     */
    public String getContentType() {
        // The scan ignores case because the map keeps whatever case the sender used. With a null
        // map, or no non-null Content-Type value, it returns the empty string, never null. If the
        // HashMap holds several case variants, the one met first in iteration order wins.
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                if ("Content-Type".equalsIgnoreCase(header.getKey()) && header.getValue() != null) {
                    return header.getValue();
                }
            }
        }
        return "";
    }

    @Override
    public String toString() {
        // Follows raw HTTP layout: the status line, one "name: value" line per header, then a
        // blank line before the body. Each part is skipped when it is null.
        StringBuilder builder = new StringBuilder();
        if (statusLine != null) {
            builder.append(statusLine).append('\n');
        }
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                builder.append(header.getKey()).append(": ").append(header.getValue()).append('\n');
            }
        }
        if (body != null) {
            builder.append('\n').append(body);
        }
        return builder.toString();
    }

    /**
     * 状态行
     */
    public static final class StatusLine {

        private final String protocol;
        private final int statusCode;
        private final String reasonPhrase;

        public StatusLine(String protocol, int statusCode, String reasonPhrase) {
            this.protocol = protocol;
            this.statusCode = statusCode;
            this.reasonPhrase = reasonPhrase;
        }

        @Override
        public String toString() {
            // For example, protocol HTTP/1.1, code 200 and phrase OK give "HTTP/1.1 200 OK".
            return protocol + " " + statusCode + " " + reasonPhrase;
        }
    }
}
