package com.mellano.awsi.CommonHeader.v1;

/**
 * Application context part of the common header. It carries no fields of
 * its own; the controller hooks receive it as is.
 */
public class CHApplicationContext implements java.io.Serializable {

    public CHApplicationContext() {
    }
}
