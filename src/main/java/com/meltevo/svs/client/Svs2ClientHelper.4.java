package com.meltevo.svs.client;

import com.meltevo.kgsp.bc.util.encoders.Base64;
import com.meltevo.kgsp.core.exception.KcException;
import com.meltevo.kgsp.core.util.StringUtil;
import com.meltevo.kgsp.svs.channel.Channel;
import com.meltevo.kgsp.svs.channel.pool.ChannelPool;
import com.meltevo.kgsp.svs.loadbalance.ServiceNode;
import com.meltevo.kgsp.svs.log.LogUtil;
import com.meltevo.svs.bss.model.DecryptSymmKeyReqModel;
import com.meltevo.svs.bss.model.EncryptSymmKeyReqModel;
import com.meltevo.svs.bss.model.GenSymmReqModel;
import com.meltevo.svs.bss.model.ImportSymmReqModel;
import com.meltevo.svs.bss.model.SymmDecryptFinalReqModel;
import com.meltevo.svs.bss.model.SymmDecryptInitReqModel;
import com.meltevo.svs.bss.model.SymmDecryptReqModel;
import com.meltevo.svs.bss.model.SymmDecryptUpdateReqModel;
import com.meltevo.svs.bss.model.SymmEncryptFinalReqModel;
import com.meltevo.svs.bss.model.SymmEncryptInitReqModel;
import com.meltevo.svs.bss.model.SymmEncryptReqModel;
import com.meltevo.svs.bss.model.SymmEncryptUpdateReqModel;
import com.meltevo.svs.client.channel.LbHttpClient;
import com.meltevo.svs.client.enums.SymmKeyEncType;
import com.meltevo.svs.client.strategy.cipher.CipherContext;
import com.meltevo.svs.client.strategy.cipher.CipherStrategy;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;

public class Svs2ClientHelper {
	/**
	 * 客户端对象
	 */
	public static LbHttpClient client;
	
	/**
	 * 创建密码对象
	 * @param key
	 * @param name
	 * @return
	 */
	public Cipher newCipherAtServer(byte[] key, String name, String paddingType) {
		return this.newCipherAtServer(key, name, paddingType, null);
	}

	/**
	 * 创建密码对象
	 * @param key
	 * @param name
	 * @return
	 */
	public Cipher newCipherAtServer(byte[] key, String name, String paddingType, byte[] iv) {
		Cipher cipher = new Cipher();
		cipher.name = name;
		cipher.iv = iv;
		
		SvsResultData result;
		if (key != null) {
			result = this.importSymm(name, key, iv);
		} else {
			result = this.genSymm(name, iv);
		}

		if (result.m_errno != 0) {
			return null;
		}

		cipher.keyId = result.m_symmKeyId;
		
		if(StringUtil.isNotEmpty(paddingType)){
			String cipherPaddingType = paddingType.replaceAll("PADDING_", "");
			if (cipherPaddingType.equalsIgnoreCase("ZERO")) cipherPaddingType="ZEROS";
			cipher.paddingType = cipherPaddingType;
		}
		
		return cipher;
	}

	/**
	 * 生成对称密钥
	 * @param name
	 * @return
	 */
	public SvsResultData genSymm(String name, byte[] iv) {
		LogUtil.info("do genSymm");
		LogUtil.info("name:" + name);

		if (name == null) {
			SvsResultData result = new SvsResultData();
			result.m_errno = 1101;
			LogUtil.error("errno:" + result.m_errno);
			return result;
		}

		GenSymmReqModel model = new GenSymmReqModel();
		model.setName(name);
		if (StringUtil.isNotEmpty(iv)) {
			model.setB64Iv(Base64.toBase64String(iv));
		}
		
		SvsResultData result = this.getSvsResultData(client.sendAndRecv(model));
		LogUtil.info("errno:" + result.m_errno);
		LogUtil.info("symmKeyId:" + result.m_symmKeyId);
		return result;
	}

