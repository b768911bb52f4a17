/*
 * Feeds a grid with one cell per file name in the list it is given. getView reuses a recycled cell
 * through the ViewHolder kept in its tag, or inflates a new one. It then shows the spinner while
 * Picasso loads the thumbnail for that name, and hides it once the load ends either way. A tap on
 * a picture starts ImageViewer with the same name in "PicturePath". The list is held rather than
 * copied, so changes to it appear once the grid redraws.
 */
package com.belvevo.android.peter.wagih.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.belvevo.android.peter.wagih.aui.ImageViewer;
import com.belvevo.android.peter.wagih.aui.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

//grid of the gallery pictures, a click opens the picture in ImageViewer
public class ImageAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Held by reference; getCount, getItem and getView all read it, so its size sets the number of
	 * cells.
	 */
	private ArrayList<String> imagePaths;

	public ImageAdapter(Context c, ArrayList<String> imagePaths) {
		this.mContext = c;
		this.imagePaths = imagePaths;
	}

	@Override
	public int getCount() {
		return imagePaths.size();
	}

	@Override
	public Object getItem(int position) {
		return imagePaths.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an id only stays stable while the list order stays
		// the same.
		return position;
	}

	/**
	 * Cached child views of one cell, stored as the cell's tag so a recycled cell skips
	 * findViewById.
	 */
	private static class ViewHolder{
		ImageView image;
		ProgressBar progressBar;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		View v = convertView;
		if(v == null) {
			v = LayoutInflater.from(mContext).inflate(R.layout.gridview_item_2, parent, false);
			viewHolder = new ViewHolder();
			// The holder goes into the tag as soon as the cell is inflated; the else branch relies
			// on every inflated cell having one.
			v.setTag(viewHolder);
			viewHolder.image = (ImageView) v.findViewById(R.id.picture);
			viewHolder.progressBar = (ProgressBar) v.findViewById(R.id.progressBarGridImage);
		}
		else {
			viewHolder = (ViewHolder) v.getTag();
		}
		// Copied into a final local so the Picasso callback and the click listener below can
		// capture it.
		final ViewHolder holder = viewHolder;
		final String imagePath = imagePaths.get(position);
		// Made visible again on every bind, because a recycled cell may still have it hidden from
		// an earlier load.
		holder.progressBar.setVisibility(View.VISIBLE);
		Picasso.with(mContext)
		.load("http://gallery-service.example/UploadFiles/resized/Thumb/" + imagePath)
		.fit()
		.error(R.drawable.image_break_load)
		.into(holder.image, new Callback() {

			@Override
			public void onSuccess() {
				holder.progressBar.setVisibility(View.GONE);
			}

			@Override
			public void onError() {
				holder.progressBar.setVisibility(View.GONE);
			}
		});
		// The listener is replaced on each bind, so a recycled cell opens its current picture and
		// not the one it showed before.
		holder.image.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, ImageViewer.class);
				intent.putExtra("PicturePath", imagePath);
				mContext.startActivity(intent);
			}
		});
		return v;
	}

}
