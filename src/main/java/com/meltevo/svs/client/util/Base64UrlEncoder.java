/*
 * Encoder preset to the Base64.URL_SAFE setting, constructed without arguments.
 */
package com.meltevo.svs.client.util;

class Base64UrlEncoder extends Base64Encoder {
	Base64UrlEncoder() {
		super(Base64.URL_SAFE);
	}
}
