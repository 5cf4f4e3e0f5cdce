/*
 * Shows three reminder cards for the user's car: insurance, car insurance and maintenance, each
 * with an end date and the days left until it. On each resume it loads the user's assets, takes
 * the first one whose IdentifierType is "1", and sends three separate car-info requests (info
 * types 1, 2 and 3) for that identifier; each answer fills only its own card through showdata.
 * Tapping a card stores the reminder type in the shared TPConfig singleton and opens KaskoActivity
 * for types 1 and 2 or CarInfoActivity for type 3, in some paths also passing the type as the
 * string extra "Type".
 */
package com.dorvarel.turkpetrol;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvarel.turkpetrol.api.Asset;
import com.dorvarel.turkpetrol.api.GetAssetsResponse;
import com.dorvarel.turkpetrol.api.GetCustomerCarInfoResponse;
import com.dorvarel.turkpetrol.config.TPConfig;
import com.dorvarel.turkpetrol.controller.UserController;
import com.dorvarel.turkpetrol.utils.OneUtils;

import java.text.SimpleDateFormat;
import java.util.Locale;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;

public class ReminderActivity extends AppCompatActivity {

    /**
     * Filled by InitViews in onCreate; onResume and every network callback read it, so InitViews
     * must run before either.
     */
    ViewHolder v;
    ProgressDialog progress;
    private TPConfig tpConfig;
    private SimpleDateFormat dateFormatter;
    /**
     * Last chosen reminder type as text ("1", "2" or "3"), kept equal to the int given to
     * tpConfig.setReminderType in the same handler.
     */
    private String Type;
    private UserController userController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reminder);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        OneUtils.colorizeToolbar(getApplicationContext(), toolbar);
        OneUtils.colorizeStatusBar(getApplicationContext(), getWindow());

        // InitViews registers listeners that read tpConfig, which is only assigned a few lines
        // later; this works because the listeners read it at click time, not at registration.
        InitViews();
        dateFormatter = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
        userController = UserController.getInstance(getApplicationContext());
        tpConfig = TPConfig.getInstance(getApplicationContext());
        v.TextViewActivityTitle.setText(getString(R.string.Reminders));
        // onResume runs after onCreate and sets new listeners on these same two rows, so the
        // onResume versions are the ones the user actually triggers.
        v.LinearLayoutInsuranceMaster.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(ReminderActivity.this, KaskoActivity.class);
                tpConfig.setReminderType(1);
                Type = "1";
                intent.putExtra("Type", Type);
                // With CLEAR_TOP plus SINGLE_TOP, an existing KaskoActivity in the task is brought
                // to the top and receives this intent in onNewIntent instead of a new instance
                // being created.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                Log.d("*****TYPE", "1");
                startActivity(intent);
            }
        });
        v.LinearLayoutCarInsuranceMaster.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ReminderActivity.this, KaskoActivity.class);
                tpConfig.setReminderType(2);
                Type = "2";
                intent.putExtra("Type", Type);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                Log.d("*****TYPE", "2");
                startActivity(intent);

            }
        });
    }




    /**
     * Runs on every return to the foreground, so the three cards are reloaded each time, not just
     * once at creation.
     */
    @Override
    protected void onResume() {

        v.LinearLayoutInsuranceMaster.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(ReminderActivity.this, KaskoActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                tpConfig.setReminderType(1);

                Type = "1";
                Log.d("*****TYPEXXX", "1");
                intent.putExtra("Type", Type);
                startActivity(intent);
            }
        });
        v.LinearLayoutCarInsuranceMaster.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ReminderActivity.this, KaskoActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                tpConfig.setReminderType(2);

                Type = "2";
                intent.putExtra("Type", Type);
                Log.d("*****TYPEXXX", "2");

                startActivity(intent);

            }
        });

        GetPlate();

        super.onResume();
    }

    /**
     * Results are observed on the main thread because both callbacks change views.
     */
    private void GetPlate() {
        userController.getAssets().observeOn(AndroidSchedulers.mainThread()).subscribe(new rx.Observer<GetAssetsResponse>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                // On failure only a Snackbar is shown; the cards keep whatever they displayed
                // before.
                showMessage(e.getMessage());
            }

            @Override
            public void onNext(GetAssetsResponse getAssetsResponse) {
                boolean isdataExist = false;
                // Only the first asset with IdentifierType "1" is used, and its Identifier is sent
                // as the plate. For example, with assets [type "2", type "1" plate A, type "1"
                // plate B], requests go out for A only.
                for (Asset asset : getAssetsResponse.AssetList) {
                    if (asset.IdentifierType.equals("1")) {
                        Getdata(1, asset.Identifier);
                        Getdata(2, asset.Identifier);
                        Getdata(3, asset.Identifier);
                        isdataExist = true;
                        break;
                    }
                }
                // With no matching asset the info texts are set to the no-info message, but the
                // detail layouts' visibility is left as it was.
                if (!isdataExist) {
                    v.TextViewInsuranceInfo.setText(getString(R.string.NoInfoAvailable));
                    v.TextViewCarInsuranceInfo.setText(getString(R.string.NoInfoAvailable));
                    v.TextViewCarMaintenanceInfo.setText(getString(R.string.NoInfoAvailable));
                }
            }
        });
    }

    /**
     * InfoType is final so each callback routes its answer to the matching card; the three
     * requests finish in any order and never touch each other's views.
     */
    private void Getdata(final int InfoType, String Plate) {
        userController.getCustomerCarInfo(InfoType, Plate).observeOn(AndroidSchedulers.mainThread()).subscribe(new rx.Observer<GetCustomerCarInfoResponse>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                // A failed request resets its card to the no-info state before the error is shown.
                showdata(InfoType, null);
                showMessage(e.getMessage());
            }

            @Override
            public void onNext(GetCustomerCarInfoResponse getCustomerCarInfoResponse) {
                // RC 0 is treated as success; any other code shows RCDesc and leaves the card
                // unchanged.
                if (getCustomerCarInfoResponse.RC == 0) {
                    showdata(InfoType, getCustomerCarInfoResponse);
                } else {
                    showMessage(getCustomerCarInfoResponse.RCDesc);
                }
            }
        });
    }

    /**
     * Hides the soft keyboard first, if a view has focus, so the bottom Snackbar is visible. A
     * null message is logged as "null" by String.valueOf.
     */
    private void showMessage(String errorMessage) {
        Log.d(getClass().getSimpleName(), String.valueOf(errorMessage));
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        // The action's click listener is empty; tapping it only dismisses the Snackbar, which
        // Snackbar does by itself after an action click.
        Snackbar.make(findViewById(android.R.id.content), errorMessage, Snackbar.LENGTH_LONG)
                .setAction(getString(R.string.close).toUpperCase(), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                    }
                }).setActionTextColor(ContextCompat.getColor(this, android.R.color.holo_red_light)).show();
    }

    // A null response (request failed) is shown the same as an empty one
    private void showdata(int infoType, GetCustomerCarInfoResponse getCustomerCarInfoResponse) {
        // Each case switches between the detail layout and the info text and reads only the first
        // CarInfo entry. Cases 1 and 2 use EndDate, case 3 uses InspectionValidityDate, and any
        // other infoType changes nothing.
        switch (infoType) {
            case 1: {
                if (getCustomerCarInfoResponse == null || getCustomerCarInfoResponse.CarInfo.size() == 0) {
                    v.LinearLayoutInsurance.setVisibility(View.GONE);
                    v.TextViewInsuranceInfo.setVisibility(View.VISIBLE);
                    v.TextViewInsuranceInfo.setText(getString(R.string.NoInfoAvailable));
                } else {
                    v.LinearLayoutInsurance.setVisibility(View.VISIBLE);
                    v.TextViewInsuranceInfo.setVisibility(View.GONE);
                    // String.valueOf turns a null EndDate into the text "null" before it reaches
                    // the formatting helpers.
                    String date = String.valueOf(getCustomerCarInfoResponse.CarInfo.get(0).EndDate);
                    v.TextViewInsuranceDate.setText(String.valueOf(OneUtils.getOnlyDateFormatted(date)));
                    // Days remaining come from OneUtils relative to today; appending "" turns the
                    // number into a String for setText.
                    v.TextViewInsuranceLeftDay.setText(OneUtils.dayDiffOneFromToday(date) + "");
                }
                break;
            }
            case 2: {
                if (getCustomerCarInfoResponse == null || getCustomerCarInfoResponse.CarInfo.size() == 0) {
                    v.LinearLayoutCarInsurance.setVisibility(View.GONE);
                    v.TextViewCarInsuranceInfo.setVisibility(View.VISIBLE);
                    v.TextViewCarInsuranceInfo.setText(getString(R.string.NoInfoAvailable));
                } else {
                    v.LinearLayoutCarInsurance.setVisibility(View.VISIBLE);
                    v.TextViewCarInsuranceInfo.setVisibility(View.GONE);
                    String date = String.valueOf(getCustomerCarInfoResponse.CarInfo.get(0).EndDate);
                    v.TextViewCarInsuranceDate.setText(String.valueOf(OneUtils.getOnlyDateFormatted(date)));
                    v.TextViewCarInsuranceLeftDay.setText(OneUtils.dayDiffOneFromToday(date) + "");
                }
                break;
            }
            case 3: {
                if (getCustomerCarInfoResponse == null || getCustomerCarInfoResponse.CarInfo.size() == 0) {
                    v.LinearLayoutCarMaintenance.setVisibility(View.GONE);
                    v.TextViewCarMaintenanceInfo.setVisibility(View.VISIBLE);
                    v.TextViewCarMaintenanceInfo.setText(getString(R.string.NoInfoAvailable));
                } else {
                    v.LinearLayoutCarMaintenance.setVisibility(View.VISIBLE);
                    v.TextViewCarMaintenanceInfo.setVisibility(View.GONE);
                    // The maintenance card shows the inspection validity date rather than an end
                    // date.
                    String date = String.valueOf(getCustomerCarInfoResponse.CarInfo.get(0).InspectionValidityDate);
                    v.TextViewCarMaintenanceDate.setText(String.valueOf(OneUtils.getOnlyDateFormatted(date)));
                    v.TextViewCarMaintenanceLeftDay.setText(OneUtils.dayDiffOneFromToday(date) + "");
                }
                break;
            }

        }
    }

    /**
     * Looks up every view into the holder, then gives the three detail layouts listeners that set
     * the reminder type and open the target screen without a "Type" extra or flags, unlike the row
     * listeners.
     */
    private void InitViews() {
        v = new ViewHolder();

        v.LinearLayoutInsuranceMaster = (LinearLayout) findViewById(R.id.LinearLayoutInsuranceMaster);
        v.TextViewInsuranceInfo = (TextView) findViewById(R.id.TextViewInsuranceInfo);
        v.LinearLayoutInsurance = (LinearLayout) findViewById(R.id.LinearLayoutInsurance);
        v.TextViewInsuranceDate = (TextView) findViewById(R.id.TextViewInsuranceDate);
        v.TextViewInsuranceLeftDay = (TextView) findViewById(R.id.TextViewInsuranceLeftDay);
        v.LinearLayoutCarInsuranceMaster = (LinearLayout) findViewById(R.id.LinearLayoutCarInsuranceMaster);
        v.TextViewCarInsuranceInfo = (TextView) findViewById(R.id.TextViewCarInsuranceInfo);
        v.LinearLayoutCarInsurance = (LinearLayout) findViewById(R.id.LinearLayoutCarInsurance);
        v.TextViewCarInsuranceDate = (TextView) findViewById(R.id.TextViewCarInsuranceDate);
        v.TextViewCarInsuranceLeftDay = (TextView) findViewById(R.id.TextViewCarInsuranceLeftDay);
        v.LinearLayoutCarMaintenanceMaster = (LinearLayout) findViewById(R.id.LinearLayoutCarMaintenanceMaster);
        v.TextViewCarMaintenanceInfo = (TextView) findViewById(R.id.TextViewCarMaintenanceInfo);
        v.LinearLayoutCarMaintenance = (LinearLayout) findViewById(R.id.LinearLayoutCarMaintenance);
        v.TextViewCarMaintenanceDate = (TextView) findViewById(R.id.TextViewCarMaintenanceDate);
        v.TextViewCarMaintenanceLeftDay = (TextView) findViewById(R.id.TextViewCarMaintenanceLeftDay);

        v.TextViewActivityTitle = (TextView) findViewById(R.id.TextViewActivityTitle);

        // Taps on the detail block itself, as opposed to its enclosing row, land here.
        v.LinearLayoutInsurance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tpConfig.setReminderType(1);
                startActivity(new Intent(ReminderActivity.this, KaskoActivity.class));
            }
        });

        v.LinearLayoutCarInsurance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tpConfig.setReminderType(2);
                startActivity(new Intent(ReminderActivity.this, KaskoActivity.class));
            }
        });

        v.LinearLayoutCarMaintenance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tpConfig.setReminderType(3);
                // Type 3 goes to CarInfoActivity instead of KaskoActivity.
                startActivity(new Intent(ReminderActivity.this, CarInfoActivity.class));
            }
        });
    }

    /**
     * Public with a single View parameter, the signature Android requires for an android:onClick
     * handler named in a layout. It sets type 1 like the row listener but without the
     * CLEAR_TOP/SINGLE_TOP flags.
     */
    public void InsuranceClick(View view) {
        Intent intent = new Intent(ReminderActivity.this, KaskoActivity.class);
        tpConfig.setReminderType(1);
        Type = "1";
        intent.putExtra("Type", Type);
        startActivity(intent);
    }

    /**
     * Same as InsuranceClick but for reminder type 2.
     */
    public void CarInsuranceClick(View view) {
        Intent intent = new Intent(ReminderActivity.this, KaskoActivity.class);
        tpConfig.setReminderType(2);
        Type = "2";
        intent.putExtra("Type", Type);
        startActivity(intent);
    }

    /**
     * Sets type 3 and opens CarInfoActivity, built here from the application context rather than
     * the activity.
     */
    public void MaintenanceClick(View view) {
        Intent intent = new Intent(getApplicationContext(), CarInfoActivity.class);
        tpConfig.setReminderType(3);
        Type = "3";
        intent.putExtra("Type", Type);
        startActivity(intent);
    }

    /**
     * Static nested class, so it holds no reference to the activity. Each card has a Master row, a
     * detail layout, an Info text, a Date and a LeftDay text.
     */
    private static class ViewHolder {
        LinearLayout LinearLayoutInsuranceMaster;
        LinearLayout LinearLayoutInsurance;
        LinearLayout LinearLayoutCarInsuranceMaster;
        LinearLayout LinearLayoutCarInsurance;
        LinearLayout LinearLayoutCarMaintenanceMaster;
        LinearLayout LinearLayoutCarMaintenance;

        TextView TextViewInsuranceInfo;
        TextView TextViewCarInsuranceInfo;
        TextView TextViewCarMaintenanceInfo;

        TextView TextViewInsuranceDate;
        TextView TextViewInsuranceLeftDay;
        TextView TextViewCarInsuranceDate;
        TextView TextViewCarInsuranceLeftDay;
        TextView TextViewCarMaintenanceDate;
        TextView TextViewCarMaintenanceLeftDay;

        TextView TextViewActivityTitle;
    }
}
