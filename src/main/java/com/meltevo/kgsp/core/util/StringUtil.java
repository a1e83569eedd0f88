/*
 * Null-or-empty checks for strings, byte arrays and maps, with negated forms and plain null tests.
 */
package com.meltevo.kgsp.core.util;

import java.util.Map;

/**
 * 字符串、字节数组等判空工具类
 */
public class StringUtil {

	/**
	 * @return 字符串为null或长度为0时返回true
	 */
	public static boolean isEmpty(final String str) {
		return null == str || str.length() == 0;
	}

	/**
	 * @return 字节数组为null或长度为0时返回true
	 */
	public static boolean isEmpty(final byte[] data) {
		return null == data || data.length == 0;
	}

	/**
	 * @return Map（含JSON对象）为null或没有元素时返回true
	 */
	public static boolean isEmpty(final Map<?, ?> map) {
		return null == map || map.isEmpty();
	}

	/**
	 * Negation of isEmpty, so a null string gives false.
	 */
	public static boolean isNotEmpty(final String str) {
		return !isEmpty(str);
	}

	public static boolean isNotEmpty(final byte[] data) {
		return !isEmpty(data);
	}

	/**
	 * Any reference counts as non-null, including an empty string or array.
	 */
	public static boolean isNull(final Object obj) {
		return null == obj;
	}

	public static boolean isNotNull(final Object obj) {
		return null != obj;
	}
}
