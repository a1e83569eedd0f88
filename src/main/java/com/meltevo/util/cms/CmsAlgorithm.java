/*
 * Holds fixed ASN.1 object identifiers for SM2, SM4, SM1, RSA, DES and AES256. It groups them into
 * four-key templates (enveloped_type, encrypt_type, contentInfo_type, digest_type) that describe a
 * digital envelope. Callers either pick a prebuilt template by name through templateList or call
 * getDigitalEnvelopeMapBySymmetricAlgorithmName, which builds a fresh map whose digest_type slot
 * comes from DigestType. The reverse table oidList turns an identifier back into an algorithm
 * label through getValue. The static maps are filled once, during class initialization.
 */
package com.meltevo.util.cms;

import com.meltevo.kgsp.bc.asn1.ASN1ObjectIdentifier;
import com.meltevo.svs.bss.enums.DigestType;

import java.util.HashMap;
import java.util.Map;

/**
 * @description: 算法OID
 **/
public class CmsAlgorithm{
	//国密SM2相关的Oid
	public static final ASN1ObjectIdentifier SM2 = new ASN1ObjectIdentifier("1.2.156.10197.6.1.4.2").intern();

	public static final ASN1ObjectIdentifier SM2_DATA = new ASN1ObjectIdentifier("1.2.156.10197.6.1.4.2.1").intern();

	public static final ASN1ObjectIdentifier SM2_SIGNED_DATA = new ASN1ObjectIdentifier("1.2.156.10197.6.1.4.2.2").intern();

	public static final ASN1ObjectIdentifier SM2_ENVELOPED_DATA = new ASN1ObjectIdentifier("1.2.156.10197.6.1.4.2.3").intern();

	public static final ASN1ObjectIdentifier SM2_SIGNED_AND_ENVELOPED_DATA = new ASN1ObjectIdentifier("1.2.156.10197.6.1.4.2.4").intern();

	public static final ASN1ObjectIdentifier SM2_ENCRYPTED_DATA = new ASN1ObjectIdentifier("1.2.156.10197.6.1.4.2.5").intern();

	public static final ASN1ObjectIdentifier SM2_KEY_AGREEMENT_INFO = new ASN1ObjectIdentifier("1.2.156.10197.6.1.4.2.6").intern();

	//国密SMS4数据加密算法的Oid
	public static final ASN1ObjectIdentifier SMS4 = new ASN1ObjectIdentifier("1.2.156.10197.1.104").intern();
	//国密中SM4算法 ECB模式加密算法
	public static final ASN1ObjectIdentifier SMS4_ECB = new ASN1ObjectIdentifier("1.2.156.10197.1.104.1").intern();
	//国密中SM4算法 cbc模式加密算法
	public static final ASN1ObjectIdentifier SMS4_CBC = new ASN1ObjectIdentifier("1.2.156.10197.1.104.2").intern();


	public static final ASN1ObjectIdentifier SM2_ECC = new ASN1ObjectIdentifier("1.2.156.10197.1.301").intern();

	public static final ASN1ObjectIdentifier SM2_SIGNED = new ASN1ObjectIdentifier("1.2.156.10197.1.301.1").intern();

	public static final ASN1ObjectIdentifier SM2_ENCRYPT = new ASN1ObjectIdentifier("1.2.156.10197.1.301.3").intern();

	//RSA 对应的OID
	public static final ASN1ObjectIdentifier RSA_ENCRYPTION = new ASN1ObjectIdentifier("1.2.840.113549.1.1.1").intern();

	public static final ASN1ObjectIdentifier DATA = new ASN1ObjectIdentifier("1.2.840.113549.1.7.1").intern();

	public static final ASN1ObjectIdentifier ENVELOPEDDATA = new ASN1ObjectIdentifier("1.2.840.113549.1.7.3").intern();

	public static final ASN1ObjectIdentifier DES_EDE3_CBC = new ASN1ObjectIdentifier("1.2.840.113549.3.7").intern();

