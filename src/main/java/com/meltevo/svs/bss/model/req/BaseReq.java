/*
 * Makes BaseReqModel requests Serializable and adds nothing except a fixed serialVersionUID of 1.
 */
package com.meltevo.svs.bss.model.req;

import com.meltevo.svs.bss.model.BaseReqModel;

import java.io.Serializable;

/**
 * 请求对象基类（cnaps2 / nu / cup 的请求）
 */
public class BaseReq extends BaseReqModel implements Serializable {

	private static final long serialVersionUID = 1L;

}
