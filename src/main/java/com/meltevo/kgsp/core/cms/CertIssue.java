/*
 * Builds X.509 v3 certificates from issuer and subject settings kept in fields, and leaves the
 * subject-key encoding and the signer to subclasses. Callers set the subject DN and public key,
 * the issuer keys and issuer DN, and optionally the serial and validity, then call one issue
 * method. Each issue method stores a key-usage mask, calls createCertBuilder, adds its own
 * extensions and builds with buildSigner. createCertBuilder validates the fields, fixes the
 * serial, encodes the key and adds keyUsage. Fields persist between calls, so resetForIssueCert
 * must run before the next subject.
 */
package com.meltevo.kgsp.core.cms;

import com.meltevo.kgsp.bc.asn1.x500.X500Name;
import com.meltevo.kgsp.bc.asn1.x509.BasicConstraints;
import com.meltevo.kgsp.bc.asn1.x509.ExtendedKeyUsage;
import com.meltevo.kgsp.bc.asn1.x509.Extension;
import com.meltevo.kgsp.bc.asn1.x509.GeneralName;
import com.meltevo.kgsp.bc.asn1.x509.GeneralNames;
import com.meltevo.kgsp.bc.asn1.x509.KeyPurposeId;
import com.meltevo.kgsp.bc.asn1.x509.KeyUsage;
import com.meltevo.kgsp.bc.asn1.x509.SubjectPublicKeyInfo;
import com.meltevo.kgsp.bc.cert.CertIOException;
import com.meltevo.kgsp.bc.cert.X509CertificateHolder;
import com.meltevo.kgsp.bc.cert.X509v3CertificateBuilder;
import com.meltevo.kgsp.bc.crypto.params.AsymmetricKeyParameter;
import com.meltevo.kgsp.bc.operator.ContentSigner;
import com.meltevo.kgsp.bc.util.BigIntegers;
import com.meltevo.kgsp.bc.util.IPAddress;
import com.meltevo.kgsp.core.cert.KcKeyStore;
import com.meltevo.kgsp.core.crypto.KcAsymmetricKeyPair;
import com.meltevo.kgsp.core.exception.KcException;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Date;

/**
 * 证书签发基类
 * 
 */
public abstract class CertIssue {
	
	/**
	 * Bit masks passed unchanged to KeyUsage in createCertBuilder; each issue method stores one in
	 * certKeyUsage first. keyUsageRootCa is keyUsageAll with the two extra bits 0x06 set.
	 */
	protected static final int keyUsageSign = 0xc8;
	protected static final int keyUsageEncrypt = 0x30;
	protected static final int keyUsageAll = 0xf8;
	protected static final int keyUsageRootCa = 0xfe;
	
	protected X500Name certDn; 									// 主题 DN
	/**
	 * setCertValidDays ignores non-positive values, so this stays at 365 unless a positive count
	 * is given.
	 */
	protected int certValidDays = 365;                        	// 有效期 （天）365
	/**
	 * Only used when genarateCertSn has to draw a random serial.
	 */
	protected int certSnByteSize = 8; 					     	// 序列号字节大小 （byte） 8
	/**
	 * genarateCertSn draws a random serial only while this holds the BigInteger.ZERO constant
	 * itself; any value stored by a setter, or a serial drawn earlier, is reused as is.
	 */
	protected BigInteger certSn = BigInteger.ZERO;				// 序列号
	/**
	 * Overwritten by every issue method, so a value set here beforehand has no effect.
	 */
	protected int certKeyUsage = keyUsageAll;					// keyUsage extension
	protected AsymmetricKeyParameter certPublicKey;

	protected X500Name issuerDn;                              	// 颁发者 DN
	protected AsymmetricKeyParameter issuerPublicKey;           // 颁发者公钥
	protected AsymmetricKeyParameter issuerPrivateKey;        	// 颁发者私钥
	protected X509CertificateHolder issuerCert;              	// spec issuer cert		
	
