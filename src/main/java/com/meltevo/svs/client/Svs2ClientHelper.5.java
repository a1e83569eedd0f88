package com.meltevo.svs.client;
import com.meltevo.kgsp.bc.asn1.ASN1InputStream;
import com.meltevo.kgsp.bc.asn1.ASN1OctetString;
import com.meltevo.kgsp.bc.asn1.ASN1Set;
import com.meltevo.kgsp.bc.asn1.pkcs.SignedData;
import com.meltevo.kgsp.bc.asn1.pkcs.SignerInfo;
import com.meltevo.kgsp.bc.asn1.x509.X509CertificateStructure;
import com.meltevo.kgsp.core.exception.KcException;
import com.meltevo.kgsp.core.util.StringUtil;
import com.meltevo.kgsp.svs.log.LogUtil;
import com.meltevo.svs.bss.model.RawDecryptReqModel;
import com.meltevo.svs.bss.model.RawEncryptReqModel;
import com.meltevo.svs.bss.model.TssTsReqModel;
import com.meltevo.svs.bss.model.TssTsSignerReqModel;
import com.meltevo.svs.bss.model.TssTsVerifierReqModel;
import com.meltevo.svs.bss.model.req.FindCertReq;
import com.meltevo.svs.client.channel.LbHttpClient;
import com.meltevo.svs.client.enums.CertFindTypeEnum;
import com.meltevo.svs.client.strategy.cipher.CipherContext;
import com.meltevo.svs.client.strategy.cipher.CipherStrategy;
import com.meltevo.svs.exception.Svs2ClientException;
import com.meltevo.util.FileUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

public class Svs2ClientHelper {
	public static LbHttpClient client;
 

    private Map<String, String> privKeyPasswd = new HashMap<String, String>();

    private String keyPin = "";
    
    //------------------------------- cipherDecryptAtServer ----start
    /**
     * 解密获得原文
     * @param cipher		密钥结构
     * @param b64EncData	数据(base64编码)
     */
    public SvsResultData cipherDecryptAtServer( Cipher cipher, String b64EncData)
    {
        return cipherDecryptAtServer( cipher, b64EncData, null );
    }
    
    public SvsResultData cipherDecryptAtClient( Cipher cipher, String b64EncData)
    {
    	LogUtil.info("do cipherDecryptAtClient");
    	LogUtil.info(":b64EncData" +b64EncData);
        SvsResultData result = new SvsResultData();
        if(StringUtil.isEmpty(b64EncData) || cipher == null || StringUtil.isEmpty(cipher.key)){
               result.m_errno = 1204;
               LogUtil.error("errno :"+result.m_errno);
        return result;
       }
        
        LogUtil.info("cipher name:"+cipher.name);
           
        try {
			b64EncData = b64SignedDataFormat(b64EncData);
		} catch (Svs2ClientException e) {
			result.m_errno = e.getErrorNo();
			LogUtil.error("b64SignedDataFormat :"+result.m_errno);
			return result;
		}
        
    	try {
			 CipherStrategy cipherStrategy =  CipherContext.getInstance(cipher.name);
			byte[]  decData = cipherStrategy.decrypt(cipher, base64Decode(b64EncData.getBytes()));
    		 result.m_errno = 0;
             result.m_originData = decData;
             return result;
		} catch (KcException e) {
		    StringWriter sw = new StringWriter();
		    PrintWriter pw = new PrintWriter(sw);
		    e.printStackTrace(pw);
		    String msg = sw.toString();
		    LogUtil.error("cipherDecryptAtClient:"+msg);
		    result.m_errno = 1203;
		 
		    return result;
		}
    }
    
    public SvsResultData cipherDecrypt( Cipher cipher,  InputStream inputStream,  OutputStream outputStream)
    {
    	if (isCipherPositionAtServer()) {
    		 return cipherDecryptAtServer( cipher,  inputStream,  outputStream,null);
    		
    	} else {
    		  return  cipherDecryptAtClient( cipher,  inputStream,  outputStream);
    	}
    }
    
