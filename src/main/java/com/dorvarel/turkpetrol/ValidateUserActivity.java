/*
 * Takes a PIN from the user and sends it for validation, then logs in with saved data; a login
 * result code of 0 opens Main3Activity. A progress dialog appears on each valid tap and is
 * dismissed on either outcome. Errors and non-zero codes are shown in a Snackbar.
 */
package com.dorvarel.turkpetrol;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dorvarel.turkpetrol.api.LoginResponse;
import com.dorvarel.turkpetrol.api.ValidateUserResponse;
import com.dorvarel.turkpetrol.config.TPConfig;
import com.dorvarel.turkpetrol.controller.UserController;
import com.dorvarel.turkpetrol.utils.OneUtils;
import com.dorvarel.turkpetrol.utils.cAppCompatActivity;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class ValidateUserActivity extends cAppCompatActivity {

    private static class ViewHolder {

        TextView TextViewPIN;
        Button BtnValidate;
        TextView TextViewInfo;
        TextView TextViewActivityTitle;
    }

    TPConfig tpConfig;
    UserController userController;

    ViewHolder views;
    /**
     * Created on each valid tap and dismissed in onNext or onError.
     */
    ProgressDialog progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_validate_user);

        tpConfig = TPConfig.getInstance(getApplicationContext());
        userController = UserController.getInstance(getApplicationContext());

        //Toolbar Action
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        OneUtils.colorizeToolbar(getApplicationContext(), toolbar);
        OneUtils.colorizeStatusBar(getApplicationContext(), getWindow());

        InitViews();

        views.TextViewActivityTitle.setText(R.string.validate_sms);
        views.BtnValidate.setOnClickListener(ValidateButtonListerner());


    }

    /**
     * An empty PIN sets an error on the field and sends nothing.
     */
    private View.OnClickListener ValidateButtonListerner() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Only the length is checked, so any non-empty text is sent.
                if (views.TextViewPIN.getText().toString().length() > 0) {
                    progress = ProgressDialog.show(ValidateUserActivity.this, null, getString(R.string.fetching_data), true);
                    SendValidateRequest(views.TextViewPIN.getText().toString());
                } else {
                    views.TextViewPIN.setError(getString(R.string.enter_pin));
                    views.TextViewPIN.requestFocus();
                }
            }
        };
    }

    private void SendValidateRequest(String PIN) {

        // The validation response value is ignored: its emission triggers loginWithSavedData, and
        // an error from either step reaches onError. The requests are subscribed on io, and
        // observeOn moves the results to the main thread for the UI.
        userController.validateUser(PIN)
                .subscribeOn(Schedulers.io())
                .flatMap(new Func1<ValidateUserResponse, Observable<LoginResponse>>() {
                    @Override
                    public Observable<LoginResponse> call(ValidateUserResponse validateUserResponse) {
                        return userController.loginWithSavedData();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new rx.Observer<LoginResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        progress.dismiss();
                        showMessage(e.getMessage());
                    }

                    @Override
                    public void onNext(LoginResponse loginResponse) {
                        progress.dismiss();
                        // On RC 0 the main screen opens and this one finishes, so back doesn't
                        // return to it; any other code shows RCDesc.
                        if (loginResponse.RC == 0) {
                            Intent intent = new Intent(ValidateUserActivity.this, Main3Activity.class);
                            startActivity(intent);
                            finish();
                        } else {
                            showMessage(loginResponse.RCDesc);
                        }
                    }
                });
    }

    /**
     * Logs the message and shows it in a long Snackbar with a Close action whose handler is empty.
     */
    private void showMessage(String errorMessage) {

        Log.d(this.getClass().getSimpleName(), String.valueOf(errorMessage));

        Snackbar.make(findViewById(android.R.id.content), errorMessage, Snackbar.LENGTH_LONG)
                .setAction(getString(R.string.close).toUpperCase(), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                })
                .setActionTextColor(getResources().getColor(android.R.color.holo_red_light))
                .show();

    }

    /**
     * Must run before onCreate uses views.
     */
    private void InitViews() {

        views = new ViewHolder();

        views.TextViewPIN = (TextView) findViewById(R.id.TextViewPIN);
        views.BtnValidate = (Button) findViewById(R.id.BtnValidate);
        views.TextViewInfo = (TextView) findViewById(R.id.TextViewInfo);
        views.TextViewActivityTitle = (TextView) findViewById(R.id.TextViewActivityTitle);
    }

}
