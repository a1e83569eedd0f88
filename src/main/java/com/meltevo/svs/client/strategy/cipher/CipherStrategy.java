package com.meltevo.svs.client.strategy.cipher;

import com.meltevo.kgsp.core.exception.KcException;
import com.meltevo.svs.client.Svs2ClientHelper;

import java.io.InputStream;
import java.io.OutputStream;

public interface CipherStrategy {
    /**
     * 数据加密
     * @param cipher 对象
     * @param oriData 原始数据
     * @return 加密数据
     */
    byte[] encrypt(Svs2ClientHelper.Cipher cipher, byte[] oriData) throws KcException;

    void encrypt(Svs2ClientHelper.Cipher cipher, InputStream in, OutputStream out) throws KcException;

    /**
     * 数据解密
     * @param cipher 对象
     * @param encData 加密数据
     * @return 原始数据
     */
    byte[] decrypt(Svs2ClientHelper.Cipher cipher, byte[] encData) throws KcException;

    void decrypt(Svs2ClientHelper.Cipher cipher, InputStream in, OutputStream out) throws KcException;

    /**
     * 随机数,AES256随机数长度为16, 3DES随机数长度为8
     * @return 随机数
     */
    byte[] genSeed() throws KcException;

    /**
     * 生成会话密钥
     * @return 会话密钥
     */
    byte[] generateKey(String algName) throws KcException;

    void newCipher(Svs2ClientHelper.Cipher cipher, byte[] key, String algName, String padding) throws KcException;

    void newCipher(Svs2ClientHelper.Cipher cipher, byte[] key, String algName, String padding, byte[] iv) throws KcException;
}
