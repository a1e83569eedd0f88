package com.meltevo.svs.client.template;

import com.meltevo.svs.bss.model.BaseReqModel;
import com.meltevo.svs.bss.model.BaseRespModel;
import com.meltevo.svs.client.channel.Request;
import com.meltevo.svs.client.channel.Response;

public interface BaseTemplate {

    /**
     * 构建请求
     *
     * @param bean cls
     * @return request
     */
    Request createRequest(BaseReqModel bean);

    /**
     * 构建响应对象
     *
     * @param bean cls
     * @param response response
     * @return resp
     */
    BaseRespModel createRespModel(BaseReqModel bean, Response response);
}
