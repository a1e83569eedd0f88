/*
 * Base checked exception for the client, identified by an integer error number taken from the
 * constants here and read through getErrorNo. The codes fall in two groups, 1000 with 1101–1118,
 * and 1201–1221. Every constructor records a number and optionally a cause. Only the
 * three-argument form also passes the message and cause to Exception, so only it shows them
 * through getMessage and getCause. getExceptionStack renders any throwable's stack trace as text.
 */
package com.meltevo.svs.exception;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 服务异常类
 */
public class Svs2ClientException extends Exception {
	private static final long serialVersionUID = 1L;
	// 异常错误编号
	public static final int ERROR_SVS_CLIENT_DO_NOT_SUPPORT_FUNCTION = 1000; // 不支持这个 函数
	public static final int ERROR_SVS_CLIENT_ARG = 1101;
	public static final int ERROR_SVS_CLIENT_INIT = 1102;
	public static final int ERROR_SVS_CLIENT_FILE_READ = 1103;
	public static final int ERROR_SVS_CLIENT_UNSUPPORT_HASH_ALG = 1105;
	public static final int ERROR_SVS_CLIENT_PARSE_PKCS7_SIGN = 1106;
	public static final int ERROR_SVS_CLIENT_PARSE_CERT = 1107;
	public static final int ERROR_SVS_CLIENT_VERIFY_NO_ORIDATA = 1108;
	public static final int ERROR_SVS_CLIENT_VERIFY_ORIDATA = 1109;
	public static final int ERROR_SVS_CLIENT_CREATE_PKCS7_ENVELOP = 1110;
	public static final int ERROR_SVS_CLIENT_PARSE_PKCS7_ENVELOP = 1111;
	public static final int ERROR_SVS_CLIENT_FORMAT_SIGNED_DATA = 1112;
	public static final int ERROR_SVS_CLIENT_SM3_CERT_NOT_SM2 = 1113;
	public static final int ERROR_SVS_CLIENT_UNKOWN_CERT_TYPE = 1114;
	public static final int ERROR_SVS_CLIENT_PARSE_PUBLICKEY = 1115;
	public static final int ERROR_SVS_CLIENT_ALG_NAME = 1116;
	public static final int ERROR_SVS_CLIENT_ALG_MODE = 1117;
	public static final int ERROR_SVS_CLIENT_ENCRYPT_FAIL = 1118;

	/**
	 * 1201–1207 share values with Svs2ClientCupException's constants of matching names.
	 */
	public static final int ERROR_SVS_CLIENT_KNOWN_KEY_TYPE = 1201;
	public static final int ERROR_SVS_CLIENT_ENCRYPT_DATA = 1202;
	public static final int ERROR_SVS_CLIENT_DECRYPT_DATA = 1203;
	public static final int ERROR_SVS_CLIENT_ARG_NULL = 1204;
	public static final int ERROR_SVS_CLIENT_KNOWN_CIPHER_ALG = 1205;
	public static final int ERROR_SVS_CLIENT_KNOWN_PADDING_TYPE = 1206;
	public static final int ERROR_SVS_CLIENT_PIN_LENGTH = 1207;
	public static final int ERROR_SVS_CLIENT_SIGN_NULL = 1208;
	public static final int ERROR_SVS_CLIENT_VERIFY_NULL = 1209;
	public static final int ERROR_SVS_CLIENT_CERT_ID_NULL = 1210;
	public static final int ERROR_SVS_CLIENT_RESPONSE = 1211;
	public static final int ERROR_SVS_URL = 1212;
	public static final int ERROR_SVS_RIBBON_CLIENT_EXECUTE = 1213;
	public static final int ERROR_SVS_RESPONSE = 1214;
	public static final int ERROR_SVS_FILE_INPUTSTREAM = 1215;
	public static final int ERROR_SVS_FILE_READ = 1216;
	public static final int ERROR_SVS_PARSE_RESPONSE = 1217;
	public static final int ERROR_SVS_SERVICENODE_UNAVAILABLE = 1218;
	public static final int ERROR_SVS_CLIENT_SEND = 1219;
	public static final int ERROR_SVS_CLIENT_RECV = 1220;
	public static final int ERROR_SVS_CLIENT_DECRYPT_FAIL = 1221;

	private int m_errorno = 0;

	/**
	 * Forwarded to the superclass only by the three-argument constructor, so in every other form
	 * getCause() returns null.
	 */
	private Throwable m_cause = null;

	public Svs2ClientException() {
	}

	/**
	 * Reads exp's field in this class directly, not getErrorNo(). For a subclass that keeps its
	 * own number, such as Svs2ClientCupException, the copied value is therefore 0.
	 */
	public Svs2ClientException(Svs2ClientException exp) {
		m_cause = exp;
		m_errorno = exp.m_errorno;
	}

	public Svs2ClientException(int nErrorCode) {
		m_errorno = nErrorCode;
	}

	public Svs2ClientException(int nErrorCode, Throwable exp) {
		m_cause = exp;
		m_errorno = nErrorCode;
	}

	/**
	 * This is the only constructor that sets getMessage() and getCause().
	 */
	public Svs2ClientException(int nErrorCode, String message, Throwable exp) {
		super(message, exp);
		m_cause = exp;
		m_errorno = nErrorCode;
	}

	/**
	 * Prints through a PrintWriter into a StringWriter, so the returned text includes any cause
	 * chain Throwable knows of; a null argument throws NullPointerException.
	 */
	public static String getExceptionStack(Throwable throwable) {
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		throwable.printStackTrace(pw);
		return sw.toString();
	}

	/**
	 * Subclasses that keep their own field override this to return their own number.
	 */
	public int getErrorNo() {
		return m_errorno;
	}
}
