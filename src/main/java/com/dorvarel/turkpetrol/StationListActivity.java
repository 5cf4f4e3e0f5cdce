/*
 * Lists merchants received as a parcelable list, grouped by city and town code in an expandable
 * list. onCreate reads the "data" extra and an optional "Type": 0 picks the nearby title and shows
 * distances, and any other value picks the campaign title and hides them. prepareData loads city
 * and province names from two raw JSON resources and builds one CityProvince group per distinct
 * code pair, in order of first appearance. It then maps each group to its merchants.
 * ExpandListViewAdapter reads that list and map, and its rows open price and route dialogs or
 * start StationInfoActivity. A group-expand listener keeps only one group open.
 */
package com.dorvarel.turkpetrol;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvarel.turkpetrol.config.TPConfig;
import com.dorvarel.turkpetrol.controller.UserController;
import com.dorvarel.turkpetrol.model.City;
import com.dorvarel.turkpetrol.model.CityContainer;
import com.dorvarel.turkpetrol.model.ParcalebleMerchant;
import com.dorvarel.turkpetrol.model.ParcalebleMerchantList;
import com.dorvarel.turkpetrol.model.Province;
import com.dorvarel.turkpetrol.model.ProvinceContainer;
import com.dorvarel.turkpetrol.utils.OneUtils;
import com.dorvarel.turkpetrol.utils.cAppCompatActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class StationListActivity extends cAppCompatActivity {

    private ProgressDialog progress;
    private TPConfig tpConfig;
    private ViewHolder views;
    private UserController userController;
    /**
     * The keys are CityProvince instances. Because that class keeps Object's identity equality,
     * prepareData looks for an existing key by comparing codes rather than by building a new key.
     */
    private HashMap<CityProvince, List<ParcalebleMerchant>> hashMap = new HashMap<>();
    private List<CityProvince> listcityProvince;
    /**
     * -1 means no group has been expanded yet.
     */
    private int lastExpandedPosition = -1;
    private int Type = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_station_list);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        OneUtils.colorizeToolbar(getApplicationContext(), toolbar);
        OneUtils.colorizeStatusBar(getApplicationContext(), getWindow());
        tpConfig = TPConfig.getInstance(getApplicationContext());
        userController = UserController.getInstance(getApplicationContext());

        Bundle bundle = getIntent().getExtras();
        // The list under "data" is the only input; prepareData turns it into the groups and the
        // map.
        ParcalebleMerchantList merchantList = bundle.getParcelable("data");

        // When "Type" is absent the field keeps 0, which selects the nearby title and visible
        // distances.
        if(getIntent().hasExtra("Type")) {
            Type = bundle.getInt("Type");
        }

        InitViews();
        if(Type == 0) {
            views.TextViewActivityTitle.setText(getString(R.string.stations_nearby));
        }
        else {
            views.TextViewActivityTitle.setText(R.string.stations_under_campaign);
        }

        // Keep only one group expanded at a time
        views.ExpandapleListViewStationList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                // For example, expanding group 2 and then group 5 collapses group 2 and leaves
                // lastExpandedPosition at 5. Re-expanding the same group collapses nothing.
                if (lastExpandedPosition != -1 && groupPosition != lastExpandedPosition) {
                    views.ExpandapleListViewStationList.collapseGroup(lastExpandedPosition);
                }
                lastExpandedPosition = groupPosition;
            }
        });
        prepareData(merchantList.getParcalebleMerchantList());
    }

    private void prepareData(List<ParcalebleMerchant> parcalebleMerchantList) {
        // Clearing the map first keeps a repeated call from adding merchants onto groups left over
        // from an earlier call.
        hashMap.clear();
        List<CityProvince> listcityProvince = new ArrayList<>();

        // Both raw JSON files are read and parsed on every call. Cities are matched by RID against
        // the merchant's CityCode, and provinces by RID against its TownCode.
        String jsonStr = OneUtils.getRawText(StationListActivity.this, R.raw.citylist);
        List<City> citiesList = ((CityContainer) OneUtils.jsonStringToObject(jsonStr, CityContainer.class)).cities;
        jsonStr = OneUtils.getRawText(StationListActivity.this, R.raw.provinces);
        List<Province> provincesList = ((ProvinceContainer) OneUtils.jsonStringToObject(jsonStr, ProvinceContainer.class)).provinces;

        for (ParcalebleMerchant merchant : parcalebleMerchantList) {
            String CityCode = merchant.getCityCode();
            String ProvinceCode = merchant.getTownCode();
            CityProvince cityProvince = null;
            // A linear scan finds an existing group with the same city and town pair, so the group
            // order follows each pair's first appearance in the input.
            for (CityProvince item : listcityProvince) {
                if (item.CityID.equals(CityCode) && item.ProvinceID.equals(ProvinceCode)) {
                    cityProvince = item;
                    break;
                }
            }
            // A new group gets its names from the first matching RID. When nothing matches, the
            // name stays null, and getGroupView then shows only the city name.
            if (cityProvince == null) {
                cityProvince = new CityProvince();
                cityProvince.CityID = CityCode;
                cityProvince.ProvinceID = ProvinceCode;
                listcityProvince.add(cityProvince);
                for (City city : citiesList) {
                    if (city.RID.equals(cityProvince.CityID)) {
                        cityProvince.CityName = city.CityName;
                        break;
                    }
                }
                for (Province province : provincesList) {
                    if (province.RID.equals(cityProvince.ProvinceID)) {
                        cityProvince.ProvinceName = province.DistrictName;
                        break;
                    }
                }
            }

            // For example, merchants A(34,1), B(34,1) and C(6,2) produce group 34/1 holding A and
            // B, and group 6/2 holding C.
            List<ParcalebleMerchant> listmerchant = null;
            boolean IsCityAdded = false;
            for (CityProvince item : hashMap.keySet()) {
                if (item.CityID.equals(cityProvince.CityID) && item.ProvinceID.equals(cityProvince.ProvinceID)) {
                    listmerchant = hashMap.get(item);
                    IsCityAdded = true;
                    break;
                }
            }
            if (listmerchant == null) {
                listmerchant = new ArrayList<>();
            }
            // The list is changed in place, so it is put into the map only the first time its
            // group appears.
            listmerchant.add(merchant);
            if (!IsCityAdded)
                hashMap.put(cityProvince, listmerchant);
            // The adapter is rebuilt on each merchant, so the one left after the loop covers every
            // merchant. With an empty merchant list, no adapter is set at all.
            ExpandListViewAdapter adapter = new ExpandListViewAdapter(this, listcityProvince, hashMap);
            views.ExpandapleListViewStationList.setAdapter(adapter);
        }


    }


    /**
     * Must run before the title is set and the expand listener is attached, since both use the
     * views holder.
     */
    private void InitViews() {
        views = new ViewHolder();
        views.ExpandapleListViewStationList = (ExpandableListView) findViewById(R.id.ExpandapleListViewStationList);
        views.TextViewActivityTitle = (TextView) findViewById(R.id.TextViewActivityTitle);
    }

    /**
     * Group positions index list_parent, and each group's children come from list_child looked up
     * with that same instance. Ids are plain positions, so hasStableIds reports false.
     */
    public class ExpandListViewAdapter extends BaseExpandableListAdapter {

        public Context context;
        public LayoutInflater inflater;
        public List<CityProvince> list_parent;
        public HashMap<CityProvince, List<ParcalebleMerchant>> list_child;

        public ExpandListViewAdapter(Context context, List<CityProvince> list_parent, HashMap<CityProvince, List<ParcalebleMerchant>> list_child) {
            this.context = context;
            this.list_parent = list_parent;
            this.list_child = list_child;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return this.list_child.get(this.list_parent.get(groupPosition)).size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return this.list_parent.get(groupPosition);
        }

        @Override
        public int getGroupCount() {
            return this.list_parent.size();
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return this.list_child.get(this.list_parent.get(groupPosition)).get(childPosition);
        }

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
        public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup parent) {
            // A recycled header view is reused; a new one is inflated only when there is none to
            // recycle.
            if (view == null) {
                inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.elistview_stationlist_header, null);

            }

            CityProvince data = (CityProvince) getGroup(groupPosition);
            TextView TextViewCity = (TextView) view.findViewById(R.id.TextViewCity);
            TextView TextViewStationNr = (TextView) view.findViewById(R.id.TextViewStationNr);
            ImageView imageViewArrow = (ImageView) view.findViewById(R.id.ImageViewArrow);

            if (data.ProvinceName == null)
                TextViewCity.setText(data.CityName);
            else
                TextViewCity.setText(data.CityName + " " + data.ProvinceName);

            // The count is the group's merchant total in parentheses, for example "(3)".
            TextViewStationNr.setText("(" + list_child.get(list_parent.get(groupPosition)).size() + ")");

            return view;
        }


        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup parent) {
            // Row views are recycled, so every listener below is set again on each bind and
            // captures this position's merchant.
            if (view == null) {
                inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.elistview_stationlist_item, null);
            }
            final ParcalebleMerchant childClassItem = (ParcalebleMerchant) getChild(groupPosition, childPosition);
            TextView TextViewDistance = (TextView) view.findViewById(R.id.TextViewDistance);
            TextView TextViewMerchantName = (TextView) view.findViewById(R.id.TextViewMerchantName);
            TextView TextViewAddress = (TextView) view.findViewById(R.id.TextViewAddress);
            TextView TextViewPhoneNumber = (TextView) view.findViewById(R.id.TextViewPhoneNumber);
            ImageView ImageViewPrice = (ImageView) view.findViewById(R.id.ImageViewPrice);
            ImageView imageViewRoute = (ImageView) view.findViewById(R.id.imageViewRoute);

            // One decimal place, so a distance of 2.46 shows as "2.5 km". When Type is not 0 the
            // text is hidden with INVISIBLE, which still keeps its space in the row.
            TextViewDistance.setText(String.format("%.1f km", childClassItem.getDistance()));
            TextViewMerchantName.setText(childClassItem.getMerchantName());
            TextViewPhoneNumber.setText(childClassItem.getContactNumber());
            TextViewAddress.setText(childClassItem.getMerchantAddress());

            if(Type == 0) {
                TextViewDistance.setVisibility(View.VISIBLE);
            }
            else {
                TextViewDistance.setVisibility(View.INVISIBLE);
            }

            imageViewRoute.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NavigationSelectorFragment navigationSelectorFragment = new NavigationSelectorFragment();
                    Bundle args = new Bundle();
                    args.putFloat("longtitude", childClassItem.getLongtitude());
                    args.putFloat("latitude", childClassItem.getLatitude());
                    navigationSelectorFragment.setArguments(args);
                    FragmentManager fm = getSupportFragmentManager();
                    navigationSelectorFragment.show(fm, "ss");
                }
            });

            ImageViewPrice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PriceFragment priceFragment = new PriceFragment();
                    Bundle args = new Bundle();
                    args.putString("CityCode", childClassItem.getCityCode());
                    args.putString("TownCode", childClassItem.getTownCode());
                    // The fragment receives the city code, town code and merchant name under the
                    // keys written here, including "MerchanetName".
                    args.putString("MerchanetName", childClassItem.getMerchantName());
                    priceFragment.setArguments(args);

                    FragmentManager fm = getSupportFragmentManager();
                    priceFragment.show(fm, "ss");
                }
            });

            // A row opens the station's own screen with the extras StationInfoActivity reads.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // StationInfoActivity reads Latitude, Longitude and Distance with getFloat, so
                    // these values need to travel as float extras.
                    Intent intent = new Intent(StationListActivity.this, StationInfoActivity.class);
                    intent.putExtra("MerchantName", childClassItem.getMerchantName());
                    intent.putExtra("MerchantAddress", childClassItem.getMerchantAddress());
                    intent.putExtra("MerchantCode", childClassItem.getMerchantCode());
                    intent.putExtra("ContactNumber", childClassItem.getContactNumber());
                    intent.putExtra("Brand", childClassItem.getBrand());
                    intent.putExtra("MCC", childClassItem.getMCC());
                    intent.putExtra("CityCode", childClassItem.getCityCode());
                    intent.putExtra("CountryCode", childClassItem.getCountryCode());
                    intent.putExtra("TownCode", childClassItem.getTownCode());
                    intent.putExtra("Latitude", childClassItem.getLatitude());
                    intent.putExtra("Longitude", childClassItem.getLongtitude());
                    intent.putExtra("Distance", childClassItem.getDistance());
                    startActivity(intent);
                }
            });
            return view;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Children must be selectable for a tap on a row to reach its click listener.
            return true;
        }
    }

    private static class ViewHolder {
        ExpandableListView ExpandapleListViewStationList;
        TextView TextViewActivityTitle;
    }

    /**
     * A plain holder with no equals or hashCode, so two instances with the same codes count as
     * different map keys. prepareData keeps a single instance for each pair.
     */
    private class CityProvince {
        public String CityID;
        public String ProvinceID;
        public String CityName;
        public String ProvinceName;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the up arrow is handled, and it closes the screen; true is returned for every item.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return true;
    }
}
