/*
 * Exception for PKCS7 message failures, carrying an error code plus an optional message and cause.
 * It extends KcException directly, so a catch of KcSvsException does not catch it.
 */
package com.meltevo.kgsp.svs.exception;

import com.meltevo.kgsp.core.exception.KcException;

/**
 * pkcs7 格式的 SvsException  <br/>
 */
public class KcSvsPkcs7Exception extends KcException {		
	
	public KcSvsPkcs7Exception(int nErrorCode) {		
		super(nErrorCode);
	}

	public KcSvsPkcs7Exception(int nErrorCode, String message) {
		super(nErrorCode, message);
	}

	public KcSvsPkcs7Exception(int nErrorCode, Throwable exp) {
		super(nErrorCode, exp);
	}
	
	public KcSvsPkcs7Exception(int nErrorCode, String message, Throwable exp) {
		super(nErrorCode, message, exp);
	}
}
