/*
 * Holds one certificate record as a mutable bean: identifiers, subject and issuer strings,
 * validity dates, integer key and status codes, imprints and raw data. Each field has a getter and
 * setter that read or write it directly, with no validation, defaulting or conversion.
 */
package com.meltevo.svs.bss.model.req;

import java.util.Date;

public class CmsCert {
    /**
     * Boxed Integer, so an id never set reads back as null rather than zero; unboxing it without a
     * check throws NullPointerException.
     */
    private Integer certId;
    private String certAlias;
    private String certSn;
    private String certB64Dn;
    private String certStrDn;
    private String certIssuer;
    /**
     * notBefore and notAfter are set independently and never compared here, so whatever order a
     * caller supplies is kept as given.
     */
    private Date notBefore;
    private Date notAfter;
    /**
     * keyAlg and keyUsage are plain integers with no range enforced; their meaning is defined by
     * whoever fills the bean.
     */
    private Integer keyAlg;
    private Integer keyUsage;
    private String certImprint;
    private String keyImprint;
    private String certData;
    private String certExtAttr;
    /**
     * status and delFlag are also unchecked boxed integers, null until set.
     */
    private Integer status;
    private Integer delFlag;

    public void setCertId(Integer certId) {
        this.certId = certId;
    }
    public Integer getCertId() {
        return certId;
    }

    public void setCertAlias(String certAlias) {
        this.certAlias = certAlias;
    }
    public String getCertAlias() {
        return certAlias;
    }

    public void setCertSn(String certSn) {
        this.certSn = certSn;
    }
    public String getCertSn() {
        return certSn;
    }

    public void setCertB64Dn(String certB64Dn) {
        this.certB64Dn = certB64Dn;
    }
    public String getCertB64Dn() {
        return certB64Dn;
    }

    public void setCertStrDn(String certStrDn) {
        this.certStrDn = certStrDn;
    }
    public String getCertStrDn() {
        return certStrDn;
    }

    public void setCertIssuer(String certIssuer) {
        this.certIssuer = certIssuer;
    }
    public String getCertIssuer() {
        return certIssuer;
    }

    /**
     * Stores the caller's Date object itself rather than a copy, so later changes to it show
     * through getNotBefore; setNotAfter behaves the same way.
     */
    public void setNotBefore(Date notBefore) {
        this.notBefore = notBefore;
    }
    public Date getNotBefore() {
        return notBefore;
    }

    public void setNotAfter(Date notAfter) {
        this.notAfter = notAfter;
    }
    public Date getNotAfter() {
        return notAfter;
    }

    public void setKeyAlg(Integer keyAlg) {
        this.keyAlg = keyAlg;
    }
    public Integer getKeyAlg() {
        return keyAlg;
    }

    public void setKeyUsage(Integer keyUsage) {
        this.keyUsage = keyUsage;
    }
    public Integer getKeyUsage() {
        return keyUsage;
    }

    public void setCertImprint(String certImprint) {
        this.certImprint = certImprint;
    }
    public String getCertImprint() {
        return certImprint;
    }

    public void setKeyImprint(String keyImprint) {
        this.keyImprint = keyImprint;
    }
    public String getKeyImprint() {
        return keyImprint;
    }

    public void setCertData(String certData) {
        this.certData = certData;
    }
    public String getCertData() {
        return certData;
    }

    public void setCertExtAttr(String certExtAttr) {
        this.certExtAttr = certExtAttr;
    }
    public String getCertExtAttr() {
        return certExtAttr;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }
    public Integer getStatus() {
        return status;
    }

    public void setDelFlag(Integer delFlag) {
        this.delFlag = delFlag;
    }
    public Integer getDelFlag() {
        return delFlag;
    }
}
