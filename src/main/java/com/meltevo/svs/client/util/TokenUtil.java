/*
 * Builds access tokens of the form appKey.timeStamp.hexDigest, where the digest is the MD5 imprint
 * of appKey, appSecret and timeStamp joined without separators, hex-encoded; the two-argument
 * overload fills in the current time.
 */
package com.meltevo.svs.client.util;

import com.meltevo.kgsp.bc.util.encoders.Hex;
import com.meltevo.kgsp.core.util.ImprintUtil;

public class TokenUtil {

    private static String getMD5(String originString){
        byte[] genImprintBytes = ImprintUtil.genImprintBytes(originString.getBytes(), "MD5");
        return Hex.toHexString(genImprintBytes);
    }

    public static String createToken(String appKey,String appSecret ,String timeStamp){
        String originString = appKey + appSecret + timeStamp;
        String resultString = getMD5(originString);
        return appKey + "." + timeStamp + "." + resultString;
    }

    public static String createToken(String appKey,String appSecret){
        // Whole seconds since the epoch, with integer division dropping the rest: 1700000000999 ms
        // gives 1700000000.
        long timeStamp = System.currentTimeMillis() / 1000;
        return createToken(appKey, appSecret, String.valueOf(timeStamp));
    }

}
