/*
 * Stand-in for the SVS server (not the real product), written for this project's tests and tries.
 * This class holds its keys and certificates: an SM2 and an RSA CA of its own, the key pairs it signs and
 * decrypts with (found by alias, DN or hex serial number), and the allow list of trusted certificates.
 */
package com.meltevo.svs.stub;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.spec.ECGenParameterSpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.x500.AttributeTypeAndValue;
import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x500.style.IETFUtils;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509ExtensionUtils;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.crypto.params.AsymmetricKeyParameter;
import org.bouncycastle.crypto.util.PrivateKeyFactory;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openssl.PEMKeyPair;
import org.bouncycastle.openssl.PEMParser;
import org.bouncycastle.openssl.jcajce.JcaPEMKeyConverter;
import org.bouncycastle.openssl.jcajce.JcaPEMWriter;
import org.bouncycastle.openssl.jcajce.JcaPKCS8Generator;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.ContentVerifierProvider;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaContentVerifierProviderBuilder;
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.util.encoders.Hex;

final class StubKeyStore {

    static final String BC = BouncyCastleProvider.PROVIDER_NAME;
    static final String CA_SM2 = "ca_sm2";
    static final String CA_RSA = "ca_rsa";
    static final String TSA_SM2 = "tsa_sm2";
    static final String TSA_RSA = "tsa_rsa";
    static final String DN_BASE = "C=CN,O=SVS Stub,OU=stand-in for tests";

    /** one certificate; {@code key} / {@code priv} are null for allow-list certificates without a key */
    static final class Entry {
        final String alias;
        final X509CertificateHolder cert;
        final PrivateKey key;
        final AsymmetricKeyParameter priv;
        final boolean sm2;
        final boolean ca;
        final boolean tsa;

        Entry(String alias, X509CertificateHolder cert, PrivateKey key) throws IOException {
            this.alias = alias;
            this.cert = cert;
            this.key = key;
            this.priv = key == null ? null : PrivateKeyFactory.createKey(key.getEncoded());
            this.sm2 = StubCrypto.isSm2(cert);
            BasicConstraints bc = BasicConstraints.fromExtensions(cert.getExtensions());
            this.ca = bc != null && bc.isCA();
            ExtendedKeyUsage eku = ExtendedKeyUsage.fromExtensions(cert.getExtensions());
            this.tsa = eku != null && eku.hasKeyPurposeId(KeyPurposeId.id_kp_timeStamping);
        }

        String hexSn() {
            return cert.getSerialNumber().toString(16).toUpperCase();
        }

        String dn() {
            return cert.getSubject().toString();
        }
    }

    /** own key pairs by alias (CA and TSA keys included) */
    private final Map<String, Entry> own = new LinkedHashMap<String, Entry>();
    /** allow list (trusted certificates) by alias */
    private final Map<String, Entry> trusted = new LinkedHashMap<String, Entry>();
    private final byte[] cmacKey;

    private StubKeyStore(byte[] cmacKey) {
        this.cmacKey = cmacKey;
    }

    byte[] cmacKey() {
        return cmacKey;
    }

