/*
 * Turns a request model into an HTTP request for the server, and turns the server's JSON reply
 * back into a typed response model. createRequest picks a URL path by the exact runtime class of
 * the request, puts the configured context path in front of it via getPath, and attaches the
 * shared header map after appendToken may have added a BSS-Token. createRespModel uses the same
 * exact-class matching to choose the type the reply body is bound to. All instances share one
 * static header map, and getInstance hands out one lazily created instance. The two dispatch
 * chains are independent, so a new request type has to be added to each by hand.
 */
package com.meltevo.svs.client.template;

import com.meltevo.kgsp.core.util.StringUtil;
import com.meltevo.lib.com.alibaba.fastjson.JSONObject;
import com.meltevo.svs.bss.model.AddCertReqModel;
import com.meltevo.svs.bss.model.BaseReqModel;
import com.meltevo.svs.bss.model.BaseRespModel;
import com.meltevo.svs.bss.model.CertStatusReqModel;
import com.meltevo.svs.bss.model.CertStatusRespModel;
import com.meltevo.svs.bss.model.CheckReqModel;
import com.meltevo.svs.bss.model.CipherDecryptReqModel;
import com.meltevo.svs.bss.model.CipherEncryptReqModel;
import com.meltevo.svs.bss.model.DecryptDataAndVerifyReqModel;
import com.meltevo.svs.bss.model.DecryptDataReqModel;
import com.meltevo.svs.bss.model.DecryptDataRespModel;
import com.meltevo.svs.bss.model.DecryptSymmKeyReqModel;
import com.meltevo.svs.bss.model.DecryptSymmKeyRespModel;
import com.meltevo.svs.bss.model.DeleteCertReqModel;
import com.meltevo.svs.bss.model.EncryptAndSignDataReqModel;
import com.meltevo.svs.bss.model.EncryptDataReqModel;
import com.meltevo.svs.bss.model.EncryptDataRespModel;
import com.meltevo.svs.bss.model.EncryptSymmKeyReqModel;
import com.meltevo.svs.bss.model.EncryptSymmKeyRespModel;
import com.meltevo.svs.bss.model.ExportAllowListCertReqModel;
import com.meltevo.svs.bss.model.ExportAllowListCertRespModel;
import com.meltevo.svs.bss.model.ExportMyCertReqModel;
import com.meltevo.svs.bss.model.ExportMyCertRespModel;
import com.meltevo.svs.bss.model.GenSymmReqModel;
import com.meltevo.svs.bss.model.GenSymmRespModel;
import com.meltevo.svs.bss.model.ImportSymmReqModel;
import com.meltevo.svs.bss.model.ImportSymmRespModel;
import com.meltevo.svs.bss.model.RandomReqModel;
import com.meltevo.svs.bss.model.RandomRespModel;
import com.meltevo.svs.bss.model.RawDecryptReqModel;
import com.meltevo.svs.bss.model.RawDecryptRespModel;
import com.meltevo.svs.bss.model.RawEncryptReqModel;
import com.meltevo.svs.bss.model.RawEncryptRespModel;
import com.meltevo.svs.bss.model.SignCmacReqModel;
import com.meltevo.svs.bss.model.SignCmacRespModel;
import com.meltevo.svs.bss.model.SignDataDigestReqModel;
import com.meltevo.svs.bss.model.SignDataDigestRespModel;
import com.meltevo.svs.bss.model.SignDataReqModel;
import com.meltevo.svs.bss.model.SignDataRespModel;
import com.meltevo.svs.bss.model.SignMessageDetachDigestReqModel;
import com.meltevo.svs.bss.model.SignMessageDetachDigestRespModel;
import com.meltevo.svs.bss.model.SignMessageDetachReqModel;
import com.meltevo.svs.bss.model.SignMessageDetachRespModel;
import com.meltevo.svs.bss.model.SignMessageReqModel;
import com.meltevo.svs.bss.model.SignMessageRespModel;
import com.meltevo.svs.bss.model.SymmDecryptFinalReqModel;
import com.meltevo.svs.bss.model.SymmDecryptFinalRespModel;
import com.meltevo.svs.bss.model.SymmDecryptInitReqModel;
import com.meltevo.svs.bss.model.SymmDecryptInitRespModel;
import com.meltevo.svs.bss.model.SymmDecryptReqModel;
import com.meltevo.svs.bss.model.SymmDecryptRespModel;
import com.meltevo.svs.bss.model.SymmDecryptUpdateReqModel;
import com.meltevo.svs.bss.model.SymmDecryptUpdateRespModel;
import com.meltevo.svs.bss.model.SymmEncryptFinalReqModel;
import com.meltevo.svs.bss.model.SymmEncryptFinalRespModel;
import com.meltevo.svs.bss.model.SymmEncryptInitReqModel;
import com.meltevo.svs.bss.model.SymmEncryptInitRespModel;
import com.meltevo.svs.bss.model.SymmEncryptReqModel;
import com.meltevo.svs.bss.model.SymmEncryptRespModel;
import com.meltevo.svs.bss.model.SymmEncryptUpdateReqModel;
import com.meltevo.svs.bss.model.SymmEncryptUpdateRespModel;
import com.meltevo.svs.bss.model.TssTsSignerReqModel;
import com.meltevo.svs.bss.model.TssTsSignerRespModel;
import com.meltevo.svs.bss.model.TssTsVerifierReqModel;
import com.meltevo.svs.bss.model.ValidateCertReqModel;
import com.meltevo.svs.bss.model.VerifyCmacReqModel;
import com.meltevo.svs.bss.model.VerifySignedDataDigestReqModel;
import com.meltevo.svs.bss.model.VerifySignedDataDigestRespModel;
import com.meltevo.svs.bss.model.VerifySignedDataReqModel;
import com.meltevo.svs.bss.model.VerifySignedDataRespModel;
import com.meltevo.svs.bss.model.VerifySignedMessageDetachDigestReqModel;
import com.meltevo.svs.bss.model.VerifySignedMessageDetachDigestRespModel;
import com.meltevo.svs.bss.model.VerifySignedMessageDetachOfHistoryReqModel;
import com.meltevo.svs.bss.model.VerifySignedMessageDetachOfHistoryRespModel;
import com.meltevo.svs.bss.model.VerifySignedMessageDetachReqModel;
import com.meltevo.svs.bss.model.VerifySignedMessageDetachRespModel;
import com.meltevo.svs.bss.model.VerifySignedMessageReqModel;
import com.meltevo.svs.bss.model.VerifySignedMessageRespModel;
import com.meltevo.svs.bss.model.cnaps2.AllowListCertInfoReq;
import com.meltevo.svs.bss.model.cnaps2.CertInfoResp;
import com.meltevo.svs.bss.model.cnaps2.MyCertInfoReq;
import com.meltevo.svs.client.channel.Request;
import com.meltevo.svs.client.channel.Response;
import com.meltevo.svs.client.config.ClientConfig;
import com.meltevo.svs.client.util.TokenUtil;

