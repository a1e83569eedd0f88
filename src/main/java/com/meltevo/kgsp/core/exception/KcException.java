/*
 * Checked exception pairing an integer error number with an optional message and cause.
 */
package com.meltevo.kgsp.core.exception;

/**
 * <p>密码服务异常类</p>
 */
public class KcException extends Exception {

	private static final long serialVersionUID = 1L;
	protected int errorNo = 0;
	protected Throwable cause = null;


	public KcException(int nErrorCode) {
		errorNo = nErrorCode;
	}

	public KcException(int nErrorCode, String message) {
		super(message);
		errorNo = nErrorCode;
	}

	public KcException(int nErrorCode, Throwable exp) {
		cause = exp;
		errorNo = nErrorCode;
	}

	public KcException(int nErrorCode, String message, Throwable exp) {
		super(message);
		cause = exp;
		errorNo = nErrorCode;
	}

	public int getErrorNo() {
		return errorNo;
	}

	/**
	 * Returns the field set by the Throwable-taking constructors, or null for the others, rather
	 * than the cause held by Exception.
	 */
	@Override
	public Throwable getCause() {
		return cause;
	}

}
