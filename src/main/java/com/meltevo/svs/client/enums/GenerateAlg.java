/*
 * Links each key-generation algorithm to a numeric key and a name, held in public fields, with
 * lookups that fall back to UNKNOWN. For example, keyOf(60) gives SM2 and keyOf(55) gives UNKNOWN.
 */
package com.meltevo.svs.client.enums;

public enum GenerateAlg {
    UNKNOWN(0, "unknown"), RSA(50,"RSA"), SM2(60,"SM2"),ECC(70,"ECC");

    /** 算法值 */
    public int key;

    /** 名称 */
    public String name;

    private GenerateAlg(int key, String name) {
        this.key = key;
        this.name = name;
    }

    /**
     *
     * @return 枚举，找不到返回 unknown
     */
    public static GenerateAlg keyOf(int key) {
        for (GenerateAlg alg: GenerateAlg.values()) {
            if (key == alg.key) {
                return alg;
            }
        }
        return UNKNOWN;
    }

    /**
     *
     * @return 枚举，找不到返回 unknown
     */
    public static GenerateAlg nameOf(String name) {
        for (GenerateAlg alg: GenerateAlg.values()) {
            // The argument is the receiver of equals, so a null name throws NullPointerException
            // here instead of returning UNKNOWN.
            if (name.equals(alg.name)) {
                return alg;
            }
        }
        return UNKNOWN;
    }

}
