/*
 * Response model returning the Base64 context string that a caller copies into the final
 * decryption request.
 */
package com.meltevo.svs.bss.model;

public class SymmDecryptInitRespModel extends BaseRespModel {
    private String b64SymmCtx;

    public String getB64SymmCtx() {
        return b64SymmCtx;
    }

    public void setB64SymmCtx(String b64SymmCtx) {
        this.b64SymmCtx = b64SymmCtx;
    }

    @Override
    public String toString() {
        // Prints the inherited fields, then the context, with string values in single quotes.
        return "SymmDecryptInitRespModel{" +
                "errorCode=" + errorCode +
                ", message='" + message + '\'' +
                ", serviceVersion='" + serviceVersion + '\'' +
                ", b64SymmCtx='" + b64SymmCtx + '\'' +
                '}';
    }
}
