/*
 * Shows a grid of a user's gallery images. When its view is created it swaps the host's action bar
 * for a titled custom bar, takes the user id from the fragment arguments or from stored
 * preferences, and starts a background GET whose JSON reply fills the list behind the grid
 * adapter. The host activity must implement the nested callback interface, which is told to enable
 * tagging when the menu becomes visible with no images. On destroy, clean puts back the saved
 * action bar view, restores the host's default look when that view was the host's original, and
 * then removes the fragment.
 */
package com.belvevo.android.peter.wagih.aui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.belvevo.android.peter.wagih.adapters.ImageAdapter;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class PhotoGalleryPageFragment extends SherlockFragment {
	private Drawable menues;
	ImageAdapter imAd;
	GridView photoGallery;
	private String userEmail, userPassword;
	private int userId;
	private SharedPreferences spref;
	private Bundle bunndle;
	private ArrayList<String> imagesPath;
	private ActionBar overridenActionBar;
	private TextView textName;
	private ImageButton tagIamgeButton;
	private callTagImageFragment tagListener;
	private Intent intent;
	private Menu optionMenu;
	private View oldView;
	SharedPreferences sharedpreferences;

	/**
	 * Callbacks the host activity must provide; onAttach enforces this, so later calls can use
	 * tagListener without a null check.
	 */
	public interface callTagImageFragment {

		public void photoFragmentsender(PhotoGalleryPageFragment p);

		public void loadTagFragment(PhotoGalleryPageFragment p);

		public void tagFunctionalityIsEnabled(boolean state);

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// A host that does not implement the interface fails here, at attach time, rather than
			// at the first callback.
			tagListener = (callTagImageFragment) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnArticleSelectedListener");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Cleared while this fragment owns the action bar; clean sets it back to true only in the
		// branch that restores the host's original view.
		HostActivity.FREE_TO_OPEN = false;
		overridenActionBar = getSherlockActivity().getSupportActionBar();
		// Saved before the custom view is replaced, so clean can put it back and compare it by
		// reference with the host's original view.
		oldView = overridenActionBar.getCustomView();
		overridenActionBar.setCustomView(R.layout.default_top_bar);
		textName = ((TextView) overridenActionBar.getCustomView().findViewById(
				R.id.tv_title));
		textName.setText("My Gallery");

		menues = getResources().getDrawable(R.drawable.defaulticon);
		overridenActionBar.setLogo(menues);
		overridenActionBar.setDisplayHomeAsUpEnabled(true);
		overridenActionBar.setDisplayShowTitleEnabled(true);
		overridenActionBar.setDisplayUseLogoEnabled(true);
		overridenActionBar.setDisplayShowTitleEnabled(true);
		overridenActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		View rootView = inflater.inflate(R.layout.gridview, container, false);

		spref = PreferenceManager
				.getDefaultSharedPreferences(getActivity()
						.getApplicationContext());
		userEmail = spref.getString("UserMail", "");
		userPassword = spref.getString("UserPassword", "");
		// Arguments mean another user's gallery, keyed "OtherId". Without arguments the stored
		// "UserId" is used, and it falls back to -1 if none was saved.
		bunndle = getArguments();
		if (bunndle != null) {
			userId = bunndle.getInt("OtherId");
		} else {
			userId = spref.getInt("UserId", -1);
		}

		photoGallery = (GridView) rootView.findViewById(R.id.gv_photo_gallery);
		// The adapter holds this same list, and the task appends to it. It must only be cleared,
		// never reassigned, or the grid would stop seeing updates.
		imagesPath = new ArrayList<String>();
		imAd = new ImageAdapter(getActivity(), imagesPath);
		photoGallery.setAdapter(imAd);
		// The user id is appended to the path, so id 42 requests
		// ".../GetAllPicturesOfDogsByUserId/42".
		new GetGalleryPhotos()
				.execute("https://gallery-service.example/PhotoService.svc/GetAllPicturesOfDogsByUserId/"
						+ userId);

		setHasOptionsMenu(true);
		return rootView;
	}

	public void updateMyGallery() {
		// The adapter is not notified here. The grid only redraws after the new reply adds at
		// least one path.
		imagesPath.clear();
		new GetGalleryPhotos()
				.execute("https://gallery-service.example/PhotoService.svc/GetAllPicturesOfDogsByUserId/"
						+ userId);
	}

	@Override
	public void setMenuVisibility(boolean menuVisible) {
		super.setMenuVisibility(menuVisible);
		// Runs whenever visibility changes. Tagging is enabled, and this fragment handed to the
		// host, only while no image paths have loaded.
		if (menuVisible && imagesPath.isEmpty()) {
			tagListener.tagFunctionalityIsEnabled(true);
			tagListener.photoFragmentsender(PhotoGalleryPageFragment.this);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		clean();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		optionMenu = menu;

		// Drops the search action from the shared menu while this fragment contributes options.
		menu.removeItem(R.id.search_action);

	}

	@Override
	public void onDestroyOptionsMenu() {
		super.onDestroyOptionsMenu();
		optionMenu.close();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {

		case android.R.id.home:
			// Up removes this fragment. The action bar is restored later, when onDestroy calls
			// clean.
			getActivity().getSupportFragmentManager().beginTransaction()
					.remove(this).commit();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	public void clean() {
		overridenActionBar.setCustomView(oldView);
		// Restore the host's default action bar look only if it was showing it before
		if (oldView == ((HostActivity) getActivity()).getOriginalView()) {
			overridenActionBar.setDisplayShowCustomEnabled(true);
			overridenActionBar.setHomeButtonEnabled(true);
			overridenActionBar.setDisplayShowTitleEnabled(false);
			overridenActionBar.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.background));
			menues = getResources().getDrawable(R.drawable.menu);
			overridenActionBar.setLogo(menues);
			overridenActionBar.setDisplayUseLogoEnabled(true);
			overridenActionBar.setDisplayHomeAsUpEnabled(true);
			HostActivity.FREE_TO_OPEN = true;
		}
		setHasOptionsMenu(false);
		// When clean runs from onDestroy the fragment is no longer visible, so it is not removed a
		// second time.
		if (isVisible())
			getActivity().getSupportFragmentManager().beginTransaction()
					.remove(this).commit();

	}

	private class GetGalleryPhotos extends AsyncTask<String, String, String> {
		protected String doInBackground(String... uri) {
			HttpClient httpclient = new DefaultHttpClient();
			HttpResponse response;
			String responseString = null;
			try {
				HttpGet request = new HttpGet(uri[0]);
				// The header value is "Basic " plus Base64 of "email:password". NO_WRAP keeps line
				// breaks out of the header. Missing preferences give empty credentials.
				request.addHeader(
						"Authorization",
						"Basic "
								+ Base64.encodeToString(
										(userEmail + ":" + userPassword)
												.getBytes(), Base64.NO_WRAP)
										.toString());
				response = httpclient.execute(request);
				StatusLine statusLine = response.getStatusLine();
				// Only a 200 reply is read. Any other status, or any exception, leaves the result
				// null, which triggers the failure toast.
				if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					response.getEntity().writeTo(out);
					responseString = out.toString();
					out.close();
				} else {
					// Closes the connection.
					response.getEntity().getContent().close();
				}
			} catch (Exception e) {
				// Falls back to a fixed text because Log.e rejects a null message.
				Log.e("ResposeUploadError",
						e.getMessage() == null ? "SD Card failed" : e
								.getMessage());
			}
			return responseString;
		}

		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// onPostExecute runs on the UI thread, so the shared list is changed on the same
			// thread the adapter reads it from.
			if (result != null) {

				try {

					JSONArray arr = new JSONArray(result);
					JSONObject loop;
					String temp;
					for (int i = 0; i < arr.length(); i++) {
						loop = arr.getJSONObject(i);
						// A missing key throws, ends the loop and logs the error, but paths added
						// before it stay. For example, [{"ImagePath":"a.jpg"},{"ImagePath":""}]
						// adds only "a.jpg".
						temp = loop.getString("ImagePath");
						if (temp != null && !temp.isEmpty()) {
							imagesPath.add(temp);
						}
					}

					if (imagesPath.size() > 0) {
						imAd.notifyDataSetChanged();
					}
				}

				catch (Exception e) {
					Log.e("PostResponsError", e.getMessage());
				}

			} else if (getActivity() != null) {

				Toast.makeText(getActivity(), "FailedToGetImages",
						Toast.LENGTH_LONG).show();
			}

		}
	}
}
