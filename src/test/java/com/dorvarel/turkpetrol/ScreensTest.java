/*
 * Opens every activity the manifest registers, logged in, and checks each builds with a content
 * view. One intent carries every extra any screen reads, so a screen that requires an extra still
 * finds it.
 */
package com.dorvarel.turkpetrol;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.view.View;

import com.dorvarel.turkpetrol.model.ParcalebleMerchantList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** Every activity the manifest registers opens, logged in, with the extras its callers give. */
public class ScreensTest extends StubbedTest {
    @Test
    public void everyRegisteredActivityOpens() throws Exception {
        logIn();
        ActivityInfo[] activities = RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(), PackageManager.GET_ACTIVITIES).activities;
        // Guards against the manifest lookup returning a short list, which would let the loop pass
        // while testing little.
        assertTrue(activities.length >= 24);
        for (ActivityInfo info : activities) {
            // Throws if a manifest name has no matching Activity class.
            Class<? extends Activity> type = Class.forName(info.name).asSubclass(Activity.class);
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), type)
                    .putExtra("data", new ParcalebleMerchantList(new ArrayList<>()))
                    .putExtra("Data", "{\"Title\":\"Kampanya\",\"Body\":\"Metin\",\"StartDate\":20261201000000,\"EndDate\":20261231235959}")
                    .putExtra("LoyaltyID", "7001000000000017")
                    .putExtra("MerchantName", "Türkpetrol Kadıköy").putExtra("CityCode", "34").putExtra("TownCode", "1421")
                    .putExtra("PlateNo", "34ABC123").putExtra("AssetToken", "A1").putExtra("DefaultCardToken", "");
            // ContentDetailActivity gets no "Type" extra; every other screen gets "3".
            if (type != ContentDetailActivity.class) intent.putExtra("Type", "3");
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            View content = activity.findViewById(android.R.id.content);
            assertNotNull(info.name, content);
            waitFor(() -> true);
        }
    }
}
