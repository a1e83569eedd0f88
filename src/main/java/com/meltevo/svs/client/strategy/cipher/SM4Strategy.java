/*
 * Runs SM4 encryption, decryption and key generation for a Svs2ClientHelper.Cipher, choosing CBC
 * or ECB from the text of the algorithm name. Each call builds a new KcSM4 object and gives it the
 * Cipher's padding, key and IV, so this class keeps no state of its own. newCipher fills in the
 * Cipher's fields, and the encrypt and decrypt methods later read them back, so newCipher must run
 * first. Key generation can get its seed from random bytes made on the server through the shared
 * helper instance.
 */
package com.meltevo.svs.client.strategy.cipher;

import com.meltevo.kgsp.core.crypto.KcSM4;
import com.meltevo.kgsp.core.exception.KcException;
import com.meltevo.kgsp.core.util.LogUtil;
import com.meltevo.svs.client.Svs2ClientHelper;
import com.meltevo.svs.client.util.HexUtils;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * SM4算法实现，支持ECB和CBC模式
 */
public class SM4Strategy implements CipherStrategy {
    public SM4Strategy() {
    }

    /**
     * The mode comes from a substring check that ignores case, and CBC is checked first, so a name
     * holding both words runs as CBC. For example, "sm4/cbc/pkcs5" becomes "SM4/CBC/PKCS5" and
     * takes the CBC branch. A name with neither word throws KcException 1205.
     */
    @Override
    public byte[] encrypt(Svs2ClientHelper.Cipher cipher, byte[] oriData) throws KcException {
        if (cipher.name.toUpperCase().contains("CBC")) {
            KcSM4 kcSM4 = new KcSM4("CBC");
            kcSM4.setPaddingMode(cipher.paddingType);
            // A null IV becomes sixteen zero bytes, which is one SM4 block. Encryption and
            // decryption both use this fallback, so they match for a Cipher that has no IV.
            byte[] iv = (cipher.iv == null) ? new byte[16] : cipher.iv;

            return kcSM4.encrypt(oriData, cipher.key, iv);
        }

        if (cipher.name.toUpperCase().contains("ECB")) {
            KcSM4 kcSM4 = new KcSM4("ECB");
            kcSM4.setPaddingMode(cipher.paddingType);
            // ECB does not use cipher.iv here.
            return kcSM4.encrypt(oriData, cipher.key);
        }

        throw new KcException(1205);
    }

    /**
     * Uses the same mode rules as the byte-array form, but the output goes to outputStream instead
     * of being returned.
     */
    @Override
    public void encrypt(Svs2ClientHelper.Cipher cipher, InputStream inputStream, OutputStream outputStream) throws KcException {
        if (cipher.name.toUpperCase().contains("CBC")) {
            KcSM4 kcSM4 = new KcSM4("CBC");
            kcSM4.setPaddingMode(cipher.paddingType);
            byte[] iv = (cipher.iv == null) ? new byte[16] : cipher.iv;

            kcSM4.encrypt(inputStream, outputStream, cipher.key, iv);
            return;
        }

        if (cipher.name.toUpperCase().contains("ECB")) {
            KcSM4 kcSM4 = new KcSM4("ECB");
            kcSM4.setPaddingMode(cipher.paddingType);
            kcSM4.encrypt(inputStream, outputStream, cipher.key);
            return;
        }

        throw new KcException(1205);
    }

    /**
     * Decryption reads the same name, padding, key and IV fields as encryption, so both directions
     * need a Cipher with equal values.
     */
    @Override
    public byte[] decrypt(Svs2ClientHelper.Cipher cipher, byte[] encData) throws KcException {

        if (cipher.name.toUpperCase().contains("CBC")) {
            KcSM4 kcSM4 = new KcSM4("CBC");
            kcSM4.setPaddingMode(cipher.paddingType);

            byte[] iv = (cipher.iv == null) ? new byte[16] : cipher.iv;

            return kcSM4.decrypt(encData, cipher.key, iv);
        }

        if (cipher.name.toUpperCase().contains("ECB")) {
            KcSM4 kcSM4 = new KcSM4("ECB");
            kcSM4.setPaddingMode(cipher.paddingType);
            return kcSM4.decrypt(encData, cipher.key);
        }

        throw new KcException(1205);
    }

