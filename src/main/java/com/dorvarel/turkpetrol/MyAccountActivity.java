/*
 * Builds the My account screen on the shared activity_payment layout: the toolbar becomes the
 * action bar with an up arrow and no built-in title, OneUtils tints it and the status bar, and the
 * title goes into its own TextView.
 */
package com.dorvarel.turkpetrol;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.dorvarel.turkpetrol.utils.OneUtils;
import com.dorvarel.turkpetrol.utils.cAppCompatActivity;

/**
 * Hosts AccountFragment in R.id.embedded, where C4netRunner also places its card forms.
 */
public class MyAccountActivity extends cAppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar returns the toolbar set just above, so these calls have to follow
        // setSupportActionBar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        OneUtils.colorizeToolbar(getApplicationContext(), toolbar);
        OneUtils.colorizeStatusBar(getApplicationContext(), getWindow());

        ((TextView) findViewById(R.id.TextViewActivityTitle)).setText(R.string.my_account);
        // After recreation the fragment manager restores the fragment by itself, and replacing it
        // again would throw away that restored instance.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.embedded, new AccountFragment())
                    .commit();
        }
    }
}
