/*
 * Request model with a requested random length and a mode, both primitive ints that are zero when
 * unset.
 */
package com.meltevo.svs.bss.model;

public class RandomReqModel extends BaseReqModel{

    private int randomLength;
    private int mode;

    public int getRandomLength() {
        return randomLength;
    }

    public void setRandomLength(int randomLength) {
        this.randomLength = randomLength;
    }

	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}
}
