/*
 * Shows one fuel station's details and the recommended fuel prices for its city and town. onCreate
 * rebuilds a MerchantInfo and GeoLocation from intent extras and fills the text views through the
 * ViewHolder that InitViews creates. It then subscribes to the user controller's recommended-price
 * stream and observes on the main thread, so onNext can bind a PriceAdapter to the list. Stream
 * errors go to showMessage as a snackbar. The toolbar route action opens
 * NavigationSelectorFragment with the stored coordinates.
 */
package com.dorvarel.turkpetrol;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvarel.turkpetrol.api.GeoLocation;
import com.dorvarel.turkpetrol.api.MerchantInfo;
import com.dorvarel.turkpetrol.config.TPConfig;
import com.dorvarel.turkpetrol.controller.UserController;
import com.dorvarel.turkpetrol.model.RecommendedPrice;
import com.dorvarel.turkpetrol.utils.OneUtils;
import com.dorvarel.turkpetrol.utils.cAppCompatActivity;

import java.util.List;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;

public class StationInfoActivity extends cAppCompatActivity {

    private ProgressDialog progress;
    private ViewHolder views;
    private TPConfig tpConfig;
    private MerchantInfo merchantInfo;
    private UserController userController;
    /**
     * Filled from the "Distance" extra; Bundle.getFloat yields 0 when the key is absent, so the
     * screen then shows 0.00 km.
     */
    private float Distance = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_station_info);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        OneUtils.colorizeToolbar(getApplicationContext(), toolbar);
        OneUtils.colorizeStatusBar(getApplicationContext(), getWindow());
        tpConfig = TPConfig.getInstance(getApplicationContext());
        userController = UserController.getInstance(getApplicationContext());

        // These key names must match the putExtra calls made by the station list's row click;
        // string extras absent from the bundle come back null.
        Bundle bundle = getIntent().getExtras();
        merchantInfo = new MerchantInfo();
        merchantInfo.MerchantName = bundle.getString("MerchantName");
        merchantInfo.MerchantAddress = bundle.getString("MerchantAddress");
        merchantInfo.MerchantCode = bundle.getString("MerchantCode");
        merchantInfo.ContactNumber = bundle.getString("ContactNumber");
        merchantInfo.Brand = bundle.getString("Brand");
        merchantInfo.MCC = bundle.getString("MCC");
        merchantInfo.CityCode = bundle.getString("CityCode");
        merchantInfo.CountryCode = bundle.getString("CountryCode");
        merchantInfo.TownCode = bundle.getString("TownCode");
        // The coordinates are kept on the MerchantInfo so the toolbar route action can read them
        // later when it builds the navigation fragment's arguments.
        GeoLocation geoLocation = new GeoLocation();
        geoLocation.Latitude = bundle.getFloat("Latitude");
        geoLocation.Longitude = bundle.getFloat("Longitude");
        merchantInfo.GeoLocation = geoLocation;
        Distance = bundle.getFloat("Distance");

        // Must run before the setText calls below, because it is what creates the views holder
        // they dereference.
        InitViews();

        views.TextViewMerchantName.setText(merchantInfo.MerchantName);
        views.TextViewPhoneNumber.setText(merchantInfo.ContactNumber);
        views.TextViewAddress.setText(merchantInfo.MerchantAddress);
        // Precision 2 with the default locale, so a distance of 3.456 shows as "3.46 km", possibly
        // with a comma as the decimal separator.
        views.TextViewDistance.setText(String.format("%.02f", Distance) + " km");
        views.TextViewActivityTitle.setText(getString(R.string.stations_nearby));

        // observeOn moves the callbacks to the main thread, which onNext and onError need because
        // both touch views.
        userController.getRecommendedPrices(merchantInfo.CityCode, merchantInfo.TownCode).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<List<RecommendedPrice>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                showMessage(e.getMessage());
            }

            @Override
            public void onNext(List<RecommendedPrice> recommendedPrices) {
                // Each emitted list gets a fresh adapter, so a later emission replaces the rows
                // rather than appending to them.
                PriceAdapter adapter = new PriceAdapter(StationInfoActivity.this, recommendedPrices);
                views.ListViewPrices.setAdapter(adapter);
            }
        });


    }

    /**
     * String.valueOf keeps the log call working when the throwable had no message. The CLOSE
     * action's listener does nothing itself, because tapping a Snackbar action already dismisses
     * it.
     */
    private void showMessage(String errorMessage) {
        Log.d(this.getClass().getSimpleName(), String.valueOf(errorMessage));
        Snackbar.make(findViewById(android.R.id.content), errorMessage, Snackbar.LENGTH_LONG)
                .setAction(getString(R.string.close).toUpperCase(), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                    }
                }).setActionTextColor(getResources().getColor(android.R.color.holo_red_light)).show();
    }

    private void InitViews() {
        views = new ViewHolder();
        views.TextViewPhoneNumber = (TextView) findViewById(R.id.TextViewPhoneNumber);
        views.TextViewMerchantName = (TextView) findViewById(R.id.TextViewMerchantName);
        views.TextViewDistance = (TextView) findViewById(R.id.TextViewDistance);
        views.TextViewAddress =(TextView) findViewById(R.id.TextViewAddress);
        views.ListViewPrices = (ListView) findViewById(R.id.ListViewPrices);
        views.TextViewActivityTitle = (TextView) findViewById(R.id.TextViewActivityTitle);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The "Save" label is cleared right away, so the item appears only as the route icon,
        // always shown in the toolbar.
        final MenuItem item = menu.add("Save");
        item.setTitle("");
        item.setIcon(R.drawable.route2);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {

                NavigationSelectorFragment navigationSelectorFragment = new NavigationSelectorFragment();
                Bundle args = new Bundle();
                // Uses the same "longtitude" and "latitude" keys as the list screen's route icon,
                // so the fragment receives coordinates the same way from both screens.
                args.putFloat("longtitude", merchantInfo.GeoLocation.Longitude);
                args.putFloat("latitude", merchantInfo.GeoLocation.Latitude);
                navigationSelectorFragment.setArguments(args);
                FragmentManager fm = getSupportFragmentManager();
                navigationSelectorFragment.show(fm, "ss");
                return true;

            }
        });
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the up arrow is handled, and it closes the screen; true is returned for every item,
        // so no selection is passed on.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return true;
    }

    private static class ViewHolder {
        TextView TextViewMerchantName;
        TextView TextViewPhoneNumber;
        TextView TextViewDistance;
        TextView TextViewAddress;
        ListView ListViewPrices;
        TextView TextViewActivityTitle;
    }

    /**
     * The resource id -1 is never used, because getView inflates its own row layout. getCount
     * reads the same list that was handed to the superclass.
     */
    private class PriceAdapter extends ArrayAdapter<RecommendedPrice> {
        private final Context context;
        private final List<RecommendedPrice> values;

        public PriceAdapter(Context context, List<RecommendedPrice> values) {
            super(context, -1, values);
            this.context = context;
            this.values = values;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A fresh row is inflated on every call, and convertView is not reused.
            View rowView = inflater.inflate(R.layout.listview_stationprice, parent, false);
            TextView TextViewProduct = (TextView) rowView.findViewById(R.id.TextViewProduct);
            TextViewProduct.setText(values.get(position).ProductName);
            TextView TextViewPrice = (TextView) rowView.findViewById(R.id.TextViewPrice);
            // The stored price is divided by 1000 and printed with three decimals, so a value of
            // 25490 shows as "25.490 TL". The width of 2 never pads, since the output is always
            // longer.
            TextViewPrice.setText(String.format("%2.3f", (Float.valueOf(values.get(position).RecommendedPrice) / 1000)) + " TL");
            // The tag is keyed by the layout id and holds the row's RecommendedPrice item.
            rowView.setTag(R.layout.listview_stationprice, values.get(position));
            return rowView;
        }

        @Override
        public int getCount() {
            return values.size();
        }
    }
}
