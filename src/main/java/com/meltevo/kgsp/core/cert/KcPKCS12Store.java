/*
 * Turns a password-protected DER PKCS#12 (PFX) blob into a private-key store, a certificate store
 * and a leftover certificate chain, then acts as one key store by forwarding calls to those two.
 * Loading runs in a fixed order: password check, HMAC check when MAC data is present, then a walk
 * over each ContentInfo of the authenticated safe. Encrypted contents and shrouded keys are
 * decrypted with PKCS#12 PBE derivation using SHA-1 with triple DES or RC2. Certificates collect
 * in certChain until every bag is read; then one end-entity certificate is picked, removed from
 * the chain and installed in both stores. A PFX with no key bag leaves privatekeyStore null, and
 * one with no certificate leaves certStore null.
 */
package com.meltevo.kgsp.core.cert;

import com.meltevo.kgsp.bc.asn1.ASN1InputStream;
import com.meltevo.kgsp.bc.asn1.ASN1ObjectIdentifier;
import com.meltevo.kgsp.bc.asn1.ASN1OctetString;
import com.meltevo.kgsp.bc.asn1.ASN1Primitive;
import com.meltevo.kgsp.bc.asn1.ASN1Sequence;
import com.meltevo.kgsp.bc.asn1.ASN1Set;
import com.meltevo.kgsp.bc.asn1.DERBMPString;
import com.meltevo.kgsp.bc.asn1.pkcs.AuthenticatedSafe;
import com.meltevo.kgsp.bc.asn1.pkcs.CertBag;
import com.meltevo.kgsp.bc.asn1.pkcs.ContentInfo;
import com.meltevo.kgsp.bc.asn1.pkcs.EncryptedData;
import com.meltevo.kgsp.bc.asn1.pkcs.EncryptedPrivateKeyInfo;
import com.meltevo.kgsp.bc.asn1.pkcs.MacData;
import com.meltevo.kgsp.bc.asn1.pkcs.PKCS12PBEParams;
import com.meltevo.kgsp.bc.asn1.pkcs.PKCSObjectIdentifiers;
import com.meltevo.kgsp.bc.asn1.pkcs.Pfx;
import com.meltevo.kgsp.bc.asn1.pkcs.PrivateKeyInfo;
import com.meltevo.kgsp.bc.asn1.pkcs.SafeBag;
import com.meltevo.kgsp.bc.asn1.x509.AlgorithmIdentifier;
import com.meltevo.kgsp.bc.asn1.x509.BasicConstraints;
import com.meltevo.kgsp.bc.asn1.x509.Extension;
import com.meltevo.kgsp.bc.asn1.x509.X509ObjectIdentifiers;
import com.meltevo.kgsp.bc.cert.X509CertificateHolder;
import com.meltevo.kgsp.bc.crypto.CipherParameters;
import com.meltevo.kgsp.bc.crypto.Digest;
import com.meltevo.kgsp.bc.crypto.ExtendedDigest;
import com.meltevo.kgsp.bc.crypto.PBEParametersGenerator;
import com.meltevo.kgsp.bc.crypto.engines.DESedeEngine;
import com.meltevo.kgsp.bc.crypto.engines.RC2Engine;
import com.meltevo.kgsp.bc.crypto.generators.PKCS12ParametersGenerator;
import com.meltevo.kgsp.bc.crypto.macs.HMac;
import com.meltevo.kgsp.bc.crypto.params.AsymmetricKeyParameter;
import com.meltevo.kgsp.bc.crypto.params.KeyParameter;
import com.meltevo.kgsp.bc.crypto.util.DigestFactory;
import com.meltevo.kgsp.bc.operator.bc.BcDefaultDigestProvider;
import com.meltevo.kgsp.bc.util.Arrays;
import com.meltevo.kgsp.bc.util.Strings;
import com.meltevo.kgsp.bc.util.encoders.Hex;
import com.meltevo.kgsp.core.crypto.KcBlockCipher;
import com.meltevo.kgsp.core.crypto.KcRC2;
import com.meltevo.kgsp.core.crypto.KcTripleDES;
import com.meltevo.kgsp.core.exception.KcException;

