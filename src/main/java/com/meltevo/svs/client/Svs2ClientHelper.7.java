package com.meltevo.svs.client;

import com.meltevo.crypto.SvsClientEncryptor;
import com.meltevo.crypto.SvsClientSigner;
import com.meltevo.kgsp.bc.asn1.ASN1ObjectIdentifier;
import com.meltevo.kgsp.bc.asn1.gm.GMObjectIdentifiers;
import com.meltevo.kgsp.bc.asn1.pkcs.PKCSObjectIdentifiers;
import com.meltevo.kgsp.bc.cert.X509CertificateHolder;
import com.meltevo.kgsp.bc.util.encoders.Base64;
import com.meltevo.kgsp.core.cert.KcCertStore;
import com.meltevo.kgsp.core.cert.KcCertStoreFactory;
import com.meltevo.kgsp.core.cert.KcSM2CertStore;
import com.meltevo.kgsp.core.crypto.KcEncryptor;
import com.meltevo.kgsp.core.crypto.KcSigner;
import com.meltevo.kgsp.core.exception.KcException;
import com.meltevo.kgsp.core.util.StringUtil;
import com.meltevo.kgsp.svs.log.LogUtil;
import com.meltevo.kgsp.svs.pkcs7.KcSvsCipherWrapper;
import com.meltevo.kgsp.svs.pkcs7.KcSvsEncryptorWrapper;
import com.meltevo.kgsp.svs.pkcs7.PKCS7SignAndEnvelopedBuilder;
import com.meltevo.svs.bss.enums.CipherAlg;
import com.meltevo.svs.bss.model.DecryptDataAndVerifyReqModel;
import com.meltevo.svs.bss.model.DeleteCertReqModel;
import com.meltevo.svs.bss.model.EncryptAndSignDataReqModel;
import com.meltevo.svs.bss.model.SignDataDigestReqModel;
import com.meltevo.svs.bss.model.VerifySignedDataDigestReqModel;
import com.meltevo.svs.bss.model.VerifySignedMessageDetachDigestReqModel;
import com.meltevo.svs.client.channel.LbHttpClient;
import com.meltevo.svs.client.enums.DigestAlg;
import java.util.HashMap;
import java.util.Map;

public class Svs2ClientHelper {

    public static LbHttpClient client;
    private Map<String, String> privKeyPasswd = new HashMap<>();
    private String keyPin = "";


    /*****************************************************证书操作接口************************************************/
    /**
     * 根据原文删除证书
     * @return
     */
    public SvsResultData deleteCertByOrgData(byte[] orgData, String signData, String serviceName){
        LogUtil.info("orgData:"+new String(orgData));
        LogUtil.info("signData"+signData);
        SvsResultData result = new SvsResultData();
        if(StringUtil.isEmpty(signData) || StringUtil.isEmpty(orgData)){
            result.m_errno = 1101;	// 参数错误
            LogUtil.error("errno:"+result.m_errno);
            return result;
        }
        if(cdbPkcs7DetachVerifyEx(signData, orgData).m_errno!=0){
            result.m_errno = 1209;
            LogUtil.error("errno:"+result.m_errno);
            return result;
        }
        DeleteCertReqModel deleteCertModel = new DeleteCertReqModel();
        String b64Cert = parsePkcs7Sign(signData).m_b64Cert;

        //初始化证书
        KcCertStore certStore = null;
        try {
            certStore = KcCertStoreFactory.createCertStore(b64Cert.getBytes());
        } catch (KcException e) {
            LogUtil.error("parseX509Cert error: " + e.getMessage());
        }
        X509CertificateHolder x509cert = certStore.getCert();
        if(StringUtil.isEmpty(x509cert.getSubject().toString())){
            result.m_errno = -100224; // 证书主题为空
            return result;
        }
        //证书DN
        deleteCertModel.setCertDn(x509cert.getSubject().toString());
        if (StringUtil.isNotEmpty(serviceName))
            deleteCertModel.setServiceName(serviceName);

        return getSvsResultData(client.sendAndRecv(deleteCertModel));
    }
    /**
     * 根据证书DN或者证书ID删除证书
     * @return
     */
    public SvsResultData deleteCertByCertId(String dn){
        return deleteCertByCertId(dn, null);
    }


