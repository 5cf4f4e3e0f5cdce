/*
 * Presents the phone-and-password login screen. The fields are prefilled from the stored user or
 * from the last used phone, and tapping the login button sends the credentials through
 * UserController. The request runs on an IO thread and its result is handled on the main thread. A
 * zero RC stores the returned user, session id, push token, auto-login choice and last phone in
 * UserController and TPConfig, then closes the screen; any other RC clears the session id and
 * shows the server's description. The other two controls open the account-creation and
 * password-reset screens.
 */
package com.dorvarel.turkpetrol;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.dorvarel.turkpetrol.api.LoginResponse;
import com.dorvarel.turkpetrol.config.TPConfig;
import com.dorvarel.turkpetrol.controller.UserController;
import com.dorvarel.turkpetrol.model.User;
import com.dorvarel.turkpetrol.utils.OneUtils;
import com.dorvarel.turkpetrol.utils.cAppCompatActivity;

import rx.Observer;
import rx.Subscription;
import rx.functions.Actions;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class LoginActivity extends cAppCompatActivity {

    /**
     * Filled by InitViews, which onCreate calls before any listener is attached or any view is
     * read.
     */
    ViewHolder v;

    /**
     * Mirrors the auto-login toggle but is written to TPConfig only after a successful login, so
     * changing the toggle without logging in stores nothing.
     */
    private Boolean AutoLogin = false;

    String PhoneNumber;
    String Password;
    public MediaPlayer mp;
    ProgressDialog progress;
    /**
     * Kept so onDestroy can cancel a login request still in flight.
     */
    Subscription subscription;

    UserController userController;
    TPConfig tpConfig;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        mp = MediaPlayer.create(this, R.raw.trringtone);

        tpConfig = TPConfig.getInstance(getApplicationContext());
        userController = UserController.getInstance(getApplicationContext());

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Colorize status & title text bars
        OneUtils.colorizeToolbar(getApplicationContext(), toolbar);
        OneUtils.colorizeStatusBar(getApplicationContext(), getWindow());

        InitViews();
        v.BtnLogin.setOnClickListener(BtnLoginListener());
        v.BtnCreateAccount.setOnClickListener(BtnCreateAccountListener());
        v.TextViewResetPassword.setOnClickListener(TextViewResetPasswordListener());

        v.TextViewActivityTitle.setText(getString(R.string.login));

        User user = userController.getUser();

        // With a stored user and auto-login on, both fields are prefilled; with auto-login off
        // only the phone is, so the password must be typed again; with no stored user the last
        // used phone is filled in only when it is non-empty.
        if(user != null){
            if(tpConfig.getAutoLogin()){
                v.TextViewPhoneNumber.setText(user.phoneNumber);
                v.TextViewPassword.setText(user.password);
                AutoLogin = true;
                v.toggleButtonAutoLogin.setChecked(true);
            }else{
                v.TextViewPhoneNumber.setText(user.phoneNumber);
                AutoLogin = false;
                v.toggleButtonAutoLogin.setChecked(false);
            }
        }else{
            //If no user, Set last phone number to edittext
            if(!tpConfig.getLastUsedPhone().equals(""))
                v.TextViewPhoneNumber.setText(tpConfig.getLastUsedPhone());

        }

        // Callback for checked changed...
        v.toggleButtonAutoLogin.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // This listener is registered after the setChecked calls above, so those calls
                // never reach it, which is why AutoLogin is also assigned directly in each branch.
                AutoLogin = isChecked;
            }
        });

    }

    private View.OnClickListener BtnLoginListener() {
        return new View.OnClickListener() {
            public void onClick(View view) {
            // The request is sent only when both fields are non-empty after the phone text is
            // cleaned; otherwise the warning appears both in TextViewInfo and as a snackbar.
            PhoneNumber = OneUtils.cleanText(v.TextViewPhoneNumber.getText().toString());
            Password = v.TextViewPassword.getText().toString();

            if(PhoneNumber.length() > 0 && Password.length() > 0) {
                progress = ProgressDialog.show(LoginActivity.this, null, getString(R.string.fetching_data), true);

                // Customer type 2 here matches the 2 passed to saveUser on success.
                SendLoginRequest(PhoneNumber, Password, 2);

            }else{
                v.TextViewInfo.setText(R.string.fill_all_fields);
                showMessage(getString(R.string.fill_all_fields));
            }

            }
        };
    }

    /**
     * Do the login stuff through network APIs
     * @param PhoneNumber
     * @param Password
     * @param CustomerType
     */
    private void SendLoginRequest(final String PhoneNumber, final String Password, int CustomerType){
        // Stored in subscription so onDestroy can unsubscribe; the network work runs on the IO
        // scheduler and callbacks on the main thread, which the view and dialog calls below
        // require.
        subscription = userController.loginWithClearPassword(PhoneNumber, Password, CustomerType)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<LoginResponse>() {
                    @Override
                    public void onCompleted() {
                    }
                    @Override
                    public void onError(Throwable e) {
                        // A failed request ends here: only the exception message is shown and both
                        // fields keep what was typed.
                        progress.dismiss();
                        showMessage(e.getMessage());
                    }
                    @Override
                    public void onNext(LoginResponse loginResponse) {
                        // RC 0 is the only success path; every other code goes to the else branch.
                        if (loginResponse.RC == 0) {

                            mp.start();
                            // Only whether a token was available is logged, not the token itself.
                            String refreshedToken = FirebaseInstanceId.getInstance().getToken();
                            Log.d("Firebase", "Refreshed token: " + (refreshedToken != null ? "received" : "null"));

                            //Subscribe all users to global topic
                            FirebaseMessaging.getInstance().subscribeToTopic("global");


                            // The typed password is attached to the returned user before saving,
                            // and onCreate later reads it back from this saved user to prefill the
                            // password field when auto-login is on.
                            User user = loginResponse.CustomerInfo;
                            user.password = Password;

                            // Save User to db
                            userController.saveUser(2, user);

                            // The session id saved here is what other screens read through
                            // getSessionId, such as the loyalty transaction request.
                            tpConfig.setSessionId(loginResponse.OCSSId);
                            tpConfig.setPushToken(FirebaseInstanceId.getInstance().getToken());
                            // Both handlers are empty actions, so the outcome of sending the push
                            // token is ignored and an error is not raised as an unhandled RxJava
                            // error.
                            userController.uptivate(tpConfig.getPushToken()).subscribe(Actions.empty(), Actions.empty());
                            tpConfig.setAutoLogin(AutoLogin);
                            tpConfig.setLastUsedPhone(user.phoneNumber);

                            // Show message and finish activity
                            showMessage(getString(R.string.success_login));
                            // finish leads to onDestroy, which also dismisses progress and
                            // releases the media player or defers its release.
                            progress.dismiss();
                            finish();
                        } else {
                            // A failed login clears any earlier session id, so no previous session
                            // stays stored.
                            tpConfig.setSessionId("");
                            // Shown as the server description followed by the code in parentheses,
                            // e.g. description (5).
                            showMessage(loginResponse.RCDesc + " (" + loginResponse.RC + ")");
                            progress.dismiss();
                        }

                    }
                });
    }

    @Override
    protected void onDestroy(){
        // Unsubscribing stops callbacks from touching views or calling finish after the activity
        // is gone, and the dialog is dismissed so its window does not outlive the activity.
        if (subscription != null) subscription.unsubscribe();
        if (progress != null) progress.dismiss();
        // The login sound may still be playing as the screen closes; the player is freed after it.
        if (mp.isPlaying())
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer player) {
                    player.release();
                }
            });
        else
            mp.release();
        super.onDestroy();
    }

    /**
     * Opens account creation on top of this screen, which stays in the back stack.
     */
    private View.OnClickListener BtnCreateAccountListener() {
        return new View.OnClickListener() {
            public void onClick(View view) {
                Intent intent = new Intent(LoginActivity.this, CreateUserActivity.class);
                startActivity(intent);
            }
        };
    }

    /**
     * Opens password reset on top of this screen, which stays in the back stack.
     */
    private View.OnClickListener TextViewResetPasswordListener() {
        return new View.OnClickListener() {
            public void onClick(View view) {
                Intent intent = new Intent(LoginActivity.this, ResetPasswordActivity.class);
                startActivity(intent);
            }
        };
    }

    /**
     * Logs the message (String.valueOf turns null into the text null), hides the soft keyboard
     * when a view has focus, then shows the message in a long snackbar on the content view.
     */
    private void showMessage(String errorMessage){
        Log.d(this.getClass().getSimpleName(), String.valueOf(errorMessage));

        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

        // The action's click handler is empty, so tapping it only dismisses the snackbar, which
        // Snackbar does by default for action clicks.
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

    /**
     * Caches the screen's views so each one is looked up only once.
     */
    private static class ViewHolder {

        TextView TextViewPhoneNumber;
        TextView TextViewPassword;
        ToggleButton toggleButtonAutoLogin;
        Button BtnLogin;
        Button BtnCreateAccount;
        TextView TextViewResetPassword;
        TextView TextViewInfo;

        TextView TextViewActivityTitle;
    }

    private void InitViews(){
        v = new ViewHolder();
        v.TextViewPhoneNumber = (TextView) findViewById(R.id.TextViewPhoneNumber);
        v.TextViewPassword = (TextView) findViewById(R.id.TextViewPassword);
        v.toggleButtonAutoLogin = (ToggleButton) findViewById(R.id.toggleButtonAutoLogin);
        v.BtnLogin = (Button) findViewById(R.id.BtnLogin);
        v.BtnCreateAccount = (Button) findViewById(R.id.BtnCreateAccount);
        v.TextViewResetPassword = (TextView) findViewById(R.id.TextViewResetPassword);
        v.TextViewInfo = (TextView) findViewById(R.id.TextViewInfo);

        v.TextViewActivityTitle = (TextView) findViewById(R.id.TextViewActivityTitle);
    }


}
