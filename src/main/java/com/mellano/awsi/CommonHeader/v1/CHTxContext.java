package com.mellano.awsi.CommonHeader.v1;

/**
 * Transaction context part of the common header. It carries no fields of
 * its own; the controller hooks receive it as is.
 */
public class CHTxContext implements java.io.Serializable {

    public CHTxContext() {
    }
}