    /**
     * 根据证书DN或者证书ID删除证书
     * @param certId 证书ID/证书DN
     * @param serviceName	服务名称
     * @return
     */
    public SvsResultData deleteCertByCertId(String certId, String serviceName){
        LogUtil.info("certId:"+certId);
        if(StringUtil.isEmpty(certId)){
            SvsResultData data = new SvsResultData();
            data.m_errno = -1;
            return data;
        }
        DeleteCertReqModel deleteCertModel = new DeleteCertReqModel();
        //区分证书别名与证书DN
        if(StringUtil.isEmpty(certId)){
            deleteCertModel.setCertAlias("");
        }else{
            if (certId.indexOf('=') == -1) {
                deleteCertModel.setCertAlias(certId);
            } else {
                //证书DN
                deleteCertModel.setCertDn(certId);
            }
        }
        if (StringUtil.isNotEmpty(serviceName))
            deleteCertModel.setServiceName(serviceName);

        return getSvsResultData(client.sendAndRecv(deleteCertModel));
    }

    /*****************************************************签名操作接口************************************************/
    /**
     * 签名摘要
     * @return
     */
    public SvsResultData cdbSignDataByDigest(String digestData, int digestAlg, String certId, String serviceName){
        LogUtil.info("do cdbSignDataByDigest");
        LogUtil.info("digestAlg:" + digestAlg);
        LogUtil.info("certId:"+certId);
        LogUtil.info("serviceName:"+serviceName);
        //入参校验
        if (StringUtil.isEmpty(digestData)){
            SvsResultData result = new SvsResultData();
            result.m_errno = 1208; // 摘要参数错误
            LogUtil.error("errno:"+result.m_errno);
            return result;
        }

        LogUtil.info("originData(base64):"+digestData);
        SignDataDigestReqModel signDataModel = new SignDataDigestReqModel();
        signDataModel.setB64DigestData(digestData);
        signDataModel.setHashType(digestAlgID2Name(digestAlg));

        //优先使用keyPin，否则按签名证书获取私钥密码
        if (StringUtil.isNotEmpty(keyPin)){
            signDataModel.setKeyPin(keyPin);
        }
        else if(StringUtil.isNotEmpty(privKeyPasswd.get(certId))){
            signDataModel.setKeyPin(privKeyPasswd.get(certId));
        }

        if(StringUtil.isEmpty(certId)){
            signDataModel.setCertAlias("");
        }else if(certId.indexOf('=') == -1){
            signDataModel.setCertAlias(certId);
        }else{
            signDataModel.setCertDn(certId);
        }
        if (StringUtil.isNotEmpty(serviceName))
            signDataModel.setServiceName(serviceName);

        SvsResultData result = getSvsResultData(client.sendAndRecv(signDataModel));
        LogUtil.info("errno:"+result.m_errno);
        LogUtil.info("b64SignedData:"+result.m_b64SignedData);
        return result;
    }
    /**
     * 验证签名摘要
     * @param digestData 原文消息摘要
     * @param digestAlg 摘要算法
     * @param b64SignedData 待验证的签名信息
     * @param certId 证书ID或证书DN
     * @param b64Cert Base64编码的证书
     * @param serviceName 服务名称
     * @return
     */
    public SvsResultData cdbVerifySignDigest(String digestData, int digestAlg, String b64SignedData, String certId, String b64Cert, String serviceName){
        LogUtil.info("do cdbVerifySignDigest");
        LogUtil.info("digestAlg:" + digestAlg);
        LogUtil.info("b64SignedData:" + b64SignedData);
        LogUtil.info("certId:"+certId);
        LogUtil.info("b64Cert:"+b64Cert);
        //入参校验
        if (StringUtil.isEmpty(digestData) || StringUtil.isEmpty(b64SignedData)){
            SvsResultData result = new SvsResultData();
            result.m_errno = 1209; // 验证签名参数错误
            LogUtil.error("errno:" + result.m_errno);
            return result;
        }
        LogUtil.info("digestData(base64):" + digestData);
        VerifySignedDataDigestReqModel verifySignModel = new VerifySignedDataDigestReqModel();
        verifySignModel.setB64DigestData(digestData);
        verifySignModel.setB64SignedData(b64SignedData);
        verifySignModel.setHashType(digestAlgID2Name(digestAlg));
        if (StringUtil.isNotEmpty(certId)) {
            if (certId.indexOf('=') == -1) {
                verifySignModel.setCertAlias(certId);
            } else {
                //证书DN
                verifySignModel.setCertDn(certId);
            }
        }else if (StringUtil.isNotEmpty(b64Cert)) {
            verifySignModel.setB64Cert(b64Cert);
        }else{
            SvsResultData result = new SvsResultData();
            result.m_errno = 1209; // 验证签名的证书参数错误
            LogUtil.error("errno:" + result.m_errno);
            return result;
        }
        if (StringUtil.isNotEmpty(serviceName))
            verifySignModel.setServiceName(serviceName);

        SvsResultData result = getSvsResultData(client.sendAndRecv(verifySignModel));
        LogUtil.info("errno:" + result.m_errno);
        return result;
    }

