package com.meltevo.kgsp.core.generator;

import com.meltevo.kgsp.core.exception.KcException;

import java.math.BigInteger;

/**
 * Big Integer产生器
 */
public interface IntegerGenerator {
	/**
	 * 取得下一个Serial, Serial由相应实现类生成.
	 *
	 * @return Serial BigInteger序号
	 * @throws KcException
	 */
	BigInteger next() throws KcException;
}
