/*
 * Parses, normalizes and encodes X.500 distinguished names, using the BCStyle attribute names held
 * in x500nameStyle. String input is first checked by a tokenizer for a leading type=value token
 * and only then parsed. formatX500Name and toB64Dn each turn a name into a form that does not
 * depend on RDN order: the first sorts the rendered RDNs, the second puts every attribute into a
 * single DER SET. getCn, getOu and getO read attribute values back out as strings.
 */
package com.meltevo.kgsp.core.util;

import com.meltevo.kgsp.bc.asn1.ASN1Encodable;
import com.meltevo.kgsp.bc.asn1.ASN1EncodableVector;
import com.meltevo.kgsp.bc.asn1.ASN1ObjectIdentifier;
import com.meltevo.kgsp.bc.asn1.DERSequence;
import com.meltevo.kgsp.bc.asn1.DERSet;
import com.meltevo.kgsp.bc.asn1.x500.AttributeTypeAndValue;
import com.meltevo.kgsp.bc.asn1.x500.RDN;
import com.meltevo.kgsp.bc.asn1.x500.X500Name;
import com.meltevo.kgsp.bc.asn1.x500.X500NameStyle;
import com.meltevo.kgsp.bc.asn1.x500.style.BCStyle;
import com.meltevo.kgsp.bc.asn1.x500.style.IETFUtils;
import com.meltevo.kgsp.bc.asn1.x500.style.RFC4519Style;
import com.meltevo.kgsp.bc.asn1.x500.style.X500NameTokenizer;
import com.meltevo.kgsp.bc.util.encoders.Base64;
import com.meltevo.kgsp.core.exception.KcException;

import java.security.Principal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 主题标题工具类
 * 
 */
public class X500NameUtil {
	/**
	 * Style used for all parsing in this class; it decides which short attribute names, such as
	 * CN, O, OU or E, are understood.
	 */
	static private final X500NameStyle x500nameStyle = BCStyle.INSTANCE;

	/**
	 * 从Principal对象中解析产生X500Name对象
	 * 
	 * @return X500Name对象
	 */
	public static X500Name toX500Name(Principal dirName) throws KcException {
		return toX500Name(dirName.getName());
	}

	/**
	 * 判断是否X500Name
	 * 
	 * @return Boolean 
	 */
	public static boolean isX500Name(String dirName) {
		X500NameTokenizer nTok = new X500NameTokenizer(dirName);

		// Only the first token is checked for '='. A name that passes this check but then fails
		// full parsing is caught as a RuntimeException and reported as false.
		if (nTok.hasMoreTokens()) {
			String token = nTok.nextToken();
			int index = token.indexOf('=');

			if (index == -1) {
				return false;
			}
			X500Name n;
			try {
				n = new X500Name(x500nameStyle, dirName);
			} catch (RuntimeException e) {
				return false;
			}
			
			return null == n ? false:true;
		}
		return false;
	}
	
	/**
	 * 从ASCII格式解析产生X500Name对象
	 * 
	 * @param dirName
	 *            名称内容，ASCII编码
	 * @return X500Name
	 * @throws KcException
	 */
	public static X500Name toX500Name(String dirName) throws KcException {
		// Applies the same first-token check as isX500Name, but a failure raises KcException
		// 100119. Errors thrown by the X500Name constructor itself are not converted and reach the
		// caller unchanged.
		X500NameTokenizer nTok = new X500NameTokenizer(dirName);

		if (nTok.hasMoreTokens()) {
			String token = nTok.nextToken();
			int index = token.indexOf('=');

			if (index == -1) {
				throw new KcException(100119,
						"badly formated directory string");
			}
			return new X500Name(x500nameStyle, dirName);
		}
		throw new KcException(100119,
				"badly formated directory string");
	}


	/**
	 * 将X500Name重新格式化成字符串
	 * 
	 * @param dn
	 * @return
	 */
	public static String toString(X500Name dn) {
		// Re-parses the name's own string form with BCStyle, so a name built under another style
		// is rendered with BCStyle's attribute names.
		X500Name tmpDn = new X500Name(x500nameStyle, dn.toString());
		return tmpDn.toString();
	}