import java.util.HashMap;

/**
 *
 * @ClassName: BssTemplate
 * @Description: Native Template
 *
 */
public class BssTemplate implements BaseTemplate {

    /**
     * Each path constant below is a server-relative endpoint; in createRequest every one of them
     * is passed through getPath, so a configured context path is put in front of it.
     */
    private static final String SIGN_DATA_PATH = "/svs/api/signData";

    private static final String VERIFY_SIGNED_DATA_PATH = "/svs/api/verifySignedData";

    private static final String SIGN_MESSAGE_PATH = "/svs/api/signMessage";

    private static final String VERIFY_SIGNED_MESSAGE_PATH = "/svs/api/verifySignedMessage";

    private static final String SIGN_MESSAGE_DETACH_PATH = "/svs/api/signMessageDetach";

    private static final String VERIFY_SIGNED_MESSAGE_DETACH_PATH = "/svs/api/verifySignedMessageDetach";

    private static final String ENCRYPT_DATA_PATH = "/svs/api/encryptData";

    private static final String DECRYPT_DATA_PATH = "/svs/api/decryptData";

    private static final String RAW_ENCRYPT_PATH = "/svs/api/rawEncrypt";

    private static final String RAW_DECRYPT_PATH = "/svs/api/rawDecrypt";

    /**
     * The two certificate export paths are chosen by request class, not by constant name:
     * ExportAllowListCertReqModel is sent to GET_VERIFY_CERT, and ExportMyCertReqModel to
     * GET_SIGN_CERT.
     */
    private static final String GET_VERIFY_CERT = "/svs/api/exportAllowListCert";

    private static final String GET_SIGN_CERT = "/svs/api/exportMyCert";

    private static final String VALIDATE_CERT_PATH = "/svs/api/verifyCert";

