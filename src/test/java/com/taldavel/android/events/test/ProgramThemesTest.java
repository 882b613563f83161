/*
 * Opens the themes module from the left drawer and checks that only the three theme titles show,
 * and that clicking the third adds its description after it.
 */
package com.taldavel.android.events.test;

import static org.junit.Assert.assertEquals;

import android.widget.ExpandableListView;

import com.taldavel.android.events.lib.R;
import com.taldavel.android.events.lib.activities.MainActivity;

import org.junit.Test;

import java.util.List;

/**
 * The program's themes (module type 22).
 */
public class ProgramThemesTest extends EventsAppTest {

    @Test
    public void theThemesShowAndOpenOnTheirDescription() {
        MainActivity activity = ProgramTest.openModule(22);
        waitUntil("the themes", () -> ProgramTest.shown(activity).containsAll(List.of("Cloud", "Design", "Mobile")));
        assertEquals(List.of("Cloud", "Design", "Mobile"), ProgramTest.shown(activity));

        ExpandableListView list = activity.findViewById(R.id.themes_listview);
        // The third row's child index, position and id are all 2, which holds only while the list
        // is unscrolled.
        list.performItemClick(list.getChildAt(2), 2, 2);
        waitUntil("the description", () -> ProgramTest.shown(activity).equals(
                List.of("Cloud", "Design", "Mobile", "Apps and devices")));
    }
}