	/**
	 * 格式化指定的X.500名称
	 * 
	 * @param x500name
	 *            待格式化的X.500名称
	 * @return 格式化后的X.500名称
	 * @throws KcException
	 */
	public static X500Name formatX500Name(X500Name x500name) throws KcException {
		RDN[] rdns = x500name.getRDNs();

		List<String> list = new ArrayList<String>();

		for (RDN rdn : rdns) {
			StringBuffer attrbuteValue = new StringBuffer();
			for (AttributeTypeAndValue atv : rdn.getTypesAndValues()) {
				if (attrbuteValue.length() > 0) {
					attrbuteValue.append("+");
				}
				// Each attribute becomes a lowercase name=value pair, and '+' joins the parts of a
				// multi-valued RDN. Display names come from the default X500Name style, not from
				// x500nameStyle.
				String oidDisplayName = X500Name.getDefaultStyle()
						.oidToDisplayName(atv.getType()).toLowerCase();
				String value = IETFUtils.valueToString(atv.getValue());
				attrbuteValue.append(oidDisplayName + "=" + value);
			}
			list.add(attrbuteValue.toString());
		}

		// Sorting the rendered RDNs case-insensitively makes the result independent of input
		// order; for example, O=eav, CN=root becomes cn=root,o=eav.
		Collections.sort(list, String.CASE_INSENSITIVE_ORDER);

		StringBuffer formatedDn = new StringBuffer();
		for (int i = 0; i < list.size(); i++) {
			if (i > 0) {
				formatedDn.append(",");
			}

			formatedDn.append(list.get(i));
		}

		// The sorted text is parsed again, so the result goes through toX500Name's checks and can
		// throw KcException.
		return X500NameUtil.toX500Name(formatedDn.toString());
	}

	/**
	 * B64格式的主题标题，即BASE64(DER编码(主题标题属性值变量列表))
	 * 
	 * @param dn
	 *            主题标题对象
	 * @return B64格式的主题标题
	 * @throws KcException
	 */
	public static String toB64Dn(X500Name dn) throws KcException {
		// Goes through the string form so that both overloads share one parse path.
		return toB64Dn(dn.toString());
	}

	/**
	 * B64格式的主题标题，即BASE64(DER编码(主题标题属性值变量列表))
	 * 
	 * @param dirName
	 *            主题标题字符串
	 * @return B64格式的主题标题
	 * @throws KcException
	 */
	public static String toB64Dn(String dirName) throws KcException {
		X500Name name = toX500Name(dirName);
		ASN1EncodableVector vector = new ASN1EncodableVector();
		// Attributes from all RDNs are flattened into one vector, so RDN boundaries, including
		// multi-valued groupings, are not kept.
		for (RDN rdn : name.getRDNs()) {
			for (AttributeTypeAndValue attribute : rdn.getTypesAndValues()) {
				vector.add(attribute);
			}
		}
		// DER encodes a SET with its elements sorted by their encodings, so the attribute order of
		// the input does not affect the output.
		DERSet set = new DERSet(vector);
		// The set is wrapped as the only element of a SEQUENCE before encoding.
		DERSequence sequence = new DERSequence(set);

		try {
			return new String(Base64.encode(sequence.getEncoded()));
		} catch (Exception e) {
			throw new KcException(100119,
					"badly encoded directory string");
		}
	}

	/**
	 * 获取OID=CN的值
	 * 
	 * @param dn
	 *            dn对象
	 * @return OID=CN的值
	 */
	public static String[] getCn(X500Name dn) {
		return getRdn(dn, RFC4519Style.cn);
	}

	public static String[] getOu(X500Name dn) {
		return getRdn(dn, RFC4519Style.ou);
	}

	public static String[] getO(X500Name dn) {
		return getRdn(dn, RFC4519Style.o);
	}

	public static String[] getRdn(X500Name dn, ASN1ObjectIdentifier oid) {
		RDN[] rdns = dn.getRDNs(oid);
		String[] values = new String[rdns.length];
		for (int i = 0; i < rdns.length; i++) {
			// Only the first attribute of each matching RDN is read. RDN order is kept, and the
			// array is empty when the OID is absent.
			ASN1Encodable value = rdns[i].getFirst().getValue();
			values[i] = IETFUtils.valueToString(value);
		}
		return values;
	}
	
	public static void main(String[] args) throws Exception {
		X500Name dn = toX500Name("CN=root, e=www, o=eav, OU=lily, ST=test ");
		System.out.println(toB64Dn(dn));
		
		dn = toX500Name("CN=root, e=www, OU=lily, ST=test, o=eav ");
		System.out.println(toB64Dn(dn));
		
		dn = toX500Name("cn=root, OU=lily, ST=test, o=eav, e=www ");
		System.out.println(toB64Dn(dn));
		
		dn = toX500Name("CN=root, o=eav, e=www, ST=test, OU=lily ");
		System.out.println(toB64Dn(dn));
	}
}
