package re.notifica.billing;

/**
 * A service manager's billing part; an implementation is loaded by name when present.
 */
public interface BillingManager {
}
