package com.meltevo.svs.exception;

/**
 * An exception thrown to indicate an error occurred during encoding or decoding.
 * 编解码异常
 */

public class CodecException extends RuntimeException {

    /**
     * Creates a new CodecException.
     *
     * @param message the reason for the exception
     * @param cause   the underlying <code>Throwable</code> that caused this exception to be thrown.
     */
    public CodecException(String message, Throwable cause) {
        super(message, cause);
    }


}