import java.io.IOException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

public class KcPKCS12Store implements PKCSObjectIdentifiers, X509ObjectIdentifiers, KcKeyStore {
    /**
     * Local codes returned by getContentInfoType and used as switch labels when dispatching on a
     * ContentInfo type.
     */
    private final int DATA = 1;
    private final int SIGNED_DATA = 2;
    private final int ENCRYPTED_DATA = 3;
    private final int ENVELOPED_DATA = 4;
    /**
     * Set by unwrapPrivateKey to an RSA or SM2 store, chosen by the key's algorithm; a later key
     * bag replaces an earlier one.
     */
    private KcKeyStore privatekeyStore;
    /**
     * Created in selectCertFromCertchain from the chosen certificate's algorithm only while null,
     * so a second load on the same object reuses the store type chosen the first time.
     */
    private KcCertStore certStore;
    /**
     * Filled by parseBagAttrs from the key bag's friendlyName, or else from the hex form of its
     * localKeyId.
     */
    private String privateKeyAlias;
    /**
     * Receives every certBag in bag order; cleared at the start of each data-type parse, and after
     * selection holds only the certificates that were not chosen.
     */
    private ArrayList<X509CertificateHolder> certChain = new ArrayList<X509CertificateHolder> ();

    public KcKeyStore getPrivatekeyStore() {
        return privatekeyStore;
    }

    public KcCertStore getCertStore() {
        return certStore;
    }

    /**
     * Returns the field itself, so changes made by the caller show up in this store.
     */
    public ArrayList<X509CertificateHolder> getCertChain() {
        return certChain;
    }

    /**
     * Both constructors load at once, so a missing password, a MAC mismatch or malformed input is
     * thrown from construction.
     */
    public KcPKCS12Store(byte[] derPfxData, byte[] pass) throws KcException {
        load(derPfxData, pass);
    }

    public KcPKCS12Store(byte[] derPfxData, char[] pass) throws KcException {
        load(derPfxData, pass);
    }

    /**
     * 导入PKCS12密钥对文件。
     *
     * @throws KcException
     **/
    public void load(byte[] derPfxData, char[] pass) throws KcException {
        // 口令为null或口令长度为0，按照没有口令处理。
        if (pass == null || pass.length == 0) {
            // 没有口令的PFX文件
            throw new KcException(100170);
        }
        Pfx pfx = Pfx.getInstance(derPfxData);
        // 验证PFX文件的HMAC。当Mac data存在时才验证。
        boolean result = this.isMacValid(pfx, pass);
        // isMacValid returns true when the PFX has no MAC data, so in that case the password is
        // not checked at this step.
        if (false == result) {
            throw new KcException(100172);
        }
        // Authenticated-safe content types other than data are skipped silently, leaving both
        // stores unchanged and throwing nothing.
        ContentInfo info = pfx.getAuthSafe();
        // 只处理Content Type为Data
        if (info.getContentType().equals(data)) {
            AuthenticatedSafe authSafe = AuthenticatedSafe.getInstance(((ASN1OctetString) info.getContent())
                    .getOctets());
            // The outer content type is passed as handleType, so only the DATA branch of
            // parseAuthSafe is reached from here.
            parseAuthSafe(authSafe, info.getContentType(), pass, null);
        }
    }

    /**
     * 导入PKCS12密钥对文件。
     *
     * @throws KcException
     **/
    public void load(byte[] derPfxData, byte[] password) throws KcException {
        // The byte password is converted byte by byte to chars before the char[] load runs.
        this.load(derPfxData, Strings.asCharArray(password));
    }

    /**
     * API接口，获取私钥别名
     *
     * @return 别名
     **/
    public String getPrivateKeyAlias() {
        return this.privateKeyAlias;
    }

