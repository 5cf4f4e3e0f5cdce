/*
 * Lets the user change their password. The button handler checks the three fields,
 * SendChangePasswordRequest sends the current and new password through UserController, and
 * showMessage reports each outcome in a Snackbar. On success the password kept in TPConfig is
 * replaced and the screen closes two seconds later. InitViews must run before the listener is
 * attached, because the listener reads the fields through the view holder.
 */
package com.dorvarel.turkpetrol;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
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

public class ChangePasswordActivity extends cAppCompatActivity {
    ViewHolder v;
    ProgressDialog progress;
    /**
     * These hold the values read by the most recent button tap.
     */
    String CurrentPassword;
    String newPassword;
    String newPassword2;
    TPConfig tpConfig;
    UserController userController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        this.tpConfig=TPConfig.getInstance(getApplicationContext());
        this.userController = UserController.getInstance(getApplicationContext());

        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        OneUtils.colorizeToolbar(getApplicationContext(),toolbar);
        OneUtils.colorizeStatusBar(getApplicationContext(),getWindow());

        InitViews();

        this.v.BtnChangePass.setOnClickListener(BtnChangePassListener());
    }


    private View.OnClickListener BtnChangePassListener() {
        return new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                CurrentPassword = v.TextViewCurrentPassword.getText().toString();
                newPassword = v.TextViewnewPassword.getText().toString();
                newPassword2 = v.TextViewnewPassword2.getText().toString();

                // The checks run in order and stop at the first failure: current password shorter
                // than 4 characters, new password shorter than 4, then a mismatch between the two
                // new entries. The request is sent only when all three pass.
                if(CurrentPassword.length()<4)
                    showMessage(getString(R.string.password_length_must_greater));
                else if(newPassword.length()<4)
                    showMessage(getString(R.string.password_length_must_greater));
                else if (!newPassword2.equals(newPassword))
                    showMessage(getString(R.string.pass_dont_much));
                else
                    SendChangePasswordRequest(CurrentPassword,newPassword);

            }
        };
    }

    private void SendChangePasswordRequest(String currentPassword, final String newPassword) {
        // The request runs on the io scheduler and its result is handled on the main thread, where
        // views may be touched.
        this.userController.changePassword(currentPassword,newPassword).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<OneResponse>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                showMessage(e.getMessage());
            }

            @Override
            public void onNext(OneResponse oneResponse) {
                if (oneResponse.RC==0) { //Success
                    // TPConfig receives the upper-case hex of OneUtils.sha512 of the new password,
                    // not the plain text.
                    final String passwordHashed = OneUtils.bytesToHex(OneUtils.sha512(newPassword)).toUpperCase();
                    tpConfig.setPassword(passwordHashed.toUpperCase());
                    showMessage(getString(R.string.changepasssuccess));
                    // The Handler is created on the main thread, so the delayed finish runs there
                    // after 2000 ms, which leaves time for the success Snackbar to be read.
                    final Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    }, 2000);
                }
                else {
                    // Server failures show RCDesc followed by the numeric RC in parentheses.
                    showMessage(oneResponse.RCDesc+" ("+oneResponse.RC+")");
                }
            }
        });
    }

    /**
     * Logs the text and shows it in a long Snackbar over the content view; String.valueOf lets the
     * log call accept a null message.
     */
    private void showMessage(String errorMessage) {
        Log.d(getClass().getSimpleName(), String.valueOf(errorMessage));

        // Hide the keyboard if a view has focus
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        Snackbar snackbar = Snackbar
                .make(findViewById(android.R.id.content), errorMessage, Snackbar.LENGTH_LONG)
                .setAction(getString(R.string.close).toUpperCase(), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                    }
                });

        snackbar.setActionTextColor(getResources().getColor(android.R.color.holo_red_light));
        snackbar.show();
    }

    private void InitViews() {
        v=new ViewHolder();
        v.TextViewCurrentPassword=(TextView)findViewById(R.id.TextViewCurrentPassword);
        v.TextViewnewPassword=(TextView)findViewById(R.id.TextViewnewPassword);
        v.TextViewnewPassword2=(TextView)findViewById(R.id.TextViewPassword2);
        v.BtnChangePass=(Button)findViewById(R.id.BtnChangePass);
        v.TextViewInfo=(TextView)findViewById(R.id.TextViewInfo);
    }

    private static class ViewHolder {
        TextView TextViewCurrentPassword;
        TextView TextViewnewPassword;
        TextView TextViewnewPassword2;
        Button BtnChangePass;
        TextView TextViewInfo;
    }
}
