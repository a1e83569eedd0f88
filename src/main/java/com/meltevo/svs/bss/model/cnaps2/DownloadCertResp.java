/*
 * Response returning one certificate as a base64 string beside the BaseRespModel fields.
 */
package com.meltevo.svs.bss.model.cnaps2;

import com.meltevo.svs.bss.model.BaseRespModel;

public class DownloadCertResp extends BaseRespModel {

    /**
     * 证书
     */
    private String b64Cert;

    public String getB64Cert() {
        return b64Cert;
    }

    public void setB64Cert(String b64Cert) {
        this.b64Cert = b64Cert;
    }
}
