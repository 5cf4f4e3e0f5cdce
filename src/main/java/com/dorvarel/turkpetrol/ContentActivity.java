/*
 * Lists content items of one kind, chosen by the "Type" extra. The items are fetched through
 * UserController.getContents on an IO thread and shown via ContentAdapter. onCreate maps Type to a
 * title, a one-letter kind code and the visibility of linearLayoutPowered, then starts the load.
 * The result is stored in contentList; the item click listener indexes that list to send the
 * tapped item as JSON, together with Type, to ContentDetailActivity. onDestroy cancels a pending
 * load.
 */
package com.dorvarel.turkpetrol;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dorvarel.turkpetrol.api.GetContentResponse;
import com.dorvarel.turkpetrol.config.TPConfig;
import com.dorvarel.turkpetrol.controller.UserController;
import com.dorvarel.turkpetrol.utils.OneUtils;
import com.dorvarel.turkpetrol.utils.cAppCompatActivity;

import java.util.List;

import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ContentActivity extends cAppCompatActivity {

    TPConfig tpConfig;
    /**
     * Because this field is static, all instances share it and it keeps its value between launches
     * in the same process. A launch without the extra reuses the last value, or 0 at first.
     */
    static int Type = 0;
    String strType;
    UserController userController;
    ViewHolder v;
    /**
     * Set when the load returns, and read by the click listener, which indexes it with the row
     * position the adapter shows.
     */
    List<GetContentResponse> contentList;
    ProgressDialog progress;
    Subscription subscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contents);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        OneUtils.colorizeToolbar(getApplicationContext(),toolbar);
        OneUtils.colorizeStatusBar(getApplicationContext(),getWindow());

        userController = UserController.getInstance(getApplicationContext());
        tpConfig = TPConfig.getInstance(getApplicationContext());

        InitViews();

        // The extra is a string parsed as an integer; a non-numeric string throws
        // NumberFormatException.
        if(getIntent().hasExtra("Type")){
            Type = Integer.valueOf(getIntent().getStringExtra("Type"));
        }

        // Only 3, 4 and 5 are handled. Any other value leaves the title unset and strType null,
        // and that value is passed on to LoadContent.
        switch (Type){
            case 3:
                v.TextViewActivityTitle.setText(R.string.campaigns);
                strType="C";
                v.linearLayoutPowered.setVisibility(View.GONE);
                break;
            case 4:
                v.TextViewActivityTitle.setText(R.string.news);
                strType="N";
                v.linearLayoutPowered.setVisibility(View.GONE);
                break;
            case 5:
                v.TextViewActivityTitle.setText(R.string.info);
                strType="A";
                v.linearLayoutPowered.setVisibility(View.VISIBLE);
                break;
        }

        LoadContent(strType);

        v.ListViewCampaign.setClickable(true);
        v.ListViewCampaign.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


                Intent intent = new Intent(ContentActivity.this,  ContentDetailActivity.class);

                // The item travels to ContentDetailActivity as a JSON string in the Bundle, and
                // that screen parses it back.
                String strJson = OneUtils.jsonToString(contentList.get(position));

                Bundle bundle = new Bundle();
                bundle.putString("Data", strJson);
                // Put as an int, not the string this screen reads, because ContentDetailActivity
                // reads it with getInt.
                bundle.putInt("Type",Type);

                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putInt("Type",Type);
        super.onSaveInstanceState(outState);
    }

    private void LoadContent(String strType) {

        String PspCode= "TPP000010000000766";
        // Fetching on the IO scheduler and observing on the main thread lets onNext set the
        // adapter directly.
        subscription = userController.getContents(PspCode,strType)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<GetContentResponse>>() {
                    @Override
                    public void onCompleted() {

                    }

                    // On error nothing changes, so the list stays as it was.
                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(List<GetContentResponse> getContentResponses) {
                        contentList = getContentResponses;

                        ContentAdapter adapter = new ContentAdapter(ContentActivity.this, contentList);
                        v.ListViewCampaign.setAdapter(adapter);
                    }
                });
    }

    /**
     * Sizes a ListView to show all rows at once by summing the measured row heights plus the
     * dividers between them. It returns false without changes when no adapter is set. Example:
     * three rows of 100px with a 2px divider give 300 + 2 × 2 = 304px.
     */
    public static boolean setListViewHeightBasedOnItems(ListView listView) {

        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter != null) {

            int numberOfItems = listAdapter.getCount();

            // Get total height of all items.
            int totalItemsHeight = 0;
            for (int itemPos = 0; itemPos < numberOfItems; itemPos++) {
                // Passing null as convertView inflates a fresh row for every position. measure(0,
                // 0) means unspecified width and height, so each row reports its natural size.
                View item = listAdapter.getView(itemPos, null, listView);
                item.measure(0, 0);
                totalItemsHeight += item.getMeasuredHeight();
            }

            // Get total height of all item dividers.
            int totalDividersHeight = listView.getDividerHeight() *
                    (numberOfItems - 1);

            // Set list height.
            ViewGroup.LayoutParams params = listView.getLayoutParams();
            params.height = totalItemsHeight + totalDividersHeight;
            listView.setLayoutParams(params);
            listView.requestLayout();

            return true;

        } else {
            return false;
        }

    }

    private void InitViews() {
        v = new ViewHolder();

        v.ListViewCampaign = (ListView) findViewById(R.id.ListViewCampaign);
        v.linearLayoutPowered = (LinearLayout) findViewById(R.id.linearLayoutPowered);

        v.TextViewActivityTitle = (TextView) findViewById(R.id.TextViewActivityTitle);
    }

    private static class ViewHolder {
        TextView TextViewActivityTitle;
        ListView ListViewCampaign;
        LinearLayout linearLayoutPowered;
    }

    /**
     * Passes -1 as the layout resource because getView inflates its own row layout.
     */
    private class ContentAdapter extends ArrayAdapter<GetContentResponse> {
        private final Context context;
        private final List<GetContentResponse> values;

        public ContentAdapter(Context context, List<GetContentResponse> values) {
            super(context, -1, values);
            this.context = context;
            this.values = values;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row when one is given and inflates only otherwise. The child
            // lookups below run on every call, since no holder is stored on the row.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.listview_content_item, parent, false);
            }

            ImageView ImageViewImage = (ImageView) convertView.findViewById(R.id.ImageViewImage);
            TextView TextViewTitle = (TextView) convertView.findViewById(R.id.TextViewTitle);
            TextView TextViewSpot = (TextView) convertView.findViewById(R.id.TextViewSpot);

            GetContentResponse data = getItem(position);
            if (data != null) {

                // Glide loads the low-resolution image asynchronously into the row, replacing
                // whatever a recycled row showed.
                Glide.with(context)
                        .load(data.ImageLowResURL)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(ImageViewImage);

                TextViewTitle.setText(data.Title);
                TextViewSpot.setText(data.Spot);
            }

            return convertView;
        }
    }

    @Override
    protected void onDestroy() {
        // Unsubscribing stops onNext from setting an adapter on a destroyed activity.
        if (subscription != null) subscription.unsubscribe();
        super.onDestroy();
    }
}
