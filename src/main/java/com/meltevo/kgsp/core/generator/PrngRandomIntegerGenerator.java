/*
 * Produces random BigIntegers by filling a fixed-length byte array from a SecureRandom and reading
 * it as a magnitude with a fixed sign. Algorithm, length and sign are fixed at construction, and
 * each next() call draws fresh bytes, so values can repeat and callers must bound how many they
 * draw.
 */
package com.meltevo.kgsp.core.generator;

import com.meltevo.kgsp.core.exception.KcErrors;
import com.meltevo.kgsp.core.exception.KcException;

import java.math.BigInteger;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

/**
 * 随机生成大数序号实现类, 其采用SecureRandom类作为随机生成器,
 * 产生的随机数可能出现重复, 需要调用类确保:<br>
 * 单次使用产生的随机系列数目应在可控范围内;<br>
 */
public class PrngRandomIntegerGenerator implements IntegerGenerator {

	private static final String ErrPrefix = "Prng Random Generator: ";
	/**
	 * With the default 10 bytes, values stay below 2^80.
	 */
	private int byteLen = 10;
	/**
	 * With 1, results are non-negative. With 0, BigInteger throws NumberFormatException for any
	 * non-zero draw.
	 */
	private int signum = 1;
	private SecureRandom secureRandom = null;

	public PrngRandomIntegerGenerator() throws KcException {
		try {
			secureRandom = SecureRandom.getInstance("SHA1PRNG");
		} catch (NoSuchAlgorithmException e) {
			throw new KcException(KcErrors.ERROR_CORE_GEN_RANDOM_ALG_UNKNOWN, ErrPrefix
					+ "unkown alg name NativePRNGNonBlocking", e);
		}
	}

	/**
	 * 构造一个Prng Random integer generator
	 *
	 * @param signum       参数同BigInteger
	 * @param byteLen      生成随机数的字节长度
	 * @param generatorAlg SecureRandom.getInstance()接受的随机发生器算法名称
	 * @throws KcException
	 */
	public PrngRandomIntegerGenerator(int signum, int byteLen,
									  String generatorAlg) throws KcException {
		this.signum = signum;
		this.byteLen = byteLen;

		try {
			secureRandom = SecureRandom.getInstance(generatorAlg);
		} catch (NoSuchAlgorithmException e) {
			throw new KcException(KcErrors.ERROR_CORE_GEN_RANDOM_ALG_UNKNOWN, ErrPrefix
					+ "unkown alg name " + generatorAlg, e);
		}
	}

	/**
	 * 生成下一个随机序号
	 *
	 * @return Serial, Serial中的byte按照生成顺序排列
	 */
	@Override
	public BigInteger next() {
		byte[] rndBytes = new byte[byteLen];
		secureRandom.nextBytes(rndBytes);

		// Bytes are read big-endian as an unsigned magnitude. For example, {0x01, 0x00} with
		// signum 1 gives 256.
		return new BigInteger(signum, rndBytes);
	}
}