    /**
     * P7分离式摘要签名
     * @return
     */
    public SvsResultData cdbPkcs7DetachSignDigest(byte[] b64DigestData, int digestAlg, String certId, String serviceName){
        LogUtil.info("do cdbPkcs7DetachSignEx");
        LogUtil.info("digestAlg:" + digestAlg);
        LogUtil.info("certId:"+certId);
        LogUtil.info("serviceName:"+serviceName);
        LogUtil.info("originData(base64):"+new String(base64Encode(b64DigestData)));
        SvsResultData result = new SvsResultData();

        //入参校验
        if (StringUtil.isEmpty(b64DigestData) || StringUtil.isEmpty(certId)){
            result.m_errno = 1208; // 摘要参数错误
            LogUtil.error("errno:"+result.m_errno);
            return result;
        }
        SignDataDigestReqModel signDataModel = new SignDataDigestReqModel();
        signDataModel.setB64DigestData(new String(b64DigestData));
        signDataModel.setHashType(digestAlgID2Name(digestAlg));
        //优先使用keyPin，否则按签名证书获取私钥密码
        if (StringUtil.isNotEmpty(keyPin))
            signDataModel.setKeyPin(keyPin);
        else if (StringUtil.isNotEmpty(privKeyPasswd.get(certId)))
            signDataModel.setKeyPin(privKeyPasswd.get(certId));

        if(certId.indexOf('=') == -1){
            signDataModel.setCertAlias(certId);
        }else{
            signDataModel.setCertDn(certId);
        }
        if (StringUtil.isNotEmpty(serviceName))
            signDataModel.setServiceName(serviceName);

        result = getSvsResultData(client.sendAndRecv(signDataModel));
        LogUtil.info("errno:" + result.m_errno);
        LogUtil.info("b64SignedData:" + result.m_b64SignedData);
        return result;
    }

    /**
     * P7分离式签名摘要验签
     * @param b64SignData 待验证的P7签名
     * @param digestAlg 摘要算法
     * @param originData 摘要数据
     * @param history 当前未使用
     * @param serviceName 服务名称
     * @return
     */
    public SvsResultData cdbPkcs7DetachVerifyDigest(String b64SignData, int digestAlg, byte[] originData, boolean history, String serviceName){
        LogUtil.info("do cdbPkcs7DetachVerify");
        LogUtil.info("b64SignData:"+b64SignData);
        LogUtil.info("digestAlg:" + digestAlg);
        LogUtil.info("serviceName:"+serviceName);
        LogUtil.info("originData(base64):"+new String(base64Encode(originData)));
        SvsResultData result = new SvsResultData();
        if (StringUtil.isEmpty(b64SignData) || StringUtil.isEmpty(originData)) {
            result.m_errno = 1209; // 验证签名参数错误
            LogUtil.error("errno:"+result.m_errno);
            return result;
        }

        VerifySignedMessageDetachDigestReqModel verifySignModel = new VerifySignedMessageDetachDigestReqModel();
        verifySignModel.setB64SignedMessage(b64SignData);
        verifySignModel.setB64DigestData(new String(originData));
        verifySignModel.setHashType(digestAlgID2Name(digestAlg));
        if (StringUtil.isNotEmpty(serviceName))
            verifySignModel.setServiceName(serviceName);

        result = getSvsResultData(client.sendAndRecv(verifySignModel));
        LogUtil.info("errno:"+result.m_errno);
        return result;
    }

