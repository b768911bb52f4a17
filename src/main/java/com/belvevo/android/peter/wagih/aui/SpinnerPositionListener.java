/*
 * Per-row listener for a spinner inside CustomAdapter. Each selection is stored in the adapter's
 * myHashType under the row key. When nothing is selected, the spinner is reset to that row's
 * stored start position.
 */
package com.belvevo.android.peter.wagih.aui;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

class SpinnerPositionListener implements AdapterView.OnItemSelectedListener {
	final UserInfo.KennelData.CustomAdapter adapter ;
	private final int myOtherPosition;
	private final Spinner sp;
	/**
	 * Index into rowStartPositions, used only by onNothingSelected; myOtherPosition is the key
	 * used for myHashType.
	 */
	private final int postion;
	public SpinnerPositionListener(UserInfo.KennelData.CustomAdapter customAdapter, int rowPosition,
			Spinner sp, int postion) {
		adapter = customAdapter;
		myOtherPosition = rowPosition ;
		this.sp=sp;
		this.postion=postion;
	}
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		Log.v("spinnerPositionAt", String.valueOf(position));
		Log.v("Actual", String.valueOf(myOtherPosition));
		// This overwrites any earlier choice for the row, so myHashType holds only the latest
		// position per row.
		adapter.myHashType.put(myOtherPosition, position);
	}
	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		sp.setSelection(adapter.rowStartPositions.get(postion));
		
	}
}
