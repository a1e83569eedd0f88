/*
 * Binds the shared block-cipher logic of KcBlockCipher to an RC2 engine, with an optional mode
 * string.
 */
package com.meltevo.kgsp.core.crypto;

import com.meltevo.kgsp.bc.crypto.engines.RC2Engine;

/**
 * RC2对称算法。
 */
public class KcRC2 extends KcBlockCipher
{
    /**
     * Size passed to the superclass when generateKey(byte[]) is called without an explicit size.
     */
    private int keySize = 60;
    
	public KcRC2()
	{
		super(new RC2Engine());
	}

	public KcRC2(String mode)
	{
		super(new RC2Engine(), mode);
	}
	
	@Override
	public byte[] generateKey(int keySize)
	{
		return super.generateKey(keySize);
	}

	@Override
	public byte[] generateKey(byte[] seed)
	{
		return generateKey(seed, this.keySize);
	}
	
	@Override
	public byte[] generateKey(byte[] seed, int keySize) 
	{		
		return super.generateKey(seed, keySize);
	}
	
	public static void main(String[] args)
	{
		
	}
}
