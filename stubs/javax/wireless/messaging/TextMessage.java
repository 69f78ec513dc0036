/*
 * Stand-in for the SMS API (JSR-120), which no registry serves: a message with a text payload.
 */
package javax.wireless.messaging;

public interface TextMessage extends Message {
    String getPayloadText();

    void setPayloadText(String text);
}
