// Stand-in for javax.wireless.messaging.MessageConnection of the Wireless Messaging API (JSR 120),
// which the phone provides and MicroEmulator lacks. Only what ActivationCanvas calls is declared;
// close() comes from javax.microedition.io.Connection.
package javax.wireless.messaging;

import java.io.IOException;
import java.io.InterruptedIOException;

import javax.microedition.io.Connection;

public interface MessageConnection extends Connection {

    /** Message type for newMessage: a text SMS. */
    public static final String TEXT_MESSAGE = "text";

    public Message newMessage(String type);

    public void send(Message msg) throws IOException, InterruptedIOException;
}
