// Stand-in for javax.wireless.messaging.TextMessage of the Wireless Messaging API (JSR 120), which
// the phone provides and MicroEmulator lacks. Only what ActivationCanvas calls is declared.
package javax.wireless.messaging;

public interface TextMessage extends Message {

    public void setPayloadText(String data);
}
