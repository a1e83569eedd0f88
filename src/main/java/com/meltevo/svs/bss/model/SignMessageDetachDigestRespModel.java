/*
 * Response model returning a Base64-encoded signed message with the inherited error code and
 * message.
 */
package com.meltevo.svs.bss.model;

public class SignMessageDetachDigestRespModel extends BaseRespModel {
    private String b64SignedMessage;

    public String getB64SignedMessage() {
        return b64SignedMessage;
    }

    public void setB64SignedMessage(String b64SignedMessage) {
        this.b64SignedMessage = b64SignedMessage;
    }

    @Override
    public String toString() {
        // Prints errorCode, message and the signed message, leaving out serviceVersion.
        return "SignMessageDetachDiestRespModel [errorCode=" + errorCode
                + ", message=" + message + ", b64SignedMessage="
                + b64SignedMessage + "]";
    }

}
