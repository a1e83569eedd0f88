/*
 * Turns PEM-encoded key bytes into a PEMKeyPair, decrypting the pair with the password when the
 * PEM block is encrypted. The bytes are read as ASCII text by a parser that yields one object. An
 * unencrypted pair is returned as is, and an encrypted one is decrypted through a provider built
 * on the shared BouncyCastle instance. Any other object is rejected. Failures surface as
 * KcException codes: 100132 for unreadable data, 100122 for failed decryption or a wrong object
 * type.
 */
package com.meltevo.kgsp.core.util;

import com.meltevo.kgsp.bc.jce.provider.BouncyCastleProvider;
import com.meltevo.kgsp.bc.openssl.PEMDecryptorProvider;
import com.meltevo.kgsp.bc.openssl.PEMEncryptedKeyPair;
import com.meltevo.kgsp.bc.openssl.PEMKeyPair;
import com.meltevo.kgsp.bc.openssl.PEMParser;
import com.meltevo.kgsp.bc.openssl.jcajce.JcePEMDecryptorProviderBuilder;
import com.meltevo.kgsp.core.exception.KcException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.security.Provider;

/**
 * PEM格式的密钥对象工具类
 * 
 */
public class PemKeyPairUtil {

	/** 所有解密共用一个提供者（项目不全局注册 BouncyCastle） */
	private static final Provider BC = new BouncyCastleProvider();
	
	/**
	 * 解析PEM格式的数据，返回密钥对对象
	 * 
	 * pemKeyData = [keyDataHeader]CRLN
	 * [keyData]CRLN
	 * [keyDataFooter]
	 * 
	 * @param keyData
	 *            密钥数据
	 * @param password
	 *            密码
	 * @return 密钥对对象
	 * @throws KcException
	 *             密钥数据解析失败、密钥解密失败或密钥类型错误
	 */
	public static PEMKeyPair parsePemKeyPair(byte[] keyData, char[] password) throws KcException {
		// 1.解析
		Object keyObj;
		try {
			// PEM armour is plain ASCII, so US-ASCII decoding is enough; only the first PEM object
			// is read, and any later blocks in the data are ignored.
			InputStreamReader reader = new InputStreamReader(new ByteArrayInputStream(keyData), "US-ASCII");

			// 转换为PEMParser对象
			PEMParser parser = new PEMParser(reader);

			// 读取PemObject
			keyObj = parser.readObject();

			// 关闭
			parser.close();
		} catch (IOException e) {
			//PEM格式密钥数据解析失败
			throw new KcException(100132, e);
		}
		
		
		//密钥文件未加密
		if(keyObj instanceof PEMKeyPair){
			// The password is never referenced on this path, so an unencrypted key is accepted
			// whatever password is passed.
			return (PEMKeyPair) keyObj;
		}else if(keyObj instanceof PEMEncryptedKeyPair) {
			// 密钥文件已加密
			JcePEMDecryptorProviderBuilder builder = new JcePEMDecryptorProviderBuilder().setProvider(BC);

			// 获取解密器
			PEMDecryptorProvider decryptor = builder.build(password);
			PEMKeyPair keyPair;
			// Any exception here, such as from a wrong password, maps to 100122, the same code as
			// the else branch, which also catches a null parser result.
			try {
				// 解密
				keyPair = ((PEMEncryptedKeyPair) keyObj).decryptKeyPair(decryptor);
			} catch (Exception e) {
				// 密钥解密失败
				throw new KcException(100122, e);
			}
			return keyPair;
		} else {
			// 密钥类型错误
			throw new KcException(100122);
		}
	}

}
