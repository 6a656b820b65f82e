package re.notifica.scannable;

/**
 * A service manager's scannable part; an implementation is loaded by name when present.
 */
public interface ScanManager {
}
