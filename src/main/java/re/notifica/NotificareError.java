/*
 * An Exception that carries only a message, given to callbacks' onError.
 */
package re.notifica;

public class NotificareError extends Exception {
    public NotificareError(String message) {
        super(message);
    }
}
