package com.dorvarel.turkpetrol;

import static org.junit.Assert.assertEquals;

import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void launcherShowsNineTiles() {
        Main3Activity activity = Robolectric.buildActivity(Main3Activity.class).setup().get();
        GridView grid = activity.findViewById(R.id.navigationGridView);
        assertEquals(9, grid.getAdapter().getCount());
    }
}
