/*
 * Stand-in for a phone's SMS service, which MicroEmulator lacks. MicroEmulator's Connector loads
 * org.microemu.cldc.<scheme>.Connection for a URL, so "sms://number" lands here; each message sent
 * is written as one line "SMS to <number>: <text>" on standard output instead of being sent.
 */
package org.microemu.cldc.sms;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

public class Connection implements ClosedConnection, MessageConnection {
    private String number;

    public javax.microedition.io.Connection open(String url) {
        Connection connection = new Connection();
        connection.number = url.substring("sms://".length());
        return connection;
    }

    public Message newMessage(String type) {
        final String address = "sms://" + number;
        return new TextMessage() {
            private String text;

            public String getAddress() {
                return address;
            }

            public String getPayloadText() {
                return text;
            }

            public void setPayloadText(String text) {
                this.text = text;
            }
        };
    }

    public void send(Message message) {
        System.out.println("SMS to " + number + ": " + ((TextMessage) message).getPayloadText());
    }

    public void close() {
    }
}
