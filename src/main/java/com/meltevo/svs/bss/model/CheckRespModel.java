/*
 * Response to a check request; it adds nothing but a toString that prints the inherited error
 * code, message and service version.
 */
package com.meltevo.svs.bss.model;

public class CheckRespModel extends BaseRespModel {

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return "CheckRespModel{" + "errorCode=" + errorCode + ", message='"
				+ message + '\'' + ", serviceVersion='" + serviceVersion + '\''
				+ '}';
	}
}
