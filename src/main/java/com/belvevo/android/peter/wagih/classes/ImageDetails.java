/*
 * Keeps the ImagePath field of a JSON object, or an empty string when the key is missing, and
 * returns it from both getImagePath and toString.
 */
package com.belvevo.android.peter.wagih.classes;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageDetails {

	private String imagePath;

	public ImageDetails(JSONObject image) throws JSONException
	{
		imagePath = image.optString("ImagePath", "");
	}

	public String getImagePath() {
		return imagePath;
	}

	@Override
	public String toString() {
		return imagePath;
	}
}