    /*****************************************************数字信封操作接口*******************************************/
    /**
     * P7数字信封解密并验签
     * @param b64EvpData
     * @param base64Cert
     * @return
     */
    public SvsResultData cdbPkcs7EvpDecryptAndVerifyX(String b64EvpData, String base64Cert){
        return cdbPkcs7EvpDecryptAndVerifyX(b64EvpData, base64Cert, null);
    }

    /**
     * P7数字信封解密并验签
     * @param b64EvpData
     * @param base64Cert
     * @param serviceName
     * @return
     */
    public SvsResultData cdbPkcs7EvpDecryptAndVerifyX(String b64EvpData, String base64Cert, String serviceName){
        LogUtil.info("do cdbPkcs7EvpDecryptAndVerifyX");
        LogUtil.info("b64EvpData:"+b64EvpData);
        LogUtil.info("serviceName:"+serviceName);
        SvsResultData result = new SvsResultData();
        if(StringUtil.isEmpty(b64EvpData)){
            result.m_errno = 1101; // 参数错误
            LogUtil.error("errno:" + result.m_errno);
            return result;
        }
        if(b64EvpData.length() >= 2097152){
            return cdbPkcs7EvpDecryptEx(b64EvpData);
        }

        DecryptDataAndVerifyReqModel decryptAndVerifyReqModel = new DecryptDataAndVerifyReqModel();
        decryptAndVerifyReqModel.setB64EvpData(b64EvpData);
        decryptAndVerifyReqModel.setKeyPin(keyPin);
        decryptAndVerifyReqModel.setB64VerifyCert(base64Cert);
        if (StringUtil.isNotEmpty(serviceName))
            decryptAndVerifyReqModel.setServiceName(serviceName);

        result = getSvsResultData(client.sendAndRecv(decryptAndVerifyReqModel));
        LogUtil.info("errno:" + result.m_errno);

        return result;
    }

    /**
     * 数据加密并签名
     * @param originData	原文数据
     * @param signCertDN	签名证书DN或别名
     * @param encryCertDN	加密证书DN或别名
     * @return
     */
    public SvsResultData cdbPkcs7EvpEncryptAndSignX(byte[] originData, String signCertDN, String encryCertDN) {
        return cdbPkcs7EvpEncryptAndSignX(originData, signCertDN, DigestAlg.DEFAULT, encryCertDN, CipherAlg.DEFAULT);
    }

    /**
     * 数据加密并签名
     * @param originData	原文数据
     * @param signCertDN	签名证书DN或别名
     * @param encryCertDN	加密证书DN或别名
     * @param cipherAlg	对称加密算法:参考：{@link CipherAlg}
     * @return
     */
    public SvsResultData cdbPkcs7EvpEncryptAndSignX(byte[] originData, String signCertDN, String encryCertDN,
                                                    CipherAlg cipherAlg) {
        return cdbPkcs7EvpEncryptAndSignX(originData, signCertDN, DigestAlg.DEFAULT, encryCertDN, cipherAlg);
    }

    /**
     * 数据加密并签名
     * @param originData	原文数据
     * @param signCertDN	签名证书DN或别名
     * @param digestAlg	签名摘要算法:参考：{@link DigestAlg}
     * @param encryCertDN	加密证书DN或别名
     * @return
     */
    public SvsResultData cdbPkcs7EvpEncryptAndSignX(byte[] originData, String signCertDN, DigestAlg digestAlg,
                                                    String encryCertDN) {
        return cdbPkcs7EvpEncryptAndSignX(originData, signCertDN, digestAlg, encryCertDN, CipherAlg.DEFAULT);
    }

