/*
 * Spinner listener that writes the chosen kennel city id into the shared profile map and keeps it
 * on kennelData; cityId must have an id for every spinner position.
 */
package com.belvevo.android.peter.wagih.aui;

import android.view.View;
import android.widget.AdapterView;

import java.util.HashMap;

class KennelCitySelectedListener implements AdapterView.OnItemSelectedListener {
	final UserInfo.KennelData kennelData ;
	private final HashMap kenelProfileData;
	public KennelCitySelectedListener(
			UserInfo.KennelData kennelData,
			HashMap kenelProfileData) {
		this.kennelData = kennelData;
		this.kenelProfileData = kenelProfileData;
	}
	@Override
    public void onItemSelected(AdapterView<?> arg0, View arg1, 
            int pos, long arg3) { 
		// The id at pos is always stored first; only a positive id also updates chosencityId.
		// Picking an entry whose id is 0 puts 0 in the map but leaves the earlier chosencityId as
		// it was.
		kenelProfileData.put("KennelCityId", kennelData.cityId.get(pos));
        if(kennelData.cityId.get(pos)>0)
        {
        	kennelData.chosencityId=kennelData.cityId.get(pos);
        	kenelProfileData.put("KennelCityId", kennelData.chosencityId);
        }
    }
	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
		
	}
}
