// Stand-in for javax.wireless.messaging.Message of the Wireless Messaging API (JSR 120), which the
// phone provides and MicroEmulator lacks. Only what ActivationCanvas uses is declared.
package javax.wireless.messaging;

public interface Message {
}
