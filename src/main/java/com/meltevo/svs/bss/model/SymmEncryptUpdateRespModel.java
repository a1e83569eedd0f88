/*
 * Response to an encryption update, holding only the Base64 ciphertext beyond the inherited
 * fields.
 */
package com.meltevo.svs.bss.model;

public class SymmEncryptUpdateRespModel extends BaseRespModel
{
	private String b64EncData;

	public String getB64EncData()
	{
		return this.b64EncData;
	}

	public void setB64EncData(String b64EncData)
	{
		this.b64EncData = b64EncData;
	}
}
