/*
 * Holds public string constants for two block cipher modes and three symmetric algorithms, plus
 * one extra constant, "SM", with no comment of its own.
 */
package com.meltevo.svs.client.constant;

public class Constant {
	
	/**
	 * 工作方式：分组加密CBC
	 */
	public static final String CBC = "CBC";
	
	/**
	 * 工作方式：分组加密ECB
	 */
	public static final String ECB = "ECB";
	
	/**
	 * 对称加密算法：SM4
	 */
	public static final String SM4 = "SM4";
	
	/**
	 * 对称加密算法：DES
	 */
	public static final String DES = "DES";
	
	/**
	 * 对称加密算法：AES
	 */
	public static final String AES = "AES";
	
	public static final String SM = "SM";
}
