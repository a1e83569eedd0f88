/*
 * Request for verifying a signature over a precomputed digest. It carries the Base64 digest and
 * signature, the signer's certificate, alias and DN, the hash type and nested certificate-check
 * options. Every string field defaults to an empty string and verifyCertOpt to a new instance, so
 * each getter returns a non-null value unless a setter is handed null.
 */
package com.meltevo.svs.bss.model;

/**
 * 验证签名杂凑值接口请求对象
 * 
 * 
 */
public class VerifySignedDataDigestReqModel extends BaseReqModel {

    private String b64Cert = "";// 签名者证书（验签证书）

    private String b64DigestData = "";// 摘要值

    private String b64SignedData = "";// 签名值

    private String certAlias = "";// 证书别名

    private String certDn = "";// 证书DN信息

    private String hashType = "";// 摘要算法类型

    private VerifyCertOptReqModel verifyCertOpt = new VerifyCertOptReqModel();// 校验证书项

    public String getB64Cert() {
        return b64Cert;
    }

    public void setB64Cert(String b64Cert) {
        this.b64Cert = b64Cert;
    }

    public String getB64DigestData() {
        return b64DigestData;
    }

    public void setB64DigestData(String b64DigestData) {
        this.b64DigestData = b64DigestData;
    }

    public String getB64SignedData() {
        return b64SignedData;
    }

    public void setB64SignedData(String b64SignedData) {
        this.b64SignedData = b64SignedData;
    }

    public String getCertAlias() {
        return certAlias;
    }

    public void setCertAlias(String certAlias) {
        this.certAlias = certAlias;
    }

    public String getCertDn() {
        return certDn;
    }

    public void setCertDn(String certDn) {
        this.certDn = certDn;
    }

    public String getHashType() {
        return hashType;
    }

    public void setHashType(String hashType) {
        this.hashType = hashType;
    }

    public VerifyCertOptReqModel getVerifyCertOpt() {
        return verifyCertOpt;
    }

    /**
     * Keeps the passed reference and drops the default instance, so later changes the caller makes
     * to that object show through getVerifyCertOpt.
     */
    public void setVerifyCertOpt(VerifyCertOptReqModel verifyCertOpt) {
        this.verifyCertOpt = verifyCertOpt;
    }

}
