/*
 * Decodes a DER time-stamp response once, in the constructor, and keeps its parts in fields for
 * the getters. parse reads the bytes into a TimeStampResp; then parserStatus copies the status,
 * joined status text and failure bits, and parseTsToken copies the token. The two lookup maps turn
 * status codes and failure bits into readable names for toStatusDesc, toFailInfoDesc and toString.
 * The token's DER form is produced lazily and cached on first request.
 */
package com.meltevo.kgsp.tsa.tsp.resp;

import com.meltevo.kgsp.bc.asn1.ASN1InputStream;
import com.meltevo.kgsp.bc.asn1.ASN1Primitive;
import com.meltevo.kgsp.bc.asn1.cmp.PKIStatusInfo;
import com.meltevo.kgsp.bc.asn1.cms.ContentInfo;
import com.meltevo.kgsp.bc.asn1.tsp.TimeStampResp;
import com.meltevo.kgsp.bc.util.encoders.Base64;
import com.meltevo.kgsp.core.exception.KcException;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class TimeStampRespDerParser {
    private final String ErrPrefix = "Time Stamp Resp Der Parser:";

    TimeStampResp       tsResp     = null;

    /**
     * Stays -1 when the response carries no status info, a case toStatusDesc reports separately.
     */
    private int         status     = -1;

    private String      statusString = null;

    /**
     * Held as a long but filled from intValue(), so bit 31 arrives as a negative value. Sign
     * extension keeps that value matching the Integer.MIN_VALUE mask in the & test.
     */
    private long        failInfo   = 0;

    private ContentInfo tsToken    = null;

    private byte[]      tsTokenDer = null;

    /**
     * Status codes without an entry here, such as 1, fall through to the unknown text in
     * toStatusDesc.
     */
    private final Map<Integer, String> statusMap = new HashMap<Integer, String>() {
        private static final long serialVersionUID = 2179152652177750149L;

        {
            put(0, "GRANTED");
            put(2, "REJECTION");
            put(3, "WAITING");
            put(4, "REVOCATION_WARNING");
            put(5, "REVOCATION_NOTIFICATION");
            put(6, "KEY_UPDATE_WARNING");
        }
    };

    /**
     * Keys are single-bit masks tested one by one. Bits with no entry, such as 1 << 24 to 1 << 28,
     * are never named.
     */
    private final Map<Integer, String> failInfoMap = new HashMap<Integer, String>() {
        private static final long serialVersionUID = 7655875577601977599L;

        {
            put(128, "badAlg(1 << 7)");

            put(64, "badMessageCheck(1 << 6)");
            put(32, "badRequest(1 << 5)");
            put(16, "badTime(1 << 4)");

            put(8, "badCertId(1 << 3)");
            put(4, "badDataFormat(1 << 2)");
            put(2, "wrongAuthority(1 << 1)");

            put(1, "incorrectData(1)");
            put(32768, "missingTimeStamp(1 << 15)");

            put(16384, "badPOP(1 << 14)");
            put(8192, "certRevoked(1 << 13)");
            put(4096, "certConfirmed(1 << 12)");

            put(2048, "wrongIntegrity(1 << 11)");

            put(1024, "badRecipientNonce(1 << 10)");
            put(512, "timeNotAvailable(1 << 9)");

            put(256, "unacceptedPolicy(1 << 8)");
            put(8388608, "unacceptedExtension(1 << 23)");
            put(4194304, "addInfoNotAvailable(1 << 22)");
            put(2097152, "badSenderNonce(1 << 21)");

            put(1048576, "badCertTemplate(1 << 20)");
            put(524288, "signerNotTrusted(1 << 19)");
            put(262144, "transactionIdInUse(1 << 18)");
            put(131072, "unsupportedVersion(1 << 17)");

            put(65536, "notAuthorized(1 << 16)");
            put(Integer.MIN_VALUE, "systemUnavail(1 << 31)");
            put(1073741824, "systemFailure(1 << 30)");
            put(536870912, "duplicateCertReq(1 << 29)");
        }
    };

    private void parserStatus() {
        PKIStatusInfo statusInfo = tsResp.getStatus();
        if (statusInfo != null) {

            // parse status
            status = statusInfo.getStatus().intValue();

            // parse status string
            if (null != statusInfo.getStatusString()) {
                // Every free-text element is appended with no separator, so "bad" and "hash" give
                // "badhash". statusString stays null unless at least one element exists.
                for(int i = 0; i < statusInfo.getStatusString().size(); i++){
                    if (statusString == null) {
                        statusString = "";
                    }
                    statusString = statusString + statusInfo.getStatusString().getStringAt(i);
                }
            }

            // parse failinfo
            if (statusInfo.getFailInfo() != null) {
                // Left at 0 when absent, which toFailInfoDesc prints as "null(0)".
                failInfo = statusInfo.getFailInfo().intValue();
            }
        }
    }

    private void parseTsToken() {
        tsToken = tsResp.getTimeStampToken();
    }

    private void parseValue() {
        parserStatus();
        parseTsToken();
    }

    /**
     * Runs once from the constructor, so a failure anywhere here means no parser object is
     * returned.
     */
    private void parse(byte[] tsRespDer) throws KcException {
        if (null == tsRespDer) {
            throw new KcException(100001, ErrPrefix + "tsRespDer arg null");
        }

        ASN1InputStream asn1In = new ASN1InputStream(tsRespDer);

        ASN1Primitive asn1Obj = null;
        try {
            // Only the first ASN.1 object is read; trailing bytes are not checked.
            asn1Obj = asn1In.readObject();
            tsResp = TimeStampResp.getInstance(asn1Obj);
        } catch (IOException e) {
            throw new KcException(100302, ErrPrefix + "read asn1 object", e);
        } finally {
            try {
                asn1In.close();
            } catch (IOException e) {
                throw new KcException(100004, ErrPrefix + "close ans1 inputstream", e);
            }
        }

        // Reached only after tsResp is set, because read failures above throw before this point.
        parseValue();
    }

    public TimeStampRespDerParser(byte[] tsRespDer) throws KcException {
        parse(tsRespDer);
    }

    public TimeStampResp getTsResp() {
        return tsResp;
    }


    public int getStatus() {
        return status;
    }


    public String getStatusString() {
        return statusString;
    }


    public long getFailInfo() {
        return failInfo;
    }


    public ContentInfo getTsToken() {
        return tsToken;
    }

    /**
     * Returns null when there is no token. Otherwise it encodes once and hands back the same
     * cached array on later calls, so all callers share it.
     */
    public byte[] getTsTokenDer() throws KcException {
        if (tsToken == null) {
            return null;
        }

        if (tsTokenDer != null) {
            return tsTokenDer;
        }

        try {
            tsTokenDer = tsToken.getEncoded("DER");
        } catch (IOException e) {
            throw new KcException(100501, ErrPrefix + "encoding timestamp token error", e);
        }

        return tsTokenDer;
    }

    /**
     * Only status 0 counts as success. Any other value, including -1 from a response without
     * status info, gives false.
     */
    public boolean isSuccess() {
        return (status == 0);
    }

    public String toStatusDesc() {
        String s = null;

        if(status == -1) {  // 初始值
            return "Uninitailized(-1)";
        }

        s = statusMap.get(status);
        return (s==null)? "Unkown PkiStatus("+status+")" : s;
    }

    public String toFailInfoDesc() {
        if(failInfo == 0) {
            return "null(0)";
        }

        // HashMap iteration order, not bit position, decides the order of the names. For example,
        // failInfo 160 (128 | 32) yields badAlg and badRequest joined by " | ", in whichever order
        // the map returns them.
        Iterator<Integer> it = failInfoMap.keySet().iterator();
        StringBuffer sb = new StringBuffer();
        int bitMask;
        boolean isFirst = true;

        while(it.hasNext()) {
            bitMask = it.next();
            if((failInfo & bitMask) != 0 ) {
                if(isFirst) {
                    isFirst = false;
                }else {
                    sb.append(" | ");
                }

                sb.append(failInfoMap.get(bitMask));
            }
        }

        return sb.toString();
    }

    private String statusInfoToString() {
        // Each status field goes on its own line, indented two spaces under the " status:" label.
        String inden = "  ";
        return ("\n" + inden) + "status: " + toStatusDesc() + ("\n" + inden)
              + "statusString: " + statusString + ("\n" + inden)
              + "failInfo: " + toFailInfoDesc();
    }

    @Override
    public String toString() {
        // Encoding errors are swallowed so toString never throws; the token then prints as null.
        String b64Token = null;
        try{
            byte[] tsTokenDer = getTsTokenDer();
            if(null != tsTokenDer){
                b64Token = Base64.toBase64String(tsTokenDer);
            }
        }catch(KcException e) {
            b64Token = null;
        }

        return "TsResp: \n"
              + " status: " + statusInfoToString() + "\n"
              + " stToken: " + b64Token;
    }
}
