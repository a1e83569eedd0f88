/*
 * Builds HTTP POST requests for the system-state query and turns their JSON replies into response
 * models. createRequest chooses a path with or without a host address, prefixes the configured
 * context path through getPath, and attaches the header map through appendToken. createRespModel
 * picks the response model from the request's exact class. Headers live in one static map shared
 * by every instance.
 */
package com.meltevo.svs.client.template;

import com.meltevo.kgsp.core.util.StringUtil;
import com.meltevo.lib.com.alibaba.fastjson.JSONObject;
import com.meltevo.svs.bss.model.BaseReqModel;
import com.meltevo.svs.bss.model.BaseRespModel;
import com.meltevo.svs.bss.model.GetSystemStateReqModel;
import com.meltevo.svs.bss.model.GetSystemStateRespModel;
import com.meltevo.svs.client.channel.Request;
import com.meltevo.svs.client.channel.Response;
import com.meltevo.svs.client.config.ClientConfig;

import java.util.HashMap;

/**
 * 系统接口管理模板类，目前用于处理获取系统状态接口
 */
public class AdminTemplate implements BaseTemplate {

    private static final String SYSTEM_STATE = "/admin/mgr/sys/state/json";
    /**
     * The %s takes the host address, so host "hostA" gives "/admin/mgr/sys/state/json/hostA".
     */
    private static final String SYSTEM_STATE_ADDR = "/admin/mgr/sys/state/json/%s";

    private static AdminTemplate adminTemplate = null;
    private String contextPath = "";
    /**
     * Because this map is static, setHeader on any instance changes the headers used by all
     * instances. Each constructor call re-puts the two defaults, replacing any values set earlier
     * for those keys.
     */
    private static HashMap<String, String> headers = new HashMap<String, String>();

    public AdminTemplate() {
        headers.put("Content-Type", "application/json;charset=utf-8");
        headers.put("Connection", "keep-alive");
    }

    public HashMap<String, String> getHeaders() {
        return headers;
    }

    public void setHeader(String key, String value) {
        headers.put(key, value);
    }

    /**
     * 获取实例对象
     */
    public static AdminTemplate getInstance() {
        // Creates the instance on the first call and returns that same instance on later calls.
        if (null == adminTemplate) {
            adminTemplate = new AdminTemplate();
        }
        return adminTemplate;
    }

    @Override
    public Request createRequest(BaseReqModel bean) {
        // The exact class comparison sends subclasses of GetSystemStateReqModel to the null
        // branch.
        if (bean.getClass() == GetSystemStateReqModel.class) {
            String host = ((GetSystemStateReqModel) bean).getHostAddr();
            String path;
            if (StringUtil.isNotEmpty(host)) {
                path = String.format(SYSTEM_STATE_ADDR, host);
            } else {
                path = SYSTEM_STATE;
            }
            return Request.cretePost(getPath(path), bean, appendToken(bean));
        } else {
            return null;
        }
    }

    @Override
    public BaseRespModel createRespModel(BaseReqModel bean, Response response) {
        // Casts the body to String, parses it, then serializes it again before binding it to the
        // model class.
        JSONObject jsonObject = JSONObject.parseObject((String) response.getBody());
        if (bean.getClass() == GetSystemStateReqModel.class) {
            return JSONObject.parseObject(jsonObject.toJSONString(), GetSystemStateRespModel.class);
        } else {
            return JSONObject.parseObject(jsonObject.toJSONString(), BaseRespModel.class);
        }
    }

    /**
     * 获取uri，按配置加上上下文路径
     */
    public String getPath(String uriPath) {
        // Rereads the configuration on every call and stores it in the field. For example, a
        // context path of "/svs" gives "/svs/admin/mgr/sys/state/json".
        contextPath = ClientConfig.getContextPath();
        if (StringUtil.isEmpty(contextPath)) {
            return uriPath;
        }
        return contextPath + uriPath;
    }

    /**
     * 获取请求头
     *
     * @param bean bean
     * @return reqHeaders
     */
    public HashMap<String, String> appendToken(BaseReqModel bean) {
        // Ignores bean and returns the shared static map itself, so any change to the returned map
        // carries over to later requests.
        return getHeaders();
    }
}
