package re.notifica.model;

/**
 * The result of an action handler that the user still has to complete.
 */
public class NotificarePendingResult {
}
