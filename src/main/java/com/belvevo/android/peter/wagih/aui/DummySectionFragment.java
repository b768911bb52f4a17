/*
 * Placeholder page that shows its int argument "section_number" as text; it must be created with
 * an arguments Bundle, because getArguments() is read without a null check.
 */
package com.belvevo.android.peter.wagih.aui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

// A placeholder page that shows its section number.
public class DummySectionFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.dummy_section, container, false);
		TextView sectionLabel = (TextView) rootView.findViewById(R.id.section_label);
		// A missing key gives the Bundle default of 0, so the label then reads "0".
		sectionLabel.setText(Integer.toString(getArguments().getInt("section_number")));
		return rootView;
	}
}
