/*
 * Shows the signed-in user's profile for editing and sends changes or an account deletion through
 * UserController. onCreate binds the views, fills them from the stored user and TPConfig, and
 * wires listeners that copy each toggle's state into a Boolean field. Pressing update runs
 * CheckInputs, which validates the text fields, packs the two message toggles into one int and
 * calls SendUpdateUserRequest. On success the response handler writes the new values into the
 * stored user and TPConfig, then closes the screen after a delay. Delete asks for confirmation
 * first and logs out when the server returns RC 0.
 */
package com.dorvarel.turkpetrol;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.dorvarel.turkpetrol.api.OneResponse;
import com.dorvarel.turkpetrol.config.TPConfig;
import com.dorvarel.turkpetrol.controller.UserController;
import com.dorvarel.turkpetrol.exceptionClass.OneRequestException;
import com.dorvarel.turkpetrol.model.User;
import com.dorvarel.turkpetrol.utils.OneUtils;
import com.dorvarel.turkpetrol.utils.cAppCompatActivity;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;

public class ProfileEditActivity extends cAppCompatActivity {
    /**
     * These fields mirror the toggles and are read when the update is sent; FillViews and the
     * checked-change listeners are the only writers, so the field and its toggle stay in step.
     */
    Boolean acceptSMS = false;
    Boolean acceptEmail = false;
    Boolean mobilePayment = true;
    /**
     * Set from TPConfig in onCreate, but written back to TPConfig only after a successful update
     * in onNext.
     */
    Boolean AutoLogin = false;

    /**
     * Holds the views found once in InitViews so later methods reach them through v instead of
     * calling findViewById again.
     */
    private static class ViewHolder {
        TextView TextViewName;

        TextView TextViewSurname;

        TextView TextViewEmailAddress;

        TextView TextViewPhoneNumber;

        ToggleButton toggleAcceptEmail;

        ToggleButton toggleAcceptSMS;

        ToggleButton toggleMobilePayment;

        TextView TextViewChangePassword;

        Button BtnUpdateUser;

        Button BtnDeleteUser;

        TextView TextViewActivityTitle;

        ToggleButton toggleButtonAutoLogin;
    }

