/*
 * Holds a symmetric key, an optional IV and an algorithm OID for PKCS#7 content encryption, and
 * encrypts or decrypts with them. Each constructor fills a per-instance name-to-OID map, then asks
 * KcPkcs7ObjIdBlockCipherFactory for the KcBlockCipher that matches the OID. Two of the
 * constructors also generate the key, and they generate an IV only in CBC mode. encrypt and
 * decrypt use that cipher and choose the IV-less call when iv is null. They fall back to a
 * caller-supplied PaddedBufferedBlockCipher only when kcBlockCipher is null.
 */
package com.meltevo.kgsp.svs.pkcs7;

import com.meltevo.kgsp.bc.asn1.ASN1ObjectIdentifier;
import com.meltevo.kgsp.bc.asn1.gm.GMObjectIdentifiers;
import com.meltevo.kgsp.bc.asn1.nist.NISTObjectIdentifiers;
import com.meltevo.kgsp.bc.asn1.oiw.OIWObjectIdentifiers;
import com.meltevo.kgsp.bc.asn1.pkcs.PKCSObjectIdentifiers;
import com.meltevo.kgsp.bc.crypto.InvalidCipherTextException;
import com.meltevo.kgsp.bc.crypto.paddings.PaddedBufferedBlockCipher;
import com.meltevo.kgsp.core.crypto.KcBlockCipher;
import com.meltevo.kgsp.core.crypto.KcCipherFactory;
import com.meltevo.kgsp.core.exception.KcException;
import com.meltevo.kgsp.svs.exception.KcSvsPkcs7Exception;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class KcSvsCipherWrapper {
    /**
     * Assigned by each constructor from the factory. When it is null, encrypt and decrypt use
     * blockCipher instead, which must then have been supplied through setBlockCipher.
     */
    KcBlockCipher kcBlockCipher;

    /**
     * 原来BC使用的加密类
     */
    private PaddedBufferedBlockCipher blockCipher;

    /**
     * 密钥
     */
    private byte[] key;

    /**
     * 初始向量
     */
    private byte[] iv;

    /**
     * 加密算法OID
     */
    private ASN1ObjectIdentifier algId;

    /**
     * 加密算法名称
     */
    private String name;

    /**
     * 算法名称和 ASN1ObjectIdentifier 映射
     */
    private Map<String, ASN1ObjectIdentifier> name2AlgId = new HashMap<String, ASN1ObjectIdentifier>();

    /**
     * @param key    密钥
     * @param iv     初始向量
     * @param algId  加密算法OID
     * @throws KcSvsPkcs7Exception
     */
    public KcSvsCipherWrapper(byte[] key, byte[] iv, ASN1ObjectIdentifier algId) throws KcSvsPkcs7Exception {
        // Key and IV are stored as given, with no length check against the algorithm. A null iv
        // makes encrypt and decrypt use the key-only cipher calls.
        initName2AlgId();

        KcCipherFactory kcCipherFactory = new KcPkcs7ObjIdBlockCipherFactory();
        try {
            // The factory either returns a cipher or throws, so after this line kcBlockCipher is
            // non-null. A failure keeps its error number in the wrapping KcSvsPkcs7Exception.
            kcBlockCipher = (KcBlockCipher)kcCipherFactory.getCipher(algId.getId());
        } catch (KcException e) {
            throw new KcSvsPkcs7Exception(e.getErrorNo(), e);
        }
        this.key = key;
        this.iv = iv;
        this.algId = algId;
    }

    /**
     * 产生 密钥和初始向量
     * 密钥的长度根据 algName 确定
     * 如果是 ECB 模式则没有初始向量
     * @param algName   加密算法名称 目前支持 DES_EDE3_CBC DES_EDE3_ECB AES256_CBC AES256_ECB SM4_ECB SM4_CBC
     * @throws KcSvsPkcs7Exception
     */
    public KcSvsCipherWrapper(String algName) throws KcSvsPkcs7Exception {
        initName2AlgId();
        // Lookup is case-sensitive and limited to the six names in initName2AlgId. For example,
        // "SM4_CBC" maps to GMObjectIdentifiers.sms4_cbc, while "sm4_cbc" fails with error 150100
        // before any cipher is built.
        ASN1ObjectIdentifier algId = name2AlgId.get(algName);
        if (algId == null) {
            throw new KcSvsPkcs7Exception(150100, "unknown cipher algorithm " + algName);
        }
        KcCipherFactory kcCipherFactory = new KcPkcs7ObjIdBlockCipherFactory();
        try {
            kcBlockCipher = (KcBlockCipher)kcCipherFactory.getCipher(algId.getId());
        } catch (KcException e) {
            throw new KcSvsPkcs7Exception(e.getErrorNo(), e);
        }
        // The key length is whatever the chosen cipher's generateKey produces.
        key = kcBlockCipher.generateKey();
        // Only a mode reported as exactly "CBC" gets an IV. ECB leaves iv null, which later
        // selects the key-only encrypt and decrypt overloads.
        if (kcBlockCipher.getAlgMode().equals("CBC"))
            iv = kcBlockCipher.generateIV();
        this.algId = algId;
    }

    /**
     * 产生密钥和 初始向量
     * 密钥的长度根据 algId 确定
     * 如果是 ECB 模式则没有初始向量
     * @param algId 加密算法
     * @throws KcSvsPkcs7Exception
     */
    public KcSvsCipherWrapper(ASN1ObjectIdentifier algId) throws KcSvsPkcs7Exception {
        initName2AlgId();
        KcCipherFactory kcCipherFactory = new KcPkcs7ObjIdBlockCipherFactory();
        try {
            kcBlockCipher = (KcBlockCipher)kcCipherFactory.getCipher(algId.getId());
        } catch (KcException e) {
            throw new KcSvsPkcs7Exception(e.getErrorNo(), e);
        }
        // Key and IV are generated as in the name-based constructor. Here, though, an OID outside
        // the factory's list fails inside getCipher rather than at a map lookup.
        key = kcBlockCipher.generateKey();
        if (kcBlockCipher.getAlgMode().equals("CBC"))
            iv = kcBlockCipher.generateIV();
        this.algId = algId;
    }

    /**
     * 初始化 name2AlgId
     */
    private void initName2AlgId() {
        // Filled anew for each instance. These keys are the only names the name-based constructor
        // accepts.
        name2AlgId.put("DES_EDE3_CBC", PKCSObjectIdentifiers.des_EDE3_CBC);
        name2AlgId.put("DES_EDE3_ECB", OIWObjectIdentifiers.desEDE);
        name2AlgId.put("AES256_CBC", NISTObjectIdentifiers.id_aes256_CBC);
        name2AlgId.put("AES256_ECB", NISTObjectIdentifiers.id_aes256_ECB);
        name2AlgId.put("SM4_ECB", GMObjectIdentifiers.sms4_ecb);
        name2AlgId.put("SM4_CBC", GMObjectIdentifiers.sms4_cbc);
    }

    public PaddedBufferedBlockCipher getBlockCipher() {
        return blockCipher;
    }

    public void setBlockCipher(PaddedBufferedBlockCipher blockCipher) {
        this.blockCipher = blockCipher;
    }

    public byte[] getKey() {
        return key;
    }

    public void setKey(byte[] key) {
        this.key = key;
    }

    public byte[] getIv() {
        return iv;
    }

    /**
     * Setting null switches encrypt and decrypt to the key-only calls, even for a CBC cipher.
     */
    public void setIv(byte[] iv) {
        this.iv = iv;
    }

    public ASN1ObjectIdentifier getAlgId() {
        return algId;
    }

    /**
     * Changes only the stored OID; kcBlockCipher stays the cipher chosen at construction.
     */
    public void setAlgId(ASN1ObjectIdentifier algId) {
        this.algId = algId;
    }

    public String getName() {
        return name;
    }

    /**
     * No constructor sets name, so getName returns null until this setter is called.
     */
    public void setName(String name) {
        this.name = name;
    }


    /**
     * 用 blockCipher 类加密数据
     * @param plainData    明文数据
     * @return  密文
     * @throws KcSvsPkcs7Exception
     */
    private byte[] encryptBlockCipher(byte[] plainData) throws KcSvsPkcs7Exception {

        // getOutputSize gives the room needed for the input plus padding. processBytes returns how
        // many bytes it wrote, and doFinal writes the rest starting at that offset.
        int cipherTxtLen = blockCipher.getOutputSize(plainData.length);
        byte[] cipherTxt = new byte[cipherTxtLen];
        int len = blockCipher.processBytes(plainData, 0, plainData.length, cipherTxt, 0);
        try {
            blockCipher.doFinal(cipherTxt, len);
        } catch (InvalidCipherTextException e) {
            throw new KcSvsPkcs7Exception(150100, "encrypt error", e);
        }
        return cipherTxt;
    }

    /**
     * 用 blockCipher 类 解密数据
     * @param cipherData 密文
     * @return 明文
     * @throws KcSvsPkcs7Exception
     */
    private byte[] decryptBlockCipher(byte[] cipherData) throws KcSvsPkcs7Exception {
        // For decryption this size is an upper bound, because the padding length is known only
        // once doFinal has removed it.
        int cipherTxtLen = blockCipher.getOutputSize(cipherData.length);
        byte[] cipherTxt = new byte[cipherTxtLen];
        int len = blockCipher.processBytes(cipherData, 0, cipherData.length, cipherTxt, 0);
        try {
            // Adding doFinal's count gives the true plaintext length. For example, 32 ciphertext
            // bytes whose last block carries 4 padding bytes give len 28, so the copy below keeps
            // 28 bytes.
            len += blockCipher.doFinal(cipherTxt, len);
        } catch (InvalidCipherTextException e) {
            throw new KcSvsPkcs7Exception(150100, "encrypt error", e);
        }
        // 去掉填充后剩余的空间
        return Arrays.copyOf(cipherTxt, len);
    }

    /**
     * 加密数据
     * @param plainData 明文数据
     * @return 密文
     * @throws KcSvsPkcs7Exception
     */
    public byte[] encrypt(byte[] plainData) throws KcSvsPkcs7Exception {
        if (kcBlockCipher != null)
            try {
                // A KcException from the cipher is rewrapped with error code 150100.
                if (iv == null)
                    return kcBlockCipher.encrypt(plainData, key);
                else
                    return kcBlockCipher.encrypt(plainData, key, iv);
            } catch (KcException e) {
                throw new KcSvsPkcs7Exception(150100, "encrypt error", e);
            }
        else
            return encryptBlockCipher(plainData);
    }

    /**
     * 解密数据
     * @param cipherData 密文
     * @return 明文
     * @throws KcSvsPkcs7Exception
     */
    public byte[] decrypt(byte[] cipherData) throws KcSvsPkcs7Exception {
        if (kcBlockCipher != null) {
            try {
                // Mirrors encrypt: the IV-less overload when iv is null, otherwise the IV
                // overload.
                if (iv == null)
                    return kcBlockCipher.decrypt(cipherData, key);
                else
                    return kcBlockCipher.decrypt(cipherData, key, iv);
            } catch (KcException e) {
                throw new KcSvsPkcs7Exception(150100, "encrypt error", e);
            }
        } else {
            // Reached only when kcBlockCipher is null. Nothing in this class initialises
            // blockCipher, so the caller must have set and configured it.
            return decryptBlockCipher(cipherData);
        }
    }

}
