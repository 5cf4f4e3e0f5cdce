/*
 * Base activity that locks portrait orientation and, when there is no connection at creation,
 * shows a non-cancelable message and polls connectivity on a Handler until online, then dismisses
 * it. Polling is stopped in onStop and started again in onResume whenever a dialog has been
 * created.
 */
package com.dorvarel.turkpetrol.utils;

import android.app.AlertDialog;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;

import com.dorvarel.turkpetrol.R;

public class cAppCompatActivity extends AppCompatActivity {

    private Handler handler = new Handler();
    /**
     * Stays null when the device is online at creation, so onResume never posts a check.
     */
    private AlertDialog alertDialog = null;

    /**
     * The first check runs 5 s after onCreate, then every 7 s while offline, until
     * OneUtils.isOnline reports a connection.
     */
    private Runnable runnableCheckInternetConnection = new Runnable() {
        @Override
        public void run() {
            if(OneUtils.isOnline(cAppCompatActivity.this)){
                alertDialog.dismiss();
            }else {
                handler.postDelayed(runnableCheckInternetConnection,7000);
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the activity starts in portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        boolean isConnected = OneUtils.isOnline(this);
        if(!isConnected)
        {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setMessage(getString(R.string.NoInternetConnection))
                    .setCancelable(false);
            alertDialog = alertDialogBuilder.create();
            alertDialog.show();
            handler.postDelayed(runnableCheckInternetConnection,5000); //5 sn sonra kontrol et

        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onStop() {

        // Removes pending checks so no polling runs while the activity is stopped.
        handler.removeCallbacks(runnableCheckInternetConnection);
        super.onStop();
    }

    @Override
    protected void onResume() {
        if(alertDialog != null){
            // alertDialog is never reset to null, so once a dialog exists every resume runs a
            // check.
            handler.post(runnableCheckInternetConnection);
        }
        super.onResume();
    }
}