    /**
     * Loads the keys found in {@code keyDir} (one {@code <alias>.pem} per entry: the certificate and, for an
     * own key, its PKCS#8 private key; a file without a key is an allow-list entry), then makes what is still
     * missing: the two CAs, the TSA keys and the {@code aliases} ("name:SM2" / "name:RSA", ":expired" for an
     * expired certificate). What it makes is saved to {@code keyDir} when one is given.
     */
    static StubKeyStore create(File keyDir, List<String> aliases) throws Exception {
        byte[] cmacKey = null;
        File cmacFile = keyDir == null ? null : new File(keyDir, "cmac-sm4.hex");
        if (cmacFile != null && cmacFile.isFile()) {
            cmacKey = Hex.decode(new String(Files.readAllBytes(cmacFile.toPath()), StandardCharsets.US_ASCII).trim());
        }
        if (cmacKey == null) {
            cmacKey = StubCrypto.random(16);
            if (cmacFile != null) {
                keyDir.mkdirs();
                Files.write(cmacFile.toPath(), Hex.toHexString(cmacKey).getBytes(StandardCharsets.US_ASCII));
            }
        }
        StubKeyStore ks = new StubKeyStore(cmacKey);
        if (keyDir != null && keyDir.isDirectory()) {
            File[] files = keyDir.listFiles();
            Arrays.sort(files);
            for (File f : files) {
                if (f.getName().endsWith(".pem")) {
                    ks.load(f);
                }
            }
        }
        ks.ensure(CA_SM2, true, "SM2", false, keyDir);
        ks.ensure(CA_RSA, true, "RSA", false, keyDir);
        ks.ensure(TSA_SM2, false, "SM2", false, keyDir);
        ks.ensure(TSA_RSA, false, "RSA", false, keyDir);
        for (String spec : aliases) {
            String[] p = spec.trim().split(":");
            if (p[0].isEmpty()) {
                continue;
            }
            String type = p.length > 1 ? p[1].trim().toUpperCase() : "SM2";
            boolean expired = p.length > 2 && p[2].trim().equalsIgnoreCase("expired");
            ks.ensure(p[0].trim(), false, type, expired, keyDir);
        }
        return ks;
    }

    private void load(File f) throws Exception {
        String alias = f.getName().substring(0, f.getName().length() - 4);
        X509CertificateHolder cert = null;
        PrivateKey key = null;
        Reader r = new FileReader(f);
        try {
            PEMParser p = new PEMParser(r);
            Object o;
            JcaPEMKeyConverter conv = new JcaPEMKeyConverter().setProvider(BC);
            while ((o = p.readObject()) != null) {
                if (o instanceof X509CertificateHolder) {
                    cert = (X509CertificateHolder) o;
                } else if (o instanceof PrivateKeyInfo) {
                    key = conv.getPrivateKey((PrivateKeyInfo) o);
                } else if (o instanceof PEMKeyPair) {
                    key = conv.getKeyPair((PEMKeyPair) o).getPrivate();
                }
            }
        } finally {
            r.close();
        }
        if (cert == null) {
            throw new IOException("no certificate in " + f);
        }
        Entry e = new Entry(alias, cert, key);
        if (key != null) {
            own.put(alias, e);
        }
        trusted.put(alias, e);
    }

