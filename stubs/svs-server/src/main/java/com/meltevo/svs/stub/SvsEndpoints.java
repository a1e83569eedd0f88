/*
 * Stand-in for the SVS server (not the real product), written for this project's tests and tries.
 * This class answers the endpoints: it reads the JSON fields the client's request models send and answers
 * the fields the client's response models read, doing the real operation (see StubCrypto / StubKeyStore).
 */
package com.meltevo.svs.stub;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformationVerifier;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoGeneratorBuilder;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.crypto.BufferedBlockCipher;
import org.bouncycastle.operator.DigestCalculator;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.tsp.TSPAlgorithms;
import org.bouncycastle.tsp.TimeStampRequest;
import org.bouncycastle.tsp.TimeStampRequestGenerator;
import org.bouncycastle.tsp.TimeStampResponse;
import org.bouncycastle.tsp.TimeStampResponseGenerator;
import org.bouncycastle.tsp.TimeStampToken;
import org.bouncycastle.tsp.TimeStampTokenGenerator;
import org.bouncycastle.tsp.TimeStampTokenInfo;
import org.bouncycastle.util.Arrays;
import org.bouncycastle.util.encoders.Hex;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.meltevo.svs.stub.StubCrypto.StubException;
import com.meltevo.svs.stub.StubKeyStore.Entry;

import static com.meltevo.svs.stub.StubCrypto.ERR_CERT_NOT_FOUND;
import static com.meltevo.svs.stub.StubCrypto.ERR_DECRYPT;
import static com.meltevo.svs.stub.StubCrypto.ERR_KEY_ID;
import static com.meltevo.svs.stub.StubCrypto.ERR_PARAM;
import static com.meltevo.svs.stub.StubCrypto.ERR_PATH;
import static com.meltevo.svs.stub.StubCrypto.ERR_TOKEN;
import static com.meltevo.svs.stub.StubCrypto.ERR_TSA;
import static com.meltevo.svs.stub.StubCrypto.ERR_VERIFY;

final class SvsEndpoints {

    static final String SERVICE_VERSION = "svs-server-stub 2.0.0";
    /** the timestamp policy the client's CZ code names (CzObjectIndentifiers.tsPolicyOid) */
    static final ASN1ObjectIdentifier TSA_POLICY = new ASN1ObjectIdentifier("1.3.6.1.4.1.6449.2.1.1");
    private static final int MAX_SYMM_OBJECTS = 10000;

    private final StubKeyStore keys;
    private final String appKey;
    private final String appSecret;
    private final long tokenWindowSec;
    private final long startTime = System.currentTimeMillis();
    private final AtomicLong requests = new AtomicLong();
    private final AtomicLong tsSerial = new AtomicLong(System.currentTimeMillis());

    /** a server-held symmetric key (genSymm / importSymm / decryptSymmKey) */
    static final class SymKey {
        final StubCrypto.Sym sym;
        final byte[] key;
        final byte[] iv;

        SymKey(StubCrypto.Sym sym, byte[] key, byte[] iv) {
            this.sym = sym;
            this.key = key;
            this.iv = iv;
        }
    }

    /** the state of a streaming symmetric operation, named by b64SymmCtx */
    static final class SymCtx {
        final SymKey key;
        final boolean encrypt;
        final boolean zeros;
        final BufferedBlockCipher cipher;
        long total;
        byte[] held = new byte[0];

        SymCtx(SymKey key, boolean encrypt, boolean zeros) throws StubException {
            this.key = key;
            this.encrypt = encrypt;
            this.zeros = zeros;
            this.cipher = StubCrypto.newCipher(key.sym, encrypt, key.key, key.iv, zeros);
        }
    }

    private final Map<String, SymKey> symKeys = lru();
    private final Map<String, SymCtx> symCtxs = lru();

    private static <V> Map<String, V> lru() {
        return new LinkedHashMap<String, V>(16, 0.75f, true) {
            private static final long serialVersionUID = 1L;

            @Override
            protected boolean removeEldestEntry(Map.Entry<String, V> eldest) {
                return size() > MAX_SYMM_OBJECTS;
            }
        };
    }

    SvsEndpoints(StubKeyStore keys, String appKey, String appSecret, long tokenWindowSec) {
        this.keys = keys;
        this.appKey = appKey;
        this.appSecret = appSecret;
        this.tokenWindowSec = tokenWindowSec;
    }

    /** the endpoint name of a request path, with or without a context-path prefix; null if unknown */
    static String endpoint(String path) {
        int i = path.indexOf("/admin/mgr/sys/state/json");
        if (i >= 0) {
            return "sysState";
        }
        i = path.indexOf("/tsa/api/");
        if (i >= 0) {
            return "tsa/" + path.substring(i + "/tsa/api/".length());
        }
        i = path.indexOf("/svs/api/");
        if (i >= 0) {
            return path.substring(i + "/svs/api/".length());
        }
        return null;
    }

    /** answers one request; never throws */
    JSONObject handle(String path, byte[] body, String token) {
        requests.incrementAndGet();
        JSONObject resp = new JSONObject(true);
        try {
            checkToken(token);
            String name = endpoint(path);
            if (name == null) {
                throw new StubException(ERR_PATH, "unknown path " + path);
            }
            JSONObject req;
            String text = new String(body, StandardCharsets.UTF_8).trim();
            try {
                req = text.isEmpty() ? new JSONObject() : JSON.parseObject(text);
            } catch (Exception e) {
                throw new StubException(ERR_PARAM, "body is not a JSON object");
            }
            if (req == null) {
                req = new JSONObject();
            }
            resp.put("errorCode", 0);
            resp.put("message", "success");
            resp.put("serviceVersion", SERVICE_VERSION);
            call(name, path, req, resp);
        } catch (StubException e) {
            resp.clear();
            resp.put("errorCode", e.code);
            resp.put("message", e.getMessage());
            resp.put("serviceVersion", SERVICE_VERSION);
        } catch (Exception e) {
            resp.clear();
            resp.put("errorCode", StubCrypto.ERR_INTERNAL);
            resp.put("message", "internal error: " + e);
            resp.put("serviceVersion", SERVICE_VERSION);
        }
        return resp;
    }

