/*
 * Builds the front face of a pass as Android views inside a Fragment. onCreateView picks one of
 * five style renderers by pass type. Each renderer inflates its style layout, fills the shared
 * header, primary fields, two-column grids of secondary and auxiliary fields and images, then
 * calls renderBarcode and PassbookUtils.handleBackgroundColor. The pass lives in mPass, set by
 * newInstance or restored from the saved-state bundle, and every renderer reads it; renderHeader
 * reads mInflater, so it only works after onCreateView has stored that field. A null pass and any
 * exception thrown while rendering go to the parent fragment through PassbookCallback.onError; the
 * same callback receives requests to flip to the back fields.
 */
package re.notifica.ui;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.core.text.HtmlCompat;
import androidx.fragment.app.Fragment;

import java.security.InvalidParameterException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

import re.notifica.Notificare;
import re.notifica.R;
import re.notifica.passbook.Passbook;
import re.notifica.passbook.PassbookBarcode;
import re.notifica.passbook.PassbookCallback;
import re.notifica.passbook.PassbookField;
import re.notifica.passbook.PassbookUtils;
import re.notifica.util.AssetLoader;

/**
 * Fragment that shows the front of one pass. It must sit inside a parent fragment that implements
 * PassbookCallback, because onCreateView casts getParentFragment to that interface and sends
 * errors and navigation requests through it.
 */
public class PassbookViewerFrontFragment extends Fragment {

    /**
     * Pass being rendered. newInstance assigns it straight to the field instead of putting it in
     * fragment arguments, so after the system recreates the fragment the pass comes back only
     * through the bundle written in onSaveInstanceState.
     */
    private Passbook mPass;
    /**
     * Inflater from the latest onCreateView call. renderHeader uses it instead of taking an
     * inflater parameter, so header fields can't be built before onCreateView has assigned it.
     */
    private LayoutInflater mInflater;
    /**
     * Parent fragment seen as PassbookCallback; receives rendering errors and the request to show
     * the back fields.
     */
    private PassbookCallback mCallback;

    /**
     * Public no-argument constructor, which Android uses to recreate the fragment after a
     * configuration change or process death. A fragment created this way has no pass until
     * onCreateView reads one from the saved-state bundle.
     */
    public PassbookViewerFrontFragment() {
    }

    /**
     * Inflates one label/value pair for the header row or a field grid. The parent is passed with
     * attachToRoot false, so the inflated view gets layout params generated by that parent without
     * being added to it. Callers then cast those params to LinearLayout.LayoutParams, set a weight
     * and add the view themselves. The label is also kept as the view's tag. The ParseException
     * this method declares propagates through the renderer into the catch block of onCreateView.
     */
    private View createPassbookField(PassbookField field, LayoutInflater inflater, ViewGroup parent) throws ParseException {
        View container = inflater.inflate(R.layout.notificare_passbook_field, parent, false);
        container.setTag(field.getLabel());
        TextView labelView = container.findViewById(R.id.labelView);
        TextView valueView = container.findViewById(R.id.valueView);

        // Check for the alignment
        if (field.getTextAlignment() == PassbookField.TextAlignment.PKTextAlignmentLeft) {
            // Label and value always share one gravity. START and END follow the layout direction,
            // so on a right-to-left locale left-aligned text sits on the right. Any alignment
            // other than these three, including null, keeps the gravity defined in the field
            // layout.
            labelView.setGravity(Gravity.START);
            valueView.setGravity(Gravity.START);
        } else if (field.getTextAlignment() == PassbookField.TextAlignment.PKTextAlignmentCenter) {
            labelView.setGravity(Gravity.CENTER_HORIZONTAL);
            valueView.setGravity(Gravity.CENTER_HORIZONTAL);
        } else if (field.getTextAlignment() == PassbookField.TextAlignment.PKTextAlignmentRight) {
            labelView.setGravity(Gravity.END);
            valueView.setGravity(Gravity.END);
        }

        // Set item title
        labelView.setText(field.getLabel());
        // Labels are forced to upper case and bold whatever their source text. The pass label
        // color is applied only when the pass defines one; otherwise the layout's text color
        // stays.
        labelView.setAllCaps(true);
        labelView.setTypeface(labelView.getTypeface(), Typeface.BOLD);
        if (mPass.getLabelColor() != null) labelView.setTextColor(PassbookUtils.getPassbookColor(mPass.getLabelColor()));

        // Set item content
        if (field.getAttributedValue() != null) {
            // An attributed value is parsed as HTML in legacy mode and wins over the formatted
            // value. The formatted value is used only when there is no attributed value.
            valueView.setText(HtmlCompat.fromHtml(field.getAttributedValue(), HtmlCompat.FROM_HTML_MODE_LEGACY));
        } else {
            // This uses getFormattedValue, while the primary-field blocks in the style renderers
            // show the raw getValue.
            valueView.setText(field.getFormattedValue());
        }
        // Check for the user provided text color
        if (mPass.getForegroundColor() != null) valueView.setTextColor(PassbookUtils.getPassbookColor(mPass.getForegroundColor()));

        return container;
    }

    /**
     * Creates the fragment and assigns the pass directly to the field. The pass does not travel in
     * arguments, so it survives recreation only through onSaveInstanceState.
     */
    public static PassbookViewerFrontFragment newInstance(Passbook pass) {
        PassbookViewerFrontFragment frag = new PassbookViewerFrontFragment();
        frag.mPass = pass;

        return frag;
    }