    /**
     * Generates the PKCS#12 HMAC over the given content.
     *
     * @return the mac octets on success.
     */
    protected byte[] generateMac(ExtendedDigest digest, PKCS12PBEParams pbeParams, char[] password, byte[] content) {
        // Derives a MAC key from password, salt and iteration count with the PKCS#12 generator,
        // then runs HMAC over content with the same digest.
        PKCS12ParametersGenerator pGen = new PKCS12ParametersGenerator(digest);

        pGen.init(PKCS12ParametersGenerator.PKCS12PasswordToBytes(password), pbeParams.getIV(),
                pbeParams.getIterations().intValue());
        // The key length equals the digest output in bits, e.g. SHA-1 gives 20 bytes, so 160 bits.
        KeyParameter keyParam = (KeyParameter) pGen.generateDerivedMacParameters(digest.getDigestSize() * 8);

        HMac hMac = new HMac(digest);
        hMac.init(keyParam);
        hMac.update(content, 0, content.length);
        byte[] res = new byte[hMac.getMacSize()];
        hMac.doFinal(res, 0);
        return res;
    }

    // 验证PFX文件的HMAC。当Mac data存在时才验证。
    // 需要对口令进行验证
    protected boolean isMacValid(Pfx pfx, char[] password) throws KcException {
        if (pfx.getMacData() != null) {
            try {
                MacData pfxmData = pfx.getMacData();
                // Salt and iteration count are wrapped as PKCS12PBEParams and read back at once;
                // pbeParams carries the salt through getIV.
                AlgorithmIdentifier macAlgId = new AlgorithmIdentifier(pfxmData.getMac().getAlgorithmId()
                        .getAlgorithm(), new PKCS12PBEParams(pfxmData.getSalt(), pfxmData.getIterationCount()
                        .intValue()));
                PKCS12PBEParams pbeParams = PKCS12PBEParams.getInstance(macAlgId.getParameters());
                // The digest is selected from the MAC's own algorithm identifier, not fixed to
                // SHA-1.
                ExtendedDigest digest = BcDefaultDigestProvider.INSTANCE.get(pfxmData.getMac().getAlgorithmId());
                // The MAC is computed over the raw octets of the authenticated-safe content,
                // exactly as they appear in the file.
                byte[] content = ASN1OctetString.getInstance(pfx.getAuthSafe().getContent()).getOctets();
                byte[] mac = generateMac(digest, pbeParams, password, content);
                // The comparison takes constant time; false makes load throw the same code as a
                // parse failure here.
                return Arrays.constantTimeAreEqual(mac, pfx.getMacData().getMac().getDigest());
            } catch (Exception e) {
                // Any parsing or digest lookup failure is reported with the mismatch code, so
                // callers cannot tell a corrupt MAC structure from a wrong password.
                throw new KcException(100172, e);
            }
        }
        return true;
    }

    protected KcBlockCipher getPbeCipher(ASN1ObjectIdentifier algorithm) throws KcException {
        // Two-key and three-key triple DES share one cipher class, as do 128-bit and 40-bit RC2;
        // key length is set separately by getPbeKeySize.
        if (algorithm.equals(PKCSObjectIdentifiers.pbeWithSHAAnd3_KeyTripleDES_CBC)
                || algorithm.equals(PKCSObjectIdentifiers.pbeWithSHAAnd2_KeyTripleDES_CBC)) {
            return new KcTripleDES("CBC");
        }
        if (algorithm.equals(PKCSObjectIdentifiers.pbeWithSHAAnd128BitRC2_CBC)
                || algorithm.equals(PKCSObjectIdentifiers.pbeWithSHAAnd40BitRC2_CBC)) {
            return new KcRC2("CBC");
        }
        throw new KcException(100173, algorithm.getId());
    }

    protected Digest getPbeDigest(ASN1ObjectIdentifier algorithm) throws KcException {
        if (algorithm.equals(PKCSObjectIdentifiers.pbeWithSHAAnd3_KeyTripleDES_CBC)
                || algorithm.equals(PKCSObjectIdentifiers.pbeWithSHAAnd2_KeyTripleDES_CBC)
                || algorithm.equals(PKCSObjectIdentifiers.pbeWithSHAAnd128BitRC2_CBC)
                || algorithm.equals(PKCSObjectIdentifiers.pbeWithSHAAnd40BitRC2_CBC)) {
            // All four supported PBE identifiers derive keys with SHA-1.
            return DigestFactory.createSHA1();
        }
        throw new KcException(100173, algorithm.getId());
    }

