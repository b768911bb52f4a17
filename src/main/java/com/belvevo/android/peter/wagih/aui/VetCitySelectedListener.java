/*
 * Spinner listener that writes the chosen clinic city id into the vet profile map and keeps it on
 * vetData; cityId must have an entry for every spinner position.
 */
package com.belvevo.android.peter.wagih.aui;

import android.view.View;
import android.widget.AdapterView;

import java.util.HashMap;

class VetCitySelectedListener implements AdapterView.OnItemSelectedListener {
	final UserInfo.vetData vetData ;
	private final HashMap vetProfileData;
	public VetCitySelectedListener(UserInfo.vetData vetData,
			HashMap vetProfileData) {
		this.vetData = vetData;
		this.vetProfileData = vetProfileData;
	}
	@Override
    public void onItemSelected(AdapterView<?> arg0, View arg1, 
            int pos, long arg3) { 
		// A non-positive id still reaches the map but leaves chosencityId unchanged.
		vetProfileData.put("ClinicCityId", vetData.cityId.get(pos));
        if(vetData.cityId.get(pos)>0)
        {
        	vetData.chosencityId=vetData.cityId.get(pos);
        	vetProfileData.put("ClinicCityId", vetData.chosencityId);
        }
        
    }
	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
		
	}
}
