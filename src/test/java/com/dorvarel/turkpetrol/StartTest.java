package com.dorvarel.turkpetrol;

import static org.junit.Assert.assertEquals;

import android.support.v4.view.ViewPager;
import android.widget.GridView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends StubbedTest {
    @Test
    public void launcherShowsNineTilesAndTheGatewaysBanners() {
        Main3Activity activity = Robolectric.buildActivity(Main3Activity.class).setup().get();
        GridView grid = activity.findViewById(R.id.navigationGridView);
        assertEquals(9, grid.getAdapter().getCount());
        ViewPager pager = activity.findViewById(R.id.viewpager);
        waitFor(() -> pager.getAdapter() != null);
        assertEquals(2, pager.getAdapter().getCount());
    }
}