    /**
     * Returns the IV length in bits: both ciphers have 8-byte blocks, so 64. Any other identifier
     * gives 0, which makes unwrapPbeData derive a key without an IV.
     */
    protected int getPbeIVSize(ASN1ObjectIdentifier algorithm) {
        if (algorithm.equals(PKCSObjectIdentifiers.pbeWithSHAAnd3_KeyTripleDES_CBC)
                || algorithm.equals(PKCSObjectIdentifiers.pbeWithSHAAnd2_KeyTripleDES_CBC)) {
            return new DESedeEngine().getBlockSize() * 8;
        }
        if (algorithm.equals(PKCSObjectIdentifiers.pbeWithSHAAnd128BitRC2_CBC)
                || algorithm.equals(PKCSObjectIdentifiers.pbeWithSHAAnd40BitRC2_CBC)) {
            return new RC2Engine().getBlockSize() * 8;
        }
        return 0;
    }

    protected int getPbeKeySize(ASN1ObjectIdentifier algorithm) throws KcException {
        // Key sizes in bits: three-key triple DES needs 24 bytes (192), two-key needs 16 bytes
        // (128).
        if (algorithm.equals(PKCSObjectIdentifiers.pbeWithSHAAnd3_KeyTripleDES_CBC)) {
            return 192;
        }
        if (algorithm.equals(PKCSObjectIdentifiers.pbeWithSHAAnd2_KeyTripleDES_CBC)) {
            return 128;
        }
        if (algorithm.equals(PKCSObjectIdentifiers.pbeWithSHAAnd128BitRC2_CBC)) {
            return 128;
        }
        if (algorithm.equals(PKCSObjectIdentifiers.pbeWithSHAAnd40BitRC2_CBC)) {
            return 40;
        }
        throw new KcException(100173, algorithm.getId());
    }

    // 解密数据
    protected byte[] unwrapPbeData(AlgorithmIdentifier algId, byte[] secData, char[] password) throws KcException {
        ASN1ObjectIdentifier algorithm = algId.getAlgorithm();
        // Only identifiers under the PKCS#12 PBE arc pass; an identifier under that arc that is
        // not one of the four then fails in getPbeKeySize with code 100173.
        if (algorithm.on(PKCSObjectIdentifiers.pkcs_12PbeIds)) {
            PKCS12PBEParams pbeParams = PKCS12PBEParams.getInstance(algId.getParameters());
            int keySize = this.getPbeKeySize(algorithm);
            int ivSize = this.getPbeIVSize(algorithm);
            Digest digest = this.getPbeDigest(algorithm);

            PKCS12ParametersGenerator paramsGentor = new PKCS12ParametersGenerator(digest);
            paramsGentor.init(PBEParametersGenerator.PKCS12PasswordToBytes(password), pbeParams.getIV(),
                    pbeParams.getIterations().intValue());
            CipherParameters params;
            // For three-key triple DES, keySize 192 and ivSize 64 derive a 24-byte key plus an
            // 8-byte IV in one parameter object.
            if (ivSize > 0) {
                params = paramsGentor.generateDerivedParameters(keySize, ivSize);
            } else {
                params = paramsGentor.generateDerivedParameters(keySize);
            }

            KcBlockCipher cipher = this.getPbeCipher(algorithm);
            return cipher.decrypt(secData, params);
        }
        throw new KcException(100174, algorithm.toString()); // 未知的加密算法
    }

