/*
 * Builds the home screen: a toolbar with a login or logout action, a grid of nine navigation
 * tiles, a dismissible driving warning, a welcome line with the signed-in user's name, and a
 * banner pager that turns its own pages. onCreate looks the views up through InitViews, builds the
 * grid, may forward straight to another screen from an incoming Type extra, then fetches banners
 * off the main thread. When the banners arrive they get a SwipeAdapter and start the timed
 * runnable that pages through them. onResume and the logout action rebuild the grid and options
 * menu so the screen follows the login state held by UserController.
 */
package com.dorvarel.turkpetrol;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dorvarel.turkpetrol.config.TPConfig;
import com.dorvarel.turkpetrol.controller.UserController;
import com.dorvarel.turkpetrol.model.Banner;
import com.dorvarel.turkpetrol.model.NavigationItem;
import com.dorvarel.turkpetrol.model.User;
import com.dorvarel.turkpetrol.utils.OneUtils;

import java.util.ArrayList;
import java.util.List;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Every view is reached through the views holder, so InitViews must run before any code that
 * touches views.
 */
public class Main3Activity extends AppCompatActivity {

    Boolean showDrivingWarning=false;
    ProgressDialog progress;
    ViewHolder views;
    UserController userController;
    TPConfig tpConfig;
    private NavigationAdapter customAdapter;
    private List<NavigationItem> allItems;
    private SwipeAdapter adapter;
    /**
     * Set from the banner response before the first rotation tick is posted; the runnable reads
     * its size to know where to wrap.
     */
    private List<Banner> Banners;
    /**
     * Index of the banner the runnable last selected. Only the runnable changes it, so after a
     * manual swipe the next tick still continues from this value.
     */
    private int position = 0;
    /**
     * Created while the activity is constructed on the main thread, so posted runnables run on the
     * UI thread, where the pager may be touched.
     */
    private Handler handler = new Handler();
    // Advances the banner pager every 7 seconds
    private Runnable runnable = new Runnable() {

        @Override
        public void run() {
            // The index steps up by one and goes back to 0 from the last banner. With 3 banners it
            // runs 1, 2, then 0.
            if (position >= Banners.size() - 1) {
                position = 0;
            } else {
                position = position + 1;
            }
            // The page change is animated, then the runnable posts itself again, so the rotation
            // keeps going until onDestroy removes it.
            views.viewpager.setCurrentItem(position, true);
            handler.postDelayed(runnable, 7000);
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_butmenu);
        tpConfig = TPConfig.getInstance(getApplicationContext());
        userController=UserController.getInstance(getApplicationContext());
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        OneUtils.colorizeToolbar(getApplicationContext(),toolbar);
        OneUtils.colorizeStatusBar(getApplicationContext(), getWindow());
        // Must come before InitilizaMenu and the warning and welcome code below, all of which read
        // fields of views.
        InitViews();
        TextView TV=(TextView)findViewById(R.id.TextViewAppName);
        TV.setGravity(Gravity.CENTER);
        InitilizaMenu();

        // The warning appears on each launch until the do-not-show toggle clears the stored flag.
        if(tpConfig.getShowDrivingWarning()) {
            views.LinearLayoutDrivingWarning.setVisibility(View.VISIBLE);
        }else {
            views.LinearLayoutDrivingWarning.setVisibility(View.GONE);
        }

        // Only a change to checked does anything: it stores false so later launches hide the
        // warning, and it hides the warning now. Unchecking leaves the stored flag false.
        views.ToggleButtonDoNotShow.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) {
                    tpConfig.setShowDrivingWarning(false);
                    views.LinearLayoutDrivingWarning.setVisibility(View.GONE);
                }
            }
        });

        // The welcome line shows the first and last name joined by a space, and only when a user
        // is logged in and a User object exists; otherwise it is hidden. onResume repeats this
        // logic.
        if(userController.isUserLoggedIn()){
            User user=userController.getUser();
            if(user!=null){
                views.TextViewWelcome.setText(user.firstName +" " + user.lastName);
                views.TextViewWelcome.setVisibility(View.VISIBLE);
            }else{
                views.TextViewWelcome.setVisibility(View.GONE);
            }
        }else {
            views.TextViewWelcome.setVisibility(View.GONE);
        }

        // An incoming Type extra opens a screen at once on top of this one. 1 and 2 open payment,
        // 3 opens content with Type 5, and 4 opens content with Type 3. Any other value matches no
        // case and nothing opens. This mapping differs from the grid, where tile 3 sends content
        // Type 3.
        if(getIntent().hasExtra("Type")){
            String Type=getIntent().getStringExtra("Type");
            switch(Type){
                case "1":
                    startActivity(new Intent(Main3Activity.this,PaymentActivity.class));
                    break;
                case "2":
                    startActivity(new Intent(Main3Activity.this,PaymentActivity.class));
                    break;
                case "3":
                    Intent intent=new Intent(Main3Activity.this,ContentActivity.class);
                    intent.putExtra("Type","5");
                    startActivity(intent);
                    break;
                case "4":
                    Intent intent2=new Intent(Main3Activity.this,ContentActivity.class);
                    intent2.putExtra("Type","3");
                    startActivity(intent2);
                    break;
            }
        }
        // Sent after the views are ready, because the reply is handled in onNext and writes to the
        // pager.
        SendRequestForBanners();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilding the options menu and the grid here means a login or logout made on another
        // screen updates the toolbar icon and the login flag the grid adapter holds.
        invalidateOptionsMenu();
        InitilizaMenu();
        if(userController.isUserLoggedIn()){
            User user=userController.getUser();
            if(user!=null){
                views.TextViewWelcome.setText(user.firstName +" " + user.lastName);
                views.TextViewWelcome.setVisibility(View.VISIBLE);
            }else{
                views.TextViewWelcome.setVisibility(View.GONE);
            }
        }else {
            views.TextViewWelcome.setVisibility(View.GONE);
        }
    }

    private void SendRequestForBanners(){
        // The request runs on the io scheduler and results come back on the main thread, which is
        // required because onNext sets the pager adapter.
        userController.getBanners().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<List<Banner>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(List<Banner> list) {
                // The first rotation tick is posted only after the list and adapter exist, so the
                // runnable's size check has a list to read.
                Banners=list;
                adapter = new  SwipeAdapter(Main3Activity.this,list);
                views.viewpager.setAdapter(adapter);
                handler.postDelayed(runnable, 7000);
            }
        });
    }

    /**
     * Logs the text and hides the soft keyboard if a view has focus, so the keyboard does not
     * cover the message. It then shows a long Snackbar on the content root with an upper-case
     * close action; the action's click handler is empty because tapping a Snackbar action
     * dismisses it anyway.
     */
    private void showMessage(String errorMessage) {
        Log.d(getClass().getSimpleName(), errorMessage);
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        Snackbar.make(findViewById(android.R.id.content), errorMessage, Snackbar.LENGTH_LONG)
                .setAction(getString(R.string.close).toUpperCase(), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                })
                .setActionTextColor(getResources().getColor(android.R.color.holo_red_light))
                .show();
    }

    /**
     * Looks up every view once and stores it in views. The close text hides the warning for this
     * screen only and does not change the stored flag, so the warning can return on the next
     * launch.
     */
    private void InitViews(){
        views=new ViewHolder();
        views.TextViewWelcome = (TextView)findViewById(R.id.TextViewWelcome);
        views.viewpager = (ViewPager) findViewById(R.id.viewpager);
        views.navigationGridView=(GridView) findViewById(R.id.navigationGridView);
        views.LinearLayoutDrivingWarning=(LinearLayout) findViewById(R.id.LinearLayoutDrivingWarning);
        views.ToggleButtonDoNotShow=(ToggleButton) findViewById(R.id.ToggleButtonDoNotShow);
        views.TextViewClose=(TextView) findViewById(R.id.TextViewClose);
        views.TextViewClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                views.LinearLayoutDrivingWarning.setVisibility(View.GONE);
            }
        });
    }

    private View.OnClickListener OnMenuListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {


        }
    };

    /**
     * Builds a new item list and adapter on each call, passing in the current login state. Call it
     * again whenever that state changes, as onResume and logout do. Clicks are handled by
     * position, which must match the order in getNavigationItems.
     */
    private void InitilizaMenu(){
        allItems = getNavigationItems();
        customAdapter=new NavigationAdapter(this,views.navigationGridView,allItems,userController.isUserLoggedIn());
        views.navigationGridView.setAdapter(customAdapter);
        views.navigationGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions 0, 2, 6 and 8 need a logged-in user and otherwise show the must-login
                // message. Positions 1, 3, 4, 5 and 7 open for anyone. Tiles 3, 4 and 5 open the
                // content screen with Type 3, 5 and 4 respectively.
                switch (position){
                    case 0:
                        if(userController.isUserLoggedIn()) startActivity(new Intent(getApplicationContext(),MyAccountActivity.class));
                        else showMessage(getString(R.string.mustbelogin));
                        break;
                    case 1:
                        startActivity(new Intent(getApplicationContext(),StationSearchActivity.class));
                        break;
                    case 2:
                        if(userController.isUserLoggedIn()) startActivity(new Intent(getApplicationContext(),PaymentActivity.class));
                        else showMessage(getString(R.string.mustbelogin));
                        break;
                    case 3:
                        Intent intent = new Intent(getApplicationContext(),ContentActivity.class);
                        intent.putExtra("Type","3");
                        startActivity(intent);
                        break;
                    case 4:
                        Intent intent2 = new Intent(getApplicationContext(),ContentActivity.class);
                        intent2.putExtra("Type","5");
                        startActivity(intent2);
                        break;
                    case 5:
                        Intent intent3 = new Intent(getApplicationContext(),ContentActivity.class);
                        intent3.putExtra("Type","4");
                        startActivity(intent3);
                        break;
                    case 6:
                        if(userController.isUserLoggedIn()) startActivity(new Intent(getApplicationContext(),ReminderActivity.class));
                        else showMessage(getString(R.string.mustbelogin));
                        break;
                    case 7:
                        startActivity(new Intent(getApplicationContext(),ContactActivity.class));
                        break;
                    case 8:
                        // Reminder type 3 is stored in the shared config before the car info
                        // screen starts.
                        if(userController.isUserLoggedIn()) { tpConfig.setReminderType(3); startActivity(new Intent(getApplicationContext(),CarInfoActivity.class)); }
                        else showMessage(getString(R.string.mustbelogin));
                        break;
                }
            }
        });
    }

    /**
     * List order sets each tile's grid position. The nine entries match cases 0 to 8 in the click
     * handler, so adding or reordering items means changing both places.
     */
    private List<NavigationItem> getNavigationItems() {
        List<NavigationItem> items = new ArrayList<>();
        items.add(new NavigationItem(R.drawable.menu_user, getString(R.string.my_account)));
        items.add(new NavigationItem(R.drawable.menu_station, getString(R.string.Stations)));
        items.add(new NavigationItem(R.drawable.menu_payment, getString(R.string.payment)));
        items.add(new NavigationItem(R.drawable.menu_campaign, getString(R.string.campaingns)));
        items.add(new NavigationItem(R.drawable.menu_info, getString(R.string.info)));
        items.add(new NavigationItem(R.drawable.menu_news, getString(R.string.news)));
        items.add(new NavigationItem(R.drawable.menu_reminders, getString(R.string.Reminders)));
        items.add(new NavigationItem(R.drawable.menu_contact, getString(R.string.contact)));
        items.add(new NavigationItem(R.drawable.menu_inspector, getString(R.string.inspector)));
        return items;
    }

    /**
     * Adds one action that is always shown, its icon tinted with colorViewTint. When logged out it
     * shows the login icon and opens LoginActivity. When logged in it shows the logout icon, logs
     * out, then rebuilds the menu and the grid so the icon and tiles switch at once.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu){

        if (!userController.isUserLoggedIn()){
            MenuItem editItem = menu.add("EDIT");
            editItem.setIcon(R.drawable.login);
            int color = ContextCompat.getColor(this, R.color.colorViewTint);
            editItem.getIcon().setColorFilter(color, PorterDuff.Mode.SRC_IN);
            editItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            editItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    startActivity(new Intent(Main3Activity.this,LoginActivity.class));
                    return true;
                }
            });
        }else {
            MenuItem editItem = menu.add("EDIT");
            editItem.setIcon(R.drawable.logout);
            int color = ContextCompat.getColor(this, R.color.colorViewTint);
            editItem.getIcon().setColorFilter(color, PorterDuff.Mode.SRC_IN);
            editItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            editItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    userController.logout();
                    invalidateOptionsMenu();
                    InitilizaMenu();
                    return true;
                }
            });
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Inflates one image page per banner and loads the banner's ImageUrl through Glide with all
     * disk caching. The page's root must be a LinearLayout, because isViewFromObject and
     * destroyItem cast to it.
     */
    public class SwipeAdapter extends PagerAdapter {
        private Context ctx;
        private LayoutInflater inflater;
        private List<Banner> banners;

        public SwipeAdapter(Context ctx,List<Banner> imagearray) {
            this.ctx = ctx;
            banners=imagearray;
        }

        @Override
        public int getCount() {
            return banners.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as its key object, so an identity
            // comparison is enough to match them.
            return view == ((LinearLayout) object);
        }
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            inflater = (LayoutInflater) ctx.getSystemService (Context.LAYOUT_INFLATER_SERVICE);
            View item_view = inflater.inflate (R.layout.mainpageimage_layout, container, false);

            ImageView imageview = (ImageView) item_view.findViewById (R.id.imgSlider);
            Banner data=banners.get(position);
            if(data!=null){
                Glide.with(ctx).load(data.ImageUrl).diskCacheStrategy(DiskCacheStrategy.ALL).into(imageview);
                container.addView (item_view);
            }
            return item_view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Receives the same object instantiateItem returned and removes that view from the
            // pager.
            container.removeView ((LinearLayout) object);
        }

    }

    /**
     * Holds the views looked up once in InitViews, so later code does not repeat the findViewById
     * calls.
     */
    private static class ViewHolder {
        TextView TextViewWelcome,TextViewClose;
        ViewPager viewpager;
        GridView navigationGridView;
        LinearLayout LinearLayoutDrivingWarning;
        ToggleButton ToggleButtonDoNotShow;
    }

    @Override
    protected void onDestroy() {
        // Stops the banner rotation, which reposts itself for as long as it runs.
        handler.removeCallbacks(runnable);
        super.onDestroy();
    }
}
