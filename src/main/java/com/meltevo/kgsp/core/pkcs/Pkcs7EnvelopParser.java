/*
 * Reads a DER-encoded PKCS#7/CMS enveloped-data message and extracts parts of it: whether its
 * first recipient uses RSA key transport, that recipient's encrypted content key, the serial
 * number of the recipient certificate, and the plaintext after triple-DES CBC decryption. Every
 * method parses the bytes again along the same path, from ContentInfo to EnvelopedData, and
 * rejects any version other than 0. It then reads only the first recipient or the encrypted
 * content. No state is kept between calls, so the methods can be called in any order. parseEnvelop
 * expects a content key the caller has already recovered, since nothing here decrypts the
 * encrypted key.
 */
package com.meltevo.kgsp.core.pkcs;

import com.meltevo.kgsp.bc.asn1.ASN1InputStream;
import com.meltevo.kgsp.bc.asn1.DEROctetString;
import com.meltevo.kgsp.bc.asn1.cms.ContentInfo;
import com.meltevo.kgsp.bc.asn1.cms.EncryptedContentInfo;
import com.meltevo.kgsp.bc.asn1.cms.EnvelopedData;
import com.meltevo.kgsp.bc.asn1.cms.IssuerAndSerialNumber;
import com.meltevo.kgsp.bc.asn1.cms.KeyTransRecipientInfo;
import com.meltevo.kgsp.bc.asn1.pkcs.PKCSObjectIdentifiers;
import com.meltevo.kgsp.bc.util.encoders.Base64;
import com.meltevo.kgsp.core.crypto.KcTripleDES;

import java.math.BigInteger;

public class Pkcs7EnvelopParser {

    /**
     * Decodes a Base64 sample envelope and prints whether its first recipient uses RSA key
     * transport.
     */
    public static void main(String[] args) throws Exception {
        Pkcs7EnvelopParser p7 = new Pkcs7EnvelopParser();

        String b64Evpdata = "MIIBsAYJKoZIhvcNAQcDoIIBoTCCAZ0CAQAxggFhMIIBXQIBADBHMDMxCzAJBgNVBAYTAkNOMREwDwYDVQQKDAhVbmlUcnVzdDERMA8GA1UEAwwIU0hFQ0EgRzICEEyeGNs7Tbz+cEmvR+3y5rwwCwYJKoZIhvcNAQEBBIIBAEnfB6dRyjKy8wP4bLQK5bfBRsd9wo+MRiGXPVI4Rq/r5Z4Fr65J1bgdoFZaVMhnTp1IXTEM0XlQtOv3Zy8K/9Qjef3TqzQtc3WiK0qFTphFk4tgpSijq8bUyMbUe6Uj4k1gVcMN84y7xKzg8KSK+9XQmFwAqz35MBzyJYlRWeCarT4gTzw+KtjbtHwIcty6KbaxF1Ewn5iZSZvh5ypHGfy9BDXG4cO6eps1w/wNAFst1xwqxGM257b1v+71B/iIfHBDd2Zi0OfR+37zDOBBcgxc3ugxM8/I9zccF8Zdk8P9CoILKQkf32vCKs6cyCXVA3RmjrsyRLqVj6dFYZK7tukwMwYJKoZIhvcNAQcBMBQGCCqGSIb3DQMHBAiZbcH7WP+BkIAQ/AtrwxsZzz5gfZHFYPMkAg==";
        String b64Key = "bcGXEAtPech51kZF7yxhhYaigMg4/bV/";
 
       System.out.println(isPkcs7Envelop(Base64.decode(b64Evpdata))); 
    }

    /**
     * Returns true only when the first recipient's key-encryption algorithm OID equals
     * rsaEncryption, and false for any other algorithm. Null input, malformed ASN.1 or a version
     * other than 0 throws instead.
     */
    public static boolean isPkcs7Envelop(byte[] evpdata) throws Exception{
        
        if (null == evpdata) {
            throw new IllegalArgumentException();
        }
        
        ContentInfo cinfo = null;
        try {
            // Any parse failure is rethrown wrapped in a plain Exception, so callers see a single
            // checked type.
            cinfo = ContentInfo.getInstance(new ASN1InputStream(evpdata).readObject());
        }
        catch (Exception exp) {
            throw new Exception(exp);
        }
        
        EnvelopedData edata = EnvelopedData.getInstance(cinfo.getContent());
        if (null == edata) {
            throw new Exception("parse envelopedData error"); 
        }
        else {
            // Only version 0 is accepted; an envelope declaring version 2, for example, throws
            // with a message ending in 2.
            if (edata.getVersion().getValue().intValue() != 0)
            throw new Exception("unsupported envelopedData version " + edata.getVersion().getValue().intValue());
        }
        
        // Only the first recipient is read and any others are ignored. An empty recipient set
        // fails here, outside the wrapping try.
        KeyTransRecipientInfo recinfo = KeyTransRecipientInfo.getInstance(edata.getRecipientInfos().getObjectAt(0));
        String evpId = recinfo.getKeyEncryptionAlgorithm().getAlgorithm().getId();
        String rsaId = PKCSObjectIdentifiers.rsaEncryption.getId();

        return evpId.equals(rsaId);
    }
    
