/*
 * Hosts payment fragments in the R.id.embedded container under a toolbar that shows its own title
 * TextView. onCreate sets up the toolbar and opens PaymentFragment as the root "main" fragment.
 * openFragment swaps in a fragment, sets the title and applies the change at once, and
 * goToPreviousFragment pops back one step.
 */
package com.dorvarel.turkpetrol;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.dorvarel.turkpetrol.utils.OneUtils;
import com.dorvarel.turkpetrol.utils.cAppCompatActivity;

public class PaymentActivity extends cAppCompatActivity {

    TextView TextViewActivityTitle;
    PaymentFragment paymentFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The built-in title is hidden; TextViewActivityTitle shows the screen title instead.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        OneUtils.colorizeToolbar(getApplicationContext(),toolbar);
        OneUtils.colorizeStatusBar(getApplicationContext(),getWindow());

        // Must be found before openFragment runs, because openFragment writes the title into it.
        TextViewActivityTitle = (TextView) findViewById(R.id.TextViewActivityTitle);



        paymentFragment = new PaymentFragment();
        openFragment(paymentFragment, "main", getString(R.string.payment));


    }

    // The "main" fragment is the root and is not added to the back stack
    public void openFragment(Fragment fragment, String tag, String Title) {
        // No transaction is made while the activity is finishing.
        if (!isFinishing()) {
            FragmentManager fm =  getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction()
                    .replace(R.id.embedded, fragment)
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            // Only tags other than "main" go on the back stack, so popping returns to the earlier
            // fragment; with only the root shown, the stack is empty and a pop does nothing.
            if (!tag.equals("main"))
                ft.addToBackStack(tag);

            TextViewActivityTitle.setText(Title);
            ft.commit();
            // Runs the commit right away, so the fragment is attached when this method returns.
            fm.executePendingTransactions();
        }
    }

    public void goToPreviousFragment(){
        FragmentManager fm =  getSupportFragmentManager();
        // popBackStack is asynchronous; the pop happens on the next pass of the main thread.
        fm.popBackStack();
    }

}
