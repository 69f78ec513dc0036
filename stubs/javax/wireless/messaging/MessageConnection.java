/*
 * Stand-in for the SMS API (JSR-120), which no registry serves: the connection Connector.open
 * returns for an "sms://" address.
 */
package javax.wireless.messaging;

import java.io.IOException;

import javax.microedition.io.Connection;

public interface MessageConnection extends Connection {
    String TEXT_MESSAGE = "text";

    Message newMessage(String type);

    void send(Message message) throws IOException;
}
