package com.meltevo.kgsp.czis.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.meltevo.kgsp.bc.asn1.ASN1Integer;
import com.meltevo.kgsp.czis.asn1.CzObjectIndentifiers;

import org.junit.Test;

/**
 * czis 工具: 证书标识 "颁发者DN;序列号", 以及 asn1 对象 toString 所用的 JSON 拼接（各对象的 toString 见 CzSm2CryptTest）
 */
public class CzisUtilTest {

    @Test
    public void dnAndSerialBothWays() throws Exception {
        // 序列号以大写十六进制写入, 与财政部样例一致
        DnAndSerialUtil ref = new DnAndSerialUtil("CN=Private Certificate Authority Of MOF SM2,O=MOF,C=CN", "1962f84f9a73183b");
        String octets = new String(ref.toOctetString().getOctets(), "UTF-8");
        assertEquals("CN=Private Certificate Authority Of MOF SM2,O=MOF,C=CN;1962F84F9A73183B", octets);
        assertEquals("1962F84F9A73183B", DnAndSerialUtil.getInstance(octets).getHexSerial());

        // DN 中可含 ';', 序列号取最后一个 ';' 之后
        assertEquals("0A", DnAndSerialUtil.getInstance("CN=a;b,C=CN;0a").getHexSerial());
        try {
            DnAndSerialUtil.getInstance("CN=no serial");
            fail("missing separator accepted");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void builderWritesJson() {
        String s = new JsonStringBuilder().appendStartTag()
                .append("version", new ASN1Integer(1))
                .append("names", new String[] {"a\"b", null})
                .append("raw", "YWJj".getBytes())
                .prepareAppendLast()
                .append("oid", CzObjectIndentifiers.sm3)
                .appendEndTag().toString();
        assertEquals("{\"version\":1,\"names\":[\"a\\\"b\",null],\"raw\":\"YWJj\",\"oid\":\"1.2.156.10197.1.401\"}", s);

        // 未调用 appendEndTag 时 toString 补上 '}'
        assertEquals("{\"k\":null}", new JsonStringBuilder().appendStartTag().prepareAppendLast().append("k", null).toString());
    }
}
