/*
 * Holds the context, notification and action for a single action handler. The handleAction method
 * reports an error to its callback and returns false.
 */
package re.notifica.ui;

import android.content.Context;

import re.notifica.NotificareCallback;
import re.notifica.NotificareError;
import re.notifica.model.NotificareAction;
import re.notifica.model.NotificareNotification;
import re.notifica.model.NotificarePendingResult;

public class NotificationAction {

	//region Private properties
	private NotificareAction action;
	private Context context;
	private NotificareNotification notification;
	//endregion

	//region Constructors
	public NotificationAction(Context context, NotificareNotification notification, NotificareAction action) {
		this.context = context;
		this.notification = notification;
		this.action = action;
	}
	//endregion

	//region Public methods
	public NotificareAction getAction() {
		return action;
	}

	public Context getContext() {
		return context;
	}

	public NotificareNotification getNotification() {
		return notification;
	}

	public Boolean handleAction(NotificareCallback<NotificarePendingResult> callback) {
		// Reports failure through the callback with an "unimplemented action handler" error. It
		// also returns false, so a caller can see the result without waiting for the callback.
		callback.onError(new NotificareError("unimplemented action handler"));

		return false;
	}
	//endregion
}
