/*
 * Request with no fields of its own; it sends only the inherited service name and client version.
 */
package com.meltevo.svs.bss.model;

public class CheckReqModel extends BaseReqModel {

}
