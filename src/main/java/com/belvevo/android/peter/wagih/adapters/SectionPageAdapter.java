/*
 * Feeds five fixed tabs to a pager. getItem builds a new fragment for each position, and
 * getPageTitle reads the matching entry from titles. getItemPosition reports the question, home
 * and notification fragments as POSITION_NONE, so after notifyDataSetChanged the pager detaches
 * and reattaches them and their views are rebuilt. The other two pages stay as they are.
 */
package com.belvevo.android.peter.wagih.adapters;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.belvevo.android.peter.wagih.aui.DummySectionFragment;
import com.belvevo.android.peter.wagih.aui.FrindsListSectionFragment;
import com.belvevo.android.peter.wagih.aui.GeneralNotifiactionsListTabFragment;
import com.belvevo.android.peter.wagih.aui.HomeSectionFragment;
import com.belvevo.android.peter.wagih.aui.MessagingTabFragment;
import com.belvevo.android.peter.wagih.aui.QuestionPageSectionFragment;

public class SectionPageAdapter extends FragmentPagerAdapter {
    private Fragment mFragmentAtPos0;

    private final FragmentManager mFragmentManager;
    /**
     * The order must match the cases in getItem. getPageTitle indexes the array without a bounds
     * check, so a position outside 0 to 4 throws.
     */
    private String[] titles = new String[] { "Home","Messaging","Questions", "New Feeds","Friends List" };

    public SectionPageAdapter(FragmentManager fm) {
        super(fm);
        mFragmentManager = fm;
    }

    public String[] getTitles() { return titles; }
    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }

    @Override
    public Fragment getItem(int i) {

       Fragment fragment;

        switch (i)
        {
            case 0:
                fragment = new HomeSectionFragment();
                break;
            case 1:
                fragment = new MessagingTabFragment();
                break;
            case 2:
                fragment =  new QuestionPageSectionFragment();
                break;
            case 3:
                fragment = new GeneralNotifiactionsListTabFragment();
                break;
            case 4:
                fragment = new FrindsListSectionFragment();
                break;

            // Not reached while getCount returns 5. For any other position the fragment gets a
            // one-based section_number, so position 5 would get 6.
            default:
                fragment = new DummySectionFragment();
                Bundle args = new Bundle();
                args.putInt("section_number", i + 1);
                fragment.setArguments(args);
            break;

        }

        return fragment;
    }


    @Override
    public int getCount() {
        // Must equal the length of titles and the number of cases handled in getItem.
        return 5;
    }
    @Override
    public int getItemPosition(Object object) {
        // Any fragment not listed here keeps its place and its view when the data set changes.
        if (object instanceof QuestionPageSectionFragment ||
                object instanceof HomeSectionFragment ||
                object instanceof GeneralNotifiactionsListTabFragment)
            return POSITION_NONE;

            return POSITION_UNCHANGED;
    }

    @Override
    public long getItemId(int position) {
        // Defaults to the position, which FragmentPagerAdapter uses in the tag it looks fragments
        // up by.
        return super.getItemId(position);
    }
}
