/*
 * Declares the client contract for signing and verification, digital envelopes, symmetric
 * encryption and hashing. Many operations share one parameter shape: the input data, a digest
 * algorithm name, a key id and key identifier, an options map and trailing string varargs. Every
 * operation above the last three declares throws Exception, so callers must handle any failure as
 * a checked exception. Sign methods return a String, verify methods return a boolean, and the
 * envelope-opening, encryptOrDecrypt and digest methods return raw bytes. attachedVerify is
 * overloaded: one form takes only the combined Base64 value plus string flags, the other the full
 * parameter set. encryptOrDecrypt chooses its direction from a single boolean.
 */
package com.meltevo.svs.client.service;

import java.util.Map;

/**
 * 签名验签服务
 *
 */
public interface SignServer {
    // ====================签名验签方法================

    /**
     * 原文签名接口
     */
    String rawSign(final byte[] plainData, final String digestAlg, final String keyId,
            final String keyIdentify, final Map<String, String> options, final String... extra)
            throws Exception;

    /**
     * 原文验签接口
     */
    boolean rawVerify(final byte[] plainData, final String digestAlg, final String keyId,
            final String signValue, final String keyIdentify, final Map<String, String> options,
            final String... extra) throws Exception;

    /**
     * 分离式签名接口
     */
    String detachedSign(final byte[] plainData, final String digestAlg, final String keyId,
            final String keyIdentify, final Map<String, String> options, final String... extra)
            throws Exception;

    /**
     * 分离式验签接口
     */
    boolean detachedVerify(final byte[] plainData, final String digestAlg, final String keyId,
            final String signValue, final String keyIdentify, final Map<String, String> options,
            final String... extra) throws Exception;

    /**
     * 原文参数签名接口
     */
    String attachedSign(final byte[] attachedData, final String digestAlg, final String keyId,
            final String keyIdentify, final Map<String, String> options, final String... extra)
            throws Exception;

    /**
     * 原文参数验签接口
     *
     * @param signValue
     *            原文数据和签名后的数据(Base64编码后的)
     */
    boolean attachedVerify(final String signValue, final String... flags) throws Exception;

    /**
     * 原文参数验签接口
     *
     * @param signValue
     *            原文数据和签名后的数据(Base64编码后的)
     */
    boolean attachedVerify(final String signValue, final String digestAlg, final String keyId,
            final String keyIdentify, final Map<String, String> options, final String... extra)
            throws Exception;

    // ==============数字信封=====================

    /**
     * 制作加密信封
     */
    byte[] makeEnvelope(final byte[] plainData, final String digestAlg, final String keyId,
            final String keyIdentify, final Map<String, String> options, final String... extra)
            throws Exception;

    /**
     * 解加密信封
     *
     * @param envelope
     *            信封数据（Base64编码后的）
     */
    byte[] decryptEnvelope(final String envelope, final String keyId, final String keyIdentify,
            final Map<String, String> options, final String... extra) throws Exception;

    /**
     * 制作签名加密信封
     */
    String makeEnvelopeWithSign(final byte[] plainData, final String digestAlg, final String keyId,
            final String keyIdentify, final String keyIdSign, final Map<String, String> options,
            final String... extra) throws Exception;

    /**
     * 解签名加密信封
     */
    byte[] decryptEnvelopeWithVerifySign(final String envelopeWithSign, final String keyId,
            final String keyIdentify, final String certIdentify, final Map<String, String> options,
            final String... extra) throws Exception;

    // ======================加解密===========================

    /**
     * 加解密接口
     *
     * @param oriData
     *            原文数据
     */
    byte[] encryptOrDecrypt(final byte[] oriData, final String keyId, final String algName,
            final boolean encryptOrDecryp, final Map<String, String> options,
            final String... extra) throws Exception;

    // ====================其它功能函数===============
    byte[] digest(final byte[] oriData, final String digestAlg, final Map<String, String> options,
            final String... extra) throws Exception;

    /**
     * Unlike every other method in this interface, the three helpers below declare no checked
     * exception, so an implementation can report failure only through its return value or an
     * unchecked exception. setUserId maps a String to bytes, isEmpty returns a boolean for a
     * String, and setHashAlgorithm returns a String; what each computes is left to the
     * implementation.
     */
    byte[] setUserId(String userId);

    boolean isEmpty(String str);

    String setHashAlgorithm(String hashAlgorithm);

}
