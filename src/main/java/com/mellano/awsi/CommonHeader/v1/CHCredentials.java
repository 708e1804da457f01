package com.mellano.awsi.CommonHeader.v1;

/**
 * Caller credentials of the common header: a user name and password, or a ticket. When a ticket
 * is given, it is used in place of the user name and password.
 */
public class CHCredentials implements java.io.Serializable {

    private String userName;
    private String password;
    private String ticket;

    public CHCredentials() {
    }

    public CHCredentials(String userName, String password, String ticket) {
        this.userName = userName;
        this.password = password;
        this.ticket = ticket;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getTicket() {
        return ticket;
    }

    public void setTicket(String ticket) {
        this.ticket = ticket;
    }
}