	/**
	 * 导入对称密钥
	 * @param name
	 * @return
	 */
	public SvsResultData importSymm(String name, byte[] key, byte iv[]) {
		LogUtil.info("do importSymm");
		LogUtil.info("name:" + name);

		if ((name == null) || (key == null)) {
			SvsResultData result = new SvsResultData();
			result.m_errno = 1101;
			LogUtil.error("errno:" + result.m_errno);
			return result;
		}

		ImportSymmReqModel model = new ImportSymmReqModel();
		model.setName(name);
		model.setB64Key(Base64.toBase64String(key));
		if (StringUtil.isNotEmpty(iv)) {
			model.setB64Iv(Base64.toBase64String(iv));
		}
		
		SvsResultData result = this.getSvsResultData(client.sendAndRecv(model));

		LogUtil.info("errno:" + result.m_errno);
		LogUtil.info("symmKeyId:" + result.m_symmKeyId);
		return result;
	}

	/**
	 * 私钥加密对称密钥,默认按P7EnvelopedData进行加密
	 * @param certId
	 * @param symmKeyId
	 * @return
	 */
	public SvsResultData encryptSymmKey(String certId, String symmKeyId) {
		return this.encryptSymmKey(certId, symmKeyId, (String)null);
	}
	/**
	 * 私钥加密对称密钥,默认按P7EnvelopedData进行加密
	 * @param certId
	 * @param symmKeyId
	 * @return
	 */
	public SvsResultData encryptSymmKey(String certId, String symmKeyId, String serviceName) {
		return this.encryptSymmKey(certId, symmKeyId, SymmKeyEncType.PKCS7ENVELOP.value(),serviceName);
	}
	
	/**
	 * 私钥加密对称密钥,默认按P7EnvelopedData进行加密
	 * @param certId
	 * @param symmKeyId
	 * @param encType
	 * @return
	 */
	public SvsResultData encryptSymmKey(String certId, String symmKeyId, int encType, String serviceName) {
		LogUtil.info("do encryptSymmKey");
		LogUtil.info("symmKeyId:" + symmKeyId);

		if ((certId == null) || (symmKeyId == null)) {
			SvsResultData result = new SvsResultData();
			result.m_errno = 1101;
			LogUtil.error("errno:" + result.m_errno);
			return result;
		}

		EncryptSymmKeyReqModel model = new EncryptSymmKeyReqModel();
		model.setCertId(certId);
		model.setKeyId(symmKeyId);
		model.setEncType(encType);
		if (StringUtil.isNotEmpty(serviceName)) {
			model.setServiceName(serviceName);
		}
		
		SvsResultData result = this.getSvsResultData(client.sendAndRecv(model));
		LogUtil.info("errno:" + result.m_errno);
		LogUtil.info("symmKeyId:" + result.m_symmKeyId);
		
		return result;
	}

	/**
	 * 证书私钥解密对称密钥,默认按P7EnvelopedData进行解密
	 * @param certId
	 * @param b64EvpData
	 * @return
	 */
	public SvsResultData decryptSymmKey(String certId, String b64EvpData) {
		return this.decryptSymmKey(certId, b64EvpData, (String)null);
	}
	
	/**
	 * 证书私钥解密对称密钥,默认按P7EnvelopedData进行解密
	 * @param certId
	 * @param b64EvpData
	 * @param serviceName
	 * @return
	 */

	public SvsResultData decryptSymmKey(String certId, String b64EvpData, String serviceName) {
		return this.decryptSymmKey(certId, b64EvpData, SymmKeyEncType.PKCS7ENVELOP.value(), serviceName);
	}
	
