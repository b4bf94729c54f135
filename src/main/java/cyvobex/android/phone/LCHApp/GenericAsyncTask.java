/*
 * Runs background on a worker thread, then callback on the UI thread; both must be set before
 * execute, and result carries data between them.
 */
package cyvobex.android.phone.LCHApp;

import android.os.AsyncTask;

public class GenericAsyncTask extends AsyncTask<Void, Void, Void> {
	public Runnable background;
	public Runnable callback;
	public Object result;

	@Override
	protected Void doInBackground(Void... params) {
		background.run();
		return null;
	}

    @Override
    protected void onPostExecute(Void result) {
    	callback.run();
    }
}
