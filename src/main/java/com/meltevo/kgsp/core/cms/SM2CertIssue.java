/*
 * Fills in the SM2 parts of certificate issuing: subject EC keys are encoded as id_ecPublicKey on
 * the sm2p256v1 curve. Certificates are signed through an SM2Signer wrapped as a ContentSigner,
 * with SM2-with-SM3 as the signature algorithm. main issues a self-signed root and then a signing
 * certificate for a second key pair, writing both to files.
 */
package com.meltevo.kgsp.core.cms;

import com.meltevo.kgsp.bc.asn1.ASN1OctetString;
import com.meltevo.kgsp.bc.asn1.DERNull;
import com.meltevo.kgsp.bc.asn1.gm.GMObjectIdentifiers;
import com.meltevo.kgsp.bc.asn1.x509.AlgorithmIdentifier;
import com.meltevo.kgsp.bc.asn1.x509.SubjectPublicKeyInfo;
import com.meltevo.kgsp.bc.asn1.x9.X9ECPoint;
import com.meltevo.kgsp.bc.asn1.x9.X9ObjectIdentifiers;
import com.meltevo.kgsp.bc.cert.X509CertificateHolder;
import com.meltevo.kgsp.bc.crypto.CryptoException;
import com.meltevo.kgsp.bc.crypto.io.SignerOutputStream;
import com.meltevo.kgsp.bc.crypto.params.AsymmetricKeyParameter;
import com.meltevo.kgsp.bc.crypto.params.ECPublicKeyParameters;
import com.meltevo.kgsp.bc.crypto.signers.SM2Signer;
import com.meltevo.kgsp.bc.operator.ContentSigner;
import com.meltevo.kgsp.bc.operator.RuntimeOperatorException;
import com.meltevo.kgsp.bc.util.encoders.Hex;
import com.meltevo.kgsp.core.crypto.KcSM2;
import com.meltevo.kgsp.core.exception.KcException;

import java.io.FileOutputStream;
import java.io.OutputStream;

public class SM2CertIssue extends CertIssue {
	
	// sign alg oid
	private AlgorithmIdentifier signAid = 
			new AlgorithmIdentifier(GMObjectIdentifiers.sm2sign_with_sm3, DERNull.INSTANCE);

	/** 
	 * 生成证书公钥信息
	 */
	protected SubjectPublicKeyInfo generateSubjectPublicKeyInfo(AsymmetricKeyParameter aKey)
			throws KcException {
		
		SubjectPublicKeyInfo sPKInfo = null;
		// Anything other than an EC public key is rejected with 100126.
		if (!(aKey instanceof ECPublicKeyParameters)) {
			throw new KcException(100126,"issuer sm2 cert: create subject public key info");
		}
		
		ECPublicKeyParameters publicKey = (ECPublicKeyParameters) aKey;
		AlgorithmIdentifier aid = 
				new AlgorithmIdentifier(X9ObjectIdentifiers.id_ecPublicKey, GMObjectIdentifiers.sm2p256v1);
		// X9ECPoint encodes the point Q as an octet string, and its raw bytes become the
		// subjectPublicKey bit string content.
		ASN1OctetString p = (ASN1OctetString) new X9ECPoint(publicKey.getQ()).toASN1Primitive();
		sPKInfo = new SubjectPublicKeyInfo(aid, p.getOctets());

		return sPKInfo;
	}
	
	/** 
	 * sm2 创建签名处理器
	 */
	protected ContentSigner buildSigner() throws KcException {
		
		final SM2Signer signer = new SM2Signer();
		// Initialised for signing with the issuer private key; a new signer per call means each
		// certificate gets its own signer.
		signer.init(true, issuerPrivateKey);
		
		return new ContentSigner()
		{
			// The certificate builder writes the to-be-signed bytes into this stream, and
			// getSignature then signs everything written.
			private SignerOutputStream stream = new SignerOutputStream(signer);
			
			public AlgorithmIdentifier getAlgorithmIdentifier()
			{
				// The algorithm identifier declared in the certificate is always SM2 with SM3.
				return signAid;
			}
			
			public OutputStream getOutputStream()
			{
				return stream;
			}
			
			public byte[] getSignature()
			{
				try
				{
					return stream.getSigner().generateSignature();
				}
				catch (CryptoException e)
				{
					// getSignature cannot throw a checked exception, so the CryptoException is
					// rethrown unchecked.
					throw new RuntimeOperatorException("exception obtaining signature: " + e.getMessage(), e);
				}
			}
		};
		
	}
	
	/**
	 * Test
	 * @param args
	 * @throws Exception
	 */
	public static void main(String[] args) throws Exception {
		
		// 生成密钥
		KcSM2 sm2 = new KcSM2();
		sm2.generateKeyPair();
		
		// SM2CertIssue 
		SM2CertIssue issuer = new SM2CertIssue();
		issuer.setCertDn("CN=Test, C=CN");
		// An empty pair would be generated here; it was already generated above, so it is used as
		// is.
		issuer.setIssuerKeyPair(sm2);
		
		// 测试自签名根证书签发
		X509CertificateHolder certHolder = issuer.issueSelfSignedCert();
		System.out.println(Hex.toHexString(certHolder.getEncoded()));
		
		FileOutputStream fout = new FileOutputStream("rootca.cer");
		fout.write(certHolder.getEncoded());
		fout.close();
		
		// 生成用户密钥对
		KcSM2 sm2User = new KcSM2();
		sm2User.generateKeyPair();
		
		// 测试颁发签名证书
		issuer.resetForIssueCert();
		issuer.setCertDn("CN=user01, C=CN");
		issuer.setCertPublicKey(sm2User.getPublicKey());
		
		// Adds critical basicConstraints with CA false plus extendedKeyUsage, and no
		// subjectAltName.
		certHolder = issuer.issueSignCert();
		System.out.println(Hex.toHexString(certHolder.getEncoded()));
		
		fout = new FileOutputStream("user.cer");
		fout.write(certHolder.getEncoded());
		fout.close();
	}
}
