/*
 * Runs runBackgroundWork on AsyncTask's background thread, then finishWork on the main thread once
 * it returns; no parameters, progress or results pass between them.
 */
package basic;

import android.os.AsyncTask;

public abstract class BasicAsync extends AsyncTask<Void, Void, Void> {

    @Override
    protected Void doInBackground(Void... params) {
        runBackgroundWork();
        return null;
    }

    protected abstract void runBackgroundWork();

    @Override
    protected void onPostExecute(Void result) {
	finishWork();
    }

    protected abstract void finishWork();
}
