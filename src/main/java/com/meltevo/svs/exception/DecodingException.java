package com.meltevo.svs.exception;

/**
 * An exception thrown to indicate an error occurred during the decoding of an object.
 * 解码异常
 */

public class DecodingException extends CodecException {

    /**
     * Creates a new DecodingException.
     *
     * @param message the reason for the exception
     * @param cause   the underlying <code>Throwable</code> that caused this exception to be thrown.
     */
    public DecodingException(String message, Throwable cause) {
        super(message, cause);
    }


}
