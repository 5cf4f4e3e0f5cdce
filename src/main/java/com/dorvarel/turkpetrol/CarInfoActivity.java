/*
 * Shows and edits one vehicle's details for the plate found in the user's assets, in one of two
 * modes chosen by TPConfig's reminder type. onCreate binds the views, prepares the date pickers
 * and starts GetPlate. GetPlate's result triggers Getdata, which fills the form either from the
 * server or from the "Data" intent extra. With reminder type 3, save and delete write the record
 * to the server through AddUpdateDelete and then schedule or cancel a maintenance alarm. With any
 * other type, save only packs the form into a JSON "result" extra for the calling activity. Dates
 * are shown as dd-MM-yyyy text and stored as yyyyMMdd numbers.
 */
package com.dorvarel.turkpetrol;

import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvarel.turkpetrol.api.Asset;
import com.dorvarel.turkpetrol.api.CarInfo;
import com.dorvarel.turkpetrol.api.GetAssetsResponse;
import com.dorvarel.turkpetrol.api.GetCustomerCarInfoResponse;
import com.dorvarel.turkpetrol.api.OneResponse;
import com.dorvarel.turkpetrol.config.TPConfig;
import com.dorvarel.turkpetrol.controller.UserController;
import com.dorvarel.turkpetrol.utils.OneUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;