    ViewHolder v;
    UserController userController;
    TPConfig tpConfig;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_edit);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        OneUtils.colorizeToolbar(getApplicationContext(), toolbar);
        OneUtils.colorizeStatusBar(getApplicationContext(), getWindow());

        userController = UserController.getInstance(getApplicationContext());
        tpConfig = TPConfig.getInstance(getApplicationContext());

        // InitViews must run first, because every later step dereferences fields of v.
        InitViews();

        v.TextViewActivityTitle.setText(R.string.profile_update);

        // FillViews runs before the listeners below are attached, so its setChecked calls fire no
        // listener; that is why it also assigns the Boolean fields itself.
        FillViews();

        if (tpConfig.getAutoLogin()) {
            AutoLogin = true;
            v.toggleButtonAutoLogin.setChecked(true);
        } else {
            AutoLogin = false;
            v.toggleButtonAutoLogin.setChecked(false);
        }

        // Each listener only stores the new state in a field; nothing is saved until an update
        // succeeds.
        v.toggleButtonAutoLogin.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AutoLogin = isChecked;
            }
        });

        v.BtnUpdateUser.setOnClickListener(UpdateButtonListener());

        v.toggleAcceptEmail.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                acceptEmail = isChecked;
            }
        });

        v.toggleAcceptSMS.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                acceptSMS = isChecked;
            }
        });

        v.TextViewChangePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ProfileEditActivity.this, ChangePasswordActivity.class);
                startActivity(intent);
            }
        });

        v.toggleMobilePayment.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mobilePayment = isChecked;
            }
        });

        v.BtnDeleteUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PrompForDelete();
            }
        });
    }

    /**
     * Builds a non-cancelable yes/no dialog; only the yes button starts the delete request, and no
     * does nothing.
     */
    private void PrompForDelete() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(R.string.Are_you_sure_for_deletion);
        alertDialogBuilder
                .setMessage(R.string.delete_account_question)
                .setCancelable(false)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Results are observed on the main thread because the handlers show a
                        // Snackbar and may log out.
                        userController.deleteUser()
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Observer<OneResponse>() {
                                    @Override
                                    public void onCompleted() {

                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        showMessage(e.getMessage());
                                    }

                                    @Override
                                    public void onNext(OneResponse response) {
                                        // RC 0 counts as success and triggers logout; any other
                                        // code leaves the user here with the server's RCDesc
                                        // shown.
                                        if (response.RC == 0)
                                            userController.logout();
                                        else
                                            showMessage(response.RCDesc);
                                    }
                                });
                    }
                })
                .setNegativeButton(R.string.No, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        //do nothing
                    }
                });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * With no stored user every view and field keeps its default, so mobilePayment stays true and
     * both message flags false.
     */
    private void FillViews() {
        User user = userController.getUser();
        if (user != null) {
            v.TextViewName.setText(user.firstName);
            v.TextViewSurname.setText(user.lastName);
            v.TextViewEmailAddress.setText(user.email);
            v.TextViewPhoneNumber.setText(user.phoneNumber);
            // The stored value packs both message choices into one int: 3 means SMS and email, 2
            // email only, 1 SMS only; any other value leaves both toggles unchecked.
            int AcceptInfoMessage = tpConfig.getAcceptanceInfoMessage();
            Log.d("fillInfo", String.valueOf(AcceptInfoMessage));
            if (AcceptInfoMessage == 3) {
                v.toggleAcceptSMS.setChecked(true);
                v.toggleAcceptEmail.setChecked(true);
                acceptSMS = true;
                acceptEmail = true;
            } else if (AcceptInfoMessage == 2) {
                v.toggleAcceptEmail.setChecked(true);
                acceptEmail = true;
            } else if (AcceptInfoMessage == 1) {
                v.toggleAcceptSMS.setChecked(true);
                acceptSMS = true;
            }
            // The getter is called twice, once for the toggle and once for the field, so both get
            // the same stored value.
            v.toggleMobilePayment.setChecked(tpConfig.getMobilepaymnet());
            mobilePayment = tpConfig.getMobilepaymnet();
        }
    }

    /**
     * Returns a fresh listener that just runs CheckInputs, so all validation and sending start
     * from that method.
     */
    private View.OnClickListener UpdateButtonListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckInputs();
            }
        };
    }

    /**
     * Set in CheckInputs just before the request and dismissed in both onNext and onError of
     * SendUpdateUserRequest.
     */
    ProgressDialog progress;

    /**
     * Checks the fields in a fixed order and stops at the first failure, putting the error and
     * focus on that field only; for example "Al" as first name fails the first check even if the
     * email is also wrong.
     */
    private void CheckInputs() {
        String firstName = v.TextViewName.getText().toString();
        String lastName = v.TextViewSurname.getText().toString();
        String email = v.TextViewEmailAddress.getText().toString();
        String phoneNumber = v.TextViewPhoneNumber.getText().toString();

        if (firstName.length() < 3) {
            v.TextViewName.setError(getString(R.string.enter_valid_name));
            v.TextViewName.requestFocus();
        } else if (lastName.length() < 2) {
            v.TextViewSurname.setError(getString(R.string.enter_valid_surname));
            v.TextViewSurname.requestFocus();
        } else if (!OneUtils.isValidEmail(email)) {
            v.TextViewEmailAddress.setError(getString(R.string.enter_valid_email));
            v.TextViewEmailAddress.requestFocus();
        } else {
            // The phone number is cleaned before validation, and the cleaned form is what gets
            // sent and later saved.
            String phoneNo = OneUtils.cleanText(phoneNumber);
            if (!OneUtils.isValidPhoneNumber(phoneNo)) {
                v.TextViewPhoneNumber.setError(getString(R.string.enter_valid_phone_number));
                v.TextViewPhoneNumber.requestFocus();
            } else {
                // Reverses the encoding read in FillViews: SMS plus email gives 3, email alone 2,
                // SMS alone 1, neither 0.
                int AcceptInfoMessage = 0;
                if (acceptSMS && acceptEmail) {
                    AcceptInfoMessage = 3;
                } else if (acceptEmail) {
                    AcceptInfoMessage = 2;
                } else if (acceptSMS) {
                    AcceptInfoMessage = 1;
                }
                // The mobile payment choice is written to TPConfig here, before the request is
                // sent, so it does not depend on the server's answer.
                tpConfig.setMobilepaymnet(mobilePayment);

                // Shown as indeterminate with no title; the request callbacks are responsible for
                // closing it.
                progress = ProgressDialog.show(ProfileEditActivity.this, null, getString(R.string.Loading), true);
                SendUpdateUserRequest(firstName, lastName, email, phoneNo, AcceptInfoMessage);
            }
        }
    }

    /**
     * The parameters are final because the anonymous Observer copies them into the stored user
     * after a successful reply.
     */
    private void SendUpdateUserRequest(final String firstName, final String lastName, final String email, final String phoneNumber, final int acceptInfoMessage) {
        userController.updateUser(firstName, lastName, email, phoneNumber, acceptInfoMessage)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<OneResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // The dialog is dismissed before anything else so the Snackbar below is
                        // not hidden behind it.
                        progress.dismiss();
                        showMessage(e.getMessage());
                        try {
                            // Only OneRequestException carries a server response; if
                            // getOneResponse returns null, reading RC throws, and the catch shows
                            // that exception's message as a second Snackbar.
                            if (e instanceof OneRequestException) {

                                OneResponse oneResponse = ((OneRequestException) e).getOneResponse();

                                // RC 9992 leads to the dialog that sends the user to the login
                                // screen; other codes only show the error message.
                                if (oneResponse.RC == 9992) {
                                    promptGotoLoginPage();
                                }
                            }
                        } catch (Exception ex) {
                            showMessage(ex.getMessage());
                        }
                    }

                    @Override
                    public void onNext(OneResponse response) {
                        progress.dismiss();
                        showMessage(response.RCDesc);
                        // Each response delivered here, whatever its RC, has its RCDesc shown and
                        // the entered values copied into the cached user, which is then persisted
                        // with saveUser.
                        User user = userController.getUser();
                        user.firstName = firstName;
                        user.lastName = lastName;
                        user.email = email;
                        user.phoneNumber = phoneNumber;
                        userController.saveUser(user);
                        tpConfig.setAcceptanceInfoMessage(acceptInfoMessage);
                        // The auto-login choice, the message flags and the user fields are saved
                        // only on this path, so a failed request leaves their stored values
                        // unchanged.
                        tpConfig.setAutoLogin(AutoLogin);

                        // The two second delay keeps the Snackbar visible before the activity
                        // finishes.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ProfileEditActivity.this.finish();
                            }
                        }, 2000);
                    }
                });
    }

    /**
     * Non-cancelable, so the user must press OK, which opens LoginActivity without finishing this
     * screen.
     */
    private void promptGotoLoginPage() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(R.string.error);
        alertDialogBuilder
                .setMessage(R.string.device_not_activated_login)
                .setCancelable(false)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Intent intent = new Intent(ProfileEditActivity.this, LoginActivity.class);
                        startActivity(intent);
                    }
                });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Logs the text, hides the soft keyboard if a view has focus, then shows it in a long Snackbar
     * whose close action only dismisses it.
     */
    private void showMessage(final String errorMessage) {
        Log.d(getClass().getSimpleName(), String.valueOf(errorMessage));

        // getCurrentFocus returns null when no view has focus, and then there is no window token
        // to hide the keyboard from.
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }


        // Anchored to the content root so the Snackbar appears regardless of which view is
        // focused.
        Snackbar.make(findViewById(android.R.id.content), errorMessage, Snackbar.LENGTH_LONG)
                .setAction(getString(R.string.close).toUpperCase(), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                    }
                })
                .setActionTextColor(getResources().getColor(android.R.color.holo_red_light))
                .show();

    }

    /**
     * A view missing from the layout would give null here and fail later in onCreate when its text
     * or listener is set.
     */
    private void InitViews() {
        v = new ViewHolder();
        v.TextViewName = (TextView) findViewById(R.id.TextViewName);
        v.TextViewSurname = (TextView) findViewById(R.id.TextViewSurname);
        v.TextViewEmailAddress = (TextView) findViewById(R.id.TextViewEmailAddress);
        v.TextViewPhoneNumber = (TextView) findViewById(R.id.TextViewPhoneNumber);
        v.toggleAcceptEmail = (ToggleButton) findViewById(R.id.toggleAcceptEmail);
        v.toggleAcceptSMS = (ToggleButton) findViewById(R.id.toggleAcceptSMS);
        v.toggleMobilePayment = (ToggleButton) findViewById(R.id.toggleMobilePayment);
        // The layout id for the auto-login toggle carries a trailing 1 that the other view ids
        // lack.
        v.toggleButtonAutoLogin = (ToggleButton) findViewById(R.id.toggleButtonAutoLogin1);
        v.TextViewChangePassword = (TextView) findViewById(R.id.TextViewChangePassword);
        v.BtnUpdateUser = (Button) findViewById(R.id.BtnUpdateUser);
        v.BtnDeleteUser = (Button) findViewById(R.id.BtnDeleteUser);
        v.TextViewActivityTitle = (TextView) findViewById(R.id.TextViewActivityTitle);

    }
}