	/**
	 * 证书私钥解密对称密钥,默认按P7EnvelopedData进行解密
	 * @param certId
	 * @param b64EvpData
	 * @param encType
	 * @return
	 */
	public SvsResultData decryptSymmKey(String certId, String b64EvpData, int encType, String serviceName) {
		LogUtil.info("do decryptSymmKey");
		LogUtil.info("certId:" + certId);
		LogUtil.info("b64EvpData:" + b64EvpData);

		if ((certId == null) || (b64EvpData == null)) {
			SvsResultData result = new SvsResultData();
			result.m_errno = 1101;
			LogUtil.error("errno:" + result.m_errno);
			return result;
		}

		DecryptSymmKeyReqModel model = new DecryptSymmKeyReqModel();
		model.setCertId(certId);
		model.setB64EvpData(b64EvpData);
		model.setEncType(encType);
		if (StringUtil.isNotEmpty(serviceName)) {
			model.setServiceName(serviceName);
		}
		
		SvsResultData result = this.getSvsResultData(client.sendAndRecv(model));
		LogUtil.info("errno:" + result.m_errno);
		LogUtil.info("symmKeyId:" + result.m_symmKeyId);
		
		return result;
	}

	/**
	 * 服务端加密（IO流）
	 * @param cipher
	 * @param inputStream
	 * @param outputStream
	 * @param serviceName
	 * @return
	 */
	public SvsResultData cipherEncryptAtServer(Cipher cipher, InputStream inputStream, OutputStream outputStream, String serviceName) {
		int inBlockSize = 1024*8;
		byte[] inblock = new byte[inBlockSize];
		byte[] plainTxt;
		
		SvsResultData retData = this.cipherEncryptInitAtServer(cipher, serviceName);
		if (retData.m_errno != 0) {
			return retData;
		}
		
		cipher.b64SymmCtx = retData.m_b64SymmCtx;
		
        int  inlen;
        try{
        	while ((inlen=inputStream.read(inblock, 0, inBlockSize))>0) {
	        	plainTxt = new byte[inlen];
	        	for (int i=0; i<inlen; i++) {
	        		plainTxt[i]= inblock[i];
	        	}
	        	
	        	retData = this.cipherEncryptUpdateAtServer(cipher, plainTxt, serviceName);
	        	if (retData.m_errno !=0) {
	        		continue;
	        	}	
	        	if(retData.m_b64EncData == null || retData.m_b64EncData.length() <= 0){
	        		continue;
	        	}
	        	
	        	outputStream.write(Base64.decode(retData.m_b64EncData));
	        }
        	
        	retData = this.cipherEncryptFinalAtServer(cipher, serviceName);
        	if (retData.m_errno !=0) {
        		return retData;
        	}	
        	
        	if(retData.m_b64EncData == null || retData.m_b64EncData.length() <= 0){
        		return retData;
        	}
        	
        	outputStream.write(Base64.decode(retData.m_b64EncData));
        } catch (Exception e){
        	retData = new SvsResultData();
        	retData.m_errno = 100136;
    		retData.m_message = "block cipher: process cipher failed";
        }
        
     	return retData;
	}
	
	
	/**
	 * 服务端解密（IO流）
	 */
	public SvsResultData cipherDecryptAtServer(Cipher cipher, InputStream inputStream, OutputStream outputStream, String serviceName) {
		int inBlockSize = 1024*8;
		byte[] inblock = new byte[inBlockSize];
		byte[] encData;
		
		SvsResultData retData = this.cipherDecryptInitAtServer(cipher, serviceName);
		if (retData.m_errno != 0) {
			return retData;
		}
		
		cipher.b64SymmCtx = retData.m_b64SymmCtx;
		
        int  inlen;
        try{
        	while ((inlen=inputStream.read(inblock, 0, inBlockSize))>0) {
        		encData = new byte[inlen];
	        	for (int i=0; i<inlen; i++) {
	        		encData[i] = inblock[i];
	        	}
	        	
	        	retData = this.cipherDecryptUpdateAtServer(cipher, Base64.toBase64String(encData), serviceName);
	        	if (retData.m_errno != 0){
	        		continue;
	        	}
	        	if(retData.m_originData == null || retData.m_originData.length <= 0){
	        		continue;
	        	}
	        	
	        	outputStream.write(retData.m_originData);
	        }
        	
        	retData = this.cipherDecryptFinalAtServer(cipher, serviceName);
        	if (retData.m_errno !=0) {
        		return retData;
        	}	
        	
        	if(retData.m_originData == null || retData.m_originData.length <= 0){
        		return retData;
        	}
        	
        	outputStream.write(retData.m_originData);
        } catch (Exception e){
        	retData = new SvsResultData();
        	retData.m_errno = 100136;
    		retData.m_message = "block cipher: process cipher failed";
        }
        
     	return retData;
	}
	
