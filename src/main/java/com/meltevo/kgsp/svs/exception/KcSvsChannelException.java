/*
 * Exception for channel failures, carrying an integer error code plus an optional message and
 * cause; each constructor passes its arguments unchanged to KcException.
 */
package com.meltevo.kgsp.svs.exception;

import com.meltevo.kgsp.core.exception.KcException;

/**
 * Svs channel failed exception <br/>
 */
public class KcSvsChannelException extends KcException {		
	
	public KcSvsChannelException(int nErrorCode) {		
		super(nErrorCode);
	}

	public KcSvsChannelException(int nErrorCode, String message) {
		super(nErrorCode, message);
	}

	public KcSvsChannelException(int nErrorCode, Throwable exp) {
		super(nErrorCode, exp);
	}
	
	public KcSvsChannelException(int nErrorCode, String message, Throwable exp) {
		super(nErrorCode, message, exp);
	}
}
