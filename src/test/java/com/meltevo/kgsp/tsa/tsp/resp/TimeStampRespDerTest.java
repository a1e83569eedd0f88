/*
 * Round-trips time-stamp responses: each test builds DER bytes with TimeStampRespDerBuilder,
 * passes them straight to TimeStampRespDerParser, and checks the parsed status, status text,
 * failure info and token. The granted case passes a status text and a token. The rejection cases
 * use constructors that take a status plus a text, failure bits or both, which shows what each
 * constructor leaves empty.
 */
package com.meltevo.kgsp.tsa.tsp.resp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.meltevo.kgsp.bc.asn1.DEROctetString;
import com.meltevo.kgsp.bc.asn1.cmp.PKIFailureInfo;
import com.meltevo.kgsp.bc.asn1.cms.CMSObjectIdentifiers;
import com.meltevo.kgsp.bc.asn1.cms.ContentInfo;

import org.junit.Test;

/**
 * 时间戳响应构造后再解析
 */
public class TimeStampRespDerTest {

    @Test
    public void grantedRespCarriesTokenBack() throws Exception {
        // The token is just a DER ContentInfo that wraps a data octet string. The test only needs
        // bytes that come back unchanged, so the token carries no signature.
        byte[] token = new ContentInfo(CMSObjectIdentifiers.data, new DEROctetString("token".getBytes()))
                .getEncoded("DER");

        TimeStampRespDerParser parser = new TimeStampRespDerParser(new TimeStampRespDerBuilder("ok", token).build());

        assertTrue(parser.isSuccess());
        assertEquals("GRANTED", parser.toStatusDesc());
        assertEquals("ok", parser.getStatusString());
        assertArrayEquals(token, parser.getTsTokenDer());
    }

    @Test
    public void rejectionCarriesFailInfoAndNoToken() throws Exception {
        // Status 2 with a text and badAlg builds the rejection form. No token is given, so the
        // parser has to return null for it.
        byte[] der = new TimeStampRespDerBuilder(2, "bad alg", PKIFailureInfo.badAlg).build();

        TimeStampRespDerParser parser = new TimeStampRespDerParser(der);

        assertFalse(parser.isSuccess());
        assertEquals("REJECTION", parser.toStatusDesc());
        // The failure description pairs the bit name with its bit position, so badAlg shows as 1
        // << 7 and not as its integer value 128.
        assertEquals("badAlg(1 << 7)", parser.toFailInfoDesc());
        assertNull(parser.getTsTokenDer());

        // 只给状态说明时没有失败信息；(1 << 21) 为 badSenderNonce
        assertEquals("null(0)", new TimeStampRespDerParser(new TimeStampRespDerBuilder(2, "busy").build()).toFailInfoDesc());
        assertEquals("badSenderNonce(1 << 21)", new TimeStampRespDerParser(
                new TimeStampRespDerBuilder(2, PKIFailureInfo.badSenderNonce).build()).toFailInfoDesc());
    }
}
