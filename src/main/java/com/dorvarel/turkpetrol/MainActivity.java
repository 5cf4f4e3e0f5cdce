/*
 * Runs the home screen: a toolbar with a drawer toggle, a set of menu entries that open other
 * screens, a welcome line for the logged-in user, and a banner slider that rotates by itself.
 * onCreate builds the views, applies the login state to the menu, forwards an optional "Type"
 * extra to a target screen, and then asks UserController for banners on an IO thread. The banners
 * come back on the main thread, fill SwipeAdapter and start the seven-second rotation runnable.
 * onResume applies the login state again, so logins made on other screens show up here, and
 * onDestroy removes the pending rotation.
 */
package com.dorvarel.turkpetrol;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.NavigationView;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dorvarel.turkpetrol.config.TPConfig;
import com.dorvarel.turkpetrol.controller.UserController;
import com.dorvarel.turkpetrol.model.Banner;
import com.dorvarel.turkpetrol.model.User;
import com.dorvarel.turkpetrol.utils.OneUtils;
import com.dorvarel.turkpetrol.utils.cAppCompatActivity;

import java.util.List;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class MainActivity extends cAppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    UserController userController;
    TPConfig tpConfig;
    /**
     * Filled by InitViews; InitilizaMenu, the welcome text and the info click handler all read it,
     * so InitViews must run before them.
     */
    ViewHolder v;
    private static class ViewHolder {
        TextView TextViewWelcome;
        ImageView ImageViewInfo;
        ViewPager viewpager;
        LinearLayout llMenuAccount;
        LinearLayout llPayment;
        LinearLayout llMenuStations;
        LinearLayout llMenuCampaingns;
        LinearLayout llMenuNews;
        LinearLayout llMenuReminder;
        LinearLayout llMenuInspector;
        LinearLayout llMenuContact;
    }

    ProgressDialog progress;
    /**
     * Null until the first onNext; the rotation runnable reads it, and it is posted only after
     * this field is set.
     */
    private List<Banner> Banners;

    private SwipeAdapter adapter;
    /**
     * Index of the banner page shown now; the runnable advances it and hands it to the ViewPager.
     */
    private int position = 0;

    private Handler handler = new Handler();
    // Advances the banner slider every 7 seconds, wrapping back to the first page
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // With 3 banners the limit is 2, so position steps 0, 1, 2 and then back to 0; with an
            // empty list the limit is -1, so position stays 0.
            if (position >= Banners.size() - 1) {
                position = 0;
            } else {
                position = position + 1;
            }
            v.viewpager.setCurrentItem(position, true);
            // Reposting itself keeps the rotation going until onDestroy removes the callback.
            handler.postDelayed(runnable, 7000);

        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        tpConfig = TPConfig.getInstance(getApplicationContext());
        userController = UserController.getInstance(getApplicationContext());

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        // A transparent scrim means the content behind the open drawer is not dimmed.
        drawer.setScrimColor(Color.TRANSPARENT);
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        getSupportActionBar().setDisplayShowTitleEnabled(true);
        OneUtils.colorizeToolbar(getApplicationContext(),toolbar);
        OneUtils.colorizeStatusBar(getApplicationContext(),getWindow());

        // Must run before InitilizaMenu and the code below, which read the views it stores in v.
        InitViews();


        ((TextView) findViewById(R.id.TextViewAppName)).setGravity(Gravity.CENTER);

        InitilizaMenu();


        v.ImageViewInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), ContentActivity.class);
                // ContentActivity type "5" is the same screen that the deep-link case "3" opens
                // below.
                intent.putExtra("Type", "5");
                startActivity(intent);
            }
        });


        // Set here for the first display; onResume repeats the same check so the name follows
        // later login changes.
        if (userController.isUserLoggedIn()) {
            User u = userController.getUser();
            v.TextViewWelcome.setText(u.firstName + " " + u.lastName);
            v.TextViewWelcome.setVisibility(View.VISIBLE);
        } else {
            v.TextViewWelcome.setVisibility(View.GONE);
        }

        // Deep-link extra: "1" and "2" both open PaymentActivity, "3" opens content type "5", "4"
        // opens content type "3" (campaigns), and any other value is ignored; this screen stays
        // underneath as the back target.
        if (getIntent().hasExtra("Type")) {
            String Type = getIntent().getStringExtra("Type");
            switch (Type) {
                case "1":
                    startActivity(new Intent(this, PaymentActivity.class));
                    break;
                case "2":
                    startActivity(new Intent(this, PaymentActivity.class));
                    break;
                case "3":
                    Intent infoIntent = new Intent(this, ContentActivity.class);
                    infoIntent.putExtra("Type", "5");
                    startActivity(infoIntent);
                    break;
                case "4":
                    Intent campIntent = new Intent(this, ContentActivity.class);
                    campIntent.putExtra("Type", "3");
                    startActivity(campIntent);
                    break;
                default:
                    break;
            }
        }
        // Started after the views exist because onNext writes to v.viewpager.
        SendRequestForBanners();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Makes the system call onCreateOptionsMenu again when the screen comes back.
        invalidateOptionsMenu();
        InitilizaMenu();

        if (userController.isUserLoggedIn()) {
            User u = userController.getUser();
            v.TextViewWelcome.setText(u.firstName + " " + u.lastName);
            v.TextViewWelcome.setVisibility(View.VISIBLE);
        } else {
            v.TextViewWelcome.setVisibility(View.GONE);
        }
    }

    private void SendRequestForBanners() {


        // The fetch runs on an IO thread and the callbacks run on the main thread, which lets
        // onNext touch the ViewPager.
        userController.getBanners()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<Banner>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Errors are only logged; no adapter is set and the rotation is never
                        // posted, so the slider stays empty.
                        Log.d("banerror", String.valueOf(e.getMessage()));
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(List<Banner> banners) {
                        Log.d(getClass().getSimpleName(), "resimler geldi");
                        // Kept for the runnable's bounds check; the adapter is given the same
                        // list.
                        Banners = banners;
                        adapter = new SwipeAdapter(MainActivity.this, banners);
                        v.viewpager.setAdapter(adapter);

                        // The first automatic page change happens seven seconds after the banners
                        // load.
                        handler.postDelayed(runnable, 7000);
                    }
                });
    }

    /**
     * Inflates one page per banner and loads its image with Glide; the inflated page view itself
     * is returned as the page key object.
     */
    public class SwipeAdapter extends PagerAdapter {

        private List<Banner> banners;
        private LayoutInflater inflater;
        private Context ctx;

        /**
         * Keeps the list it is given, so getCount and instantiateItem read that same list.
         */
        public SwipeAdapter(Context ctx, List<Banner> imagearray) {
            this.ctx = ctx;
            this.banners = imagearray;
        }

        @Override
        public int getCount() {
            return banners.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The key object is the page view returned by instantiateItem, whose root is expected
            // to be a LinearLayout.
            return view == ((LinearLayout) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            View item_view = inflater.inflate(R.layout.mainpageimage_layout, container, false);

            ImageView imageview = (ImageView) item_view.findViewById(R.id.imgSlider);

            // A null entry still yields an inflated view, but that view is not added to the
            // container.
            Banner data = banners.get(position);
            if (data != null) {
                // DiskCacheStrategy.ALL caches both the downloaded source and the resized result,
                // so pages loaded again do not download again.
                Glide.with(ctx).load(data.ImageUrl).diskCacheStrategy(DiskCacheStrategy.ALL).into(imageview);
                container.addView(item_view);
            }

            return item_view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the page view that instantiateItem added for this position.
            container.removeView((LinearLayout) object);
        }


    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {

        // Returning false leaves the item unselected; the screen's menu clicks go through
        // OnMenuListener.
        return false;
    }

    private void InitViews() {
        v = new ViewHolder();
        v.TextViewWelcome = (TextView) findViewById(R.id.TextViewWelcome);
        v.viewpager = (ViewPager) findViewById(R.id.viewpager);
        v.ImageViewInfo = (ImageView) findViewById(R.id.ImageViewInfo);

        v.llMenuAccount = (LinearLayout) findViewById(R.id.llMenuAccount);
        v.llPayment = (LinearLayout) findViewById(R.id.llPayment);
        v.llMenuStations = (LinearLayout) findViewById(R.id.llMenuStations);
        v.llMenuNews = (LinearLayout) findViewById(R.id.llMenuNews);
        v.llMenuCampaingns = (LinearLayout) findViewById(R.id.llMenuCampaingns);
        v.llMenuReminder = (LinearLayout) findViewById(R.id.llMenuReminder);
        v.llMenuInspector = (LinearLayout) findViewById(R.id.llMenuInspector);
        v.llMenuContact = (LinearLayout) findViewById(R.id.llMenuContact);

        v.llMenuAccount.setOnClickListener(OnMenuListener);
        v.llPayment.setOnClickListener(OnMenuListener);
        v.llMenuStations.setOnClickListener(OnMenuListener);
        v.llMenuCampaingns.setOnClickListener(OnMenuListener);
        v.llMenuNews.setOnClickListener(OnMenuListener);
        v.llMenuReminder.setOnClickListener(OnMenuListener);
        v.llMenuInspector.setOnClickListener(OnMenuListener);
        v.llMenuContact.setOnClickListener(OnMenuListener);

    }

    /**
     * Decodes the resource and scales each axis on its own, so the aspect ratio can change: a
     * 100x50 bitmap sized to 24x24 uses scales 0.24 and 0.48.
     */
    public Drawable resizeImage(Context ctx, int resId, int iconWidth, int iconHeight) {
        Bitmap BitmapOrg = BitmapFactory.decodeResource(ctx.getResources(), resId);

        int width = BitmapOrg.getWidth();
        int height = BitmapOrg.getHeight();

        float scaleWidth = ((float) iconWidth) / width;
        float scaleHeight = ((float) iconHeight) / height;

        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);

        // The final true turns on bitmap filtering, which smooths the scaled pixels.
        Bitmap resizedBitmap = Bitmap.createBitmap(BitmapOrg, 0, 0, width, height, matrix, true);
        return new BitmapDrawable(resizedBitmap);
    }

    public static float convertDpToPixel(float dp, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // 160 dpi is the baseline: on a 320 dpi screen the factor is 2, so 10 dp gives 20 px; the
        // 160f keeps the division in floating point.
        float px = dp * (metrics.densityDpi / 160f);
        return px;
    }

    // Account and payment entries are only usable when a user is logged in
    private void InitilizaMenu() {
        // Each entry's layout must have an ImageView at child 0 and a TextView at child 1. A
        // disabled entry gets no clicks and shows the _dis icon and dark grey text; the else
        // branch restores both, since this method runs again on every onResume.
        if (!userController.isUserLoggedIn()) {

            v.llMenuAccount.setEnabled(false);
            ((ImageView) v.llMenuAccount.getChildAt(0)).setImageResource(R.drawable.account_dis);
            TextView textViewAcoount = (TextView) v.llMenuAccount.getChildAt(1);
            textViewAcoount.setTextColor(Color.DKGRAY);

            v.llPayment.setEnabled(false);
            ((ImageView) v.llPayment.getChildAt(0)).setImageResource(R.drawable.payment_dis);
            TextView textViewPayment = (TextView) v.llPayment.getChildAt(1);
            textViewPayment.setTextColor(Color.DKGRAY);

        } else {
            v.llMenuAccount.setEnabled(true);
            ((ImageView) v.llMenuAccount.getChildAt(0)).setImageResource(R.drawable.menu_01_account);
            TextView textViewAcoount = (TextView) v.llMenuAccount.getChildAt(1);
            textViewAcoount.setTextColor(getResources().getColor(R.color.colorMenuText));

            v.llPayment.setEnabled(true);
            ((ImageView) v.llPayment.getChildAt(0)).setImageResource(R.drawable.menu_payment);
            TextView textViewPayment = (TextView) v.llPayment.getChildAt(1);
            textViewPayment.setTextColor(getResources().getColor(R.color.colorMenuText));

        }
    }


    /**
     * Picks the target screen from the clicked view's id and then closes the drawer for any click,
     * even an id with no case. ContentActivity types used: "3" for campaigns and "4" for news.
     */
    private View.OnClickListener OnMenuListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.llMenuAccount: {
                    startActivity(new Intent(getApplicationContext(),MyAccountActivity.class));
                    break;
                }

                case R.id.llPayment: {
                    startActivity(new Intent(getApplicationContext(),PaymentActivity.class));
                    break;
                }

                case R.id.llMenuStations: {
                    startActivity(new Intent(getApplicationContext(),StationSearchActivity.class));
                    break;
                }

                case R.id.llMenuCampaingns :{
                    Intent infoIntent = new Intent(getApplicationContext(), ContentActivity.class);
                    infoIntent.putExtra("Type", "3");
                    startActivity(infoIntent);
                    break;
                }

                case R.id.llMenuNews :{
                    Intent infoIntent = new Intent(getApplicationContext(), ContentActivity.class);
                    infoIntent.putExtra("Type", "4");
                    startActivity(infoIntent);
                    break;
                }

                case R.id.llMenuReminder :{
                    startActivity(new Intent(getApplicationContext(),KaskoActivity.class));
                    break;
                }

                case R.id.llMenuInspector :{
                    // The reminder type is stored in the shared TPConfig before the car info
                    // screen opens.
                    tpConfig.setReminderType(3);
                    startActivity(new Intent(getApplicationContext(), CarInfoActivity.class));
                    break;
                }

                case R.id.llMenuContact :{
                    startActivity(new Intent(getApplicationContext(),ContactActivity.class));
                    break;
                }
            }

            ((DrawerLayout) findViewById(R.id.drawer_layout)).closeDrawer(GravityCompat.START);
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

                // Adds one action item, always shown in the toolbar, that opens LoginActivity
                // whatever the login state.
                MenuItem item = menu.add("EDIT");
                item.setIcon(R.drawable.login);
                int Color = ContextCompat.getColor(this, R.color.colorViewTint);
                // SRC_IN draws the icon in the tint colour while keeping its transparency.
                item.getIcon().setColorFilter(Color, PorterDuff.Mode.SRC_IN);
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        startActivity(new Intent(MainActivity.this, LoginActivity.class));
                        return true;
                    }
                });


        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        // Stops the banner rotation, which reposts itself for as long as it runs.
        handler.removeCallbacks(runnable);
        super.onDestroy();
    }
}
