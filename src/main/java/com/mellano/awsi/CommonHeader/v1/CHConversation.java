package com.mellano.awsi.CommonHeader.v1;

/**
 * Conversation part of the common header. The ID is given by the service when a conversation
 * starts and is sent back by the client on the later calls.
 */
public class CHConversation implements java.io.Serializable {

    private String conversationID;
    private CHConversationState conversationState;

    public CHConversation() {
    }

    public String getConversationID() {
        return conversationID;
    }

    public void setConversationID(String conversationID) {
        this.conversationID = conversationID;
    }

    public CHConversationState getConversationState() {
        return conversationState;
    }

    public void setConversationState(CHConversationState conversationState) {
        this.conversationState = conversationState;
    }
}
