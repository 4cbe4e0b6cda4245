/*
 * Checks in the background whether a host answers within four seconds and stores the result in
 * Util.isPingWorking. A static flag marks that a check is running. A task started while it is set
 * skips the probe and returns false, and onPostExecute clears the flag.
 */
package in.mellavo.tripcross;

import android.os.AsyncTask;
import android.util.Log;

import java.net.InetAddress;

class CheckHostAvailability extends AsyncTask<String, Void, Boolean> {
    private static boolean  checkInProgress = false;
        @Override
        protected void onPreExecute() {
            if(checkInProgress)
                continueWithCheck = false;
            checkInProgress = true;
        }
        @Override
        protected Boolean doInBackground(String... params) {
            if(!continueWithCheck)
                return false;
            String host = params[0];
            try {
                    // Waits up to 4000 ms; an unknown host or any other failure lands in the catch
                    // and counts as unreachable.
                    Util.isPingWorking = InetAddress.getByName(host).isReachable(4000);
            }
            catch (Exception e) {
                Util.isPingWorking = false;
                Log.i("TripCross", "Exception in online status");
            }
            return Util.isPingWorking;
        }
        @Override
        protected void onPostExecute(Boolean result) {
            checkInProgress = false;
        }
      /**
       * Per-task switch; onPreExecute sets it false when another check is already running.
       */
      private boolean  continueWithCheck = true;
}
