package re.notifica;

/**
 * Receives the result of an asynchronous request, on the main thread.
 */
public interface NotificareCallback<T> {
    void onSuccess(T result);

    void onError(NotificareError error);
}
