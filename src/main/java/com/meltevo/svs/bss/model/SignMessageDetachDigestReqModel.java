/*
 * Reuses every field and default of the digest signing request unchanged.
 */
package com.meltevo.svs.bss.model;

public class SignMessageDetachDigestReqModel extends SignDataDigestReqModel {
}
