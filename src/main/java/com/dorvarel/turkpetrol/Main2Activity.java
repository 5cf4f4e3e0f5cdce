/*
 * Drives the app's main menu screen. It wires the menu tiles to other screens, greys out the tiles
 * that need an account when no one is logged in, and shows a login or logout action in the toolbar
 * that matches the login state. On creation it may forward straight to another screen based on a
 * "Type" extra, then fetches banners off the main thread and shows them in a pager that a shared
 * Handler advances on a timer. A one-time pre-draw pass blurs part of a background image into
 * overlay views, one of which is the driving warning panel whose visibility follows a flag stored
 * in TPConfig. The ViewHolder filled by InitViews must exist before InitilizaMenu, the login
 * checks or the banner callback touch it.
 */
package com.dorvarel.turkpetrol;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.ScriptIntrinsicBlur;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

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

public class Main2Activity extends cAppCompatActivity {
    Boolean showDrivingWarning = false;
    private View blurview;
    private ImageView image;
    /**
     * Filled once by InitViews. Click listeners below take a parameter also named v that hides
     * this field, so the close listener names its parameter vi to reach it.
     */
    ViewHolder v;
    UserController userController;
    TPConfig tpConfig;
    ProgressDialog progress;
    private SwipeAdapter adapter;
    /**
     * Assigned only in the banner callback. The timer is first posted after that assignment, so
     * the runnable never sees it unset.
     */
    private List<Banner> Banners;
    /**
     * Index of the page the timer last showed. Only the timer changes it, so after a manual swipe
     * the next tick still moves on from the timer's own last page.
     */
    private int position = 0;
    /**
     * Created while the activity is built on the main thread, so posted runnables run on the UI
     * thread and may touch views.
     */
    private Handler handler = new Handler();
    // Advances the banner pager every 7 seconds, wrapping back to the first page
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // With 3 banners the index cycles 0, 1, 2, 0. With one banner, size minus 1 is 0, so
            // it stays at 0. An empty list gives -1, and 0 >= -1 also keeps 0.
            if (position >= Banners.size() - 1) {
                position = 0;
            } else {
                position = position + 1;
            }
            v.viewpager.setCurrentItem(position, true);
            // Reposting from inside run keeps the loop alive with no other trigger.
            handler.postDelayed(runnable, 7000);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_centermenu);
        blurview =  findViewById(R.id.ss);
        image = (ImageView) findViewById(R.id.imageView2);

        tpConfig = TPConfig.getInstance(getApplicationContext());
        userController = UserController.getInstance(getApplicationContext());
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(true);

        OneUtils.colorizeToolbar(getApplicationContext(),toolbar);
        OneUtils.colorizeStatusBar(getApplicationContext(),getWindow());

        // Must run before applyBlur, InitilizaMenu and the visibility checks below, since each of
        // them reads fields of v.
        InitViews();
        // Only registers a listener. The actual blur happens just before the first draw, once
        // views have measured sizes.
        applyBlur();

        TextView textview = (TextView)findViewById(R.id.TextViewAppName);
        textview.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);

        InitilizaMenu();

        // The warning appears on each launch until the do-not-show toggle clears the stored flag.
        if (tpConfig.getShowDrivingWarning()) {
            v.LinearLayoutDrivingWarning.setVisibility(View.VISIBLE);
        } else
            v.LinearLayoutDrivingWarning.setVisibility(View.GONE);

        // Only the checked transition acts. Unchecking does not set the stored flag back to true.
        v.ToggleButtonDoNotShow.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    tpConfig.setShowDrivingWarning(false);
                    v.LinearLayoutDrivingWarning.setVisibility(View.GONE);
                }
            }
        });

        v.ImageViewInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Type "5" is the same content type that a "Type" of "3" on the launch intent
                // opens below.
                Intent i = new Intent(getApplicationContext(),ContentActivity.class);
                i.putExtra("Type","5");
                startActivity(i);
            }
        });
        // The same block runs again in onResume, so the name stays current after returning from
        // login.
        if (userController.isUserLoggedIn())
        {
            User user = userController.getUser();
            v.TextViewWelcome.setText(user.firstName +" " + user.lastName);
            v.TextViewWelcome.setVisibility(View.VISIBLE);
        }
        else {
            v.TextViewWelcome.setVisibility(View.GONE);
        }
        // "1" and "2" both open PaymentActivity. "3" opens content type "5", the same screen as
        // the info icon. "4" opens content type "3", the same as the campaigns tile. Any other
        // value, or no extra, stays here. In every case this screen still finishes setting up
        // underneath and requests banners.
        if (getIntent().hasExtra("Type")) {
            String Type = getIntent().getStringExtra("Type");
            switch (Type) {
                case "1":
                    startActivity(new Intent(this, PaymentActivity.class));
                    break;
                case "2":
                    startActivity(new Intent(this, PaymentActivity.class));
                    break;
                case "3": {
                    Intent i = new Intent(this, ContentActivity.class);
                    i.putExtra("Type", "5");
                    startActivity(i);
                    break;
                }
                case "4": {
                    Intent campIntent = new Intent(this, ContentActivity.class);
                    campIntent.putExtra("Type", "3");
                    startActivity(campIntent);
                    break;
                }

                default:
                    break;
            }
        }
        // Runs last, so the pager and the views the callback uses are already initialised.
        SendRequestForBanners();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilds the toolbar action so its icon matches a login or logout done on another
        // screen. InitilizaMenu then re-enables or greys the tiles the same way.
        invalidateOptionsMenu();
        InitilizaMenu();
        if (userController.isUserLoggedIn())
        {
            User user = userController.getUser();
            v.TextViewWelcome.setText(user.firstName +" " + user.lastName);
            v.TextViewWelcome.setVisibility(View.VISIBLE);
        }
        else {
            v.TextViewWelcome.setVisibility(View.GONE);
        }
    }
    /**
     * Static, so it holds only view references and no hidden reference to the activity.
     */
    private static class ViewHolder {
        TextView TextViewWelcome;
        ImageView ImageViewInfo;
        LinearLayout llMenuAccount, llPayment, llMenuStations, llMenuCampaingns, llMenuNews, llMenuReminder, llMenuInspector, llMenuContact;
        LinearLayout LinearLayoutDrivingWarning;
        TextView TextViewClose;
        ViewPager viewpager;
        ToggleButton ToggleButtonDoNotShow;
    }
    /**
     * Shared by all eight tiles and dispatched by view id. Tiles disabled by InitilizaMenu do not
     * deliver clicks, so the account-only cases fire only when logged in.
     */
    private View.OnClickListener OnMenuListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.llMenuAccount:
                    startActivity(new Intent(getApplicationContext(), MyAccountActivity.class));
                    break;
                case R.id.llPayment:
                    startActivity(new Intent(getApplicationContext(), PaymentActivity.class));
                    break;
                case R.id.llMenuStations:
                    startActivity(new Intent(getApplicationContext(),StationSearchActivity.class));
                    break;
                case R.id.llMenuCampaingns: {
                    Intent i = new Intent(getApplicationContext(), ContentActivity.class);
                    i.putExtra("Type", "3");
                    startActivity(i);
                    break;
                }
                case R.id.llMenuNews: {
                    Intent i = new Intent(getApplicationContext(), ContentActivity.class);
                    i.putExtra("Type", "4");
                    startActivity(i);
                    break;
                }
                case R.id.llMenuReminder:
                    startActivity(new Intent(getApplicationContext(), ReminderActivity.class));
                    break;
                case R.id.llMenuInspector:
                    // Written to the shared config before the next screen starts, so the value is
                    // already stored when that screen runs.
                    tpConfig.setReminderType(3);
                    startActivity(new Intent(getApplicationContext(), CarInfoActivity.class));
                    break;
                case R.id.llMenuContact:
                    startActivity(new Intent(getApplicationContext(), ContactActivity.class));
                    break;
                default:
                    break;
            }
        }
    };
    private  void SendRequestForBanners()
    {
        // The request runs on the io scheduler and results arrive on the main thread, so onNext
        // may touch views. onError and onCompleted do nothing, so a failed request leaves the
        // pager empty and the timer never starts.
        userController.getBanners().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<Banner>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(List<Banner> banners) {
                        Banners = banners;
                        // A new adapter is built for every emitted list, replacing any earlier
                        // one.
                        adapter = new SwipeAdapter(Main2Activity.this, banners);
                        v.viewpager.setAdapter(adapter);
                        // The rotation starts only once banners are present. Each emission posts
                        // one more delayed run.
                        handler.postDelayed(runnable, 7000);
                    }
                });
    }
    /**
     * Shows one page per banner. Each page is inflated when the pager asks for it and removed from
     * the container when the pager drops it.
     */
    public class SwipeAdapter extends PagerAdapter {
        private LayoutInflater inflater;
        private Context ctx;
        private List<Banner> banners;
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
            // Both this check and destroyItem cast the page object to LinearLayout, so the root of
            // mainpageimage_layout must be a LinearLayout.
            return view == ((LinearLayout) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            inflater = (LayoutInflater) ctx.getSystemService(LAYOUT_INFLATER_SERVICE);
            View item_view = inflater.inflate(R.layout.mainpageimage_layout, container, false);
            ImageView imageview = (ImageView) item_view.findViewById(R.id.imgSlider);
            // For a null entry the inflated view is still returned but never added to the
            // container, so that page stays blank.
            Banner data = banners.get(position);
            if (data != null) {
                // Glide loads the image asynchronously into the view and caches both the source
                // and the resized result on disk.
                Glide.with(ctx).load(data.ImageUrl).diskCacheStrategy(DiskCacheStrategy.ALL).into(imageview);
                container.addView(item_view);
            }
            return item_view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((LinearLayout) object);
        }
    }

    private void InitViews() {
        v = new ViewHolder();
        v.TextViewWelcome = (TextView) findViewById(R.id.TextViewWelcome);
        v.viewpager = (ViewPager) findViewById(R.id.viewpager);
        v.ImageViewInfo = (ImageView)findViewById(R.id.ImageViewInfo);
        v.llMenuAccount = (LinearLayout) findViewById(R.id.llMenuAccount);
        v.llPayment = (LinearLayout) findViewById(R.id.llPayment);
        v.llMenuStations = (LinearLayout) findViewById(R.id.llMenuStations);
        v.llMenuNews = (LinearLayout) findViewById(R.id.llMenuNews);
        v.llMenuCampaingns = (LinearLayout) findViewById(R.id.llMenuCampaingns);
        v.llMenuReminder = (LinearLayout) findViewById(R.id.llMenuReminder);
        v.llMenuInspector = (LinearLayout) findViewById(R.id.llMenuInspector);
        v.llMenuContact = (LinearLayout) findViewById(R.id.llMenuContact);
        v.LinearLayoutDrivingWarning = (LinearLayout) findViewById(R.id.LinearLayoutDrivingWarning);
        v.ToggleButtonDoNotShow = (ToggleButton)findViewById(R.id.ToggleButtonDoNotShow);
        v.TextViewClose = (TextView)findViewById(R.id.TextViewClose);
        // All eight tiles share one listener that switches on the clicked view's id.
        v.llMenuAccount.setOnClickListener(OnMenuListener);
        v.llPayment.setOnClickListener(OnMenuListener);
        v.llMenuStations.setOnClickListener(OnMenuListener);
        v.llMenuCampaingns.setOnClickListener(OnMenuListener);
        v.llMenuNews.setOnClickListener(OnMenuListener);
        v.llMenuReminder.setOnClickListener(OnMenuListener);
        v.llMenuInspector.setOnClickListener(OnMenuListener);
        v.llMenuContact.setOnClickListener(OnMenuListener);

        // Hides the panel for this session only. The stored flag is untouched, so the warning
        // returns on the next launch unless the toggle was checked.
        v.TextViewClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View vi) {
                v.LinearLayoutDrivingWarning.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Adds a single action titled "EDIT" in both branches. Only the icon and the click behaviour
     * depend on login state, and onResume or logout must invalidate the menu to rebuild it.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        if (!userController.isUserLoggedIn()) {
            MenuItem item = menu.add("EDIT");
            item.setIcon(R.drawable.login);
            int Color = ContextCompat.getColor(this, R.color.colorViewTint);
            // SRC_IN keeps the icon's shape and replaces its colour with the tint.
            item.getIcon().setColorFilter(Color, PorterDuff.Mode.SRC_IN);
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(final MenuItem arg0) {
                    startActivity(new Intent(Main2Activity.this, LoginActivity.class));
                    return true;
                }
            });
        }
        else {
            MenuItem item = menu.add("EDIT");
            item.setIcon(R.drawable.logout);
            int Color = ContextCompat.getColor(this, R.color.colorViewTint);
            item.getIcon().setColorFilter(Color, PorterDuff.Mode.SRC_IN);
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(final MenuItem arg0) {
                    // Logs out, then rebuilds the toolbar action to show the login icon and greys
                    // out the account-only tiles and hides the welcome text.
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
     * Toggles the four account-only tiles: account, payment, inspector and reminder. Stations,
     * campaigns, news and contact are never disabled. Each tile's first child must be a TextView,
     * because its label colour is changed through that cast.
     */
    private void InitilizaMenu(){
        if (!userController.isUserLoggedIn()) {
            v.llMenuAccount.setEnabled(false);
            TextView textViewAcoount = (TextView) v.llMenuAccount.getChildAt(0);
            textViewAcoount.setTextColor(Color.DKGRAY);

            v.llPayment.setEnabled(false);
            TextView textViewPayment = (TextView) v.llPayment.getChildAt(0);
            textViewPayment.setTextColor(Color.DKGRAY);


            v.llMenuInspector.setEnabled(false);
            TextView textViewInspector = (TextView) v.llMenuInspector.getChildAt(0);
            textViewInspector.setTextColor(Color.DKGRAY);

            v.llMenuReminder.setEnabled(false);
            TextView textViewReminder = (TextView) v.llMenuReminder.getChildAt(0);
            textViewReminder.setTextColor(Color.DKGRAY);

            // Hidden here as well, so logging out from the toolbar clears the name at once.
            v.TextViewWelcome.setVisibility(View.GONE);
        }
        else {
            v.llMenuAccount.setEnabled(true);
            TextView textViewAcoount = (TextView) v.llMenuAccount.getChildAt(0);
            textViewAcoount.setTextColor(getResources().getColor(R.color.colorMenuText));

            v.llPayment.setEnabled(true);
            TextView textViewPayment = (TextView) v.llPayment.getChildAt(0);
            textViewPayment.setTextColor(getResources().getColor(R.color.colorMenuText));

            v.llMenuInspector.setEnabled(true);
            TextView textViewInspector = (TextView) v.llMenuInspector.getChildAt(0);
            textViewInspector.setTextColor(getResources().getColor(R.color.colorMenuText));

            v.llMenuReminder.setEnabled(true);
            TextView textViewReminder = (TextView) v.llMenuReminder.getChildAt(0);
            textViewReminder.setTextColor(getResources().getColor(R.color.colorMenuText));

            // Only shows the view. The name text itself is set in onCreate and onResume.
            v.TextViewWelcome.setVisibility(View.VISIBLE);
        }
    }

    private void applyBlur() {
        // Waiting for pre-draw ensures the image and the overlay views have been laid out and
        // measured.
        image.getViewTreeObserver().addOnPreDrawListener(new  ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Removed first so the blur runs only once, not on every frame.
                image.getViewTreeObserver().removeOnPreDrawListener(this);
                image.buildDrawingCache();
                // The bitmap is in the image view's own pixel coordinates, which blur maps onto
                // each overlay view.
                Bitmap bmp = image.getDrawingCache();
                blur(bmp, blurview);
                // The warning panel is blurred only when the stored flag says it will be shown.
                if (tpConfig.getShowDrivingWarning())
                    blur(bmp, v.LinearLayoutDrivingWarning);
                return true;
            }
        });
    }

    /**
     * Copies the part of bkg lying under view into a bitmap of the view's measured size, blurs it
     * with radius 20, and sets the result as the view's background. A view with zero width or
     * height would make createBitmap throw, which is why this runs only from the pre-draw
     * callback.
     */
    @TargetApi(17)
    private void blur(Bitmap bkg, View view){
        float radius = 20F;
        Bitmap overlay =  Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(),Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(overlay);
        // getLeft and getTop are relative to the view's parent. For a view at left 40 and top 100,
        // the background is drawn at (-40, -100), so its pixel (40, 100) lands at overlay (0, 0).
        canvas.translate(-view.getLeft(), -view.getTop());
        canvas.drawBitmap(bkg, 0, 0, null);
        RenderScript rs = RenderScript.create(this);
        Allocation  overlayAlloc = Allocation.createFromBitmap(rs, overlay);
        // Input and output share one allocation, so the blurred pixels overwrite the copy, which
        // copyTo then writes back into overlay.
        ScriptIntrinsicBlur blur = ScriptIntrinsicBlur.create(rs, overlayAlloc.getElement());
        blur.setInput(overlayAlloc);
        blur.setRadius(radius);
        blur.forEach(overlayAlloc);
        overlayAlloc.copyTo(overlay);
        view.setBackground(new BitmapDrawable(getResources(),overlay));
        // A new RenderScript context is created and destroyed on every call, so nothing is held
        // between blurs.
        rs.destroy();
    }

    @Override
    protected void onDestroy() {
        // Stops the banner rotation, which reposts itself for as long as it runs.
        handler.removeCallbacks(runnable);
        super.onDestroy();
    }
}
