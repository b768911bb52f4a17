/*
 * Shows the users who liked something, one row each with a circular thumbnail and a name. The
 * border color depends on the user's type, and rows are recycled through a tag-stored holder.
 */
package com.belvevo.android.peter.wagih.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belvevo.android.peter.wagih.aui.R;
import com.belvevo.android.peter.wagih.classes.LikeDetails;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class LikeListBaseAdapter extends BaseAdapter {
    Context mContext;
    /**
     * This is the caller's list, not a copy, so changes made by the caller appear after
     * notifyDataSetChanged.
     */
    ArrayList<LikeDetails> likeDetailsArray;

    @Override
    public int getCount() {
        return likeDetailsArray.size();
    }

    @Override
    public Object getItem(int position) {
        return likeDetailsArray.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable when the list changes.
        return position;
    }
    private static class ViewHolder{
        CircularImageView profileImage;
        TextView tv_name;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        View v = convertView;
        if(v == null)
        {
            // Passing the parent with attachToRoot false lets the row keep its layout params
            // without being added to the parent twice.
            v= LayoutInflater.from(mContext).inflate(R.layout.like_item_list, parent, false);
            viewHolder = new ViewHolder();
            v.setTag(viewHolder);
            viewHolder.profileImage = (CircularImageView) v.findViewById(R.id.img_likeprofile);
            viewHolder.tv_name = (TextView)  v.findViewById(R.id.tv_Like_userName);
        }
        else
        {
            viewHolder=(ViewHolder) v.getTag();
        }
        viewHolder.tv_name.setText(likeDetailsArray.get(position).getUserName());
        // The callback's methods are empty, so the only visible reaction to a failed load is the
        // error drawable.
        Picasso.with(mContext).load("http://app.example/UploadFiles/resized/Thumb/" + likeDetailsArray.get(position).getProfileImagePath()).fit().error(R.drawable.image_break_load).into(viewHolder.profileImage, new Callback() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onError() {

            }
        });
        // Type 0 gets the owner color and 1 the vet color; any other value, such as 2 or -1, falls
        // through to the kennel color.
        if(likeDetailsArray.get(position).getUserType()==0)
        {
            viewHolder.profileImage.setBorderColor(v.getResources().getColor(R.color.owner_color));
        }else  if(likeDetailsArray.get(position).getUserType()==1)
        {
            viewHolder.profileImage.setBorderColor(v.getResources().getColor(R.color.vet_color));
        }else{
            viewHolder.profileImage.setBorderColor(v.getResources().getColor(R.color.kennel_color));
        }

        return v;

    }

    /**
     * Stores the given context and list as they are; both must be non-null before the list view
     * asks for its count.
     */
    public LikeListBaseAdapter(Context cx, ArrayList<LikeDetails> likeDetailsArray)
    {
        this.mContext = cx;
        this.likeDetailsArray= likeDetailsArray;
    }
}
