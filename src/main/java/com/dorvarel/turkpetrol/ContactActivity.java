/*
 * Shows a contact form and sends it from a toolbar action. The action validates the chosen
 * subject, name, phone and message, then posts them through UserController.giveFeedback on an IO
 * thread while a progress dialog is shown. onCreate fills the subject spinner from a string array,
 * pre-fills and locks name and phone for a logged-in user, wires a call link, and loads a static
 * map image sized to its view once it is laid out. Results arrive on the main thread: success
 * shows a toast and closes the screen, while an error shows its message in a Snackbar. onDestroy
 * cancels a pending request and dismisses the dialog.
 */
package com.dorvarel.turkpetrol;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dorvarel.turkpetrol.api.OneResponse;
import com.dorvarel.turkpetrol.config.TPConfig;
import com.dorvarel.turkpetrol.controller.UserController;
import com.dorvarel.turkpetrol.model.User;
import com.dorvarel.turkpetrol.utils.OneUtils;
import com.dorvarel.turkpetrol.utils.cAppCompatActivity;

import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ContactActivity extends cAppCompatActivity {

    TPConfig tpConfig;
    UserController userController;
    ViewHolder v;
    /**
     * Created by CheckInputs just before sending, and dismissed by either result callback or by
     * onDestroy.
     */
    ProgressDialog progress;
    /**
     * Kept so onDestroy can cancel a request still in flight, which stops the callbacks from
     * running against a finished activity.
     */
    Subscription subscription;
    /**
     * CheckInputs indexes this array with the spinner's selected id, so it must be the same array
     * the adapter shows.
     */
    String[] subjects;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        OneUtils.colorizeToolbar(getApplicationContext(),toolbar);
        OneUtils.colorizeStatusBar(getApplicationContext(),getWindow());

        // Must run before any code below uses the view holder v.
        InitViews();
        userController = UserController.getInstance(getApplicationContext());
        tpConfig = TPConfig.getInstance(getApplicationContext());

        v.TextViewActivityTitle.setText(getString(R.string.contact));

        subjects = getResources().getStringArray(R.array.contact_subjects);

        ArrayAdapter<String> subjectsAdapter = new ArrayAdapter<String>(this,
                R.layout.contact_spinner_item, subjects);
        v.SpinnerContactSubject.setAdapter(subjectsAdapter);

        // A logged-in user's name and phone come from the stored profile and are made
        // non-focusable so they cannot take focus; guests type both.
        if(userController.isUserLoggedIn()){
            User u = userController.getUser();
            v.TextViewName.setText(u.firstName + " " + u.lastName);
            v.TextViewPhoneNumber.setText(OneUtils.cleanText(u.phoneNumber));
            v.TextViewName.setFocusable(false);
            v.TextViewPhoneNumber.setFocusable(false);
        }else {
            v.TextViewName.setFocusable(true);
            v.TextViewPhoneNumber.setFocusable(true);
        }

        v.TextViewCallAccountManager.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ACTION_CALL dials at once. The intent starts only when CALL_PHONE is already
                // granted; otherwise the tap does nothing and no permission is requested.
                Intent callIntent = new Intent(Intent.ACTION_CALL);
                callIntent.setData(Uri.parse("tel:5550100"));
                if (ActivityCompat.checkSelfPermission(ContactActivity.this,
                        Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                    startActivity(callIntent);
                }
            }
        });

        // Posting defers the work until the view has been laid out, so getWidth and getHeight
        // return real sizes instead of 0.
        v.ImageLocation.post(new Runnable() {
            @Override
            public void run() {

                final double MerLat=39.913843,MerLong=32.773156;

                // The two %d placeholders take the view's pixel width and height, and each %%
                // becomes a single % after String.format, keeping the %7C separators intact.
                String LocURL = "http://maps.googleapis.com/maps/api/staticmap?center=39.913843+32.773156&" +
                        "zoom=15&size=%dx%d&sensor=false&markers=color:red%%7Clabel:TP%%7C39.913843+32.773156";

                Log.d(ContactActivity.class.getSimpleName(),String.valueOf(v.ImageLocation.getWidth()));
                Log.d(ContactActivity.class.getSimpleName(),String.valueOf(v.ImageLocation.getHeight()));
                // For example, a 720 by 300 view yields size=720x300, so the requested image
                // matches the view.
                LocURL = String.format(LocURL,v.ImageLocation.getWidth(),v.ImageLocation.getHeight());
                Log.d(ContactActivity.class.getSimpleName(),LocURL);

                Glide.with(ContactActivity.this)
                        .load(LocURL)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(v.ImageLocation);

                v.ImageLocation.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Opens a map app through a geo: URI that queries the same coordinates as
                        // the static map, with a label in parentheses.
                        String uri = "geo:0,0?q=" + MerLat + "," + MerLong + "(Merkez)";
                        Intent intent = new Intent(android.content.Intent.ACTION_VIEW,Uri.parse(uri));
                        startActivity(intent);
                    }
                });

            }
        });
    }

    /**
     * Runs each check in order and stops at the first failure, marking or focusing that field.
     * Only when every check passes does it show the progress dialog and send.
     */
    private void CheckInputs() {

        // With an ArrayAdapter the item id equals the position, so id 0 is the first array entry,
        // which is refused as a choice.
        if(v.SpinnerContactSubject.getSelectedItemId() == 0){
            showMessage(getString(R.string.fill_all_fields));
            v.SpinnerContactSubject.requestFocus();
            return;
        }

        // Example: picking the third entry gives id 2 and the subject subjects[2].
        String subject = subjects[(int) v.SpinnerContactSubject.getSelectedItemId()];

        String name = v.TextViewName.getText().toString();
        // The minimum lengths are 3 for name and phone and 2 for the message; only length is
        // checked.
        if(name.length()<3){
            v.TextViewName.setError(getString(R.string.enter_valid_name));
            v.TextViewName.requestFocus();
            return;
        }

        String phone = v.TextViewPhoneNumber.getText().toString();
        if(phone.length()<3){
            v.TextViewPhoneNumber.setError(getString(R.string.enter_valid_phone_number));
            v.TextViewPhoneNumber.requestFocus();
            return;
        }

        String message = v.textViewMessage.getText().toString();
        if(message.length()<2){
            v.textViewMessage.setError(getString(R.string.enter_valid_message));
            v.textViewMessage.requestFocus();
            return;
        }

        progress = ProgressDialog.show(this, null,
                getString(R.string.fetching_data), true);

        // The body packs phone and message with "||" between them, and any "||" inside the message
        // becomes a space. For example, phone 555 and message a||b give 555||a b.
        SendFeedback(subject,phone + "||" + message.replace("||",  " "),
                name,"","0");

    }

    /**
     * Logs the text and hides the soft keyboard if a view has focus. It then shows a long Snackbar
     * whose close action has an empty handler.
     */
    private void showMessage(String errorMessage) {

        Log.d(getClass().getSimpleName(),String.valueOf(errorMessage));

        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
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
     * The request runs on the IO scheduler and its callbacks on the main thread, which the dialog
     * and toast calls need. The returned subscription is stored for onDestroy.
     */
    private void SendFeedback(String subject, String body, String name, String imageURL, String Type) {
        subscription = userController.giveFeedback(subject, body, name, imageURL, Type)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<OneResponse>() {
                    @Override
                    public void onCompleted() {}

                    @Override
                    public void onError(Throwable e) {
                        progress.dismiss();
                        showMessage(e.getMessage());
                    }

                    @Override
                    public void onNext(OneResponse response) {
                        progress.dismiss();
                        // A toast stays on screen after this activity finishes; a Snackbar would not.
                        Toast.makeText(getApplicationContext(), R.string.message_send_succes, Toast.LENGTH_LONG).show();
                        finish();
                    }
                });
    }

    /**
     * Adds a single untitled item showing only the send icon, tinted with SRC_IN so the icon takes
     * the tint colour, and always shown in the toolbar.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuItem item = menu.add("Send");
        item.setTitle("");
        item.setIcon(R.drawable.send);

        int Color = ContextCompat.getColor(this,R.color.colorViewTint);
        item.getIcon().setColorFilter(Color, PorterDuff.Mode.SRC_IN);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Returning true marks the click as handled.
                ContactActivity.this.CheckInputs();
                return true;
            }
        });

        return true;
    }

    private void InitViews() {

        v = new ViewHolder();

        v.SpinnerContactSubject = (Spinner) findViewById(R.id.SpinnerContactSubject);
        v.TextViewName = (TextView) findViewById(R.id.TextViewName);
        v.TextViewPhoneNumber = (TextView) findViewById(R.id.TextViewPhoneNumber);
        v.textViewMessage = (TextView) findViewById(R.id.textViewMessage);
        v.TextViewCallAccountManager = (TextView) findViewById(R.id.TextViewCallAccountManager);
        v.ImageLocation = (ImageView) findViewById(R.id.ImageLocation);
        v.TextViewActivityTitle = (TextView) findViewById(R.id.TextViewActivityTitle);
    }

    private static class ViewHolder {
        Spinner SpinnerContactSubject;
        TextView TextViewName,TextViewActivityTitle;
        TextView TextViewPhoneNumber;
        TextView textViewMessage;
        ImageView ImageLocation;
        TextView TextViewCallAccountManager;
    }

    @Override
    protected void onDestroy() {
        // Cancelling and dismissing here keeps callbacks and the dialog from outliving the
        // activity.
        if (subscription != null) subscription.unsubscribe();
        if (progress != null) progress.dismiss();
        super.onDestroy();
    }
}