    @Override
    public void decrypt(Svs2ClientHelper.Cipher cipher, InputStream inputStream, OutputStream outputStream) throws KcException {

        if (cipher.name.toUpperCase().contains("CBC")) {
            KcSM4 kcSM4 = new KcSM4("CBC");
            kcSM4.setPaddingMode(cipher.paddingType);
            byte[] iv = (cipher.iv == null) ? new byte[16] : cipher.iv;

            kcSM4.decrypt(inputStream, outputStream, cipher.key, iv);
            return;
        }

        if (cipher.name.toUpperCase().contains("ECB")) {
            KcSM4 kcSM4 = new KcSM4("ECB");
            kcSM4.setPaddingMode(cipher.paddingType);

            byte[] iv = (cipher.iv == null) ? new byte[16] : cipher.iv;
            kcSM4.decrypt(inputStream, outputStream, cipher.key, iv);
            return;
        }

        throw new KcException(1205);
    }

    /**
     * Asks the server for 16 random bytes only when the cipher position is at the server, and
     * returns null otherwise. A nonzero errno is logged, then thrown as a KcException with that
     * same code.
     */
    @Override
    public byte[] genSeed() throws KcException {
        byte[] seed = null;
        if (Svs2ClientHelper.getInstance().isCipherPositionAtServer()) {
            Svs2ClientHelper.SvsResultData result = Svs2ClientHelper.getInstance().genRandom(16);
            if (result.m_errno != 0) {
                LogUtil.error("newCipher error! server gen random error, return errno is " + result.m_errno);
                throw new KcException(result.m_errno);
            }
            // Turns the hex text from the server into the seed bytes.
            seed = HexUtils.hexToByteArray(result.m_hexRandom);
        }

        return seed;
    }

    /**
     * The seed is fetched only after the name passes the CBC or ECB check, so an unsupported name
     * fails before any server call. A null seed is passed on to KcSM4 unchanged.
     */
    @Override
    public byte[] generateKey(String algName) throws KcException {
        byte[] seed = null;
        if (algName.toUpperCase().contains("CBC")) {
            seed = this.genSeed();
            KcSM4 kcSM4 = new KcSM4("CBC");
            return kcSM4.generateKey(seed);
        }

        if (algName.toUpperCase().contains("ECB")) {
            seed = this.genSeed();
            KcSM4 kcSM4 = new KcSM4("ECB");
            return kcSM4.generateKey(seed);
        }

        throw new KcException(1205);
    }

    /**
     * Fills the given Cipher in place and sets blockLen to 16 for both modes. CBC sets the IV to
     * sixteen zero bytes, while ECB leaves whatever IV the Cipher already had.
     */
    @Override
    public void newCipher(Svs2ClientHelper.Cipher cipher, byte[] key, String algName, String paddingType) throws KcException {
        if (algName.toUpperCase().contains("CBC")) {
            cipher.key = key;
            cipher.name = algName;
            cipher.paddingType = paddingType;
            cipher.blockLen = 16;
            cipher.iv = new byte[16];
            return;
        }

        if (algName.toUpperCase().contains("ECB")) {
            cipher.key = key;
            cipher.name = algName;
            cipher.paddingType = paddingType;
            cipher.blockLen = 16;
            return;
        }

        throw new KcException(1205);
    }

    /**
     * CBC stores the caller's iv array as given, while ECB ignores the iv argument. A null iv here
     * gets the zero-byte fallback during encryption and decryption.
     */
    @Override
    public void newCipher(Svs2ClientHelper.Cipher cipher, byte[] key, String algName, String paddingType, byte[] iv) throws KcException {
        if (algName.toUpperCase().contains("CBC")) {
            cipher.key = key;
            cipher.name = algName;
            cipher.paddingType = paddingType;
            cipher.blockLen = 16;
            cipher.iv = iv;
            return;
        }
        if (algName.toUpperCase().contains("ECB")) {
            cipher.key = key;
            cipher.name = algName;
            cipher.paddingType = paddingType;
            cipher.blockLen = 16;
            return;
        }

        throw new KcException(1205);
    }
}
