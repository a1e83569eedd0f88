/*
 * Client contract: sendAndRecv exchanges a request model for a response, plus clean().
 */
package com.meltevo.svs.client;

import com.meltevo.svs.bss.model.BaseReqModel;
import com.meltevo.svs.bss.model.BaseRespModel;

public interface BaseClient {
	public BaseRespModel sendAndRecv(BaseReqModel reqModel);
	
	public void clean();
}