    /**
     * Random generation is sent as a POST with the request model as body, like every endpoint
     * except the check call.
     */
    private static final String GEN_RANDOM = "/svs/api/genRandom";

    /**
     * The two time-stamp paths sit under /tsa/api instead of /svs/api; getPath still prefixes them
     * with the same context path as every other endpoint.
     */
    private static final String GET_SIGN_TS_PATH = "/tsa/api/signer";

    private static final String VERIFY_SIGNED_TS_PATH = "/tsa/api/verifier";

    private static final String SIGN_CMAC_PATH = "/svs/api/signCmac";

    private static final String VERIFY_CMAC_PATH = "/svs/api/verifyCmac";

    private static final String CIPHER_ENCRYPT_PATH = "/svs/api/cipherEncrypt";

    private static final String CIPHER_DECRYPT_PATH = "/svs/api/cipherDecrypt";

    private static final String MY_CERT_INFO_PATH = "/svs/api/myCertInfo";

    private static final String ALLOW_LIST_CERT_INFO_PATH = "/svs/api/allowListCertInfo";

    /**
     * CHECK_PATH is the only endpoint sent as a GET without a body; see the first branch of
     * createRequest.
     */
    private static final String CHECK_PATH = "/svs/api/check";

    private static final String ADD_CERT_PATH = "/svs/api/addAllowListCert";
    
    private static final String DELETE_CERT_PATH = "/svs/api/delAllowListCert";
    
    /**
     * The digest variants have their own request classes and paths, separate from the plain sign
     * and verify calls, and each has its own response branch in createRespModel.
     */
    private static final String SIGN_DATA_DIGEST_PATH = "/svs/api/signDataByDigest";
    
    private static final String VERIFY_SIGNED_DIGEST_DATA_PATH = "/svs/api/verifySignedDataByDigest";
    
    private static final String SIGN_MESSAGE_DETACH_DIEST_PATH = "/svs/api/signMessageDetachByDigest";
    
    private static final String VERIFY_SIGNED_MESSAGE_DETACH_DIEST_PATH = "/svs/api/verifySignedMessageDetachByDigest";
    
    /**
     * The combined encrypt-and-sign and decrypt-and-verify calls have their own paths, but their
     * replies are bound to the plain EncryptDataRespModel and DecryptDataRespModel.
     */
    private static final String ENCRYPT_SignDATA_PATH = "/svs/api/encryptAndSignData";
    
    private static final String DECRYPT_VerifyDATA_PATH = "/svs/api/decryptAndVerifyData";
    
    private static final String CERT_STATUS_PATH = "/svs/api/certStatus";

    /**
     *  对称密钥相关：
     */
    private static final String GEN_SYMM = "/svs/api/genSymm";

    /**
     * Init, Update and Final are separate endpoints with separate request and response models;
     * this class sends one call per request and keeps no state between the steps.
     */
    private static final String IMPORT_SYMM = "/svs/api/importSymm";

    private static final String SYMM_ENCRYPT_INIT = "/svs/api/symmEncryptInit";

    private static final String SYMM_ENCRYPT_UPDATE = "/svs/api/symmEncryptUpdate";

    private static final String SYMM_ENCRYPT_FINAL = "/svs/api/symmEncryptFinal";

    private static final String SYMM_DECRYPT_INIT = "/svs/api/symmDecryptInit";

    private static final String SYMM_DECRYPT_UPDATE = "/svs/api/symmDecryptUpdate";

    private static final String SYMM_DECRYPT_FINAL = "/svs/api/symmDecryptFinal";

    private static final String SYMM_ENCRYPT = "/svs/api/symmEncrypt";

    private static final String SYMM_DECRYPT = "/svs/api/symmDecrypt";

    /**
     * Symmetric key endpoints; their replies are bound to EncryptSymmKeyRespModel and
     * DecryptSymmKeyRespModel in createRespModel.
     */
    private static final String ENCRYPT_SYMM_KEY = "/svs/api/encryptSymmKey";

    private static final String DECRYPT_SYMM_KEY = "/svs/api/decryptSymmKey";

    /**
     * Check Template hasExit
     */
    private static BssTemplate bssTemplate =null;

    /**
     * context-path
     */
    private String contextPath = "";

    /**
     * Static, so every BssTemplate instance and every request share one map. Headers set through
     * setHeader or appendToken on any instance stay in place for all later requests until a put
     * with the same key overwrites them. The map is handed out as is, not copied.
     */
    private static HashMap<String, String> headers = new HashMap<String, String>();

