package com.dorvarel.turkpetrol;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dorvarel.turkpetrol.api.ApiModule;
import com.dorvarel.turkpetrol.config.TPConfig;
import com.dorvarel.turkpetrol.controller.UserController;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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

    @Before
    public void startStubs() throws Exception {
        for (Class<?> type : new Class<?>[]{TPConfig.class, UserController.class, ApiModule.class}) {
            Field instance = type.getDeclaredField("mInstance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        gateway = GatewayStub.start(0);
        c4net = C4netStub.start(gateway::customerOfToken);
        tpConfig = TPConfig.getInstance(RuntimeEnvironment.getApplication());
        tpConfig.setApiUrl(gateway.url());
    }

    @After
    public void stopStubs() {
        gateway.stop();
        c4net.stop();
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
