/*
 * Common base for request models, filling in the service name from client configuration and the
 * client version when each request is constructed.
 */
package com.meltevo.svs.bss.model;

import com.meltevo.kgsp.core.util.StringUtil;
import com.meltevo.svs.client.Svs2ClientHelper;
import com.meltevo.svs.client.config.ClientConfig;

public class BaseReqModel {

	/**
	 * 服务名称
	 */
	protected String serviceName = "default";

	/**
	 * 客户端版本
	 */
	protected String clientVersion = Svs2ClientHelper.version();

	/**
	 * Reads ClientConfig at construction, so a request keeps the name configured at that moment;
	 * when StringUtil.isNotEmpty rejects the configured name, the field falls back to "default".
	 */
	public BaseReqModel() {
		String _serviceName = ClientConfig.getServiceName();
		if (StringUtil.isNotEmpty(_serviceName)) {
			this.serviceName = _serviceName;
		} else {
			this.serviceName = "default";
		}
	}

	public String getServiceName() {
		return serviceName;
	}

	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}
}