    /**
     * Each construction writes the two default headers into the shared map again. The keys are the
     * same each time, so the puts overwrite rather than add, and any value set earlier for these
     * two keys through setHeader is replaced.
     */
    public BssTemplate() {
        headers.put("Content-Type","application/json;charset=utf-8");
        headers.put("Connection","keep-alive");
    }

    /**
     * Returns the shared static map itself, so changes the caller makes to it affect every later
     * request built by any instance.
     */
    public  HashMap<String, String> getHeaders() {
        return headers;
    }

    /**
     * Writes into the static map through an instance reference. A key set here applies to all
     * instances and to all later requests, and setting an existing key replaces its value.
     */
    public  void setHeader(String key,String value) {
        this.headers.put(key,value);
    }

    /**
     * Creates the instance on the first call and returns that same object on later calls; the
     * constructor only rewrites the default headers, so no other state is set up here.
     */
    public static BssTemplate getInstance (){
        if (null == bssTemplate){
            bssTemplate = new BssTemplate();
        }
        return bssTemplate;
    }

    /**
     * 根据baseSvs 判断是否有context-path
     * @param basePath
     * @return
     */
    public String getPath(String basePath) {
        // Reads the context path from ClientConfig on every call and stores it in the field, so a
        // configuration change takes effect on the next request. The two parts are joined by plain
        // concatenation with no slash added or removed: context path "/gw" and SIGN_DATA_PATH give
        // "/gw/svs/api/signData", while an empty context path returns the base path unchanged.
        contextPath = ClientConfig.getContextPath();
        if (StringUtil.isEmpty(contextPath)) {
            return basePath;
        } else {
            return contextPath + basePath;
        }
    }

    /**
     * 生成token，并添加到header中
     * @param baseReqModel
     * @return
     */
    public HashMap<String, String> appendToken(BaseReqModel baseReqModel){
        // The local name hides the static field but refers to the same map, so the token is
        // written into the shared headers, and the returned map is that shared map, not a copy.
        HashMap<String, String> headers = this.headers;
        // A token is made only when both the app key and the app secret configured for the
        // request's service name are non-empty. Otherwise the map is returned unchanged, so a
        // BSS-Token written by an earlier call, possibly for another service, stays in the
        // headers.
        if (StringUtil.isNotEmpty(ClientConfig.getAppKey(baseReqModel.getServiceName()))
                && StringUtil.isNotEmpty(ClientConfig.getAppSecret(baseReqModel.getServiceName()))) {
            String token = TokenUtil.createToken(ClientConfig.getAppKey(baseReqModel.getServiceName()),
                    ClientConfig.getAppSecret(baseReqModel.getServiceName()));
            // Replaces any BSS-Token from an earlier request with the token created in this call.
            headers.put("BSS-Token", token);
        }
        return headers;
    }

