/*
 * Lets the user pick a city and then a district from an expandable list, fetches the stations for
 * that pair and opens StationListActivity with them. Cities load once in onCreate into listcity,
 * and each city gets an empty child list in hashMap; expanding a group fetches that city's
 * districts and refills its list in place. The adapter reads the same listcity and hashMap
 * objects, so notifyDataSetChanged is enough to show new children. Clicking a child requests
 * stations and turns them into parcelable merchants, with a distance worked out from the location
 * passed in the launching intent, if there is one. Errors from any request are shown in a
 * Snackbar.
 */
package com.dorvarel.turkpetrol;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.dorvarel.turkpetrol.api.GetStationsResponse;
import com.dorvarel.turkpetrol.api.MerchantInfo;
import com.dorvarel.turkpetrol.config.TPConfig;
import com.dorvarel.turkpetrol.controller.UserController;
import com.dorvarel.turkpetrol.model.ParcalebleMerchant;
import com.dorvarel.turkpetrol.model.ParcalebleMerchantList;
import com.dorvarel.turkpetrol.model.TPKeyValue;
import com.dorvarel.turkpetrol.utils.OneUtils;
import com.dorvarel.turkpetrol.utils.cAppCompatActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class StationSearchActivity extends cAppCompatActivity {

    /**
     * Holds the two views found once in InitViews, so the handlers don't have to look them up
     * again.
     */
    private static class ViewHolder {
        ExpandableListView ExpandapleListViewCityList;
        TextView TextViewActivityTitle;
    }

    /**
     * Gives the group order for the adapter; it stays null until the city request delivers its
     * data.
     */
    private List<City> listcity;
    /**
     * City doesn't override equals or hashCode, so lookups only work with the same City instances
     * that are stored in listcity.
     */
    private HashMap<City, List<Province>> hashMap = new HashMap<>();
    ExpandListViewAdapter adapter;
    /**
     * -1 means that no group has been expanded yet.
     */
    private int lastExpandedPosition = -1;
    private TPConfig tpConfig;
    private UserController userController;
    /**
     * Set only when the launching intent carries both coordinates; otherwise it stays null and
     * every distance is 0.
     */
    private Location mLastLocation;
    /**
     * Keeps the latest station request so that onDestroy can unsubscribe it.
     */
    private Subscription subscription;

    private ViewHolder views;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_station_search);

        //Toolbar Action
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        OneUtils.colorizeToolbar(getApplicationContext(), toolbar);
        OneUtils.colorizeStatusBar(getApplicationContext(), getWindow());


        tpConfig = TPConfig.getInstance(getApplicationContext());
        userController = UserController.getInstance(getApplicationContext());

        // Must run before any use of views below.
        InitViews();

        views.TextViewActivityTitle.setText(R.string.search_station);


        // Asynchronous: the adapter is only attached when the city list arrives, so the list stays
        // empty until then.
        LoadCities();

        views.ExpandapleListViewCityList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {

                // Reloads the districts on every expansion, even for a group opened before; the
                // result arrives later and is shown through notifyDataSetChanged.
                LoadProvince(listcity.get(groupPosition).CityID);

                //Open selected and Close last
                if (lastExpandedPosition != -1
                        && groupPosition != lastExpandedPosition) {
                    views.ExpandapleListViewCityList.collapseGroup(lastExpandedPosition);
                }
                lastExpandedPosition = groupPosition;
            }
        });

        views.ExpandapleListViewCityList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            public boolean onChildClick(ExpandableListView parent, View v,
                                        int groupPosition, int childPosition, long id) {
                // Child 0 is the all-districts entry with an empty ProvinceID, so choosing it
                // sends an empty province code.
                City headerInfo = listcity.get(groupPosition);
                Province detailInfo = hashMap.get(headerInfo).get(childPosition);
                GotoStationListActivty(headerInfo.CityID, detailInfo.ProvinceID);
                // Returning false leaves the click unconsumed.
                return false;
            }
        });




    }

    /**
     * Sends zero for both coordinates and for the integer argument, and passes the city and
     * district codes. Work runs on the io scheduler and results come back on the main thread, so
     * onNext may touch views and start activities.
     */
    private void GotoStationListActivty(String CityCode, String ProvinceCode) {

        // Each click replaces the stored subscription with the new one.
        subscription = userController.getStations(0.0, 0.0, 0, CityCode, ProvinceCode)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new rx.Observer<GetStationsResponse>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        showMessage(e.getMessage());
                    }

                    @Override
                    public void onNext(GetStationsResponse getStationsResponse) {
                        GotoStationActivity(getStationsResponse.MerchantInfos);
                    }
                });
    }

    private void GotoStationActivity(List<MerchantInfo> list) {

        // An empty result only shows a message, and the user stays on this screen.
        if (list.size() == 0) {
            showMessage(getString(R.string.no_station_is_found_with_given_criterias));
        } else {

            // Both extras are needed; with only one of them, mLastLocation is not set here.
            if (getIntent().hasExtra("Latitude") && getIntent().hasExtra("Longitude")) {
                Bundle b = getIntent().getExtras();
                mLastLocation = new Location("ss");
                mLastLocation.setLongitude(b.getDouble("Longitude"));
                mLastLocation.setLatitude(b.getDouble("Latitude"));
            }

            List<ParcalebleMerchant> merchantList = new ArrayList<>();

            // Each MerchantInfo becomes one ParcalebleMerchant, kept in the same order.
            for (MerchantInfo merchantInfo : list) {

                //Calculate Distance
                Location merchantLocation = new Location("MerchantLocation");
                merchantLocation.setLatitude(merchantInfo.GeoLocation.Latitude);
                merchantLocation.setLongitude(merchantInfo.GeoLocation.Longitude);
                // Stays 0 when no user location is known.
                float kilometers = 0;
                if (mLastLocation != null) {
                    // distanceTo returns metres and the division makes it kilometres. For example,
                    // 2500 m gives 2.5.
                    kilometers = mLastLocation.distanceTo(merchantLocation) / 1000;
                }


                ParcalebleMerchant parcalebleMerchant = new ParcalebleMerchant(
                        merchantInfo.GeoLocation.Latitude,
                        merchantInfo.GeoLocation.Longitude,
                        kilometers,
                        merchantInfo.MCC,
                        merchantInfo.MerchantAddress,
                        merchantInfo.MerchantCode,
                        merchantInfo.MerchantName,
                        merchantInfo.ContactNumber,
                        merchantInfo.CityCode,
                        merchantInfo.CountryCode,
                        merchantInfo.TownCode,
                        merchantInfo.Brand
                );

                merchantList.add(parcalebleMerchant);
            }
            // Wrapping the list lets it travel as a single Parcelable under the key "data".
            ParcalebleMerchantList mylist = new ParcalebleMerchantList(merchantList);
            Intent intent = new Intent(this, StationListActivity.class);
            Bundle b = new Bundle();
            b.putParcelable("data", mylist);
            intent.putExtras(b);
            startActivity(intent);

        }

    }

    /**
     * Logs the message, hides the soft keyboard if a view has focus, then shows a long Snackbar
     * whose Close action has an empty handler.
     */
    private void showMessage(String errorMessage) {

        // String.valueOf turns a null message from getMessage into the text "null" for the log.
        Log.d(this.getClass().getSimpleName(), String.valueOf(errorMessage));

        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

        Snackbar.make(findViewById(android.R.id.content), errorMessage, Snackbar.LENGTH_LONG)
                .setAction(getString(R.string.close).toUpperCase(), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                })
                .setActionTextColor(getResources().getColor(android.R.color.holo_red_light))
                .show();
    }

    /**
     * Requests the cities for a fixed country code and builds both the group list and an empty
     * child list for each city. The adapter is created here, after the data exists.
     */
    private void LoadCities() {

        userController.getCitiesOfCountry("792")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new rx.Observer<List<TPKeyValue>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        showMessage(e.getMessage());
                    }

                    @Override
                    public void onNext(List<TPKeyValue> tpKeyValues) {

                        // Replaces listcity with a new list; hashMap is not cleared here, so
                        // entries from any earlier call stay in it.
                        listcity = new ArrayList<City>();

                        for (TPKeyValue keyValue : tpKeyValues) {
                            City city = new City();
                            city.CityID = keyValue.Key;
                            city.CityName = keyValue.Value;
                            listcity.add(city);

                            // An empty list makes getChildrenCount report 0 for this city until
                            // its districts load.
                            List<Province> provincesList = new ArrayList<Province>();
                            hashMap.put(city, provincesList);
                        }

                        // The adapter keeps references to listcity and hashMap themselves, not
                        // copies, so later edits to them show after a notify.
                        adapter = new ExpandListViewAdapter(StationSearchActivity.this, listcity, hashMap);
                        views.ExpandapleListViewCityList.setAdapter(adapter);
                    }
                });
    }

    /**
     * Fetches the districts of one city and rewrites that city's child list in hashMap, then
     * refreshes the list view.
     */
    private void LoadProvince(final String cityCode) {

        userController.getProvincesByCity(cityCode)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new rx.Observer<List<TPKeyValue>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        showMessage(e.getMessage());
                    }

                    @Override
                    public void onNext(List<TPKeyValue> tpKeyValues) {

                        // Searches by code because hashMap is keyed by the City instance, not by
                        // its ID string.
                        City city = null;
                        for (City item : listcity) {
                            if (item.CityID.equals(cityCode)) {
                                city = item;
                                break;
                            }
                        }

                        List<Province> provinces = hashMap.get(city);
                        // Clearing first stops repeated expansions from adding duplicate entries.
                        provinces.clear();

                        //Add like heading
                        Province provinceAllDistricts = new Province();
                        provinceAllDistricts.ProvinceID = "";
                        provinceAllDistricts.ProvinceName = getString(R.string.all_districts);
                        provinceAllDistricts.CityID = cityCode;
                        provinces.add(provinceAllDistricts);

                        for (TPKeyValue keyValue : tpKeyValues) {
                            Province province = new Province();
                            province.ProvinceID = keyValue.Key;
                            province.ProvinceName = keyValue.Value;
                            province.CityID = cityCode;

                            provinces.add(province);
                        }
                        // Redraws the expanded group with its new children.
                        adapter.notifyDataSetChanged();
                    }
                });

    }

    private void InitViews() {

        views = new ViewHolder();

        views.ExpandapleListViewCityList = (ExpandableListView) findViewById(R.id.ExpandapleListViewCityList);
        views.TextViewActivityTitle = (TextView) findViewById(R.id.TextViewActivityTitle);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The home item is the up arrow enabled in onCreate and closes the screen; every item
        // returns true.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }

        return true;
    }

    /**
     * No equals or hashCode, so each instance is a distinct key in hashMap.
     */
    private class City {
        public String CityID;
        public String CityName;
    }


    /**
     * CityID is copied from the parent city when the entry is built.
     */
    private class Province {
        public String ProvinceID;
        public String ProvinceName;
        public String CityID;
    }

    /**
     * Groups are cities, and the children are each city's district list looked up in the shared
     * map. IDs are plain positions.
     */
    public class ExpandListViewAdapter extends BaseExpandableListAdapter {

        public Context context;
        public LayoutInflater inflater;
        public List<City> list_parent;
        public HashMap<City, List<Province>> list_child;

        public ExpandListViewAdapter(Context context, List<City> list_parent, HashMap<City, List<Province>> list_child) {
            this.context = context;
            this.list_parent = list_parent;
            this.list_child = list_child;
        }

        @Override
        public int getGroupCount() {
            return list_parent.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Relies on every city having a map entry, which LoadCities puts in.
            return list_child.get(list_parent.get(groupPosition)).size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return list_parent.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {

            return list_child.get(list_parent.get(groupPosition)).get(childPosition);

        }

        /**
         * Positions change when the data is rebuilt, hence hasStableIds returns false.
         */
        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

            // Inflates only when there is no recycled view; a reused view just gets its text set
            // again.
            if (convertView == null) {
                inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.elistview_stationsearch_header, null);
            }

            City headerInfo = (City) getGroup(groupPosition);

            TextView TextViewCityName = (TextView) convertView.findViewById(R.id.TextViewCityName);
            TextViewCityName.setText(headerInfo.CityName);

            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

            // Same recycling as the group views, with the item layout.
            if (convertView == null) {
                inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.elistview_stationsearch_item, null);
            }

            Province childClassItem = (Province) getChild(groupPosition, childPosition);

            TextView TextViewProvinceName = (TextView) convertView.findViewById(R.id.TextViewProvinceName);
            TextViewProvinceName.setText(childClassItem.ProvinceName);

            return convertView;
        }

        /**
         * Must be true for onChildClick to be delivered.
         */
        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

    }

    @Override
    protected void onDestroy() {
        // Unsubscribing stops a pending station result from starting an activity after this one is
        // destroyed.
        if (subscription != null) subscription.unsubscribe();
        super.onDestroy();
    }
}