    private void ensure(String alias, boolean ca, String type, boolean expired, File keyDir) throws Exception {
        if (own.containsKey(alias)) {
            return;
        }
        boolean sm2 = !"RSA".equals(type);
        KeyPair kp = generate(sm2);
        Entry issuer = ca ? null : own.get(sm2 ? CA_SM2 : CA_RSA);
        X500Name subject = new X500Name(DN_BASE + ",CN=" + alias);
        long now = System.currentTimeMillis();
        long day = 24L * 3600 * 1000;
        Date from = new Date(now - (expired ? 400 : 1) * day);
        Date to = new Date(expired ? now - 30 * day : now + (ca ? 7300L : 3650L) * day);
        BigInteger sn = new BigInteger(1, StubCrypto.random(8)).setBit(62).clearBit(63);
        X509v3CertificateBuilder b = new JcaX509v3CertificateBuilder(issuer == null ? subject : issuer.cert.getSubject(),
                sn, from, to, subject, kp.getPublic());
        JcaX509ExtensionUtils ext = new JcaX509ExtensionUtils();
        SubjectPublicKeyInfo spki = SubjectPublicKeyInfo.getInstance(kp.getPublic().getEncoded());
        b.addExtension(Extension.subjectKeyIdentifier, false, ext.createSubjectKeyIdentifier(spki));
        if (issuer != null) {
            b.addExtension(Extension.authorityKeyIdentifier, false,
                    ext.createAuthorityKeyIdentifier(issuer.cert.getSubjectPublicKeyInfo()));
        }
        if (ca) {
            b.addExtension(Extension.basicConstraints, true, new BasicConstraints(true));
            b.addExtension(Extension.keyUsage, true, new KeyUsage(KeyUsage.keyCertSign | KeyUsage.cRLSign
                    | KeyUsage.digitalSignature));
        } else if (alias.startsWith("tsa_")) {
            b.addExtension(Extension.basicConstraints, false, new BasicConstraints(false));
            b.addExtension(Extension.keyUsage, true, new KeyUsage(KeyUsage.digitalSignature | KeyUsage.nonRepudiation));
            b.addExtension(Extension.extendedKeyUsage, true, new ExtendedKeyUsage(KeyPurposeId.id_kp_timeStamping));
        } else {
            b.addExtension(Extension.basicConstraints, false, new BasicConstraints(false));
            b.addExtension(Extension.keyUsage, true, new KeyUsage(KeyUsage.digitalSignature | KeyUsage.nonRepudiation
                    | KeyUsage.keyEncipherment | KeyUsage.dataEncipherment));
        }
        PrivateKey signKey = issuer == null ? kp.getPrivate() : issuer.key;
        ContentSigner signer = new JcaContentSignerBuilder(sm2 ? "SM3withSM2" : "SHA256withRSA").setProvider(BC)
                .build(signKey);
        X509CertificateHolder cert = b.build(signer);
        Entry e = new Entry(alias, cert, kp.getPrivate());
        own.put(alias, e);
        trusted.put(alias, e);
        if (keyDir != null) {
            keyDir.mkdirs();
            Writer w = new FileWriter(new File(keyDir, alias + ".pem"));
            try {
                JcaPEMWriter pw = new JcaPEMWriter(w);
                pw.writeObject(cert);
                pw.writeObject(new JcaPKCS8Generator(kp.getPrivate(), null));
                pw.flush();
            } finally {
                w.close();
            }
        }
    }

    private static KeyPair generate(boolean sm2) throws Exception {
        if (sm2) {
            KeyPairGenerator g = KeyPairGenerator.getInstance("EC", BC);
            g.initialize(new ECGenParameterSpec("sm2p256v1"), StubCrypto.RANDOM);
            return g.generateKeyPair();
        }
        KeyPairGenerator g = KeyPairGenerator.getInstance("RSA", BC);
        g.initialize(2048, StubCrypto.RANDOM);
        return g.generateKeyPair();
    }

    // ------------------------------------------------------------------ look-ups

    synchronized List<Entry> ownEntries() {
        List<Entry> l = new ArrayList<Entry>();
        for (Entry e : own.values()) {
            if (!e.ca) {
                l.add(e);
            }
        }
        return l;
    }

    synchronized List<Entry> trustedEntries() {
        return new ArrayList<Entry>(trusted.values());
    }

    /** an own (non-CA) key by alias, DN or hex serial; each given value is also tried as the other kinds */
    synchronized Entry findOwn(String alias, String dn, String hexSn) {
        return find(ownEntries(), alias, dn, hexSn);
    }

    synchronized Entry findTrusted(String alias, String dn, String hexSn) {
        return find(trusted.values(), alias, dn, hexSn);
    }

    private static Entry find(Iterable<Entry> list, String alias, String dn, String hexSn) {
        String[] ids = {alias, dn, hexSn};
        for (String id : ids) {
            if (id == null || id.trim().isEmpty()) {
                continue;
            }
            String v = id.trim();
            for (Entry e : list) {
                if (e.alias.equals(v)) {
                    return e;
                }
            }
            String nd = v.indexOf('=') >= 0 ? normDn(v) : null;
            String sn = normSn(v);
            for (Entry e : list) {
                if (nd != null && nd.equals(normDn(e.cert.getSubject()))) {
                    return e;
                }
                if (sn != null && sn.equals(normSn(e.hexSn()))) {
                    return e;
                }
            }
        }
        return null;
    }

