/*
 * Binds Dogdetails items to rows that show a dog's thumbnail and name. A per-row ProgressBar is
 * shown while Picasso loads the picture and hidden when the load succeeds or fails. Child views
 * are cached in a ViewHolder kept as each row's tag.
 */
package com.belvevo.android.peter.wagih.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belvevo.android.peter.wagih.aui.R;
import com.belvevo.android.peter.wagih.classes.Dogdetails;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class DogTagListBaseAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<Dogdetails> dogdetailsarray;
	private ProgressBar pb1;
	
	public DogTagListBaseAdapter(Context c, ArrayList<Dogdetails> results) {
		this.mContext = c;
		this.dogdetailsarray = results;
	}

	@Override
	public int getCount() {
		return dogdetailsarray.size();
	}

	@Override
	public Object getItem(int position) {
		return dogdetailsarray.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Holds one row's child views so recycled rows can be rebound without findViewById.
	 */
	private static class ViewHolder{
		ImageView imgdog;
		TextView dogName;
		ProgressBar pb1;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		View v = convertView;
		// Inflation, with a null parent, happens only when no recycled row is passed in. Otherwise
		// the holder is read back from the recycled row's tag.
		if(v == null) {
			v = LayoutInflater.from(mContext).inflate(R.layout.dog_tag_list_item, null);
			viewHolder = new ViewHolder();
			v.setTag(viewHolder);
			viewHolder.pb1 = (ProgressBar) v.findViewById(R.id.progressBarDog);
			viewHolder.imgdog = (ImageView) v.findViewById(R.id.imv_dog_tag_pic);
			viewHolder.dogName = (TextView) v.findViewById(R.id.tv_dogtagname);
		}
		else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Shown again on every bind because a recycled row may have hidden it after an earlier
		// load. The callback below hides it once this load ends.
		viewHolder.pb1.setVisibility(View.VISIBLE);
		// Final copy so the anonymous Callback can reach this row's progress bar.
		final ViewHolder holder = viewHolder;
		// The URL is the fixed thumbnail base plus the dog's picture path. On error, Picasso shows
		// image_break_load and calls onError.
		Picasso.with(mContext)
		.load("http://api.example/UploadFiles/resized/Thumb/" + dogdetailsarray.get(position).getProfilePicPath())
		.fit()
		.error(R.drawable.image_break_load)
		.into(viewHolder.imgdog, new Callback() {
			
			@Override
			public void onSuccess() {
				holder.pb1.setVisibility(View.GONE);
			}
			
			@Override
			public void onError() {
				holder.pb1.setVisibility(View.GONE);
			}
		});
		viewHolder.dogName.setText(dogdetailsarray.get(position).getName());
		return v;
	}

}
