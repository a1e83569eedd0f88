/*
 * Adds three string search keys, certAlias, certHexSn and certDn, to BaseReq; each is read and
 * written directly and stays null until set.
 */
package com.meltevo.svs.bss.model.req;

public class FindCertReq extends BaseReq{

	private static final long serialVersionUID = -1542489245621163222L;
	
	String certAlias;
	String certHexSn;
	String certDn;
	
	public String getCertDn() {
		return certDn;
	}
	public void setCertDn(String certDn) {
		this.certDn = certDn;
	}
	public String getCertAlias() {
		return certAlias;
	}
	public void setCertAlias(String eeCertAlias) {
		this.certAlias = eeCertAlias;
	}
	public String getCertHexSn() {
		return certHexSn;
	}
	public void setCertHexSn(String certHexSn) {
		this.certHexSn = certHexSn;
	}
}
