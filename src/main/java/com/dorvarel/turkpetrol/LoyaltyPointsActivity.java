/*
 * Shows the loyalty id passed in the launching intent and a list of loyalty point transactions
 * fetched with the session id stored in TPConfig. The request runs on an IO thread and delivers
 * its list on the main thread. There, PointAdapter binds each transaction to a row: merchant and
 * time, campaign details, amounts in TL and points. Each row is coloured by whether its response
 * description equals the localized success text. A progress dialog covers the load and is
 * dismissed on both result and error.
 */
package com.dorvarel.turkpetrol;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvarel.turkpetrol.api.GetLoyaltyPointTransResponse;
import com.dorvarel.turkpetrol.config.TPConfig;
import com.dorvarel.turkpetrol.controller.UserController;
import com.dorvarel.turkpetrol.utils.OneUtils;
import com.dorvarel.turkpetrol.utils.cAppCompatActivity;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class LoyaltyPointsActivity extends cAppCompatActivity {

    UserController userController;
    ViewHolder v;
    ProgressDialog progress;
    TPConfig tpConfig;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loyalty_points);

        userController = UserController.getInstance(getApplicationContext());
        tpConfig = TPConfig.getInstance(getApplicationContext());

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Colorize status & title text bars
        OneUtils.colorizeToolbar(getApplicationContext(), toolbar);
        OneUtils.colorizeStatusBar(getApplicationContext(), getWindow());

        InitViews();

        // The launching intent must carry extras with a LoyaltyID string; otherwise getExtras
        // returns null and this line throws.
        String loyaltyId = getIntent().getExtras().getString("LoyaltyID");
        v.TextViewLoyaltID.setText(loyaltyId);
        v.TextViewActivityTitle.setText(R.string.loyalty_transactions);

        LoadTransactions();
    }

    private void LoadTransactions() {

        // Dismissed in onNext or onError; on error nothing else is shown and the list stays empty.
        progress = ProgressDialog.show(this, null, getString(R.string.Loading), true);

        String PspCode = "TPP000000000000000";
        // This is the session id saved at login, and it is empty if the last login attempt failed.
        String OCSSId = tpConfig.getSessionId();
        userController.getLoyaltyPoints(PspCode, OCSSId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<GetLoyaltyPointTransResponse>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        progress.dismiss();
                    }

                    @Override
                    public void onNext(List<GetLoyaltyPointTransResponse> getLoyaltyPointTransResponses) {
                        // The delivered list replaces any adapter already set.
                        PointAdapter adapter = new PointAdapter(LoyaltyPointsActivity.this, getLoyaltyPointTransResponses);
                        v.listViewLoyaltyPoints.setAdapter(adapter);
                        progress.dismiss();
                    }
                });
    }

    private static class ViewHolder {
        TextView TextViewLoyaltID;
        ListView listViewLoyaltyPoints;



        TextView TextViewActivityTitle;
    }

    private void InitViews(){
        v = new ViewHolder();
        v.TextViewLoyaltID = (TextView) findViewById(R.id.TextViewLoyaltID);
        v.listViewLoyaltyPoints = (ListView) findViewById(R.id.listViewLoyaltyPoints);

        v.TextViewActivityTitle = (TextView) findViewById(R.id.TextViewActivityTitle);
    }

    private class PointAdapter extends ArrayAdapter<GetLoyaltyPointTransResponse> {
        private final Context context;
        private final List<GetLoyaltyPointTransResponse> values;

        public PointAdapter(Context context, List<GetLoyaltyPointTransResponse> values) {
            // The -1 resource id is never used because getView inflates its own row layout.
            super(context, -1, values);
            this.context = context;
            this.values = values;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View view = convertView;

            // Rows are recycled, so each field below is set on every path (visibility both ways,
            // colour in both branches), or a row would keep values from an earlier item.
            if(convertView == null){
                LayoutInflater inflater = (LayoutInflater)
                        context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.listview_loyaltypoint_item, parent, false);
            }

            TextView TextViewMerchantName = (TextView) view.findViewById(R.id.TextViewMerchantName);
            TextView TextViewTransactionDate = (TextView) view.findViewById(R.id.TextViewTransactionDate);
            TextView TextViewCampCode = (TextView) view.findViewById(R.id.TextViewCampCode);
            TextView TextViewCampTypeText = (TextView) view.findViewById(R.id.TextViewCampTypeText);
            TextView TextViewCampTypeValue = (TextView) view.findViewById(R.id.TextViewCampTypeValue);
            TextView TextViewTransAmount = (TextView) view.findViewById(R.id.TextViewTransAmount);
            TextView TextViewBenefitAmount = (TextView) view.findViewById(R.id.TextViewBenefitAmount);
            TextView TextViewPointUsed = (TextView) view.findViewById(R.id.TextViewPointUsed);



            final GetLoyaltyPointTransResponse pointTransResponse = getItem(position);
            if(pointTransResponse != null){

                TextViewMerchantName.setText(pointTransResponse.MerchantName);
                TextViewPointUsed.setText(String.valueOf(pointTransResponse.PointAmount));

                String dateStr = "";
                try{
                    // ReqDate is parsed as yyyyMMdd and reformatted as day, short month name and
                    // year in the default locale; if parsing throws, the date text stays empty.
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
                    Date date = dateFormat.parse(pointTransResponse.ReqDate);

                    dateFormat = new SimpleDateFormat("dd MMM yyyy");
                    dateStr = dateFormat.format(date);

                    // ReqTime is packed as HHmmss
                    int time = pointTransResponse.ReqTime;
                    // For ReqTime 143005: 143005 / 10000 = 14 hours, 143005 % 10000 = 3005 and
                    // 3005 / 100 = 30 minutes, 143005 % 100 = 5 seconds, giving 14:30:05.
                    int min = time % 10000;
                    dateStr = String.format("%s, %02d:%02d:%02d", dateStr, time / 10000, min / 100, time % 100);
                }catch (Exception e){
                    e.printStackTrace();
                }

                TextViewTransactionDate.setText(dateStr);

                // An empty campaign code hides the type label and value with INVISIBLE, which
                // keeps their space in the row; CampaignCode must be non-null here.
                if(pointTransResponse.CampaignCode.length() == 0){
                    TextViewCampTypeText.setVisibility(View.INVISIBLE);
                    TextViewCampTypeValue.setVisibility(View.INVISIBLE);
                    TextViewCampCode.setText("");
                }else {
                    TextViewCampCode.setText(pointTransResponse.CampaignCode);

                    TextViewCampTypeText.setVisibility(View.VISIBLE);
                    TextViewCampTypeValue.setVisibility(View.VISIBLE);
                    // BenefitType 0 shows no text, 1 shows the discount string and any other value
                    // shows the point string.
                    TextViewCampTypeValue.setText(
                            pointTransResponse.BenefitType == 0 ? "" : pointTransResponse.BenefitType == 1 ? getString(R.string.discount) : getString(R.string.point));
                }

                DecimalFormat decimalFormat = new DecimalFormat("#,##0.00");
                // MonetaryAmount is in hundredths, so 123456 becomes 1,234.56 TL with English
                // separators, since DecimalFormat follows the default locale.
                TextViewTransAmount.setText(decimalFormat.format(((float)pointTransResponse.MonetaryAmount / 100)) + " TL");
                // For BenefitType 2 the shown amount is BenefitAmount in hundredths, e.g. 250
                // shows 2.50 TL; types other than 1 and 2 show a fixed 0,00 without the TL suffix.
                if(pointTransResponse.BenefitType == 1){
                    TextViewBenefitAmount.setText(decimalFormat
                            .format(((double)pointTransResponse.MonetaryAmount / (100 - pointTransResponse.BenefitAmount)) / 100) + " TL");
                }else if(pointTransResponse.BenefitType == 2) {
                    //Gelen tutar = 1000 --> 10 puan
                    TextViewBenefitAmount.setText(decimalFormat.format((((double)pointTransResponse.BenefitAmount / 100))) + " TL");
                }else{
                    TextViewBenefitAmount.setText("0,00");
                }
                TextViewPointUsed.setText(decimalFormat.format(pointTransResponse.PointAmount));

                // Green marks a transaction whose ResponseDescription equals the localized success
                // string, red any other; ResponseDescription must be non-null.
                if (pointTransResponse.ResponseDescription.equals(getString(R.string.success))) {
                    TextViewMerchantName.setTextColor(Color.parseColor("#008000"));
                    TextViewTransactionDate.setTextColor(Color.parseColor("#008000"));
                } else {
                    TextViewMerchantName.setTextColor(Color.parseColor("#D52525"));
                    TextViewTransactionDate.setTextColor(Color.parseColor("#D52525"));
                }


            } //not null

            return view;
        }
    }
}
