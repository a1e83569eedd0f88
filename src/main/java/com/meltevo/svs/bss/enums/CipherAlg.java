/*
 * Maps symmetric cipher algorithms to integer codes and names. Both lookups return DEFAULT when
 * nothing matches, so callers never get null.
 */
package com.meltevo.svs.bss.enums;

public enum CipherAlg {
	
	DEFAULT(0, "", ""),
	DES_EDE3_CBC(1, "DES_EDE3_CBC", "3DES_CBC"),
	DES_EDE3_ECB(2, "DES_EDE3_ECB", "3DES_ECB"),
	AES256_ECB(3, "AES256_ECB", ""),
	AES256_CBC(4, "AES256_CBC", ""),
	SM4_ECB(5, "SM4_ECB", ""),
	SM4_CBC(6, "SM4_CBC", ""),
	SM1_ECB(7, "SM1_ECB", ""),
	SM1_CBC(8, "SM1_CBC", ""),
	DES_CBC(9, "DES_CBC", "");

	private int value;

	private String defName;
	
	private String aliasName;
	private CipherAlg(int value, String name, String aliasName) {
		this.value = value;
		this.defName = name;
		this.aliasName = aliasName;
	}

	public int value() {
		return this.value;
	}

	public String defName() {
		return this.defName;
	}
	
	/**
	 * Scans every constant in turn, so an unknown code such as 99 yields DEFAULT rather than an
	 * exception.
	 */
	public static CipherAlg valueOf(int value){
		CipherAlg values[] = CipherAlg.values();

		for (int i = 0; i < values.length; i++) {
			if (values[i].value == value) {
				return values[i];
			}
		}
		return DEFAULT;
	}
	
	/**
	 * Matches the constant name or its alias, not defName, so "3DES_CBC" finds DES_EDE3_CBC. An
	 * empty string hits DEFAULT first, and null matches nothing, so it also falls back to DEFAULT.
	 */
	public static CipherAlg nameOf(String defName){
		CipherAlg values[] = CipherAlg.values();

		for (int i = 0; i < values.length; i++) {
			if (values[i].name().equals(defName) || values[i].aliasName.equals(defName)) {
				return values[i];
			}
		}
		return DEFAULT;
	}
}