	public static final ASN1ObjectIdentifier DES_CBC = new ASN1ObjectIdentifier("1.3.14.3.2.7").intern();

	public static final ASN1ObjectIdentifier DES_ECB = new ASN1ObjectIdentifier("1.3.14.3.2.6").intern();


	//AES算法
	public static final ASN1ObjectIdentifier AES256_ECB = new ASN1ObjectIdentifier("2.16.840.1.101.3.4.1.41").intern();
	public static final ASN1ObjectIdentifier AES256_CBC = new ASN1ObjectIdentifier("2.16.840.1.101.3.4.1.42").intern();

	//SM1 的ECB与CBC模式共用同一个OID
	public static final ASN1ObjectIdentifier SM1_ECB = new ASN1ObjectIdentifier("1.2.156.10197.1.102").intern();
	/**
	 * Carries the same dotted identifier as SM1_ECB, so the two constants act as one key in
	 * oidList.
	 */
	public static final ASN1ObjectIdentifier SM1_CBC = new ASN1ObjectIdentifier("1.2.156.10197.1.102").intern();




	/**
	 * key:type
	 * value:oid
	 */
	public static Map<String,ASN1ObjectIdentifier> not_distinction_symc_enc_mode= new HashMap<String,ASN1ObjectIdentifier>(){{
		// In every template the digest_type key holds a symmetric-cipher identifier; this one uses
		// the bare SMS4 identifier with no mode suffix.
		put("enveloped_type",SM2_ENVELOPED_DATA);
		put("encrypt_type",SM2_ENCRYPT);
		put("contentInfo_type",SM2_DATA);
		put("digest_type",SMS4);
	}};




	/**
	 * Same as the NDSEM template except that digest_type names SM4 in CBC mode.
	 */
	public static Map<String,ASN1ObjectIdentifier> gm_oidMap = new HashMap<String,ASN1ObjectIdentifier>(){{
		put("enveloped_type",SM2_ENVELOPED_DATA);
		put("encrypt_type",SM2_ENCRYPT);
		put("contentInfo_type",SM2_DATA);
		put("digest_type",SMS4_CBC);
	}};


	/**
	 * digest_type here is triple-DES CBC; rsa_des_cbc_oidMap differs from this map only in that
	 * slot.
	 */
	public static Map<String,ASN1ObjectIdentifier> rsa_oidMap = new HashMap<String,ASN1ObjectIdentifier>(){{
		put("enveloped_type",ENVELOPEDDATA);
		put("encrypt_type",RSA_ENCRYPTION);
		put("contentInfo_type",DATA);
		put("digest_type",DES_EDE3_CBC);
	}};

	/**
	 * Differs from rsa_oidMap only in digest_type, which names single DES in CBC mode.
	 */
	public static Map<String,ASN1ObjectIdentifier> rsa_des_cbc_oidMap = new HashMap<String,ASN1ObjectIdentifier>(){{
		put("enveloped_type",ENVELOPEDDATA);
		put("encrypt_type",RSA_ENCRYPTION);
		put("contentInfo_type",DATA);
		put("digest_type",DES_CBC);
	}};



	//对称算法不一致
	public static Map<String,ASN1ObjectIdentifier> mix_version = new HashMap<String,ASN1ObjectIdentifier>(){{
		// Mixes the RSA-side envelope and content identifiers with SM2 encryption and SM4 ECB; it
		// is not registered in templateList, so it is reached only through this field.
		put("enveloped_type",ENVELOPEDDATA);
		put("encrypt_type",SM2_ENCRYPT);
		put("contentInfo_type",DATA);
		put("digest_type",SMS4_ECB);
	}};


	/**
	 * Maps a template name to one of the static maps above; values are raw Map, so callers cast
	 * entries themselves, and an unknown name yields null.
	 */
	public static Map<String, Map>templateList =new HashMap<String,Map>(){{
		put("NDSEM", not_distinction_symc_enc_mode);
		put("GM",gm_oidMap);
		put("RSA",rsa_oidMap);
		put("RSA_DES_CBC",rsa_des_cbc_oidMap);
	}};

