package com.taldavel.android.events.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.ContactsContract;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.taldavel.android.events.lib.R;
import com.taldavel.android.events.lib.activities.MainActivity;
import com.taldavel.android.events.lib.activities.OrganizationActivity;
import com.taldavel.android.events.lib.activities.ParticipantActivity;
import com.taldavel.android.events.lib.model.Item;
import com.taldavel.android.events.lib.model.Participant;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/**
 * The attendees module (type 16) and an attendee's screen.
 */
public class AttendeesTest extends EventsAppTest {

    static MainActivity openModule(int type) {
        return openModule(startMain(), type);
    }

    /**
     * The texts of every row of the list, the rows below the screen included.
     */
    static List<String> rowTexts(ListView list) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            texts.addAll(shownTexts(list.getAdapter().getView(i, null, list)));
        }
        return texts;
    }

    /** The position of the first row that shows the text. */
    static int rowOf(ListView list, String text) {
        int row = 0;
        while (!shownTexts(list.getAdapter().getView(row, null, list)).contains(text)) {
            row++;
        }
        return row;
    }

    static ListView shownList(MainActivity activity, String name) {
        waitUntil("the list", () -> activity.findViewById(R.id.participants_list) != null
                && rowTexts(activity.findViewById(R.id.participants_list)).contains(name));
        return activity.findViewById(R.id.participants_list);
    }

    private static ParticipantActivity openAttendee(String name) {
        MainActivity activity = openModule(16);
        ListView list = shownList(activity, name);
        shadowOf(list).performItemClick(rowOf(list, name));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ParticipantActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(ParticipantActivity.class, started).setup().get();
    }

    @Test
    public void attendeesAreListedByLastNameWithTheirOrganizationAndTheSearchNarrowsThem() {
        MainActivity activity = openModule(16);
        ListView list = shownList(activity, "Dana Reyes");

        assertEquals(List.of("B", "Eli Brooks", "Bluewave", "N", "Farah Nasser", "R", "Dana Reyes", "Northwind Labs"),
                rowTexts(list));

        SearchView search = (SearchView) shadowOf(activity).getOptionsMenu().findItem(R.id.action_search).getActionView();
        search.setQuery("north", false);
        waitUntil("the search", () -> rowTexts(list).equals(List.of("R", "Dana Reyes", "Northwind Labs")));
    }

    @Test
    public void anAttendeeShowsPhotoOrganizationEmailContactAndAnswersBySection() {
        ParticipantActivity screen = openAttendee("Dana Reyes");
        ListView root = screen.findViewById(R.id.entry_list);
        waitUntil("the answers", () -> rowTexts(root).contains("Job title"));

        assertEquals("Dana Reyes", screen.getSupportActionBar().getTitle().toString());
        assertEquals(List.of("Dana Reyes", "Northwind Labs", "dana@example.org", "Add to contacts",
                "Profile", "Job title", "Developer", "City", "Toronto", "Interests", "Robotics\nDesign",
                "Arrival", "2027-05-12"), rowTexts(root));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.photo).getVisibility());

        clickableWithText(root.getAdapter().getView(0, null, root), "Northwind Labs").performClick();
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(OrganizationActivity.class.getName(), started.getComponent().getClassName());

        clickableWithText(root.getAdapter().getView(0, null, root), "Add to contacts").performClick();
        Intent contact = shadowOf(screen).getNextStartedActivity();
        assertEquals(ContactsContract.Intents.Insert.ACTION, contact.getAction());
        assertEquals("Dana Reyes", contact.getStringExtra(ContactsContract.Intents.Insert.NAME));
        assertEquals("+1 555 0401", contact.getStringExtra(ContactsContract.Intents.Insert.PHONE));
        assertEquals("Northwind Labs", contact.getStringExtra(ContactsContract.Intents.Insert.COMPANY));
    }

    /** Eli's third entry answers "Badge note", a field not shown in the app; his e-mail is hidden. */
    @Test
    public void anEntryOfAFieldNotShownInTheAppIsLeftOutOfTheAnswers() {
        ParticipantActivity screen = openAttendee("Eli Brooks");
        ListView root = screen.findViewById(R.id.entry_list);
        waitUntil("the answers", () -> rowTexts(root).contains("Job title"));

        Participant eli = (Participant) screen.getIntent().getSerializableExtra("participant");
        assertEquals(3, eli.getRegistrationEntries().size());
        assertEquals(List.of("Eli Brooks", "Bluewave", "Add to contacts", "Profile", "Job title", "Sales", "City", "Montreal"),
                rowTexts(root));
    }

    /** Farah's answers are dropped from the listed attendee before her screen opens. */
    @Test
    public void anAttendeeWithoutAnswersStillShowsTheHeader() {
        MainActivity activity = openModule(16);
        ListView list = shownList(activity, "Farah Nasser");
        int row = rowOf(list, "Farah Nasser");
        ((Participant) ((Item<?>) list.getItemAtPosition(row)).getItemObject()).getRegistrationEntries().clear();
        shadowOf(list).performItemClick(row);
        ParticipantActivity screen = Robolectric.buildActivity(ParticipantActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();

        assertEquals(List.of("Farah Nasser", "farah@example.org", "Add to contacts"),
                rowTexts(screen.findViewById(R.id.entry_list)));
    }

    @Test
    public void addingAnAttendeeWithAHiddenEmailToTheContactsLeavesTheEmailOut() {
        ParticipantActivity screen = openAttendee("Eli Brooks");
        ListView root = screen.findViewById(R.id.entry_list);
        waitUntil("the answers", () -> rowTexts(root).contains("Job title"));

        clickableWithText(root.getAdapter().getView(0, null, root), "Add to contacts").performClick();
        Intent contact = shadowOf(screen).getNextStartedActivity();
        assertEquals("Eli Brooks", contact.getStringExtra(ContactsContract.Intents.Insert.NAME));
        assertNull(contact.getStringExtra(ContactsContract.Intents.Insert.EMAIL));
    }

    /** The innermost clickable view that shows the text. */
    private static View clickableWithText(View root, String text) {
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = clickableWithText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return root.isClickable() && shownTexts(root).contains(text) ? root : null;
    }
}
