package com.meltevo.svs.exception;

/**
 * An exception thrown to indicate an error occurred during the encoding of an object.
 * 编码异常
 */

public class EncodingException extends CodecException {

    /**
     * Creates a new EncodingException.
     *
     * @param message the reason for the exception
     * @param cause   the underlying <code>Throwable</code> that caused this exception to be thrown.
     */
    public EncodingException(String message, Throwable cause) {
        super(message, cause);
    }


}
