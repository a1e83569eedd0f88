/*
 * Represents a certificate paired with a key held by an SDF provider, described by key=value text
 * rather than by key material. The provider name, type, id, key index, imprint, algorithm and bit
 * length are kept in fields exposed through getters. parseSdfKey turns text such as {provName="p",
 * provType='t', provId=x, keyIndex=3, b64keyImprint=abc, algName=SM2} into a map and requires six
 * named fields and a numeric keyIndex. The private key getters return null, since the key itself
 * is not exported.
 */
package com.meltevo.kgsp.core.cert;

import com.meltevo.kgsp.bc.cert.X509CertificateHolder;
import com.meltevo.kgsp.bc.crypto.params.AsymmetricKeyParameter;
import com.meltevo.kgsp.core.exception.KcException;

import java.security.PrivateKey;
import java.security.PublicKey;
import java.util.HashMap;
import java.util.Map;

public class KcSDFKeyStore extends KcCertStoreImpl implements KcKeyStore {
    private String provName;
    private String provType;
    private String provId;
    private int keyIndex;
    private byte[] keyImprint;
    private String algName;
    private int keyBitLength;

    /**
     * 无参数构造
     */
    public KcSDFKeyStore() {
    }

    /**
     * 传入证书和密钥
     *
     * @param cert    证书
     * @param keyData SDF密钥字符串
     * @throws KcException 错误码:100134公私钥不匹配
     */
    public KcSDFKeyStore(X509CertificateHolder cert, String keyData) throws KcException {
        this.cert = cert;
        // getBytes uses the platform default charset, and no password is passed for SDF key text.
        loadKeyData(keyData.getBytes(), null);
        if (false == isKeyMatched()) {
            throw new KcException(100134, "sdf cert and key unmatched");
        }
    }

    public String getProvName() {
        return provName;
    }

    public String getProvId() {
        return provId;
    }

    public int getKeyIndex() {
        return keyIndex;
    }

    public String getProvType() {
        return provType;
    }

    public byte[] getKeyImprint() {
        return keyImprint;
    }

    @Override
    public void setCert(X509CertificateHolder cert) throws KcException {
        this.cert = cert;
    }

    @Override
    public PublicKey getJcaPublicKey() throws KcException {
        return null;
    }

    @Override
    public boolean isIssuerOf(X509CertificateHolder child) {
        return false;
    }

    @Override
    public String getKeyAlgName() {
        return this.algName;
    }

    @Override
    public int getKeyBitLength() throws KcException {
        return keyBitLength;
    }

    @Override
    public void setPrivateKey(AsymmetricKeyParameter key) {

    }

    @Override
    public AsymmetricKeyParameter getPrivateKey() {
        // 不支持导出私钥
        return null;
    }

    @Override
    public PrivateKey getJcaPrivateKey() throws KcException {
        // 不支持导出私钥
        return null;
    }

    @Override
    public boolean isKeyMatched() throws KcException {
        return false;
    }


    @Override
    public void loadKeyData(byte[] keyData, char[] password) throws KcException {
    }

    /**
     * 判断是否是sdf格式密钥, 始终返回false
     *
     * @param keyData 密钥字符串
     * @return 是否是sdf格式密钥
     */
    public static boolean isSdfKey(byte[] keyData) {
        return false;
    }

    /**
     * 判断证书和密钥是否匹配, 始终返回false
     *
     * @param cert    X509证书
     * @param keyData SDF密钥字符串
     * @return 是否匹配
     */
    public static boolean isKeyMatched(X509CertificateHolder cert, String keyData) {

        return false;
    }

    /**
     * 解析sdf密钥字符串
     *
     * @param keyData SDF密钥字符串
     * @return SDF密钥字符串中key-value对象
     * @throws KcException 错误码:100003(格式错误或keyIndex非数字), 100133(缺少必要字段)
     */
    protected static Map<String, String> parseSdfKey(byte[] keyData) throws KcException {
        // Decoded with the platform default charset.
        String strKeyData = new String(keyData);
        Map<String, String> map = new HashMap<String, String>();
        try {
            strKeyData = strKeyData.trim();
            // The first and last characters are dropped after trimming, so the text must be
            // wrapped in one pair of delimiters such as braces; input shorter than two characters
            // makes substring throw, reported as 100003.
            strKeyData = strKeyData.substring(1, strKeyData.length() - 1);
            // Commas split entries, so a value that contains a comma is cut into separate entries.
            String[] strKeyDatas = strKeyData.split(",");
            for (int i = 0; i < strKeyDatas.length; i++) {
                // Keys are trimmed, but values are not; an entry without '=' throws index out of
                // range, which becomes 100003.
                String key = strKeyDatas[i].split("=")[0].trim();
                // Only the text between the first and second '=' is kept, so base64 padding like
                // "abc==" comes out as "abc".
                String value = strKeyDatas[i].split("=")[1];
                value = value.replace("\"", "");
                value = value.replace("'", "");
                // A repeated key keeps its last value.
                map.put(key, value);
            }
        } catch (Exception e) {
            throw new KcException(100003, e);
        }
        // 校验参数合法性
        if (null == map.get("provName")
                || null == map.get("provType")
                || null == map.get("provId")
                || null == map.get("keyIndex")
                || null == map.get("b64keyImprint")
                || null == map.get("algName")) {
            // Any one of the six fields missing fails with 100133; other keys are kept in the map
            // unchecked.
            throw new KcException(100133);
        } else {
            try {
                // keyIndex必须是数字
                Integer.parseInt(map.get("keyIndex"));
            } catch (Exception e) {
                throw new KcException(100003, e);
            }
        }
        return map;
    }
}