	/**
	 * 重置证书参数
	 */
	public void resetForIssueCert() {
		// Issuer keys and issuerDn are kept, so after issueSelfSignedCert the next certificate is
		// issued under the root's DN. Clearing certSn makes the next build draw a fresh serial
		// instead of reusing the previous one.
		certDn = null;
		certSn = BigInteger.ZERO;
		certPublicKey = null;
	}
	
	/**
	 * 设置证书信息
	 */
	public void setCertDn(String dn) {
		// checkCertInfo rejects the build with code 100112 while this is still null.
		certDn = new X500Name(dn);
	}
	
	/**
	 * 设置颁发者信息
	 * @param store 颁发者证书公私钥证书
	 */
	public void setIssuerStore(KcKeyStore store) {
		issuerPublicKey = store.getPublicKey();
		issuerPrivateKey = store.getPrivateKey();
		issuerCert = store.getCert();
		// A store without a certificate leaves issuerDn at its earlier value, which may still be
		// null and then fails checkCertInfo with 100113.
		if (null != issuerCert) {
			issuerDn = issuerCert.getSubject();
		}
	}
	
	/**
	 * 设置颁发者信息
	 * @param keyPair 颁发者密钥对
	 */
	public void setIssuerKeyPair(KcAsymmetricKeyPair keyPair) {
		// An empty pair is filled in place, so the caller's object is changed. issuerDn is not set
		// here; it must come from issueSelfSignedCert or setIssuerStore.
		if (keyPair.isKeyEmpty()) {
			keyPair.generateKeyPair();
		}
		issuerPublicKey = keyPair.getPublicKey();
		issuerPrivateKey = keyPair.getPrivateKey();
	}
	
	/**
	 * 设置有效期(天)
	 * @param days 有效期(天)
	 */
	public void setCertValidDays(int days) {
		// Zero or negative days are ignored silently, keeping the previous validity.
		if (days > 0) {
			certValidDays = days;
		}
	}
	
	/**
	 * 设置主体公钥对象
	 * @param publicKey 主体公钥
	 */
	public void setCertPublicKey(AsymmetricKeyParameter publicKey) {
		certPublicKey = publicKey ;
	}
	
	/**
	 * 设置证书序列号字节大小(byte)
	 * @param byteSize 证书序列号字节大小
	 */
	public void setCertSnByteSize(int byteSize) {
		if (byteSize > 0) {
			certSnByteSize = byteSize;
		}
	}
	
	/**
	 * 设置证书序列号
	 * @param sn 证书序列号
	 */
	public void setCertSn(String sn) {
		// Decimal text; a malformed string throws NumberFormatException from BigInteger.
		certSn = new BigInteger(sn);
	}
	
	/**
	 * 设置证书序列号
	 * @param b 证书序列号
	 */
	public void setCertSn(byte[] b) { //保证整数为非负数
		// The bytes are reread as an unsigned magnitude, so {0xFF} becomes 255 rather than -1.
		certSn = new BigInteger(1, BigIntegers.asUnsignedByteArray(new BigInteger(b)));
	}
	
	/**
	 * 设置证书序列号
	 * @param hex 证书序列号 16进制字符串格式
	 */
	public void setCertSnHex(String hex) {
		// Base-16 text, for example "ff" becomes 255.
		certSn = new BigInteger(hex, 16);
	}

