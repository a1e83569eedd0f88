/*
 * Response to a certificate status query, adding only a toString over the inherited error code,
 * message and service version.
 */
package com.meltevo.svs.bss.model;

public class CertStatusRespModel extends BaseRespModel {

	public String toString() {
		return "CertStatusRespModel{" + "errorCode=" + errorCode
				+ ", message='" + message + '\'' + ", serviceVersion='"
				+ serviceVersion + '\'' + '}';
	}
}
