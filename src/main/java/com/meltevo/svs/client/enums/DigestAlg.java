/*
 * Pairs each digest choice with a numeric code and a text name, and resolves either one back to a
 * constant. Both lookups scan all constants in order and fall back to DEFAULT instead of throwing
 * or returning null.
 */
package com.meltevo.svs.client.enums;

/**
 * 摘要算法
 */
public enum DigestAlg {
    /** 默认 */
    DEFAULT(-1, ""),

    /** 原文 */
    RAW(7, "RAW"),

    /** MD5 */
    MD5(1, "MD5"),

    /** SHA1 */
    SHA1(2, "SHA1"),

    /** SHA256 */
    SHA256(3, "SHA256"),

    /** SHA384 */
    SHA384(6, "SHA384"),

    /** SHA512 */
    SHA512(4, "SHA512"),

    /** SM3 */
    SM3(5, "SM3"),

    /** SM3WITHSM2 */
    SM3WITHSM2(8, "SM3WITHSM2");

    private int value;
    private String defName;

    private DigestAlg(int value, String name) {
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
     * @return 枚举，找不到返回 DEFAULT
     */
    public static DigestAlg valueOf(int value) {
        // Codes are not in declaration order (SHA512 is 4, SHA384 is 6), so the match uses the
        // stored code, not the ordinal. For example, 6 gives SHA384 and 0 gives DEFAULT.
        for (DigestAlg e : DigestAlg.values()) {
            if (e.value == value) {
                return e;
            }
        }
        return DEFAULT;
    }

    public static DigestAlg nameOf(String defName) {
        // Case-sensitive: "sha256" does not match SHA256 and yields DEFAULT, and a null argument
        // also yields DEFAULT.
        for (DigestAlg e : DigestAlg.values()) {
            if (e.defName.equals(defName)) {
                return e;
            }
        }
        return DEFAULT;
    }
}
