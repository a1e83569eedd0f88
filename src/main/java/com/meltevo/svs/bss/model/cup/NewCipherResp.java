/*
 * Response for obtaining a session key: base64 key data plus algorithm name and key type strings,
 * each set and read on its own with no checks between them.
 */
package com.meltevo.svs.bss.model.cup;

import com.meltevo.svs.bss.model.BaseRespModel;

/**
 * 银联-获取会话密钥反参
 */
public class NewCipherResp extends BaseRespModel {
    /**
     * 会话密钥
     */
    private String b64CipherData;
    /**
     * 算法名称
     */
    private String algName;
    /**
     * 密钥类型
     */
    private String keyType;

    public String getB64CipherData() {
        return b64CipherData;
    }

    public void setB64CipherData(String b64CipherData) {
        this.b64CipherData = b64CipherData;
    }

    public String getAlgName() {
        return algName;
    }

    public void setAlgName(String algName) {
        this.algName = algName;
    }

    public String getKeyType() {
        return keyType;
    }

    /**
     * Free-form string; no set of allowed key types is enforced here.
     */
    public void setKeyType(String keyType) {
        this.keyType = keyType;
    }
}