    synchronized Entry findOwnByIssuerSerial(X500Name issuer, BigInteger sn) {
        for (Entry e : ownEntries()) {
            if (e.cert.getSerialNumber().equals(sn) && e.cert.getIssuer().equals(issuer)) {
                return e;
            }
        }
        return null;
    }

    synchronized Entry findTrustedByIssuerSerial(X500Name issuer, BigInteger sn) {
        for (Entry e : trusted.values()) {
            if (e.cert.getSerialNumber().equals(sn) && e.cert.getIssuer().equals(issuer)) {
                return e;
            }
        }
        return null;
    }

    /** adds to the allow list; an alias already used by another certificate is refused */
    synchronized void addTrusted(String alias, X509CertificateHolder cert) throws Exception {
        Entry old = trusted.get(alias);
        if (old != null && !old.cert.equals(cert)) {
            throw new StubCrypto.StubException(StubCrypto.ERR_CERT_EXISTS, "alias already used: " + alias);
        }
        Entry mine = own.get(alias);
        trusted.put(alias, mine != null && mine.cert.equals(cert) ? mine : new Entry(alias, cert, null));
    }

    synchronized Entry removeTrusted(String alias, String dn, String hexSn) {
        Entry e = find(trusted.values(), alias, dn, hexSn);
        if (e != null) {
            trusted.remove(e.alias);
        }
        return e;
    }

    /**
     * 0 when the certificate is within its validity and is on the allow list or issued (signature checked) by
     * a CA on the allow list; else the error code (expired, not yet valid, untrusted).
     */
    synchronized int check(X509CertificateHolder cert) {
        Date now = new Date();
        if (now.after(cert.getNotAfter())) {
            return StubCrypto.ERR_CERT_EXPIRED;
        }
        if (now.before(cert.getNotBefore())) {
            return StubCrypto.ERR_CERT_NOT_YET_VALID;
        }
        for (Entry e : trusted.values()) {
            if (e.cert.equals(cert)) {
                return 0;
            }
        }
        for (Entry e : trusted.values()) {
            if (e.ca && e.cert.getSubject().equals(cert.getIssuer())) {
                try {
                    ContentVerifierProvider vp = new JcaContentVerifierProviderBuilder().setProvider(BC).build(e.cert);
                    if (cert.isSignatureValid(vp) && !now.after(e.cert.getNotAfter())) {
                        return 0;
                    }
                } catch (Exception ignored) {
                    // try the next CA
                }
            }
        }
        return StubCrypto.ERR_CERT_UNTRUSTED;
    }

    // ------------------------------------------------------------------ names

    /** DN compared by its attribute set, whatever the order, spacing or case */
    static String normDn(String dn) {
        try {
            return normDn(new X500Name(BCStyle.INSTANCE, dn));
        } catch (Exception e) {
            List<String> parts = new ArrayList<String>();
            for (String p : dn.split("(?<!\\\\),")) {
                parts.add(p.trim().toUpperCase().replaceAll("\\s*=\\s*", "="));
            }
            java.util.Collections.sort(parts);
            return parts.toString();
        }
    }

    static String normDn(X500Name name) {
        List<String> parts = new ArrayList<String>();
        for (RDN rdn : name.getRDNs()) {
            for (AttributeTypeAndValue tv : rdn.getTypesAndValues()) {
                ASN1Encodable v = tv.getValue();
                parts.add(tv.getType().getId() + "=" + IETFUtils.canonicalize(IETFUtils.valueToString(v)));
            }
        }
        java.util.Collections.sort(parts);
        return parts.toString();
    }

    static String normSn(String sn) {
        String s = sn.trim().toUpperCase();
        if (s.startsWith("0X")) {
            s = s.substring(2);
        }
        if (!s.matches("[0-9A-F]+")) {
            return null;
        }
        s = s.replaceFirst("^0+", "");
        return s.isEmpty() ? "0" : s;
    }

}
