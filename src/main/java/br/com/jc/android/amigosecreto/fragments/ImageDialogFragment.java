/*
 * Shows one image full-screen in a dialog. The image comes from a URL passed in the arguments
 * under IMAGE and is loaded into a zoomable PhotoView, and a close button dismisses the dialog.
 * onCreate sets the full-screen, untitled style, and onCreateView binds the views before loading
 * the image into them.
 */
package br.com.jc.android.amigosecreto.fragments;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import br.com.jc.android.amigosecreto.R;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.github.chrisbanes.photoview.PhotoView;

public class ImageDialogFragment extends DialogFragment {

	public static String KEY = "image_dialog";
	public static String IMAGE = "IMAGE";

	@BindView(R.id.iv_image)
	PhotoView mImage;
	@BindView(R.id.iv_close)
	ImageView mImageClose;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.fragment_image_dialog, container, false);
		// Binding fills mImage and mImageClose from the inflated view, so it has to run before
		// either field is used below.
		ButterKnife.bind(this, v);

		// Callers must set the arguments with an IMAGE string before showing the dialog, since
		// this reads them unconditionally.
		String url = getArguments().getString(IMAGE);
		Glide.with(this)
				.load(url)
				.into(mImage);

		mImageClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ImageDialogFragment.this.dismiss();
			}
		});

		return v;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A dialog style only takes effect if set before the dialog is built, which is why this
		// sits in onCreate.
		setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
	}
}
