/*
 * Builds its whole view in code as one centered TextView holding the pass error string, with no
 * layout file and no arguments. newInstance therefore returns a plain instance, and nothing has to
 * be saved across recreation.
 */
package re.notifica.ui;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import re.notifica.R;

/**
 * Says that the pass cannot be shown.
 */
public class PassbookViewerErrorFragment extends Fragment {

    public static PassbookViewerErrorFragment newInstance() {
        return new PassbookViewerErrorFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView message = new TextView(getContext());
        message.setGravity(Gravity.CENTER);
        message.setText(R.string.notificare_passbook_error_showing_pass);
        return message;
    }
}
