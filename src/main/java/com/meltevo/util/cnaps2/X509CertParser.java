/*
 * Turns certificate files or in-memory data into arrays of X.509 certificates, accepting binary
 * DER, Base64 text or PEM text. The file methods read the whole file into memory and hand the
 * bytes or text to the matching in-memory parser. The Base64 path decodes to DER and reuses the
 * DER parser. parseCert picks a parser by looking at the first byte. Parse failures reach callers
 * as IllegalArgumentException, while file problems surface as IOException.
 */
package com.meltevo.util.cnaps2;

import com.meltevo.kgsp.bc.cert.X509CertificateHolder;
import com.meltevo.kgsp.bc.cert.jcajce.JcaX509CertificateConverter;
import com.meltevo.kgsp.bc.openssl.PEMParser;
import com.meltevo.kgsp.bc.util.encoders.Base64;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.CharArrayReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class X509CertParser{

    public static X509Certificate[] parseCertFile(String filename) throws IOException{

        // The format is chosen by file suffix; apart from ".pem"/".PEM", the checks are
        // case-sensitive.
        if(filename.endsWith(".pem") || filename.endsWith(".PEM")){
            return parsePemCertFile(filename);
        }else if(filename.endsWith(".b64.cer")){
            return parseB64CertFile(filename);
        }else if(filename.endsWith(".cer") || filename.endsWith(".cert")){
            return parseDerCertFile(filename);
        }

        // Files with an unrecognised suffix are read whole and passed to content sniffing instead.
        FileInputStream fin = new FileInputStream(filename);
        BufferedInputStream bin = new BufferedInputStream(fin);

        int nlen = bin.available();
        byte[] certData = new byte[nlen];
        bin.read(certData);
        fin.close();

        return parseCert(certData);
    }

    public static X509Certificate[] parseB64CertFile(String filename) throws IOException{
        FileInputStream fin = new FileInputStream(filename);
        BufferedInputStream bin = new BufferedInputStream(fin);

        int nlen = bin.available();
        byte[] b64data = new byte[nlen];
        bin.read(b64data);
        fin.close();
        return parseB64Cert(new String(b64data));
    }

    public static X509Certificate[] parsePemCertFile(String filename) throws IOException{
        FileInputStream fin = new FileInputStream(filename);
        BufferedInputStream bin = new BufferedInputStream(fin);
        int nlen = bin.available();
        byte[] data = new byte[nlen];
        bin.read(data);
        fin.close();
        return parsePemCert(new String(data));
    }

    public static X509Certificate[] parseDerCertFile(String cerfilename) throws IOException{
        FileInputStream fin = new FileInputStream(cerfilename);
        BufferedInputStream bin = new BufferedInputStream(fin);
        int nlen = bin.available();
        byte[] data = new byte[nlen];
        bin.read(data);
        fin.close();
        return parseDerCert(data);
    }

    public static X509Certificate[] parseCert(byte[] certData){
        // An empty array fails here with ArrayIndexOutOfBoundsException before any format is
        // tried.
        byte firstByte = certData[0];
        // DER certificates start with the ASN.1 SEQUENCE tag 0x30.
        if(0x30 == firstByte){ //DerCert
            return X509CertParser.parseDerCert(certData);
        }else if(0x4d == firstByte){ //B64Cert
            return X509CertParser.parseB64Cert(new String(certData));
        }else{
            try{
                // Any other leading byte is tried as PEM, and its error message is replaced with a
                // generic one.
                return X509CertParser.parsePemCert(new String(certData));
            }catch(Exception e){
                throw new IllegalArgumentException("parse cert error.");
            }
        }

    }

    /**
     * 解析PEM格式的证书
     * 支持多个证书
     */
    public static X509Certificate[] parsePemCert(String pemCert){
        PEMParser reader = new PEMParser(new CharArrayReader(pemCert.toCharArray()));
        Object obj = null;
        List certlist = new ArrayList();
        try{
            // Reading stops at end of input or at the first object that is not a certificate, so
            // anything after such an object (for example a key) is skipped.
            while((null != (obj = reader.readObject())) && (obj instanceof X509CertificateHolder)){
                certlist.add(new JcaX509CertificateConverter().getCertificate((X509CertificateHolder) obj));
            }
        }catch(Exception e){
            throw new IllegalArgumentException("parse pem cert error - " + e.getMessage());
        }

        // Text with no leading certificate block is rejected rather than returning an empty array.
        if(certlist.size() == 0){
            throw new IllegalArgumentException("no cert in pem");
        }
        X509Certificate[] certs = new X509Certificate[certlist.size()];
        certlist.toArray(certs);
        return certs;
    }

    public static X509Certificate[] parseB64Cert(String b64Cert){
        return parseDerCert(Base64.decode(b64Cert.getBytes()));
    }

    public static X509Certificate[] parseDerCert(byte[] derCert){
        try{
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            // generateCertificates can return several certificates when they are concatenated in
            // the input, so the result array may hold more than one entry.
            Collection col = cf.generateCertificates(new ByteArrayInputStream(derCert));
            int clen = col.size();
            X509Certificate[] x509s = new X509Certificate[clen];
            col.toArray(x509s);
            return x509s;
        }catch(Exception e){
            // Checked certificate exceptions are wrapped so callers only deal with
            // IllegalArgumentException.
            throw new IllegalArgumentException("parse der cert  - " + e);
        }
    }

}
