/*
 * Shows a notification's actions as a list of localized labels and forwards each tap to the parent
 * fragment through ActionDialogCallback. The notification arrives through newInstance or
 * setNotification, is written to the saved-state bundle in onSaveInstanceState and read back in
 * onCreate, so it is in place before onCreateDialog runs even after the fragment is recreated.
 */
package re.notifica.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import java.util.ArrayList;

import re.notifica.R;
import re.notifica.model.NotificareAction;
import re.notifica.model.NotificareNotification;

public class ActionDialog extends androidx.fragment.app.DialogFragment {

	//region Protected static constants
	protected static final String TAG = ActionDialog.class.getSimpleName();
	//endregion

	//region Private static constants
	private static final String SAVED_INSTANCE_NOTIFICATION = "re.notifica.ui.fragment.Notification";
	//endregion

	//region Private properties
	private ActionDialogCallback callback;
	private NotificareNotification notification;
	//endregion

	//region Constructors
	public ActionDialog() {
		super();
	}

	public static ActionDialog newInstance(NotificareNotification notification) {
		ActionDialog dialog = new ActionDialog();
		dialog.setNotification(notification);
		return dialog;
	}
	//endregion

	//region Public methods
	public NotificareNotification getNotification() {
		return notification;
	}
	//endregion

	//region Parent methods
	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);

		if (bundle != null) {
			// Reads the notification saved by onSaveInstanceState under the same key. This lets a
			// recreated dialog rebuild its list without setNotification being called again.
			notification = (NotificareNotification) bundle.getParcelable(SAVED_INSTANCE_NOTIFICATION);
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle saved) {

		try {
			// The dialog must be shown as a child of a fragment that implements
			// ActionDialogCallback. A parent of another type makes the cast fail, and the rethrow
			// replaces the failure with a message naming the interface.
			callback = (ActionDialogCallback) getParentFragment();
		} catch (ClassCastException e) {
			throw new ClassCastException("parent fragment must implement ActionDialogCallback");
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

		// With an empty action list the dialog shows an error message instead of a list, so no
		// item callback can fire.
		if (notification.getActions().size() > 0) {
			ArrayList<String> items = new ArrayList<>(notification.getActions().size());

			for (NotificareAction action : notification.getActions()) {
				items.add(action.getLocalizedLabel(getContext()));
			}
			// Labels are added in the same order as getActions(), so the position passed on is the
			// action's index in that list. For example, tapping the second label calls
			// onActionDialogActionClick(1).
			builder.setItems(items.toArray(new String[notification.getActions().size()]), (dialog, position) -> callback.onActionDialogActionClick(position));

		} else {
			builder.setMessage(R.string.notificare_action_error_no_actions);
		}

		// Cancel and close are reported through separate callbacks, so the parent can tell the two
		// buttons apart.
		builder.setNeutralButton(android.R.string.cancel, (dialog, position) -> callback.onActionDialogCancelClick());
		builder.setNegativeButton(R.string.notificare_action_dialog_close, (dialog, position) -> callback.onActionDialogCloseClick());

		return builder.create();
	}

	@Override
	public void onSaveInstanceState(Bundle bundle) {
		super.onSaveInstanceState(bundle);
		bundle.putParcelable(SAVED_INSTANCE_NOTIFICATION, notification);
	}
	//endregion

	//region Setters
	public void setNotification(NotificareNotification notification) {
		this.notification = notification;
	}
	//endregion
}
