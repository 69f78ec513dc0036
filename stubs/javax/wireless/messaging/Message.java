/*
 * Stand-in for the SMS API (JSR-120, javax.wireless.messaging), which no registry serves: only the
 * members the game calls. See stubs/org/microemu/cldc/sms/Connection.java.
 */
package javax.wireless.messaging;

public interface Message {
    String getAddress();
}
