/*
 * Adapts the library's encryptor type to the SVS client service. encrypt asks the service to
 * encrypt under a certificate selected by its hexadecimal serial, and decrypt asks it to decrypt
 * with a private key found by certId or, failing that, by serial. When a Base64 certificate is
 * given, the constructors parse it into the encryption cert store. hexSn is either derived from
 * that certificate or supplied by the caller.
 */
package com.meltevo.crypto;

import com.meltevo.kgsp.bc.util.encoders.Base64;
import com.meltevo.kgsp.core.cert.KcCertStore;
import com.meltevo.kgsp.core.cert.KcCertStoreFactory;
import com.meltevo.kgsp.core.crypto.KcEncryptor;
import com.meltevo.kgsp.core.exception.KcException;
import com.meltevo.kgsp.core.util.StringUtil;
import com.meltevo.svs.client.Svs2ClientHelper;
import com.meltevo.svs.client.enums.CertFindTypeEnum;
import com.meltevo.svs.exception.Svs2ClientException;
import com.meltevo.util.LogUtilPlus;

/**
 * SVS客户端加密器
 */
public class SvsClientEncryptor extends KcEncryptor {
    private String certId;
    private String certBase64;
    private String b64EvpData;
    /**
     * The uppercase hex serial selects the certificate for encryption, and it selects the private
     * key when certId is empty.
     */
    private String hexSn;

    public SvsClientEncryptor(String certId, String certBase64, String b64EvpData) throws KcException {
        this.certId = certId;
        this.certBase64 = certBase64;
        this.b64EvpData = b64EvpData;
        // With a certificate given, the serial is derived from it, so serial 3054 becomes "BEE";
        // without one, hexSn stays null.
        if (StringUtil.isNotEmpty(certBase64)) {
            KcCertStore certStore = KcCertStoreFactory.createCertStore(Base64.decode(certBase64));
            setEncCertStore(certStore);
            this.hexSn = certStore.getCert().getSerialNumber().toString(16).toUpperCase();
        }
    }

    public SvsClientEncryptor(String certId, String certBase64, String b64EvpData, String hexSn)
            throws KcException {
        this.certId = certId;
        this.certBase64 = certBase64;
        this.b64EvpData = b64EvpData;
        // In this constructor hexSn is taken from the caller as is, even when a certificate is
        // also parsed.
        this.hexSn = hexSn;
        if (StringUtil.isNotEmpty(certBase64)) {
            KcCertStore certStore = KcCertStoreFactory.createCertStore(Base64.decode(certBase64));
            setEncCertStore(certStore);
        }
    }

    public byte[] encrypt(byte[] oriData) {
        Svs2ClientHelper.SvsResultData resultData;
        try {
            // Falls back to the serial of the inherited encCert when hexSn is empty.
            String sn = StringUtil.isEmpty(hexSn)
                    ? this.encCert.getSerialNumber().toString(16).toUpperCase()
                    : hexSn;
            resultData = Svs2ClientHelper.getInstance().publicKeyEncryptEx(oriData, sn,
                    CertFindTypeEnum.HEX_SN, this.certBase64, null);
            // A nonzero error code becomes an exception that is caught below, so a reported error
            // is logged and null is returned instead of being thrown.
            if (resultData.m_errno != 0) {
                throw new Svs2ClientException(resultData.m_errno);
            }

        } catch (Svs2ClientException e) {
            LogUtilPlus.error(e.getMessage());
            return null;
        }
        // The service returns Base64 text, which is decoded here into raw ciphertext bytes.
        return Base64.decode(resultData.m_b64EncData);
    }

    public byte[] decrypt(byte[] bytes) {
        // certId takes priority, and the ciphertext is sent as Base64. Without either identifier,
        // null is returned.
        if (StringUtil.isNotEmpty(certId)) {
            return Svs2ClientHelper.getInstance().privateKeyDecryptEx(Base64.toBase64String(bytes),
                    certId);

        } else if (StringUtil.isNotEmpty(hexSn)) {
            return Svs2ClientHelper.getInstance().cdbPrivateKeyDecryptBySn(bytes, hexSn).m_originData;
        } else {
            return null;
        }
    }
}