	/**
	 * 对称加密Init
	 * @param cipher
	 * @return
	 */
	public SvsResultData cipherEncryptInitAtServer(Cipher cipher, String serviceName) {
		LogUtil.info("do cipherEncryptInitAtServer");
		
		if ((cipher == null) || (cipher.keyId == null)) {
			SvsResultData result = new SvsResultData();
			result.m_errno = 1101;
			LogUtil.error("errno:" + result.m_errno);
			return result;
		}
		
		LogUtil.debug("symmKeyId:" + cipher.keyId);

		SymmEncryptInitReqModel model = new SymmEncryptInitReqModel();
		model.setKeyId(cipher.keyId);
		if (StringUtil.isNotEmpty(serviceName)) {
			model.setServiceName(serviceName);
		}
		if (StringUtil.isNotEmpty(cipher.paddingType)) {
			model.setCipherPadding(cipher.paddingType);
		}
		
		ServiceNode<ChannelPool> poolServiceNode = client.chooseServiceNode();
		ChannelPool channelPool = client.getChannelPool(poolServiceNode);
		Channel channel = client.popChannel(channelPool);
		
		SvsResultData result = this.getSvsResultData(client.sendAndRecvByChannel(model, channel));

		LogUtil.info("errno:" + result.m_errno);
		LogUtil.debug("b64SymmCtx:" + result.m_b64SymmCtx);
		if (result.m_errno == 0) {
			cipher.poolServiceNode = poolServiceNode;
			cipher.channelPool = channelPool;
			cipher.channel = channel;
			cipher.b64SymmCtx = result.m_b64SymmCtx;
		} else {
			client.pushChannel(channelPool, channel);
		}
		
		return result;
	}
	
	/**
	 * 对称加密Update
	 * @param cipher
	 * @param plainText
	 * @return
	 */
	public SvsResultData cipherEncryptUpdateAtServer(Cipher cipher, byte[] plainText,String serviceName) {
		LogUtil.info("do cipherEncryptUpdateAtServer");
		
		if ((cipher == null) 
				|| (cipher.b64SymmCtx == null) 
				|| (cipher.channel == null)
				|| (plainText == null)) {
			SvsResultData result = new SvsResultData();
			result.m_errno = 1101;
			LogUtil.error("errno:" + result.m_errno);
			return result;
		}
		
		LogUtil.info("b64SymmCtx:" + cipher.b64SymmCtx);

		SymmEncryptUpdateReqModel model = new SymmEncryptUpdateReqModel();
		model.setB64SymmCtx(cipher.b64SymmCtx);
		model.setB64OriginData(Base64.toBase64String(plainText));
		if (StringUtil.isNotEmpty(serviceName)) {
			model.setServiceName(serviceName);
		}
		
		SvsResultData result = this.getSvsResultData(client.sendAndRecvByChannel(model, cipher.channel));

		LogUtil.info("errno:" + result.m_errno);
		LogUtil.info("b64EncData:" + result.m_b64EncData);
		
		return result;
	}
	
	/**
	 * 对称加密Final
	 * @param cipher
	 * @return
	 */
	public SvsResultData cipherEncryptFinalAtServer(Cipher cipher,String serviceName) {
		LogUtil.info("do symmEncryptUpdate");
		
		if ((cipher == null) 
				|| (cipher.b64SymmCtx == null) 
				|| (cipher.channel == null)) {
			SvsResultData result = new SvsResultData();
			result.m_errno = 1101;
			LogUtil.error("errno:" + result.m_errno);
			return result;
		}
		
		LogUtil.debug("b64SymmCtx:" + cipher.b64SymmCtx);

		SymmEncryptFinalReqModel model = new SymmEncryptFinalReqModel();
		model.setB64SymmCtx(cipher.b64SymmCtx);
		if (StringUtil.isNotEmpty(serviceName)) {
			model.setServiceName(serviceName);
		}
		
		SvsResultData result = this.getSvsResultData(client.sendAndRecvByChannel(model, cipher.channel));

		LogUtil.info("errno:" + result.m_errno);
		LogUtil.info("symmKeyId:" + result.m_symmKeyId);
		
		client.pushChannel(cipher.channelPool, cipher.channel);
		cipher.channel = null;
		cipher.channelPool = null;
		cipher.poolServiceNode = null;
		
		return result;
	}
	
