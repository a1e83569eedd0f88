package com.meltevo.svs.client;
import com.meltevo.kgsp.bc.util.encoders.Base64;
import com.meltevo.kgsp.core.exception.KcException;
import com.meltevo.kgsp.core.pkcs.Pkcs7SignParser;
import com.meltevo.kgsp.core.util.StringUtil;
import com.meltevo.kgsp.svs.log.LogUtil;
import com.meltevo.lib.com.alibaba.fastjson.JSONArray;
import com.meltevo.lib.com.alibaba.fastjson.JSONObject;
import com.meltevo.svs.bss.enums.CipherAlg;
import com.meltevo.svs.bss.model.BaseRespModel;
import com.meltevo.svs.bss.model.RandomReqModel;
import com.meltevo.svs.bss.model.SignDataReqModel;
import com.meltevo.svs.bss.model.SignMessageDetachReqModel;
import com.meltevo.svs.bss.model.SignMessageReqModel;
import com.meltevo.svs.bss.model.VerifySignedDataReqModel;
import com.meltevo.svs.bss.model.VerifySignedMessageDetachReqModel;
import com.meltevo.svs.bss.model.VerifySignedMessageReqModel;
import com.meltevo.svs.bss.model.cnaps2.AllowListCertInfoReq;
import com.meltevo.svs.bss.model.cnaps2.MyCertInfoReq;
import com.meltevo.svs.client.channel.LbHttpClient;
import com.meltevo.svs.client.enums.DigestAlg;
import com.meltevo.svs.exception.Svs2ClientException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class Svs2ClientHelper {

    public static LbHttpClient client;
    private Map<String, String> privKeyPasswd = new HashMap<String, String>();
    private String keyPin = "";



    /**
     * 随机数生成接口
     *
     * @param mode
     *            随机数产生模式
     * @param randomLength
     *            生成随机数长度
     * @param serviceName
     *            服务器配置文件中的服务节点名称(可为null)
     * @return 操作成功:返回errno=0, hexRandom随机数(hex格式)
     */
    public SvsResultData genRandom(int mode, int randomLength, String serviceName) {
        LogUtil.info("do genRandom");
        LogUtil.info("mode:" + mode);
        LogUtil.info("length:" + randomLength);
        LogUtil.info("serviceName:" + serviceName);

        // 参数基本校验(模式仅为1或2, 长度1~512)
        if (!(mode == 1 || mode == 2) || randomLength < 1 || randomLength > 512) {
            SvsResultData result = new SvsResultData();
            result.m_errno = 1101;
            LogUtil.error("errno:" + result.m_errno);
            return result;
        }

        // 初始化请求参数对象
        RandomReqModel model = new RandomReqModel();
        model.setMode(mode);
        model.setRandomLength(randomLength);
        if (StringUtil.isNotEmpty(serviceName)) {
            model.setServiceName(serviceName);
        }

        // 向服务端发送请求
        BaseRespModel respModel = client.sendAndRecv(model);
        SvsResultData result = getSvsResultData(respModel);

        // 输出结果
        LogUtil.info("errno:" + result.m_errno);
        LogUtil.info("hexRandom:" + result.m_hexRandom);
        return result;
    }



    /**
     * 从响应中提取证书列表的指定字段
     * @param jsonObj
     * @param type
     * @return
     */
    protected SvsResultData getCertsInfo(JSONObject jsonObj, String type) {
        SvsResultData result = new SvsResultData();

        if (StringUtil.isEmpty(jsonObj)) {
            //未返回或解析失败, 错误号 1214
            result.m_errno = 1214;
            return result;
        }
        //Json中的错误值
        Integer errno = jsonObj.getInteger("errorCode");
        if (null != errno) {
            result.m_errno = errno;
        }
        //Json中的错误信息
        String message = jsonObj.getString("message");
        if (null != message) {
            result.m_message = message;
        }
        //证书列表
        JSONArray jsonArr = jsonObj.getJSONArray("certs");
        if (null != jsonArr) {
            ArrayList<String> certList = new ArrayList<String>();
            for (int i = 0; i < jsonArr.size(); i++) {
                certList.add(jsonArr.getJSONObject(i).getString(type));
            }
            result.m_certs = certList;
        }
        return result;
    }

    /**
     * 从响应中提取证书列表的指定字段
     * @param inModel
     * @param type
     * @return
     */
    protected SvsResultData getCertsInfo(BaseRespModel inModel, String type) {
        return getCertsInfo((JSONObject) JSONObject.toJSON(inModel), type);
    }


    /**
     * PKI库获取本地所有我的签名证书列表
     *
     * @return 操作成功, errno为0, 得到的证书列表;
     *         操作失败, errno为非0, 错误信息在errMsg和message中，证书列表cerList返回null
     */
    public SvsResultData cdbGetSignCertList() {
        return cdbGetSignCertList(256);
    }

    /**
     * PKI库获取本地所有我的签名证书列表
     *
     * @param maxCount
     *            最大列表长度
     * @return 操作成功, errno为0, 得到的证书列表;
     *         操作失败, errno为非0, 错误信息在errMsg和message中，证书别名列表certAliasList返回null
     */
    public SvsResultData cdbGetSignCertList(int maxCount) {
        // 初始化请求参数对象
        MyCertInfoReq inModel = new MyCertInfoReq();

        // 客户端向服务端发送请求
        BaseRespModel outModel = client.sendAndRecv(inModel);

        return getCertsInfo(outModel, "certStrDn");
    }

    /**
     * PKI库获取本地所有我的签名证书别名列表
     *
     * @return 操作成功, errno为0, 得到的证书列表;
     *         操作失败, errno为非0, 错误信息在errMsg和message中，证书列表cerList返回null
     */
    public SvsResultData cdbGetSignCertAliasList() {
        return cdbGetSignCertAliasList(256);
    }

    /**
     * PKI库获取本地所有我的签名证书别名列表
     *
     * @param maxCount
     *            最大列表长度
     * @return 操作成功, errno为0, 得到的证书列表;
     *         操作失败, errno为非0, 错误信息在errMsg和message中，证书列表cerList返回null
     */
    public SvsResultData cdbGetSignCertAliasList(int maxCount) {
        // 初始化请求参数对象
        MyCertInfoReq inModel = new MyCertInfoReq();

        // 客户端向服务端发送请求
        BaseRespModel outModel = client.sendAndRecv(inModel);

        return getCertsInfo(outModel, "certAlias");
    }

    /**
     * PKI库获取本地所有我的签名证书SN列表
     *
     * @param maxCount
     *            最大列表长度
     * @return 操作成功, errno为0, 得到的证书列表;
     *         操作失败, errno为非0, 错误信息在errMsg和message中，证书列表cerList返回null
     */
    public SvsResultData cdbGetSignCertSnList(int maxCount) {
        // 初始化请求参数对象
        MyCertInfoReq inModel = new MyCertInfoReq();

        // 客户端向服务端发送请求
        BaseRespModel outModel = client.sendAndRecv(inModel);

        return getCertsInfo(outModel, "certSn");
    }

    /**
     * PKI库获取可信根证书列表
     *
     * @return 操作成功, errno为0, 得到的证书列表;
     *         操作失败, errno为非0, 错误信息在errMsg和message中，证书列表cerList返回null
     */
    public SvsResultData cdbGetCertList() {
        return cdbGetCertList(256);
    }

    /**
     * PKI库获取可信根证书列表
     *
     * @param maxCount
     *            最大列表长度
     * @return 操作成功, errno为0, 得到的证书列表;
     *         操作失败, errno为非0, 错误信息在errMsg和message中，证书列表cerList返回null
     */
    public SvsResultData cdbGetCertList(int maxCount) {
        // 初始化请求参数对象
        AllowListCertInfoReq inModel = new AllowListCertInfoReq();

        // 客户端向服务端发送请求
        BaseRespModel outModel = client.sendAndRecv(inModel);

        return getCertsInfo(outModel, "certStrDn");
    }

    /**
     * PKI库获取可信根证书别名列表
     *
     * @return 操作成功, errno为0, 得到的证书列表;
     *         操作失败, errno为非0, 错误信息在errMsg和message中，证书列表cerList返回null
     */
    public SvsResultData cdbGetCertAliasList() {
        return cdbGetCertAliasList(256);
    }

    /**
     * PKI库获取可信根证书别名列表
     *
     * @param maxCount
     *            最大列表长度
     * @return 操作成功, errno为0, 得到的证书列表;
     *         操作失败, errno为非0, 错误信息在errMsg和message中，证书列表cerList返回null
     */
    public SvsResultData cdbGetCertAliasList(int maxCount) {
        // 初始化请求参数对象
        AllowListCertInfoReq inModel = new AllowListCertInfoReq();

        // 客户端向服务端发送请求
        BaseRespModel outModel = client.sendAndRecv(inModel);

        return getCertsInfo(outModel, "certAlias");
    }

    /**
     * PKI库获取可信根证书SN列表
     *
     * @param maxCount
     *            最大列表长度
     * @return 操作成功, errno为0, 得到的证书列表;
     *         操作失败, errno为非0, 错误信息在errMsg和message中，证书列表cerList返回null
     */
    public SvsResultData cdbGetCertSnList(int maxCount) {
        // 初始化请求参数对象
        AllowListCertInfoReq inModel = new AllowListCertInfoReq();

        // 客户端向服务端发送请求
        BaseRespModel outModel = client.sendAndRecv(inModel);

        return getCertsInfo(outModel, "certSn");
    }

    /**
     * PKI库对数据原文进行签名
     *
     * @param originData
     *            待签名的原文数据
     * @param certId_dn
     *            签名证书DN
     * @return 操作成功, errno为0, signedData为签名后的数据;
     *         操作失败, errno为非0, 错误信息在errMsg和message中，signedData返回null
     */
    public SvsResultData cdbSignData(byte[] originData, String certId_dn) {
        return cdbSignData(originData, DigestAlg.DEFAULT, certId_dn);
    }

    /**
     * PKI库对数据原文进行签名
     *
     * @param originData
     *            待签名的原文数据
     * @param digestAlg
     *            摘要算法
     * @param certId
     *            签名证书DN或签名证书id
     * @return 操作成功, errno为0, signedData为签名后的数据;
     *         操作失败, errno为非0, 错误信息在errMsg和message中，signedData返回null
     */
    public SvsResultData cdbSignData(byte[] originData, DigestAlg digestAlg, String certId) {
        return cdbSignData(originData, digestAlg, certId, null, null);
    }

    /**
     * PKI库对数据原文进行签名
     *
     * @param originData
     *            待签名的原文数据
     * @param digestAlg
     *            摘要算法
     * @param certId
     *            签名证书DN或签名证书id
     * @param serviceName
     *            服务器配置文件中的服务节点名称(可为null)
     * @return 操作成功, errno为0, signedData为签名后的数据;
     *         操作失败, errno为非0, 错误信息在errMsg和message中，signedData返回null
     */
    public SvsResultData cdbSignData(byte[] originData, DigestAlg digestAlg, String certId, String serviceName) {
        return cdbSignData(originData, digestAlg, certId, serviceName, null);
    }

    /**
     * PKI库对数据原文进行签名
     *
     * @param originData
     *            待签名的原文数据
     * @param digestAlg
     *            摘要算法
     * @param certId
     *            签名证书DN或签名证书id
     * @param serviceName
     *            服务器配置文件中的服务节点名称(可为null)
     * @param userId
     *            SM2用户标识(可为null)
     * @return 操作成功, errno为0, signedData为签名后的数据;
     *         操作失败, errno为非0, 错误信息在errMsg和message中，signedData返回null
     */
    public SvsResultData cdbSignData(byte[] originData, DigestAlg digestAlg, String certId, String serviceName, byte[] userId) {
        // 组包日志
        LogUtil.info("组装请求参数");
        LogUtil.info(" do cdbSignData");
        LogUtil.info(" digestAlg:" + digestAlg);
        LogUtil.info(" certId:" + certId);
        LogUtil.info(" serviceName:" + serviceName); 
        LogUtil.info(" originData(base64):" + new String(base64Encode(originData)));
        // 参数基本校验
        if (StringUtil.isEmpty(originData)) {
            SvsResultData result = new SvsResultData();
            result.m_errno = 1208;
            LogUtil.error("errno:" + result.m_errno);
            return result;
        }

        // 初始化请求参数对象
        SignDataReqModel model = new SignDataReqModel();
        model.setB64OriginData(new String(base64Encode(originData)));

        if (null != digestAlg) {
            model.setHashType(digestAlg.defName());
        }
        // 设置密码
        if (StringUtil.isNotEmpty(this.keyPin)) {
            model.setKeyPin(keyPin);
        } else if (StringUtil.isNotEmpty(privKeyPasswd.get(certId))) {
            model.setKeyPin(privKeyPasswd.get(certId));
        }

        // CID DN
        if (isDN(certId)) {
            model.setCertDn(certId);
        } else {
            model.setCertAlias(certId);
        }

        if (StringUtil.isNotEmpty(serviceName)) {
            model.setServiceName(serviceName);
        }
        if (null != userId) {
            model.setB64Sm2UserId(Base64.toBase64String(userId));
        }
        
        LogUtil.info(" 请求参数组装完成");
        // 向服务端发送请求
        BaseRespModel respModel = client.sendAndRecv(model);
        SvsResultData result = getSvsResultData(respModel);

        // 输出结果
        LogUtil.info(" errno:" + result.m_errno);
        LogUtil.info(" b64SignedData:" + result.m_b64SignedData);
        // 返回结果
        return result;
    }

    /**
     * PKI库对数据原文进行签名
     *
     * @return 操作成功, errno为0, signedData为签名后的数据;
     *         操作失败, errno为非0, 错误信息在errMsg和message中，signedData返回null
     */
    public SvsResultData cdbSignData(byte[] originData) {
        // 不指定签名证书
        return cdbSignData(originData, DigestAlg.DEFAULT, null);
    }

    /**
     * PKI库验证签名数据
     *
     * @param originData
     *            PKI库验证签名的原文数据
     * @param b64SignedData
     *            签名后的数据
     * @param certId
     *            签名证书dn或别名
     */
    public SvsResultData cdbVerifySign(byte[] originData, String b64SignedData, String certId) {
        return cdbVerifySign(originData, DigestAlg.DEFAULT, b64SignedData, certId);
    }

    /**
     * PKI库验证签名数据
     *
     * @param originData
     *            PKI库验证签名的原文数据
     * @param b64SignedData
     *            签名后的数据
     * @param certId
     *            签名证书dn或别名
     * @param digestAlg
     *            摘要算法
     * @return 操作成功：验证通过，errno为0，验证不通过，errno为非0并返回错误信息。
     *         操作失败：errno为非0，验证结果未知，错误信息通过errno/message返回
     */
    public SvsResultData cdbVerifySign(byte[] originData, DigestAlg digestAlg, String b64SignedData, String certId) {
        return cdbVerifySign(originData, digestAlg, b64SignedData, certId, null);
    }

    /**
     * PKI库验证签名数据
     *
     * @param originData
     *            PKI库验证签名的原文数据
     * @param digestAlg
     *            摘要算法
     * @param b64SignedData
     *            签名后的数据
     * @param certId
     *            签名证书dn或别名
     * @param b64Cert
     *            签名证书
     * @return 操作成功：验证通过，errno为0，验证不通过，errno为非0并返回错误信息。
     *         操作失败：errno为非0，验证结果未知，错误信息通过errno/message返回
     */
    public SvsResultData cdbVerifySign(byte[] originData, DigestAlg digestAlg, String b64SignedData,
                                   String certId, String b64Cert) {
        return cdbVerifySign(originData, digestAlg, b64SignedData, certId, b64Cert, null, null);
    }

    /**
     * PKI库验证签名数据
     *
     * @param originData
     *            原文数据
     * @param digestAlg
     *            摘要算法
     * @param b64SignedData
     *            签名后的数据
     * @param certId
     *            签名证书dn或别名
     * @param b64Cert
     *            签名证书
     * @param serviceName
     *            服务器配置文件中的服务节点名称(可为null)
     * @return 操作成功: 验证通过, errno为0, 验证不通过，errno为非0并返回错误信息;
     *         操作失败: errno为非0, 验证结果未知, 错误信息通过errno/message返回
     */
    public SvsResultData cdbVerifySign(byte[] originData, DigestAlg digestAlg, String b64SignedData,
                                   String certId, String b64Cert, String serviceName) {
        return cdbVerifySign(originData, digestAlg, b64SignedData, certId, b64Cert, serviceName, null);
    }

    /**
     * PKI库验证签名数据
     *
     * @param originData
     *            原文数据
     * @param digestAlg
     *            摘要算法
     * @param b64SignedData
     *            签名后的数据
     * @param certId
     *            签名证书dn或别名
     * @param b64Cert
     *            签名证书, certId为空时使用
     * @param serviceName
     *            服务器配置文件中的服务节点名称(可为null)
     * @param userId
     *            SM2用户标识(可为null)
     * @return 操作成功: 验证通过, errno为0, 验证不通过，errno为非0并返回错误信息;
     *         操作失败: errno为非0, 验证结果未知, 错误信息通过errno/message返回
     */
    public SvsResultData cdbVerifySign(byte[] originData, DigestAlg digestAlg, String b64SignedData, String certId, String b64Cert, String serviceName, byte[] userId) {
        LogUtil.info("do cdbVerifySign");
        LogUtil.info("digestAlg:" + digestAlg);
        LogUtil.info("b64SignedData:" + b64SignedData);
        LogUtil.info("certId:" + certId);
        LogUtil.info("b64Cert:" + b64Cert);
        LogUtil.info("originData(base64):" + new String(base64Encode(originData)));
        // 参数基本校验
        if (StringUtil.isEmpty(originData) || StringUtil.isEmpty(b64SignedData)) {
            SvsResultData result = new SvsResultData();
            result.m_errno = 1209;
            LogUtil.error("errno:" + result.m_errno);
            return result;
        }

        // 初始化请求参数对象
        VerifySignedDataReqModel model = new VerifySignedDataReqModel();
        model.setB64OriginData(new String(base64Encode(originData)));
        model.setB64SignedData(b64SignedData);
        // 摘要算法
        if (null != digestAlg) {
            model.setHashType(digestAlg.defName());
        }

        // 签名证书处理
        if (StringUtil.isNotEmpty(certId)) {
            if (isDN(certId)) {
                model.setCertDn(certId);
            } else {
                model.setCertAlias(certId);
            }
        } else if (StringUtil.isNotEmpty(b64Cert)) {
            model.setB64Cert(b64Cert);
        } else {
            SvsResultData result = new SvsResultData();
            result.m_errno = 1209;
            LogUtil.error("errno:" + result.m_errno);
            return result;
        }

        // 指定服务器配置节点
        if (StringUtil.isNotEmpty(serviceName)) {
            model.setServiceName(serviceName);
        }

        if (null != userId) {
            model.setB64Sm2UserId(Base64.toBase64String(userId));
        }

        // 向服务端请求发送
        BaseRespModel respModel = client.sendAndRecv(model);

        SvsResultData result = getSvsResultData(respModel);

        // 输出结果
        LogUtil.info("errno:" + result.m_errno);

        // 返回结果
        return result;
    }

    /**
     * PKI库验证签名数据
     *
     * @param originData
     *            PKI库验证签名的原文数据
     * @param digestAlg
     *            摘要算法
     * @param b64SignedData
     *            签名后的数据
     * @param b64CertData
     *            签名证书，用于验证的公钥证书,b64格式
     * @return 操作成功：验证通过，errno为0，验证不通过，errno为非0并返回错误信息。
     *         操作失败：errno为非0，验证结果未知，错误信息通过errno/message返回
     */
    public SvsResultData cdbVerifySignByCert(byte[] originData, DigestAlg digestAlg, String b64SignedData, String b64CertData) {
        return cdbVerifySign(originData, digestAlg, b64SignedData, null, b64CertData);
    }

    /**
     * PKI库验证签名数据
     *
     * @param originData
     *            PKI库验证签名的原文数据
     * @param b64SignedData
     *            签名后的数据
     * @param b64CertData
     *            签名证书，用于验证的公钥证书,b64格式
     * @return 操作成功：验证通过，errno为0，验证不通过，errno为非0并返回错误信息。
     *         操作失败：errno为非0，验证结果未知，错误信息通过errno/message返回
     */
    public SvsResultData cdbVerifySignByCert(byte[] originData, String b64SignedData, String b64CertData) {
        return cdbVerifySign(originData, DigestAlg.DEFAULT, b64SignedData, null, b64CertData);
    }

    /**
     * PKI库对摘要进行签名(不支持, 返回errno 1000)
     *
     * @param originDataDigist
     *            摘要值
     * @param certId
     *            签名证书id号
     */
    public SvsResultData cdbSignDataByDigist(byte[] originDataDigist, String certId) {
        // 使用默认摘要算法
        return cdbSignDataByDigist(originDataDigist, -1, certId);
    }

    /**
     * PKI库对摘要进行签名(不支持, 返回errno 1000)
     *
     * @param originDataDigist
     *            摘要值
     * @param digestAlg
     *            摘要算法
     * @param certId_cdn
     *            签名证书id号
     * @return errno为1000
     */
    public SvsResultData cdbSignDataByDigist(byte[] originDataDigist, int digestAlg, String certId_cdn) {
        try {
            throw new Svs2ClientException(1000);
        } catch (Svs2ClientException e) {
            LogUtil.error("Failed to cdbSignDataByDigist,because do not support this function");
            SvsResultData result = new SvsResultData();
            result.m_errno = 1000;
            return result;
        }
    }

    /**
     * PKI库验证摘要的签名数据(不支持, 返回errno 1000)
     *
     * @param originDataDigist
     *            摘要值
     * @param b64SignedData
     *            签名后的数据
     * @param certId
     *            签名证书dn或别名
     * @return errno为1000
     */
    public SvsResultData cdbVerifySignByDigist(byte[] originDataDigist, String b64SignedData, String certId) {
        // 使用默认摘要算法
        return cdbVerifySignByDigist(originDataDigist, -1, b64SignedData, certId);
    }

    /**
     * PKI库验证摘要的签名数据(不支持, 返回errno 1000)
     *
     * @param originDataDigist
     *            摘要值
     * @param digestAlg
     *            摘要算法
     * @param b64SignedData
     *            签名后的数据
     * @param certId
     *            签名证书dn或别名
     * @return errno为1000
     */
    public SvsResultData cdbVerifySignByDigist(byte[] originDataDigist, int digestAlg, String b64SignedData, String certId) {
        try {
            throw new Svs2ClientException(1000);
        } catch (Svs2ClientException e) {
            LogUtil.error("Failed to cdbSignDataByDigist,because do not support this function");
            SvsResultData result = new SvsResultData();
            result.m_errno = 1000;
            return result;
        }
    }

    /**
     * PKI库对数据原文进行PKCS#7签名
     *
     * @param originData
     *            原文数据
     * @param certId
     *            签名证书别名或DN
     * @return
     */
    public SvsResultData cdbPkcs7Sign(byte[] originData, String certId) {
        return cdbPkcs7Sign(originData, certId, "");
    }

    /**
     * PKI库对数据原文进行PKCS#7签名
     *
     * @param originData
     *            原文数据
     * @param certId
     *            证书别名或DN
     * @param digestAlg
     *            摘要算法
     * @return
     */
    public SvsResultData cdbPkcs7Sign(byte[] originData, String certId, DigestAlg digestAlg) {
        return cdbPkcs7Sign(originData, certId, digestAlg, null);
    }

    /**
     * PKI库对数据原文进行PKCS#7签名
     *
     * @param originData
     *            原文数据
     * @param certId
     *            证书别名或DN
     * @param serviceName
     * @return
     */
    public SvsResultData cdbPkcs7Sign(byte[] originData, String certId, String serviceName) {
        return cdbPkcs7Sign(originData, certId, null, serviceName);
    }

    /**
     * PKI库对数据原文进行PKCS#7签名
     *
     * @param originData
     *            原文数据
     * @param certId
     *            证书别名或DN
     * @param digestAlg
     *            摘要算法
     * @param serviceName
     * @return
     */
    public SvsResultData cdbPkcs7Sign(byte[] originData, String certId, DigestAlg digestAlg, String serviceName) {
        // 记录日志
        LogUtil.info("do cdbPkcs7Sign");
        LogUtil.info(":originData:" + originData);
        LogUtil.info(":certId:" + certId);
        LogUtil.info(":serviceName:" + serviceName);

        // 参数基本校验
        if (StringUtil.isEmpty(originData) || StringUtil.isEmpty(certId)) {
            SvsResultData result = new SvsResultData();
            result.m_errno = 1208;
            LogUtil.error("errno:" + result.m_errno);
            return result;
        }

        // 初始化请求参数对象
        SignMessageReqModel model = new SignMessageReqModel();
        model.setB64OriginData(new String(base64Encode(originData)));

        // 设置密码
        if (StringUtil.isNotEmpty(this.keyPin)) {
            model.setKeyPin(keyPin);
        } else if (StringUtil.isNotEmpty(privKeyPasswd.get(certId))) {
            model.setKeyPin(privKeyPasswd.get(certId));
        }

        if (certId.indexOf('=') == -1) {
            model.setCertAlias(certId);
        } else {
            model.setCertDn(certId);
        }

        if (null != digestAlg) {
            model.setHashType(digestAlg.defName());
        }

        if (StringUtil.isNotEmpty(serviceName)) {
            model.setServiceName(serviceName);
        }

        // 向服务端发送请求
        BaseRespModel respModel = client.sendAndRecv(model);

        SvsResultData result = getSvsResultData(respModel);

        // 返回
        return result;
    }

    /**
     * PKI库验证PKCS#7签名(历史)
     *
     * @param b64SignData
     *            PKCS#7签名数据
     * @return
     */
    public SvsResultData cdbPkcs7VerifyOfHistory(String b64SignData) {
        return cdbPkcs7VerifyOfHistory(b64SignData, null);
    }

    /**
     * PKI库验证PKCS#7签名(历史)
     *
     * @param b64SignData
     *            PKCS#7签名数据
     * @param serviceName
     *            服务器配置文件中的服务节点名称(可为null)
     * @return
     */
    public SvsResultData cdbPkcs7VerifyOfHistory(String b64SignData, String serviceName) {
        return cdbPkcs7Verify(b64SignData, true, serviceName);
    }

    /**
     * PKI库验证PKCS#7签名
     *
     * @param b64SignData
     *            PKCS#7签名数据
     * @return
     */
    public SvsResultData cdbPkcs7Verify(String b64SignData) {
        return cdbPkcs7Verify(b64SignData, "");
    }

    /**
     * PKI库验证PKCS#7签名
     *
     * @param b64SignData
     *            PKCS#7签名数据
     * @param serviceName
     *            服务器配置文件中的服务节点名称(可为null)
     * @return
     */
    public SvsResultData cdbPkcs7Verify(String b64SignData, String serviceName) {
        return cdbPkcs7Verify(b64SignData, false, serviceName);
    }

    protected SvsResultData cdbPkcs7Verify(String b64SignData, boolean history, String serviceName) {
        return cdbPkcs7Verify(b64SignData, history, null, serviceName);
    }

    /**
     * PKI库验证PKCS#7签名, 并比对签名中的原文
     *
     * @param b64SignData
     *            PKCS#7签名数据
     * @param originData
     *            原文数据
     * @return
     */
    public SvsResultData cdbPkcs7Verify(String b64SignData, byte[] originData) {
        return cdbPkcs7Verify(b64SignData, originData, null);
    }

    /**
     * PKI库验证PKCS#7签名, 并比对签名中的原文
     *
     * @param b64SignData
     *            PKCS#7签名数据
     * @param originData
     *            原文数据
     * @param serviceName
     *            服务器配置文件中的服务节点名称(可为null)
     * @return
     */
    public SvsResultData cdbPkcs7Verify(String b64SignData, byte[] originData, String serviceName) {
        return cdbPkcs7Verify(b64SignData, originData, null, serviceName);
    }

    /**
     * PKI库验证PKCS#7签名, 并比对签名中的原文
     *
     * @param b64SignData
     *            PKCS#7签名数据
     * @param originData
     *            原文数据
     * @param digestAlg
     *            摘要算法
     * @param serviceName
     *            服务器配置文件中的服务节点名称(可为null)
     * @return
     */
    public SvsResultData cdbPkcs7Verify(String b64SignData, byte[] originData, DigestAlg digestAlg, String serviceName) {
        LogUtil.info("do cdbPkcs7Verify");
        LogUtil.info("b64SignData:" + b64SignData);
        LogUtil.info("originData(base64):" + new String(base64Encode(originData)));

        // 参数基本校验
        if (StringUtil.isEmpty(b64SignData) || StringUtil.isEmpty(originData)) {
            SvsResultData result = new SvsResultData();
            result.m_errno = 1209;
            LogUtil.error("errno:" + result.m_errno);
            return result;
        }

        // 本地解析签名, 比对其中的原文
        Pkcs7SignParser p7parser = new Pkcs7SignParser();
        try {
            p7parser.parse(base64Decode(b64SignData.getBytes()));
        } catch (KcException e) {
            SvsResultData result = new SvsResultData();
            result.m_errno = 1106;
            LogUtil.error("errno:" + result.m_errno);
            return result;
        }
        if (!Arrays.equals(originData, p7parser.getOriData())) {
            SvsResultData result = new SvsResultData();
            result.m_errno = 1109;
            LogUtil.error("errno:" + result.m_errno);
            return result;
        }

        return cdbPkcs7Verify(b64SignData, false, digestAlg, serviceName);
    }

    protected SvsResultData cdbPkcs7Verify(String b64SignData, boolean history, DigestAlg digestAlg, String serviceName) {
        LogUtil.info("do cdbPkcs7Verify");
        LogUtil.info(":b64SignData:" + b64SignData);
        LogUtil.info(":serviceName:" + serviceName);

        // 参数基本校验
        if (StringUtil.isEmpty(b64SignData)) {
            SvsResultData result = new SvsResultData();
            result.m_errno = 1209;
            LogUtil.error("errno:" + result.m_errno);
            return result;
        }

        // 初始化请求参数对象
        VerifySignedMessageReqModel model = new VerifySignedMessageReqModel();
        model.setB64SignedMessage(b64SignData);
        if (StringUtil.isNotEmpty(serviceName)) {
            model.setServiceName(serviceName);
        }
        if (null != digestAlg) {
            model.setHashType(digestAlg.defName());
        }

        // 历史验证与普通验证发送同一请求
        SvsResultData result;
        if (history) {
            result = getSvsResultData(client.sendAndRecv(model));
        } else {
            result = getSvsResultData(client.sendAndRecv(model));
        }

        // 输出结果
        LogUtil.info("errno:" + result.m_errno);
        return result;
    }

    /**
     * PKI库对数据原文进行PKCS#7 Detached签名
     *
     * @param originData
     *            原文数据
     * @param certId
     *            证书别名
     * @return
     */
    public SvsResultData cdbPkcs7DetachSignEx(byte[] originData, String certId) {
        return cdbPkcs7DetachSignEx(originData, DigestAlg.DEFAULT, certId);
    }

    /**
     * PKI库对数据原文进行PKCS#7 Detached签名
     *
     * @param originData
     *            原文数据
     * @param digestAlg
     *            摘要算法
     * @param certId
     *            证书别名
     * @return
     */
    public SvsResultData cdbPkcs7DetachSignEx(byte[] originData, DigestAlg digestAlg, String certId) {
        return cdbPkcs7DetachSignEx(originData, digestAlg, certId, null);
    }

    /**
     * PKI库对数据原文进行PKCS#7 Detached签名
     *
     * @param originData
     *            原文数据
     * @param digestAlg
     *            摘要算法
     * @param certId
     *            证书别名
     * @param serviceName
     *            服务器配置文件中的服务节点名称(可为null)
     * @return
     */
    public SvsResultData cdbPkcs7DetachSignEx(byte[] originData, DigestAlg digestAlg, String certId, String serviceName) {
        // 记录日志
        LogUtil.info("do cdbPkcs7DetachSignEx");
        LogUtil.info("digestAlg:" + digestAlg);
        LogUtil.info("certId:" + certId);
        LogUtil.info("serviceName:" + serviceName);
        LogUtil.info("originData(base64):" + new String(base64Encode(originData)));

        // 参数基本校验
        if (StringUtil.isEmpty(originData) || StringUtil.isEmpty(certId)) {
            SvsResultData result = new SvsResultData();
            result.m_errno = 1208;
            LogUtil.error("errno:" + result.m_errno);
            return result;
        }

        // 初始化请求参数对象
        SignMessageDetachReqModel model = new SignMessageDetachReqModel();
        model.setB64OriginData(new String(base64Encode(originData)));
        if (null != digestAlg) {
            model.setHashType(digestAlg.defName());
        }

        // 设置密码
        if (StringUtil.isNotEmpty(this.keyPin)) {
            model.setKeyPin(keyPin);
        } else if (StringUtil.isNotEmpty(privKeyPasswd.get(certId))) {
            model.setKeyPin(privKeyPasswd.get(certId));
        }

        model.setCertAlias(certId);

        if (StringUtil.isNotEmpty(serviceName)) {
            model.setServiceName(serviceName);
        }

        // 向服务端发送请求
        BaseRespModel respModel = client.sendAndRecv(model);

        SvsResultData result = getSvsResultData(respModel);

        // 输出结果
        LogUtil.info("errno:" + result.m_errno);
        LogUtil.info("b64SignedData:" + result.m_b64SignedData);
        return result;
    }

    protected SvsResultData cdbPkcs7DetachVerify(String b64SignData, DigestAlg digestAlg, byte[] originData,
                                             boolean history) {
        return cdbPkcs7DetachVerify(b64SignData, digestAlg, originData, history, null);
    }

    protected SvsResultData cdbPkcs7DetachVerify(String b64SignData, DigestAlg digestAlg, byte[] originData,
                                             boolean history, String serviceName) {
        LogUtil.info("do cdbPkcs7DetachVerify");
        LogUtil.info("b64SignData:" + b64SignData);
        LogUtil.info("digestAlg:" + digestAlg);
        LogUtil.info("serviceName:" + serviceName);
        LogUtil.info("originData(base64):" + new String(base64Encode(originData)));

        // 参数基本校验
        if (StringUtil.isEmpty(b64SignData) || StringUtil.isEmpty(originData)) {
            SvsResultData result = new SvsResultData();
            result.m_errno = 1209;
            LogUtil.error("errno:" + result.m_errno);
            return result;
        }

        // 初始化请求参数对象
        VerifySignedMessageDetachReqModel model = new VerifySignedMessageDetachReqModel();
        model.setB64SignedMessage(b64SignData);
        model.setB64OriginData(new String(base64Encode(originData)));
        if (null != digestAlg) {
            model.setHashType(digestAlg.defName());
        }
        if (StringUtil.isNotEmpty(serviceName)) {
            model.setServiceName(serviceName);
        }

        // 历史验证与普通验证发送同一请求
        SvsResultData result;
        if (history) {
            result = getSvsResultData(client.sendAndRecv(model));
        } else {
            result = getSvsResultData(client.sendAndRecv(model));
        }

        // 输出结果
        LogUtil.info("errno:" + result.m_errno);
        return result;
    }

    /**
     * PKI库验证PKCS#7 Detached签名(历史)
     *
     * @param b64SignData
     *            PKCS#7签名数据
     * @param originData
     *            原文数据
     * @return
     */
    public SvsResultData cdbPkcs7DetachVerifyOfHistory(String b64SignData, byte[] originData) {
        return cdbPkcs7DetachVerifyOfHistory(b64SignData, DigestAlg.DEFAULT, originData);
    }

    /**
     * PKI库验证PKCS#7 Detached签名(历史)
     *
     * @param b64SignData
     *            PKCS#7签名数据
     * @param digestAlg
     *            摘要算法
     * @param originData
     *            原文数据
     * @return
     */
    public SvsResultData cdbPkcs7DetachVerifyOfHistory(String b64SignData, DigestAlg digestAlg, byte[] originData) {
        return cdbPkcs7DetachVerifyOfHistory(b64SignData, digestAlg, originData, null);
    }

    /**
     * PKI库验证PKCS#7 Detached签名(历史)
     *
     * @param b64SignData
     *            PKCS#7签名数据
     * @param digestAlg
     *            摘要算法
     * @param originData
     *            原文数据
     * @param serviceName
     *            服务器配置文件中的服务节点名称(可为null)
     * @return
     */
    public SvsResultData cdbPkcs7DetachVerifyOfHistory(String b64SignData, DigestAlg digestAlg, byte[] originData,
                                                   String serviceName) {
        return cdbPkcs7DetachVerify(b64SignData, digestAlg, originData, true, serviceName);
    }

    /**
     * PKI库验证PKCS#7 Detached签名
     *
     * @param b64SignData
     *            PKCS#7签名数据
     * @param originData
     *            原文数据
     * @return
     */
    public SvsResultData cdbPkcs7DetachVerifyEx(String b64SignData, byte[] originData) {
        return cdbPkcs7DetachVerifyEx(b64SignData, DigestAlg.DEFAULT, originData);
    }

    /**
     * PKI库验证PKCS#7 Detached签名
     *
     * @param b64SignData
     *            PKCS#7签名数据
     * @param digestAlg
     *            摘要算法
     * @param originData
     *            原文数据
     * @return
     */
    public SvsResultData cdbPkcs7DetachVerifyEx(String b64SignData, DigestAlg digestAlg, byte[] originData) {
        return cdbPkcs7DetachVerifyEx(b64SignData, digestAlg, originData, null);
    }

    /**
     * PKI库验证PKCS#7 Detached签名
     *
     * @param b64SignData
     *            PKCS#7签名数据
     * @param digestAlg
     *            摘要算法
     * @param originData
     *            原文数据
     * @param serviceName
     *            服务器配置文件中的服务节点名称(可为null)
     * @return
     */
    public SvsResultData cdbPkcs7DetachVerifyEx(String b64SignData, DigestAlg digestAlg, byte[] originData,
                                            String serviceName) {
        return cdbPkcs7DetachVerify(b64SignData, digestAlg, originData, false, serviceName);
    }

    /**
     * PKI库对数据原文进行数字信封加密
     *
     * @param originData
     *            原文数据
     * @param certId
     *            信封加密证书别名或DN
     * @return 操作成功:返回errno为0, encrypt返回PKCS7数字信封格式的数据；
     *         操作失败:返回errno为非0, 错误信息通过errno/message返回
     */
    public SvsResultData cdbPkcs7EvpEncrypt(byte[] originData, String certId) {
        return cdbPkcs7EvpEncrypt(originData, certId, null);
    }

    /**
     * PKI库对数据原文进行数字信封加密
     *
     * @param originData
     *            原文数据
     * @param certId
     *            信封加密证书别名或DN
     * @param cipherAlg
     *            加密算法
     * @return 操作成功:返回errno为0, encrypt返回指定数字信封加密算法加密PKCS7数字信封格式的数据；
     *         操作失败:返回errno为非0, 错误信息通过errno/message返回
     */
    public SvsResultData cdbPkcs7EvpEncrypt(byte[] originData, String certId, CipherAlg cipherAlg) {
        return cdbPkcs7EvpEncrypt(originData, certId, cipherAlg, null);
    }

    /**
     * PKI库对数据原文进行数字信封加密
     *
     * @param originData
     *            原文数据
     * @param certId
     *            信封加密证书别名或DN
     * @param cipherAlg
     *            加密算法
     * @param serviceName
     *            服务器配置文件中的服务节点名称，为null使用默认节点
     * @return 操作成功:返回errno为0, encrypt返回指定数字信封加密算法加密PKCS7数字信封格式的数据；
     *         操作失败:返回errno为非0, 错误信息通过errno/message返回
     */
    public SvsResultData cdbPkcs7EvpEncrypt(byte[] originData, String certId, CipherAlg cipherAlg, String serviceName) {
        // 不指定信封加密证书(b64Cert)
        return cdbPkcs7EvpEncrypt(originData, certId, cipherAlg, null, serviceName);
    }
}
