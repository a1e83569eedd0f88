/*
 * Tells whether a signature covers a precomputed hash or the original data, using an integer mode
 * and a short name.
 */
package com.meltevo.svs.client.enums;

public enum OriginMode {
    /** 签名hash数据 */
    HASH_DATA(1, "hash"),
    /** 签名原文 */
    ORI_DATA(0, "ori");

    private int mode;
    private String modeName;

    public int getMode() {
        return mode;
    }

    public String getModeName() {
        return modeName;
    }

    private OriginMode(int mode, String modeName) {
        this.mode = mode;
        this.modeName = modeName;
    }

    /**
     * @return 枚举，找不到返回 ORI_DATA
     */
    public static OriginMode valueOf(int mode) {
        // Any mode other than 1 resolves to ORI_DATA. For example, 0, 2 and -1 are all treated as
        // original-data signing.
        for (OriginMode e : OriginMode.values()) {
            if (e.mode == mode) {
                return e;
            }
        }
        return ORI_DATA;
    }
}
