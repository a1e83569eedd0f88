/*
 * Creates SVS client signers from a fixed digest algorithm, Base64 certificate and SM2 flag. When
 * a certificate is present, create first checks that its serial number matches the requested hex
 * serial, ignoring case, and then returns a new SvsClientSigner built from the stored settings.
 */
package com.meltevo.crypto;

import com.meltevo.kgsp.bc.cert.X509CertificateHolder;
import com.meltevo.kgsp.bc.util.encoders.Base64;
import com.meltevo.kgsp.core.crypto.KcSigner;
import com.meltevo.kgsp.core.exception.KcException;
import com.meltevo.kgsp.core.util.StringUtil;
import com.meltevo.kgsp.svs.pkcs7.KcSvsSignerFactory;
import com.meltevo.svs.client.enums.DigestAlg;
import com.meltevo.svs.exception.Svs2ClientException;
import com.meltevo.util.LogUtilPlus;

import java.io.IOException;
import java.util.Locale;

/**
 * SVS客户端签名工厂类
 */
public class SvsClientSignerFactory implements KcSvsSignerFactory {
    private String b64Cert;
    private DigestAlg digestAlg;
    private Boolean isSm2Cert;

    public SvsClientSignerFactory(DigestAlg digestAlg, String b64Cert, Boolean isSm2Cert) {
        this.digestAlg = digestAlg;
        this.b64Cert = b64Cert;
        this.isSm2Cert = isSm2Cert;
    }

    public KcSigner create(String hexSn) throws KcException {
        // Both sides are upper-cased, so "a1b" matches a certificate serial of 0xA1B.
        hexSn = hexSn.toUpperCase(Locale.ROOT);
        // 校验证书序列号与参数是否一致
        if (StringUtil.isNotEmpty(b64Cert)) {
            try {
                X509CertificateHolder certificateHolder = new X509CertificateHolder(Base64.decode(b64Cert));
                // BigInteger.toString(16) writes no leading zeros, so a serial of 0x0A1B becomes
                // "a1b".
                String sn = certificateHolder.getSerialNumber().toString(16);
                if (!sn.toUpperCase(Locale.ROOT).equals(hexSn)) {
                    throw new Svs2ClientException(1210);
                }
            } catch (IOException e) {
                // A certificate that fails to parse is only logged, and a signer is still
                // returned.
                LogUtilPlus.error(e.getMessage());
            } catch (Svs2ClientException e) {
                LogUtilPlus.error(e.getMessage());
                // The mismatch error keeps its error number when rethrown as a KcException.
                throw new KcException(e.getErrorNo(), e.getMessage(), e);
            }
        }
        return new SvsClientSigner(digestAlg, null, this.isSm2Cert, b64Cert);
    }
}
