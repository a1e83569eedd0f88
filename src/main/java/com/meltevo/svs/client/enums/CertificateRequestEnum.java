/*
 * Maps the integer codes for certificate request layouts to constants, with a lookup back from the
 * code.
 */
package com.meltevo.svs.client.enums;

public enum CertificateRequestEnum {

    /** 非法值 */
    UNKNOWN(0),
    /** 单证书 */
    ONE_CERT(1),
    /** 上海CA 双证书 */
    SH_DUAL_CERT(2),
    /** CFCA SM2 单证书结构生成双密钥对 */
    CFCA_DUAL_CERT(3);

    private int value;

    private CertificateRequestEnum(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }

    public static CertificateRequestEnum valueOf(int value) {
        // Any code with no constant, such as 7 or -1, falls through to UNKNOWN, whose own code is
        // 0, so callers never get null.
        for (CertificateRequestEnum k : values()) {
            if (k.value() == value) {
                return k;
            }
        }
        return UNKNOWN;
    }
}