    /**
     * Fills the barcode stub of an already inflated style view. A pass with a null or empty barcode list
     * gets no barcode area inflated at all.
     */
    private void renderBarcode(View view) throws ExecutionException, InterruptedException {
        // Render the content
        if (mPass.getBarcodes() != null && !mPass.getBarcodes().isEmpty()) {

            // Only the first barcode in the list is rendered; any further entries are not read.
            PassbookBarcode barcode = mPass.getBarcodes().get(0);

            // Inflate the insert layout
            ViewStub barcodeStub = view.findViewById(R.id.barcodeStub);
            // The stub is replaced by a square or a rectangular barcode layout depending on
            // PassbookUtils.isSquareBarcode. renderGeneric uses the same test to decide whether
            // auxiliary fields get their own grid. A ViewStub can be inflated only once, so this
            // method may run only once per style view.
            barcodeStub.setLayoutResource(PassbookUtils.isSquareBarcode(mPass) ? R.layout.notificare_passbook_barcode_square : R.layout.notificare_passbook_barcode_rectangular);

            // inflate removes the stub from the hierarchy and returns the new container that holds
            // the barcode image and its text view.
            View barcodeContainer = barcodeStub.inflate();

            ImageView barcodeView = barcodeContainer.findViewById(R.id.barcode);
            TextView barcodeTextView = barcodeContainer.findViewById(R.id.barcodeText);

            // Prepare the generation for the barcode
            String type = "qr";
            // The type path segment starts as qr, so a null format or a format outside the four
            // matched here is requested as a QR code.
            if (barcode.getFormat() == PassbookBarcode.Format.PKBarcodeFormatQR) {
                type = "qr";
            } else if (barcode.getFormat() == PassbookBarcode.Format.PKBarcodeFormatAztec) {
                type = "aztec";
            } else if (barcode.getFormat() == PassbookBarcode.Format.PKBarcodeFormatCode128) {
                type = "code128";
            } else if (barcode.getFormat() == PassbookBarcode.Format.PKBarcodeFormatPDF417) {
                type = "pdf417";
            }

            // Both branches request the barcode image from the push API base URL at
            // /pass/barcode/<type>/<message>. Uri.encode escapes the message, slashes included, so
            // it stays one path segment; for example, a message "A/B 1" becomes A%2FB%201. For an
            // expired pass, loadImage gets an extra argument 50, and the expired-pass string
            // replaces the alt text.
            if (PassbookUtils.isExpiredPass(mPass)) {
                AssetLoader.loadImage(String.format("%s/pass/barcode/%s/%s", Notificare.shared().getPushApiBaseUrl(), type, Uri.encode(barcode.getMessage())), barcodeView, 50);
                barcodeTextView.setText(R.string.notificare_passbook_expired_pass);
            } else {
                AssetLoader.loadImage(String.format("%s/pass/barcode/%s/%s", Notificare.shared().getPushApiBaseUrl(), type, Uri.encode(barcode.getMessage())), barcodeView);
                // For a pass that isn't expired, the text under the barcode shows the alt text.
                // Without alt text the view is set to GONE, so it takes no space at all.
                if (barcode.hasAltText()) {
                    barcodeTextView.setText(barcode.getAltText());
                } else {
                    barcodeTextView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Builds the boarding-pass style. It fills the header, a transit icon between the first two
     * primary fields (origin and destination), the secondary and auxiliary grids, an optional
     * footer image and the barcode. The style view is inflated against the outer container only to
     * get layout params; onCreateView adds it to the fragment's frame.
     */
    private View renderBoardingPass(LayoutInflater inflater, ViewGroup container) throws ExecutionException, InterruptedException, ParseException {
        View view = inflater.inflate(R.layout.notificare_passbook_style_boarding_pass, container, false);

        // Header
        renderHeader(view.findViewById(R.id.headerContainer));

        // Icon
        ImageView transitView = view.findViewById(R.id.transitType);
        // A null transit type or any type outside these five leaves the icon image as the layout
        // defines it.
        if (mPass.getTransitType() == Passbook.TransitType.PKTransitTypeAir) {
            transitView.setImageResource(R.drawable.notificare_passbook_boarding_plane);
        } else if (mPass.getTransitType() == Passbook.TransitType.PKTransitTypeBoat) {
            transitView.setImageResource(R.drawable.notificare_passbook_boarding_boat);
        } else if (mPass.getTransitType() == Passbook.TransitType.PKTransitTypeBus) {
            transitView.setImageResource(R.drawable.notificare_passbook_boarding_bus);
        } else if (mPass.getTransitType() == Passbook.TransitType.PKTransitTypeGeneric) {
            transitView.setImageResource(R.drawable.notificare_passbook_boarding_generic);
        } else if (mPass.getTransitType() == Passbook.TransitType.PKTransitTypeTrain) {
            transitView.setImageResource(R.drawable.notificare_passbook_boarding_train);
        }

        if (mPass.getForegroundColor() != null) {
            // The foreground color tints the transit icon so it matches the value text drawn in
            // that color.
            transitView.setColorFilter(PassbookUtils.getPassbookColor(mPass.getForegroundColor()));
        }

        // Primary fields (From)
        if (mPass.getPrimaryFields() != null && !mPass.getPrimaryFields().isEmpty()) {
            // The first primary field fills the origin slot. Label and value are hidden
            // independently when null, and colors apply only to the parts that are shown.
            PassbookField field = mPass.getPrimaryFields().get(0);

            TextView labelView = view.findViewById(R.id.primaryFieldLabelFrom);
            if (field.getLabel() != null) {
                labelView.setText(field.getLabel());

                if (mPass.getLabelColor() != null) {
                    labelView.setTextColor(PassbookUtils.getPassbookColor(mPass.getLabelColor()));
                }
            } else {
                labelView.setVisibility(View.GONE);
            }

            TextView valueView = view.findViewById(R.id.primaryFieldValueFrom);
            if (field.getValue() != null) {
                // The raw value is shown here, not the formatted or attributed value that
                // createPassbookField uses for grid fields.
                valueView.setText(field.getValue());

                if (mPass.getForegroundColor() != null) {
                    valueView.setTextColor(PassbookUtils.getPassbookColor(mPass.getForegroundColor()));
                }
            } else {
                valueView.setVisibility(View.GONE);
            }

            // Check for the alignment
            if (field.getTextAlignment() == PassbookField.TextAlignment.PKTextAlignmentLeft) {
                // Gravity is also set on a view hidden above, where it has no visible effect. An
                // alignment outside the three matched keeps the layout's gravity.
                labelView.setGravity(Gravity.START);
                valueView.setGravity(Gravity.START);
            } else if (field.getTextAlignment() == PassbookField.TextAlignment.PKTextAlignmentCenter) {
                labelView.setGravity(Gravity.CENTER_HORIZONTAL);
                valueView.setGravity(Gravity.CENTER_HORIZONTAL);
            } else if (field.getTextAlignment() == PassbookField.TextAlignment.PKTextAlignmentRight) {
                labelView.setGravity(Gravity.END);
                valueView.setGravity(Gravity.END);
            }

        } else {
            // With no primary fields, both origin views are removed from layout, and the
            // destination check below fails too, so only the transit icon remains in that row.
            view.findViewById(R.id.primaryFieldLabelFrom).setVisibility(View.GONE);
            view.findViewById(R.id.primaryFieldValueFrom).setVisibility(View.GONE);
        }

        // Primary fields (To)
        if (mPass.getPrimaryFields() != null && mPass.getPrimaryFields().size() > 1) {
            // The second primary field fills the destination slot, with the same null and color
            // handling as the origin. A pass with exactly one primary field shows the origin and
            // hides both destination views. Primary fields beyond the second are never shown.
            PassbookField field = mPass.getPrimaryFields().get(1);

            TextView labelView = view.findViewById(R.id.primaryFieldLabelTo);
            if (field.getLabel() != null) {
                labelView.setText(field.getLabel());

                if (mPass.getLabelColor() != null) {
                    labelView.setTextColor(PassbookUtils.getPassbookColor(mPass.getLabelColor()));
                }
            } else {
                labelView.setVisibility(View.GONE);
            }

            TextView valueView = view.findViewById(R.id.primaryFieldValueTo);
            if (field.getValue() != null) {
                valueView.setText(field.getValue());

                if (mPass.getForegroundColor() != null) {
                    valueView.setTextColor(PassbookUtils.getPassbookColor(mPass.getForegroundColor()));
                }
            } else {
                valueView.setVisibility(View.GONE);
            }

            // Check for the alignment
            if (field.getTextAlignment() == PassbookField.TextAlignment.PKTextAlignmentLeft) {
                labelView.setGravity(Gravity.START);
                valueView.setGravity(Gravity.START);
            } else if (field.getTextAlignment() == PassbookField.TextAlignment.PKTextAlignmentCenter) {
                labelView.setGravity(Gravity.CENTER_HORIZONTAL);
                valueView.setGravity(Gravity.CENTER_HORIZONTAL);
            } else if (field.getTextAlignment() == PassbookField.TextAlignment.PKTextAlignmentRight) {
                labelView.setGravity(Gravity.END);
                valueView.setGravity(Gravity.END);
            }

        } else {
            view.findViewById(R.id.primaryFieldLabelTo).setVisibility(View.GONE);
            view.findViewById(R.id.primaryFieldValueTo).setVisibility(View.GONE);
        }

        // Secondary fields
        if (mPass.getSecondaryFields() != null && mPass.getSecondaryFields().size() > 0) {
            // Secondary fields are laid out two per row. Each row is a new horizontal LinearLayout
            // appended to the secondaryFields container, and each field is inflated against the
            // current row, so its params are LinearLayout.LayoutParams and the cast below holds.
            ViewGroup container2 = view.findViewById(R.id.secondaryFields);

            // The first row gets no top margin; every later row gets half the passbook margin
            // above it.
            LinearLayout.LayoutParams innerLLParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            LinearLayout innerLL;
            innerLL = new LinearLayout(getActivity());
            innerLL.setLayoutParams(innerLLParams);
            innerLL.setOrientation(LinearLayout.HORIZONTAL);

            container2.addView(innerLL);

            // Trace with three fields: i=0 gets weight 0.5 and goes into row one; i=1 gets 0.5, is
            // odd and not last, so row two is created; i=2 is even and last, gets 1.0 and fills
            // row two alone. With two fields, i=1 is the last index, so no empty row is appended
            // after the pair.
            for (int i = 0; i < mPass.getSecondaryFields().size(); i++) {
                View item = createPassbookField(mPass.getSecondaryFields().get(i), inflater, innerLL);
                LinearLayout.LayoutParams otherLLparams = (LinearLayout.LayoutParams) item.getLayoutParams();

                // getDimension returns pixels; dividing by density gives dp, and applyDimension
                // multiplies back, so padding_in_px is the margin in pixels truncated to int.
                // Example: a 16dp margin at density 2.0 gives 32px, then 16dp, then 32px, and the
                // next row's top margin is 32 / 2 = 16px. The result is the same on every
                // iteration.
                float padding_in_dp = getResources().getDimension(R.dimen.passbook_margin) / getResources().getDisplayMetrics().density;

                Resources r = getResources();
                int padding_in_px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, padding_in_dp, r.getDisplayMetrics());

                // Each field takes half of the row; a last field alone in its row takes all of it
                otherLLparams.weight = ((i % 2 == 0) && (i == mPass.getSecondaryFields().size() - 1)) ? 1.0f : 0.5f;

                innerLL.addView(item);

                // A new row opens only after an odd index, which completes a pair, and only when
                // more fields follow. Opening one after the last field would leave an empty
                // trailing row with a top margin.
                if (i % 2 != 0) {
                    if (i < mPass.getSecondaryFields().size() - 1) {
                        LinearLayout.LayoutParams innerLLParams2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        innerLLParams2.topMargin = padding_in_px / 2;
                        innerLL = new LinearLayout(getActivity());
                        innerLL.setLayoutParams(innerLLParams2);
                        innerLL.setOrientation(LinearLayout.HORIZONTAL);
                        container2.addView(innerLL);
                    }
                }
            }
        } else {
            // With no secondary fields, the container is set to GONE so it takes no space.
            view.findViewById(R.id.secondaryFields).setVisibility(View.GONE);
        }

        // Auxiliary Fields
        if (mPass.getAuxiliaryFields() != null && mPass.getAuxiliaryFields().size() > 0) {
            // Auxiliary fields use the same pairing in their own auxiliaryFields container.
            // Example with five fields: rows hold 0.5 + 0.5, then 0.5 + 0.5, and a last row with
            // index 4 alone at weight 1.0.
            ViewGroup container2 = view.findViewById(R.id.auxiliaryFields);

            LinearLayout.LayoutParams innerLLParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            LinearLayout innerLL;
            innerLL = new LinearLayout(getActivity());
            innerLL.setLayoutParams(innerLLParams);
            innerLL.setOrientation(LinearLayout.HORIZONTAL);

            container2.addView(innerLL);

            for (int i = 0; i < mPass.getAuxiliaryFields().size(); i++) {
                View item = createPassbookField(mPass.getAuxiliaryFields().get(i), inflater, innerLL);
                LinearLayout.LayoutParams otherLLparams = (LinearLayout.LayoutParams) item.getLayoutParams();

                // Same pixel round trip as in the secondary grid, giving the same top margin for
                // each new row.
                float padding_in_dp = getResources().getDimension(R.dimen.passbook_margin) / getResources().getDisplayMetrics().density;

                Resources r = getResources();
                int padding_in_px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, padding_in_dp, r.getDisplayMetrics());

                // Each field takes half of the row; a last field alone in its row takes all of it
                otherLLparams.weight = ((i % 2 == 0) && (i == mPass.getAuxiliaryFields().size() - 1)) ? 1.0f : 0.5f;

                innerLL.addView(item);

                // Index 1 opens row two and index 3 opens row three; with five fields, index 4
                // then lands in row three.
                if (i % 2 != 0) {
                    if (i < mPass.getAuxiliaryFields().size() - 1) {
                        LinearLayout.LayoutParams innerLLParams2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        innerLLParams2.topMargin = padding_in_px / 2;
                        innerLL = new LinearLayout(getActivity());
                        innerLL.setLayoutParams(innerLLParams2);
                        innerLL.setOrientation(LinearLayout.HORIZONTAL);
                        container2.addView(innerLL);
                    }
                }
            }
        } else {
            // No auxiliary fields hides the container entirely.
            view.findViewById(R.id.auxiliaryFields).setVisibility(View.GONE);
        }

        // Footer
        if (mPass.getFooter() != null) {
            // Only the boarding-pass style loads a footer image; without one the footer view is
            // hidden.
            AssetLoader.loadImage(mPass.getFooter(), (ImageView) view.findViewById(R.id.footer));
        } else {
            view.findViewById(R.id.footer).setVisibility(View.GONE);
        }

        // Barcode
        renderBarcode(view);

        // Runs after every child, barcode included, has been added, so
        // PassbookUtils.handleBackgroundColor receives the finished style view.
        PassbookUtils.handleBackgroundColor(mPass, view);
        return view;
    }

    /**
     * Builds the coupon style: perforated top and bottom edges drawn from one bitmap, the header,
     * an optional strip image behind a single primary field, one merged grid of secondary then
     * auxiliary fields, and the barcode.
     */
    private View renderCoupon(LayoutInflater inflater, ViewGroup container) throws ExecutionException, InterruptedException, ParseException {
        View view = inflater.inflate(R.layout.notificare_passbook_style_coupon, container, false);

        // Perforated top and bottom
        BitmapDrawable perforatedDrawable = (BitmapDrawable) ResourcesCompat.getDrawable(getResources(), R.drawable.notificare_passbook_style_coupon_perforated , getActivity().getTheme());

        // The cast assumes the perforated resource is a bitmap drawable. getDrawable may return
        // null, and then both edge views keep whatever background the layout gives them.
        if (perforatedDrawable != null) {
            Matrix matrix = new Matrix();

            // A 180 degree rotation turns the pattern upside down, so the bottom edge shows the
            // same perforation as the top, mirrored.
            matrix.postRotate(180);

            // createBitmap with the rotation matrix and filtering produces a new bitmap of the
            // full source size. The original drawable stays for the top edge.
            Bitmap rotatedBitmap = Bitmap.createBitmap(perforatedDrawable.getBitmap(), 0, 0, perforatedDrawable.getBitmap().getWidth(), perforatedDrawable.getBitmap().getHeight(), matrix, true);
            BitmapDrawable rotatedDrawable = new BitmapDrawable(this.getResources(), rotatedBitmap);

            // REPEAT on the X axis tiles each bitmap across the full width of its edge view
            // instead of stretching it.
            perforatedDrawable.setTileModeX(Shader.TileMode.REPEAT);
            rotatedDrawable.setTileModeX(Shader.TileMode.REPEAT);

            ImageView topImage = view.findViewById(R.id.couponTopImage);
            ImageView bottomImage = view.findViewById(R.id.couponBottomImage);

            topImage.setBackground(perforatedDrawable);
            bottomImage.setBackground(rotatedDrawable);
        }

        // Header
        renderHeader(view.findViewById(R.id.headerContainer));

        // Check for the strip image
        boolean hasStrip = mPass.getStrip() != null;

        // Strip image
        if (hasStrip) {
            // When a strip image exists, the primary label and value below are forced to white,
            // overriding the label and foreground colors of the pass.
            AssetLoader.loadImage(mPass.getStrip(), (ImageView) view.findViewById(R.id.strip));
        }

        // Primary fields
        if (mPass.getPrimaryFields() != null && !mPass.getPrimaryFields().isEmpty()) {
            // Only the first primary field is shown. Its label and value are hidden independently
            // when null.
            PassbookField field = mPass.getPrimaryFields().get(0);

            TextView labelView = view.findViewById(R.id.primaryFieldLabel);
            if (field.getLabel() != null) {
                labelView.setText(field.getLabel());

                if (hasStrip) {
                    labelView.setTextColor(Color.WHITE);
                } else if (mPass.getLabelColor() != null) {
                    labelView.setTextColor(PassbookUtils.getPassbookColor(mPass.getLabelColor()));
                }
            } else {
                labelView.setVisibility(View.GONE);
            }

            TextView valueView = view.findViewById(R.id.primaryFieldValue);
            if (field.getValue() != null) {
                valueView.setText(field.getValue());

                if (hasStrip) {
                    valueView.setTextColor(Color.WHITE);
                } else if (mPass.getForegroundColor() != null) {
                    valueView.setTextColor(PassbookUtils.getPassbookColor(mPass.getForegroundColor()));
                }
            } else {
                valueView.setVisibility(View.GONE);
            }

        } else {
            view.findViewById(R.id.primaryFieldLabel).setVisibility(View.GONE);
            view.findViewById(R.id.primaryFieldValue).setVisibility(View.GONE);
        }

        // Secondary fields come first, then auxiliary fields, in one list. Either list may be null
        // and is then skipped. All of them go to the secondaryFields container; this method never
        // fills an auxiliary container.
        ArrayList<PassbookField> fieldArrayList = new ArrayList<>();

        if (mPass.getSecondaryFields() != null) fieldArrayList.addAll(mPass.getSecondaryFields());
        if (mPass.getAuxiliaryFields() != null) fieldArrayList.addAll(mPass.getAuxiliaryFields());

        // Secondary fields
        if (fieldArrayList.size() > 0) {
            ViewGroup container2 = view.findViewById(R.id.secondaryFields);

            LinearLayout.LayoutParams innerLLParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            LinearLayout innerLL;
            innerLL = new LinearLayout(getActivity());
            innerLL.setLayoutParams(innerLLParams);
            innerLL.setOrientation(LinearLayout.HORIZONTAL);

            container2.addView(innerLL);

            // Example with three secondary fields and one auxiliary field: row one holds secondary
            // 0 and 1, and row two holds secondary 2 next to the auxiliary field, each at 0.5. So
            // an odd secondary count puts fields of both kinds in one row.
            for (int i = 0; i < fieldArrayList.size(); i++) {
                View item = createPassbookField(fieldArrayList.get(i), inflater, innerLL);
                LinearLayout.LayoutParams otherLLparams = (LinearLayout.LayoutParams) item.getLayoutParams();

                // Same pixel round trip as the other grids; the value doesn't change between
                // iterations.
                float padding_in_dp = getResources().getDimension(R.dimen.passbook_margin) / getResources().getDisplayMetrics().density;

                Resources r = getResources();
                int padding_in_px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, padding_in_dp, r.getDisplayMetrics());

                // Each field takes half of the row; a last field alone in its row takes all of it
                otherLLparams.weight = ((i % 2 == 0) && (i == fieldArrayList.size() - 1)) ? 1.0f : 0.5f;

                innerLL.addView(item);

                if (i % 2 != 0) {
                    if (i < fieldArrayList.size() - 1) {
                        LinearLayout.LayoutParams innerLLParams2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        innerLLParams2.topMargin = padding_in_px / 2;
                        innerLL = new LinearLayout(getActivity());
                        innerLL.setLayoutParams(innerLLParams2);
                        innerLL.setOrientation(LinearLayout.HORIZONTAL);
                        container2.addView(innerLL);
                    }
                }
            }
        } else {
            // If both lists are null or empty, the secondary container is hidden.
            view.findViewById(R.id.secondaryFields).setVisibility(View.GONE);
        }

        // Barcode
        renderBarcode(view);

        PassbookUtils.handleBackgroundColor(mPass, view);
        return view;
    }

    /**
     * Builds the event-ticket style. Whether the pass has a background image decides the layout.
     * With one, the background and thumbnail show and secondary fields go to the in-strip
     * container. Without one, the strip image is used instead, the thumbnail is hidden and
     * secondary fields go to the regular container.
     */
    private View renderEventTicket(LayoutInflater inflater, ViewGroup container) throws ExecutionException, InterruptedException, ParseException {
        View view = inflater.inflate(R.layout.notificare_passbook_style_event_ticket, container, false);

        // Check for the background image
        boolean hasBackground = mPass.getBackground() != null;

        // Background image
        if (mPass.getBackground() != null) {
            // Without a background image, the background view is hidden.
            AssetLoader.loadImage(mPass.getBackground(), (ImageView) view.findViewById(R.id.background));
        } else {
            view.findViewById(R.id.background).setVisibility(View.GONE);
        }

        // Header
        renderHeader(view.findViewById(R.id.headerContainer));

        // Primary fields
        if (mPass.getPrimaryFields() != null && !mPass.getPrimaryFields().isEmpty()) {
            // Only the value of the first primary field is shown; this style never reads its
            // label.
            PassbookField field = mPass.getPrimaryFields().get(0);

            TextView valueView = view.findViewById(R.id.primaryFieldValue);
            if (field.getValue() != null) {
                valueView.setText(field.getValue());

                // White text is chosen whenever the pass has a strip, checked on the pass itself
                // rather than through hasBackground. So it applies even when a background exists
                // and the strip image is never loaded below.
                if (mPass.getStrip() != null) {
                    valueView.setTextColor(Color.WHITE);
                } else if (mPass.getForegroundColor() != null) {
                    valueView.setTextColor(PassbookUtils.getPassbookColor(mPass.getForegroundColor()));
                }
            } else {
                valueView.setVisibility(View.GONE);
            }
        } else {
            view.findViewById(R.id.primaryFieldValue).setVisibility(View.GONE);
        }

        // Thumbnail
        if (hasBackground && mPass.getThumbnail() != null) {
            // A thumbnail shows only together with a background image. A pass with a thumbnail but
            // no background has the thumbnail hidden.
            AssetLoader.loadImage(mPass.getThumbnail(), (ImageView) view.findViewById(R.id.thumbnail));
        } else {
            view.findViewById(R.id.thumbnail).setVisibility(View.GONE);
        }

        // Strip image
        if (!hasBackground && mPass.getStrip() != null) {
            // The strip loads only when there is no background; with both present, the background
            // is shown and the strip is not.
            AssetLoader.loadImage(mPass.getStrip(), (ImageView) view.findViewById(R.id.strip));
        }

        // Secondary fields
        if (mPass.getSecondaryFields() != null && mPass.getSecondaryFields().size() > 0) {
            // hasBackground picks which container receives the secondary grid. The else branch
            // makes the same choice, so only the selected container is ever hidden and the other
            // keeps its layout state.
            ViewGroup container2 = view.findViewById(hasBackground ? R.id.secondaryFieldsInStrip : R.id.secondaryFields);

            LinearLayout.LayoutParams innerLLParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            LinearLayout innerLL;
            innerLL = new LinearLayout(getActivity());
            innerLL.setLayoutParams(innerLLParams);
            innerLL.setOrientation(LinearLayout.HORIZONTAL);

            container2.addView(innerLL);

            // Example with four fields: indices 0 and 1 fill row one; index 1 opens row two
            // because two fields follow; indices 2 and 3 fill row two, all at weight 0.5.
            for (int i = 0; i < mPass.getSecondaryFields().size(); i++) {
                View item = createPassbookField(mPass.getSecondaryFields().get(i), inflater, innerLL);
                LinearLayout.LayoutParams otherLLparams = (LinearLayout.LayoutParams) item.getLayoutParams();

                float padding_in_dp = getResources().getDimension(R.dimen.passbook_margin) / getResources().getDisplayMetrics().density;

                Resources r = getResources();
                int padding_in_px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, padding_in_dp, r.getDisplayMetrics());

                // Each field takes half of the row; a last field alone in its row takes all of it
                otherLLparams.weight = ((i % 2 == 0) && (i == mPass.getSecondaryFields().size() - 1)) ? 1.0f : 0.5f;

                innerLL.addView(item);

                if (i % 2 != 0) {
                    if (i < mPass.getSecondaryFields().size() - 1) {
                        LinearLayout.LayoutParams innerLLParams2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        innerLLParams2.topMargin = padding_in_px / 2;
                        innerLL = new LinearLayout(getActivity());
                        innerLL.setLayoutParams(innerLLParams2);
                        innerLL.setOrientation(LinearLayout.HORIZONTAL);
                        container2.addView(innerLL);
                    }
                }
            }
        } else {
            // Hides the same container that would have been filled, chosen by hasBackground.
            view.findViewById(hasBackground ? R.id.secondaryFieldsInStrip : R.id.secondaryFields).setVisibility(View.GONE);
        }

        // Auxiliary Fields
        if (mPass.getAuxiliaryFields() != null && mPass.getAuxiliaryFields().size() > 0) {
            // Auxiliary fields always use the auxiliaryFields container, whether or not a
            // background image exists.
            ViewGroup container2 = view.findViewById(R.id.auxiliaryFields);

            LinearLayout.LayoutParams innerLLParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            LinearLayout innerLL;
            innerLL = new LinearLayout(getActivity());
            innerLL.setLayoutParams(innerLLParams);
            innerLL.setOrientation(LinearLayout.HORIZONTAL);

            container2.addView(innerLL);

            for (int i = 0; i < mPass.getAuxiliaryFields().size(); i++) {
                View item = createPassbookField(mPass.getAuxiliaryFields().get(i), inflater, innerLL);
                LinearLayout.LayoutParams otherLLparams = (LinearLayout.LayoutParams) item.getLayoutParams();

                float padding_in_dp = getResources().getDimension(R.dimen.passbook_margin) / getResources().getDisplayMetrics().density;

                Resources r = getResources();
                int padding_in_px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, padding_in_dp, r.getDisplayMetrics());

                // Each field takes half of the row; a last field alone in its row takes all of it
                otherLLparams.weight = ((i % 2 == 0) && (i == mPass.getAuxiliaryFields().size() - 1)) ? 1.0f : 0.5f;

                innerLL.addView(item);

                // A row opens only after completing a pair with more fields still to come.
                if (i % 2 != 0) {
                    if (i < mPass.getAuxiliaryFields().size() - 1) {
                        LinearLayout.LayoutParams innerLLParams2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        innerLLParams2.topMargin = padding_in_px / 2;
                        innerLL = new LinearLayout(getActivity());
                        innerLL.setLayoutParams(innerLLParams2);
                        innerLL.setOrientation(LinearLayout.HORIZONTAL);
                        container2.addView(innerLL);
                    }
                }
            }
        } else {
            // No auxiliary fields means the container is hidden.
            view.findViewById(R.id.auxiliaryFields).setVisibility(View.GONE);
        }

