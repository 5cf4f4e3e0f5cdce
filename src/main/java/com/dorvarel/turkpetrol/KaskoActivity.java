/*
 * Lets the user view, add, update or delete one insurance record for their vehicle, and schedules
 * a local reminder before that record ends. The stored reminder type picks which kind of insurance
 * is meant. On create it loads the user's assets and takes the first one with identifier type "1"
 * as the plate. It then requests the record for that plate and type, and showdata switches the
 * buttons between add mode and update/delete mode. Vehicle details come back from CarInfoActivity
 * through onActivityResult (request code 879) and are merged into the shared carInfo field.
 * FillUpdatedData completes carInfo from the form before AddUpdateDelete sends it, and after the
 * server accepts the change an alarm is set or cancelled and the screen closes.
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
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvarel.turkpetrol.api.Asset;
import com.dorvarel.turkpetrol.api.CarInfo;
import com.dorvarel.turkpetrol.api.GetAssetsResponse;
import com.dorvarel.turkpetrol.api.GetCustomerCarInfoResponse;
import com.dorvarel.turkpetrol.api.OneResponse;
import com.dorvarel.turkpetrol.config.TPConfig;
import com.dorvarel.turkpetrol.controller.UserController;
import com.dorvarel.turkpetrol.exceptionClass.OneRequestException;
import com.dorvarel.turkpetrol.utils.OneUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import rx.android.schedulers.AndroidSchedulers;

public class KaskoActivity extends AppCompatActivity {
    /**
     * Holds the view references bound once in InitViews; it must be filled before setDateTimeField
     * or any listener setup touches the views.
     */
    ViewHolder v;
    private UserController userController;
    /**
     * Loading dialog shared by GetPlate and Getdata; each call replaces it with a new dialog and
     * dismisses it in its own callbacks.
     */
    ProgressDialog progress;
    private TPConfig tpConfig;

    /**
     * Record being edited: the first record from the server, or one created empty by
     * FillUpdatedData or onActivityResult; it stays null until one of these runs.
     */
    private CarInfo carInfo;

    /**
     * Writes picker dates as dd-MM-yyyy, the 10-character shape that CheckInputs and
     * FillUpdatedData depend on.
     */
    private SimpleDateFormat dateFormatter;
    private DatePickerDialog fromDatePickerDialog;
    private DatePickerDialog endDatePickerDialog;

    /**
     * Request codes for the reminder PendingIntent: reminder type 1 uses 78903 and any other type
     * 78904, so each type keeps one alarm of its own.
     */
    private int INSURANCE_ALARM_ID = 78903;
    private int CARINSURANCE_ALARM_ID = 78904;
    /**
     * Set by showdata; onActivityResult reads it to decide whether the add button should come
     * back.
     */
    private boolean IsDataExist = false;
    /**
     * Plate of the first asset with identifier type "1"; it is null until GetPlate's response
     * arrives and is sent with every create, update or delete request.
     */
    private String  Plate;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kasko);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        OneUtils.colorizeToolbar(getApplicationContext(),toolbar);
        OneUtils.colorizeStatusBar(getApplicationContext(),getWindow());

        // Views must be bound before setDateTimeField, which attaches click listeners to the date
        // fields.
        InitViews();

        // The pattern must match the substring offsets in FillUpdatedData: day at 0-2, month at
        // 3-5, year at 6-10.
        dateFormatter = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
        setDateTimeField();

        userController = UserController.getInstance(getApplicationContext());
        tpConfig = TPConfig.getInstance(getApplicationContext());
        Log.d("***Type***",""+ tpConfig.getReminderType());
        // Reminder type 1 titles the screen as traffic insurance and any other value as car
        // insurance; the same value also selects the server record and the alarm id.
        if(tpConfig.getReminderType()==1)
            v.TextViewActivityTitle.setText(getString(R.string.TrafficInsurance));
        else
            v.TextViewActivityTitle.setText(getString(R.string.CarInsurance));

        // Starts the load chain: assets, then plate, then the record fetch in Getdata.
        GetPlate();

        // Add and update both go through AddUpdateDelete with operation codes "A" and "U"; delete
        // uses "D" only after AskForDelete confirms.
        v.BtnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AddUpdateDelete("A");
            }
        });

        v.TextViewUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AddUpdateDelete("U");
            }
        });

        v.BtnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AskForDelete();
            }
        });
    }



    @Override
    protected void onResume() {
        // Reads the reminder type again on every resume and replaces the click listeners set in
        // onCreate; the listeners read the type once more at click time.
        if(tpConfig.getReminderType()==1)
            v.TextViewActivityTitle.setText(getString(R.string.TrafficInsurance));
        else
            v.TextViewActivityTitle.setText(getString(R.string.CarInsurance));

        v.BtnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AddUpdateDelete("A");
                int alarmid;
                if(tpConfig.getReminderType()==1)
                    alarmid= INSURANCE_ALARM_ID;
                else
                    alarmid= CARINSURANCE_ALARM_ID;

            }
        });

        v.TextViewUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AddUpdateDelete("U");

                int alarmid;
                if(tpConfig.getReminderType()==1)
                    alarmid= INSURANCE_ALARM_ID;
                else
                    alarmid= CARINSURANCE_ALARM_ID;

            }
        });

        v.BtnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AskForDelete();
            }
        });

        super.onResume();
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Puts the current reminder type into the saved state under the same "Type" key used for
        // the CarInfoActivity extra.
        outState.putInt("Type",tpConfig.getReminderType());
        super.onSaveInstanceState(outState);
    }

    /**
     * Shows a loading dialog and fetches the user's assets, handling the result on the main
     * thread. If no asset has identifier type "1", Plate stays null and no record is fetched. A
     * nonzero RC shows the server's description instead.
     */
    private void GetPlate(){
        progress=ProgressDialog.show(this, null, getString(R.string.Loading), true);

        userController.getAssets().observeOn(AndroidSchedulers.mainThread()).subscribe(new rx.Observer<GetAssetsResponse>() {
            @Override
            public void onCompleted() {

            }
            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                // Server-side errors carry a response with a readable description; any other
                // failure shows the exception's own message.
                if(e instanceof OneRequestException){
                    OneResponse oneResponse = ((OneRequestException) e).getOneResponse();
                    showMessage(oneResponse.RCDesc);
                }else{
                    showMessage(e.getMessage());
                }
                progress.dismiss();
            }
            @Override
            public void onNext(GetAssetsResponse getAssetsResponse) {
                progress.dismiss();
                if(getAssetsResponse.RC==0) {
                    // Only the first matching asset is used; the loop stops once it has started
                    // Getdata for it.
                    for (Asset asset : getAssetsResponse.AssetList) {
                        if (asset.IdentifierType.equals("1")) {
                            Plate= asset.Identifier;
                            v.TextViewPlateNo.setText(Plate);
                            Getdata(asset.Identifier);
                            break;
                        }
                    }
                }
                else
                    showMessage(getAssetsResponse.RCDesc);
            }
        });
    }


    /**
     * Logs the message, then hides the soft keyboard if a view has focus so the snackbar stays
     * visible. The long snackbar's close action has an empty handler, so tapping it only dismisses
     * the bar.
     */
    private void showMessage(String errorMessage) {
        Log.d(getClass().getSimpleName(), String.valueOf(errorMessage));
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

        Snackbar.make(findViewById(android.R.id.content), errorMessage, Snackbar.LENGTH_LONG)
                .setAction(getString(R.string.close).toUpperCase(), new View.OnClickListener(){
                    @Override
                    public void onClick(View view) {

                    }
                }).setActionTextColor(ContextCompat.getColor(this,android.R.color.holo_red_light)).show();
    }

    /**
     * Loads the stored record for the plate and current reminder type. A request failure calls
     * showdata(null), which switches to add mode and prompts for vehicle details. A nonzero RC
     * only shows the message and leaves the buttons unchanged.
     */
    private void Getdata(String Plate){
        progress=ProgressDialog.show(this, null, getString(R.string.Loading), true);
        userController.getCustomerCarInfo(tpConfig.getReminderType(), Plate).observeOn(AndroidSchedulers.mainThread()).subscribe(new rx.Observer<GetCustomerCarInfoResponse>() {
            @Override
            public void onCompleted() {

            }
            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                if(e instanceof OneRequestException){
                    OneResponse oneResponse = ((OneRequestException) e).getOneResponse();
                    showMessage(oneResponse.RCDesc);
                }else{
                    showMessage(e.getMessage());
                }
                progress.dismiss();
                showdata(null);
            }
            @Override
            public void onNext(GetCustomerCarInfoResponse getCustomerCarInfoResponse) {
                progress.dismiss();
                if(getCustomerCarInfoResponse.RC==0) {
                    showdata(getCustomerCarInfoResponse);
                }
                else
                    showMessage(getCustomerCarInfoResponse.RCDesc);
            }
        });
    }


    /**
     * With at least one record, keeps the first one, fills the form and shows update and delete.
     * Otherwise it hides those two, shows add and asks the user to register vehicle details.
     */
    private void showdata(GetCustomerCarInfoResponse getCustomerCarInfoResponse){

        // A null response (request failed) is treated like "no data"
        if(getCustomerCarInfoResponse != null && getCustomerCarInfoResponse.CarInfo.size()>0) {
            IsDataExist= true;
            carInfo=getCustomerCarInfoResponse.CarInfo.get(0);

            // Server dates are yyyyMMdd numbers turned into text; they are reparsed and shown as
            // dd-MM-yyyy to match the picker format.
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
            SimpleDateFormat resultformat = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());

            Date startdate = null, enddate = null;
            // If parsing fails the dates stay null; formatting null then throws inside the second
            // try, so the date fields are left as they were.
            try {
                startdate = format.parse(String.valueOf(carInfo.StartDate));
                enddate = format.parse(String.valueOf(carInfo.EndDate));
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // An existing record means add mode is off: add is disabled and hidden, while update
            // and delete are enabled and shown.
            v.BtnAdd.setEnabled(false);
            v.BtnDelete.setEnabled(true);
            v.TextViewUpdate.setEnabled(true);

            v.BtnAdd.setVisibility(View.GONE);
            v.TextViewUpdate.setVisibility(View.VISIBLE);
            v.BtnDelete.setVisibility(View.VISIBLE);

            v.EditTextAgencyNo.setText(carInfo.AcenteNo);
            v.EditTextAgencyName.setText(carInfo.AcenteName);
            v.EditTextPolicyName.setText(carInfo.PoliceNo);
            v.EditTextNationalID.setText(carInfo.NationalId);

            try {
                v.EditTextStartDate.setText(resultformat.format(startdate));
                v.EditTextEndDate.setText(resultformat.format(enddate));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        else
        {
            IsDataExist= false;

            v.BtnAdd.setEnabled(true);
            v.BtnDelete.setEnabled(false);
            v.TextViewUpdate.setEnabled(false);

            v.BtnAdd.setVisibility(View.VISIBLE);
            v.TextViewUpdate.setVisibility(View.GONE);
            v.BtnDelete.setVisibility(View.GONE);
            // With no record the user is sent to enter vehicle details first.
            GotoCarInfo();
        }
    }


    /**
     * Shows an info dialog naming the plate that the user cannot cancel. OK opens CarInfoActivity
     * with the reminder type, plus the record as JSON when one exists, and waits for a result
     * under request code 879.
     */
    private void GotoCarInfo() {

        AlertDialog.Builder builder = new AlertDialog.Builder(KaskoActivity.this);
        String title = getString(R.string.register_carinformation, Plate);

        builder.setTitle(R.string.info);
        builder.setMessage(title);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                Intent i=new Intent(KaskoActivity.this, CarInfoActivity.class);
                i.putExtra("Type",tpConfig.getReminderType());
                if(carInfo!=null)
                    i.putExtra("Data", OneUtils.jsonToString(carInfo));
                startActivityForResult(i,879);

            }
        });
        builder.show();

    }


    /**
     * Fills the holder with every view on the screen. Tapping the plate image opens the same
     * vehicle-details screen as GotoCarInfo, with the same extras and request code.
     */
    private void InitViews() {
        v=new ViewHolder();
        v.TextViewPlateNo=(TextView) findViewById(R.id.TextViewPlateNo);
        v.ImageViewPlate=(ImageView) findViewById(R.id.ImageViewPlate);
        v.EditTextAgencyNo=(EditText) findViewById(R.id.EditTextAgencyNo);
        v.EditTextAgencyName=(EditText) findViewById(R.id.EditTextAgencyName);
        v.EditTextPolicyName=(EditText) findViewById(R.id.EditTextPolicyName);
        v.EditTextStartDate=(EditText) findViewById(R.id.EditTextStartDate);
        v.EditTextEndDate=(EditText) findViewById(R.id.EditTextEndDate);
        v.EditTextNationalID=(EditText) findViewById(R.id.EditTextNationalID);
        v.TextViewUpdate=(TextView) findViewById(R.id.TextViewUpdate);
        v.BtnAdd=(Button) findViewById(R.id.BtnAdd);
        v.BtnDelete=(Button) findViewById(R.id.BtnDelete);
        v.TextViewActivityTitle=(TextView) findViewById(R.id.TextViewActivityTitle);

        v.ImageViewPlate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("****Type****", String.valueOf(tpConfig.getReminderType()));
                Intent i=new Intent(KaskoActivity.this, CarInfoActivity.class);
                i.putExtra("Type",tpConfig.getReminderType());
                if(carInfo!=null) {
                    i.putExtra("Data", OneUtils.jsonToString(carInfo));
                }
                startActivityForResult(i,879);
            }
        });
    }

    /**
     * Each date field opens its own picker. Both pickers start at today's date and write the
     * chosen day back as dd-MM-yyyy. The dialogs are built right after the listeners are attached,
     * before any tap can reach them.
     */
    private void setDateTimeField() {

        v.EditTextStartDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fromDatePickerDialog.show();
            }
        });

        v.EditTextEndDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                endDatePickerDialog.show();
            }
        });

        Calendar newCalendar = Calendar.getInstance();
        fromDatePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar newDate = Calendar.getInstance();
                // monthOfYear is zero-based like Calendar's month, so it is passed through
                // unchanged.
                newDate.set(year, monthOfYear, dayOfMonth);
                v.EditTextStartDate.setText(dateFormatter.format(newDate.getTime()));
            }

        }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));

        endDatePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar newDate = Calendar.getInstance();
                newDate.set(year, monthOfYear, dayOfMonth);
                v.EditTextEndDate.setText(dateFormatter.format(newDate.getTime()));
            }

        }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * Plain holder for the screen's views, filled once by InitViews.
     */
    private static class ViewHolder {
        TextView TextViewPlateNo;
        ImageView ImageViewPlate;


        EditText EditTextAgencyNo;
        EditText EditTextAgencyName;
        EditText EditTextPolicyName;
        EditText EditTextStartDate;
        EditText EditTextEndDate;
        EditText EditTextNationalID;


        TextView TextViewUpdate;
        Button BtnAdd;
        Button  BtnDelete;

        TextView TextViewActivityTitle;
    }



    /**
     * Checks the end date, copies the form into carInfo and sends the record with operation code
     * A, U or D. On RC 0 it shows success, then sets the reminder alarm, or cancels it when the
     * code is D, and closes the screen. Otherwise it shows the server's description and stays
     * open.
     */
    private void AddUpdateDelete(String OperationType) {
        if(CheckInputs()) {
            FillUpdatedData();

            // Vehicle fields are null when details were never entered; they are sent as empty
            // strings instead.
            if(carInfo.CarColor==null) carInfo.CarColor="";
            if(carInfo.CarMark==null) carInfo.CarMark="";
            if(carInfo.CarModel==null) carInfo.CarModel="";
            if(carInfo.CarType==null) carInfo.CarType="";
            if(carInfo.TramerNo==null) carInfo.TramerNo="";
            if(carInfo.SasiNo==null) carInfo.SasiNo="";
            if(carInfo.MotorNo==null) carInfo.MotorNo="";

            userController.createCustomerCarInfo(tpConfig.getReminderType(), OperationType, Plate, carInfo).observeOn(AndroidSchedulers.mainThread()).subscribe(new rx.Observer<OneResponse>() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {
                    e.printStackTrace();
                    // A network failure only shows a toast; the screen stays open and no alarm is
                    // changed.
                    Toast.makeText(KaskoActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onNext(OneResponse oneResponse) {
                    // The reminder is scheduled, or cancelled for a delete, only after the server
                    // accepts the change, and then the screen closes.
                    if(oneResponse.RC==0) {
                        Toast.makeText(getApplicationContext(), R.string.success, Toast.LENGTH_SHORT).show();
                        int alarmid;
                        if(tpConfig.getReminderType()==1)
                            alarmid= INSURANCE_ALARM_ID;
                        else
                            alarmid= CARINSURANCE_ALARM_ID;

                        // The alarm title is the screen's current title, and its time is derived
                        // from carInfo.EndDate as set by FillUpdatedData.
                        setNotification(alarmid,carInfo.EndDate,getApplicationContext(),v.TextViewActivityTitle.getText().toString(),
                                getString(R.string.Reminders),OperationType.equals("D"));

                        finish();
                    }
                    else
                        Toast.makeText(getApplicationContext(), oneResponse.RCDesc, Toast.LENGTH_SHORT).show();
                }
            });

        }
    }


    /**
     * Only the end date is required, and it is judged by length alone. Fewer than 10 characters,
     * shorter than dd-MM-yyyy, shows a toast, focuses the field and returns false.
     */
    private boolean CheckInputs() {

        if (v.EditTextEndDate.getText().toString().length() < 10) {
            Toast.makeText(getApplicationContext(), R.string.Fill_required_fields, Toast.LENGTH_SHORT).show();
            v.EditTextEndDate.requestFocus();
        }
        else
        {
            return true;
        }
        return false;
    }


    /**
     * Asks for confirmation before deleting. Yes sends the delete request and also cancels the
     * alarm for the current reminder type at once, without waiting for the server. The cancel
     * matches on id and intent, so the date and title passed do not affect which alarm is removed.
     */
    private void AskForDelete() {
        AlertDialog.Builder builder = new AlertDialog.Builder(KaskoActivity.this);
        builder.setTitle(getString(R.string.Are_you_sure_for_deletion));
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                AddUpdateDelete("D");

                int alarmid;
                if(tpConfig.getReminderType()==1)
                    alarmid= INSURANCE_ALARM_ID;
                else
                    alarmid= CARINSURANCE_ALARM_ID;

                setNotification(alarmid,carInfo.EndDate,getApplicationContext(),getString(R.string.TrafficInsurance),
                        "",true);

            }
        });
        builder.setNegativeButton(getString(R.string.No), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // No just closes the dialog; nothing is sent.
                dialog.cancel();
            }
        });
        builder.show();
    }

    /**
     * Copies the form into carInfo and creates the object if it is absent. Each date is converted
     * only when its text has exactly 10 characters; otherwise the previous value in carInfo is
     * kept.
     */
    private void FillUpdatedData() {

        if(carInfo==null)
            carInfo=new CarInfo();

        String startdate=v.EditTextStartDate.getText().toString();
        String enddate=v.EditTextEndDate.getText().toString();

        // dd-MM-yyyy -> yyyyMMdd
        if(startdate.length()==10) {
            // Joins characters 6-9 (year), 3-4 (month) and 0-1 (day) into yyyyMMdd order before
            // parsing it as a long, the form the server and setNotification expect.
            startdate = startdate.substring(6, 10) + startdate.substring(3, 5) + startdate.substring(0, 2);
            carInfo.StartDate=Long.parseLong(startdate);
        }

        if(enddate.length()==10) {
            enddate = enddate.substring(6, 10) + enddate.substring(3, 5) + enddate.substring(0, 2);
            carInfo.EndDate=Long.parseLong(enddate);
        }

        carInfo.AcenteNo= v.EditTextAgencyNo.getText().toString();
        carInfo.AcenteName= v.EditTextAgencyName.getText().toString();
        carInfo.PoliceNo= v.EditTextPolicyName.getText().toString();
        carInfo.NationalId= v.EditTextNationalID.getText().toString();
    }


    /**
     * Accepts only request 879 with RESULT_OK. The "result" extra is a CarInfo as JSON, and only
     * its vehicle fields are copied, so the dates, agency and policy data already in carInfo are
     * kept. In add mode the add button is shown and enabled again.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == 879 && resultCode == RESULT_OK) {

            Log.d("***result***",data.getStringExtra("result"));
            CarInfo _carinfo=(CarInfo)OneUtils.jsonStringToObject(data.getStringExtra("result"),CarInfo.class);
            if(_carinfo!=null)
            {
                if(carInfo==null)
                    carInfo=new CarInfo();

                carInfo.CarMark= _carinfo.CarMark;
                carInfo.CarType=_carinfo.CarType;
                carInfo.CarColor= _carinfo.CarColor;
                carInfo.CarModel= _carinfo.CarModel;
                carInfo.SasiNo= _carinfo.SasiNo;
                carInfo.MotorNo= _carinfo.MotorNo;
                carInfo.TramerNo= _carinfo.TramerNo;
                if(!IsDataExist) {
                    v.BtnAdd.setEnabled(true);
                    v.BtnAdd.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    // date is yyyyMMdd; the alarm fires at 10:00 one week before it
    private void setNotification(int id,long date,Context context,String title,String message,boolean DeleteAlarm) {
        // For an 8-digit yyyyMMdd value, date/10000 gives the year, (date/100)%100 the month minus
        // 1 because Calendar months start at 0, and date%100 the day. The time is set to 10:00:00,
        // then seven days are subtracted, rolling back across month or year boundaries as needed.
        Calendar myAlarmDate = Calendar.getInstance();
        myAlarmDate.set((int)(date/10000), (int)((date / 100) % 100)-1, (int)(date % 100), 10, 0,0);
        myAlarmDate.add(Calendar.DATE,-7);

        setNotification(id,myAlarmDate,context,title,message,DeleteAlarm);
    }

    /**
     * Builds a broadcast intent to AlarmReceiver carrying the title and message; the request code
     * id is what keeps the two reminder types apart.
     */
    private void setNotification(int id,Calendar date,Context context,String title,String message,boolean DeleteAlarm) {
        AlarmManager alarmManager =(AlarmManager) getSystemService(Context.ALARM_SERVICE);

        Intent _myIntent = new Intent(KaskoActivity.this, AlarmReceiver.class);
        _myIntent.putExtra("Title",title);
        _myIntent.putExtra("Message",message);

        // With DeleteAlarm the alarm for this id is cancelled; otherwise the existing
        // PendingIntent is reused with its extras updated.
        if(DeleteAlarm){

            PendingIntent _myPendingIntent;
            // The same id with an equal Intent addresses the same PendingIntent, so the cancel
            // reaches the alarm set earlier for this reminder type.
            _myPendingIntent = PendingIntent.getBroadcast(context,id,
                    _myIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            alarmManager.cancel(_myPendingIntent);
        }
        else {
            PendingIntent _myPendingIntent = PendingIntent.getBroadcast( context, id, _myIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            // RTC_WAKEUP wakes the device at the wall-clock time. Setting again with the same id
            // and intent replaces the earlier alarm, and a time already past fires at once.
            alarmManager.set(AlarmManager.RTC_WAKEUP,date.getTimeInMillis(), _myPendingIntent);
        }
    }




    /**
     * Back simply closes the screen.
     */
    public void onBackPressed() {
        finish();
    }
    /**
     * Home/up closes the screen; every item is reported as handled by returning true.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return true;
    }
}
