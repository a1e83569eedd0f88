/*
 * Decoder preset to the Base64.URL_SAFE setting, constructed without arguments.
 */
package com.meltevo.svs.client.util;

class Base64UrlDecoder extends Base64Decoder {
	Base64UrlDecoder() {
		super(Base64.URL_SAFE);
	}
}
