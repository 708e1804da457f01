/*
 * Holds the optional parts of the common SOAP header as separate objects and one Boolean flag.
 * Each getter returns the stored reference, and each setter replaces it without any checks, so the
 * same part object can be shared by several headers.
 */
package com.mellano.awsi.CommonHeader.v1;

/**
 * The common SOAP header. A plain bean, so the Axis bean serializer can carry it; every part is
 * optional and may be null.
 */
public class CommonHeader implements java.io.Serializable {

    private CHCredentials credentials;
    private CHMessageContext messageContext;
    private CHApplicationContext applicationContext;
    private CHTxContext txContext;
    private CHConversation conversation;
    private CHCallback callback;
    private CHException exception;
    /** set to TRUE when the response was made by a simulator */
    private Boolean simulated;

    /**
     * The public no-arg constructor is what the bean serializer uses to build the header, and it
     * leaves every part null.
     */
    public CommonHeader() {
    }

    public CHCredentials getCredentials() {
        return credentials;
    }

    public void setCredentials(CHCredentials credentials) {
        this.credentials = credentials;
    }

    public CHMessageContext getMessageContext() {
        return messageContext;
    }

    public void setMessageContext(CHMessageContext messageContext) {
        this.messageContext = messageContext;
    }

    public CHApplicationContext getApplicationContext() {
        return applicationContext;
    }

    public void setApplicationContext(CHApplicationContext applicationContext) {
        this.applicationContext = applicationContext;
    }

    public CHTxContext getTxContext() {
        return txContext;
    }

    public void setTxContext(CHTxContext txContext) {
        this.txContext = txContext;
    }

    public CHConversation getConversation() {
        return conversation;
    }

    public void setConversation(CHConversation conversation) {
        this.conversation = conversation;
    }

    public CHCallback getCallback() {
        return callback;
    }

    public void setCallback(CHCallback callback) {
        this.callback = callback;
    }

    public CHException getException() {
        return exception;
    }

    public void setException(CHException exception) {
        this.exception = exception;
    }

    /**
     * Null means the flag was never set, which is not the same as FALSE; unboxing a null into a
     * boolean throws NullPointerException.
     */
    public Boolean getSimulated() {
        return simulated;
    }

    public void setSimulated(Boolean simulated) {
        this.simulated = simulated;
    }
}
