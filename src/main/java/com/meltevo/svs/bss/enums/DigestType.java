/*
 * Enumerates symmetric cipher algorithms, each pairing a display name, an ASN.1 object identifier
 * and an alternate code name. ofSymAlgName resolves either of the two names to its identifier. The
 * identifiers are built once, when the enum class is initialised, and every caller shares them.
 */
package com.meltevo.svs.bss.enums;

import com.meltevo.kgsp.bc.asn1.ASN1ObjectIdentifier;

public enum DigestType {   
	SMS4("SMS4", new ASN1ObjectIdentifier("1.2.156.10197.1.104").intern(), "SM4"),
	SMS4_ECB("SMS4_ECB", new ASN1ObjectIdentifier("1.2.156.10197.1.104.1").intern(), "SM4_ECB"),
	SMS4_CBC("SMS4_CBC", new ASN1ObjectIdentifier("1.2.156.10197.1.104.2").intern(), "SM4_CBC"),
	DES_CBC("DES_CBC" , new ASN1ObjectIdentifier("1.3.14.3.2.7").intern(), ""),
	DES_ECB("DES_ECB" , new ASN1ObjectIdentifier("1.3.14.3.2.6").intern(), ""),
	AES256_ECB("AES256_ECB" , new ASN1ObjectIdentifier("2.16.840.1.101.3.4.1.41").intern(), ""),
	AES256_CBC("AES256_CBC" , new ASN1ObjectIdentifier("2.16.840.1.101.3.4.1.42").intern(), ""),
	DES_EDE3_CBC("DES_EDE3_CBC" , new ASN1ObjectIdentifier("1.2.840.113549.3.7").intern(), "3DES_CBC"),
	SM1_ECB("SM1_ECB" , new ASN1ObjectIdentifier("1.2.156.10197.1.102").intern(), ""),
	SM1_CBC("SM1_CBC" , new ASN1ObjectIdentifier("1.2.156.10197.1.102").intern(), "");

	// 算法名称
	private String symAlgName;
	// 对象标识符
	private ASN1ObjectIdentifier asn1ObjectIdentifier;
	//代码定义名称
	private String defName;
	

	private DigestType(String symAlgName, ASN1ObjectIdentifier asn1ObjectIdentifier, String defName) {
		this.symAlgName = symAlgName;
		this.asn1ObjectIdentifier = asn1ObjectIdentifier;
		this.defName = defName;
	}

	public String getSymAlgName() {
		return symAlgName;
	}

	/**
	 * Enum constants are single shared instances, so this setter changes the name for every user
	 * of the constant, including later ofSymAlgName lookups.
	 */
	public void setSymAlgName(String symAlgName) {
		this.symAlgName = symAlgName;
	}

	public ASN1ObjectIdentifier getAsn1ObjectIdentifier() {
		return asn1ObjectIdentifier;
	}

	public void setAsn1ObjectIdentifier(ASN1ObjectIdentifier asn1ObjectIdentifier) {
		this.asn1ObjectIdentifier = asn1ObjectIdentifier;
	}
	
	public String getDefName() {
		return defName;
	}

	public void setDefName(String defName) {
		this.defName = defName;
	}

	/**
	 * 通过对称加密算法名称得到对应的对象标识符
	 */
	public static ASN1ObjectIdentifier ofSymAlgName(String symAlgName) {
		DigestType[] values = DigestType.values();
		// Scans constants in declaration order and returns the first whose symAlgName or defName
		// equals the argument exactly, case included; for example "SM4_CBC" matches the defName of
		// SMS4_CBC and yields that constant's identifier.
		for (int i = 0; i < values.length; i++) {
			if (values[i].symAlgName.equals(symAlgName) || values[i].defName.equals(symAlgName)) {
				return values[i].asn1ObjectIdentifier;
			}
		}
		// Reached when no constant matches, including for a null argument, since equals returns
		// false for null.
		return null;
	}
}
