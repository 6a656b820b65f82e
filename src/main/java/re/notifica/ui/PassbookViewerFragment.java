/*
 * Shows a pass viewer screen. It gets a Passbook from saved state, from a serial parsed out of the
 * activity intent (fetched asynchronously), or from an intent extra. It then either hands off to a
 * Google Pay save link or places a child viewer fragment in the frame container. Child viewers
 * report back through the PassbookCallback methods, which switch between front, back and error
 * views using the child back stack. The pass and errorThrown decide the wallet menu items on each
 * menu prepare, and needsBrightness decides whether resuming forces full screen brightness.
 */
package re.notifica.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import java.security.InvalidParameterException;

import re.notifica.Notificare;
import re.notifica.NotificareCallback;
import re.notifica.NotificareError;
import re.notifica.R;
import re.notifica.passbook.Passbook;
import re.notifica.passbook.PassbookCallback;
import re.notifica.util.Log;

public class PassbookViewerFragment extends Fragment implements PassbookCallback {
    private static final String TAG = PassbookViewerFragment.class.getSimpleName();

    private Passbook pass;
    private String serial;
    private MenuItem addToWalletItem;
    private MenuItem removeFromWalletItem;
    /**
     * Set once onError runs and never cleared here, so both wallet items stay hidden from then on.
     */
    private boolean errorThrown = false;
    /**
     * Tracks whether this fragment currently has the window forced to full brightness, so
     * setBrightness only touches the window on a real change.
     */
    private boolean brightness = false;
    /**
     * Set only when viewPass shows an in-app viewer; until then the setBrightness(true) call in
     * onResume does nothing.
     */
    private boolean needsBrightness = false;

