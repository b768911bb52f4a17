/*
 * Spinner listener for the kennel country: it records the selected country id in the profile map
 * and, for a positive id, remembers it on kennelData and starts loading that country's cities.
 */
package com.belvevo.android.peter.wagih.aui;

import android.view.View;
import android.widget.AdapterView;

import java.util.HashMap;

class KennelCountrySelectedListener implements AdapterView.OnItemSelectedListener {
	final UserInfo.KennelData kennelData ;
	private final HashMap kenelProfileData;
	public KennelCountrySelectedListener(
			UserInfo.KennelData kennelData,
			HashMap kenelProfileData) {
		this.kennelData = kennelData;
		this.kenelProfileData = kenelProfileData;
	}
	@Override
    public void onItemSelected(AdapterView<?> arg0, View arg1, 
            int pos, long arg3) { 
		// This uses the same put-then-overwrite pattern as the city listener: a non-positive id
		// still reaches the map but does not replace chosencountryId or start a city load.
		kenelProfileData.put("KennelCountryId", kennelData.countryId.get(pos));
        if(kennelData.countryId.get(pos)>0)
        {	
        	kennelData.chosencountryId=kennelData.countryId.get(pos);
        	kenelProfileData.put("KennelCountryId", kennelData.chosencountryId);
            // No city request is made while count is 0. The country id becomes the last path
            // segment, so id 5 asks for the cities of country 5.
            if(kennelData.count!=0){
            	kennelData.new CityDataForKennel().execute("https://api.petapp.example/DogsTalkService.svc/GetAllCitiesByCountryId/"+kennelData.countryId.get(pos).toString());
            }
        }   
		
    }
        
	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
		
	}
}
