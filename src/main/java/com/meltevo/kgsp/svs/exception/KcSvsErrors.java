/*
 * Integer error codes for this library, kept within 150000 to 150999 and grouped by hundreds.
 * PKCS7 signed-and-enveloped message errors start at 150001, block cipher errors at 150100, and a
 * JCA algorithm lookup error sits at 150201. TCP client socket errors start at 150301. The
 * exception classes in this package take such a code as their nErrorCode argument and hand it to
 * KcException.
 */
package com.meltevo.kgsp.svs.exception;

/**
 * error code for Svs lib<br/>
 * 150000 - 150999
 */
public interface KcSvsErrors {
	
	//150001~ PKCS7 message error code
	public final static int ERROR_PKCS7_SIGNED_AND_ENVELOPED_DATA_FORMAT				= 150001;
	/**
	 * Within the PKCS7 group each code is one more than the last, running from 150001 to 150009,
	 * so a new PKCS7 code would take 150010 and stay below the 150100 block.
	 */
	public final static int ERROR_PKCS7_SIGNED_AND_ENVELOPED_SIGNER_CERTS             	= 150002;
	public final static int ERROR_PKCS7_SIGNED_AND_ENVELOPED_SIGN                                                                                                                                   		= 150003;
	public final static int ERROR_PKCS7_SIGNED_AND_ENVELOPED_ASYC_ENC                                                                                                                               		= 150004;
	public final static int ERROR_PKCS7_SIGNED_AND_ENVELOPED_DER_ENCODING                                                                                                                           		= 150005;
	public final static int ERROR_PKCS7_SIGNED_AND_ENVELOPED_FIND_ENCRYPTOR                                                                                                                            		= 150006;
	public final static int ERROR_PKCS7_SIGNED_AND_ENVELOPED_RECIPIENT_TYPE_UNKNOWN                                                                                                                            =150007;
	public final static int ERROR_PKCS7_SIGNED_AND_ENVELOPED_DECRYPT_ENC_KEY                                                                                                                           =150008;
	public final static int ERROR_PKCS7_SIGNED_AND_ENVELOPED_VERIFY                                                                                                              					=150009;
	// 150100~ 统一加解密
	public final static int ERROR_BLOCK_CIPHER_UNKNOWN_ALG                                                                                                                       		= 150100;
	public final static int ERROR_BLOCK_CIPHER_ENCRYPT     	
	                                                            		                                                                                                                               		 = 150100;
	
	// 150201 JCA 错误
	public final static int ERROR_NOT_SUCH_ALG                                                                                                                       		= 150201;
	
	// 150301~ TCP 错误
	public final static int ERROR_SOCK_TCP_CLIENT_OPEN          = 150301;
	/**
	 * The TCP client codes run one apart from 150301 to 150308, covering open, send, receive,
	 * closed, timeout, input stream, output stream and socket. A new code in this group would take
	 * 150309.
	 */
	public final static int ERROR_SOCK_TCP_CLIENT_SEND          = 150302;
	public final static int ERROR_SOCK_TCP_CLIENT_RECV          = 150303;
	public final static int ERROR_SOCK_TCP_CLIENT_CLOSED        = 150304;
	public final static int ERROR_SOCK_TCP_CLIENT_TIMEOUT       = 150305;
	public final static int ERROR_SOCK_TCP_CLIENT_INPUTSTREAM   = 150306;
	public final static int ERROR_SOCK_TCP_CLIENT_OUTPUTSTREAM  = 150307;
	public final static int ERROR_SOCK_TCP_CLIENT_SOCKET        = 150308;
	
	
}
