/*
 * Lets the user pick one country from the application's country list, stores the picked row
 * position on the application and then closes itself after a short wait. Each row shows the
 * entry's "Name" value.
 */
package cyvobex.android.phone.LCHApp;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

/**
 * Country Selection Screen
 *
 */
public class CountryPickerActivity extends Activity {
	private ListView mListView;
	public static final int FINISH_DELAY = 300;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow()
				.setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		this.setContentView(R.layout.country_picker);
		// Picker List
		mListView = (ListView) this.findViewById(R.id.countryPickerListview);
		// A null divider with zero height draws the rows without separators.
		mListView.setDivider(null);
		mListView.setDividerHeight(0);
		SimpleAdapter adapter = new SimpleAdapter(this,
				LCHApplication.instance.countryAdapterList,
				R.layout.picker_item, new String[] { "Name" },
				new int[] { R.id.pickerItemText });
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				// Removing the listener makes later taps do nothing, so only the first pick is
				// stored.
				mListView.setOnItemClickListener(null);
				((CheckedTextView) view.findViewById(R.id.pickerItemText))
						.setChecked(true);
				LCHApplication.instance.countrySelectedPosition = pos;
				// Finish after a short delay
				Thread thread = new Thread() {
					@Override
					public void run() {
						try {
							// Waits FINISH_DELAY milliseconds (300) on the background thread
							// before finishing, so the checked row stays on screen that long.
							sleep(FINISH_DELAY);
							CountryPickerActivity.this.finish();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				};
				thread.start();
			}
		});
	}
}
