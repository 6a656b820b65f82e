package re.notifica.passbook;

/**
 * Implemented by the fragment that hosts a pass's front and back views.
 */
public interface PassbookCallback {
    void onBackViewRequested();

    void onFrontViewRequested();

    void onError(Exception e);
}