    // 解开私钥数据
    protected void unwrapPrivateKey(AlgorithmIdentifier algId, byte[] secData, char[] password) throws KcException {
        // The decrypted bytes must be a DER PrivateKeyInfo; the key type is then read from it.
        byte[] keyData = unwrapPbeData(algId, secData, password);
        ASN1InputStream bIn = new ASN1InputStream(keyData);
        try {
            PrivateKeyInfo keyInfo = PrivateKeyInfo.getInstance(bIn.readObject());
            bIn.close();
            // Both tests run in turn; a key matching neither leaves privatekeyStore as it was,
            // either null or set by an earlier key bag.
            if (KcRSAKeyStore.isRsaKey(keyInfo)) {
                privatekeyStore = new KcRSAKeyStore();
                privatekeyStore.setPrivateKey(KcRSAKeyStore.parseRsaPrivateKey(keyInfo));
            }
            if (KcSM2KeyStore.isSM2Key(keyInfo)) {
                privatekeyStore = new KcSM2KeyStore();
                privatekeyStore.setPrivateKey(KcSM2KeyStore.parseEcPrivateKey(keyInfo));
            }
        } catch (Exception e) {
            // Parse errors from the key info and from either store's parser are all wrapped under
            // one code.
            throw new KcException(100175, e);
        }
        // Fails only when no key bag so far has produced a store.
        if (null == privatekeyStore) {
            throw new KcException(100175, "no private key");
        }
    }

    // 解析私钥BAGS属性，friendlyName:别名，localKeyID:密钥ID
    protected void parseBagAttrs(ASN1Set bagAttributes) throws KcException {
        String alias = null;
        ASN1OctetString localId = null;
        ASN1Primitive attr = null;
        ASN1ObjectIdentifier aOid;
        ASN1Set attrSet;
        ASN1Sequence sq;
        // Each attribute is a SEQUENCE of an identifier and a SET of values; only the first value
        // is used, and a later attribute of the same kind overwrites an earlier one.
        for (Enumeration e = bagAttributes.getObjects(); e.hasMoreElements(); ) {
            sq = ASN1Sequence.getInstance(e.nextElement());
            aOid = ASN1ObjectIdentifier.getInstance(sq.getObjectAt(0));
            attrSet = ASN1Set.getInstance(sq.getObjectAt(1));
            if (attrSet.size() > 0) {
                attr = (ASN1Primitive) attrSet.getObjectAt(0);
                if (aOid.equals(pkcs_9_at_friendlyName)) {
                    // The casts expect friendlyName as a BMPString and localKeyId as an octet
                    // string; other encodings raise ClassCastException, which this method does not
                    // catch.
                    alias = ((DERBMPString) attr).getString();
                } else if (aOid.equals(pkcs_9_at_localKeyId)) {
                    localId = (ASN1OctetString) attr;
                }
            }
        }
        if (alias == null) {
            // Without friendlyName the alias is the lowercase hex of localKeyId, e.g. bytes 01 AB
            // give "01ab"; with neither attribute it becomes null.
            privateKeyAlias = localId == null ? null : new String(Hex.encode(localId.getOctets()));
        } else {
            privateKeyAlias = alias;
        }
    }

    // 根据contentinfo的不同，执行不同的处理过程
    private void parseAuthSafe(AuthenticatedSafe authSafe, ASN1ObjectIdentifier handleType, char[] password, KcKeyStore privateKey) throws KcException {
        // An unknown type identifier throws 100178 from getContentInfoType before the switch is
        // reached.
        int type = getContentInfoType(handleType);
        switch (type) {
            case DATA: {
                ContentInfo[] c = authSafe.getContentInfo();
                parseAuthSafe4Data(c, password, privateKey);
                break;
            }
            // Only DATA is handled; the three other known types fall through to the same throw.
            case SIGNED_DATA:
            case ENCRYPTED_DATA:
                // 暂不支持
            case ENVELOPED_DATA:
            default:
                throw new KcException(100181, "Unsupported type");
        }
    }

    // 获取ContentInfo的变形
    private int getContentInfoType(ASN1ObjectIdentifier handleType) throws KcException {
        if (handleType.equals(data)) {
            return this.DATA;
        } else if (handleType.equals(signedData)) {
            return this.SIGNED_DATA;
        } else if (handleType.equals(encryptedData)) {
            return this.ENCRYPTED_DATA;
        } else if (handleType.equals(envelopedData)) {
            return this.ENVELOPED_DATA;
        } else {
            throw new KcException(100178, "unkown contentInfo type");
        }
    }

