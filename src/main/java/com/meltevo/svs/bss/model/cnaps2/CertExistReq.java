/*
 * Request carrying a single certificate DN on top of the BaseReq fields, read and written through
 * plain accessors.
 */
package com.meltevo.svs.bss.model.cnaps2;

import com.meltevo.svs.bss.model.req.BaseReq;

public class CertExistReq extends BaseReq {
    /**
     * 证书DN
     */
    private String certDn;

    public String getCertDn() {
        return certDn;
    }

    public void setCertDn(String certDn) {
        this.certDn = certDn;
    }
}
