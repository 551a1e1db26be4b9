/*
 * Pairs each multiplayer message kind with a one-byte code; getValue gives the code to send and
 * fromValue turns a received byte back into its kind.
 */
package com.pelralin.quiz.multiplayer;

public enum MessageType {

    QUESTION_IDS((byte)1),
    ANSWER_CORRECT((byte)2),
    ANSWER_WRONG((byte)3),
    ANSWER_TIMEOUT((byte)4),
    TOTAL_POINTS((byte)5);

    private byte value;

    MessageType(byte value) {
        this.value = value;
    }

    public byte getValue() {
        return value;
    }

    /**
     * Scans every constant in turn; a byte with no match yields null, so callers must check before
     * using the result.
     */
    public static MessageType fromValue(byte value) {
        for (MessageType messageType : MessageType.values()) {
            if (value == messageType.getValue()) {
                return messageType;
            }
        }
        return null;
    }
}