	/**
	 * 对称解密Init
	 * @param cipher
	 * @return
	 */
	public SvsResultData cipherDecryptInitAtServer(Cipher cipher,String serviceName) {
		LogUtil.info("do symmDecryptInitInit");
		LogUtil.info("symmKeyId:" + cipher.keyId);
		
		if ((cipher == null) || (cipher.keyId == null)) {
			SvsResultData result = new SvsResultData();
			result.m_errno = 1101;
			LogUtil.error("errno:" + result.m_errno);
			return result;
		}
		
		SymmDecryptInitReqModel model = new SymmDecryptInitReqModel();
		model.setKeyId(cipher.keyId);
		if (StringUtil.isNotEmpty(serviceName)) {
			model.setServiceName(serviceName);
		}
		if (StringUtil.isNotEmpty(cipher.paddingType)) {
			model.setCipherPadding(cipher.paddingType);
		}
		
		ServiceNode<ChannelPool> poolServiceNode = client.chooseServiceNode();
		ChannelPool channelPool = client.getChannelPool(poolServiceNode);
		Channel channel = client.popChannel(channelPool);
		
		SvsResultData result = this.getSvsResultData(client.sendAndRecvByChannel(model, channel));

		LogUtil.info("errno:" + result.m_errno);
		LogUtil.debug("b64SymmCtx:" + result.m_b64SymmCtx);
		if (result.m_errno == 0) {
			cipher.poolServiceNode = poolServiceNode;
			cipher.channelPool = channelPool;
			cipher.channel = channel;
			cipher.b64SymmCtx = result.m_b64SymmCtx;
		} else {
			client.pushChannel(channelPool, channel);
		}
		return result;
	}
	
	/**
	 * 对称解密Update
	 * @param cipher
	 * @param b64EncData
	 * @return
	 */
	public SvsResultData cipherDecryptUpdateAtServer(Cipher cipher, String b64EncData,String serviceName) {
		LogUtil.info("do symmDecryptUpdate");

		if ((cipher == null) 
				|| (cipher.b64SymmCtx == null) 
				|| (cipher.channel == null)
				|| (b64EncData == null)) {
			SvsResultData result = new SvsResultData();
			result.m_errno = 1101;
			LogUtil.error("errno:" + result.m_errno);
			return result;
		}
		
		LogUtil.debug("b64SymmCtx:" + cipher.b64SymmCtx);

		SymmDecryptUpdateReqModel model = new SymmDecryptUpdateReqModel();
		model.setB64SymmCtx(cipher.b64SymmCtx);
		model.setB64EncData(b64EncData);
		if (StringUtil.isNotEmpty(serviceName)) {
			model.setServiceName(serviceName);
		}
		
		SvsResultData result = this.getSvsResultData(client.sendAndRecvByChannel(model, cipher.channel));

		LogUtil.info("errno:" + result.m_errno);
		
		return result;
	}
	
