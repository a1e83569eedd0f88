/*
 * Creates a MessageDigest from Svs2ClientHelper.createDigest, which takes an algorithm number and
 * a Base64 signing certificate, and prints the Base64-encoded result. done hashes m_oriData in a
 * single update. main reuses the same kind of digest to hash a large file in fixed-size chunks.
 */
package com.meltevo.svs.client.test;

import com.meltevo.kgsp.bc.util.encoders.Base64;
import com.meltevo.svs.client.Svs2ClientHelper;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

public class SM3WithSM2DigestTest extends TestObject {

	@Override
	public String done() throws Exception {
		// A new digest object is created on every call, so no state carries over between runs of
		// done.
		MessageDigest md = Svs2ClientHelper.createDigest(6,
				m_certData);
		md.update(m_oriData);
		// digest() finishes the hash and resets the MessageDigest, so md could not be reused for
		// the same data without updating it again.
		message = Base64.toBase64String(md.digest());
		return message;
	}

	@Override
	public void input() throws Exception {
		inputList.add(Integer.valueOf(1));
		inputList.add(Integer.valueOf(16));

	}

	@Override
	public void output() throws Exception {
		outputMessage();
	}
	
	public static void main(String[] args) throws Exception {
		
		String b64SignCert = "MIIBkjCCATagAwIBAgIMK3b/ADlVRAvShSFRMAwGCCqBHM9VAYN1BQAwLDELMAkGA1UEBhMCQ04xHTAbBgNVBAMMFEtPQUwgVEVTVCBST09UQ0FfU00yMB4XDTE4MDcyNDA2MTc0NFoXDTQ4MDcxNjA2MTc0NFowLDELMAkGA1UEBhMCQ04xHTAbBgNVBAMMFEtPQUwgVEVTVCBST09UQ0FfU00yMFkwEwYHKoZIzj0CAQYIKoEcz1UBgi0DQgAE68UmtS3woSvcJff1aqPEYiw5hUj8dqb5gg3FO6ulpasnuxESTJITM1fsaVHqV/6pEriD6/w1ZU7JfgsVvJ6gWqM8MDowCwYDVR0PBAQDAgCGMAwGA1UdEwQFMAMBAf8wHQYDVR0OBBYEFAYLEsPbVcqMcMRCb9PgnFEJLKB0MAwGCCqBHM9VAYN1BQADSAAwRQIgUxOALFHChWkwTCjkUB2kx64OV4yQ31ePhibiQdlqfo8CIQCe4XY1Pb7QCCmFhrgflQhwtblxpVdKl4DEsDBmeISLGQ==";

		MessageDigest md = Svs2ClientHelper.createDigest(6, b64SignCert);
		
		// 文件名
		String filename = "D:\\安装程序\\eclipse\\eclipse-php-2020-09-R-win32-x86_64.zip";
		InputStream inputStream = new FileInputStream(filename);

		// 每次提取的数据量
		byte[] bytes = new byte[4096];

		// 判断文件是否读取结束
		int len;
		// read returns -1 only at end of stream and may fill less than the 4096-byte buffer. Only
		// the first len bytes are passed to update, which keeps the hash of a 10000-byte file
		// correct with a last chunk of 1808 bytes.
		while ((len = inputStream.read(bytes)) != -1) {
			md.update(bytes, 0, len);
		}
		
		inputStream.close();

		// 获取摘要
		System.out.println(Base64.toBase64String(md.digest()));
	}
}