    public SvsResultData cipherDecryptAtClient( Cipher cipher,  InputStream inputStream, OutputStream outputStream)
    {
    	LogUtil.info("do cipherDecrypt");
        SvsResultData result = new SvsResultData();
        if(cipher == null || inputStream == null || outputStream == null|| cipher.name == null ){
        result.m_errno = 1204;
        return result;
       }
        LogUtil.info("cipher name:"+cipher.name);
        try {
			 CipherStrategy cipherStrategy =  CipherContext.getInstance(cipher.name);
    		 cipherStrategy.decrypt(cipher, inputStream, outputStream);
    		 result.m_errno = 0;
             return result;
		} catch (KcException e) {
		    StringWriter sw = new StringWriter();
		    PrintWriter pw = new PrintWriter(sw);
		    e.printStackTrace(pw);
		    String msg = sw.toString();
		    LogUtil.error("cipherDecrypt:"+msg);
		    result.m_errno = 1203;
		    return result;
		}
    }
    //------------------------------- cipherDecryptAtServer ----end

    //------------------------------- publicKeyEncrypt ----start
    public SvsResultData publicKeyEncrypt( Cipher cipher,  String certId)
    {
        if (cipher != null && !StringUtil.isEmpty(cipher.key)) {
            return publicKeyEncrypt( cipher, certId, null );
        }
        SvsResultData result = new SvsResultData();
        result.m_errno = 1204;
        return result;
    }
    
    public SvsResultData publicKeyEncrypt( Cipher cipher,  String certId,  String serviceName)
    {
    	if (isCipherPositionAtServer()) {
    		// 密钥保存在服务端, 只传递密钥标识
    		return encryptSymmKey( certId, cipher.keyId, serviceName );
    	}
        if (cipher != null && !StringUtil.isEmpty(cipher.key)) {
            return publicKeyEncryptEx( cipher.key, certId, serviceName );
        }
        SvsResultData result = new SvsResultData();
        result.m_errno = 1204;
        return result;
    }
    
    public SvsResultData publicKeyEncryptEx( byte[] oriData,  String certId)
    {
        return publicKeyEncryptEx( oriData, certId, null );
    }
    
    public SvsResultData publicKeyEncryptEx( byte[] oriData,  String certId,  String serviceName)
    {
        CertFindTypeEnum certFindTypeEnum = CertFindTypeEnum.Alias;
        if (isDN(certId)) {
            certFindTypeEnum = CertFindTypeEnum.DN;
        }
        return publicKeyEncryptEx( oriData, certId, certFindTypeEnum, serviceName );
    }
    
    public SvsResultData publicKeyEncryptEx( byte[] oriData,  String certFindTypeValue,  CertFindTypeEnum certFindTypeEnum,  String serviceName)
    {
        return publicKeyEncryptEx( oriData, certFindTypeValue, certFindTypeEnum, null, serviceName );
    }
    
    public SvsResultData cdbPublicKeyEncryptByCertBase64( byte[] originData,  String certData)
    {
        return cdbPublicKeyEncryptByCertBase64( originData, certData, null );
    }
    
    public SvsResultData cdbPublicKeyEncryptByCertBase64( byte[] originData,  String certData,  String serviceName)
    {
        return publicKeyEncryptEx( originData, null, null, certData, serviceName );
    }
    
    public SvsResultData publicKeyEncryptEx( byte[] oriData,  String certId,  CertFindTypeEnum certFindTypeEnum,  String b64Cert,  String serviceName)
    {
    	LogUtil.info("do publicKeyEncryptEx");
    	LogUtil.info("certId:"+certId);
    	LogUtil.info("serviceName:"+serviceName);
        SvsResultData result = new SvsResultData();
        if (StringUtil.isEmpty(oriData)) {
            result.m_errno = 1204;
            LogUtil.error("publicKeyEncryptEx : 1204");
            return result;
        }
        RawEncryptReqModel model = new RawEncryptReqModel();
        model.setB64OriginData(new String(base64Encode(oriData)));
        if (StringUtil.isNotEmpty(certId)) {
        	if (CertFindTypeEnum.DN.equals(certFindTypeEnum)) {
        		model.setCertDn(certId);
        	}
        	if (CertFindTypeEnum.HEX_SN.equals(certFindTypeEnum)) {
        		model.setCertHexSn(certId);
        	}
        	if (CertFindTypeEnum.Alias.equals(certFindTypeEnum)) {
        		model.setCertAlias(certId);
        	}
        } else {
        	// 未指定证书标识时使用传入的证书
        	if (StringUtil.isEmpty(b64Cert)) {
        		result.m_errno = 1101;
        		LogUtil.error("errno:"+result.m_errno);
        		return result;
        	}
        	model.setB64Cert(b64Cert);
        }
        if(StringUtil.isNotEmpty(serviceName)){
        	 model.setServiceName( serviceName );
        }
        
        result = getSvsResultData( client.sendAndRecv(model) );
        result.m_b64EvpData = result.m_b64EncData;
        LogUtil.info("errno:"+result.m_errno);
        LogUtil.info("b64EvpData:"+result.m_b64EncData);
        return result;
    }
    //------------------------------- publicKeyEncrypt ----end

