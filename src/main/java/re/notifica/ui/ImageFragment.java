/*
 * Shows one piece of notification content as an image in a plain ImageView created in code. The
 * content is set with setContent, saved in onSaveInstanceState and restored in onCreate, so it is
 * available when onCreateView runs.
 */
package re.notifica.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import re.notifica.model.NotificareContent;
import re.notifica.util.AssetLoader;

public class ImageFragment extends Fragment {

	private static final String SAVED_INSTANCE_CONTENT = "re.notifica.ui.fragment.Content";

	private NotificareContent content;

	public ImageFragment() {
		super();
	}

	public NotificareContent getContent() {
		return content;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (savedInstanceState != null) {
			content = savedInstanceState.getParcelable(SAVED_INSTANCE_CONTENT);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ImageView imageView = new ImageView(inflater.getContext());

		// The content's data is cast to String and handed to AssetLoader, which fills the view. If
		// no content was set or restored, getContent() returns null here.
		AssetLoader.loadImage((String) getContent().getData(), imageView);

		return imageView;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable(SAVED_INSTANCE_CONTENT, content);
	}

	public void setContent(NotificareContent content) {
		this.content = content;
	}
}