	/**
	 * 颁发自签名证书
	 * @return 证书
	 * @throws KcException
	 */
	public X509CertificateHolder issueSelfSignedCert() throws KcException {
		
		// Issuer DN -->rootca DN
		// 重置主体公钥
		// 设置对应密钥用法
		issuerDn = certDn ; 
		// The subject key becomes the issuer's own public key, and issuerDn was just set to the
		// subject DN. Both values persist after this call and carry over to later certificates.
		certPublicKey = issuerPublicKey;
		certKeyUsage = keyUsageRootCa;
		
		// 创建证书生成器
		X509v3CertificateBuilder certGenerator = createCertBuilder();
		
		// 增加证书扩展信息
		// 基本约束名值对，CA = TRUE
		// 扩展密钥用法，时间戳、服务器认证、客户端认证
		try {
			// Critical basicConstraints with CA set to true and no path-length limit.
			certGenerator.addExtension(Extension.basicConstraints, true, 
					new BasicConstraints(true));
			
			KeyPurposeId[] keyPurposeIDs = new KeyPurposeId[] {
					KeyPurposeId.id_kp_timeStamping,  		//时间戳
					KeyPurposeId.id_kp_serverAuth,			//服务器认证
					KeyPurposeId.id_kp_clientAuth	};		//客户端认证
			certGenerator.addExtension(Extension.extendedKeyUsage, true, 
					new ExtendedKeyUsage(keyPurposeIDs));
			
		} catch (CertIOException e) {
			// Both extension additions share this one error code.
			throw new KcException(100117, 
					"issuer self sign cert: add extension basicConstraints or extendedKeyUsage failed - " + certDn, e);
		}		
		
		//颁发证书
		return certGenerator.build(buildSigner());
	}
	
	/**
	 * 签发一般证书
	 * @return 证书
	 * @throws KcException
	 */
	public X509CertificateHolder issueCert() throws KcException {
		
		// Only keyUsage is added; no basicConstraints or extendedKeyUsage.
		certKeyUsage = keyUsageAll;
		
		// 创建证书生成器
		X509v3CertificateBuilder certGenerator = createCertBuilder();
		
		//颁发证书
		return certGenerator.build(buildSigner());
	}
	
	/**
	 * 签发签名证书
	 * @return 证书
	 * @throws KcException
	 */
	public X509CertificateHolder issueSignCert() throws KcException {
		// Issues with no subjectAltName extension.
		return issueSignCert(null);
	}
	
	/**
	 * 签发签名证书
	 * @param generalName 主体备用名称（IP 地址或域名），可为 null
	 * @return 证书
	 * @throws KcException
	 */
	public X509CertificateHolder issueSignCert(String generalName) throws KcException {
		
		certKeyUsage = keyUsageSign;
		
		// 创建证书生成器
		X509v3CertificateBuilder certGenerator = createCertBuilder();
		
		// 增加证书扩展信息
		// 基本约束名值对，CA = FALSE
		// 扩展密钥用法，服务器认证、客户端认证
		// subjectAltName subject Alternative Name
		try {
			// Marks the certificate as a non-CA end entity.
			certGenerator.addExtension(Extension.basicConstraints, true, 
					new BasicConstraints(false));
			
			KeyPurposeId[] keyPurposeIDs = new KeyPurposeId[] {
					KeyPurposeId.id_kp_serverAuth,			//服务器认证
					KeyPurposeId.id_kp_clientAuth	};		//客户端认证
			certGenerator.addExtension(Extension.extendedKeyUsage, true, 
					new ExtendedKeyUsage(keyPurposeIDs));
			
			if (null != generalName) {
				GeneralName[] generalNames; 
				if (IPAddress.isValidIPv6WithNetmask(generalName) || IPAddress.isValidIPv6(generalName) 
						|| IPAddress.isValidIPv4WithNetmask(generalName) || IPAddress.isValidIPv4(generalName)) {
					generalNames = new GeneralName[1]; 
					generalNames[0] = new GeneralName(GeneralName.iPAddress, generalName); 
				} else {
					generalNames = new GeneralName[1]; 
					generalNames[0] = new GeneralName(GeneralName.dNSName, generalName); 
				}
				GeneralNames subjectAltNames = new GeneralNames(generalNames); 
				// Added as non-critical, unlike the other extensions.
				certGenerator.addExtension(Extension.subjectAlternativeName, false, subjectAltNames); 
			}
			
		} catch (CertIOException e) {
			throw new KcException(100117, 
					"issuer self sign cert: add extension basicConstraints or extendedKeyUsage failed - " + certDn, e);
		}		
		
		//颁发证书
		return certGenerator.build(buildSigner());
	}

	
	/**
	 * 签发加密证书
	 * @return 证书
	 * @throws KcException
	 */
	public X509CertificateHolder issueEncryptCert() throws KcException {
		
		// Adds keyUsage only, with the encryption mask.
		certKeyUsage = keyUsageEncrypt;
		
		// 创建证书生成器
		X509v3CertificateBuilder certGenerator = createCertBuilder();
		
		//颁发证书
		return certGenerator.build(buildSigner());
	}
	
