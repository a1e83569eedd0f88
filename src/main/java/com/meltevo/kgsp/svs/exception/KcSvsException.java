/*
 * General exception for this library, carrying an integer error code plus an optional message and
 * cause; each constructor passes its arguments unchanged to KcException.
 */
package com.meltevo.kgsp.svs.exception;

import com.meltevo.kgsp.core.exception.KcException;

/**
 * Svs failed exception <br/>
 */
public class KcSvsException extends KcException {		
	
	public KcSvsException(int nErrorCode) {		
		super(nErrorCode);
	}

	public KcSvsException(int nErrorCode, String message) {
		super(nErrorCode, message);
	}

	public KcSvsException(int nErrorCode, Throwable exp) {
		super(nErrorCode, exp);
	}
	
	public KcSvsException(int nErrorCode, String message, Throwable exp) {
		super(nErrorCode, message, exp);
	}
}
