package com.meltevo.kgsp.core.crypto.padding;

import com.meltevo.kgsp.bc.crypto.paddings.ZeroBytePadding;

/**
 * <p>0填充公共类</p>
 */
public class KcZeroBytePadding extends ZeroBytePadding {

	/**
	 * Return the number of bytes added to the block.
	 * 
	 * @param in the input buffer containing the block.
	 * @param inOff the offset within the buffer of the padded block.
	 * @return the number of bytes added to the block.
	 */
	@Override
	public int addPadding(byte[] in, int inOff) {
		if (inOff == 0) {
			// 和bc标准不同, 当待填充的数据为空时不做填充
			return -1;
		}
		int added = (in.length - inOff);

		while (inOff < in.length) {
			in[inOff] = 0;
			inOff++;
		}
		return added;
	}
}