    @Override
    public BaseRespModel createRespModel(BaseReqModel request, Response rsp) {

        // The body is cast to String, so a body of another type throws ClassCastException here.
        // The body is parsed once into a JSONObject, and the chosen branch serializes it back to
        // text before binding it to the response class.
        JSONObject jsonObject = JSONObject.parseObject((String) rsp.getBody());

        // 根据Req类型 判断Rsp类型
        if (request.getClass() == SignMessageReqModel.class) {
            // Branches compare runtime classes with ==, so only the exact class matches: a
            // subclass of any request model matches no branch and ends at BaseRespModel. The first
            // match wins; for example, a SignDataReqModel request fails the first test, passes the
            // second, and its reply is bound to SignDataRespModel.
            return JSONObject.parseObject(jsonObject.toJSONString(), SignMessageRespModel.class);
        } else if (request.getClass() == SignDataReqModel.class) {
            return JSONObject.parseObject(jsonObject.toJSONString(), SignDataRespModel.class);
        } else if (request.getClass() == VerifySignedDataReqModel.class) {
            return JSONObject.parseObject(jsonObject.toJSONString(), VerifySignedDataRespModel.class);
        } else if (request.getClass() == SignDataDigestReqModel.class) {
            return JSONObject.parseObject(jsonObject.toJSONString(), SignDataDigestRespModel.class);
        } else if (request.getClass() == VerifySignedDataDigestReqModel.class) {
            return JSONObject.parseObject(jsonObject.toJSONString(), VerifySignedDataDigestRespModel.class);
        } else if (request.getClass() == VerifySignedMessageReqModel.class) {
            return JSONObject.parseObject(jsonObject.toJSONString(), VerifySignedMessageRespModel.class);
        } else if (request.getClass() == SignMessageDetachReqModel.class) {
            return JSONObject.parseObject(jsonObject.toJSONString(), SignMessageDetachRespModel.class);
        } else if (request.getClass() == VerifySignedMessageDetachReqModel.class) {
            return JSONObject.parseObject(jsonObject.toJSONString(), VerifySignedMessageDetachRespModel.class);
        } else if (request.getClass() == SignMessageDetachDigestReqModel.class) {
            return JSONObject.parseObject(jsonObject.toJSONString(), SignMessageDetachDigestRespModel.class);
        } else if (request.getClass() == VerifySignedMessageDetachDigestReqModel.class) {
            return JSONObject.parseObject(jsonObject.toJSONString(), VerifySignedMessageDetachDigestRespModel.class);
        } else if (request.getClass() == VerifySignedMessageDetachOfHistoryReqModel.class) {
            // createRequest sends the history variant to the same endpoint as
            // VerifySignedMessageDetachReqModel; only this branch gives it its own response type,
            // VerifySignedMessageDetachOfHistoryRespModel.
            return JSONObject.parseObject(jsonObject.toJSONString(), VerifySignedMessageDetachOfHistoryRespModel.class);
        } else if (request.getClass() == ExportAllowListCertReqModel.class) {
            return JSONObject.parseObject(jsonObject.toJSONString(), ExportAllowListCertRespModel.class);
        } else if (request.getClass() == ExportMyCertReqModel.class) {
            return JSONObject.parseObject(jsonObject.toJSONString(), ExportMyCertRespModel.class);
        } else if (request.getClass() == EncryptDataReqModel.class) {
            return JSONObject.parseObject(jsonObject.toJSONString(), EncryptDataRespModel.class);
        } else if (request.getClass() == DecryptDataReqModel.class) {
            return JSONObject.parseObject(jsonObject.toJSONString(), DecryptDataRespModel.class);
        } else if (request.getClass() == RawEncryptReqModel.class) {
            return JSONObject.parseObject(jsonObject.toJSONString(), RawEncryptRespModel.class);
        } else if (request.getClass() == RawDecryptReqModel.class) {
            return JSONObject.parseObject(jsonObject.toJSONString(), RawDecryptRespModel.class);
        } else if (request.getClass() == RandomReqModel.class){
            return JSONObject.parseObject(jsonObject.toJSONString(), RandomRespModel.class);
        } else if (request.getClass() == SignCmacReqModel.class) {
            return JSONObject.parseObject(jsonObject.toJSONString(), SignCmacRespModel.class);
        } else if (request.getClass() == CipherEncryptReqModel.class) {
            // The cipher encrypt and decrypt replies are bound to the raw-encrypt and raw-decrypt
            // response types, so a change to those two types affects both the raw and the cipher
            // calls.
            return JSONObject.parseObject(jsonObject.toJSONString(), RawEncryptRespModel.class);
        } else if (request.getClass() == CipherDecryptReqModel.class) {
            return JSONObject.parseObject(jsonObject.toJSONString(), RawDecryptRespModel.class);
        } else if (request.getClass() == CertStatusReqModel.class) {
            return JSONObject.parseObject(jsonObject.toJSONString(), CertStatusRespModel.class);
        } else if (request.getClass() == GenSymmReqModel.class) {
            return JSONObject.parseObject(jsonObject.toJSONString(), GenSymmRespModel.class);
        } else if (request.getClass() == ImportSymmReqModel.class) {
            return JSONObject.parseObject(jsonObject.toJSONString(), ImportSymmRespModel.class);
        } else if (request.getClass() == SymmEncryptInitReqModel.class) {
            return JSONObject.parseObject(jsonObject.toJSONString(), SymmEncryptInitRespModel.class);
        } else if (request.getClass() == SymmEncryptUpdateReqModel.class) {
            return JSONObject.parseObject(jsonObject.toJSONString(), SymmEncryptUpdateRespModel.class);
        } else if (request.getClass() == SymmEncryptFinalReqModel.class) {
            return JSONObject.parseObject(jsonObject.toJSONString(), SymmEncryptFinalRespModel.class);
        } else if (request.getClass() == SymmDecryptInitReqModel.class) {
            return JSONObject.parseObject(jsonObject.toJSONString(), SymmDecryptInitRespModel.class);
        } else if (request.getClass() == SymmDecryptUpdateReqModel.class) {
            return JSONObject.parseObject(jsonObject.toJSONString(), SymmDecryptUpdateRespModel.class);
        } else if (request.getClass() == SymmDecryptFinalReqModel.class) {
            return JSONObject.parseObject(jsonObject.toJSONString(), SymmDecryptFinalRespModel.class);
        } else if (request.getClass() == SymmEncryptReqModel.class) {
            return JSONObject.parseObject(jsonObject.toJSONString(), SymmEncryptRespModel.class);
        } else if (request.getClass() == SymmDecryptReqModel.class) {
            return JSONObject.parseObject(jsonObject.toJSONString(), SymmDecryptRespModel.class);
        } else if (request.getClass() == EncryptSymmKeyReqModel.class) {
            return JSONObject.parseObject(jsonObject.toJSONString(), EncryptSymmKeyRespModel.class);
        } else if (request.getClass() == DecryptSymmKeyReqModel.class) {
            return JSONObject.parseObject(jsonObject.toJSONString(), DecryptSymmKeyRespModel.class);
        } else if (request.getClass() == MyCertInfoReq.class) {
        	// Both certificate-info requests, this one and AllowListCertInfoReq below, bind their
        	// replies to the same CertInfoResp type.
        	return JSONObject.parseObject(jsonObject.toJSONString(), CertInfoResp.class);
        } else if (request.getClass() == AllowListCertInfoReq.class) {
        	return JSONObject.parseObject(jsonObject.toJSONString(), CertInfoResp.class);
        } else if (request.getClass() == EncryptAndSignDataReqModel.class) {
            // The combined encrypt-and-sign and decrypt-and-verify replies reuse the plain encrypt
            // and decrypt response types.
            return JSONObject.parseObject(jsonObject.toJSONString(), EncryptDataRespModel.class);
        } else if (request.getClass() == DecryptDataAndVerifyReqModel.class) {
            return JSONObject.parseObject(jsonObject.toJSONString(), DecryptDataRespModel.class);
        } else if (request.getClass() == TssTsSignerReqModel.class) {
            return JSONObject.parseObject(jsonObject.toJSONString(), TssTsSignerRespModel.class);
        } else {
            // Requests with no branch above, such as CheckReqModel, VerifyCmacReqModel,
            // AddCertReqModel, DeleteCertReqModel, ValidateCertReqModel and TssTsVerifierReqModel,
            // get only the fields BaseRespModel declares. A request type with its own response
            // class needs a branch here as well as in createRequest.
            return JSONObject.parseObject(jsonObject.toJSONString(), BaseRespModel.class);
        }
    }

