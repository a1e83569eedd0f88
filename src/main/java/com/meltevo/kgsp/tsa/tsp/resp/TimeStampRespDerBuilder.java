/*
 * Builds a DER-encoded time-stamp response from either a granted status with a token or a non-zero
 * status with optional text and failure bits. Constructors only store values. build() picks the
 * branch by whether status equals 0, assembles a PKIStatusInfo from the helper methods and encodes
 * the resulting TimeStampResp. On the granted branch, a token given as DER bytes is first parsed
 * into tsToken, so both token forms end up in the same field.
 */
package com.meltevo.kgsp.tsa.tsp.resp;

import com.meltevo.kgsp.bc.asn1.ASN1InputStream;
import com.meltevo.kgsp.bc.asn1.ASN1Integer;
import com.meltevo.kgsp.bc.asn1.ASN1Primitive;
import com.meltevo.kgsp.bc.asn1.cmp.PKIFailureInfo;
import com.meltevo.kgsp.bc.asn1.cmp.PKIFreeText;
import com.meltevo.kgsp.bc.asn1.cmp.PKIStatus;
import com.meltevo.kgsp.bc.asn1.cmp.PKIStatusInfo;
import com.meltevo.kgsp.bc.asn1.cms.ContentInfo;
import com.meltevo.kgsp.bc.asn1.tsp.TimeStampResp;
import com.meltevo.kgsp.core.exception.KcException;

import java.io.IOException;

public class TimeStampRespDerBuilder {

    private final String ErrPrefix = "Time Stamp Resp Der Builder: ";

    /**
     * Every constructor replaces the -1. A value of 0 selects the granted branch in build().
     */
    private int status = -1;

    private String statusString = null;

    /**
     * Bit string of failure reasons, where 0 means none. It is only written out on the non-granted
     * branch.
     */
    private int failInfo = 0;

    private byte[] tsTokenDer = null;

    private ContentInfo tsToken = null;

    /**
     * A null token here still builds a granted response, just with no token attached.
     */
    public TimeStampRespDerBuilder(byte[] tsTokenDer) {
        this((String) null, tsTokenDer);
    }
    
    public TimeStampRespDerBuilder(String statusString, byte[] tsTokenDer) {
        this.status = 0;
        this.statusString = statusString;
        this.tsTokenDer = tsTokenDer;
    }
    
    public TimeStampRespDerBuilder(String statusString, ContentInfo tsToken) {
        this.status = 0;
        this.statusString = statusString;
        this.tsToken = tsToken;
    }

    /**
     * Passing 0 here leaves tsToken and tsTokenDer null, so build() takes the granted branch and
     * emits a response with no token.
     */
    public TimeStampRespDerBuilder(int notZeroStatus) {
        this.status = notZeroStatus;
    }
    
    public TimeStampRespDerBuilder(int notZeroStatus, String statusString) {
        this(notZeroStatus, statusString, 0);
    }
    
    public TimeStampRespDerBuilder(int notZeroStatus, int failInfo) {
        this(notZeroStatus, (String) null, failInfo);
    }

    public TimeStampRespDerBuilder(int notZeroStatus, String statusString, int failInfo) {
        this.status = notZeroStatus;
        this.statusString = statusString;
        this.failInfo = failInfo;
    }
    
    private PKIFreeText buildStringStatus() {
        PKIFreeText freeTxt = null;
        if (statusString != null) {
            freeTxt = new PKIFreeText(statusString);
        }

        return freeTxt;
    }

    /**
     * Returns null for 0, so the PKIStatusInfo is built without failure info.
     */
    private PKIFailureInfo buidlFailInfo() {
        return (failInfo != 0) ? new PKIFailureInfo(failInfo) : null;
    }

    private PKIStatus buildStatus() {
        return PKIStatus.getInstance(new ASN1Integer(status));
    }

    /**
     * When DER bytes were given, they overwrite tsToken on each call. Otherwise the ContentInfo
     * from the constructor, possibly null, is used as is.
     */
    private TimeStampResp buildSuccResp() throws KcException {
        // parse ts token
        if (tsTokenDer != null) {
            ASN1InputStream asn1InputStream = new ASN1InputStream(tsTokenDer);

            ASN1Primitive asn1Obj = null;
            try {
                // Only the first ASN.1 object in the bytes is read, and anything after it is
                // ignored.
                asn1Obj = asn1InputStream.readObject();
                tsToken = ContentInfo.getInstance(asn1Obj);
            } catch (IOException e) {
                throw new KcException(100510, ErrPrefix + "parse ts resp", e);
            } finally {
                try {
                    asn1InputStream.close();
                } catch (IOException e) {
                    throw new KcException(100004, ErrPrefix + "close asn1InputStream", e);
                }
            }
        }

        PKIStatusInfo statusInfo = new PKIStatusInfo(buildStatus(), buildStringStatus());

        return new TimeStampResp(statusInfo, tsToken);
    }

    /**
     * The token is always null here, whatever was stored.
     */
    private TimeStampResp buildFailResp() {
        PKIStatusInfo statusInfo = new PKIStatusInfo(buildStatus(), buildStringStatus(), buidlFailInfo());
        return new TimeStampResp(statusInfo, null);
    }

    public byte[] build() throws KcException {
        TimeStampResp resp = null;
        if (status == 0) {
            resp = buildSuccResp();
        } else {
            resp = buildFailResp();
        }

        try {
            // DER rather than BER, so the same response always encodes to the same bytes.
            return resp.getEncoded("DER");
        } catch (IOException e) {
            throw new KcException(100302, ErrPrefix + "der encoding", e);
        }
    }
}
