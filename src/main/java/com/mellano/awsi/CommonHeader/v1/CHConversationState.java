package com.mellano.awsi.CommonHeader.v1;

/**
 * State of a conversation: "start", "continue" or "finish". Enumeration-like: the value is read
 * with getValue(), and fromValue/fromString give the matching constant. A public no-arg
 * constructor and setValue are kept so that a bean deserializer can build it too.
 */
public class CHConversationState implements java.io.Serializable {

    public static final String _start = "start";
    public static final String _continue = "continue";
    public static final String _finish = "finish";

    public static final CHConversationState START = new CHConversationState(_start);
    public static final CHConversationState CONTINUE = new CHConversationState(_continue);
    public static final CHConversationState FINISH = new CHConversationState(_finish);

    private String value;

    public CHConversationState() {
    }

    protected CHConversationState(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /**
     * @throws IllegalArgumentException if the value is none of the three states
     */
    public static CHConversationState fromValue(String value) throws IllegalArgumentException {
        if (_start.equals(value)) {
            return START;
        } else if (_continue.equals(value)) {
            return CONTINUE;
        } else if (_finish.equals(value)) {
            return FINISH;
        }
        throw new IllegalArgumentException("Unknown conversation state: " + value);
    }

    public static CHConversationState fromString(String value) throws IllegalArgumentException {
        return fromValue(value);
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof CHConversationState)) {
            return false;
        }
        String other = ((CHConversationState) obj).value;
        return value == null ? other == null : value.equals(other);
    }

    public int hashCode() {
        return value == null ? 0 : value.hashCode();
    }

    public String toString() {
        return value;
    }
}
