/*
 * Checks on a background thread whether one host answers and stores the result in
 * Util.isPingWorking; a static flag makes a task started while another runs return false without
 * probing.
 */
package in.mellavo;

import android.os.AsyncTask;

import java.net.InetAddress;

class CheckHostAvailability extends AsyncTask<String, Void, Boolean> {
    private static boolean checkInProgress = false;
    private boolean continueWithCheck = true;

    @Override
    protected void onPostExecute(Boolean result) {
        checkInProgress = false;
    }

    @Override
    protected void onPreExecute() {
        if (checkInProgress) {
            continueWithCheck = false;
        }
        checkInProgress = true;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        if (!continueWithCheck) {
            return false;
        }
        String host = params[0];
        try {
            InetAddress address = InetAddress.getByName(host);
            // Waits up to 4000 ms; an unresolvable host or any other exception records false.
            Util.isPingWorking = address.isReachable(4000);
        } catch (Exception e) {
            Util.isPingWorking = false;
        }
        return Util.isPingWorking;
    }
}
