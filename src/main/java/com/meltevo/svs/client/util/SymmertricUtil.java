/*
 * Reports whether an algorithm name matches a fixed list of symmetric cipher names.
 */
package com.meltevo.svs.client.util;

import java.util.ArrayList;
import java.util.List;

public class SymmertricUtil {

    /**
     * Filled once by the static block; nothing else in this class changes it.
     */
    private static List<String> symmertricList = new ArrayList<>();

    static {
        symmertricList.add("SM4_ECB");
        symmertricList.add("SM4_CBC");
        symmertricList.add("SM1_ECB");
        symmertricList.add("SM1_CBC");
        symmertricList.add("DES_EDE3_CBC");
        symmertricList.add("DES_EDE3_ECB");
        symmertricList.add("3DES_CBC");
        symmertricList.add("3DES_ECB");
        symmertricList.add("DES");
        symmertricList.add("AES256_ECB");
        symmertricList.add("AES256_CBC");
    }

    public static Boolean isSymmertric(String algorithm){
        Boolean isSymmertric = false;
        for (String symmertric:symmertricList) {
            // Tests whether the argument is a substring of an entry, not whether it equals one, so
            // "ECB" or "SM4" returns true; a null argument throws NullPointerException.
            if(symmertric.contains(algorithm)){
                isSymmertric = true;
                break;
            }
        }
        return isSymmertric;
    }
}
