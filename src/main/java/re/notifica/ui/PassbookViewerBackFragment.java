/*
 * newInstance hands the pass in through a field. onSaveInstanceState writes the pass under the
 * same key that onCreateView reads back, so a fragment the system recreates still finds it. Each
 * back field becomes an inflated label and value row, and an HTML attributed value is preferred
 * over the formatted one. Both a parse failure and the front button go up to the parent fragment,
 * which is cast to PassbookCallback.
 */
package re.notifica.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.text.HtmlCompat;
import androidx.fragment.app.Fragment;

import java.text.ParseException;

import re.notifica.R;
import re.notifica.passbook.Passbook;
import re.notifica.passbook.PassbookCallback;
import re.notifica.passbook.PassbookField;

/**
 * Shows the back fields of a pass; its button returns to the front. The parent fragment must
 * implement PassbookCallback.
 */
public class PassbookViewerBackFragment extends Fragment {

    private Passbook mPass;

    public static PassbookViewerBackFragment newInstance(Passbook pass) {
        PassbookViewerBackFragment frag = new PassbookViewerBackFragment();
        frag.mPass = pass;
        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A saved pass replaces the field. The null check keeps a pass set by newInstance when the
        // bundle holds none.
        if (savedInstanceState != null && savedInstanceState.getParcelable("re.notifica.intent.extra.Passbook") != null) {
            mPass = savedInstanceState.getParcelable("re.notifica.intent.extra.Passbook");
        }

        View view = inflater.inflate(R.layout.notificare_passbook_viewer_back_fragment, container, false);
        view.setBackgroundColor(Passbook.BACKFIELDS_COLOR);
        ViewGroup fields = view.findViewById(R.id.backFields);
        // With no pass or no back fields the list stays empty, but the front button below is still
        // wired.
        if (mPass != null && mPass.getBackFields() != null) {
            try {
                for (PassbookField field : mPass.getBackFields()) {
                    // Rows are inflated against the container with attachToRoot false and then
                    // added by hand. This gives each row the container's layout parameters without
                    // attaching it twice.
                    View item = inflater.inflate(R.layout.notificare_passbook_field, fields, false);
                    ((TextView) item.findViewById(R.id.labelView)).setText(field.getLabel());
                    ((TextView) item.findViewById(R.id.valueView)).setText(field.getAttributedValue() != null
                            ? HtmlCompat.fromHtml(field.getAttributedValue(), HtmlCompat.FROM_HTML_MODE_LEGACY) : field.getFormattedValue());
                    fields.addView(item);
                }
            } catch (ParseException e) {
                // As on the front, a value that does not parse goes to the host's error.
                ((PassbookCallback) getParentFragment()).onError(e);
            }
        }
        // The parent fragment does the flip to the front; this fragment only asks for it.
        view.findViewById(R.id.goToFrontFields).setOnClickListener(v -> ((PassbookCallback) getParentFragment()).onFrontViewRequested());
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // A null pass is saved as well. On restore, the null read leaves mPass untouched.
        outState.putParcelable("re.notifica.intent.extra.Passbook", mPass);
        super.onSaveInstanceState(outState);
    }
}
