/*
 * Shows one picture at full size by loading the big variant for the file name passed as
 * "PicturePath". The progress spinner is hidden when Picasso reports either success or failure,
 * and on failure the error drawable is shown instead.
 */
package com.belvevo.android.peter.wagih.aui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

//shows one picture, given by its file name in "PicturePath"
public class ImageViewer extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_viewer);
		ImageView image = (ImageView) findViewById(R.id.img_viewer);
		// Final so the anonymous callback can hide it once the load ends.
		final ProgressBar progress = (ProgressBar) findViewById(R.id.progress_viewer);
		String picturePath = getIntent().getStringExtra("PicturePath");
		Picasso.with(this)
		.load("http://service.example/UploadFiles/resized/BigImage/" + picturePath)
		.error(R.drawable.image_break_load)
		.into(image, new Callback() {

			@Override
			public void onSuccess() {
				progress.setVisibility(View.GONE);
			}

			@Override
			public void onError() {
				progress.setVisibility(View.GONE);
			}
		});
	}
}
