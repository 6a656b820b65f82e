package re.notifica.location;

/**
 * A service manager's location part; an implementation is loaded by name when present.
 */
public interface LocationManager {
}
