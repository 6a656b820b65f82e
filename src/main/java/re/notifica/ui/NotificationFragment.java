package re.notifica.ui;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import re.notifica.model.NotificareNotification;

/**
 * A fragment that shows a notification. Its host (the parent fragment or the activity) is told
 * through the Callback.
 */
public abstract class NotificationFragment extends Fragment {
    private static final String SAVED_INSTANCE_NOTIFICATION = "re.notifica.ui.fragment.Notification";

    protected NotificareNotification notification;
    protected Callback callback;

    public interface Callback {
        void onNotificationFragmentCanHideActionsMenu();

        /**
         * The notification's content asked for the action with this label.
         */
        void onNotificationFragmentActionClick(String label);
    }

    public void setNotification(NotificareNotification notification) {
        this.notification = notification;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        callback = (Callback) (getParentFragment() instanceof Callback ? getParentFragment() : context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            notification = savedInstanceState.getParcelable(SAVED_INSTANCE_NOTIFICATION);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(SAVED_INSTANCE_NOTIFICATION, notification);
    }
}
