/*
 * Reuses every field and accessor of SignDataReqModel unchanged and only replaces toString.
 */
package com.meltevo.svs.bss.model;

public class SignMessageReqModel extends SignDataReqModel{
    /**
     * Same format as the parent except for the class name, built through getters. b64Sm2UserId and
     * verifyCertOpt are omitted, and a non-null PIN prints as "******".
     */
    @Override
    public String toString() {
        return new StringBuilder()
                .append("SignMessageReqModel [b64OriginData=")
                .append(getB64OriginData())
                .append(", certAlias=")
                .append(getCertAlias())
                .append(", certDn=")
                .append(getCertDn())
                .append(", hashType=")
                .append(getHashType())
                .append(", keyPin=")
                .append(getKeyPin() == null ? null : "******")
                .append("]")
                .toString();
    }

}
