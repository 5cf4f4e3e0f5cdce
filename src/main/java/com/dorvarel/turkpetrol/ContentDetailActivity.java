/*
 * Shows one content item that ContentActivity sends as a JSON string under "Data", titled by the
 * int extra "Type". FillData parses the item, loads its high-resolution image, and fills in its
 * title, dates and body. For Type 3 it also shows the dates and a station button; that button
 * converts the item's station list into ParcalebleMerchant objects and opens StationListActivity
 * with them.
 */
package com.dorvarel.turkpetrol;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dorvarel.turkpetrol.api.GetContentResponse;
import com.dorvarel.turkpetrol.api.stationList;
import com.dorvarel.turkpetrol.config.TPConfig;
import com.dorvarel.turkpetrol.controller.UserController;
import com.dorvarel.turkpetrol.model.ParcalebleMerchant;
import com.dorvarel.turkpetrol.model.ParcalebleMerchantList;
import com.dorvarel.turkpetrol.utils.OneUtils;
import com.dorvarel.turkpetrol.utils.cAppCompatActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ContentDetailActivity extends cAppCompatActivity {

    TPConfig tpConfig;
    /**
     * Read from the extras in onCreate; FillData uses it to decide whether the dates and the
     * station button appear.
     */
    int Type = 0;
    String strType;
    UserController userController;
    ViewHolder v;
    GetContentResponse content;
    ProgressDialog progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content_detail);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        OneUtils.colorizeToolbar(getApplicationContext(),toolbar);
        OneUtils.colorizeStatusBar(getApplicationContext(),getWindow());

        userController = UserController.getInstance(getApplicationContext());
        tpConfig = TPConfig.getInstance(getApplicationContext());

        InitViews();

        Bundle bundle = getIntent().getExtras();

        // getInt returns 0 when the key is missing, in which case no title case matches.
        Type= bundle.getInt("Type");

        switch (Type){
            case 3:
                v.TextViewActivityTitle.setText(R.string.campaigns);
                break;
            case 4:
                v.TextViewActivityTitle.setText(R.string.news);
                break;
            case 5:
                v.TextViewActivityTitle.setText(R.string.info);
                break;
        }

        FillData(bundle.getString("Data"));
    }

    private void FillData(String jsonStr) {

        // Parses the string from ContentActivity back into the same response class that was
        // serialized there.
        content= (GetContentResponse) OneUtils.jsonStringToObject(jsonStr,GetContentResponse.class);

        Glide.with(getApplicationContext())
                .load(content.ImageHiResURL)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(v.ImageViewImage);

        v.TextViewTitle.setText(content.Title);

        Date EndDate = null,StartDate = null;
        // String.valueOf turns each date value into text, which this parser reads in
        // yyyyMMddHHmmss form. The dates are then shown as day, short month name and year in the
        // default locale.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
        SimpleDateFormat finalformatter = new SimpleDateFormat("dd MMM yyyy");
        try {
            // Both parses share one try block. If EndDate fails, StartDate is never parsed and
            // both stay null; if only StartDate fails, the end date still shows.
            EndDate = formatter.parse(String.valueOf(content.EndDate));
            StartDate = formatter.parse(String.valueOf(content.StartDate));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // A missing or malformed date leaves its text empty.
        v.TextViewStartDate.setText(StartDate == null ? "" : finalformatter.format(StartDate) + " \u27a5 ");
        v.TextViewEndDate.setText(EndDate == null ? "" : finalformatter.format(EndDate) );
        v.TextViewBody.setText(content.Body);

        // Only Type 3 shows the date row and the station button; every other value hides both.
        if(Type==3){
            v.ButtonStatinList.setVisibility(View.VISIBLE);
            v.ButtonStatinList.setOnClickListener(ButtonStationList());
            v.linearLayoutDates.setVisibility(View.VISIBLE);
        } else {
            v.ButtonStatinList.setVisibility(View.GONE);
            v.linearLayoutDates.setVisibility(View.GONE);
        }
    }

    private View.OnClickListener ButtonStationList() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GotoStationActivity();
            }
        };
    }

    /**
     * Copies each station's coordinates, address, code, name, phone, city, country and town codes
     * into a ParcalebleMerchant, with 0f and empty strings for the remaining arguments. The
     * results are wrapped in a parcelable list sent under "data" with Type 3.
     */
    private void GotoStationActivity() {

        List<ParcalebleMerchant> merchantList = new ArrayList<>();
        for(stationList s : content.stationList){

            ParcalebleMerchant merchant = new ParcalebleMerchant(s.GeoLocation.Latitude,s.GeoLocation.Longitude,0f,"",
                    s.MerchantAddress,s.MerchantCode,s.MerchantName,s.ContactNumber,
                    s.CityCode,s.CountryCode,s.TownCode,"");

            merchantList.add(merchant);
        }
        ParcalebleMerchantList list = new ParcalebleMerchantList(merchantList);

        Intent intent = new Intent(ContentDetailActivity.this,  StationListActivity.class);

        Bundle bundle = new Bundle();
        bundle.putParcelable("data", list);
        bundle.putInt("Type", 3);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    private void InitViews() {

        v = new ViewHolder();

        v.ImageViewImage = (ImageView) findViewById(R.id.ImageViewImage);
        v.TextViewTitle = (TextView) findViewById(R.id.TextViewTitle);
        v.linearLayoutDates = (LinearLayout) findViewById(R.id.linearLayoutDates);
        v.TextViewStartDate = (TextView) findViewById(R.id.TextViewStartDate);
        v.TextViewEndDate = (TextView) findViewById(R.id.TextViewEndDate);
        v.TextViewBody = (TextView) findViewById(R.id.TextViewBody);
        v.ButtonStatinList = (Button) findViewById(R.id.ButtonStatinList);

        v.TextViewActivityTitle = (TextView) findViewById(R.id.TextViewActivityTitle);
    }

    private static class ViewHolder {
        TextView TextViewActivityTitle;
        ImageView ImageViewImage;
        TextView TextViewTitle;
        LinearLayout linearLayoutDates;
        TextView TextViewStartDate;
        TextView TextViewEndDate;
        TextView TextViewBody;
        Button ButtonStatinList;
    }
}
