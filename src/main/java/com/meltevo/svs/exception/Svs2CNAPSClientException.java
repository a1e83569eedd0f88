/*
 * Checked exception identified by an integer error number, with one predefined code for
 * unsupported operations.
 */
package com.meltevo.svs.exception;

/**
 * CNAPS服务异常类
 */
public class Svs2CNAPSClientException extends Exception {
    //异常错误编号
    public static final int ERROR_SVS_CLIENT_UNSUPPORT = 1020;//不支持

    /**
     * Stays 0 when no code is supplied.
     */
    private int m_errorno = 0;

    /**
     * Kept only in this field; the superclass is built with no cause, so getCause() returns null.
     */
    private Throwable m_cause = null;

    public Svs2CNAPSClientException() {
    }

    public Svs2CNAPSClientException(Svs2CNAPSClientException exp) {
        m_cause = exp;
        m_errorno = exp.m_errorno;
    }

    public Svs2CNAPSClientException(int nErrorCode) {
        m_errorno = nErrorCode;
    }

    public Svs2CNAPSClientException(int nErrorCode, Throwable exp) {
        m_cause = exp;
        m_errorno = nErrorCode;
    }

    public int getErrorNo() {
        return m_errorno;
    }
}