    //------------------------------- privateKeyDecrypt ----start
    public Cipher privateKeyDecrypt( String b64EvpData,  String certId)
    {
        return privateKeyDecrypt( b64EvpData, certId, null );
    }
    
    public Cipher privateKeyDecrypt( String b64EvpData,  String certId,  String serviceName)
    {
    	LogUtil.info("do privateKeyDecrypt");
    	LogUtil.info("b64EvpData:"+b64EvpData);
    	LogUtil.info("certId:"+certId);
        if (StringUtil.isEmpty(b64EvpData) || StringUtil.isEmpty(certId)) {
            return null;
        }
        Cipher cipher = new Cipher();
        if (isCipherPositionAtServer()) {
        	// 密钥保存在服务端, 只取回密钥标识
        	SvsResultData resultData = decryptSymmKey( certId, b64EvpData, serviceName );
        	if (resultData.m_errno != 0) {
        		return null;
        	}
        	cipher.keyId = resultData.m_symmKeyId;
        } else {
        	cipher.key = privateKeyDecryptEx( b64EvpData, certId, serviceName );
        }
        return cipher;
    }
    
    public byte[] privateKeyDecryptEx( String b64EvpData,  String certId)
    {
        SvsResultData result = privateKeyDecryptEx1( b64EvpData, certId );
        return result.m_originData;
    }
    
    public byte[] privateKeyDecryptEx( String b64EvpData,  String certId,  String serviceName)
    {
        SvsResultData result = privateKeyDecryptEx1( b64EvpData, certId, serviceName );
        return result.m_originData;
    }
    
    public SvsResultData privateKeyDecryptEx1( String b64EvpData,  String certId)
    {
        return privateKeyDecryptEx1( b64EvpData, certId, null );
    }
    
    public SvsResultData privateKeyDecryptEx1( String b64EvpData,  String certId,  String serviceName)
    {
        return privateKeyDecryptEx1( b64EvpData, certId, "", serviceName );
    }
    
    public SvsResultData privateKeyDecryptEx1( String b64EvpData,  String certId,  String sn,  String serviceName)
    {
    	LogUtil.info("do privateKeyDecryptEx1");
    	LogUtil.info("b64EvpData:"+b64EvpData);
    	LogUtil.info("certId:"+certId);
    	LogUtil.info("serviceName:"+serviceName);
        if (StringUtil.isEmpty(b64EvpData) || (StringUtil.isEmpty(certId) && StringUtil.isEmpty(sn))) {
            return null;
        }
        
        RawDecryptReqModel model = new RawDecryptReqModel();
        model.setB64EncData(b64EvpData);
        if (StringUtil.isNotEmpty(certId)) {
        	if (isDN(certId)) {
        		model.setCertDn(certId);
        	}
        	if (isHexString(certId)) {
        		model.setCertHexSn(certId);
        	}
        	if (!isDN(certId) && !isHexString(certId)) {//别名
        		model.setCertAlias(certId);
        	}
        }
        if (StringUtil.isNotEmpty(sn)) {
        	model.setCertHexSn(sn);
        }
        if(StringUtil.isNotEmpty(serviceName)){
        	 model.setServiceName( serviceName );
        }
        if (StringUtil.isNotEmpty(this.keyPin)) 
        {
        	model.setKeyPin(this.keyPin);
        } else if (StringUtil.isNotEmpty(this.privKeyPasswd.get(certId))) 
        {// 检查是否有证书口令设置
        	model.setKeyPin(this.privKeyPasswd.get(certId));
        }
        
        SvsResultData result = getSvsResultData( client.sendAndRecv(model) );
        LogUtil.info("errno:"+result.m_errno);
        if (StringUtil.isEmpty(result.m_originData)) {
        	return result;
        }
        return result;
    }
    