        // Barcode
        renderBarcode(view);

        PassbookUtils.handleBackgroundColor(mPass, view);
        return view;
    }

    /**
     * Builds the generic style: the header, the first primary field, an optional thumbnail, field
     * grids whose arrangement depends on the barcode shape, and the barcode.
     */
    private View renderGeneric(LayoutInflater inflater, ViewGroup container) throws ExecutionException, InterruptedException, ParseException {
        View view = inflater.inflate(R.layout.notificare_passbook_style_generic, container, false);

        // Header
        renderHeader(view.findViewById(R.id.headerContainer));

        // Primary fields
        if (mPass.getPrimaryFields() != null && !mPass.getPrimaryFields().isEmpty()) {
            // Label and value of the first primary field are hidden independently when null;
            // colors apply only when the pass defines them.
            PassbookField field = mPass.getPrimaryFields().get(0);

            TextView labelView = view.findViewById(R.id.primaryFieldLabel);
            if (field.getLabel() != null) {
                labelView.setText(field.getLabel());

                if (mPass.getLabelColor() != null) {
                    labelView.setTextColor(PassbookUtils.getPassbookColor(mPass.getLabelColor()));
                }
            } else {
                labelView.setVisibility(View.GONE);
            }

            TextView valueView = view.findViewById(R.id.primaryFieldValue);
            if (field.getValue() != null) {
                valueView.setText(field.getValue());

                if (mPass.getForegroundColor() != null) {
                    valueView.setTextColor(PassbookUtils.getPassbookColor(mPass.getForegroundColor()));
                }
            } else {
                valueView.setVisibility(View.GONE);
            }

        } else {
            view.findViewById(R.id.primaryFieldLabel).setVisibility(View.GONE);
            view.findViewById(R.id.primaryFieldValue).setVisibility(View.GONE);
        }

        // Thumbnail
        if (mPass.getThumbnail() != null) {
            // The thumbnail loads whenever the pass has one; unlike the event ticket, it doesn't
            // depend on a background image.
            AssetLoader.loadImage(mPass.getThumbnail(), (ImageView) view.findViewById(R.id.thumbnail));
        } else {
            view.findViewById(R.id.thumbnail).setVisibility(View.GONE);
        }

        // With a square barcode, secondary and auxiliary fields get separate grids. Otherwise they
        // are merged into the secondaryFields container and the auxiliary container is hidden.
        // renderBarcode calls PassbookUtils.isSquareBarcode again for the same pass when it picks
        // the barcode layout.
        if (PassbookUtils.isSquareBarcode(mPass)) {
            // Secondary fields
            if (mPass.getSecondaryFields() != null && mPass.getSecondaryFields().size() > 0) {
                ViewGroup container2 = view.findViewById(R.id.secondaryFields);

                LinearLayout.LayoutParams innerLLParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                LinearLayout innerLL;
                innerLL = new LinearLayout(getActivity());
                innerLL.setLayoutParams(innerLLParams);
                innerLL.setOrientation(LinearLayout.HORIZONTAL);

                container2.addView(innerLL);

                // Same pairing as the other grids: with one field it gets weight 1.0 in a single
                // row; with two they share that row at 0.5 each.
                for (int i = 0; i < mPass.getSecondaryFields().size(); i++) {
                    View item = createPassbookField(mPass.getSecondaryFields().get(i), inflater, innerLL);
                    LinearLayout.LayoutParams otherLLparams = (LinearLayout.LayoutParams) item.getLayoutParams();

                    float padding_in_dp = getResources().getDimension(R.dimen.passbook_margin) / getResources().getDisplayMetrics().density;

                    Resources r = getResources();
                    int padding_in_px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, padding_in_dp, r.getDisplayMetrics());

                    // Each field takes half of the row; a last field alone in its row takes all of it
                    otherLLparams.weight = ((i % 2 == 0) && (i == mPass.getSecondaryFields().size() - 1)) ? 1.0f : 0.5f;

                    innerLL.addView(item);

                    if (i % 2 != 0) {
                        if (i < mPass.getSecondaryFields().size() - 1) {
                            LinearLayout.LayoutParams innerLLParams2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            innerLLParams2.topMargin = padding_in_px / 2;
                            innerLL = new LinearLayout(getActivity());
                            innerLL.setLayoutParams(innerLLParams2);
                            innerLL.setOrientation(LinearLayout.HORIZONTAL);
                            container2.addView(innerLL);
                        }
                    }
                }
            } else {
                view.findViewById(R.id.secondaryFields).setVisibility(View.GONE);
            }

            // Auxiliary Fields
            if (mPass.getAuxiliaryFields() != null && mPass.getAuxiliaryFields().size() > 0) {
                ViewGroup container2 = view.findViewById(R.id.auxiliaryFields);

                LinearLayout.LayoutParams innerLLParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                LinearLayout innerLL;
                innerLL = new LinearLayout(getActivity());
                innerLL.setLayoutParams(innerLLParams);
                innerLL.setOrientation(LinearLayout.HORIZONTAL);

                container2.addView(innerLL);

                // Auxiliary grid for the square-barcode case, filled independently of the
                // secondary grid above.
                for (int i = 0; i < mPass.getAuxiliaryFields().size(); i++) {
                    View item = createPassbookField(mPass.getAuxiliaryFields().get(i), inflater, innerLL);
                    LinearLayout.LayoutParams otherLLparams = (LinearLayout.LayoutParams) item.getLayoutParams();

                    float padding_in_dp = getResources().getDimension(R.dimen.passbook_margin) / getResources().getDisplayMetrics().density;

                    Resources r = getResources();
                    int padding_in_px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, padding_in_dp, r.getDisplayMetrics());

                    // Each field takes half of the row; a last field alone in its row takes all of it
                    otherLLparams.weight = ((i % 2 == 0) && (i == mPass.getAuxiliaryFields().size() - 1)) ? 1.0f : 0.5f;

                    innerLL.addView(item);

                    if (i % 2 != 0) {
                        if (i < mPass.getAuxiliaryFields().size() - 1) {
                            LinearLayout.LayoutParams innerLLParams2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            innerLLParams2.topMargin = padding_in_px / 2;
                            innerLL = new LinearLayout(getActivity());
                            innerLL.setLayoutParams(innerLLParams2);
                            innerLL.setOrientation(LinearLayout.HORIZONTAL);
                            container2.addView(innerLL);
                        }
                    }
                }
            } else {
                view.findViewById(R.id.auxiliaryFields).setVisibility(View.GONE);
            }
        } else {
            // The merged list keeps secondary fields before auxiliary ones; null lists are
            // skipped.
            ArrayList<PassbookField> fieldArrayList = new ArrayList<>();

            if (mPass.getSecondaryFields() != null) fieldArrayList.addAll(mPass.getSecondaryFields());
            if (mPass.getAuxiliaryFields() != null) fieldArrayList.addAll(mPass.getAuxiliaryFields());

            // Secondary fields
            if (fieldArrayList.size() > 0) {
                ViewGroup container2 = view.findViewById(R.id.secondaryFields);

                LinearLayout.LayoutParams innerLLParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                LinearLayout innerLL;
                innerLL = new LinearLayout(getActivity());
                innerLL.setLayoutParams(innerLLParams);
                innerLL.setOrientation(LinearLayout.HORIZONTAL);

                container2.addView(innerLL);

                // Example with one secondary and one auxiliary field: both sit in one row at 0.5,
                // and no second row is opened because index 1 is last.
                for (int i = 0; i < fieldArrayList.size(); i++) {
                    View item = createPassbookField(fieldArrayList.get(i), inflater, innerLL);
                    LinearLayout.LayoutParams otherLLparams = (LinearLayout.LayoutParams) item.getLayoutParams();

                    float padding_in_dp = getResources().getDimension(R.dimen.passbook_margin) / getResources().getDisplayMetrics().density;

                    Resources r = getResources();
                    int padding_in_px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, padding_in_dp, r.getDisplayMetrics());

                    // Each field takes half of the row; a last field alone in its row takes all of it
                    otherLLparams.weight = ((i % 2 == 0) && (i == fieldArrayList.size() - 1)) ? 1.0f : 0.5f;

                    innerLL.addView(item);

                    if (i % 2 != 0) {
                        if (i < fieldArrayList.size() - 1) {
                            LinearLayout.LayoutParams innerLLParams2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            innerLLParams2.topMargin = padding_in_px / 2;
                            innerLL = new LinearLayout(getActivity());
                            innerLL.setLayoutParams(innerLLParams2);
                            innerLL.setOrientation(LinearLayout.HORIZONTAL);
                            container2.addView(innerLL);
                        }
                    }
                }
            } else {
                view.findViewById(R.id.secondaryFields).setVisibility(View.GONE);
            }

            // Hidden unconditionally in this branch, because the merged list above already holds
            // the auxiliary fields.
            view.findViewById(R.id.auxiliaryFields).setVisibility(View.GONE);
        }

        // Barcode
        renderBarcode(view);

        PassbookUtils.handleBackgroundColor(mPass, view);
        return view;
    }

    /**
     * Fills the header container shared by all five styles: logo, logo text and a row of header
     * fields. It inflates fields with mInflater, so onCreateView must have stored the inflater
     * before any renderer calls this.
     */
    private void renderHeader(View view) throws ParseException {
        // Logo
        if (mPass.getLogo() == null) {
            // No logo means the logo view is hidden.
            view.findViewById(R.id.logo).setVisibility(View.GONE);
        } else {
            AssetLoader.loadImage(mPass.getLogo(), (ImageView) view.findViewById(R.id.logo));
        }

        // Logo text
        if (mPass.getLogoText() == null || mPass.getLogoText().isEmpty()) {
            // An empty logo text is treated like a null one and hides the view.
            view.findViewById(R.id.logoText).setVisibility(View.GONE);
        } else {
            TextView logoText = view.findViewById(R.id.logoText);
            logoText.setText(mPass.getLogoText());

            if (mPass.getForegroundColor() != null) logoText.setTextColor(PassbookUtils.getPassbookColor(mPass.getForegroundColor()));
        }

        // Header fields
        if (mPass.getHeaderFields() != null && !mPass.getHeaderFields().isEmpty()) {
            // Each header field gets 1/n rounded down to two decimals. Three fields give
            // floor(33.33) / 100 = 0.33, seven give 0.14, and one gives 1.0. All header fields
            // receive the same weight.
            float weight = (float) Math.floor(1.0f / mPass.getHeaderFields().size() * 100.0f) / 100.0f;

            // Items are inflated against this container, and their params are cast to
            // LinearLayout.LayoutParams, which requires headerFields to generate that type.
            ViewGroup container = view.findViewById(R.id.headerFields);

            for (PassbookField field : mPass.getHeaderFields()) {
                View item = createPassbookField(field, mInflater, container);

                LinearLayout.LayoutParams lparams = (LinearLayout.LayoutParams) item.getLayoutParams();
                lparams.weight = weight;

                container.addView(item);
            }
        } else {
            // Without header fields, the whole row is hidden.
            view.findViewById(R.id.headerFields).setVisibility(View.GONE);
        }
    }

    /**
     * Builds the store-card style. It matches the coupon apart from the perforated edges: the
     * header, an optional strip that forces white primary text, a merged secondary and auxiliary
     * grid, and the barcode.
     */
    private View renderStoreCard(LayoutInflater inflater, ViewGroup container) throws ExecutionException, InterruptedException, ParseException {
        View view = inflater.inflate(R.layout.notificare_passbook_style_store_card, container, false);

        // Header
        renderHeader(view.findViewById(R.id.headerContainer));

        // Check for the strip image
        boolean hasStrip = mPass.getStrip() != null;

        // Strip image
        if (hasStrip) {
            // With a strip present, the primary label and value below ignore the pass colors and
            // are drawn white.
            AssetLoader.loadImage(mPass.getStrip(), (ImageView) view.findViewById(R.id.strip));
        }

        // Primary fields
        if (mPass.getPrimaryFields() != null && !mPass.getPrimaryFields().isEmpty()) {
            // Only the first primary field is shown; its label and value are hidden independently
            // when null.
            PassbookField field = mPass.getPrimaryFields().get(0);

            TextView labelView = view.findViewById(R.id.primaryFieldLabel);
            if (field.getLabel() != null) {
                labelView.setText(field.getLabel());

                if (hasStrip) {
                    labelView.setTextColor(Color.WHITE);
                } else if (mPass.getLabelColor() != null) {
                    labelView.setTextColor(PassbookUtils.getPassbookColor(mPass.getLabelColor()));
                }
            } else {
                labelView.setVisibility(View.GONE);
            }

            TextView valueView = view.findViewById(R.id.primaryFieldValue);
            if (field.getValue() != null) {
                valueView.setText(field.getValue());

                if (hasStrip) {
                    valueView.setTextColor(Color.WHITE);
                } else if (mPass.getForegroundColor() != null) {
                    valueView.setTextColor(PassbookUtils.getPassbookColor(mPass.getForegroundColor()));
                }
            } else {
                valueView.setVisibility(View.GONE);
            }

        } else {
            view.findViewById(R.id.primaryFieldLabel).setVisibility(View.GONE);
            view.findViewById(R.id.primaryFieldValue).setVisibility(View.GONE);
        }

        // Secondary then auxiliary fields are merged into one list; either list may be null and is
        // then skipped.
        ArrayList<PassbookField> fieldArrayList = new ArrayList<>();

        if (mPass.getSecondaryFields() != null) fieldArrayList.addAll(mPass.getSecondaryFields());
        if (mPass.getAuxiliaryFields() != null) fieldArrayList.addAll(mPass.getAuxiliaryFields());

        // Secondary fields
        if (fieldArrayList.size() > 0) {
            ViewGroup container2 = view.findViewById(R.id.secondaryFields);

            LinearLayout.LayoutParams innerLLParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            LinearLayout innerLL;
            innerLL = new LinearLayout(getActivity());
            innerLL.setLayoutParams(innerLLParams);
            innerLL.setOrientation(LinearLayout.HORIZONTAL);

            container2.addView(innerLL);

            // Example with five merged fields: rows of 0.5 + 0.5 and 0.5 + 0.5, then the fifth
            // field alone at 1.0.
            for (int i = 0; i < fieldArrayList.size(); i++) {
                View item = createPassbookField(fieldArrayList.get(i), inflater, innerLL);
                LinearLayout.LayoutParams otherLLparams = (LinearLayout.LayoutParams) item.getLayoutParams();

                // Pixel round trip: margin in pixels to dp and back to pixels, truncated to int.
                float padding_in_dp = getResources().getDimension(R.dimen.passbook_margin) / getResources().getDisplayMetrics().density;

                Resources r = getResources();
                int padding_in_px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, padding_in_dp, r.getDisplayMetrics());

                // Each field takes half of the row; a last field alone in its row takes all of it
                otherLLparams.weight = ((i % 2 == 0) && (i == fieldArrayList.size() - 1)) ? 1.0f : 0.5f;

                innerLL.addView(item);

                if (i % 2 != 0) {
                    if (i < fieldArrayList.size() - 1) {
                        LinearLayout.LayoutParams innerLLParams2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        innerLLParams2.topMargin = padding_in_px / 2;
                        innerLL = new LinearLayout(getActivity());
                        innerLL.setLayoutParams(innerLLParams2);
                        innerLL.setOrientation(LinearLayout.HORIZONTAL);
                        container2.addView(innerLL);
                    }
                }
            }
        } else {
            // If both lists are null or empty, the secondary container is hidden.
            view.findViewById(R.id.secondaryFields).setVisibility(View.GONE);
        }

        // Barcode
        renderBarcode(view);

        PassbookUtils.handleBackgroundColor(mPass, view);
        return view;
    }

    /**
     * Restores the pass from saved state, inflates the frame, resolves the callback, then adds the
     * style view for the pass type and wires the back-fields button. The frame is returned in
     * every case, even after a rendering error or when no type matched.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // A pass in the saved bundle replaces the field. This matters after recreation through the
        // no-argument constructor; the key matches the one written in onSaveInstanceState.
        if (savedInstanceState != null) {
            Passbook pass = (Passbook) savedInstanceState.getParcelable("re.notifica.intent.extra.Passbook");

            if (pass != null) mPass = pass;
        }

        FrameLayout layout = (FrameLayout) inflater.inflate(R.layout.notificare_passbook_viewer_front_fragment, container, false);
        // Stored before any renderer runs, because renderHeader reads mInflater instead of
        // receiving the inflater as a parameter.
        this.mInflater = inflater;

        try {
            // A parent fragment that does not implement PassbookCallback causes a
            // ClassCastException whose message names the parent.
            mCallback = (PassbookCallback) getParentFragment();
        } catch (ClassCastException e) {
            throw new ClassCastException(getParentFragment().toString()
                    + " must implement PassbookCallback");
        }

        // Without a pass nothing can be rendered: the error goes to the callback, and the empty
        // frame is returned.
        if (mPass == null) {
            mCallback.onError(new InvalidParameterException("Notificare.INTENT_EXTRA_PASSBOOK value can not be null."));
            return layout;
        }

        try {
            // A pass type outside these five adds no style view, but the back-fields button below
            // is still wired.
            if (mPass.getPassbookType() == Passbook.PassbookType.BOARDING_PASS) {
                layout.addView(renderBoardingPass(inflater, container));
            } else if (mPass.getPassbookType() == Passbook.PassbookType.COUPON) {
                layout.addView(renderCoupon(inflater, container));
            } else if (mPass.getPassbookType() == Passbook.PassbookType.EVENT_TICKET) {
                layout.addView(renderEventTicket(inflater, container));
            } else if (mPass.getPassbookType() == Passbook.PassbookType.GENERIC) {
                layout.addView(renderGeneric(inflater, container));
            } else if (mPass.getPassbookType() == Passbook.PassbookType.STORE_CARD) {
                layout.addView(renderStoreCard(inflater, container));
            }

            // The button is looked up in the fragment frame, not in the style view. Clicking it
            // asks the parent fragment to show the back of the pass.
            ImageButton goToBackFields = layout.findViewById(R.id.goToBackFields);
            goToBackFields.setOnClickListener(view -> mCallback.onBackViewRequested());

            // The button icon is tinted with the foreground color only when the pass defines one.
            if (mPass.getForegroundColor() != null) goToBackFields.setColorFilter(PassbookUtils.getPassbookColor(mPass.getForegroundColor()));
        } catch (Exception e) {
            // Any exception from the renderers is handed to the callback. In that case no style
            // view is added, since the renderer never returned one, and the back button stays
            // unwired.
            mCallback.onError(e);
        }

        // Returned even after an error, so the host always receives a view.
        return layout;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Writes the pass under the same key onCreateView reads back, so a recreated fragment
        // renders the same pass.
        outState.putParcelable("re.notifica.intent.extra.Passbook", mPass);
        super.onSaveInstanceState(outState);
    }
}
