package com.mellano.awsi.CommonHeader.v1;

/**
 * Exception part of the common header. On a failure the controller puts the stack trace of the
 * thrown exception into the message.
 */
public class CHException implements java.io.Serializable {

    private String message;

    public CHException() {
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
