/*
 * A shared static map from cipher-and-mode strings to strategy objects, filled once when the class
 * loads.
 */
package com.meltevo.svs.client.strategy.cipher;

import java.util.HashMap;
import java.util.Map;

public class CipherMap {

    public static Map<String, CipherStrategy> map = new HashMap<>();

    static {
        // Each key gets its own instance, and the CBC and ECB entries use the same strategy class,
        // so only the key records the mode. An unlisted key returns null from get.
        map.put("SM4_CBC", new SM4Strategy());
        map.put("SM4_ECB", new SM4Strategy());
        map.put("3DES_CBC", new DES3Strategy());
        map.put("AES256_CBC", new AES256Strategy());
        map.put("AES256_ECB", new AES256Strategy());
    }
}