	/**
	 * Several identifiers share a label: every SM2 content-type identifier gives "SM2", and SMS4
	 * with no mode gives "SM4_CBC", the same label as SMS4_CBC.
	 */
	private static Map<ASN1ObjectIdentifier,String >oidList =
			new HashMap<ASN1ObjectIdentifier, String>(){{
				put(SMS4,"SM4_CBC");
				put(SMS4_ECB,"SM4_ECB");
				put(SMS4_CBC,"SM4_CBC");

				put(SM2,"SM2");
				put(SM2_DATA,"SM2");
				put(SM2_DATA,"SM2");
				put(SM2_SIGNED_DATA,"SM2");
				put(SM2_ENVELOPED_DATA,"SM2");
				put(SM2_SIGNED_AND_ENVELOPED_DATA,"SM2");
				put(SM2_ENCRYPTED_DATA,"SM2");
				put(SM2_KEY_AGREEMENT_INFO,"SM2");

				put(DES_EDE3_CBC,"DES_EDE3_CBC");

				put(DATA,"RSA");
				put(ENVELOPEDDATA,"RSA");
				put(RSA_ENCRYPTION,"RSA");
				put(DES_CBC,"DES_CBC");
				put(DES_ECB,"DES_ECB");
				put(AES256_ECB,"AES256_ECB");
				put(AES256_CBC,"AES256_CBC");

				put(SM1_ECB,"SM1_ECB");
				// SM1_CBC equals SM1_ECB, so this put replaces the previous entry and that
				// identifier resolves to "SM1_CBC", not "SM1_ECB".
				put(SM1_CBC,"SM1_CBC");
			}
	};

	/**
	 * Returns null for an identifier not in oidList; it reads only static state although it is an
	 * instance method.
	 */
	public String getValue(ASN1ObjectIdentifier oid){

		return oidList.get(oid);
	}

	/**
	 * Uses the SM2 family when the name starts with uppercase "SM" (e.g. "SM4_CBC") and the RSA
	 * family otherwise (e.g. "AES256_CBC" or a lowercase "sm4"); a null name throws
	 * NullPointerException at startsWith.
	 */
	public static Map<String, ASN1ObjectIdentifier> getDigitalEnvelopeMapBySymmetricAlgorithmName(final String symmAlgName){
		if(symmAlgName.startsWith("SM")){
			return buildGMDigitalEnvelopeMap(symmAlgName);
		}else{
			return buildRSADigitalEnvelopeMap(symmAlgName);
		}
	}

	/**
	 * 构造国密数字信封的OID映射
	 */
	private static Map<String,ASN1ObjectIdentifier> buildGMDigitalEnvelopeMap(final String symmAlgName){
		// A new map on each call, shadowing the static gm_oidMap, so callers can change the result
		// without altering the shared template.
		Map<String,ASN1ObjectIdentifier> gm_oidMap = new HashMap<>();
		gm_oidMap.put("enveloped_type",SM2_ENVELOPED_DATA);
		gm_oidMap.put("encrypt_type",SM2_ENCRYPT);
		gm_oidMap.put("contentInfo_type",SM2_DATA);
		// Unlike the static templates, the cipher identifier comes from DigestType for the given
		// name instead of being fixed.
		gm_oidMap.put("digest_type",DigestType.ofSymAlgName(symmAlgName));
		return gm_oidMap;
	}

	private static Map<String,ASN1ObjectIdentifier> buildRSADigitalEnvelopeMap(final String symmAlgName){
		Map<String,ASN1ObjectIdentifier> rsa_oidMap = new HashMap<>();
		rsa_oidMap.put("enveloped_type",ENVELOPEDDATA);
		rsa_oidMap.put("encrypt_type",RSA_ENCRYPTION);
		rsa_oidMap.put("contentInfo_type",DATA);
		// Only the three envelope identifiers differ from the GM builder; digest_type is filled
		// the same way.
		rsa_oidMap.put("digest_type",DigestType.ofSymAlgName(symmAlgName));
		return rsa_oidMap;
	}

}