    public SvsResultData privateKeyDecryptEx1( String b64EvpData,  String certFindTypeValue,  CertFindTypeEnum certFindTypeEnum,  String serviceName)
    {
    	LogUtil.info("do privateKeyDecryptEx1");
    	LogUtil.info("b64EvpData:"+b64EvpData);
    	LogUtil.info("certFindTypeValue:"+certFindTypeValue);
    	LogUtil.info("certFindTypeEnum:"+(null == certFindTypeEnum ? null : certFindTypeEnum.name()));
    	LogUtil.info("serviceName:"+serviceName);
        if (StringUtil.isEmpty(b64EvpData) || StringUtil.isEmpty(certFindTypeValue) || null == certFindTypeEnum) {
            return null;
        }
        
        RawDecryptReqModel model = new RawDecryptReqModel();
        model.setB64EncData(b64EvpData);
        if (CertFindTypeEnum.Alias.equals(certFindTypeEnum)) {
        	model.setCertAlias(certFindTypeValue);
        }
        if (CertFindTypeEnum.HEX_SN.equals(certFindTypeEnum)) {
        	model.setCertHexSn(certFindTypeValue);
        }
        if (CertFindTypeEnum.DN.equals(certFindTypeEnum)) {
        	model.setCertDn(certFindTypeValue);
        }
        if(StringUtil.isNotEmpty(serviceName)){
        	 model.setServiceName( serviceName );
        }
        if (StringUtil.isNotEmpty(this.keyPin)) 
        {
        	model.setKeyPin(this.keyPin);
        } else if (StringUtil.isNotEmpty(this.privKeyPasswd.get(certFindTypeValue))) 
        {// 检查是否有证书口令设置
        	model.setKeyPin(this.privKeyPasswd.get(certFindTypeValue));
        }
        
        SvsResultData result = getSvsResultData( client.sendAndRecv(model) );
        LogUtil.info("errno:"+result.m_errno);
        if (StringUtil.isEmpty(result.m_originData)) {
        	return result;
        }
        return result;
    }
    //------------------------------- privateKeyDecrypt ----end
    
    private void assembleFindCertReq( FindCertReq findCertReq,  String certFindTypeValue,  CertFindTypeEnum certFindTypeEnum)
    {
        if (CertFindTypeEnum.Alias.equals(certFindTypeEnum)) {
        	findCertReq.setCertAlias(certFindTypeValue);
        }
        if (CertFindTypeEnum.HEX_SN.equals(certFindTypeEnum)) {
        	findCertReq.setCertAlias(certFindTypeValue);
        }
        if (CertFindTypeEnum.DN.equals(certFindTypeEnum)) {
        	findCertReq.setCertAlias(certFindTypeValue);
        }
    }

	//------------------------------- tsSign ----start
	public SvsResultData tsSign( byte[] originData,  String certId)
    {
        return tsSign( originData, certId, null );
    }
    
    public SvsResultData tsSign( byte[] originData,  String certId,  String serviceName)
    {
        return tsSign( originData, -1, certId, serviceName );
    }
    
    public SvsResultData tsSign( byte[] originData, int signAlg,  String certId,  String serviceName)
    {
        return tsSign( originData, null, signAlg, certId, serviceName );
    }
    
    public SvsResultData tsSignByHash( byte[] originHashData,  String certId)
    {
        return tsSign( null, originHashData, -1, certId, null );
    }
    
    public SvsResultData tsSignByHash( byte[] originHashData,  String certId,  String serviceName)
    {
        return tsSign( null, originHashData, -1, certId, serviceName );
    }
    
    public SvsResultData tsSignByHash( byte[] originHashData, int signAlg,  String certId,  String serviceName)
    {
        return tsSign( null, originHashData, signAlg, certId, serviceName );
    }
    
