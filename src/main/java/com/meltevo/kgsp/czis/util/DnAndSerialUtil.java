/*
 * Parses and builds a certificate reference that joins an issuer DN and a hex serial, and encodes
 * it as a DER octet string of its UTF-8 bytes.
 */
package com.meltevo.kgsp.czis.util;

import com.meltevo.kgsp.bc.asn1.ASN1OctetString;
import com.meltevo.kgsp.bc.asn1.DEROctetString;
import com.meltevo.kgsp.bc.util.Strings;

/**
 * CZIS中证书标识: UTF-8编码的 "颁发者DN;十六进制序列号(大写)",
 * 如 "CN=Private Certificate Authority Of MOF SM2,O=MOF,C=CN;1962F84F9A73183B"
 */
public class DnAndSerialUtil {

    private static final String SEPARATOR = ";";

    private String issuerDn;
    private String hexSerial;

    public DnAndSerialUtil(String issuerDn, String hexSerial) {
        this.issuerDn = issuerDn;
        // Upper-casing here covers parsed and constructed references alike, so "1962f8" and
        // "1962F8" encode the same. A null serial throws NullPointerException.
        this.hexSerial = hexSerial.toUpperCase();
    }

    /**
     * 解析 "颁发者DN;十六进制序列号", 序列号取最后一个';'之后的部分
     */
    public static DnAndSerialUtil getInstance(String certref) {
        // Splitting at the last separator keeps any ';' inside the DN: "CN=a;b;0A" gives DN
        // "CN=a;b" and serial "0A".
        int idx = certref.lastIndexOf(SEPARATOR);
        if (idx < 0) {
            throw new IllegalArgumentException("not in form issuerDN;hexSerial: " + certref);
        }
        // A trailing ';' yields an empty serial, and the serial is never checked to be hex.
        return new DnAndSerialUtil(certref.substring(0, idx), certref.substring(idx + 1));
    }

    public String getHexSerial() {
        return hexSerial;
    }

    public ASN1OctetString toOctetString() {
        // The output joins DN and serial again, so a parse-then-encode round trip changes only the
        // case of the serial.
        return new DEROctetString(Strings.toUTF8ByteArray(issuerDn + SEPARATOR + hexSerial));
    }
}
