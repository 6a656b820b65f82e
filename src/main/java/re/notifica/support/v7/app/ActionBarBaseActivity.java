package re.notifica.support.v7.app;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;

import re.notifica.Notificare;
import re.notifica.model.NotificareNotification;
import re.notifica.util.Log;

/**
 * Listens for service errors only between onResume and onPause, so error dialogs appear only while
 * this activity is in the foreground.
 */
public class ActionBarBaseActivity extends androidx.appcompat.app.AppCompatActivity
		implements Notificare.OnServiceErrorListener {

	//region Private static constants
	private static final String TAG = ActionBarBaseActivity.class.getSimpleName();
	//endregion

	//region Protected methods

	protected boolean handleDynamicLinkIntent(Intent intent) {
		return Notificare.shared().handleDynamicLinkIntent(this, intent);
	}

	protected void handleNotificationOpenedIntent(Intent intent) {
		Log.d(TAG, "activity started with openNotificationIntent");
		// check for notification hand-off
		if (intent != null && intent.getAction() != null) {
			// Other actions are ignored. So is an intent whose notification extra is missing.
			if (intent.getAction().equals("re.notifica.intent.action.NotificationOpened")) {
				// notification opened
				NotificareNotification notification = intent.getParcelableExtra("re.notifica.intent.extra.Notification");
				if (notification != null) {
					// open the received notification
					Notificare.shared().openNotification(this, intent);
				}
			}
		}
	}
	//endregion

	//region Parent methods
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 9000 must match the code ServiceManagerImpl.handleServiceErrorResolution checks. Those
		// results are not passed to super.
		if (requestCode == 9000) {
			Notificare.shared().handleServiceErrorResolution(requestCode, resultCode, data);

		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "activity created with intent action " + this.getIntent().getAction() + " and data " + this.getIntent().getDataString());
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onPause() {
		Log.d(TAG, "activity stopped");
		super.onPause();
		// Remove this activity as a service error listener.
		Notificare.shared().removeServiceErrorListener(this);
	}

	@Override
	protected void onResume() {
		Log.d(TAG, "activity started");
		super.onResume();

		// Register this activity as a service error listener.
		Notificare.shared().addServiceErrorListener(this);
	}
	//endregion

	//region Notificare.OnServiceErrorListener

	@Override
	public void onServiceError(int errorCode, int requestCode) {
		// Errors the user cannot resolve are dropped without any feedback.
		if (Notificare.shared().isUserRecoverableError(errorCode)) {
			Dialog dialog = Notificare.shared().getErrorDialog(errorCode, this, requestCode);
			// Play services may have no dialog for the error.
			if (dialog != null) {
				dialog.show();
			}
		}
	}
	//endregion
}
