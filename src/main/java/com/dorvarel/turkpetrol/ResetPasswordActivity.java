/*
 * Resets a password from a phone number: the button handler validates the typed number with
 * OneUtils.isValidPhoneNumber and, if it passes, shows a blocking progress dialog and sends the
 * request through the UserController singleton. Both the success and error callbacks dismiss the
 * dialog; success closes the activity, failure shows the error in a Snackbar. Invalid input writes
 * a hint into the info text and shows the same hint as a Snackbar.
 */
package com.dorvarel.turkpetrol;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import com.dorvarel.turkpetrol.api.OneResponse;
import com.dorvarel.turkpetrol.config.TPConfig;
import com.dorvarel.turkpetrol.controller.UserController;
import com.dorvarel.turkpetrol.utils.OneUtils;
import com.dorvarel.turkpetrol.utils.cAppCompatActivity;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ResetPasswordActivity extends cAppCompatActivity {

    ViewHolder v;
    ProgressDialog progress;
    /**
     * Holds the number read from the field on the most recent button tap.
     */
    String PhoneNumber;
    UserController userController;
    TPConfig tpConfig;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);

        tpConfig = TPConfig.getInstance(getApplicationContext());
        userController = UserController.getInstance(getApplicationContext());

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        OneUtils.colorizeToolbar(getApplicationContext(), toolbar);
        OneUtils.colorizeStatusBar(getApplicationContext(), getWindow());

        InitViews();

        v.TextViewActivityTitle.setText(getString(R.string.reset_password));

        v.BtnReset.setOnClickListener(BtnResetListener());
    }

    private View.OnClickListener BtnResetListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PhoneNumber = v.TextViewPhoneNumber.getText().toString();
                if (OneUtils.isValidPhoneNumber(PhoneNumber)) {
                    // The dialog is indeterminate and created before the request starts, so it
                    // already exists when either callback dismisses it.
                    progress = ProgressDialog.show(ResetPasswordActivity.this, null, getString(R.string.fetching_data), true);
                    SendResetPasswordRequest(PhoneNumber);
                } else {
                    v.TextViewInfo.setText(R.string.enter_valid_phone_number);
                    showMessage(getString(R.string.enter_valid_phone_number));
                }
            }
        };
    }

    private void SendResetPasswordRequest(String phoneNumber) {
        // The request is subscribed on the IO scheduler and observed on the main thread, because
        // the callbacks touch the dialog and finish the activity.
        userController.resetPassword(phoneNumber).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<OneResponse>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                progress.dismiss();
                showMessage(e.getMessage());
            }

            @Override
            public void onNext(OneResponse response) {
                progress.dismiss();
                // The response content is not checked; any emitted response counts as success and
                // closes the screen.
                finish();
            }
        });
    }

    /**
     * Hides the soft keyboard first, if a view has focus, so the Snackbar at the bottom is not
     * hidden behind it.
     */
    private void showMessage(String errorMessage) {
        Log.d(getClass().getSimpleName(), String.valueOf(errorMessage));
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        Snackbar.make(findViewById(android.R.id.content), errorMessage, Snackbar.LENGTH_LONG)
                .setAction(getString(R.string.close).toUpperCase(), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                    }
                }).setActionTextColor(getResources().getColor(android.R.color.holo_red_light)).show();
    }

    /**
     * Must run before a listener is set on BtnReset, since onCreate reads v right after this call.
     */
    private void InitViews() {
        v = new ViewHolder();
        v.TextViewPhoneNumber = (TextView) findViewById(R.id.TextViewPhoneNumber);
        v.BtnReset = (Button) findViewById(R.id.BtnReset);
        v.TextViewInfo = (TextView) findViewById(R.id.TextViewInfo);
        v.TextViewActivityTitle = (TextView) findViewById(R.id.TextViewActivityTitle);
    }

    private static class ViewHolder {
        TextView TextViewPhoneNumber;
        TextView TextViewActivityTitle;
        TextView TextViewInfo;
        Button BtnReset;

    }
}
