package com.meltevo.kgsp.core.generator;

import com.meltevo.kgsp.core.exception.KcException;

import java.math.BigInteger;

/**
 * 序号发生器: 内部维护一个递增序号, 每生成一个序号先将其加1,
 * 再将固定前缀与该序号的16进制串拼接, 作为16进制数返回.
 */
public class SerialIntegerGenerator implements IntegerGenerator {

	protected String prefix = "0";
	private String beginIdx = "0";
	protected BigInteger curIdxInteger = null;

	/**
	 * 构造一个序号生成器, 前缀与开始值均为0
	 */
	public SerialIntegerGenerator() {
		this("0", "0");
	}

	/**
	 * 构造一个序号生成器, 前缀为0, 递增序被设置初始值
	 *
	 * @param beginIdx 递增序开始值(16进制)
	 */
	public SerialIntegerGenerator(String beginIdx) {
		this("0", beginIdx);
	}

	/**
	 * 构造一个序号生成器, 设置前缀和递增序初始值
	 *
	 * @param prefix   固定前缀(16进制)
	 * @param beginIdx 递增序开始值(16进制)
	 */
	public SerialIntegerGenerator(String prefix, String beginIdx) {
		this.prefix = prefix;
		this.beginIdx = beginIdx;
		curIdxInteger = new BigInteger(this.beginIdx, 16);
	}

	/**
	 * 构造一个序号生成器, 设置前缀和递增序初始值
	 *
	 * @param prefix   固定前缀(16进制)
	 * @param beginIdx 递增序开始值
	 */
	public SerialIntegerGenerator(String prefix, BigInteger beginIdx) {
		this.prefix = prefix;
		this.curIdxInteger = beginIdx;
	}


	/**
	 * 生成下一个唯一序号
	 *
	 * @return Serial, 前缀与递增序拼接后的值
	 * @throws KcException
	 */
	@Override
	public BigInteger next() throws KcException {

		curIdxInteger = curIdxInteger.add(BigInteger.ONE); //big加1
		/*
		 * 拼JAVA BIGINTEGER
		 */
		String serial = prefix + curIdxInteger.toString(16);
		return new BigInteger(serial, 16);
	}

}
