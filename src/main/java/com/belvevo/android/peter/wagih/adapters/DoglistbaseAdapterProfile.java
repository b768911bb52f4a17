/*
 * Binds Dogdetails items to rows with the dog's name and a circular thumbnail, showing a
 * ProgressBar until Picasso reports success or error. Views are cached in a ViewHolder kept on
 * each row's tag, and recycled rows are fully rebound on every getView call. The adapter also
 * holds an owner id that callers set and read through its accessors.
 */
package com.belvevo.android.peter.wagih.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belvevo.android.peter.wagih.aui.R;
import com.belvevo.android.peter.wagih.classes.Dogdetails;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class DoglistbaseAdapterProfile extends BaseAdapter {
	
	private Context mContext;
	private ArrayList<Dogdetails> dogdetailsarray;
	/**
	 * A plain value for callers. It stays 0 until setOwnerId is called.
	 */
	private int ownerId;
	private SharedPreferences spref;
	
	public DoglistbaseAdapterProfile(Context c,ArrayList<Dogdetails> results) {
		mContext=c;
		dogdetailsarray=results;	
		spref = PreferenceManager.getDefaultSharedPreferences(mContext.getApplicationContext());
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
	 * Caches a row's name view, progress bar and circular image so recycled rows skip
	 * findViewById.
	 */
	private static class ViewHolder {
        public TextView dogName;
        public ProgressBar pb1;
        public CircularImageView imgdog;
    }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder viewHolder = null;
		View v;
		// Inflation, with a null parent, happens only when there is no recycled row. A recycled
		// row supplies its holder through its tag.
		if(convertView == null)
		{
				v = LayoutInflater.from(mContext).inflate(R.layout.dog_list_base, null);
				viewHolder = new ViewHolder();
				v.setTag(viewHolder);
				
				viewHolder.imgdog=(CircularImageView)v.findViewById(R.id.imgv_dogplist);
				viewHolder.pb1=(ProgressBar)v.findViewById(R.id.progressBar1);
				viewHolder.dogName=(TextView)v.findViewById(R.id.tv_dog_name);
	    }
	    else {
	    	v = convertView;
	    	viewHolder = (ViewHolder) v.getTag();
	    }
		
		
		// The name and the progress bar are reset on each bind because a recycled row keeps the
		// previous item's state.
		viewHolder.dogName.setText(dogdetailsarray.get(position).getName());
		viewHolder.pb1.setVisibility(View.VISIBLE);
		
		final ViewHolder holder = viewHolder;
		
		// fit() sizes the thumbnail to the CircularImageView's bounds. Both callbacks hide the
		// progress bar, so it disappears whether the picture or the error drawable ends up shown.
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
		return v;
       
	}

	/**
	 * Returns the value last passed to setOwnerId, or 0 if it was never set.
	 */
	public int getOwnerId() {
		return ownerId;
	}

	public void setOwnerId(int ownerId) {
		this.ownerId = ownerId;
	}

}
