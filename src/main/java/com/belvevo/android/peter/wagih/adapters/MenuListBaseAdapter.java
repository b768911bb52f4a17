/*
 * Feeds a side menu list, showing each entry's icon as the background of an image button, next to
 * its title.
 */
package com.belvevo.android.peter.wagih.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.belvevo.android.peter.wagih.aui.R;
import com.belvevo.android.peter.wagih.classes.MenuDetails;

import java.util.ArrayList;

public class MenuListBaseAdapter extends BaseAdapter {

    private Context mcontext;
    private ArrayList<MenuDetails> menu_details_array;

    public MenuListBaseAdapter(Context c, ArrayList<MenuDetails> results) {
        mcontext=c;
        menu_details_array = results;
    }

    @Override
    public int getCount() {
        return menu_details_array.size();
    }

    @Override
    public Object getItem(int position) {
        return menu_details_array.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Entries are identified by position only.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v= convertView;
        // No holder is kept, so both child views are looked up on every bind, whether the row is
        // new or recycled.
        if (v == null){
            LayoutInflater li=LayoutInflater.from(mcontext);
            // Inflated with a null parent, so the root's layout_* attributes in menu_list_view are
            // ignored.
            v = li.inflate(R.layout.menu_list_view,null);
        }
        ImageButton imgbtn = (ImageButton) v.findViewById(R.id.img_icon_menu_slide_list);
        // The icon is set as the button's background rather than its image, so it stretches to the
        // button's bounds.
        imgbtn.setBackgroundResource(menu_details_array.get(position).getImageResource());
        TextView tvTitle = (TextView) v.findViewById(R.id.tv_menu_slide_list);
        tvTitle.setText(menu_details_array.get(position).getInMenuName());
        return v;
    }
}