    @Override
    public Request createRequest(BaseReqModel baseReqModel) {

        // Dispatch again by exact runtime class, as in createRespModel. In each branch getPath
        // runs before appendToken, because Java evaluates arguments left to right, and both read
        // ClientConfig at that moment. The check call is the one GET and sends no body, but the
        // model is still passed to appendToken so that its service name selects the credentials.
        if (baseReqModel.getClass() == CheckReqModel.class) {
            return Request.creteGet(getPath(CHECK_PATH), appendToken(baseReqModel));
        } else if (baseReqModel.getClass() == SignDataReqModel.class) {
            // Every POST branch passes the request model itself as the body, together with the
            // shared header map returned by appendToken.
            return Request.cretePost(getPath(SIGN_DATA_PATH), baseReqModel, appendToken(baseReqModel));
        } else if (baseReqModel.getClass() == VerifySignedDataReqModel.class) {
            return Request.cretePost(getPath(VERIFY_SIGNED_DATA_PATH), baseReqModel, appendToken(baseReqModel));
        } else if (baseReqModel.getClass() == SignDataDigestReqModel.class) {
            return Request.cretePost(getPath(SIGN_DATA_DIGEST_PATH), baseReqModel, appendToken(baseReqModel));
        } else if (baseReqModel.getClass() == VerifySignedDataDigestReqModel.class) {
            return Request.cretePost(getPath(VERIFY_SIGNED_DIGEST_DATA_PATH), baseReqModel, appendToken(baseReqModel));
        } else if (baseReqModel.getClass() == SignMessageReqModel.class) {
            return Request.cretePost(getPath(SIGN_MESSAGE_PATH), baseReqModel, appendToken(baseReqModel));
        } else if (baseReqModel.getClass() == VerifySignedMessageReqModel.class) {
            return Request.cretePost(getPath(VERIFY_SIGNED_MESSAGE_PATH), baseReqModel, appendToken(baseReqModel));
        } else if (baseReqModel.getClass() == SignMessageDetachReqModel.class) {
            return Request.cretePost(getPath(SIGN_MESSAGE_DETACH_PATH), baseReqModel, appendToken(baseReqModel));
        } else if (baseReqModel.getClass() == VerifySignedMessageDetachReqModel.class
                || baseReqModel.getClass() == VerifySignedMessageDetachOfHistoryReqModel.class) {
            // The current and the history detach-verify requests post to the same endpoint; only
            // createRespModel tells their replies apart.
            return Request.cretePost(getPath(VERIFY_SIGNED_MESSAGE_DETACH_PATH), baseReqModel, appendToken(baseReqModel));
        } else if (baseReqModel.getClass() == SignMessageDetachDigestReqModel.class) {
            return Request.cretePost(getPath(SIGN_MESSAGE_DETACH_DIEST_PATH), baseReqModel, appendToken(baseReqModel));
        } else if (baseReqModel.getClass() == VerifySignedMessageDetachDigestReqModel.class) {
            return Request.cretePost(getPath(VERIFY_SIGNED_MESSAGE_DETACH_DIEST_PATH), baseReqModel, appendToken(baseReqModel));
        } else if (baseReqModel.getClass() == ExportAllowListCertReqModel.class ) {
            return Request.cretePost(getPath(GET_VERIFY_CERT), baseReqModel, appendToken(baseReqModel));
        } else if (baseReqModel.getClass() == ExportMyCertReqModel.class) {
            return Request.cretePost(getPath(GET_SIGN_CERT), baseReqModel, appendToken(baseReqModel));
        } else if (baseReqModel.getClass() == EncryptDataReqModel.class) {
            return Request.cretePost(getPath(ENCRYPT_DATA_PATH), baseReqModel, appendToken(baseReqModel));
        } else if (baseReqModel.getClass() == DecryptDataReqModel.class) {
            return Request.cretePost(getPath(DECRYPT_DATA_PATH), baseReqModel, appendToken(baseReqModel));
        } else if (baseReqModel.getClass() == RawEncryptReqModel.class) {
            return Request.cretePost(getPath(RAW_ENCRYPT_PATH), baseReqModel, appendToken(baseReqModel));
        } else if (baseReqModel.getClass() == RawDecryptReqModel.class) {
            return Request.cretePost(getPath(RAW_DECRYPT_PATH), baseReqModel, appendToken(baseReqModel));
        } else if (baseReqModel.getClass() == RandomReqModel.class){
            return Request.cretePost(getPath(GEN_RANDOM), baseReqModel, appendToken(baseReqModel));
        } else if (baseReqModel.getClass() == SignCmacReqModel.class) {
            return Request.cretePost(getPath(SIGN_CMAC_PATH), baseReqModel, appendToken(baseReqModel));
        } else if (baseReqModel.getClass() == VerifyCmacReqModel.class) {
            return Request.cretePost(getPath(VERIFY_CMAC_PATH), baseReqModel, appendToken(baseReqModel));
        } else if (baseReqModel.getClass() == CipherEncryptReqModel.class) {
            return Request.cretePost(getPath(CIPHER_ENCRYPT_PATH), baseReqModel, appendToken(baseReqModel));
        } else if (baseReqModel.getClass() == CipherDecryptReqModel.class) {
            return Request.cretePost(getPath(CIPHER_DECRYPT_PATH), baseReqModel, appendToken(baseReqModel));
        } else if (baseReqModel.getClass() == AddCertReqModel.class) {
            return Request.cretePost(getPath(ADD_CERT_PATH), baseReqModel, appendToken(baseReqModel));
        } else if (baseReqModel.getClass() == DeleteCertReqModel.class) {
            return Request.cretePost(getPath(DELETE_CERT_PATH), baseReqModel, appendToken(baseReqModel));
        } else if (baseReqModel.getClass() == CertStatusReqModel.class) {
            return Request.cretePost(getPath(CERT_STATUS_PATH), baseReqModel, appendToken(baseReqModel));
        } else if (baseReqModel.getClass() == GenSymmReqModel.class) {
            return Request.cretePost(getPath(GEN_SYMM), baseReqModel, appendToken(baseReqModel));
        } else if (baseReqModel.getClass() == ImportSymmReqModel.class) {
            return Request.cretePost(getPath(IMPORT_SYMM), baseReqModel, appendToken(baseReqModel));
        } else if (baseReqModel.getClass() == SymmEncryptInitReqModel.class) {
            // Each Init, Update or Final step is a separate POST built from its own request model;
            // nothing from an earlier step is kept or added here.
            return Request.cretePost(getPath(SYMM_ENCRYPT_INIT), baseReqModel, appendToken(baseReqModel));
        } else if (baseReqModel.getClass() == SymmEncryptUpdateReqModel.class) {
            return Request.cretePost(getPath(SYMM_ENCRYPT_UPDATE), baseReqModel, appendToken(baseReqModel));
        } else if (baseReqModel.getClass() == SymmEncryptFinalReqModel.class) {
            return Request.cretePost(getPath(SYMM_ENCRYPT_FINAL), baseReqModel, appendToken(baseReqModel));
        } else if (baseReqModel.getClass() == SymmDecryptInitReqModel.class) {
            return Request.cretePost(getPath(SYMM_DECRYPT_INIT), baseReqModel, appendToken(baseReqModel));
        } else if (baseReqModel.getClass() == SymmDecryptUpdateReqModel.class) {
            return Request.cretePost(getPath(SYMM_DECRYPT_UPDATE), baseReqModel, appendToken(baseReqModel));
        } else if (baseReqModel.getClass() == SymmDecryptFinalReqModel.class) {
            return Request.cretePost(getPath(SYMM_DECRYPT_FINAL), baseReqModel, appendToken(baseReqModel));
        } else if (baseReqModel.getClass() == SymmEncryptReqModel.class) {
            return Request.cretePost(getPath(SYMM_ENCRYPT), baseReqModel, appendToken(baseReqModel));
        } else if (baseReqModel.getClass() == SymmDecryptReqModel.class) {
            return Request.cretePost(getPath(SYMM_DECRYPT), baseReqModel, appendToken(baseReqModel));
        } else if (baseReqModel.getClass() == EncryptSymmKeyReqModel.class) {
            return Request.cretePost(getPath(ENCRYPT_SYMM_KEY), baseReqModel, appendToken(baseReqModel));
        } else if (baseReqModel.getClass() == DecryptSymmKeyReqModel.class) {
            return Request.cretePost(getPath(DECRYPT_SYMM_KEY), baseReqModel, appendToken(baseReqModel));
        } else if (baseReqModel.getClass() == MyCertInfoReq.class) {
        	return Request.cretePost(getPath(MY_CERT_INFO_PATH), baseReqModel, appendToken(baseReqModel));
        } else if (baseReqModel.getClass() == AllowListCertInfoReq.class) {
        	return Request.cretePost(getPath(ALLOW_LIST_CERT_INFO_PATH), baseReqModel, appendToken(baseReqModel));
        } else if (baseReqModel.getClass() == ValidateCertReqModel.class) {
            return Request.cretePost(getPath(VALIDATE_CERT_PATH), baseReqModel, appendToken(baseReqModel));
        } else if (baseReqModel.getClass() == TssTsSignerReqModel.class) {
            // Time-stamp signing and verifying use the /tsa/api paths. TssTsVerifierReqModel has
            // no response branch, so its reply is bound to BaseRespModel.
            return Request.cretePost(getPath(GET_SIGN_TS_PATH), baseReqModel, appendToken(baseReqModel));
        } else if (baseReqModel.getClass() == TssTsVerifierReqModel.class) {
            return Request.cretePost(getPath(VERIFY_SIGNED_TS_PATH), baseReqModel, appendToken(baseReqModel));
        } else if (baseReqModel.getClass() == EncryptAndSignDataReqModel.class) {
            return Request.cretePost(getPath(ENCRYPT_SignDATA_PATH), baseReqModel, appendToken(baseReqModel));
        } else if (baseReqModel.getClass() == DecryptDataAndVerifyReqModel.class) {
            return Request.cretePost(getPath(DECRYPT_VerifyDATA_PATH), baseReqModel, appendToken(baseReqModel));
        } else {
            // An unmatched request class, including any subclass of a listed model, yields null
            // rather than an exception, so callers receive null and have to handle it before
            // sending.
            return null;
        }
    }
}