    // 针对ContentInfo种类为data的情况，做对应的处理
    private void parseAuthSafe4Data(ContentInfo[] c, char[] password, KcKeyStore privateKey) throws KcException {
        ASN1ObjectIdentifier contentType;

        // Clearing first drops certificates left by an earlier load of this object.
        initCertChain();
        for (int i = 0; i != c.length; i++) {
            contentType = c[i].getContentType();
            int type = getContentInfoType(contentType);
            ASN1Sequence seq;
            switch (type) {
                case DATA: {
                    // Plain data: the octets hold a SEQUENCE of SafeBags.
                    seq = ASN1Sequence.getInstance(((ASN1OctetString) c[i].getContent()).getOctets());
                    parseSafeBagsInLoop(seq, password);
                    break;
                }
                case ENCRYPTED_DATA: {
                    EncryptedData d = EncryptedData.getInstance(c[i].getContent());
                    // Encrypted data is decrypted with the algorithm named in it and the same
                    // password; the plaintext must again be a SEQUENCE of SafeBags.
                    byte[] oriData = unwrapPbeData(d.getEncryptionAlgorithm(), d.getContent().getOctets(), password);
                    try {
                        seq = (ASN1Sequence) ASN1Primitive.fromByteArray(oriData);
                    } catch (IOException e) {
                        throw new KcException(100300, "Read EncryptedData failed");
                    }
                    parseSafeBagsInLoop(seq, password);
                    break;
                }
                case ENVELOPED_DATA:
                    throw new KcException(100181, "Unsupported type");
                // Any other type, signed data included, is skipped without error.
                default:
                    // SIGNED_DATA 跳过
                    break;
            }
        }
        // all certificates are processed
        // select the certificate to store
        selectCertFromCertchain();
    }

    // 初始化cert lst
    private void initCertChain() {
        this.certChain.clear();
    }

    // 最后从cert list中筛选出用户证书
    private void selectCertFromCertchain() throws KcException {
        ArrayList<X509CertificateHolder> certChain = getCertChain();
        X509CertificateHolder cert = null;
        // With no certificates the method returns without creating or changing either store.
        if (certChain.size() == 0) {
            return;
        } else if (1 == certChain.size()) {
            // A single certificate is chosen whatever its CA flag.
            cert = certChain.get(0);
        } else if (certChain.size() > 0) {
            // With several certificates the first in bag order with no basicConstraints or with cA
            // false wins, e.g. [root CA, user] picks the user certificate; if every certificate is
            // a CA, none is chosen and 100176 is thrown.
            for (int i = 0; i < certChain.size(); i++) {
                X509CertificateHolder c = certChain.get(i);
                List<ASN1ObjectIdentifier> oids = c.getExtensionOIDs();
                if (!oids.contains(Extension.basicConstraints)) {
                    cert = c;
                    break;
                }
                Extension ext = c.getExtension(Extension.basicConstraints);
                BasicConstraints basic = BasicConstraints.getInstance(ext.getExtnValue().getOctets());
                if (!basic.isCA()) {
                    cert = c;
                    break;
                }
            }
        }

        if (null == cert) {
            throw new KcException(100176, "no cert");
        } else {
            // Removing the chosen certificate leaves certChain with only the others.
            certChain.remove(cert);
            // The type check runs only when no store exists yet; an existing store receives the
            // certificate without it.
            if (certStore == null) {
                if (KcRSACertStore.isRsaCert(cert)) {
                    certStore = new KcRSACertStore();
                } else if (KcSM2CertStore.isSM2Cert(cert)) {
                    certStore = new KcSM2CertStore();
                } else {
                    throw new KcException(100180, "Unsupported algorithm");
                }
            }
            certStore.setCert(cert);
            if (null != privatekeyStore) {
                // The chosen certificate is also attached to the key store when a key was found.
                privatekeyStore.setCert(cert);
            }
        }
    }

    // 在循环中解析data safe bag
    private void parseSafeBagsInLoop(ASN1Sequence seq, char[] password) throws KcException {
        SafeBag b;
        for (int j = 0; j != seq.size(); j++) {
            b = SafeBag.getInstance(seq.getObjectAt(j));
            parseDataSafeBag(b, password);
        }
    }

