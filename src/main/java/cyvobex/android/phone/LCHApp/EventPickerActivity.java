/*
 * Lists organizations from a list shared on the application object, one row each. A tap checks
 * that row, stores its position on LCHApplication.instance, and closes the activity after a short
 * delay so the check mark can be seen.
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

public class EventPickerActivity extends Activity {

    private ListView mListView;
    /**
     * Delay in milliseconds between a tap and finish().
     */
    public final static int FINISH_DELAY = 300;

    @Override
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps the soft keyboard hidden while the picker is shown.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        setContentView(R.layout.event_picker);

        mListView = (ListView) findViewById(R.id.eventPickerListview);
        mListView.setDivider(null);
        mListView.setDividerHeight(0);

        // Each map in the shared list supplies its "Organization" value to the row's
        // pickerItemText view.
        SimpleAdapter adapter = new SimpleAdapter(
                this
                , LCHApplication.instance.eventPickerAdapterList
                , R.layout.picker_item
                , new String[] {"Organization"}
                , new int[] {R.id.pickerItemText});

        mListView.setAdapter(adapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {

                // Dropping the listener ignores any further taps during the delay, so the first
                // choice stands and only one finish thread starts.
                mListView.setOnItemClickListener(null);
                ((CheckedTextView)view.findViewById(R.id.pickerItemText)).setChecked(true);

                // The choice is stored on the application singleton; no result Intent is set.
                LCHApplication.instance.eventPickerSelectedPosition = pos;

                // Sleeping on a separate thread keeps the UI thread free while the check mark is
                // shown.
                final Thread thread = new Thread() {

                    public void run() {
                        try {
                            sleep(FINISH_DELAY);
                            finish();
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
