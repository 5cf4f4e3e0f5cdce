package com.dorvarel.turkpetrol;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvarel.turkpetrol.api.ApiModule;
import com.dorvarel.turkpetrol.config.TPConfig;
import com.dorvarel.turkpetrol.controller.UserController;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import c4net.C4netStub;
import gateway.GatewayStub;

/**
 * Starts the gateway and card-payment stand-ins on loopback for each test and points the app at
 * the gateway through its own setting. The app's singletons outlive a test in Robolectric's
 * sandbox, so they are cleared first.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StubbedTest {
    protected GatewayStub gateway;
    protected C4netStub c4net;
    protected TPConfig tpConfig;
    protected UserController users;

    @Before
    public void startStubs() throws Exception {
        for (Class<?> type : new Class<?>[]{TPConfig.class, UserController.class, ApiModule.class}) {
            Field instance = type.getDeclaredField("mInstance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        // Robolectric's media player plays only sounds it is told the length of: the app's raw sounds.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
        // The app targets API 22, so installing it grants every permission its manifest asks for.
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        gateway = GatewayStub.start(0);
        c4net = C4netStub.start(gateway::customerOfToken);
        tpConfig = TPConfig.getInstance(app);
        tpConfig.setApiUrl(gateway.url());
        tpConfig.setPaymentUrl(c4net.url());
        users = UserController.getInstance(app);
    }

    @After
    public void stopStubs() {
        gateway.stop();
        c4net.stop();
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /** The text of the Snackbar the screen shows, or "" while there is none. */
    protected static String snackbar(Activity activity) {
        TextView text = activity.findViewById(android.support.design.R.id.snackbar_text);
        return text == null ? "" : text.getText().toString();
    }

    /** The rows of a list, or -1 while it has no adapter. */
    protected static int count(View list) {
        ListView view = (ListView) list;
        return view.getAdapter() == null ? -1 : view.getAdapter().getCount();
    }

    protected static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    protected void logIn() {
        users.loginWithClearPassword("5321234567", "1234", 2).toBlocking().first();
    }

    /** Presses the positive button of the dialog shown last, typing the text into its field if given. */
    protected static void confirm(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (text != null) ((EditText) find(dialog.getWindow().getDecorView(), EditText.class)).setText(text);
        Button yes = dialog instanceof android.support.v7.app.AlertDialog
                ? ((android.support.v7.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE)
                : ((android.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE);
        yes.performClick();
    }

    protected static View find(View view, Class<?> type) {
        if (type.isInstance(view)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Runs the main looper until the condition holds, as the app's own callbacks arrive on it. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("timed out");
    }
}
