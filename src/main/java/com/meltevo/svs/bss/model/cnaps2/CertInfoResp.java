/*
 * Response wrapping a list of CmsCert entries alongside the BaseRespModel fields.
 */
package com.meltevo.svs.bss.model.cnaps2;

import com.meltevo.svs.bss.model.BaseRespModel;
import com.meltevo.svs.bss.model.req.CmsCert;

import java.util.List;

/**
 * 证书信息反参
 *
 */
public class CertInfoResp extends BaseRespModel {
    private List<CmsCert>   certs;

	public List<CmsCert> getCerts() {
		return certs;
	}

	/**
	 * Stores the given list reference as is, so a null list is kept and later returned by
	 * getCerts.
	 */
	public void setCerts(List<CmsCert> certs) {
		this.certs = certs;
	}
    
    
}
