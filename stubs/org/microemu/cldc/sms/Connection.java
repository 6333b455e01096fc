// Stand-in for the operator's SMS billing service behind `sms://` URLs. MicroEmulator's Connector
// opens a URL "PROTOCOL://..." through the class org.microemu.cldc.PROTOCOL.Connection, made with
// its no-argument constructor; this one answers for "sms". It is put on the emulator's classpath,
// never in the game jar.
//
// Its send refuses every message (IOException: not paid). Only a test's own call of
// setAccepting(true) makes it accept; no start, setting or property does.
package org.microemu.cldc.sms;

import java.io.IOException;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.microedition.io.ConnectionImplementation;

public class Connection implements ConnectionImplementation, MessageConnection {

    private static boolean accepting = false;

    /** Messages accepted since the last reset, for tests to check. */
    private static int acceptedCount = 0;

    private static String lastAddress;

    private static String lastText;

    /** The URL this connection was opened with, e.g. "sms://10000". */
    private String address;

    /** For tests only: true makes send accept, false (the start) makes it refuse. Clears the record. */
    public static synchronized void setAccepting(boolean accept) {
        accepting = accept;
        acceptedCount = 0;
        lastAddress = null;
        lastText = null;
    }

    public static synchronized int getAcceptedCount() {
        return acceptedCount;
    }

    /** URL of the last accepted message, or null. */
    public static synchronized String getLastAddress() {
        return lastAddress;
    }

    /** Text of the last accepted message, or null. */
    public static synchronized String getLastText() {
        return lastText;
    }

    public javax.microedition.io.Connection openConnection(String name, int mode, boolean timeouts) throws IOException {
        Connection c = new Connection();
        c.address = name;
        return c;
    }

    /**
     * The type is ignored and a text message always comes back; JSR 120 throws
     * IllegalArgumentException for a type it does not support.
     */
    public Message newMessage(String type) {
        return new Text();
    }

    public void send(Message msg) throws IOException {
        synchronized (Connection.class) {
            if (!accepting) {
                throw new IOException("unpaid: the billing stand-in refuses this message");
            }
            acceptedCount++;
            lastAddress = address;
            lastText = msg instanceof Text ? ((Text) msg).payload : null;
        }
    }

    public void close() throws IOException {
    }

    /** A text message as newMessage hands it out. */
    private static class Text implements TextMessage {

        private String payload;

        public void setPayloadText(String data) {
            payload = data;
        }
    }
}
