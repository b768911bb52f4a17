/*
 * Spinner listener for the clinic country: it stores the choice in the vet profile map and, for a
 * positive id, keeps it on vetData and may start loading that country's cities.
 */
package com.belvevo.android.peter.wagih.aui;

import android.view.View;
import android.widget.AdapterView;

import java.util.HashMap;

class VetCountrySelectedListener implements AdapterView.OnItemSelectedListener {
	final UserInfo.vetData vetData ;
	private final HashMap vetProfileData;
	public VetCountrySelectedListener(
			UserInfo.vetData vetData,
			HashMap vetProfileData) {
		this.vetData = vetData;
		this.vetProfileData = vetProfileData;
	}
	@Override
    public void onItemSelected(AdapterView<?> arg0, View arg1, 
            int pos, long arg3) { 
		// The spinner position itself is stored first, not the id; only a positive id at that
		// position replaces it with the country id. If position 2 holds id 0, the map keeps 2.
		vetProfileData.put("ClinicCountryId", pos);
        if(vetData.countryId.get(pos)>0)
        {	
        	vetData.chosencountryId=vetData.countryId.get(pos);
        	vetProfileData.put("ClinicCountryId", vetData.chosencountryId);
        // Cities load only when the static first-time check returns false and count is non-zero;
        // otherwise the id is just recorded.
        if(!UserInfo.vetData.isFisrtTimeforCountryVet())
        {
        	if(vetData.count!=0){
            	vetData.new CityDataForVet().execute("https://api.petapp.example/DogsTalkService.svc/GetAllCitiesByCountryId/"+vetData.countryId.get(pos).toString());
            }
        }
        }  
		
    }
	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
		
	}
}