    /**
     * 数据加密并签名
     * @param originData	原文数据
     * @param signCertDN	签名证书DN或别名
     * @param digestAlg	签名摘要算法:参考：{@link DigestAlg}
     * @param encryCertDN	加密证书DN或别名
     * @param cipherAlg	对称加密算法:参考：{@link CipherAlg}
     * @return
     */
    public SvsResultData cdbPkcs7EvpEncryptAndSignX(byte[] originData, String signCertDN, DigestAlg digestAlg,
                                                    String encryCertDN, CipherAlg cipherAlg) {
        LogUtil.info("do cdbPkcs7EvpEncryptAndSignX");
        LogUtil.info(":signCertDN:"+signCertDN);
        LogUtil.info(":digestAlg:"+digestAlg);
        LogUtil.info(":cipherAlg:"+cipherAlg);
        LogUtil.info(":encryCertDN:"+encryCertDN);
        LogUtil.info(":originData(base64):"+new String(base64Encode(originData)));
        SvsResultData result = new SvsResultData();
        if (StringUtil.isEmpty(originData) || StringUtil.isEmpty(signCertDN)
                || StringUtil.isEmpty(encryCertDN)) {
            result.m_errno = 1101; // 参数错误
            LogUtil.error("errno:"+result.m_errno);
            return result;
        }
        EncryptAndSignDataReqModel encrptAndSignReqModel = new EncryptAndSignDataReqModel();
        //原文先做base64转换
        encrptAndSignReqModel.setB64OriginData(new String(base64Encode(originData)));
        if(cipherAlg != null){
            encrptAndSignReqModel.setEncryptAlg(cipherAlg.defName());
        }
        if(encryCertDN.indexOf('=') == -1){
            encrptAndSignReqModel.setEncCertAlias(encryCertDN);
        }else{
            encrptAndSignReqModel.setEncCertDn(encryCertDN);
        }
        encrptAndSignReqModel.setKeyPin(keyPin);
        if(null != digestAlg){
            encrptAndSignReqModel.setHashType(digestAlg.defName());
        }
        if(signCertDN.indexOf('=') == -1){
            encrptAndSignReqModel.setSignCertAlias(signCertDN);
        }else{
            encrptAndSignReqModel.setSignCertDn(signCertDN);
        }

        result = getSvsResultData(client.sendAndRecv(encrptAndSignReqModel));
        LogUtil.info("b64EvpData:"+ result.m_b64EvpData);
        LogUtil.info("errno:"+ result.m_errno);
        return result;
    }
    /**
     * 数据加密并签名
     * @param originData 原文数据
     * @param signCertDN 签名证书DN或别名
     * @param encryCertDN 加密证书DN或别名
     * @return
     */
    public SvsResultData cdbPkcs7EvpEncryptAndSign(byte[] originData, String signCertDN, String encryCertDN) throws KcException {
        return cdbPkcs7EvpEncryptAndSign(originData, signCertDN, DigestAlg.DEFAULT, encryCertDN, CipherAlg.DEFAULT);
    }

    /**
     * 数据加密并签名
     * @param originData 原文数据
     * @param signCertDN 签名证书DN或别名
     * @param encryCertDN 加密证书DN或别名
     * @param cipherAlg 对称加密算法:参考：{@link CipherAlg}
     * @return
     */
    public SvsResultData cdbPkcs7EvpEncryptAndSign(byte[] originData, String signCertDN, String encryCertDN, CipherAlg cipherAlg) throws KcException {
        return cdbPkcs7EvpEncryptAndSign(originData, signCertDN, DigestAlg.DEFAULT, encryCertDN, cipherAlg);
    }

    /**
     * 数据加密并签名
     * @param originData 原文数据
     * @param signCertDN 签名证书DN或别名
     * @param digestAlg 签名摘要算法:参考：{@link DigestAlg}
     * @param encryCertDN 加密证书DN或别名
     * @return
     */
    public SvsResultData cdbPkcs7EvpEncryptAndSign(byte[] originData, String signCertDN, DigestAlg digestAlg, String encryCertDN) throws KcException {
        return cdbPkcs7EvpEncryptAndSign(originData, signCertDN, digestAlg, encryCertDN, CipherAlg.DEFAULT);
    }