	/**
	 * 对称解密Final
	 * @param cipher
	 * @return
	 */
	public SvsResultData cipherDecryptFinalAtServer(Cipher cipher,String serviceName) {
		LogUtil.info("do symmDecryptUpdate");

		if ((cipher == null) 
				|| (cipher.b64SymmCtx == null) 
				|| (cipher.channel == null)) {
			SvsResultData result = new SvsResultData();
			result.m_errno = 1101;
			LogUtil.error("errno:" + result.m_errno);
			return result;
		}
		
		LogUtil.debug("b64SymmCtx:" + cipher.b64SymmCtx);

		SymmDecryptFinalReqModel model = new SymmDecryptFinalReqModel();
		model.setB64SymmCtx(cipher.b64SymmCtx);
		if (StringUtil.isNotEmpty(serviceName)) {
			model.setServiceName(serviceName);
		}
		
		SvsResultData result = this.getSvsResultData(client.sendAndRecvByChannel(model, cipher.channel));

		LogUtil.info("errno:" + result.m_errno);
		client.pushChannel(cipher.channelPool, cipher.channel);
		cipher.channel = null;
		cipher.channelPool = null;
		cipher.poolServiceNode = null;
		
		return result;
	}
	
	/**
	 * 数据加密（根据加密对象配制）
	 * @param cipher
	 * @param plainTxt
	 * @return
	 */
	public SvsResultData cipherEncrypt(Cipher cipher, byte[] plainTxt) {
		LogUtil.info("do cipherEncrypt");
		SvsResultData retData = new SvsResultData();
		if (StringUtil.isEmpty(plainTxt) || cipher==null) {
			retData.m_errno = 1204;
			return retData;
		}
		
		if (isCipherPositionAtServer()) {
			return this.cipherEncryptAtServer(cipher, plainTxt);
		} else {
			return this.cipherEncryptAtClient(cipher, plainTxt);
		}
	}
	
	/**
	 * 数据加密（服务端）
	 * @param cipher
	 * @param plainTxt
	 * @return
	 */
	public SvsResultData cipherEncryptAtServer(Cipher cipher, byte[] plainTxt, String serviceName) {
		LogUtil.info("do symmEncrypt");
		LogUtil.info("symmKeyId:" + cipher.keyId);

		if ((cipher.keyId == null) || (plainTxt == null)) {
			SvsResultData result = new SvsResultData();
			result.m_errno = 1101;
			LogUtil.error("errno:" + result.m_errno);
			return result;
		}

		SymmEncryptReqModel model = new SymmEncryptReqModel();
		model.setKeyId(cipher.keyId);
		model.setB64OriginData(Base64.toBase64String(plainTxt));
		if (StringUtil.isNotEmpty(serviceName)) {
			model.setServiceName(serviceName);
		}
		if (StringUtil.isNotEmpty(cipher.paddingType)) {
			model.setCipherPadding(cipher.paddingType);
		}
		
		SvsResultData result = this.getSvsResultData(client.sendAndRecv(model));

		LogUtil.info("errno:" + result.m_errno);
		return result;
	}
	
	/**
	 * 数据加密（服务端）
	 * @param cipher
	 * @param plainTxt
	 * @return
	 */
	public SvsResultData cipherEncryptAtServer(Cipher cipher, byte[] plainTxt) {
		return this.cipherEncryptAtServer(cipher, plainTxt, null);
	}
	
	/**
	 * 数据加密（客户端）
	 * @param cipher
	 * @param plainTxt
	 * @return
	 */
	public SvsResultData cipherEncryptAtClient(Cipher cipher, byte[] plainTxt) {
		LogUtil.info("do cipherEncryptAtClient");
		LogUtil.info("cipher is:" + cipher.encode());
		byte[] encData;
		SvsResultData retData = new SvsResultData();
		if (StringUtil.isEmpty(plainTxt) || cipher==null) {
			retData.m_errno = 1204;
			return retData;
		}
		
		try {
			CipherStrategy cipherStrategy = CipherContext.getInstance(cipher.name);
			encData = cipherStrategy.encrypt(cipher, plainTxt);
			retData.m_b64EncData = new String(Base64.encode(encData));
			retData.m_errno = 0;
			LogUtil.info("b64EncData : " +retData.m_b64EncData);
		} catch(KcException e1){
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			e1.printStackTrace(pw);
			String msg = sw.toString();
			LogUtil.error("cipherEncrypt:" + (msg));
			retData.m_errno = 1202;
		}
		return retData;
	}

