/*
 * Sign-up screen that collects a new customer's details, checks them one field at a time and sends
 * them through UserController.signUp on an IO thread, handling the reply on the main thread. A
 * successful reply, or an error whose response code is one of the two customer codes below, leads
 * to ValidateUserActivity after the mobile payment choice is stored in TPConfig; the error path
 * also saves the user through the controller first. Any other error is shown in a Snackbar. The
 * toggle listeners keep two boolean fields current, so the callbacks read the latest choices.
 * onDestroy unsubscribes and dismisses the progress dialog.
 */
package com.dorvarel.turkpetrol;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.dorvarel.turkpetrol.api.CreateUserResponse;
import com.dorvarel.turkpetrol.config.TPConfig;
import com.dorvarel.turkpetrol.controller.UserController;
import com.dorvarel.turkpetrol.exceptionClass.OneRequestException;
import com.dorvarel.turkpetrol.model.User;
import com.dorvarel.turkpetrol.utils.OneUtils;
import com.dorvarel.turkpetrol.utils.cAppCompatActivity;

import java.util.regex.Pattern;

import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class CreateUserActivity extends cAppCompatActivity {
    ViewHolder v;
    ProgressDialog progress;
    Subscription subscription;
    /**
     * Starts true and changes only through the toggle listener set in onCreate; its value is
     * passed to signUp.
     */
    boolean AllowSMS = true;
    /**
     * Starts true and changes only through its toggle listener; written to TPConfig just before
     * navigating to the validation screen.
     */
    boolean mobilePayment = true;

    TPConfig tpConfig;
    /**
     * Response codes that, when carried by a OneRequestException, send the user on to validation
     * instead of showing an error.
     */
    private final int ERROR_INACTIVE_CUSTOMER = 1009;
    private final int ERROR_NOT_ACTIVATED_CUSTOMER = 1012;
    // Plate: 1-2 digits, 1-3 letters, 1-4 digits
    private final Pattern sPattern = Pattern.compile("^([0-9]){1,2}([a-zA-Z]{1,3})([0-9]{1,4})$");
    UserController userController;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_user);
        tpConfig = TPConfig.getInstance(getApplicationContext());
        userController = UserController.getInstance(getApplicationContext());

        // TOOLBAR
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        OneUtils.colorizeToolbar(getApplicationContext(), toolbar);
        OneUtils.colorizeStatusBar(getApplicationContext(), getWindow());

        // Must run before the lines below, since every one of them dereferences the holder it
        // creates.
        InitViews();

        v.TextViewActivityTitle.setText(R.string.sign_up);
        v.btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Validation and sending happen together: the request goes out only if every check
                // in ChechInputs passes.
                ChechInputs();
            }
        });

        v.toggleButtonAllowSMS.setOnCheckedChangeListener(new ToggleButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AllowSMS = isChecked;
            }
        });

        v.toggleButtonMobilePayment.setOnCheckedChangeListener(new ToggleButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mobilePayment = isChecked;
            }
        });

        v.TextViewInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(CreateUserActivity.this, LegalActivity.class));
            }
        });

    }

    /**
     * Checks in a fixed order: first name, surname, email, plate, phone, password, confirmation,
     * birth date, citizen number. The first failing field gets an error and focus, and the method
     * returns, so one tap flags at most one field. The User is filled as checks pass; the
     * confirmation is compared but not stored.
     */
    private void ChechInputs() {
        User user = new User();

        user.firstName = v.TextViewFirstname.getText().toString();
        if (user.firstName.length() < 2) {
            v.TextViewFirstname.setError(getString(R.string.enter_your_name));
            v.TextViewFirstname.requestFocus();
            return;
        }

        user.lastName = v.TextViewSurname.getText().toString();
        if (user.lastName.length() < 2) {
            v.TextViewSurname.setError(getString(R.string.enter_your_last_name));
            v.TextViewSurname.requestFocus();
            return;
        }

        user.email = v.TextViewEmailAddress.getText().toString();
        if (!OneUtils.isValidEmail(user.email)){
            v.TextViewEmailAddress.setError(getString(R.string.enter_valid_email));
            v.TextViewEmailAddress.requestFocus();
            return;
        }

        String plate = v.TextViewPlate.getText().toString();
        if (plate.isEmpty()){
            v.TextViewPlate.setError(getString(R.string.plate_cannotbe_empty));
            v.TextViewPlate.requestFocus();
            return;
        }
        // The plate must be 1-2 digits, 1-3 letters, then 1-4 digits, with nothing else:
        // "34ABC123" matches, while "34 ABC 123" fails on the spaces and "123AB1" fails because a
        // letter must follow the first two digits.
        if (!sPattern.matcher(plate).matches()){
            v.TextViewPlate.setError(getString(R.string.enter_valid_plate));
            v.TextViewPlate.requestFocus();
            return;
        }

        // The cleaned text, not the raw field text, is both validated and stored.
        String phoneNo = OneUtils.cleanText(v.TextViewPhoneNumber.getText().toString());
        if (!OneUtils.isValidPhoneNumber(phoneNo)){
            v.TextViewPhoneNumber.setError(getString(R.string.enter_valid_phone_number));
            v.TextViewPhoneNumber.requestFocus();
            return;
        }
        user.phoneNumber = phoneNo;

        user.password = v.TextViewPassword.getText().toString();
        if (user.password.length() < 4) {
            v.TextViewPassword.setError(getString(R.string.pass_mustbe_greaterthenfour));
            v.TextViewPassword.requestFocus();
            return;
        }

        // The confirmation gets its own length check first, so a short confirmation shows the
        // length message rather than the mismatch message.
        if (v.TextViewPassword2.getText().toString().length() < 4) {
            v.TextViewPassword2.setError(getString(R.string.pass_mustbe_greaterthenfour));
            v.TextViewPassword2.requestFocus();
            return;
        }

        if (!v.TextViewPassword2.getText().toString().equals(v.TextViewPassword.getText().toString())) {
            v.TextViewPassword2.setError(getString(R.string.pass_dontmuch));
            v.TextViewPassword2.requestFocus();
            return;
        }

        // The cleaned birth date must be exactly 8 characters before it is parsed.
        String bDateStr = OneUtils.cleanText(v.TextViewBirthDate.getText().toString());
        if (bDateStr.length() != 8) {
            v.TextViewBirthDate.setError(getString(R.string.enter_valid_birthdate));
            v.TextViewBirthDate.requestFocus();
            return;
        }
        long bDate = OneUtils.getDateAsLong(bDateStr);
        // A result of 0 is treated as an unparsable date; unlike the other checks, focus is not
        // moved here.
        if (bDate == 0) {
            v.TextViewBirthDate.setError(getString(R.string.enter_birthdate));
            return;
        }

        // Only the length (11) is checked; the characters themselves are not.
        if (v.TextViewCitizenNo.getText().toString().length() != 11) {
            v.TextViewCitizenNo.setError(getString(R.string.enter_valid_citizenno));
            v.TextViewCitizenNo.requestFocus();
            return;
        }

        user.nationalityId = v.TextViewCitizenNo.getText().toString();
        // The same value fills both ID fields of the User.
        user.nationalId = user.nationalityId;


        //DATE
        user.birthDate = bDate;

        // GENDER
        RadioButton radioSexButton = (RadioButton) findViewById(v.radiogroupSex.getCheckedRadioButtonId());

        // Gender is chosen by comparing the checked button's label with the string resources: male
        // gives 2, female gives 1, anything else gives 0.
        if (radioSexButton.getText().toString().equals(getString(R.string.male)))
            user.gender = 2;
        else if (radioSexButton.getText().toString().equals(getString(R.string.female)))
            user.gender = 1;
        else user.gender = 0;

        // Saved before the request, so the plate stays stored even if sign-up then fails.
        tpConfig.setLastPlate(plate);
        // Kept in a field so the callbacks and onDestroy can dismiss it.
        progress = ProgressDialog.show(this, null,
                getString(R.string.fetching_data), true);

        // Fixed at 2; the same value reaches signUp and, in the inactive-customer case, saveUser.
        int CustomerType = 2;
        SendRequest(CustomerType, user, AllowSMS);
    }


    private void SendRequest(final int CustomerType, final User _user, boolean AllowSMS) {
        // Stored so onDestroy can cancel delivery to this activity.
        subscription = userController.signUp(CustomerType, _user, AllowSMS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<CreateUserResponse>() {
                    // Left empty because the navigation happens in onNext.
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Dismissed first so the dialog closes on every error branch.
                        progress.dismiss();
                        // Only a OneRequestException carries a server response whose RC can be
                        // checked; other throwables go straight to the message.
                        if (e instanceof OneRequestException) {
                            int errorId = ((OneRequestException) e).getOneResponse().RC;
                            if (errorId == ERROR_INACTIVE_CUSTOMER || errorId == ERROR_NOT_ACTIVATED_CUSTOMER) {
                                // This branch stores the submitted user with its customer type,
                                // which the success path does not do.
                                userController.saveUser(CustomerType, _user);
                                tpConfig.setMobilepaymnet(mobilePayment);
                                Intent intent = new Intent(CreateUserActivity.this, ValidateUserActivity.class);
                                // CLEAR_TOP removes any activities above an existing
                                // ValidateUserActivity, and finish drops this screen so Back does
                                // not return to the form.
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                                finish();
                                return;
                            }
                        }
                        // The message may be null; showMessage logs it through String.valueOf, so
                        // the log line cannot fail on null.
                        showMessage(e.getMessage());
                    }

                    @Override
                    public void onNext(CreateUserResponse createUserResponse) {
                        // Success path: the mobile payment choice is stored, and the app moves to
                        // validation without saving the user here.
                        progress.dismiss();
                        tpConfig.setMobilepaymnet(mobilePayment);
                        Intent intent = new Intent(CreateUserActivity.this, ValidateUserActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();
                    }
                });
    }

    /**
     * Logs the message, hides the keyboard, then shows a long Snackbar whose close action has an
     * empty listener, since tapping a Snackbar action already dismisses it.
     */
    private void showMessage(String errorMessage) {
        Log.d(getClass().getSimpleName(), String.valueOf(errorMessage));
        // getCurrentFocus returns null when no view has focus, and then there is no window token
        // for hiding the keyboard.
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        Snackbar.make(findViewById(android.R.id.content), errorMessage, Snackbar.LENGTH_LONG)
                .setAction(getString(R.string.close).toUpperCase(), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) { }
                }).setActionTextColor(getResources().getColor(android.R.color.holo_red_light)).show();
    }

    /**
     * Looks up every view once and stores it in the holder that the rest of the activity reads.
     */
    private void InitViews() {
        v = new ViewHolder();
        v.TextViewFirstname = (TextView) findViewById(R.id.TextViewFirstname);
        v.TextViewSurname = (TextView) findViewById(R.id.TextViewSurname);
        v.TextViewEmailAddress = (TextView) findViewById(R.id.TextViewEmailAddress);
        v.TextViewPlate = (TextView) findViewById(R.id.TextViewPlate);
        v.TextViewPhoneNumber = (TextView) findViewById(R.id.TextViewPhoneNumber);
        v.TextViewPassword = (TextView) findViewById(R.id.TextViewPassword);
        v.TextViewPassword2 = (TextView) findViewById(R.id.TextViewPassword2);
        v.TextViewBirthDate = (TextView) findViewById(R.id.TextViewBirthDate);
        v.TextViewCitizenNo = (TextView) findViewById(R.id.TextViewCitizenNo);
        v.toggleButtonAllowSMS = (ToggleButton) findViewById(R.id.toggleButtonAllowSMS);
        v.toggleButtonMobilePayment = (ToggleButton) findViewById(R.id.toggleButtonMobilePayment);
        v.radiogroupSex = (RadioGroup) findViewById(R.id.radiogroupSex);
        v.radiobuttonMale = (RadioButton) findViewById(R.id.radiobuttonMale);
        v.radiobuttonFemale = (RadioButton) findViewById(R.id.radiobuttonFemale);
        v.btnSave = (Button) findViewById(R.id.btnSave);
        v.TextViewInfo = (TextView) findViewById(R.id.TextViewInfo);
        v.TextViewActivityTitle = (TextView) findViewById(R.id.TextViewActivityTitle);
    }

    /**
     * Caches view references so they are looked up only once; the gender is read through the
     * group's checked id, not the two radio button fields.
     */
    private static class ViewHolder {
        TextView TextViewFirstname;
        TextView TextViewSurname;
        TextView TextViewEmailAddress;
        TextView TextViewPlate;
        TextView TextViewPhoneNumber;
        TextView TextViewPassword;
        TextView TextViewPassword2;
        TextView TextViewBirthDate;
        TextView TextViewCitizenNo;
        TextView TextViewInfo;
        ToggleButton toggleButtonAllowSMS;
        ToggleButton toggleButtonMobilePayment;
        RadioGroup radiogroupSex;
        RadioButton radiobuttonMale;
        RadioButton radiobuttonFemale;
        Button btnSave;
        TextView TextViewActivityTitle;
    }

    @Override
    protected void onDestroy() {
        // Unsubscribing stops callbacks from running against a destroyed activity, and dismissing
        // avoids leaving the dialog's window attached; both are null-checked because no request
        // may have been sent.
        if (subscription != null) subscription.unsubscribe();
        if (progress != null) progress.dismiss();
        super.onDestroy();
    }
}
