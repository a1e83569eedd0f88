/*
 * Serializable base for service responses, carrying an error code, a message and a server version
 * as plain nullable fields with getters and setters.
 */
package com.meltevo.svs.bss.model;

import java.io.Serializable;

/**
 * 响应对象基类
 */
public class BaseRespModel implements Serializable {

    /**
     * A fixed value keeps deserialization from depending on a computed identifier.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 错误码，0为成功；响应中没有时为null
     */
    protected Integer errorCode;

    /**
     * 错误信息
     */
    protected String message;

    /**
     * 服务端版本
     */
    protected String serviceVersion;

    /**
     * Gives null rather than 0 when the response had no code, so unboxing it directly can throw
     * NullPointerException.
     */
    public Integer getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(Integer errorCode) {
        this.errorCode = errorCode;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getServiceVersion() {
        return serviceVersion;
    }

    public void setServiceVersion(String serviceVersion) {
        this.serviceVersion = serviceVersion;
    }
}
