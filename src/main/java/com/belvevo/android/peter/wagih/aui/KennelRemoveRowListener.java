package com.belvevo.android.peter.wagih.aui;

import android.view.View;

class KennelRemoveRowListener implements View.OnClickListener {
	public KennelRemoveRowListener(UserInfo.KennelData kennelData) {
		this.kennelData=kennelData;
	}
	final UserInfo.KennelData kennelData;
	
	public void onClick(View v) { 
		if(kennelData.myadapter!=null)
		{	kennelData.myadapter.RemoveRow();
		// some tweaking of the sizes to increase the ListView's dimensions
		kennelData.setListViewHeightBasedOnChildren(kennelData.lv_breedTypes);
		}}
}
