package com.belvevo.android.peter.wagih.aui;

import android.app.Activity;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

//"My Info" page with the owner, vet and kennel data of a user
public class UserInfo extends Activity {

	static class vetData {
		List<Integer> cityId = new ArrayList<Integer>();
		List<Integer> countryId = new ArrayList<Integer>();
		int chosencityId;
		int chosencountryId;
		int count;

		static boolean isFisrtTimeforCountryVet() {
			return false;
		}

		class CityDataForVet extends AsyncTask<String, Void, String> {
			@Override
			protected String doInBackground(String... uri) {
				return null;
			}
		}
	}

	static class KennelData {
		CustomAdapter myadapter;
		ListView lv_breedTypes;
		List<Integer> cityId = new ArrayList<Integer>();
		List<Integer> countryId = new ArrayList<Integer>();
		int chosencityId;
		int chosencountryId;
		int count;

		void setListViewHeightBasedOnChildren(ListView listView) {
		}

		class CityDataForKennel extends AsyncTask<String, Void, String> {
			@Override
			protected String doInBackground(String... uri) {
				return null;
			}
		}

		class CustomAdapter extends BaseAdapter {
			Map<Integer, Integer> myHashType = new HashMap<Integer, Integer>();
			List<Integer> kennelData = new ArrayList<Integer>();

			void addRow() {
			}

			void RemoveRow() {
			}

			@Override
			public int getCount() {
				return 0;
			}

			@Override
			public Object getItem(int position) {
				return null;
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				return convertView;
			}
		}
	}
}
