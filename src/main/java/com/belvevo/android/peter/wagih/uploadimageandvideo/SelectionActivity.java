package com.belvevo.android.peter.wagih.uploadimageandvideo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

//lets the user pick an image from the gallery, then closes
public class SelectionActivity extends Activity {
	private static final int Pick_Image = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null) {
			Intent intent = new Intent();
			intent.setType("image/*");
			intent.setAction(Intent.ACTION_GET_CONTENT);
			startActivityForResult(Intent.createChooser(intent, "Select Picture"), Pick_Image);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		finish();
	}
}