	/**
	 * 数据加密（IO流）
	 * @param cipher
	 * @param inputStream
	 * @param outputStream
	 * @return
	 */
	public SvsResultData cipherEncrypt(Cipher cipher, InputStream inputStream, OutputStream outputStream) {
		if (isCipherPositionAtServer()) {
			return this.cipherEncryptAtServer(cipher, inputStream, outputStream, null);
		} else {
			return this.cipherEncryptAtClient(cipher, inputStream, outputStream);
		}
	}
	
	/**
	 * 数据加密（客户端,IO流）
	 * @param cipher
	 * @param inputStream
	 * @param outputStream
	 * @return
	 */
	public SvsResultData cipherEncryptAtClient(Cipher cipher, InputStream inputStream, OutputStream outputStream) {
		LogUtil.info("do cipherEncrypt");
		LogUtil.info("cipher name:" + cipher.name);
		
		SvsResultData retData = new SvsResultData();
		if (cipher == null || inputStream == null || outputStream == null) {
			retData.m_errno = 1204;
			return retData;
		}
		
		try {
			CipherStrategy cipherStrategy = CipherContext.getInstance(cipher.name);
			cipherStrategy.encrypt(cipher, inputStream, outputStream);
			retData.m_errno = 0;
		} catch (KcException e1) {
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			e1.printStackTrace(pw);
			String msg = sw.toString();
			LogUtil.error("cipherEncrypt:" + (msg));
			retData.m_errno = 1202;
		}
		return retData;
	}
	
	/**
	 * 数据解密（根据解密对象配制）
	 * @param cipher
	 * @param b64EncData
	 * @return
	 */
	public SvsResultData cipherDecrypt(Cipher cipher, String b64EncData, String ciphername) {
		LogUtil.info("do cipherDecrypt(Cipher cipher, String b64EncData, String ciphername)");
		SvsResultData retData = new SvsResultData();
		if (StringUtil.isEmpty(b64EncData) || cipher==null) {
			retData.m_errno = 1204;
			return retData;
		}
		if (StringUtil.isEmpty(cipher.name)) {
			cipher.name = ciphername;
		}
		return this.cipherDecrypt(cipher, b64EncData);
	}
	
	/**
	 * 数据解密（根据解密对象配制）
	 * @param cipher
	 * @param b64EncData
	 * @return
	 */
	public SvsResultData cipherDecrypt(Cipher cipher, String b64EncData) {
		LogUtil.info("do cipherDecrypt(Cipher cipher, String b64EncData)");
		SvsResultData retData = new SvsResultData();
		if (StringUtil.isEmpty(b64EncData) || cipher==null) {
			retData.m_errno = 1204;
			return retData;
		}
		
		if (isCipherPositionAtServer()) {
			return this.cipherDecryptAtServer(cipher, b64EncData);
		} else {
			return this.cipherDecryptAtClient(cipher, b64EncData);
		}
	}
	
	/**
	 * 数据解密（服务端）
	 * @param cipher
	 * @param b64EncData
	 * @return
	 */
	public SvsResultData cipherDecryptAtServer(Cipher cipher, String b64EncData,String serviceName) {
		LogUtil.info("do symmDecrypt");

		if ((cipher == null) || (cipher.keyId == null) || (b64EncData == null)) {
			SvsResultData result = new SvsResultData();
			result.m_errno = 1101;
			LogUtil.error("errno:" + result.m_errno);
			return result;
		}

		SymmDecryptReqModel model = new SymmDecryptReqModel();
		model.setKeyId(cipher.keyId);
		model.setB64EncData(b64EncData);
		if (StringUtil.isNotEmpty(serviceName)) {
			model.setServiceName(serviceName);
		}
		if (StringUtil.isNotEmpty(cipher.paddingType)) {
			model.setCipherPadding(cipher.paddingType);
		}
		
		SvsResultData result = this.getSvsResultData(client.sendAndRecv(model));

		LogUtil.info("errno:" + result.m_errno);
		
		return result;
	}
	
}
