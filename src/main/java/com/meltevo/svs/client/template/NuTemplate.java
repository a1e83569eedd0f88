/*
 * Chooses how three request classes are sent: each goes as a POST to its own fixed path. Responses
 * are decoded from JSON for two of those classes. Every other request class, and the RawVerifyReq
 * response, is handled by BssTemplate.
 */
package com.meltevo.svs.client.template;

import com.meltevo.lib.com.alibaba.fastjson.JSONObject;
import com.meltevo.svs.bss.model.BaseReqModel;
import com.meltevo.svs.bss.model.BaseRespModel;
import com.meltevo.svs.bss.model.nu.NewCipherBySnReq;
import com.meltevo.svs.bss.model.nu.NewCipherBySnResp;
import com.meltevo.svs.bss.model.nu.RawSignReq;
import com.meltevo.svs.bss.model.nu.RawSignResp;
import com.meltevo.svs.bss.model.nu.RawVerifyReq;
import com.meltevo.svs.client.channel.Request;
import com.meltevo.svs.client.channel.Response;

/**
 * Svs2ClientNuHelper 使用的模板：nu 请求走下面的路径，其余请求同 BssTemplate
 */
public class NuTemplate extends BssTemplate {

    private static final String RAW_SIGN_PATH = "/svs/api/rawSign";

    private static final String RAW_VERIFY_PATH = "/svs/api/rawVerify";

    private static final String NEW_CIPHER_BY_SN_PATH = "/svs/api/newCipherBySn";

    @Override
    public Request createRequest(BaseReqModel baseReqModel) {
        // Compares exact classes, not instanceof, so a subclass of RawSignReq falls through to
        // BssTemplate's handling.
        if (baseReqModel.getClass() == RawSignReq.class) {
            // getPath and appendToken are inherited from BssTemplate. The request model itself is
            // handed to Request.cretePost as the body.
            return Request.cretePost(getPath(RAW_SIGN_PATH), baseReqModel, appendToken(baseReqModel));
        } else if (baseReqModel.getClass() == RawVerifyReq.class) {
            return Request.cretePost(getPath(RAW_VERIFY_PATH), baseReqModel, appendToken(baseReqModel));
        } else if (baseReqModel.getClass() == NewCipherBySnReq.class) {
            return Request.cretePost(getPath(NEW_CIPHER_BY_SN_PATH), baseReqModel, appendToken(baseReqModel));
        } else {
            return super.createRequest(baseReqModel);
        }
    }

    @Override
    public BaseRespModel createRespModel(BaseReqModel request, Response rsp) {
        // RawVerifyReq has no branch here, so its response is decoded by BssTemplate even though
        // its request went to RAW_VERIFY_PATH.
        if (request.getClass() == RawSignReq.class) {
            // The body is parsed into a JSONObject, serialized again and then bound to the
            // response class. The String cast always holds, because Response stores the body as a
            // String.
            JSONObject jsonObject = JSONObject.parseObject((String) rsp.getBody());
            return JSONObject.parseObject(jsonObject.toJSONString(), RawSignResp.class);
        } else if (request.getClass() == NewCipherBySnReq.class) {
            JSONObject jsonObject = JSONObject.parseObject((String) rsp.getBody());
            return JSONObject.parseObject(jsonObject.toJSONString(), NewCipherBySnResp.class);
        } else {
            return super.createRespModel(request, rsp);
        }
    }
}
