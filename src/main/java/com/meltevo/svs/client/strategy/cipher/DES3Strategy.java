/*
 * Implements the symmetric-cipher strategy for Triple DES through KcTripleDES, using an 8-byte
 * block and IV. newCipher loads the key, name, padding, block length 8 and, for CBC, an IV into a
 * caller-owned Svs2ClientHelper.Cipher. The encrypt and decrypt overloads read those fields back
 * and construct a new KcTripleDES on each call, so the strategy keeps no state. The mode comes
 * from a case-insensitive search for "CBC" before "ECB", and any other name raises KcException
 * 1205. KcTripleDES is built from the mode string alone; no key size is passed.
 */
package com.meltevo.svs.client.strategy.cipher;

import com.meltevo.kgsp.core.crypto.KcTripleDES;
import com.meltevo.kgsp.core.exception.KcException;
import com.meltevo.kgsp.core.util.LogUtil;
import com.meltevo.svs.client.Svs2ClientHelper;
import com.meltevo.svs.client.util.HexUtils;

import java.io.InputStream;
import java.io.OutputStream;

public class DES3Strategy implements CipherStrategy {

    public byte[] encrypt(Svs2ClientHelper.Cipher cipher, byte[] oriData) throws KcException {
        KcTripleDES kcTripleDES = null;
        // Upper-casing makes "3des_cbc" and "3DES_CBC" equivalent. A name holding both substrings
        // takes the CBC branch because that branch is tested first, and a null name throws
        // NullPointerException.
        if (cipher.name.toUpperCase().contains("CBC")) {
            kcTripleDES = new KcTripleDES("CBC");
            kcTripleDES.setPaddingMode(cipher.paddingType);
            byte[] iv;
            // A missing IV defaults to 8 zero bytes, the 3DES block size, which is the same
            // default the four-argument newCipher stores.
            if (cipher.iv == null) {
                iv = new byte[8];
            } else {
                iv = cipher.iv;
            }
            return kcTripleDES.encrypt(oriData, cipher.key, iv);
        } else if (cipher.name.toUpperCase().contains("ECB")){
            kcTripleDES = new KcTripleDES("ECB");
            kcTripleDES.setPaddingMode(cipher.paddingType);
            // ECB uses no IV, so any value in cipher.iv is ignored.
            return kcTripleDES.encrypt(oriData, cipher.key);
        } else {
            throw new KcException(1205);
        }
    }

    @Override
    public void encrypt(Svs2ClientHelper.Cipher cipher, InputStream inputStream,
            OutputStream outputStream) throws KcException {
        KcTripleDES kcTripleDES = null;
        if (cipher.name.toUpperCase().contains("CBC")) {
            kcTripleDES = new KcTripleDES("CBC");
            kcTripleDES.setPaddingMode(cipher.paddingType);
            byte[] iv;
            if (cipher.iv == null) {
                iv = new byte[8];
            } else {
                iv = cipher.iv;
            }
            // KcTripleDES reads and writes the streams itself; this method returns no data and
            // closes neither stream.
            kcTripleDES.encrypt(inputStream, outputStream, cipher.key, iv);
            return;
        } else if (cipher.name.toUpperCase().contains("ECB")){
            kcTripleDES = new KcTripleDES("ECB");
            kcTripleDES.setPaddingMode(cipher.paddingType);
            kcTripleDES.encrypt(inputStream, outputStream, cipher.key);
            return;
        } else {
            throw new KcException(1205);
        }
    }

    public byte[] decrypt(Svs2ClientHelper.Cipher cipher, byte[] encData) throws KcException {
        KcTripleDES kcTripleDES = null;
        if (cipher.name.toUpperCase().contains("CBC")) {
            kcTripleDES = new KcTripleDES("CBC");
            kcTripleDES.setPaddingMode(cipher.paddingType);
            byte[] iv;
            // Decryption repeats the encryption default, so data encrypted with a null IV, and
            // therefore with zero bytes, decrypts under the same zero IV.
            if (cipher.iv == null) {
                iv = new byte[8];
            } else {
                iv = cipher.iv;
            }
            return kcTripleDES.decrypt(encData, cipher.key, iv);
        } else if (cipher.name.toUpperCase().contains("ECB")){
            kcTripleDES = new KcTripleDES("ECB");
            kcTripleDES.setPaddingMode(cipher.paddingType);
            return kcTripleDES.decrypt(encData, cipher.key);
        } else {
            throw new KcException(1205);
        }
    }

