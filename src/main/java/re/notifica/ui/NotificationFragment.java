package re.notifica.ui;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import re.notifica.model.NotificareNotification;

/**
 * A fragment that shows a notification. Its host (the parent fragment or the activity) is told
 * through the Callback. It is the parent of the ActionDialog that its content opens.
 */
public abstract class NotificationFragment extends Fragment implements ActionDialogCallback {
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

    /**
     * Shows the notification's actions; a picked one goes to the host as an open-action link does.
     */
    public void showActionDialog() {
        ActionDialog.newInstance(notification).show(getChildFragmentManager(), ActionDialog.TAG);
    }

    @Override
    public void onActionDialogActionClick(int index) {
        callback.onNotificationFragmentActionClick(notification.getActions().get(index).getLabel());
    }

    // The dialog's buttons dismiss it.
    @Override
    public void onActionDialogCancelClick() {
    }

    @Override
    public void onActionDialogCloseClick() {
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
