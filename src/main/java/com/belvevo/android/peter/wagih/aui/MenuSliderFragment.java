/*
 * Side-menu fragment that shows the signed-in user's picture and a fixed list of navigation
 * entries. The hosting activity must implement MenuClickInterFace; onAttach casts it, and a row
 * click forwards that row's class name string to it. onCreateView reads "Category" and the
 * "UserData" JSON that sign-in saved. It loads the profile thumbnail with Picasso and colours the
 * picture border by account type. onResume repeats this so data changed while the fragment was
 * paused appears on return. onActivityCreated builds the five menu entries.
 */
package com.belvevo.android.peter.wagih.aui;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockFragment;
import com.belvevo.android.peter.wagih.adapters.MenuListBaseAdapter;
import com.belvevo.android.peter.wagih.classes.MenuDetails;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MenuSliderFragment extends SherlockFragment {
	ListView list;
	ArrayList<MenuDetails> menu_details_array;
	private View v;
	private int myType;
	private SharedPreferences spref;
	private  CircularImageView meueSlideProfilePic;
	private JSONObject jsonobject;
	/**
	 * The host receives one of "Profile", "Photos", "Find_Friends", "About" or "Sign_out".
	 */
	interface MenuClickInterFace
	{
		void onListitemClick(String className);
	}
	MenuClickInterFace mClick;
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Throws ClassCastException if the hosting activity does not implement the interface.
		mClick = (MenuClickInterFace)activity;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// getView() is non-null here because onCreateView runs before onActivityCreated.
		list = (ListView)getView().findViewById(R.id.list);
		menu_details_array = new ArrayList<MenuDetails>();

		// Rows appear in the order they are added, so the clicked position maps directly to an
		// entry, e.g. position 2 is "Find_Friends".
		MenuDetails profile = new MenuDetails();
		profile.setClassName("Profile");
		profile.setImageResource(R.drawable.profile_menu);
		profile.setInMenuName("Profile");
		menu_details_array.add(profile);
		MenuDetails photos = new MenuDetails();
		photos.setClassName("Photos");
		photos.setImageResource(R.drawable.photos_menu);
		photos.setInMenuName("Gallery");
		menu_details_array.add(photos);
		MenuDetails find_friends = new MenuDetails();
		find_friends.setClassName("Find_Friends");
		find_friends.setImageResource(R.drawable.find_friends);
		find_friends.setInMenuName("Find Friends");
		menu_details_array.add(find_friends);
		
		MenuDetails INFO = new MenuDetails();
		INFO.setClassName("About");
		INFO.setImageResource(R.drawable.ic_notif);
		INFO.setInMenuName("About");
		menu_details_array.add(INFO);
		MenuDetails sign_out = new MenuDetails();
		sign_out.setClassName("Sign_out");
		sign_out.setImageResource(R.drawable.signout_menu);
		sign_out.setInMenuName("Sign out");
		menu_details_array.add(sign_out);
		
		MenuListBaseAdapter menu_adapter = new MenuListBaseAdapter(getActivity().getBaseContext(), menu_details_array);
		list.setAdapter(menu_adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,	long id) {
				// Only clicks from this fragment's list are forwarded; any other id is ignored.
				switch(parent.getId())
				{
					case R.id.list:
						Object o = list.getItemAtPosition(position);
						MenuDetails menu_details = (MenuDetails) o;
						// Sends the class name rather than the label, e.g. the "Gallery" row sends
						// "Photos".
						mClick.onListitemClick(menu_details.getClassName());
						break;
						default:
							break;
				}
				
				
			}
		});
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.menu_sliderlist, container, false);
		v.setBackgroundColor(getResources().getColor(R.color.slide));
		spref = PreferenceManager.getDefaultSharedPreferences(getSherlockActivity());
		// Defaults to 0, the owner colour, when no category was stored.
		myType = spref.getInt("Category", 0);
		meueSlideProfilePic = (CircularImageView) v.findViewById(R.id.img_profile_menu);
		
		try {
			// Before sign-in UserData is "", which makes JSONObject throw; the catch below then
			// leaves the picture and border unset.
			jsonobject = new JSONObject(
					spref.getString("UserData","")
					);
			// ProfilePicPath is appended to the thumbnail folder; a missing key throws and also
			// skips the border colour.
			Picasso.with(getSherlockActivity()).load("http://api.petsocial.example/UploadFiles/resized/Thumb/"+jsonobject.getString("ProfilePicPath")).into(
					meueSlideProfilePic);
			// 0, 1 and 2 match the categories saved at sign-in; any other value keeps the view's
			// default border.
			if (myType == 0) {
				meueSlideProfilePic.setBorderColor(getResources().getColor(
						R.color.owner_color));
			} else if (myType == 1) {
				meueSlideProfilePic.setBorderColor(getResources().getColor(
						R.color.vet_color));
			} else if (myType == 2) {
				meueSlideProfilePic.setBorderColor(getResources().getColor(
						R.color.kennel_color));

			}
		} catch (JSONException e) {
			e.printStackTrace();

		}
		return v;
	}
	@Override
	public void onStart() {
		super.onStart();
				
	}
	@Override
	public void onResume() {
		super.onResume();
		// Re-reads the preferences so a category or picture saved while paused appears. spref and
		// v are set in onCreateView, which always runs before onResume.
		myType = spref.getInt("Category", 0);
		meueSlideProfilePic = (CircularImageView) v
				.findViewById(R.id.img_profile_menu);
		try {
			jsonobject = new JSONObject(
					spref.getString("UserData","")
					);
			Picasso.with(getSherlockActivity()).load("http://api.petsocial.example/UploadFiles/resized/Thumb/"+jsonobject.getString("ProfilePicPath")).into(
					meueSlideProfilePic);
			if (myType == 0) {
				meueSlideProfilePic.setBorderColor(getResources().getColor(
						R.color.owner_color));
			} else if (myType == 1) {
				meueSlideProfilePic.setBorderColor(getResources().getColor(
						R.color.vet_color));

			} else if (myType == 2) {
				meueSlideProfilePic.setBorderColor(getResources().getColor(
						R.color.kennel_color));

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
