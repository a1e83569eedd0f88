/*
 * Lists key algorithms, separating RSA by key length, each with a numeric code and a text name.
 * valueOf and nameOf search every constant and return UNKNOWN when nothing matches, so callers
 * need not check for null.
 */
package com.meltevo.svs.client.enums;

/**
 * 密钥算法
 */
public enum KeyAlgEnum {

    /** 未知 */
    UNKNOWN(0, ""),

    /** SM2 */
    SM2(1, "SM2"),

    /** RSA1024 */
    RSA1024(2, "RSA1024"),

    /** RSA2048 */
    RSA2048(3, "RSA2048");

    private int value;
    private String defName;

    private KeyAlgEnum(int value, String name) {
        this.value = value;
        this.defName = name;
    }

    public int value() {
        return this.value;
    }

    public String defName() {
        return this.defName;
    }

    /**
     * @return 枚举，找不到返回 unknown
     */
    public static KeyAlgEnum valueOf(int value) {
        // For example, 3 gives RSA2048, and 4 or any other unlisted code gives UNKNOWN.
        for (KeyAlgEnum e : KeyAlgEnum.values()) {
            if (e.value == value) {
                return e;
            }
        }
        return UNKNOWN;
    }

    public static KeyAlgEnum nameOf(String name) {
        // The stored name is the receiver of equals, so a null argument matches nothing and
        // returns UNKNOWN, and matching is case-sensitive ("rsa2048" gives UNKNOWN).
        for (KeyAlgEnum e : KeyAlgEnum.values()) {
            if (e.defName.equals(name)) {
                return e;
            }
        }
        return UNKNOWN;
    }
}
