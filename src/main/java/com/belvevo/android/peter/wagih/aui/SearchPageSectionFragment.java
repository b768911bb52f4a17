package com.belvevo.android.peter.wagih.aui;

import android.content.Intent;

import com.actionbarsherlock.app.SherlockFragment;

public class SearchPageSectionFragment extends SherlockFragment {

	public String getOldText() {
		return "";
	}

	public void updateItemInSearch(Intent data) {
	}
}