    /**
     * 数据加密并签名
     * @param originData 原文数据
     * @param signCertDN 签名证书DN或别名
     * @param digestAlg 签名摘要算法:参考：{@link DigestAlg}
     * @param encryCertDN 加密证书DN或别名
     * @param cipherAlg 对称加密算法:参考：{@link CipherAlg}
     * @return
     */
    public SvsResultData cdbPkcs7EvpEncryptAndSign(byte[] originData, String signCertDN, DigestAlg digestAlg, String encryCertDN, CipherAlg cipherAlg) throws KcException {
        LogUtil.info("do cdbPkcs7EvpEncryptAndSign");
        LogUtil.info("signCertDN:"+signCertDN);
        LogUtil.info("digestAlg:"+digestAlg);
        LogUtil.info("sAlg:"+cipherAlg);
        LogUtil.info("encryCertDN:"+encryCertDN);
        LogUtil.info("originData(base64):"+new String(base64Encode(originData)));
        SvsResultData result = new SvsResultData();
        if (StringUtil.isEmpty(originData) || StringUtil.isEmpty(signCertDN)
                || StringUtil.isEmpty(encryCertDN)) {
            result = new SvsResultData();
            result.m_errno = 1101; // 参数错误
            LogUtil.error("errno:"+result.m_errno);
            return result;
        }
        String signCertB64 = cdbGetSignCert(signCertDN).m_b64Cert;
        KcCertStore certStoreSign = KcCertStoreFactory.createCertStore(Base64.decode(signCertB64));
        KcSigner signer = new SvsClientSigner(digestAlg, signCertDN, KcSM2CertStore.isSM2Cert(certStoreSign.getCert()), signCertB64);
        String encryCertB64 = cdbGetSignCert(encryCertDN).m_b64Cert;
        KcCertStore certStoreEnc = KcCertStoreFactory.createCertStore(Base64.decode(encryCertB64));
        ASN1ObjectIdentifier algID = null;
        if (KcSM2CertStore.isSM2Cert(certStoreEnc.getCert())) {
            algID = GMObjectIdentifiers.sm2encrypt;
        } else {
            algID = PKCSObjectIdentifiers.rsaEncryption;
        }
        KcEncryptor encryptor = new SvsClientEncryptor(encryCertDN, encryCertB64, null, null);
        KcSvsEncryptorWrapper encryptorWrapper = new KcSvsEncryptorWrapper(encryptor, algID);
        KcSvsCipherWrapper cipher = createCipher(cipherAlg, encryptorWrapper.getEncryptor().getEncCert());
        PKCS7SignAndEnvelopedBuilder builder = buildSignedAndEnvelopedData(signer, encryptorWrapper, cipher, signer.getSignerCert(), "");
        byte[] signAndEvpData = null;
        try {
            signAndEvpData = builder.signAndEnc(originData);
        } catch (Exception e) {
            result.m_errno = 1202;
            LogUtil.error("errno:"+result.m_errno);
        }

        if (signAndEvpData != null) {
            result.m_errno = 0;
            result.m_b64EvpData = Base64.toBase64String(signAndEvpData);
        } else {
            result.m_errno = 1202;
            LogUtil.error("errno:"+result.m_errno);
        }

        LogUtil.info("b64EvpData:"+ result.m_b64EvpData);
        LogUtil.info("errno:"+ result.m_errno);
        return result;
    }

    /**
     * 加密并签名
     * @param originData 原文数据
     * @param signCertId 使用的签名证书ID
     * @param digestAlg 使用的摘要算法, 参考：{@link DigestAlg}
     * @param encryCertId 加密证书ID
     * @param cipherAlg 对称加密算法, 参考：{@link CipherAlg}
     * @param paddingMode 加密算法的填充方式, 可选参数，非空时设置到对称加密
     * @param oid 数据标记
     * @return
     */
    public SvsResultData cdbPkcs7EvpEncryptAndSign(byte[] originData, String signCertId, DigestAlg digestAlg, String encryCertId, CipherAlg cipherAlg, String paddingMode, String oid){
        return cdbPkcs7EvpEncryptAndSign(originData, signCertId, digestAlg, encryCertId, cipherAlg, paddingMode, oid, "");
    }