    /** BSS-Token = appKey "." unixSeconds "." lower-hex MD5(appKey + appSecret + unixSeconds) (client TokenUtil) */
    private void checkToken(String token) throws StubException {
        if (appKey == null || appKey.isEmpty()) {
            return;
        }
        if (token == null || token.isEmpty()) {
            throw new StubException(ERR_TOKEN, "BSS-Token missing");
        }
        String[] p = token.trim().split("\\.");
        if (p.length != 3 || !p[0].equals(appKey)) {
            throw new StubException(ERR_TOKEN, "BSS-Token invalid (app key)");
        }
        long ts;
        try {
            ts = Long.parseLong(p[1]);
        } catch (NumberFormatException e) {
            throw new StubException(ERR_TOKEN, "BSS-Token invalid (time)");
        }
        if (Math.abs(System.currentTimeMillis() / 1000 - ts) > tokenWindowSec) {
            throw new StubException(ERR_TOKEN, "BSS-Token expired");
        }
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            String expect = Hex.toHexString(md.digest((appKey + appSecret + p[1]).getBytes(StandardCharsets.UTF_8)));
            if (!expect.equalsIgnoreCase(p[2])) {
                throw new StubException(ERR_TOKEN, "BSS-Token invalid (signature)");
            }
        } catch (StubException e) {
            throw e;
        } catch (Exception e) {
            throw new StubException(ERR_TOKEN, "BSS-Token check failed", e);
        }
    }

    private void call(String name, String path, JSONObject q, JSONObject r) throws Exception {
        if ("check".equals(name)) {
            r.put("status", "running");
        } else if ("genRandom".equals(name)) {
            genRandom(q, r);
        } else if ("myCertInfo".equals(name)) {
            r.put("certs", certList(keys.ownEntries()));
        } else if ("allowListCertInfo".equals(name)) {
            r.put("certs", certList(keys.trustedEntries()));
        } else if ("exportMyCert".equals(name)) {
            r.put("b64Cert", b64(ownKey(q.getString("certAlias"), q.getString("certDn"), q.getString("certHexSn")).cert.getEncoded()));
        } else if ("exportAllowListCert".equals(name)) {
            r.put("b64Cert", b64(trustedCert(q, "certAlias", "certDn", "certHexSn", null).getEncoded()));
        } else if ("signData".equals(name)) {
            signData(q, r);
        } else if ("verifySignedData".equals(name)) {
            verifySignedData(q, r);
        } else if ("signDataByDigest".equals(name)) {
            signDataByDigest(q, r);
        } else if ("verifySignedDataByDigest".equals(name)) {
            verifySignedDataByDigest(q, r);
        } else if ("signMessage".equals(name) || "signMessageDetach".equals(name)) {
            signMessage(q, r, "signMessageDetach".equals(name));
        } else if ("signMessageDetachByDigest".equals(name)) {
            signMessageDetachByDigest(q, r);
        } else if ("verifySignedMessage".equals(name) || "verifySignedMessageDetach".equals(name)
                || "verifySignedMessageDetachOfHistory".equals(name)
                || "verifySignedMessageDetachByDigest".equals(name)) {
            verifySignedMessage(q, r, name.endsWith("ByDigest"));
        } else if ("encryptData".equals(name)) {
            encryptData(q, r);
        } else if ("decryptData".equals(name)) {
            decryptData(q, r);
        } else if ("rawEncrypt".equals(name)) {
            rawEncrypt(q, r);
        } else if ("rawDecrypt".equals(name)) {
            Entry e = ownKey(q.getString("certAlias"), q.getString("certDn"), q.getString("certHexSn"));
            r.put("b64OriginData", b64(StubCrypto.pkDecrypt(e, unb64(q, "b64EncData", true))));
        } else if ("rawSign".equals(name)) {
            rawSign(q, r);
        } else if ("rawVerify".equals(name)) {
            rawVerify(q);
        } else if ("newCipherBySn".equals(name)) {
            X509CertificateHolder cert = trustedCert(q, "certAlias", "certDn", "certHexSn", null);
            r.put("certType", StubCrypto.isSm2(cert) ? "SM4_ECB" : "AES256_ECB");
        } else if ("genSymm".equals(name) || "importSymm".equals(name)) {
            newSymm(q, r, "importSymm".equals(name));
        } else if ("symmEncrypt".equals(name) || "symmDecrypt".equals(name)) {
            symm(q, r, "symmEncrypt".equals(name));
        } else if ("symmEncryptInit".equals(name) || "symmDecryptInit".equals(name)) {
            symmInit(q, r, "symmEncryptInit".equals(name));
        } else if ("symmEncryptUpdate".equals(name) || "symmDecryptUpdate".equals(name)) {
            symmUpdate(q, r, "symmEncryptUpdate".equals(name), false);
        } else if ("symmEncryptFinal".equals(name) || "symmDecryptFinal".equals(name)) {
            symmUpdate(q, r, "symmEncryptFinal".equals(name), true);
        } else if ("encryptSymmKey".equals(name)) {
            encryptSymmKey(q, r);
        } else if ("decryptSymmKey".equals(name)) {
            decryptSymmKey(q, r);
        } else if ("signCmac".equals(name)) {
            r.put("cmacData", b64(StubCrypto.cmac(keys.cmacKey(), unb64(q, "b64OriginData", true))));
        } else if ("verifyCmac".equals(name)) {
            verifyCmac(q);
        } else if ("certStatus".equals(name) || "verifyCert".equals(name)) {
            checkCert(parseCert(unb64(q, "b64Cert", true)));
        } else if ("addAllowListCert".equals(name)) {
            addAllowListCert(q);
        } else if ("delAllowListCert".equals(name)) {
            if (keys.removeTrusted(q.getString("certAlias"), q.getString("certDn"), q.getString("certHexSn")) == null) {
                throw new StubException(ERR_CERT_NOT_FOUND, "no such certificate on the allow list");
            }
        } else if ("encryptAndSignData".equals(name)) {
            encryptAndSignData(q, r);
        } else if ("decryptAndVerifyData".equals(name)) {
            decryptAndVerifyData(q, r);
        } else if ("tsa/signer".equals(name)) {
            tsSign(q, r);
        } else if ("tsa/verifier".equals(name)) {
            tsVerify(q, r);
        } else if ("sysState".equals(name)) {
            sysState(path, q, r);
        } else {
            throw new StubException(ERR_PATH, "unknown endpoint " + name);
        }
    }

    // ------------------------------------------------------------------ helpers

    static String b64(byte[] b) {
        return Base64.getEncoder().encodeToString(b);
    }

    /** Base64 field (MIME line breaks tolerated); empty allowed only when not required */
    static byte[] unb64(JSONObject q, String field, boolean required) throws StubException {
        String s = q.getString(field);
        if (s == null || s.trim().isEmpty()) {
            if (required) {
                throw new StubException(ERR_PARAM, field + " is empty");
            }
            return null;
        }
        try {
            return Base64.getMimeDecoder().decode(s.trim());
        } catch (IllegalArgumentException e) {
            throw new StubException(ERR_PARAM, field + " is not Base64");
        }
    }

    static String str(JSONObject q, String field) {
        String s = q.getString(field);
        return s == null ? "" : s.trim();
    }

    static X509CertificateHolder parseCert(byte[] der) throws StubException {
        try {
            if (der.length > 0 && der[0] == 'M') {
                der = Base64.getMimeDecoder().decode(new String(der, StandardCharsets.US_ASCII));
            }
            return new X509CertificateHolder(der);
        } catch (Exception e) {
            throw new StubException(ERR_PARAM, "not an X.509 certificate", e);
        }
    }

    private Entry defaultKey() throws StubException {
        for (Entry e : keys.ownEntries()) {
            if (!e.tsa) {
                return e;
            }
        }
        throw new StubException(ERR_CERT_NOT_FOUND, "no default signing key");
    }

    private Entry ownKey(String alias, String dn, String hexSn) throws StubException {
        if (isEmpty(alias) && isEmpty(dn) && isEmpty(hexSn)) {
            throw new StubException(ERR_PARAM, "no certificate named (certAlias / certDn / certHexSn)");
        }
        Entry e = keys.findOwn(alias, dn, hexSn);
        if (e == null) {
            throw new StubException(ERR_CERT_NOT_FOUND, "no key for certificate " + first(alias, dn, hexSn));
        }
        return e;
    }

    /**
     * a certificate named on the allow list, or given as Base64; it is then checked (validity, trust) unless
     * the request's verifyCertOpt turns the checks off; {@code b64F} null means an export (no check)
     */
    private X509CertificateHolder trustedCert(JSONObject q, String aliasF, String dnF, String snF, String b64F)
            throws StubException {
        String alias = q.getString(aliasF);
        String dn = dnF == null ? null : q.getString(dnF);
        String sn = snF == null ? null : q.getString(snF);
        X509CertificateHolder cert;
        if (!isEmpty(alias) || !isEmpty(dn) || !isEmpty(sn)) {
            Entry e = keys.findTrusted(alias, dn, sn);
            if (e == null) {
                throw new StubException(ERR_CERT_NOT_FOUND, "certificate not on the allow list: " + first(alias, dn, sn));
            }
            cert = e.cert;
        } else {
            byte[] der = b64F == null ? null : unb64(q, b64F, false);
            if (der == null) {
                throw new StubException(ERR_PARAM, "no certificate named or given");
            }
            cert = parseCert(der);
        }
        if (b64F != null) {
            checkCert(cert, q);
        }
        return cert;
    }

    private void checkCert(X509CertificateHolder cert) throws StubException {
        int rc = keys.check(cert);
        if (rc == StubCrypto.ERR_CERT_EXPIRED) {
            throw new StubException(rc, "certificate expired");
        } else if (rc == StubCrypto.ERR_CERT_NOT_YET_VALID) {
            throw new StubException(rc, "certificate not yet valid");
        } else if (rc != 0) {
            throw new StubException(rc, "certificate not trusted (not on the allow list, issuer unknown)");
        }
    }

    /** checks a certificate unless the request's verifyCertOpt turns every check off */
    private void checkCert(X509CertificateHolder cert, JSONObject q) throws StubException {
        JSONObject opt = q.getJSONObject("verifyCertOpt");
        if (opt != null && !opt.getBooleanValue("verifyCertFlag") && !opt.getBooleanValue("certChainFlag")
                && !opt.getBooleanValue("certValidFlag") && !opt.getBooleanValue("allowListFlag")) {
            return;
        }
        checkCert(cert);
    }

    private static boolean isEmpty(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static String first(String... v) {
        for (String s : v) {
            if (!isEmpty(s)) {
                return s;
            }
        }
        return "";
    }

    private static byte[] userId(JSONObject q) throws StubException {
        byte[] id = unb64(q, "b64Sm2UserId", false);
        return id == null || id.length == 0 ? StubCrypto.DEFAULT_SM2_USER_ID : id;
    }

    // ------------------------------------------------------------------ random and certificates

    private void genRandom(JSONObject q, JSONObject r) throws StubException {
        int mode = q.getIntValue("mode");
        int len = q.getIntValue("randomLength");
        if (mode != 1 && mode != 2) {
            throw new StubException(ERR_PARAM, "mode must be 1 or 2");
        }
        if (len < 1 || len > 512) {
            throw new StubException(ERR_PARAM, "randomLength must be 1..512");
        }
        r.put("hexRandom", Hex.toHexString(StubCrypto.random(len)).toUpperCase());
    }

    private JSONArray certList(Collection<Entry> list) throws Exception {
        JSONArray a = new JSONArray();
        int id = 1;
        for (Entry e : list) {
            JSONObject c = new JSONObject(true);
            c.put("certId", id++);
            c.put("certAlias", e.alias);
            c.put("certSn", e.hexSn());
            c.put("certB64Dn", b64(e.cert.getSubject().getEncoded()));
            c.put("certStrDn", e.dn());
            c.put("certIssuer", e.cert.getIssuer().toString());
            c.put("notBefore", e.cert.getNotBefore().getTime());
            c.put("notAfter", e.cert.getNotAfter().getTime());
            c.put("keyAlg", e.sm2 ? 2 : 1);
            KeyUsage ku = KeyUsage.fromExtensions(e.cert.getExtensions());
            c.put("keyUsage", ku == null ? 0 : ku.getBytes()[0] & 0xFF);
            c.put("certImprint", Hex.toHexString(StubCrypto.hash("SHA1", e.cert.getEncoded())).toUpperCase());
            c.put("keyImprint", Hex.toHexString(StubCrypto.hash("SHA1",
                    e.cert.getSubjectPublicKeyInfo().getPublicKeyData().getBytes())).toUpperCase());
            c.put("certData", b64(e.cert.getEncoded()));
            c.put("status", 0);
            c.put("delFlag", 0);
            a.add(c);
        }
        return a;
    }

    private void addAllowListCert(JSONObject q) throws Exception {
        String alias = str(q, "certAlias");
        X509CertificateHolder cert = parseCert(unb64(q, "b64Cert", true));
        if (alias.isEmpty()) {
            alias = cert.getSubject().toString();
        }
        keys.addTrusted(alias, cert);
    }

    // ------------------------------------------------------------------ signatures

    private void signData(JSONObject q, JSONObject r) throws StubException {
        String alias = q.getString("certAlias"), dn = q.getString("certDn"), sn = q.getString("certHexSn");
        // no certificate named: the server's default signing key, its first own user key
        Entry e = isEmpty(alias) && isEmpty(dn) && isEmpty(sn) ? defaultKey() : ownKey(alias, dn, sn);
        byte[] data = unb64(q, "b64OriginData", true);
        String h = StubCrypto.hashName(q.getString("hashType"), e.sm2);
        r.put("b64SignedData", b64(StubCrypto.sign(e, h, userId(q), data)));
    }

    private void verifySignedData(JSONObject q, JSONObject r) throws StubException {
        X509CertificateHolder cert = trustedCert(q, "certAlias", "certDn", "certHexSn", "b64Cert");
        byte[] data = unb64(q, "b64OriginData", true);
        byte[] sig = unb64(q, "b64SignedData", true);
        String h = StubCrypto.hashName(q.getString("hashType"), StubCrypto.isSm2(cert));
        if (!StubCrypto.verify(cert, h, userId(q), data, sig)) {
            throw new StubException(ERR_VERIFY, "signature is invalid");
        }
    }

    /** the digest algorithm of a bare digest: the named one, else by its length */
    private static String digestHash(JSONObject q, byte[] digest, boolean sm2) throws StubException {
        String t = str(q, "hashType");
        if (t.isEmpty()) {
            return StubCrypto.digestNameByLength(digest.length, sm2);
        }
        return StubCrypto.hashName(t, sm2);
    }

    private void signDataByDigest(JSONObject q, JSONObject r) throws StubException {
        Entry e = ownKey(q.getString("certAlias"), q.getString("certDn"), q.getString("certHexSn"));
        byte[] digest = unb64(q, "b64DigestData", true);
        r.put("b64SignedData", b64(StubCrypto.signDigest(e, digestHash(q, digest, e.sm2), digest)));
    }

    private void verifySignedDataByDigest(JSONObject q, JSONObject r) throws StubException {
        X509CertificateHolder cert = trustedCert(q, "certAlias", "certDn", "certHexSn", "b64Cert");
        byte[] digest = unb64(q, "b64DigestData", true);
        byte[] sig = unb64(q, "b64SignedData", true);
        if (!StubCrypto.verifyDigest(cert, digestHash(q, digest, StubCrypto.isSm2(cert)), digest, sig)) {
            throw new StubException(ERR_VERIFY, "signature is invalid");
        }
    }

    private void signMessage(JSONObject q, JSONObject r, boolean detached) throws StubException {
        Entry e = ownKey(q.getString("certAlias"), q.getString("certDn"), q.getString("certHexSn"));
        byte[] data = unb64(q, "b64OriginData", true);
        String h = StubCrypto.hashName(q.getString("hashType"), e.sm2);
        r.put("b64SignedMessage", b64(StubCrypto.p7Sign(e, h, userId(q), data, null, detached)));
    }

    private void signMessageDetachByDigest(JSONObject q, JSONObject r) throws StubException {
        Entry e = ownKey(q.getString("certAlias"), q.getString("certDn"), q.getString("certHexSn"));
        byte[] digest = unb64(q, "b64DigestData", true);
        String h = digestHash(q, digest, e.sm2);
        r.put("b64SignedMessage", b64(StubCrypto.p7Sign(e, h, null, null, digest, true)));
    }

    private void verifySignedMessage(JSONObject q, JSONObject r, boolean byDigest) throws StubException {
        byte[] p7 = unb64(q, "b64SignedMessage", true);
        byte[] data = byDigest ? null : unb64(q, "b64OriginData", false);
        byte[] digest = byDigest ? unb64(q, "b64DigestData", true) : null;
        StubCrypto.P7Result res = StubCrypto.p7Verify(p7, data, digest, keys);
        checkCert(res.signerCert, q);
        try {
            r.put("b64Cert", b64(res.signerCert.getEncoded()));
        } catch (java.io.IOException e) {
            throw new StubException(StubCrypto.ERR_INTERNAL, "cert encoding", e);
        }
        if (res.content != null && !byDigest) {
            r.put("b64OriginData", b64(res.content));
            r.put("b64Oridata", b64(res.content));
        }
    }

    // ------------------------------------------------------------------ envelopes and key transport

    private StubCrypto.Sym envelopeSym(String encryptAlg, boolean sm2) throws StubException {
        String a = encryptAlg == null ? "" : encryptAlg.trim();
        if (a.isEmpty()) {
            return StubCrypto.sym(sm2 ? "SM4_CBC" : "3DES_CBC");
        }
        return StubCrypto.sym(a);
    }

    private void encryptData(JSONObject q, JSONObject r) throws StubException {
        X509CertificateHolder cert = trustedCert(q, "certAlias", "certDn", "certHexSn", "b64Cert");
        byte[] data = unb64(q, "b64OriginData", true);
        StubCrypto.Sym s = envelopeSym(q.getString("encryptAlg"), StubCrypto.isSm2(cert));
        r.put("b64EvpData", b64(StubCrypto.envelope(cert, s, null, null, data)));
    }

    private void decryptData(JSONObject q, JSONObject r) throws StubException {
        byte[] evp = unb64(q, "b64EvpData", true);
        boolean zeros = str(q, "padding").toUpperCase().contains("ZERO");
        StubCrypto.Opened o = StubCrypto.openEnvelope(evp, keys, str(q, "certSn"), zeros);
        r.put("b64OriginData", b64(o.data));
    }

    private void rawEncrypt(JSONObject q, JSONObject r) throws Exception {
        X509CertificateHolder cert = trustedCert(q, "certAlias", "certDn", "certHexSn", "b64Cert");
        byte[] data = unb64(q, "b64OriginData", true);
        r.put("b64EncData", b64(StubCrypto.pkEncrypt(cert, data)));
        r.put("b64Cert", b64(cert.getEncoded()));
    }

    /** Nu rawSign / rawVerify: the data signed with the key's default digest (SM3 with the default SM2 user id, SHA256) */
    private void rawSign(JSONObject q, JSONObject r) throws StubException {
        Entry e = ownKey(q.getString("certAlias"), q.getString("certDn"), q.getString("certHexSn"));
        byte[] data = unb64(q, "b64OriginData", true);
        r.put("b64SignedData", b64(StubCrypto.sign(e, StubCrypto.hashName("", e.sm2), StubCrypto.DEFAULT_SM2_USER_ID, data)));
    }

    private void rawVerify(JSONObject q) throws StubException {
        X509CertificateHolder cert = trustedCert(q, "certAlias", "certDn", "certHexSn", "b64Cert");
        byte[] data = unb64(q, "b64OriginData", true);
        byte[] sig = unb64(q, "b64SignedData", true);
        boolean sm2 = StubCrypto.isSm2(cert);
        if (!StubCrypto.verify(cert, StubCrypto.hashName("", sm2), StubCrypto.DEFAULT_SM2_USER_ID, data, sig)) {
            throw new StubException(ERR_VERIFY, "signature is invalid");
        }
    }

    private void encryptAndSignData(JSONObject q, JSONObject r) throws StubException {
        Entry signer = ownKey(q.getString("signCertAlias"), q.getString("signCertDn"), null);
        X509CertificateHolder enc = trustedCert(q, "encCertAlias", "encCertDn", null, "b64EncCert");
        byte[] data = unb64(q, "b64OriginData", true);
        String h = StubCrypto.hashName(q.getString("hashType"), signer.sm2);
        if ("RAW".equals(h)) {
            h = signer.sm2 ? "SM3" : "SHA256";
        }
        StubCrypto.Sym s = envelopeSym(q.getString("encryptAlg"), signer.sm2);
        r.put("b64EvpData", b64(StubCrypto.signAndEnvelope(signer, h, enc, s, data)));
    }

    private void decryptAndVerifyData(JSONObject q, JSONObject r) throws Exception {
        byte[] evp = unb64(q, "b64EvpData", true);
        byte[] vc = unb64(q, "b64VerifyCert", false);
        X509CertificateHolder verifyCert = vc == null ? null : parseCert(vc);
        boolean verify = !Boolean.FALSE.equals(q.getBoolean("verify"));
        StubCrypto.P7Result res = StubCrypto.openSignedAndEnveloped(evp, keys, verifyCert, verify);
        if (verify && res.signerCert != null) {
            checkCert(res.signerCert, q);
        }
        r.put("b64OriginData", b64(res.content));
        if (res.signerCert != null) {
            r.put("b64Cert", b64(res.signerCert.getEncoded()));
        }
    }

    // ------------------------------------------------------------------ symmetric keys at the server

    private String putKey(SymKey k) {
        String id = Hex.toHexString(StubCrypto.random(8)).toUpperCase();
        synchronized (symKeys) {
            symKeys.put(id, k);
        }
        return id;
    }

    private SymKey getKey(String keyId) throws StubException {
        SymKey k;
        synchronized (symKeys) {
            k = keyId == null ? null : symKeys.get(keyId.trim());
        }
        if (k == null) {
            throw new StubException(ERR_KEY_ID, "unknown keyId " + keyId);
        }
        return k;
    }

    private static byte[] iv(JSONObject q, StubCrypto.Sym s) throws StubException {
        byte[] iv = unb64(q, "b64Iv", false);
        if (!s.cbc) {
            return null;
        }
        if (iv != null && iv.length != s.blockLen) {
            throw new StubException(ERR_PARAM, s.name + " needs a " + s.blockLen + "-byte IV");
        }
        return iv == null ? new byte[s.blockLen] : iv;
    }

    /** genSymm / importSymm: name SM4_CBC, SM4_ECB, 3DES_CBC, AES256_CBC, AES256_ECB (and the DES forms) */
    private void newSymm(JSONObject q, JSONObject r, boolean imported) throws StubException {
        String name = str(q, "name");
        if (name.isEmpty()) {
            throw new StubException(ERR_PARAM, "name is empty");
        }
        StubCrypto.Sym s = StubCrypto.sym(name);
        byte[] key = imported ? unb64(q, "b64Key", true) : StubCrypto.random(s.keyLen);
        if (key.length != s.keyLen && !(s.family.equals("DESEDE") && key.length == 16)) {
            throw new StubException(ERR_PARAM, s.name + " needs a " + s.keyLen + "-byte key");
        }
        r.put("keyId", putKey(new SymKey(s, key, iv(q, s))));
    }

    private static boolean zeros(JSONObject q) {
        return str(q, "cipherPadding").toUpperCase().startsWith("ZERO")
                || str(q, "cipherPadding").toUpperCase().contains("PADDING_ZERO");
    }

    private void symm(JSONObject q, JSONObject r, boolean encrypt) throws StubException {
        SymKey k = getKey(q.getString("keyId"));
        byte[] iv = unb64(q, "b64Iv", false);
        iv = iv == null ? k.iv : iv;
        if (encrypt) {
            byte[] data = unb64(q, "b64OriginData", true);
            r.put("b64EncData", b64(StubCrypto.symm(k.sym, true, k.key, iv, zeros(q), data)));
        } else {
            byte[] data = unb64(q, "b64EncData", true);
            r.put("b64OriginData", b64(StubCrypto.symm(k.sym, false, k.key, iv, zeros(q), data)));
        }
    }

    private void symmInit(JSONObject q, JSONObject r, boolean encrypt) throws StubException {
        SymCtx c = new SymCtx(getKey(q.getString("keyId")), encrypt, zeros(q));
        String id = b64(StubCrypto.random(16));
        synchronized (symCtxs) {
            symCtxs.put(id, c);
        }
        r.put("b64SymmCtx", id);
    }

    /** Update / Final of a streaming operation; the context is dropped at Final */
    private void symmUpdate(JSONObject q, JSONObject r, boolean encrypt, boolean fin) throws StubException {
        String id = str(q, "b64SymmCtx");
        SymCtx c;
        synchronized (symCtxs) {
            c = fin ? symCtxs.remove(id) : symCtxs.get(id);
        }
        if (c == null || c.encrypt != encrypt) {
            throw new StubException(ERR_KEY_ID, "unknown b64SymmCtx");
        }
        byte[] out;
        synchronized (c) {
            try {
                out = fin ? finish(c) : update(c, unb64(q, encrypt ? "b64OriginData" : "b64EncData", false));
            } catch (StubException e) {
                throw e;
            } catch (Exception e) {
                throw new StubException(encrypt ? StubCrypto.ERR_ENCRYPT : ERR_DECRYPT, "symmetric stream failed", e);
            }
        }
        r.put(encrypt ? "b64EncData" : "b64OriginData", b64(out));
    }

    private static byte[] update(SymCtx c, byte[] in) {
        if (in == null) {
            in = new byte[0];
        }
        c.total += in.length;
        byte[] out = new byte[c.cipher.getUpdateOutputSize(in.length)];
        int n = c.cipher.processBytes(in, 0, in.length, out, 0);
        out = java.util.Arrays.copyOf(out, n);
        if (c.zeros && !c.encrypt) {
            // keep the last block back: its trailing zeros are padding only if it ends the stream
            byte[] all = Arrays.concatenate(c.held, out);
            int keep = Math.min(all.length, c.key.sym.blockLen);
            c.held = java.util.Arrays.copyOfRange(all, all.length - keep, all.length);
            return java.util.Arrays.copyOf(all, all.length - keep);
        }
        return out;
    }

    private static byte[] finish(SymCtx c) throws Exception {
        byte[] pre = new byte[0];
        if (c.zeros && c.encrypt) {
            int bl = c.key.sym.blockLen;
            int pad = c.total % bl == 0 && c.total > 0 ? 0 : (int) (bl - c.total % bl);
            pre = update(c, new byte[pad]);
        }
        byte[] out = new byte[c.cipher.getOutputSize(0)];
        int n = c.cipher.doFinal(out, 0);
        out = Arrays.concatenate(pre, java.util.Arrays.copyOf(out, n));
        if (c.zeros && !c.encrypt) {
            out = StubCrypto.stripZeros(Arrays.concatenate(c.held, out));
        }
        return out;
    }

    /**
     * encType 2 (PKCS7ENVELOP): an envelope whose content is the key, made with the key's own algorithm and
     * IV (so decryptSymmKey knows both back); encType 1 (RAW): the key public-key encrypted.
     */
    private void encryptSymmKey(JSONObject q, JSONObject r) throws StubException {
        SymKey k = getKey(q.getString("keyId"));
        String certId = str(q, "certId");
        Entry e = keys.findTrusted(certId, certId, certId);
        if (e == null) {
            throw new StubException(ERR_CERT_NOT_FOUND, "certificate not on the allow list: " + certId);
        }
        checkCert(e.cert, q);
        if (q.getIntValue("encType") == 1) {
            r.put("b64EvpData", b64(StubCrypto.pkEncrypt(e.cert, k.key)));
        } else {
            r.put("b64EvpData", b64(StubCrypto.envelope(e.cert, k.sym, null, k.iv, k.key)));
        }
    }

    private void decryptSymmKey(JSONObject q, JSONObject r) throws StubException {
        String certId = str(q, "certId");
        byte[] evp = unb64(q, "b64EvpData", true);
        Entry e = keys.findOwn(certId, certId, certId);
        if (e == null) {
            throw new StubException(ERR_CERT_NOT_FOUND, "no key for certificate " + certId);
        }
        SymKey k;
        if (q.getIntValue("encType") == 1) {
            byte[] key = StubCrypto.pkDecrypt(e, evp);
            String name = key.length == 32 ? "AES256_CBC" : key.length == 24 ? "3DES_CBC" : "SM4_CBC";
            StubCrypto.Sym s = StubCrypto.sym(name);
            k = new SymKey(s, key, new byte[s.blockLen]);
        } else {
            StubCrypto.Opened o = StubCrypto.openEnvelope(evp, keys, e.hexSn(), false);
            if (o.recipient != null && o.recipient != e) {
                throw new StubException(ERR_DECRYPT, "the envelope is not for certificate " + certId);
            }
            k = new SymKey(o.sym, o.data, o.sym.cbc ? o.iv : null);
        }
        r.put("keyId", putKey(k));
    }

    private void verifyCmac(JSONObject q) throws StubException {
        byte[] data = unb64(q, "b64OriginData", true);
        String mac = str(q, "cmacData");
        byte[] given;
        if (mac.matches("[0-9a-fA-F]{32}")) {
            given = Hex.decode(mac);
        } else {
            given = unb64(q, "cmacData", true);
        }
        if (!Arrays.constantTimeAreEqual(given, StubCrypto.cmac(keys.cmacKey(), data))) {
            throw new StubException(ERR_VERIFY, "CMAC does not match");
        }
    }

    // ------------------------------------------------------------------ timestamps (RFC 3161)

    private void tsSign(JSONObject q, JSONObject r) throws Exception {
        JSONObject tsReq = q.getJSONObject("tsReq");
        if (tsReq == null) {
            throw new StubException(ERR_PARAM, "tsReq is missing");
        }
        Entry named = null;
        if (!isEmpty(q.getString("certAlias")) || !isEmpty(q.getString("certDn")) || !isEmpty(q.getString("certHexSn"))) {
            named = ownKey(q.getString("certAlias"), q.getString("certDn"), q.getString("certHexSn"));
        }
        // a TSA signs with a timeStamping certificate: the named one if it is such, else the TSA key of its kind
        Entry tsa = named != null && named.tsa ? named
                : keys.findOwn(named == null || named.sm2 ? StubKeyStore.TSA_SM2 : StubKeyStore.TSA_RSA, null, null);
        byte[] ori = unb64(tsReq, "b64OriData", false);
        byte[] hashed = unb64(tsReq, "b64HashedMsg", false);
        if (ori == null && hashed == null) {
            throw new StubException(ERR_PARAM, "tsReq has neither b64OriData nor b64HashedMsg");
        }
        String h = str(tsReq, "hashAlg");
        if (h.isEmpty()) {
            h = str(q, "signHashAlg");
        }
        String hashName = !h.isEmpty() ? StubCrypto.hashName(h, tsa.sm2)
                : hashed != null ? StubCrypto.digestNameByLength(hashed.length, tsa.sm2) : tsa.sm2 ? "SM3" : "SHA256";
        if ("RAW".equals(hashName)) {
            hashName = tsa.sm2 ? "SM3" : "SHA256";
        }
        byte[] imprint = hashed != null ? hashed : StubCrypto.hash(hashName, ori);
        if (imprint.length != StubCrypto.digest(hashName).getDigestSize()) {
            throw new StubException(ERR_PARAM, "b64HashedMsg length does not fit " + hashName);
        }
        TimeStampRequestGenerator rg = new TimeStampRequestGenerator();
        rg.setCertReq(!"0".equals(str(tsReq, "hasCert")));
        BigInteger nonce = new BigInteger(1, StubCrypto.random(8));
        TimeStampRequest req = rg.generate(StubCrypto.digestOid(hashName), imprint, nonce);

        DigestCalculator essDigest = new JcaDigestCalculatorProviderBuilder().setProvider(StubKeyStore.BC).build()
                .get(new AlgorithmIdentifier(NISTObjectIdentifiers.id_sha256));
        TimeStampTokenGenerator tg = new TimeStampTokenGenerator(new JcaSimpleSignerInfoGeneratorBuilder()
                .setProvider(StubKeyStore.BC).build(tsa.sm2 ? "SM3withSM2" : "SHA256withRSA", tsa.key, tsa.cert),
                essDigest, TSA_POLICY);
        List<X509CertificateHolder> certs = new ArrayList<X509CertificateHolder>();
        certs.add(tsa.cert);
        tg.addCertificates(new JcaCertStore(certs));
        tg.setAccuracySeconds(1);
        BigInteger serial = BigInteger.valueOf(tsSerial.incrementAndGet());
        TimeStampResponse resp = new TimeStampResponseGenerator(tg, TSPAlgorithms.ALLOWED).generate(req, serial,
                new Date());
        if (resp.getTimeStampToken() == null) {
            throw new StubException(ERR_TSA, "timestamp refused: " + resp.getStatusString());
        }
        TimeStampToken tok = resp.getTimeStampToken();
        r.put("sid", serial.toString(16).toUpperCase());
        r.put("b64TsResp", b64(resp.getEncoded()));
        r.put("b64Cert", b64(tsa.cert.getEncoded()));
        JSONObject st = new JSONObject(true);
        st.put("tsRespStatus", String.valueOf(resp.getStatus()));
        st.put("tsRespStatuString", resp.getStatusString() == null ? "granted" : resp.getStatusString());
        st.put("tsRespFailInfo", "");
        r.put("tsResp", st);
        r.put("tsInfo", tsInfo(tok.getTimeStampInfo(), hashName));
        JSONObject t = new JSONObject(true);
        t.put("b64Token", b64(tok.getEncoded()));
        t.put("b64Cert", b64(tsa.cert.getEncoded()));
        r.put("tsToken", t);
    }

    private static JSONObject tsInfo(TimeStampTokenInfo info, String hashName) {
        JSONObject i = new JSONObject(true);
        i.put("b64HashedMsg", b64(info.getMessageImprintDigest()));
        i.put("hashAlg", hashName);
        i.put("policyOid", info.getPolicy().getId());
        i.put("hexNonce", info.getNonce() == null ? "" : info.getNonce().toString(16).toUpperCase());
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        i.put("genTime", f.format(info.getGenTime()));
        i.put("accuracySecs", info.getAccuracy() == null ? "" : String.valueOf(info.getAccuracy().getSeconds()));
        i.put("accuracyMills", "");
        i.put("accuracyMicros", "");
        i.put("tsaDN", info.getTsa() == null ? "" : info.getTsa().getName().toString());
        i.put("ordering", String.valueOf(info.isOrdered()));
        i.put("hexSerial", info.getSerialNumber().toString(16).toUpperCase());
        return i;
    }

    private void tsVerify(JSONObject q, JSONObject r) throws Exception {
        byte[] der = unb64(q, "b64TsResp", true);
        byte[] ori = unb64(q, "b64OriData", true);
        TimeStampToken tok;
        try {
            ContentInfo ci = null;
            try {
                ci = ContentInfo.getInstance(ASN1Primitive.fromByteArray(der));
            } catch (Exception notToken) {
                ci = null;
            }
            if (ci != null && ci.getContentType().getId().equals("1.2.840.113549.1.7.2")) {
                tok = new TimeStampToken(new CMSSignedData(der));
            } else {
                TimeStampResponse resp = new TimeStampResponse(der);
                tok = resp.getTimeStampToken();
                if (tok == null) {
                    throw new StubException(ERR_TSA, "timestamp response without token: " + resp.getStatusString());
                }
            }
        } catch (StubException e) {
            throw e;
        } catch (Exception e) {
            throw new StubException(ERR_PARAM, "b64TsResp is not a timestamp response or token", e);
        }
        X509CertificateHolder cert = null;
        if (!isEmpty(q.getString("certAlias")) || !isEmpty(q.getString("certDn")) || !isEmpty(q.getString("certHexSn"))) {
            Entry e = keys.findTrusted(q.getString("certAlias"), q.getString("certDn"), q.getString("certHexSn"));
            if (e != null && e.tsa) {
                cert = e.cert;
            }
        }
        byte[] given = unb64(q, "b64CertData", false);
        if (cert == null && given != null) {
            cert = parseCert(given);
        }
        if (cert == null) {
            @SuppressWarnings("unchecked")
            Collection<X509CertificateHolder> matches = tok.getCertificates().getMatches(tok.getSID());
            if (!matches.isEmpty()) {
                cert = matches.iterator().next();
            } else {
                Entry e = keys.findTrustedByIssuerSerial(tok.getSID().getIssuer(), tok.getSID().getSerialNumber());
                if (e == null) {
                    throw new StubException(ERR_CERT_NOT_FOUND, "TSA certificate not found");
                }
                cert = e.cert;
            }
        }
        checkCert(cert);
        try {
            SignerInformationVerifier v = new JcaSimpleSignerInfoVerifierBuilder().setProvider(StubKeyStore.BC)
                    .build(cert);
            tok.validate(v);
        } catch (Exception e) {
            throw new StubException(ERR_VERIFY, "timestamp signature is invalid", e);
        }
        TimeStampTokenInfo info = tok.getTimeStampInfo();
        String hashName = StubCrypto.digestName(info.getMessageImprintAlgOID());
        if (!Arrays.areEqual(info.getMessageImprintDigest(), StubCrypto.hash(hashName, ori))) {
            throw new StubException(ERR_VERIFY, "timestamp does not match the data");
        }
        r.put("tsInfo", tsInfo(info, hashName));
        r.put("b64Cert", b64(cert.getEncoded()));
    }

    // ------------------------------------------------------------------ admin

    private void sysState(String path, JSONObject q, JSONObject r) {
        String host = str(q, "hostAddr");
        int i = path.indexOf("/admin/mgr/sys/state/json/");
        if (i >= 0) {
            host = path.substring(i + "/admin/mgr/sys/state/json/".length());
        }
        Runtime rt = Runtime.getRuntime();
        r.put("hostAddr", host.isEmpty() ? "127.0.0.1" : host);
        r.put("state", "running");
        r.put("startTime", startTime);
        r.put("upTimeSeconds", (System.currentTimeMillis() - startTime) / 1000);
        r.put("requestCount", requests.get());
        r.put("cpuCount", rt.availableProcessors());
        r.put("memTotal", rt.totalMemory());
        r.put("memFree", rt.freeMemory());
        r.put("threadCount", Thread.activeCount());
        synchronized (symKeys) {
            r.put("symmKeyCount", symKeys.size());
        }
    }
}
