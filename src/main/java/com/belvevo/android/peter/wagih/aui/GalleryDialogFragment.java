/*
 * Shows a grid of dog pictures for one user inside a dialog. The user id comes from the "OtherId"
 * argument when arguments are present, or otherwise from the stored UserId. onCreate reads the
 * stored credentials before the framework calls onCreateView, which starts GetGalleryPhotos. That
 * task fetches the picture list and appends each non-empty ImagePath to the list shared with
 * ImageAdapter, then refreshes the grid.
 */
package com.belvevo.android.peter.wagih.aui;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Toast;

import com.belvevo.android.peter.wagih.adapters.FriendRequestBaseAdapter;
import com.belvevo.android.peter.wagih.adapters.ImageAdapter;
import com.belvevo.android.peter.wagih.classes.FriendRequest;
import com.belvevo.android.peter.wagih.classes.UtilityClass;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;

public class GalleryDialogFragment extends DialogFragment {
	private ArrayList<String> imagesPath;
	private GridView photoGallery;
	private ImageAdapter imAd;
	private View ll;
	private ListView lv_requests;
	private ArrayList<FriendRequest> friendRequests;
	private FriendRequestBaseAdapter friendrequestAdapter;
	private SharedPreferences spref;
	private UtilityClass uc;
	private int userId;
	private String userEmail;
	private String userPassword;
	private Bundle bunndle;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Credentials are read here because the framework calls onCreate before onCreateView,
		// where the request that needs them is started.
		spref = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
		userEmail = spref.getString("UserMail","");
		userPassword = spref.getString("UserPassword","");
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.gridview, container, false);
		rootView.setBackgroundColor(getResources().getColor(R.color.slide));
		getDialog().getWindow().setTitle("Gallery");
		getDialog().getWindow().setTitleColor(getActivity().getResources().getColor(R.color.owner_color));
		getDialog().getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION);
		bunndle = getArguments();
		// With arguments present but no OtherId key, getInt returns 0 and the request asks for
		// user 0.
		if(bunndle!=null){
			userId= bunndle.getInt("OtherId");
		}else{
			// With no stored UserId the request URL ends in -1.
			userId = spref.getInt("UserId",-1);
		}
		photoGallery = (GridView)rootView.findViewById(R.id.gv_photo_gallery);
		imagesPath = new ArrayList<>();
		imAd = new ImageAdapter(getActivity(), imagesPath);
		photoGallery.setAdapter(imAd);
		// Runs each time the view is created, against a fresh empty imagesPath, so the grid never
		// shows paths from an earlier view.
		new GetGalleryPhotos().execute("https://api.petsocial.example/PetSocialService.svc/GetAllPicturesOfDogsByUserId/"+userId);
		return rootView;
	}
	
	private class GetGalleryPhotos extends AsyncTask<String, String, String>{
		@Override
		protected String doInBackground(String... uri) {
			HttpClient httpclient = new DefaultHttpClient();
			HttpResponse response;
			String responseString = null;
			try {
				HttpGet request = new HttpGet(uri[0]);
				String authString = userEmail + ":" + userPassword;
				request.addHeader("Authorization", "Basic " + 
						Base64.encodeToString(authString.getBytes(),Base64.NO_WRAP).toString());
				
				response = httpclient.execute(request);
				StatusLine statusLine = response.getStatusLine();
				if(statusLine.getStatusCode() == HttpStatus.SC_OK){
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					response.getEntity().writeTo(out);
					responseString = out.toString();
					out.close();
				} else{
					//Closes the connection.
					response.getEntity().getContent().close();
					
				}
			} catch (Exception e) {
				// Any failure is logged and leaves responseString null, which onPostExecute
				// reports with a toast.
				Log.e("ResposeUploadError",e.toString());
				// getMessage can be null, so a fixed text is logged in its place.
				Log.e("ResposeUploadError",e.getMessage()==null?"SD Card failed":e.getMessage());
			}
			return responseString;
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if(result!=null){
				try {
					JSONArray arr = new JSONArray(result);
					// getString throws if an entry lacks ImagePath, which jumps to the catch
					// below. For three entries with the second missing the key, the first path is
					// added but the grid is not refreshed.
					for(int i=0;i<arr.length();i++){
						String temp = arr.getJSONObject(i).getString("ImagePath");
						if(temp!=null&&!temp.equals(""))
							imagesPath.add(temp);
					}
				// The grid is refreshed only when at least one path was collected.
				if(imagesPath.size()>0)
					imAd.notifyDataSetChanged();
				} catch (Exception e) {
					Log.e("PostResponsError",e.getMessage());
				}
			}
			else if(getActivity()!=null)
				Toast.makeText(getActivity(), "FailedToGetImages", Toast.LENGTH_LONG).show();
				
		}
		
	}
}