    /**
     * 加密并签名
     * @param originData 原文数据
     * @param signCertId 使用的签名证书ID
     * @param digestAlg 使用的摘要算法, 参考：{@link DigestAlg}
     * @param encryCertId 加密证书ID
     * @param cipherAlg 对称加密算法, 参考：{@link CipherAlg}
     * @param paddingMode 加密算法的填充方式, 可选参数，非空时设置到对称加密
     * @param oid 数据标记
     * @param serviceName 服务名称
     * @return
     */
    public SvsResultData cdbPkcs7EvpEncryptAndSign(byte[] originData, String signCertId, DigestAlg digestAlg, String encryCertId, CipherAlg cipherAlg, String paddingMode, String oid, String serviceName) {
        SvsResultData result = new SvsResultData();
        if (StringUtil.isEmpty(originData) || StringUtil.isEmpty(signCertId) || StringUtil.isEmpty(encryCertId) || cipherAlg == null) {
            result.m_errno = 1101; // 参数错误
            LogUtil.error("errno:"+result.m_errno);
            return result;
        }

        result = cdbGetSignCert(signCertId, serviceName);
        if (result.m_errno != 0) {
            LogUtil.error("error:" + result.m_errno);
            return result;
        }
        KcSigner signer = null;

        String b64SignedCert = result.m_b64Cert;
        try {
            KcCertStore certStore = KcCertStoreFactory.createCertStore(Base64.decode(b64SignedCert));
            signer = new SvsClientSigner(digestAlg, signCertId, KcSM2CertStore.isSM2Cert(certStore.getCert()), b64SignedCert);
        } catch (KcException e) {
            LogUtil.error("error: " + e.getErrorNo());
            result.m_errno = e.getErrorNo();
            return result;
        }
        result = cdbGetVerifyCert(encryCertId, serviceName);
        if (result.m_errno != 0) {
            LogUtil.error("error:" + result.m_errno);
            return result;
        }
        KcEncryptor encryptor = null;
        KcSvsEncryptorWrapper encryptorWrapper = null;
        KcSvsCipherWrapper cipher = null;
        String b64EncCert = result.m_b64Cert;
        try {
            KcCertStore certStore = KcCertStoreFactory.createCertStore(Base64.decode(b64EncCert));
            ASN1ObjectIdentifier algID = KcSM2CertStore.isSM2Cert(certStore.getCert()) ? GMObjectIdentifiers.sm2encrypt : PKCSObjectIdentifiers.rsaEncryption;
            encryptor = new SvsClientEncryptor(encryCertId, b64EncCert, null, null);
            encryptorWrapper = new KcSvsEncryptorWrapper(encryptor, algID);
            cipher = new KcSvsCipherWrapper(cipherAlg.defName());
            if(StringUtil.isNotEmpty(paddingMode)){
                setPadding(cipher, paddingMode);
            }
        } catch (KcException e) {
            result.m_errno = e.getErrorNo();
            LogUtil.error("errno:" + result.m_errno);
            return result;
        }
        PKCS7SignAndEnvelopedBuilder builder = buildSignedAndEnvelopedData(signer, encryptorWrapper, cipher, signer.getSignerCert(), oid);
        byte[] signAndEvpData = null;
        try {
            signAndEvpData = builder.signAndEnc(originData);
        } catch (KcException e) {
            result.m_errno = e.getErrorNo();
            LogUtil.error("errno:" + result.m_errno);
            return result;
        }
        if (signAndEvpData != null) {
            result.m_errno = 0;
            result.m_b64EvpData = Base64.toBase64String(signAndEvpData);
            LogUtil.info("b64EvpData:"+ result.m_b64EvpData);
            LogUtil.info("errno:"+ result.m_errno);
        } else {
            result.m_errno = 1110; // 数字信封加密签名失败
            LogUtil.error("errno:"+result.m_errno);
        }
        return result;
    }

}