    /**
     * Get encrypted key
     * @param evpdata: Src data
     * @return Encrypted key in binary
     * @throws Exception
     */
    public byte[] parseEnvelopEncryptKey(byte[] evpdata) throws Exception{
        
        if (null == evpdata) {
            throw new IllegalArgumentException();
        }
        
        ContentInfo cinfo = null;
        try {
            cinfo = ContentInfo.getInstance(new ASN1InputStream(evpdata).readObject());
        }
        catch (Exception exp) {
            throw new Exception(exp);
        }
        
        EnvelopedData edata = EnvelopedData.getInstance(cinfo.getContent());
        if (null == edata) {
            throw new Exception("parse envelopedData error"); 
        }
        else {
            if (edata.getVersion().getValue().intValue() != 0)
            throw new Exception("unsupported envelopedData version " + edata.getVersion().getValue().intValue());
        }
        
        KeyTransRecipientInfo recinfo = KeyTransRecipientInfo.getInstance(edata.getRecipientInfos().getObjectAt(0));

        // Returns the content key octets still encrypted for the recipient; unwrapping them is
        // left to the caller.
        return recinfo.getEncryptedKey().getOctets();
    }
    
    
    /**
     * Get serial of encryption cert
     * @param evpdata: Src data
     * @return serial of encryption cert
     * @throws Exception
     */
    public BigInteger parseEncryptCertSn(byte[] evpdata) throws Exception{
        
        if (null == evpdata) {
            throw new IllegalArgumentException();
        }
        
        ContentInfo cinfo = null;
        try {
            cinfo = ContentInfo.getInstance(new ASN1InputStream(evpdata).readObject());
        }
        catch (Exception exp) {
            throw new Exception(exp);
        }
        
        EnvelopedData edata = EnvelopedData.getInstance(cinfo.getContent());
        if (null == edata) {
            throw new Exception("parse envelopedData error"); 
        }
        else {
            if (edata.getVersion().getValue().intValue() != 0)
            throw new Exception("unsupported envelopedData version " + edata.getVersion().getValue().intValue());
        }

        KeyTransRecipientInfo recinfo = KeyTransRecipientInfo.getInstance(edata.getRecipientInfos().getObjectAt(0));

        // Assumes the recipient is identified by issuer and serial number rather than by another
        // identifier form.
        IssuerAndSerialNumber isn =     IssuerAndSerialNumber.getInstance(recinfo.getRecipientIdentifier().getId());

        // The serial is returned as a BigInteger, so certificate serials longer than a long are
        // kept intact.
        return isn.getSerialNumber().getValue();
    }
    
    
    /**
     * Parse envelop data
     * @param evpdata
     * @param key: raw triple DES key
     * @return origin message
     * @throws Exception
     */
    public byte[] parseEnvelop(byte[] evpdata, byte[] key) throws Exception{
        
        if (null == evpdata) {
            throw new IllegalArgumentException();
        }
        
        ContentInfo cinfo = null;
        try {
            cinfo = ContentInfo.getInstance(new ASN1InputStream(evpdata).readObject());
        }
        catch (Exception exp) {
            throw new Exception(exp);
        }
        
        EnvelopedData edata = EnvelopedData.getInstance(cinfo.getContent());
        if (null == edata) {
            throw new Exception("parse envelopedData error"); 
        }
        else {
            if (edata.getVersion().getValue().intValue() != 0)
                throw new Exception("unsupported envelopedData version " + edata.getVersion().getValue().intValue());
        }
        
        EncryptedContentInfo einfo = edata.getEncryptedContentInfo();
        byte[] oriData = null;

        try {
            // Decryption uses triple DES in CBC mode, and key must be the raw content key.
            KcTripleDES des = new KcTripleDES("CBC");
            
            // The IV comes from the algorithm parameters, which must be an octet string; any other
            // parameter type causes a ClassCastException that the catch below wraps.
            byte[] iv = ((DEROctetString)einfo.getContentEncryptionAlgorithm().getParameters()).getOctets();
            
            oriData = des.decrypt(einfo.getEncryptedContent().getOctets(), key, iv);
        }
        catch (Exception exp) {
            // Cast failures, missing encrypted content and decryption errors all surface as one
            // wrapped Exception.
            throw new Exception(exp);
        }

        return oriData;
    }
}
