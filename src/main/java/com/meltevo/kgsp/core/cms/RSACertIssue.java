/*
 * Fills in the RSA parts of certificate issuing: subject keys are encoded as rsaEncryption
 * SubjectPublicKeyInfo, and certificates are signed with the issuer private key. The signature OID
 * can be changed and defaults to SHA-256 with RSA. main issues a self-signed root, resets, then
 * issues a signing certificate for a second key pair under that root and writes both to files.
 */
package com.meltevo.kgsp.core.cms;

import com.meltevo.kgsp.bc.asn1.ASN1ObjectIdentifier;
import com.meltevo.kgsp.bc.asn1.DERNull;
import com.meltevo.kgsp.bc.asn1.pkcs.PKCSObjectIdentifiers;
import com.meltevo.kgsp.bc.asn1.pkcs.RSAPublicKey;
import com.meltevo.kgsp.bc.asn1.x509.AlgorithmIdentifier;
import com.meltevo.kgsp.bc.asn1.x509.SubjectPublicKeyInfo;
import com.meltevo.kgsp.bc.cert.X509CertificateHolder;
import com.meltevo.kgsp.bc.crypto.params.AsymmetricKeyParameter;
import com.meltevo.kgsp.bc.crypto.params.RSAKeyParameters;
import com.meltevo.kgsp.bc.operator.ContentSigner;
import com.meltevo.kgsp.bc.operator.DefaultDigestAlgorithmIdentifierFinder;
import com.meltevo.kgsp.bc.operator.bc.BcRSAContentSignerBuilder;
import com.meltevo.kgsp.bc.util.encoders.Hex;
import com.meltevo.kgsp.core.crypto.KcRSA;
import com.meltevo.kgsp.core.exception.KcException;

import java.io.FileOutputStream;

/**
 * RSA证书签发子类
 * 
 */
public class RSACertIssue extends CertIssue {
	
	// sign alg oid
	private AlgorithmIdentifier signAid = 
			new AlgorithmIdentifier(PKCSObjectIdentifiers.sha256WithRSAEncryption, DERNull.INSTANCE);

	/**
	 * 设置签名算法OID
	 * @param algOid 签名算法OID
	 */
	public void setSignAlgOid(ASN1ObjectIdentifier algOid) {
		// Parameters are always DERNull; buildSigner derives the digest from this OID.
		signAid = new AlgorithmIdentifier(algOid, DERNull.INSTANCE);
	}
	
	/** 
	 * 生成证书公钥信息
	 */
	protected SubjectPublicKeyInfo generateSubjectPublicKeyInfo(AsymmetricKeyParameter aKey) 
			throws KcException {
		
		SubjectPublicKeyInfo sPKInfo = null;
		// Any key that is not RSAKeyParameters, an EC key for example, is rejected with 100126
		// before encoding.
		if (!(aKey instanceof RSAKeyParameters)) {
			throw new KcException(100126,"issuer rsa cert");
		}
		
		RSAKeyParameters publicKey = (RSAKeyParameters) aKey;
		AlgorithmIdentifier aid = 
				new AlgorithmIdentifier(PKCSObjectIdentifiers.rsaEncryption, DERNull.INSTANCE);
		// Only the modulus and public exponent go into the encoded key.
		RSAPublicKey p = new RSAPublicKey(publicKey.getModulus(), publicKey.getExponent());
        try {
            sPKInfo =  new SubjectPublicKeyInfo(aid, p);
        } catch (Exception e) {
            throw new KcException(100128,"issuer rsa cert: create public key info error");
        }
        
		return sPKInfo;
	}
	
	/** 
	 * rsa 创建签名处理器
	 */
	protected ContentSigner buildSigner() throws KcException {
		
		DefaultDigestAlgorithmIdentifierFinder digAlgFinder = new DefaultDigestAlgorithmIdentifierFinder();
		// The digest is looked up from the signature OID, so sha256WithRSAEncryption yields
		// SHA-256.
		AlgorithmIdentifier digAlgId = digAlgFinder.find(signAid);		
		
		try {
			// Signs with issuerPrivateKey; any build failure is wrapped as code 100110.
			return new BcRSAContentSignerBuilder(signAid, digAlgId).
					build(issuerPrivateKey);
		} catch (Exception e) {
			throw new KcException(100110,"issuer rsa cert: signer build error", e);
		}
	}
	
	/**
	 * Test
	 * @param args
	 * @throws Exception
	 */
	public static void main(String[] args) throws Exception {
		
		// 生成密钥
		KcRSA rsa = new KcRSA();
		rsa.generateKeyPair(1024);
		
		// RSACertIssue 
		RSACertIssue issuer = new RSACertIssue();
		issuer.setCertDn("CN=Test, C=CN");
		// Supplies the issuer keys only; issueSelfSignedCert then sets the issuer DN to "CN=Test,
		// C=CN".
		issuer.setIssuerKeyPair(rsa);
		
		// 测试自签名根证书签发
		X509CertificateHolder certHolder = issuer.issueSelfSignedCert();
		System.out.println(Hex.toHexString(certHolder.getEncoded()));
		
		FileOutputStream fout = new FileOutputStream("rootca.cer");
		fout.write(certHolder.getEncoded());
		fout.close();
		
		// 生成用户密钥对
		KcRSA rsaUser = new KcRSA();
		rsaUser.generateKeyPair(1024);
		
		// 测试颁发签名证书
		issuer.resetForIssueCert();
		issuer.setCertDn("CN=user01, C=CN");
		issuer.setCertPublicKey(rsaUser.getPublicKey());
		
		// Gets a newly drawn serial because the reset cleared the cached one.
		certHolder = issuer.issueSignCert();
		System.out.println(Hex.toHexString(certHolder.getEncoded()));
		
		fout = new FileOutputStream("user.cer");
		fout.write(certHolder.getEncoded());
		fout.close();
		
	}
}
