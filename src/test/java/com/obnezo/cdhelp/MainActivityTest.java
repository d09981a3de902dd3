/*
 * Smoke test that the home activity starts under MyApplication, with the room grid backed by
 * ActityAdapter and the shared top bar titled as expected.
 */
package com.obnezo.cdhelp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.GridView;
import android.widget.TextView;

import com.obnezo.cdhelp.actiivity.MainActivity;
import com.obnezo.cdhelp.adapter.ActityAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() throws Exception {
        Harness.device();
    }

    @Test
    public void homeShowsGridWithAdapterUnderTitledTopBar() {
        // Built directly, not through Harness, so the test relies only on what setUp prepared.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(activity.getApplication() instanceof MyApplication);
        GridView grid = activity.findViewById(R.id.scrollgridview);
        assertTrue(grid.getAdapter() instanceof ActityAdapter);
        // The title view comes from the shared library's resources, not the app's own R.
        TextView title = activity.findViewById(com.zj.public_lib.R.id.top_title);
        assertEquals("人人答题", title.getText().toString());
    }
}
