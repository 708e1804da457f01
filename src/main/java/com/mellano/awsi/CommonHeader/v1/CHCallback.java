package com.mellano.awsi.CommonHeader.v1;

/**
 * Callback part of the common header. It carries no fields of
 * its own; the controller hooks receive it as is.
 */
public class CHCallback implements java.io.Serializable {

    public CHCallback() {
    }
}
