/*
 * Opens a PKCS#7 digital envelope with a newly constructed Svs2CZBClientHelper rather than the
 * shared singleton, and prints the numeric return value. Logging for that helper goes to a file at
 * FINE level before the call. The method always returns an empty string. main initialises the
 * shared helper, sets the service name, envelope text and a certificate alias, then runs done and
 * output.
 */
package com.meltevo.svs.client.test;

import com.meltevo.svs.client.Svs2CZBClientHelper;
import com.meltevo.svs.client.Svs2ClientHelper;

public class Pkcs7EvpDecTest extends TestObject {

	@Override
	public String done() throws Exception {
		Svs2ClientHelper.SvsResultData result = null;
		// A fresh helper is created on each call, so the log file and level are applied again
		// every time.
		Svs2CZBClientHelper m_helper = new Svs2CZBClientHelper();
		String f = "D:\\svstest.log";
		m_helper.setLogFile(f);
		m_helper.setLogLevel("FINE");
		// The envelope text is converted to bytes with the platform default charset before
		// decryption.
		long ret = m_helper.decryptEnvelop(m_signData.getBytes());
		System.out.println("ret="+ret);		
		return "";
	}
	
	@Override
	public void input() throws Exception {
		inputList.add(Integer.valueOf(6));
		inputList.add(Integer.valueOf(17));
		inputList.add(Integer.valueOf(12));
		inputList.add(Integer.valueOf(19));
	}

	@Override
	public void output() throws Exception {
		outputResult();
	}

	public static void main(String[] args) throws Exception {
		Svs2ClientHelper.getInstance().init("10.2.11.92", 5000, 30);
		Pkcs7EvpDecTest test = new Pkcs7EvpDecTest();
		test.serviceName = "default";
		test.m_signData = ("MIIBKAYKKoEcz1UGAQQCA6CCARgwggEUAgEAMYHiMIHfAgEAMFowTjELMAkGA1UEBhMCQ04xDDAKBgNVBAoMA01PRjExMC8GA1UEAwwoUHJpdmF0ZSBDZXJ0aWZpY2F0ZSBBdXRob3JpdHkgT2YgTU9GIFNNMgIIGWL4T5pzGDswCwYJKoEcz1UBgi0DBHEE9qaHq1dE1cu6HPk9hDZBb3XDrsPXYoFNVlMUr/V6ifnxuO4FQXQFZUkeRAQ95Tz1u+3WEzMHEmDfxXg/R6e5gRiN/hXir16gQfdcieW7zQaw2fxRWr1R4c09aw9t5bydnkl+OZLKCvQcXY/H2Wd9gDAqBgoqgRzPVQYBBAIBMAoGCCqBHM9VAWgCgBDE7ZkNWvvbyIK96yLhj2YN");
		// This assignment replaces the previous one, so only this second envelope is decrypted.
		test.m_signData = ("MIIBbgYKKoEcz1UGAQQCA6CCAV4wggFaAgEAMYHWMIHTBEdDTj1Qcml2YXRlIENlcnRpZmljYXRlIEF1dGhvcml0eSBPZiBNT0YgU00yLE89TU9GLEM9Q047MTk2MkY4NEY5QTczMTgzQjALBgkqgRzPVQGCLQMEezB5AiA8wg4/cG+2gEgo9R2U/SHPiwckaeNOD8jyDjVWe8utlQIhAObUiLjEQyioP2L41gUIektxG476Hl8X3caLZjj9XW+cBCCMQWcSffYgvuVjlBgAtkY2xxtg6J1w5SxPhfBUDiNPZwQQSVlRbhk403M3IOl778zgZzAxAgEAoB0EG+WQieWkp+ato+WFg+etvuWQjeacjeWKoeWZqBcNMjQwMTIzMDIxMDI5WgQg1XRIl+R/tteLcm6f8Mn6cOABOg1PCnV6+OwLgSZkuCgwCgYIKoEcz1UBgxEwCQYHKoEcz1UBaAQQv2srKprH9wQte4Q8XzBRjA==");
		test.m_certalias.add("test2");
		test.done();
		test.output();
	}

}