    /**
     * Starts the view intent from the application context, which needs FLAG_ACTIVITY_NEW_TASK
     * because that context is not an activity. The host activity is finished only after
     * startActivity returns, so when no app handles the link the failure is logged and the screen
     * stays open.
     */
    private void openGooglePaySaveLink(String saveLink) {
        Intent intent =
                new Intent(Intent.ACTION_VIEW, Uri.parse(saveLink))
                        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        try {
            Notificare.shared().getApplicationContext().startActivity(intent);
            if (getActivity() != null) {
                getActivity().finish();
            }

        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "could not launch activity to view passbook");
        }
    }

    /**
     * Acts only on transitions: switching on needs brightness off and needsBrightness set, and
     * switching off needs it on. A screenBrightness of -1 hands control back to the system
     * setting, and 1 forces maximum. The flag still changes when there is no activity.
     */
    private void setBrightness(boolean enabled) {
        if (brightness && !enabled) {
            brightness = false;

            if (getActivity() != null) {
                WindowManager.LayoutParams layout = getActivity().getWindow().getAttributes();
                layout.screenBrightness = -1f;
                getActivity().getWindow().setAttributes(layout);
            }

        } else if (!brightness && enabled && needsBrightness) {
            brightness = true;

            if (getActivity() != null) {
                WindowManager.LayoutParams layout = getActivity().getWindow().getAttributes();
                layout.screenBrightness = 1f;
                getActivity().getWindow().setAttributes(layout);
            }
        }
    }

    private void showHideWalletItems() {
        if (addToWalletItem == null || removeFromWalletItem == null) {
            return;
        }

        // Both items are hidden after an error, and while the pass is still being fetched.
        if (errorThrown || pass == null) {

            addToWalletItem.setVisible(false);
            removeFromWalletItem.setVisible(false);

        } else {
            final boolean isInWallet = Notificare.shared().getPassbookManager().isInWallet(pass);

            // The add item is offered only for passes without a Google Pay save link, since those
            // are added through the link. For example, a pass not in the wallet with an empty link
            // shows add, and one with a link shows neither item.
            addToWalletItem.setVisible(!isInWallet && (pass.getGooglePaySaveLink() == null || pass.getGooglePaySaveLink().isEmpty()));
            removeFromWalletItem.setVisible(isInWallet);
        }
    }

    /**
     * Needs pass to be non-null. A pass with a save link that is not yet in the wallet leaves the
     * app. Otherwise brightness is raised and a viewer is attached, with legacy mode choosing the
     * native front view over the web view.
     */
    private void viewPass() {
        if (pass.getGooglePaySaveLink() != null && !pass.getGooglePaySaveLink().isEmpty() && !Notificare.shared().getPassbookManager().isInWallet(pass)) {
            needsBrightness = false;
            setBrightness(false);
            openGooglePaySaveLink(pass.getGooglePaySaveLink());

        } else {
            needsBrightness = true;
            setBrightness(true);

            if (getChildFragmentManager().findFragmentById(R.id.frame_container) != null) {
                // After recreation the child fragment manager has already restored the viewer.
            } else if (Notificare.shared().getPassbookLegacyMode()) {
                getChildFragmentManager().beginTransaction()
                        .add(R.id.frame_container, PassbookViewerFrontFragment.newInstance(pass))
                        .commit();
            } else {
                getChildFragmentManager().beginTransaction()
                        .add(R.id.frame_container, PassbookViewerWebFragment.newInstance(pass))
                        .commit();
            }

            // Covers the case where the menu items already exist, for example when the fetch
            // finishes after the menu was prepared; if they don't exist yet, onPrepareOptionsMenu
            // does this later.
            showHideWalletItems();

            if (getActivity() != null) {
                ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
                if (actionBar != null) {
                    actionBar.setDisplayHomeAsUpEnabled(true);
                }
            }
        }
    }

    /**
     * Replacing the view with a back-stack entry lets onFrontViewRequested or the home item pop
     * back to the front view, playing the reverse animations.
     */
    @Override
    public void onBackViewRequested() {
        getChildFragmentManager().beginTransaction()
                .setCustomAnimations(
                        R.anim.notificare_slide_in_left,
                        R.anim.notificare_slide_out_left,
                        R.anim.notificare_slide_in_right,
                        R.anim.notificare_slide_out_right)
                .addToBackStack(null)
                .replace(R.id.frame_container, PassbookViewerBackFragment.newInstance(pass))
                .commit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without this, onCreateOptionsMenu and onOptionsItemSelected are not called on this
        // fragment.
        setHasOptionsMenu(true);

        // A pass saved before recreation takes precedence over the intent, so a fetched pass is
        // not fetched again.
        if (savedInstanceState != null) {
            Passbook passbook = savedInstanceState.getParcelable("re.notifica.intent.extra.Passbook");
            if (passbook != null) {
                pass = passbook;
            }
        }

        if (getActivity() != null) {
            getActivity().setTitle(Notificare.shared().getApplicationName());
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            Intent intent = getActivity().getIntent();

            // A serial parsed from the intent wins over a Passbook extra; the extra is read only
            // when parsing returns null.
            if (pass == null && intent != null) {
                String itemSerial = Notificare.shared().parsePassbookIntent(intent);
                if (itemSerial != null) {
                    serial = itemSerial;

                } else {
                    pass = intent.getParcelableExtra("re.notifica.intent.extra.Passbook");
                }
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.notificare_menu_passbook_viewer_fragment, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.notificare_passbook_viewer_fragment, container, false);

        // With neither a pass nor a serial, the error view is shown at once. A fetched pass
        // arrives after this method has returned, so viewPass is also run from the callback.
        if (pass == null) {
            if (serial == null) {
                onError(new InvalidParameterException("Notificare.INTENT_EXTRA_PASSBOOK value can not be null."));

            } else {
                Notificare.shared().getPassbookManager().fetchPassbook(serial, new NotificareCallback<Passbook>() {
                    @Override
                    public void onSuccess(Passbook item) {
                        pass = item;
                        viewPass();
                    }

                    @Override
                    public void onError(NotificareError reason) {
                        // Wraps the library error in an Exception so that it goes through the same
                        // error view as child failures.
                        PassbookViewerFragment.this.onError(new Exception(reason));
                    }
                });
            }

        } else {
            viewPass();
        }

        return view;
    }

    /**
     * Called by this fragment and by child viewers through PassbookCallback. It replaces whatever
     * is in the container, then invalidates the menu so onPrepareOptionsMenu hides the wallet
     * items through errorThrown.
     */
    @Override
    public void onError(Exception e) {
        Log.e(TAG, "Error rendering the pass.", e);
        getChildFragmentManager().beginTransaction()
                .replace(R.id.frame_container, PassbookViewerErrorFragment.newInstance())
                .commit();

        errorThrown = true;

        if (getActivity() != null) {
            getActivity().invalidateOptionsMenu();
        }
    }

    @Override
    public void onFrontViewRequested() {
        if (getChildFragmentManager().getBackStackEntryCount() > 0) {
            getChildFragmentManager().popBackStack();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == (R.id.action_add_to_wallet)) {

            // On success the activity is finished. On failure it is finished once the user
            // dismisses the alert. No dialog is shown if the activity is already gone.
            Notificare.shared().getPassbookManager().addPass(pass, new NotificareCallback<Boolean>() {

                @Override
                public void onError(NotificareError reason) {

                    if (getActivity() != null) {
                        new AlertDialog.Builder(getActivity())
                                .setTitle(Notificare.shared().getApplicationName())
                                .setMessage(R.string.notificare_passbook_error_adding_pass)
                                .setPositiveButton("OK", (dialog, which) -> getActivity().finish()).show();
                    }
                }

                @Override
                public void onSuccess(Boolean result) {
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                }
            });

            return true;

        } else if (item.getItemId() == (R.id.action_remove_from_wallet)) {
            Notificare.shared().getPassbookManager().removePass(pass, new NotificareCallback<Boolean>() {

                @Override
                public void onError(NotificareError reason) {
                    if (getActivity() != null) {
                        new AlertDialog.Builder(getActivity())
                                .setTitle(Notificare.shared().getApplicationName())
                                .setMessage(R.string.notificare_passbook_error_removing_pass)
                                .setPositiveButton("OK", (dialog, which) -> getActivity().finish()).show();
                    }
                }

                @Override
                public void onSuccess(Boolean result) {
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                }
            });

            return true;

        } else if (item.getItemId() == android.R.id.home) {
            // Up first pops the back view if it is showing; only from the front view does it close
            // the activity.
            if (getChildFragmentManager().getBackStackEntryCount() > 0) {
                getChildFragmentManager().popBackStack();

            } else if (getActivity() != null) {
                getActivity().finish();
            }

            return true;

        } else {

            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Gives brightness back to the system whenever the fragment leaves the foreground;
        // onResume applies it again if needsBrightness is still set.
        setBrightness(false);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // The item references are kept so later calls to showHideWalletItems can update visibility
        // outside menu preparation.
        addToWalletItem = menu.findItem(R.id.action_add_to_wallet);
        removeFromWalletItem = menu.findItem(R.id.action_remove_from_wallet);

        showHideWalletItems();
    }

    @Override
    public void onResume() {
        super.onResume();

        setBrightness(true);
    }

    @Override
    public void onSaveInstanceState(Bundle outstate) {
        // The saved pass, which may be null, lets onCreate skip intent parsing and refetching
        // after recreation.
        outstate.putParcelable("re.notifica.intent.extra.Passbook", pass);
        super.onSaveInstanceState(outstate);
    }

}
