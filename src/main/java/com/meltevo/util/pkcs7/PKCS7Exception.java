/*
 * Checked exception for PKCS7-format failures; its constructors only pass message and cause
 * through to Exception.
 */
package com.meltevo.util.pkcs7;

/**
 * PKCS7 异常类,用于处理pkcs7格式的异常
 */
public class PKCS7Exception extends Exception {

    /**
     * Leaves both message and cause null.
     */
    public PKCS7Exception() {
    }

    public PKCS7Exception(String message) {
        super(message);
    }

    public PKCS7Exception(Throwable cause) {
        super(cause);
    }

    public PKCS7Exception(String message, Throwable cause) {
        super(message, cause);
    }
}
