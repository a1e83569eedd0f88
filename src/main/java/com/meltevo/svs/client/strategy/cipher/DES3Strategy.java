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
        if (cipher.name.toUpperCase().contains("CBC")) {
            kcTripleDES = new KcTripleDES("CBC");
            kcTripleDES.setPaddingMode(cipher.paddingType);
            byte[] iv;
            if (cipher.iv == null) {
                iv = new byte[8];
            } else {
                iv = cipher.iv;
            }
            byte[] encData = kcTripleDES.encrypt(oriData, cipher.key, iv);
            return encData;
        } else if (cipher.name.toUpperCase().contains("ECB")){
            kcTripleDES = new KcTripleDES("ECB");
            kcTripleDES.setPaddingMode(cipher.paddingType);
            byte[] encData = kcTripleDES.encrypt(oriData, cipher.key);
            return encData;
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
            if (cipher.iv == null) {
                iv = new byte[8];
            } else {
                iv = cipher.iv;
            }
            byte[] decData = kcTripleDES.decrypt(encData, cipher.key, iv);
            return decData;
        } else if (cipher.name.toUpperCase().contains("ECB")){
            kcTripleDES = new KcTripleDES("ECB");
            kcTripleDES.setPaddingMode(cipher.paddingType);
            byte[] decData = kcTripleDES.decrypt(encData, cipher.key);
            return decData;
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

    public byte[] genSeed() throws KcException {
        byte[] seed = null;
        if (Svs2ClientHelper.getInstance().isCipherPositionAtServer()) {
            Svs2ClientHelper.SvsResultData s = Svs2ClientHelper.getInstance().genRandom(8);
            if (s.m_errno != 0) {
                LogUtil.error("newCipher error! server gen random error, return errno is " + s.m_errno);
                throw new KcException(s.m_errno);
            }
            seed = HexUtils.hexToByteArray(s.m_hexRandom);
        }
        return seed;
    }

    public byte[] generateKey(String algName) throws KcException {
        byte[] sessionKey;
        byte[] seed = null;
        if (algName.toUpperCase().contains("CBC")) {
            seed = this.genSeed();
            KcTripleDES kcTripleDES = new KcTripleDES("CBC");
            sessionKey = kcTripleDES.generateKey(seed);
            return sessionKey;
        } else if (algName.toUpperCase().contains("ECB")){
            KcTripleDES kcTripleDES = new KcTripleDES("ECB");
            sessionKey = kcTripleDES.generateKey(seed);
            return sessionKey;
        } else {
            throw new KcException(1205);
        }
    }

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