    @Override
    public void decrypt(Svs2ClientHelper.Cipher cipher, InputStream inputStream,
            OutputStream outputStream) throws KcException {
        KcTripleDES kcTripleDES = null;
        if (cipher.name.toUpperCase().contains("CBC")) {
            kcTripleDES = new KcTripleDES("CBC");
            kcTripleDES.setPaddingMode(cipher.paddingType);
            byte[] iv;
            if (cipher.iv == null) {
                iv = new byte[8];
            } else {
                iv = cipher.iv;
            }
            kcTripleDES.decrypt(inputStream, outputStream, cipher.key, iv);
            return;
        } else if (cipher.name.toUpperCase().contains("ECB")){
            kcTripleDES = new KcTripleDES("ECB");
            kcTripleDES.setPaddingMode(cipher.paddingType);
            kcTripleDES.decrypt(inputStream, outputStream, cipher.key);
            return;
        } else {
            throw new KcException(1205);
        }
    }

    /**
     * Calls genRandom(8) on the server only when the helper places key generation at the server;
     * otherwise it returns null. A non-zero errno is logged and rethrown as a KcException with
     * that code, and a successful reply is hex-decoded into the seed.
     */
    public byte[] genSeed() throws KcException {
        byte[] seed = null;
        if (Svs2ClientHelper.getInstance().isCipherPositionAtServer()) {
            Svs2ClientHelper.SvsResultData result = Svs2ClientHelper.getInstance().genRandom(8);
            if (result.m_errno != 0) {
                LogUtil.error("newCipher error! server gen random error, return errno is " + result.m_errno);
                throw new KcException(result.m_errno);
            }
            seed = HexUtils.hexToByteArray(result.m_hexRandom);
        }
        return seed;
    }

    /**
     * In CBC mode the seed from genSeed, which may be null, is passed to KcTripleDES.generateKey.
     * The ECB branch does not call genSeed, so it always passes a null seed and never contacts the
     * server, whatever the cipher position.
     */
    public byte[] generateKey(String algName) throws KcException {
        byte[] seed = null;
        if (algName.toUpperCase().contains("CBC")) {
            seed = this.genSeed();
            KcTripleDES kcTripleDES = new KcTripleDES("CBC");
            return kcTripleDES.generateKey(seed);
        } else if (algName.toUpperCase().contains("ECB")){
            KcTripleDES kcTripleDES = new KcTripleDES("ECB");
            return kcTripleDES.generateKey(seed);
        } else {
            throw new KcException(1205);
        }
    }

    /**
     * Writes into the caller's Cipher. CBC installs a fresh 8-byte zero IV, while ECB keeps
     * whatever cipher.iv held before. Unknown names throw KcException 1205 before any field
     * changes.
     */
    public void newCipher(Svs2ClientHelper.Cipher cipher, byte[] key, String algName, String padding) throws KcException{
        if (algName.toUpperCase().contains("CBC")) {
            cipher.key = key;
            cipher.name = algName;
            cipher.paddingType = padding;
            cipher.blockLen = 8;
            cipher.iv = new byte[8];
        } else if (algName.toUpperCase().contains("ECB")){
            cipher.key = key;
            cipher.name = algName;
            cipher.paddingType = padding;
            cipher.blockLen = 8;
        } else {
            throw new KcException(1205);
        }

    }

    /**
     * As the four-argument form, but CBC stores the passed iv reference unchanged, with no length
     * check. A null iv makes the encrypt and decrypt methods use 8 zero bytes instead.
     */
    public void newCipher(Svs2ClientHelper.Cipher cipher, byte[] key, String algName, String padding, byte[] iv) throws KcException{
        if (algName.toUpperCase().contains("CBC")) {
            cipher.key = key;
            cipher.name = algName;
            cipher.paddingType = padding;
            cipher.blockLen = 8;
            cipher.iv = iv;
        } else if (algName.toUpperCase().contains("ECB")){
            cipher.key = key;
            cipher.name = algName;
            cipher.paddingType = padding;
            cipher.blockLen = 8;
        } else {
            throw new KcException(1205);
        }
    }
}