	/**
	 * 根据不同类型
	 * <li> 创建签名处理器
	 */
	protected abstract ContentSigner buildSigner() throws KcException;
	
	/**
	 * 根据公钥信息生成证书公钥信息
	 * @param publicKey 主体公钥
	 * @return 证书公钥信息
	 * @throws KcException
	 */
	protected abstract SubjectPublicKeyInfo generateSubjectPublicKeyInfo(AsymmetricKeyParameter publicKey) throws KcException;
	
	/**
	 * 随机生成证书序列号
	 * <li> 已设置序列号时直接返回，否则按证书序列号字节大小随机生成
	 * @return 证书序列号
	 */
	protected BigInteger genarateCertSn() {
		if (certSn != BigInteger.ZERO) {
			// Returns a serial set by a setter or drawn earlier, so repeated issues share it until
			// resetForIssueCert.
			return certSn;
		}
			// 组合序列号
		byte[] sn = new byte[certSnByteSize];
		
		// 生成随机序列串
		SecureRandom sr = new SecureRandom();
		sr.nextBytes(sn);
		
		// The bytes are reread as signed, so a high top bit gives a negative value, and abs makes
		// it non-negative: {0x80} gives -128, then 128. The result is cached in certSn.
		certSn = new BigInteger(BigIntegers.asUnsignedByteArray(new BigInteger(sn))).abs();    //保证整数为非负数(绝对值)
		return certSn;
	}
	
	/**
	 * 创建证书生成器
	 * @return 证书生成器
	 * @throws KcException
	 */
	protected X509v3CertificateBuilder createCertBuilder() throws KcException {
		
		// 检测证书相关信息有效性
		checkCertInfo();
		
		// 生成证书序列号
		BigInteger sn = genarateCertSn();
		
		//根据公钥信息生成证书公钥信息 
		SubjectPublicKeyInfo publicInfo = generateSubjectPublicKeyInfo(certPublicKey);
		
		// 计算证书开始、到期时间
		Date notBefore = new Date();
        Date notAfter = new Date();
        // The 24L factor keeps the product in long arithmetic; 365 days gives 31,536,000,000 ms,
        // which would overflow an int.
        notAfter.setTime(notBefore.getTime() + certValidDays * 24L * 3600 * 1000L); 
        
        //证书生成器
        X509v3CertificateBuilder certGenerator = new X509v3CertificateBuilder(
        		issuerDn,
        		sn,
        		notBefore,
        		notAfter,
        		certDn,
        		publicInfo);
        
        // 增加证书扩展信息
        try {
        	// Every certificate gets a critical keyUsage built from whichever mask the calling
        	// issue method stored.
        	certGenerator.addExtension(Extension.keyUsage, true, 
        			new KeyUsage(certKeyUsage));
        } catch (Exception e) {
        	throw new KcException(100117, 
        			"issue cert: add extension keyUsage failed - " + certDn, e);
        }
        
        return certGenerator;
	}
	
	/**
	 * 检查证书要求信息是否到位
	 * @throws KcException
	 */
	protected void checkCertInfo() throws KcException {
		
		// 证书主题DN
		if (null == certDn) {
			// Checks run in this order, so the first missing item decides the error code reported.
			throw new KcException(100112, 
					"issue cert: subject dn empty");
		}
		
		// 证书主题公钥
		if (null == certPublicKey) {
			throw new KcException(100114, 
					"issue cert: punlic key empty");	
		}
		
		// 颁发者密钥
		if (null == issuerPrivateKey) {
			throw new KcException(100115, 
					"issue cert: private key empty");
		}
		
		// 颁发者DN
		if (null == issuerDn) {
			throw new KcException(100113, 
					"issue cert: issuer dn empty");
		}
	}	
}
