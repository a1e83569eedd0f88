/*
 * Exception that carries an integer error code, given at construction and read back through
 * getErrorNo; the public constants supply the codes callers pass in.
 */
package com.meltevo.svs.exception;

/**
 * 服务异常类
 */
public class SvsClientShBankException extends Svs2ClientException {
    //异常错误编号
    public static final int ERROR_KNOWN_KEY_TYPE = 1201;
    public static final int ERROR_ENCRYPT_DATA = 1202;
    public static final int ERROR_DECRYPT_DATA = 1203;
    public static final int ERROR_ARG_NULL = 1204;
    public static final int ERROR_KNOWN_CIPHER_ALG = 1205;
    public static final int ERROR_KNOWN_PADDING_TYPE = 1206;
    public static final int ERROR_PIN_LENGTH = 1207;
    public static final int PUB_KEY_VERIFY_FAILED = 1206;

    /**
     * The 0 default is always overwritten, since the only constructor assigns it.
     */
    private int m_errorno = 0;
    public static final int ERROR_SVS_CLIENT_ENCODE = 1222;
    public static final int ERROR_SVS_CLIENT_DECODE = 1223;

    /**
     * Only the code is stored here; no message or cause is set.
     */
    public SvsClientShBankException(int nErrorCode) {
        m_errorno = nErrorCode;
    }

    public int getErrorNo() {
        return m_errorno;
    }
}
