/*
 * Walks the launcher activity through its states in one test: logged out, logged in, with the
 * driving warning turned off, and opened with a "Type" extra. Order matters because logIn and the
 * do-not-show toggle carry over to later steps and later instances. next gives the intent the
 * screen started, null when there was none.
 */
package com.dorvarel.turkpetrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;

import java.time.Duration;

/** The launcher: tiles, banners, the driving warning, the login item and the "Type" extra. */
public class StartTest extends StubbedTest {
    @Test
    public void launcherShowsTilesAndBannersAndKeepsLoginOnlyTilesClosed() {
        ActivityController<Main3Activity> launch = Robolectric.buildActivity(Main3Activity.class).setup();
        Main3Activity activity = launch.get();
        GridView grid = activity.findViewById(R.id.navigationGridView);
        // Nine tiles and two banners.
        assertEquals(9, grid.getAdapter().getCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.LinearLayoutDrivingWarning).getVisibility());
        ViewPager pager = activity.findViewById(R.id.viewpager);
        waitFor(() -> pager.getAdapter() != null);
        assertEquals(2, pager.getAdapter().getCount());
        // Each 7-second idle moves the banner one page, and with two pages the second step wraps
        // back to 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        assertEquals(1, pager.getCurrentItem());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        assertEquals(0, pager.getCurrentItem());

        grid.performItemClick(null, 0, 0);
        // Tile 0 needs a login, so it starts nothing and shows the must-be-logged-in message.
        assertNull(next(activity));
        waitFor(() -> snackbar(activity).equals(activity.getString(R.string.mustbelogin)));
        grid.performItemClick(null, 1, 0);
        // Tile 1 opens station search without a login.
        assertEquals(StationSearchActivity.class.getName(), next(activity).getComponent().getClassName());
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        ((RoboMenuItem) menu.getItem(0)).click();
        assertEquals(LoginActivity.class.getName(), next(activity).getComponent().getClassName());

        logIn();
        // Called by hand so the screen picks up the new login state.
        activity.onResume();
        grid.performItemClick(null, 0, 0);
        assertEquals(MyAccountActivity.class.getName(), next(activity).getComponent().getClassName());
        grid.performItemClick(null, 8, 0);
        assertEquals(CarInfoActivity.class.getName(), next(activity).getComponent().getClassName());
        // Tile 8 opens car info and sets the reminder type to 3.
        assertEquals(3, tpConfig.getReminderType());
        menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        ((RoboMenuItem) menu.getItem(0)).click();
        assertEquals(false, users.isUserLoggedIn());

        // Turning the warning off carries over to the next launcher instance.
        click(activity, R.id.ToggleButtonDoNotShow);
        Main3Activity again = Robolectric.buildActivity(Main3Activity.class, new Intent().putExtra("Type", "3")).setup().get();
        assertEquals(View.GONE, again.findViewById(R.id.LinearLayoutDrivingWarning).getVisibility());
        Intent routed = next(again);
        assertEquals(ContentActivity.class.getName(), routed.getComponent().getClassName());
        // Type "3" opens the content screen with Type "5".
        assertEquals("5", routed.getStringExtra("Type"));
        Main3Activity payment = Robolectric.buildActivity(Main3Activity.class, new Intent().putExtra("Type", "1")).setup().get();
        assertEquals(PaymentActivity.class.getName(), next(payment).getComponent().getClassName());

        // Once the launcher is gone its banners stop turning.
        launch.pause().stop().destroy();
        // Records the page after destroy; an extra 7 seconds must leave it unchanged.
        int page = pager.getCurrentItem();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        assertEquals(page, pager.getCurrentItem());
    }
}