    public SvsResultData tsSignByFile( String filePath,  String certId)
    {
        return tsSignByFile( filePath, -1, certId, null );
    }
    
    public SvsResultData tsSignByFile( String filePath, int signAlg,  String certId,  String serviceName)
    {
    	LogUtil.info("do signTSByFile");
    	LogUtil.info("filePath:"+filePath);
    	byte[] oriData;
        try {
			oriData = FileUtil.readFileToByteArray(filePath);
		} catch (IOException e) {
			  SvsResultData result = new SvsResultData();
		      result.m_errno = 1216;
		      result.m_message = e.getMessage();
		      LogUtil.error("errno:"+result.m_errno);
	          return result;
	    }
        return tsSign( oriData, null, signAlg, certId, serviceName );
    }
    
    public SvsResultData tsSign( byte[] originData, byte[] originHashData, int signAlg,  String certId, String serviceName)
    {
    	LogUtil.info("do signTS:");
    	LogUtil.info("signAlg:"+signAlg);
    	LogUtil.info("certId:"+certId);
    	LogUtil.info("tsaServiceName:"+serviceName);
        if (null == originData && null == originHashData) {
            SvsResultData result = new SvsResultData();
            result.m_errno = 1208;
            LogUtil.error("errno:"+result.m_errno);
            return result;
        }

        TssTsReqModel tsReqModel = new TssTsReqModel();
        if (null != originHashData) {
        	tsReqModel.setB64HashedMsg(new String(base64Encode(originHashData)));
        	LogUtil.info("originHashData(base64):"+new String(base64Encode(originHashData)));
        }
        if (null != originData) {
        	tsReqModel.setB64OriData(new String(base64Encode(originData)));
        	LogUtil.info("originData(base64):"+new String(base64Encode(originData)));
        }
        tsReqModel.setHasCert("1");

        TssTsSignerReqModel model = new TssTsSignerReqModel();
        model.setSignHashAlg(digestAlgID2Name(signAlg));
        model.setTsReq(tsReqModel);
     
        if (StringUtil.isNotEmpty(this.keyPin)) 
        {
        	model.setKeyPin(this.keyPin);
        } else if (StringUtil.isNotEmpty(this.privKeyPasswd.get(certId))) 
        {// 3.检查是否有证书口令设置
        	model.setKeyPin(this.privKeyPasswd.get(certId));
        }
        if(StringUtil.isEmpty(certId)){
        	model.setCertAlias("");
        }else if(certId.indexOf("=")== -1){//别名
        	model.setCertAlias(certId);
        }else{//DN
        	model.setCertDn(certId);
        }
        if(StringUtil.isNotEmpty(serviceName)){
        	 model.setServiceName( serviceName );
        }
        
                
        SvsResultData result = getSvsResultData( client.sendAndRecv(model) );
        if( StringUtil.isNotEmpty( result.sid ) && StringUtil.isNotEmpty( result.b64TsResp ) && StringUtil.isNotEmpty( result.m_b64Cert) )
        {
            result.m_errno = 0;
        }
        LogUtil.info("errno:"+result.m_errno);
        return result;
    }
    //------------------------------- tsSign ----end
    
    
    //------------------------------- tsVerifySign ----start
    public SvsResultData tsVerifySign( String b64TsResp,  byte[] originData,  String certId)
    {
        return tsVerifySign( b64TsResp, originData, certId, null );
    }
    
    
    public SvsResultData tsVerifySign( String b64TsResp, byte[] originData,  String certId, String serviceName)
    {
    	LogUtil.info("do signTS:");
    	LogUtil.info("b64TsResp:"+b64TsResp);
    	LogUtil.info("certId:"+certId);
    	LogUtil.info("tsaServiceName:"+serviceName);
        if( StringUtil.isEmpty(b64TsResp) || StringUtil.isEmpty(originData) )
        {
            SvsResultData result = new SvsResultData();
            result.m_errno = 1209;
            LogUtil.error("errno:"+result.m_errno);
            return result;
        }
        
        
        TssTsVerifierReqModel model = new TssTsVerifierReqModel();
        model.setB64TsResp(b64TsResp);
        if( null != originData )
            model.setB64OriData(new String(base64Encode(originData)));
        
        if(StringUtil.isEmpty(certId)){
        	model.setCertAlias("");
        }else if(certId.indexOf("=")== -1){//别名
        	model.setCertAlias(certId);
        }else{//DN
        	model.setCertDn(certId);
        }
        if(StringUtil.isNotEmpty(serviceName)){
     	   model.setServiceName( serviceName );
        }
        LogUtil.info("originData(base64):"+new String(base64Encode(originData)));
        
        SvsResultData result = getSvsResultData( client.sendAndRecv(model) );
        LogUtil.info("errno:"+result.m_errno);
        return result;
    }
    //------------------------------- tsVerifySign ----end
    
    
    //------------------------------- parsePkcs7Sign ----start
    public SvsResultData parsePkcs7Sign(String b64P7Data) {
    	LogUtil.info("do parsePkcs7Sign");
    	LogUtil.info("b64P7Data:"+b64P7Data);
        SvsResultData result = new SvsResultData();

        int keyLen = -1;
        if (null == b64P7Data) {
            result.m_errno = 1101;
            result.m_message = "b64P7Data is null";
            return result;
        }

        byte[] derData = base64Decode(b64P7Data.getBytes());
        ASN1InputStream bIn = new ASN1InputStream(new ByteArrayInputStream(derData));
        try {
            com.meltevo.kgsp.bc.asn1.pkcs.ContentInfo cinfo = com.meltevo.kgsp.bc.asn1.pkcs.ContentInfo.getInstance(bIn.readObject());
            SignedData sdata = SignedData.getInstance(cinfo.getContent());
            // # Get Original Data (if not detached PKCS7)
            com.meltevo.kgsp.bc.asn1.pkcs.ContentInfo content = sdata.getContentInfo();
            if (null != content.getContent()) {
                ASN1OctetString oct = ASN1OctetString.getInstance(content.getContent());
                if (oct.getOctets().length > 0) {
                    result.m_originData = oct.getOctets();
                }
            }

            // # Get X.509 Rsp Cert
            ASN1Set certs = sdata.getCertificates();
            if (null != certs) {
                @SuppressWarnings("unchecked")
				Enumeration<Object> ec = certs.getObjects();
                if (ec.hasMoreElements()) {
                    byte[] dercert = X509CertificateStructure.getInstance(ec.nextElement()).getEncoded();
                    result.m_b64SignedCert = new String(base64Encode(dercert));
                    result.m_b64Cert = new String(base64Encode(dercert));
                }
            }

            // # Get Signer Info
            SignerInfo signer = SignerInfo.getInstance(sdata.getSignerInfos().getObjectAt(0));

            // # Get Digest Algorithm
            String digestAlg = signer.getDigestAlgorithm().getAlgorithm().getId();
            result.m_digestAlg = oidMap.get(digestAlg);
            if (null != digestAlg && null == result.m_digestAlg) {
                result.m_digestAlg = digestAlg;
            }

            // # Get Sign Algorithm
            String encDigestAlg = signer.getDigestEncryptionAlgorithm().getAlgorithm().getId();
            String signAlg = oidMap.get(encDigestAlg);
            if(null != result.m_b64Cert && "RSA".equals(signAlg) ){
            }
            
            if ("RSA".equals(signAlg) && keyLen != -1) {
                result.m_signAlg = signAlg + String.valueOf(keyLen);
            } else {
                result.m_signAlg = signAlg;
            }
            if (null != encDigestAlg && null == result.m_signAlg) {
                result.m_signAlg = encDigestAlg;
            }

            // # Get Signed Data
            byte[] signedData = signer.getEncryptedDigest().getOctets();
            result.m_b64SignedData = new String(base64Encode(signedData));

        } catch (Exception exp) {
            result.m_errno = 1106;
            result.m_message = "client parse pkcs7SignData error";
            try {
                bIn.close();
            } catch (Exception ex) {
            }
            return result;
        }

        try {
            bIn.close();
        } catch (Exception ex) {
        }
        result.m_errno = 0;
        return result;
    }
    //------------------------------- parsePkcs7Sign ----end

}
