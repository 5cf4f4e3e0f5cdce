package com.dorvarel.turkpetrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dorvarel.turkpetrol.api.CarInfo;
import com.dorvarel.turkpetrol.utils.OneUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;

import rx.plugins.RxJavaHooks;
import rx.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Locale;

/** Stations, contents, reminders, contact and the other home screens, against the gateway stand-in. */
public class OtherJobsTest extends StubbedTest {

    /**
     * Reads a TextView's text under any root, so rows and headers built straight from an adapter
     * can be checked as well as whole screens.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void stationSearchListsCitiesDistrictsAndStationsGroupedByDistrict() {
        StationSearchActivity search = Robolectric.buildActivity(StationSearchActivity.class).setup().get();
        ExpandableListView cities = search.findViewById(R.id.ExpandapleListViewCityList);
        // The adapter is null until the first reply, so the wait checks for it before counting the
        // three city groups.
        waitFor(() -> cities.getExpandableListAdapter() != null && cities.getExpandableListAdapter().getGroupCount() == 3);
        cities.expandGroup(2);
        waitFor(() -> cities.getExpandableListAdapter().getChildrenCount(2) == 3);
        // With only group 2 expanded, flat positions run group 0, group 1, group 2, then its
        // children at 3, 4 and 5. Position 5 is therefore that city's third district, whose search
        // finds no station.
        cities.performItemClick(null, 5, 0);
        waitFor(() -> snackbar(search).equals(search.getString(R.string.no_station_is_found_with_given_criterias)));
        cities.expandGroup(0);
        waitFor(() -> cities.getExpandableListAdapter().getChildrenCount(0) == 3);
        // With group 0 expanded as well, its header is position 0 and its children 1 to 3, so
        // position 1 is the first district of the first city.
        cities.performItemClick(null, 1, 0);
        waitFor(() -> shadowOf(search).peekNextStartedActivity() != null);

        StationListActivity list = Robolectric.buildActivity(StationListActivity.class, next(search)).setup().get();
        ExpandableListView groups = list.findViewById(R.id.ExpandapleListViewStationList);
        // The found stations arrive grouped by district: there are two groups, and the first
        // header gives city and district with its station count in brackets.
        assertEquals(2, groups.getExpandableListAdapter().getGroupCount());
        View header = groups.getExpandableListAdapter().getGroupView(0, false, null, groups);
        assertEquals("İSTANBUL KADIKÖY", text(header, R.id.TextViewCity));
        assertEquals("(2)", text(header, R.id.TextViewStationNr));
        // Child 1 of group 0 is the second of its two stations, which is why isLastChild is passed
        // as true.
        View row = groups.getExpandableListAdapter().getChildView(0, 1, true, null, groups);
        assertEquals("Türkpetrol Moda", text(row, R.id.TextViewMerchantName));

        row.findViewById(R.id.imageViewRoute).performClick();
        // The route dialog is shown under the tag "ss" and is dismissed here because the price
        // dialog below uses the same tag.
        waitFor(() -> list.getSupportFragmentManager().findFragmentByTag("ss") instanceof NavigationSelectorFragment);
        ((DialogFragment) list.getSupportFragmentManager().findFragmentByTag("ss")).dismiss();
        row.findViewById(R.id.ImageViewPrice).performClick();
        // The price dialog counts as ready only once its list holds three prices.
        waitFor(() -> list.getSupportFragmentManager().findFragmentByTag("ss") instanceof PriceFragment
                && count(((PriceFragment) list.getSupportFragmentManager().findFragmentByTag("ss")).getView().findViewById(R.id.ListViewPrices)) == 3);

        row.performClick();
        Intent info = next(list);
        assertEquals(StationInfoActivity.class.getName(), info.getComponent().getClassName());
        StationInfoActivity station = Robolectric.buildActivity(StationInfoActivity.class, info).setup().get();
        assertEquals("Türkpetrol Moda", text(station.getWindow().getDecorView(), R.id.TextViewMerchantName));
        ListView prices = station.findViewById(R.id.ListViewPrices);
        waitFor(() -> count(prices) == 3);
        assertEquals("43.190 TL", text(prices.getAdapter().getView(0, null, prices), R.id.TextViewPrice));

        gateway.stop();
        StationSearchActivity offline = Robolectric.buildActivity(StationSearchActivity.class).setup().get();
        waitFor(() -> !snackbar(offline).isEmpty());
    }

    @Test
    public void contentsListEachTypeAndACampaignOpensItsStations() {
        // Each content type lists one item; only type "3" goes on to the dates and station checks
        // below.
        for (String type : new String[]{"3", "4", "5"}) {
            ContentActivity contents = Robolectric.buildActivity(ContentActivity.class, new Intent().putExtra("Type", type)).setup().get();
            ListView items = contents.findViewById(R.id.ListViewCampaign);
            waitFor(() -> count(items) == 1);
            assertTrue(text(items.getAdapter().getView(0, null, items), R.id.TextViewTitle).length() > 0);
            items.performItemClick(null, 0, 0);
            ContentDetailActivity detail = Robolectric.buildActivity(ContentDetailActivity.class, next(contents)).setup().get();
            assertEquals(text(items.getAdapter().getView(0, null, items), R.id.TextViewTitle), text(detail.getWindow().getDecorView(), R.id.TextViewTitle));
            if (!type.equals("3")) continue;
            assertEquals("Kadıköy'de %5 indirim", text(detail.getWindow().getDecorView(), R.id.TextViewTitle));
            assertEquals(View.VISIBLE, detail.findViewById(R.id.linearLayoutDates).getVisibility());
            click(detail, R.id.ButtonStatinList);
            StationListActivity stations = Robolectric.buildActivity(StationListActivity.class, next(detail)).setup().get();
            ExpandableListView groups = stations.findViewById(R.id.ExpandapleListViewStationList);
            // The campaign's station list has two stations in its first group.
            assertEquals(2, groups.getExpandableListAdapter().getChildrenCount(0));
        }
        // Built with no extras, CampaignDetailActivity only has to get through setup without
        // throwing.
        Robolectric.buildActivity(CampaignDetailActivity.class).setup();
    }

    @Test
    public void remindersAddUpdateAndDeleteInsuranceAndMaintenanceWithAlarms() {
        logIn();
        ReminderActivity empty = Robolectric.buildActivity(ReminderActivity.class).setup().get();
        // Before any reminder exists, the insurance line shows the no-information text.
        waitFor(() -> text(empty.getWindow().getDecorView(), R.id.TextViewInsuranceInfo).equals(empty.getString(R.string.NoInfoAvailable)));

        Calendar end = Calendar.getInstance();
        end.add(Calendar.DATE, 30);
        // The end date, 30 days ahead, is typed as dd-MM-yyyy for the form and later compared as
        // dd.MM.yyyy on the summary.
        String endText = new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(end.getTime());
        // The reminder type is set before the screen opens; the same number, 1 here and 3 further
        // down, is passed to getCustomerCarInfo when the stored records are read back.
        tpConfig.setReminderType(1);
        KaskoActivity kasko = Robolectric.buildActivity(KaskoActivity.class).setup().get();
        waitFor(() -> text(kasko.getWindow().getDecorView(), R.id.TextViewPlateNo).equals("34ABC123"));
        // Adding with the fields empty must schedule no alarm.
        click(kasko, R.id.BtnAdd);
        assertNull(shadowOf((AlarmManager) kasko.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());
        type(kasko, R.id.EditTextAgencyName, "Güven Sigorta");
        type(kasko, R.id.EditTextStartDate, new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(Calendar.getInstance().getTime()));
        type(kasko, R.id.EditTextEndDate, endText);
        click(kasko, R.id.BtnAdd);
        waitFor(kasko::isFinishing);
        // A saved record with its end date schedules an alarm.
        assertNotNull(shadowOf((AlarmManager) kasko.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());

        View screen = Robolectric.buildActivity(ReminderActivity.class).setup().get().getWindow().getDecorView();
        // An end date 30 days ahead must show 30 days left.
        waitFor(() -> text(screen, R.id.TextViewInsuranceLeftDay).equals("30"));
        assertEquals(new SimpleDateFormat("dd.MM.yyyy", Locale.US).format(end.getTime()), text(screen, R.id.TextViewInsuranceDate));

        KaskoActivity update = Robolectric.buildActivity(KaskoActivity.class).setup().get();
        waitFor(() -> text(update.getWindow().getDecorView(), R.id.EditTextAgencyName).equals("Güven Sigorta"));
        type(update, R.id.EditTextAgencyName, "Emin Sigorta");
        click(update, R.id.TextViewUpdate);
        waitFor(update::isFinishing);
        // The new agency name is read back through users, so it is checked at the gateway rather
        // than on screen.
        assertEquals("Emin Sigorta", users.getCustomerCarInfo(1, "34ABC123").toBlocking().first().CarInfo.get(0).AcenteName);
        KaskoActivity delete = Robolectric.buildActivity(KaskoActivity.class).setup().get();
        waitFor(() -> text(delete.getWindow().getDecorView(), R.id.EditTextAgencyName).equals("Emin Sigorta"));
        click(delete, R.id.BtnDelete);
        // confirm(null) accepts the delete dialog; the record and the pending alarm must both be
        // gone.
        confirm(null);
        waitFor(delete::isFinishing);
        assertEquals(0, users.getCustomerCarInfo(1, "34ABC123").toBlocking().first().CarInfo.size());
        AlarmManager alarms = (AlarmManager) delete.getSystemService(Context.ALARM_SERVICE);
        assertNull(shadowOf(alarms).getNextScheduledAlarm());

        tpConfig.setReminderType(3);
        CarInfoActivity maintenance = Robolectric.buildActivity(CarInfoActivity.class).setup().get();
        waitFor(() -> text(maintenance.getWindow().getDecorView(), R.id.TextViewPlateNo).equals("34ABC123"));
        // Only the inspection date is filled; the other date fields stay empty, which the
        // reopening step below depends on.
        type(maintenance, R.id.EditTextInspectionDate, endText);
        click(maintenance, R.id.BtnSave);
        waitFor(maintenance::isFinishing);
        CarInfo saved = users.getCustomerCarInfo(3, "34ABC123").toBlocking().first().CarInfo.get(0);
        // The stored InspectionValidityDate is a yyyyMMdd number; reading it back as 30 days from
        // today shows the digits were saved in that order.
        assertEquals(30, OneUtils.dayDiffOneFromToday(String.valueOf(saved.InspectionValidityDate)));

        // The receiver is called directly with a title and a message; the notification it posts
        // under id 1 must carry that title and open ReminderActivity when tapped.
        new AlarmReceiver().onReceive(RuntimeEnvironment.getApplication(), new Intent().putExtra("Title", "Kasko").putExtra("Message", "Hatırlatıcılar"));
        Notification posted = shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
        assertEquals("Kasko", shadowOf(posted).getContentTitle().toString());
        assertEquals(ReminderActivity.class.getName(), shadowOf(posted.contentIntent).getSavedIntent().getComponent().getClassName());

        // Saved without a traffic start date, the record opens again and can be deleted.
        CarInfoActivity reopened = Robolectric.buildActivity(CarInfoActivity.class).setup().get();
        waitFor(() -> text(reopened.getWindow().getDecorView(), R.id.EditTextInspectionDate).equals(endText));
        // The inspection alarm is still scheduled when the record is reopened, and deleting the
        // record clears it.
        assertNotNull(shadowOf(alarms).getNextScheduledAlarm());
        click(reopened, R.id.BtnDelete);
        confirm(null);
        waitFor(reopened::isFinishing);
        assertEquals(0, users.getCustomerCarInfo(3, "34ABC123").toBlocking().first().CarInfo.size());
        assertNull(shadowOf(alarms).getNextScheduledAlarm());
    }

    @Test
    public void contactSendsFeedbackAndRefusesAnEmptyMessage() {
        ContactActivity contact = Robolectric.buildActivity(ContactActivity.class).setup().get();
        ((Spinner) contact.findViewById(R.id.SpinnerContactSubject)).setSelection(2);
        type(contact, R.id.TextViewName, "Ali Veli");
        type(contact, R.id.TextViewPhoneNumber, "5551112233");
        RoboMenu menu = new RoboMenu(contact);
        // The options menu is filled into a RoboMenu by hand, and its first item acts as the send
        // button.
        contact.onCreateOptionsMenu(menu);
        ((RoboMenuItem) menu.getItem(0)).click();
        assertEquals(contact.getString(R.string.enter_valid_message), ((TextView) contact.findViewById(R.id.textViewMessage)).getError().toString());
        type(contact, R.id.textViewMessage, "Pompa 3 arızalı");
        ((RoboMenuItem) menu.getItem(0)).click();
        click(contact, R.id.TextViewCallAccountManager);
        Intent call = next(contact);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:5550100", call.getDataString());
        waitFor(() -> gateway.feedback().size() == 1);
        assertEquals("Şikayet", gateway.feedback().get(0).get("Subject").asText());
        assertTrue(gateway.feedback().get(0).get("Body").asText().contains("Pompa 3 arızalı"));
    }

    @Test
    public void otherHomeScreensShowBannersAndRouteTilesAndTheTypeExtra() {
        for (Class<? extends android.app.Activity> home : java.util.Arrays.asList(MainActivity.class, Main2Activity.class)) {
            // Started with Type "4", each home screen at once starts ContentActivity, and the test
            // expects Type "3" on that intent.
            ActivityController<? extends android.app.Activity> controller = Robolectric.buildActivity(home, new Intent().putExtra("Type", "4")).setup();
            android.app.Activity screen = controller.get();
            Intent routed = next(screen);
            assertEquals(ContentActivity.class.getName(), routed.getComponent().getClassName());
            assertEquals("3", routed.getStringExtra("Type"));
            ViewPager banners = screen.findViewById(R.id.viewpager);
            // The banner pager is filled asynchronously with two pages.
            waitFor(() -> banners.getAdapter() != null && banners.getAdapter().getCount() == 2);
            click(screen, R.id.llMenuStations);
            assertEquals(StationSearchActivity.class.getName(), next(screen).getComponent().getClassName());
            click(screen, R.id.llMenuInspector);
            Intent inspection = next(screen);
            assertEquals(CarInfoActivity.class.getName(), inspection.getComponent().getClassName());
            // The inspection tile sets reminder type 3 before it starts CarInfoActivity.
            assertEquals(3, tpConfig.getReminderType());
            // Logged out, the inspection screen's asset request is refused with no reason to show, and
            // the screen stays open. Its request runs on this thread, so it has answered once the
            // looper is idle, and a crash on the looper fails the test instead of being only printed.
            Thread main = Thread.currentThread();
            Thread.UncaughtExceptionHandler given = main.getUncaughtExceptionHandler();
            main.setUncaughtExceptionHandler((thread, crash) -> { throw new AssertionError("the screen crashed", crash); });
            // Schedulers.io() hands out the immediate scheduler until reset, so work subscribed on
            // io runs inline on this thread.
            RxJavaHooks.setOnIOScheduler(io -> Schedulers.immediate());
            try {
                CarInfoActivity opened = Robolectric.buildActivity(CarInfoActivity.class, inspection).setup().get();
                shadowOf(Looper.getMainLooper()).idle();
                assertFalse(opened.isFinishing());
            } finally {
                // Both hooks are put back even when the assertion fails, so later tests get the
                // normal io scheduler and crash handler.
                RxJavaHooks.reset();
                main.setUncaughtExceptionHandler(given);
            }

            // Once the screen is gone its banners stop turning.
            controller.pause().stop().destroy();
            int page = banners.getCurrentItem();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
            assertEquals(page, banners.getCurrentItem());
        }
    }

    /** Lets the drawer's slide run out: Robolectric draws no frames, so the scroll a frame would ask for is asked here. */
    private static void slide(DrawerLayout drawer) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // computeScroll applies the position of the running slide, as a drawn frame would; the
        // idle after it runs whatever that step posts.
        drawer.computeScroll();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void mainActivitysMenuButtonOpensTheDrawerTiles() {
        MainActivity screen = Robolectric.buildActivity(MainActivity.class).setup().get();
        DrawerLayout drawer = screen.findViewById(R.id.drawer_layout);
        // find locates the toolbar's ImageButton, which is its navigation button.
        find(screen.findViewById(R.id.toolbar), ImageButton.class).performClick();
        slide(drawer);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        ViewGroup tiles = (ViewGroup) screen.findViewById(R.id.nav_view).findViewById(R.id.llMenuAccount).getParent();
        // The account tile's parent holds all eight drawer tiles.
        assertEquals(8, tiles.getChildCount());
        tiles.findViewById(R.id.llMenuContact).performClick();
        assertEquals(ContactActivity.class.getName(), next(screen).getComponent().getClassName());
        // isDrawerVisible is false only once no part of the drawer is on screen, so this checks
        // that the tile click closed it fully.
        slide(drawer);
        assertFalse(drawer.isDrawerVisible(GravityCompat.START));
    }
}