public class CarInfoActivity extends AppCompatActivity {
    /**
     * Formats picked dates as dd-MM-yyyy; both save paths depend on this fixed layout because they
     * pick the digits out by position.
     */
    private SimpleDateFormat dateFormatter;
    private DatePickerDialog fromDatePickerDialog;
    private DatePickerDialog endDatePickerDialog;
    ProgressDialog progress;
    /**
     * The record being edited. Null means nothing is loaded, which makes a maintenance save an add
     * ("A") rather than an update ("U").
     */
    private CarInfo carInfo;
    /**
     * Set by GetPlate's result and sent with every server request; it stays null until that call
     * finds a matching asset.
     */
    private String Plate;
    private TPConfig tpConfig;
    private UserController userController;
    ViewHolder v;
    /**
     * Used as the PendingIntent request code, so every schedule and cancel from this screen
     * addresses the same single alarm.
     */
    private int CARMAINTANANCE_ALARM_ID = 78905;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_info);

        // Must run before anything else touches v, because every later step reads its views
        // through this holder.
        InitViews();

        dateFormatter = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        OneUtils.colorizeToolbar(getApplicationContext(), toolbar);
        OneUtils.colorizeStatusBar(getApplicationContext(), getWindow());

        this.userController = UserController.getInstance(getApplicationContext());
        this.tpConfig = TPConfig.getInstance(getApplicationContext());

        // Type 3 is the maintenance mode, which shows the extra section and the delete button and
        // saves to the server. Every other type is plain car info.
        if (tpConfig.getReminderType() == 3) {
            v.TextViewActivityTitle.setText(getString(R.string.CarMaintenance));
            v.LinearLayoutCarMaintenanceSection.setVisibility(View.VISIBLE);
            v.BtnDelete.setVisibility(View.VISIBLE);
        } else {
            v.LinearLayoutCarMaintenanceSection.setVisibility(View.GONE);
            v.BtnDelete.setVisibility(View.GONE);
            v.TextViewActivityTitle.setText(getString(R.string.CarInfo));
        }

        // GetPlate is asynchronous, so the form stays empty until the asset list and then the car
        // data arrive.
        setDateTimeField();
        GetPlate();

        v.BtnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View vi) {
                Log.d("***Type***", String.valueOf(tpConfig.getReminderType()));
                // Outside maintenance mode nothing is sent to the server; the form is copied into
                // carInfo and handed back to the caller.
                if (tpConfig.getReminderType() != 3) {
                    if (carInfo == null)
                        carInfo = new CarInfo();
                    carInfo.CarMark = v.EditTextCarBrand.getText().toString();
                    carInfo.CarType = v.EditTextCarType.getText().toString();
                    carInfo.CarColor = v.EditTextCarColor.getText().toString();
                    carInfo.CarModel = v.EditTextCarModel.getText().toString();
                    carInfo.SasiNo = v.EditTextVehicleIDNo.getText().toString();
                    carInfo.MotorNo = v.EditTextMotorNo.getText().toString();
                    carInfo.TramerNo = v.EditTextTramerNo.getText().toString();

                    String TrafficStartDate = v.EditTextTrafficStartDate.getText().toString();
                    String InspectionDate = v.EditTextInspectionDate.getText().toString();
                    // Only a full dd-MM-yyyy text is converted. Characters 6-9 give the year, 3-4
                    // the month and 0-1 the day, so DD-MM-YYYY becomes the number YYYYMMDD. Any
                    // other length keeps the previous value in carInfo.
                    if (TrafficStartDate.length() == 10) {
                        TrafficStartDate =
                                TrafficStartDate.substring(6, 10) +
                                        TrafficStartDate.substring(3, 5) +
                                        TrafficStartDate.substring(0, 2);
                        carInfo.TraficStartDate = Long.parseLong(TrafficStartDate);
                    }
                    if (InspectionDate.length() == 10) {
                        InspectionDate =
                                InspectionDate.substring(6, 10) +
                                        InspectionDate.substring(3, 5) +
                                        InspectionDate.substring(0, 2);
                        carInfo.InspectionValidityDate = Long.parseLong(InspectionDate);
                    }
                    // The caller reads the JSON form of carInfo from the "result" extra.
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("result", OneUtils.jsonToString(carInfo));
                    setResult(RESULT_OK, returnIntent);
                    finish();
                } else {
                    // A record that was loaded from the server or the intent is updated; otherwise
                    // a new one is added.
                    if (carInfo == null)
                        AddUpdateDelete("A");
                    else
                        AddUpdateDelete("U");
                }
            }
        });
        v.BtnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AskForDelete();
            }
        });
    }

    private void GetPlate() {
        this.userController.getAssets().observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<GetAssetsResponse>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                if (e.getMessage() != null)
                    Toast.makeText(CarInfoActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onNext(GetAssetsResponse getAssetsResponse) {
                // Only the first asset with IdentifierType "1" supplies the plate. If there is
                // none, Plate stays null and no car data is loaded. Errors from getAssets that
                // carry a message are shown in a toast.
                for (Asset asset : getAssetsResponse.AssetList) {
                    if (asset.IdentifierType.equals("1")) {
                        Plate = asset.Identifier;
                        v.TextViewPlateNo.setText(Plate);
                        Getdata(asset.Identifier);
                        break;
                    }
                }
            }
        });
    }

    private void Getdata(String Plate) {
        // The server is asked when in maintenance mode or when the caller passed no "Data" extra.
        // Otherwise the caller's JSON is used as it is and no request is made.
        if (tpConfig.getReminderType() == 3 || (!getIntent().hasExtra("Data"))) {
            this.userController.getCustomerCarInfo(tpConfig.getReminderType(), Plate).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<GetCustomerCarInfoResponse>() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {
                    // Failures here are only logged, which leaves the form empty and carInfo null.
                    e.printStackTrace();
                }

                @Override
                public void onNext(GetCustomerCarInfoResponse getCustomerCarInfoResponse) {
                    // Any RC other than 0 is ignored without a message.
                    if (getCustomerCarInfoResponse.RC == 0) {
                        showdata(getCustomerCarInfoResponse);
                    }
                }
            });
        } else {
            // In this branch carInfo comes from the intent, so a later save edits that same
            // object.
            carInfo = (CarInfo) OneUtils.jsonStringToObject(getIntent().getStringExtra("Data"), CarInfo.class);
            showdata(carInfo);
            Log.d("***Data***", getIntent().getStringExtra("Data"));
        }
    }

    private void showdata(GetCustomerCarInfoResponse getCustomerCarInfoResponse) {
        // Only the first returned record is used. An empty list keeps carInfo null and hides
        // delete, since there is nothing to delete.
        if (getCustomerCarInfoResponse.CarInfo.size() > 0) {
            carInfo = getCustomerCarInfoResponse.CarInfo.get(0);
            showdata(carInfo);
            if (tpConfig.getReminderType() == 3) {
                v.BtnDelete.setVisibility(View.VISIBLE);
            } else {
                v.BtnDelete.setVisibility(View.GONE);
            }
        } else {
            v.BtnDelete.setVisibility(View.GONE);
        }
    }

    private void showdata(CarInfo pCarInfo) {
        if (pCarInfo != null) {
            // A parse failure is only logged; that date stays null and its field empty.
            Date TraficStartDate = null, InspectionValidityDate = null;
            // format reads the stored yyyyMMdd number, and resultformat writes the dd-MM-yyyy text
            // that the save code reads back.
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
            SimpleDateFormat resultformat = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
            try {
                TraficStartDate = format.parse(String.valueOf(carInfo.TraficStartDate));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            try {
                InspectionValidityDate = format.parse(String.valueOf(carInfo.InspectionValidityDate));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            v.EditTextCarBrand.setText(pCarInfo.CarMark);
            v.EditTextCarType.setText(pCarInfo.CarType);
            v.EditTextCarColor.setText(pCarInfo.CarColor);
            v.EditTextCarModel.setText(pCarInfo.CarModel);
            v.EditTextVehicleIDNo.setText(pCarInfo.SasiNo);
            v.EditTextMotorNo.setText(pCarInfo.MotorNo);
            v.EditTextTrafficStartDate.setText(TraficStartDate == null ? "" : resultformat.format(TraficStartDate));
            v.EditTextInspectionDate.setText(InspectionValidityDate == null ? "" : resultformat.format(InspectionValidityDate));
            v.EditTextTramerNo.setText(pCarInfo.TramerNo);
        }
    }

    /**
     * Only the inspection date is required, and its text must have at least 10 characters.
     * AddUpdateDelete runs this check for deletes too, so a delete with an empty inspection date
     * is refused with a toast.
     */
    private boolean CheckInputs() {
        boolean valid = false;

        if (v.EditTextInspectionDate.getText().toString().length() < 10) {
            Toast.makeText(getApplicationContext(), R.string.Fill_required_fields, Toast.LENGTH_SHORT).show();
            v.EditTextInspectionDate.requestFocus();
        } else
            valid = true;
        return valid;
    }

    /**
     * The record is deleted only after the user confirms; "No" just closes the dialog.
     */
    private void AskForDelete() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Setting Dialog Title
        builder.setTitle(getString(R.string.Are_you_sure_for_deletion));
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                AddUpdateDelete("D");
            }
        });
        // Setting Negative "NO" Button
        builder.setNegativeButton(getString(R.string.No), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        // Showing Alert Message
        builder.show();
    }

    private void InitViews() {
        v = new ViewHolder();
        v.TextViewPlateNo = (TextView) findViewById(R.id.TextViewPlateNo);
        v.ImageViewRefresh = (ImageView) findViewById(R.id.ImageViewRefresh);
        v.EditTextCarBrand = (EditText) findViewById(R.id.EditTextCarBrand);
        v.EditTextCarType = (EditText) findViewById(R.id.EditTextCarType);
        v.EditTextCarColor = (EditText) findViewById(R.id.EditTextCarColor);
        v.EditTextCarModel = (EditText) findViewById(R.id.EditTextCarModel);
        v.EditTextVehicleIDNo = (EditText) findViewById(R.id.EditTextVehicleIDNo);
        v.EditTextMotorNo = (EditText) findViewById(R.id.EditTextMotorNo);
        v.EditTextTrafficStartDate = (EditText) findViewById(R.id.EditTextTrafficStartDate);
        v.EditTextTramerNo = (EditText) findViewById(R.id.EditTextTramerNo);
        v.EditTextInspectionDate = (EditText) findViewById(R.id.EditTextInspectionDate);
        v.LinearLayoutCarMaintenanceSection = (LinearLayout) findViewById(R.id.LinearLayoutCarMaintenanceSection);
        v.BtnSave = (Button) findViewById(R.id.BtnSave);
        v.BtnDelete = (TextView) findViewById(R.id.BtnDelete);
        v.TextViewActivityTitle = (TextView) findViewById(R.id.TextViewActivityTitle);
    }

    /**
     * OperationType is "A", "U" or "D". The form is copied into carInfo before the request, so
     * even a delete sends the current field values together with the plate.
     */
    private void AddUpdateDelete(String OperationType) {
        if (CheckInputs()) {
            FillUpdatedData();
            this.userController.createCustomerCarInfo(tpConfig.getReminderType(), OperationType, Plate, carInfo).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<OneResponse>() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {
                    e.printStackTrace();
                    // A record that was not added stays new, so the next save adds it again.
                    if (OperationType.equals("A")) carInfo = null;
                    Toast.makeText(CarInfoActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onNext(OneResponse oneResponse) {
                    // RC 0 means success, and the screen then closes.
                    if (oneResponse.RC == 0) {
                        Toast.makeText(getApplicationContext(), R.string.success, Toast.LENGTH_SHORT).show();
                        // On RC 0 the alarm is set from the inspection date, or cancelled for a
                        // delete. It uses the fixed id with FLAG_UPDATE_CURRENT, so a later save
                        // replaces the pending alarm instead of adding a second one.
                        setNotification(CARMAINTANANCE_ALARM_ID, carInfo.InspectionValidityDate, getApplicationContext(), getString(R.string.CarMaintenance), getString(R.string.Reminders), OperationType.equals("D"));
                        finish();
                    } else {
                        // Same reset as in onError, here for a non-zero RC; RCDesc is shown as the
                        // reason.
                        if (OperationType.equals("A")) carInfo = null;
                        Toast.makeText(getApplicationContext(), oneResponse.RCDesc, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    /**
     * Creates carInfo when none is loaded, so the request always has a record to send.
     */
    private void FillUpdatedData() {
        if (carInfo == null)
            carInfo = new CarInfo();

        String TraficStartDate = v.EditTextTrafficStartDate.getText().toString();
        String InspectionValidityDate = v.EditTextInspectionDate.getText().toString();
        // Same DD-MM-YYYY to YYYYMMDD digit reordering as the non-maintenance save; a text of any
        // other length leaves the stored date unchanged.
        if (TraficStartDate.length() == 10) {
            TraficStartDate =
                    TraficStartDate.substring(6, 10) +
                            TraficStartDate.substring(3, 5) +
                            TraficStartDate.substring(0, 2);
            carInfo.TraficStartDate = Long.parseLong(TraficStartDate);
        }
        if (InspectionValidityDate.length() == 10) {
            InspectionValidityDate =
                    InspectionValidityDate.substring(6, 10) +
                            InspectionValidityDate.substring(3, 5) +
                            InspectionValidityDate.substring(0, 2);
            carInfo.InspectionValidityDate = Long.parseLong(InspectionValidityDate);
        }

        carInfo.CarMark = v.EditTextCarBrand.getText().toString();
        carInfo.CarType = v.EditTextCarType.getText().toString();
        carInfo.CarColor = v.EditTextCarColor.getText().toString();
        carInfo.CarModel = v.EditTextCarModel.getText().toString();
        carInfo.SasiNo = v.EditTextVehicleIDNo.getText().toString();
        carInfo.MotorNo = v.EditTextMotorNo.getText().toString();
        carInfo.TramerNo = v.EditTextTramerNo.getText().toString();
        // These four fields are always sent empty from this screen and overwrite whatever the
        // loaded record held.
        carInfo.AcenteName = "";
        carInfo.AcenteNo = "";
        carInfo.NationalId = "";
        carInfo.PoliceNo = "";
    }

    /**
     * Tapping either date field opens its own picker, and the picked date is written back into
     * that field as dd-MM-yyyy.
     */
    private void setDateTimeField() {
        v.EditTextTrafficStartDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fromDatePickerDialog.show();
            }
        });
        v.EditTextInspectionDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                endDatePickerDialog.show();
            }
        });

        // Both pickers start on today's date, which is read once when the dialogs are built.
        Calendar newCalendar = Calendar.getInstance();
        fromDatePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar newDate = Calendar.getInstance();
                // monthOfYear is zero-based, like Calendar's month, so it passes through
                // unchanged.
                newDate.set(year, monthOfYear, dayOfMonth);
                v.EditTextTrafficStartDate.setText(dateFormatter.format(newDate.getTime()));
            }
        }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));

        endDatePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar newDate = Calendar.getInstance();
                newDate.set(year, monthOfYear, dayOfMonth);
                v.EditTextInspectionDate.setText(dateFormatter.format(newDate.getTime()));
            }
        }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
    }

    private void setNotification(int id, long date, Context context, String title, String message, boolean DeleteAlarm) {
        // date is encoded as yyyyMMdd; the reminder fires a week before it
        Calendar myAlarmDate = Calendar.getInstance();
        // Splits the number by division. date / 10000 is the year, (date / 100) % 100 is the month
        // (the -1 makes it zero-based for Calendar), and date % 100 is the day. The time is fixed
        // at 10:42:00 local time.
        myAlarmDate.set((int) (date / 10000),
                (int) (date / 100) % 100 - 1,
                (int) (date % 100),
                10, 42, 0);
        // Calendar carries the subtraction across month and year ends. For example, day 3 lands on
        // the 26th of a preceding 30-day month.
        myAlarmDate.add(Calendar.DAY_OF_MONTH, -7);

        setNotification(id, myAlarmDate, context, title, message, DeleteAlarm);
    }

    /**
     * The PendingIntent is keyed by id, so the same id always refers to the same alarm.
     * DeleteAlarm cancels that alarm; otherwise FLAG_UPDATE_CURRENT keeps the PendingIntent with
     * the new Title and Message extras and schedules it.
     */
    private void setNotification(int id, Calendar date, Context context, String title, String message, boolean DeleteAlarm) {
        AlarmManager alarmManager = (AlarmManager)
                this.getSystemService(Context.ALARM_SERVICE);
        final Intent _myIntent =
                new Intent(this, AlarmReceiver.class);
        _myIntent.putExtra("Title", title);
        _myIntent.putExtra("Message", message);

        // Cancelling matches the PendingIntent by request code and intent target while ignoring
        // extras, so the title and message need not equal the scheduled ones.
        if (DeleteAlarm) {
            final PendingIntent _myPendingIntent =
                    PendingIntent.getBroadcast(context, id, _myIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            alarmManager.cancel(_myPendingIntent);
        } else {
            final PendingIntent _myPendingIntent =
                    PendingIntent.getBroadcast(context, id, _myIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            // RTC_WAKEUP uses wall-clock time and wakes the device when the alarm is due.
            alarmManager.set(AlarmManager.RTC_WAKEUP, date.getTimeInMillis(), _myPendingIntent);
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        // Returns true for every item, so each one counts as handled even when it is not home.
        return true;
    }

    /**
     * Holds the views that InitViews looks up once, so later code does not search the layout
     * again.
     */
    private static class ViewHolder {
        TextView TextViewActivityTitle;
        TextView TextViewPlateNo;
        ImageView ImageViewRefresh;
        EditText EditTextCarBrand;
        EditText EditTextCarType;
        EditText EditTextCarColor;
        EditText EditTextCarModel;
        EditText EditTextVehicleIDNo;
        EditText EditTextMotorNo;
        EditText EditTextTrafficStartDate;
        EditText EditTextTramerNo;
        EditText EditTextInspectionDate;
        LinearLayout LinearLayoutCarMaintenanceSection;
        Button BtnSave;
        TextView BtnDelete;
    }
}