    // 解析DATA类型中的Safe Bag
    private void parseDataSafeBag(SafeBag b, char[] password) throws KcException {
        // Only shrouded-key and certificate bags are accepted; any other bag type, such as a plain
        // keyBag, aborts the whole load with 100181.
        if (b.getBagId().equals(pkcs8ShroudedKeyBag)) {
            parseDataPkcs8ShroudedKeyBag(b, password);
        } else if (b.getBagId().equals(certBag)) {
            parseDataCertBag(b);
        } else {
            throw new KcException(100181, "Unsupported type");
        }
    }

    // 解析pkcs8ShroudedKeyBag
    private void parseDataPkcs8ShroudedKeyBag(SafeBag b, char[] password) throws KcException {
        EncryptedPrivateKeyInfo eIn = EncryptedPrivateKeyInfo.getInstance(b.getBagValue());
        unwrapPrivateKey(eIn.getEncryptionAlgorithm(), eIn.getEncryptedData(), password);
        // Attributes are read after the key is decrypted, so the alias comes from the last key bag
        // that has attributes.
        if (null != b.getBagAttributes() && b.getBagAttributes().size() > 0) {
            parseBagAttrs(b.getBagAttributes());
        }
    }

    // 解析certBag
    private void parseDataCertBag(SafeBag b) throws KcException {
        CertBag cbag = CertBag.getInstance(b.getBagValue());
        // The certificate value is cast to an octet string and parsed as X.509; the bag's
        // certificate type identifier is not checked.
        ASN1OctetString certData = (ASN1OctetString) cbag.getCertValue();
        try {
            certChain.add(new X509CertificateHolder(certData.getOctets()));
        } catch (IOException e) {
            throw new KcException(100182, "read certificate error");
        }
    }

	/////////////////////////////
	/// KcKeyStore 的接口定义
    /// 以取 keyStore来区分，作为privateKeyStore和certStore实现统一接口。
    /////////////////////////////

    @Override
    public void setCert(X509CertificateHolder cert) throws KcException {
        // Certificate-side calls go to certStore and key-side calls to privatekeyStore; either
        // throws NullPointerException when load did not create that store. This setter updates
        // only certStore, not the key store.
        this.certStore.setCert(cert);
    }

    @Override
    public X509CertificateHolder getCert() {
        return certStore.getCert();
    }

    @Override
    public String getCertImprint() throws KcException {
        return certStore.getCertImprint();
    }

    @Override
    public AsymmetricKeyParameter getPublicKey() {
        return certStore.getPublicKey();
    }

    @Override
    public X509Certificate getJcaCert() throws KcException {
        return certStore.getJcaCert();
    }

    @Override
    public X509Certificate getJcaCert(String providerName) throws KcException {
        return certStore.getJcaCert(providerName);
    }

    @Override
    public PublicKey getJcaPublicKey() throws KcException {
        return certStore.getJcaPublicKey();
    }

    @Override
    public boolean isIssuerOf(X509CertificateHolder child) {
        return certStore.isIssuerOf(child);
    }

    @Override
    public boolean isSignCert() {
        return certStore.isSignCert();
    }

    @Override
    public boolean isEncryptCert() {
        return certStore.isEncryptCert();
    }

    @Override
    public String getKeyAlgName() {
        return certStore.getKeyAlgName();
    }

    @Override
    public int getKeyBitLength() throws KcException {
        // Bit length comes from the key store, not from the certificate.
        return privatekeyStore.getKeyBitLength();
    }

    @Override
    public void setPrivateKey(AsymmetricKeyParameter key) {
        privatekeyStore.setPrivateKey(key);
    }

    @Override
    public AsymmetricKeyParameter getPrivateKey() {
        return privatekeyStore.getPrivateKey();
    }

    @Override
    public PrivateKey getJcaPrivateKey() throws KcException {
        return privatekeyStore.getJcaPrivateKey();
    }

    @Override
    public boolean isKeyMatched() throws KcException {
        return privatekeyStore.isKeyMatched();
    }

    @Override
    public void loadKeyData(byte[] keyData, char[] password) throws KcException {
        privatekeyStore.loadKeyData(keyData, password);
    }

}
