/*
 * Client exception that keeps its own error-number and cause fields, shadowing the parent's.
 * getErrorNo returns this class's number, while the parent's stays 0.
 */
package com.meltevo.svs.exception;

/**
 * 服务异常类
 */
public class Svs2ClientNuException extends Svs2ClientException {

	private int m_errorno = 0;

	private Throwable m_cause = null;

	public Svs2ClientNuException() {
	}

	/**
	 * Copies from another instance of this class only, reading this class's field.
	 */
	public Svs2ClientNuException(Svs2ClientNuException exp) {
		m_cause = exp;
		m_errorno = exp.m_errorno;
	}

	public Svs2ClientNuException(int nErrorCode) {
		m_errorno = nErrorCode;
	}

	public Svs2ClientNuException(int nErrorCode, Throwable exp) {
		m_cause = exp;
		m_errorno = nErrorCode;
	}

	public int getErrorNo() {
		return m_errorno;
	}
}
