/*
 * Recovers a PrivateKeyInfo from password-encrypted PKCS#8 bytes. Both pbeDecrypt forms parse the
 * input as an EncryptedPrivateKeyInfo, wrap it, and decrypt it with a decryptor provider built
 * from the password on the shared BC instance. The String form also Base64-decodes its input and
 * Base64-encodes the decrypted structure's encoding. Any exception on the way, from bad Base64
 * through malformed ASN.1 to failed decryption, becomes KcException 100192.
 */
package com.meltevo.kgsp.core.pkcs;

import com.meltevo.kgsp.bc.asn1.pkcs.EncryptedPrivateKeyInfo;
import com.meltevo.kgsp.bc.asn1.pkcs.PrivateKeyInfo;
import com.meltevo.kgsp.bc.jce.provider.BouncyCastleProvider;
import com.meltevo.kgsp.bc.openssl.jcajce.JceOpenSSLPKCS8DecryptorProviderBuilder;
import com.meltevo.kgsp.bc.pkcs.PKCS8EncryptedPrivateKeyInfo;
import com.meltevo.kgsp.bc.util.encoders.Base64;
import com.meltevo.kgsp.core.exception.KcException;

import java.security.Provider;

public class Pkcs8Decryptor {

    /** one provider for every decryption; the project registers none */
    private static final Provider BC = new BouncyCastleProvider();

    @Deprecated
    public static String pbeDecrypt(String b64EncryptedPkcs8, String password) throws KcException {
        try {
            byte[] encryptedPkcs8 = Base64.decode(b64EncryptedPkcs8);
            EncryptedPrivateKeyInfo epkInfo = EncryptedPrivateKeyInfo.getInstance(encryptedPkcs8);
            PKCS8EncryptedPrivateKeyInfo ppk = new PKCS8EncryptedPrivateKeyInfo(epkInfo);
            // setProvider(BC) makes the cipher lookups use that provider instance instead of the
            // globally registered providers.
            PrivateKeyInfo pkinfo = ppk.decryptPrivateKeyInfo(new JceOpenSSLPKCS8DecryptorProviderBuilder().setProvider(BC).build(password.toCharArray()));
            return new String(Base64.encode(pkinfo.getEncoded()));
        } catch (Exception e) {
            throw new KcException(100192, "pkcs8 pbe decrypt failed", e);
        }
    }

    /**
     * Returns the parsed structure and leaves encoding to the caller. The password array is handed
     * on as is, and this method does not clear it.
     */
    public static PrivateKeyInfo pbeDecrypt(byte[] encryptedPkcs8, char[] password) throws KcException{
        try {
            EncryptedPrivateKeyInfo epkInfo = EncryptedPrivateKeyInfo.getInstance(encryptedPkcs8);
            PKCS8EncryptedPrivateKeyInfo ppk = new PKCS8EncryptedPrivateKeyInfo(epkInfo);
            return ppk.decryptPrivateKeyInfo(new JceOpenSSLPKCS8DecryptorProviderBuilder().setProvider(BC).build(password));
        } catch (Exception e) {
            throw new KcException(100192, "pkcs8 pbe decrypt failed", e);
        }
    }



    /**
     * Demo: decrypts an embedded Base64 sample with a fixed password through the String form, and
     * prints the error number and stack trace if that fails.
     */
    public static void main(String[] args) {
        String encp8 = "MIICfTAoBgoqhkiG9w0BDAEBMBoEFAw/K5p1L3K/0s14a+RdSf1SCpnwAgIIAASCAk8ozTJ1N3vFh/+NTKt9CnO05/R3higjzy8Y3+cgDsAmK7XUxNEw0rmCH/HLTByOzs8uhEmNUiPD+OErjlYsZCvRx/TlcDvcFQETfRTtIJouFIoNwU8CMDjz50xmpFu3A+ZiQhwMUci25OGteAD2tve/PW2+yBv1BTIZkP9ZvI3TzIUXETDuhCYJv759/Lq0Nh/Q+2Px2I/TSQeX441W+ZsoKA6jckc8VWOoXAWS6/DU2YNJ95u920Re7ksDG7N3Y4IU5TTzvBWMP8sw2cLnp5grK3XwgriSZbUFEEpaKn8ajqV1NYflzRgn0M5U3cmLHw2QwbHYBKkxnHu4zbvQ9Kn3wOxZF7Us8nz2jVtVhNsfb/ErC0WG/+zCzn7M8ZSdlV2SgyYTf1+81/fzNDDscSt9onRrXEipT4I6VRWodTzXHVDzLIZQNTbT77wWHj8WCO8aQkWA0p+eQsPEgMQ8wu08U/LeZNIqd0Fqhfya02sLWq8fa8naOW/rAtCCvUuRwS49ecKHoN8+pMpMfeSgYs2gvyCyicwZvELK2I+/4rc1UGW9vd4QPfXOiwl2uRxazIVDwvAAEqDlyoRWKAy3LjvVkJbAi/xMV0oM/TymGFwF3a0P7QzmhH8GX5+7DhDD6ExN7PYb6Y8TXwjY0qbW69IOt2KAHiMtxMDMDBB7ZC/+891mQnke8xclVVjsuPMXcFg6kM757wTs0Jvb91QIrptX6noFpRR2s6AWAm9PnSe4SJTi9EI6/TFw1+sCuUJdkbiXr3M8kQpjoX/88r6tm6g=";
        String password = "123456";

        try {
            String p8 = pbeDecrypt(encp8, password);
            System.out.println(p8);
        } catch (KcException e) {
            System.out.println(e.getErrorNo());
            e.printStackTrace();
        }
    }
}
