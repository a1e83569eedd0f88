/*
 * Client exception with its own error-number and cause fields, which shadow the parent's.
 * getErrorNo is overridden to return this class's number.
 */
package com.meltevo.svs.exception;

public class Svs2ClientCupException extends Svs2ClientException {

	private static final long serialVersionUID = 1L;
	// 异常错误编号
	public static final int ERROR_KNOWN_KEY_TYPE = 1201;
	public static final int ERROR_ENCRYPT_DATA = 1202;
	public static final int ERROR_DECRYPT_DATA = 1203;
	public static final int ERROR_ARG_NULL = 1204;
	public static final int ERROR_KNOWN_CIPHER_ALG = 1205;
	public static final int ERROR_KNOWN_PADDING_TYPE = 1206;
	public static final int ERROR_PIN_LENGTH = 1207;
	/**
	 * 1217 and 1218 are also Svs2ClientException's ERROR_SVS_PARSE_RESPONSE and
	 * ERROR_SVS_SERVICENODE_UNAVAILABLE, so the number alone does not show which meaning applies.
	 */
	public static final int ERROR_PARSE_X509_CERT = 1217;
	public static final int ERROR_KEY_NULL = 1218;

	/**
	 * The parent's number stays 0 because only its no-argument constructor runs.
	 */
	private int m_errorno = 0;

	private Throwable m_cause = null;

	public Svs2ClientCupException() {
	}

	public Svs2ClientCupException(Svs2ClientCupException exp) {
		m_cause = exp;
		m_errorno = exp.m_errorno;
	}

	public Svs2ClientCupException(int nErrorCode) {
		m_errorno = nErrorCode;
	}

	public Svs2ClientCupException(int nErrorCode, Throwable exp) {
		m_cause = exp;
		m_errorno = nErrorCode;
	}

	public int getErrorNo() {
		return m_errorno;
	}
}
