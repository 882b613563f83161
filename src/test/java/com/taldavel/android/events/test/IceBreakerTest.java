/*
 * Tests the ice-breaker module from the card list in MainActivity, through a card's attendee list,
 * to the guess form, and back again. The MainActivity controller is kept in a field so tests can
 * pause and resume it and see the list reflect guesses made in the form. next checks which
 * activity was started and builds it from the recorded intent, and guessFormFor chains two such
 * steps. The last test reads the try count back from default shared preferences.
 */
package com.taldavel.android.events.test;

import static com.taldavel.android.events.test.AttendeesTest.rowTexts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.taldavel.android.events.lib.R;
import com.taldavel.android.events.lib.activities.IceBreakerParticipantActivity;
import com.taldavel.android.events.lib.activities.IceBreakerParticipantsActivity;
import com.taldavel.android.events.lib.activities.MainActivity;
import com.taldavel.android.events.lib.activities.ParticipantActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

/**
 * The ice-breaker game (module type 20): a card's search, the attendee list, the guess.
 */
public class IceBreakerTest extends EventsAppTest {

    /**
     * The controller rather than the activity is kept, so pause and resume can be driven after the
     * form's guesses.
     */
    private ActivityController<MainActivity> main;

    /** Opens the game and waits for its two cards. */
    private ListView openCards() {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = main.get();
        openModule(activity, 20);
        waitUntil("the cards", () -> activity.findViewById(R.id.profiles_listview) != null
                && rowTexts(activity.findViewById(R.id.profiles_listview)).contains("Profile 2"));
        return activity.findViewById(R.id.profiles_listview);
    }

    /** The card's search icon, as the list shows it now. */
    private static ImageView searchIcon(ListView cards, int card) {
        // Binds a fresh row from the adapter instead of reading the list's children, so the icon
        // matches the adapter's current data even before a layout pass.
        return cards.getAdapter().getView(card, null, cards).findViewById(R.id.search_img);
    }

    private static <T extends Activity> T next(Activity from, Class<T> type) {
        // Consumes the recorded start, so each call sees the next activity started from this one.
        Intent started = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(type, started).setup().get();
    }

    /** From the card's icon to the guess form of the attendee named. */
    private IceBreakerParticipantActivity guessFormFor(ListView cards, int card, String attendee) {
        searchIcon(cards, card).performClick();
        IceBreakerParticipantsActivity list = next(main.get(), IceBreakerParticipantsActivity.class);
        ListView attendees = list.findViewById(R.id.participants_list);
        waitUntil("every attendee", () -> rowTexts(attendees).contains(attendee));
        // rowOf gives the list position of the row showing that name, which performItemClick
        // needs.
        shadowOf(attendees).performItemClick(AttendeesTest.rowOf(attendees, attendee));
        return next(list, IceBreakerParticipantActivity.class);
    }

    private static void guess(IceBreakerParticipantActivity form, String name) {
        ((EditText) form.findViewById(R.id.name)).setText(name);
        // Runs the validate action with the typed name; the form stays open, so repeated calls
        // count as repeated tries on one card.
        shadowOf(form).clickMenuItem(R.id.action_validate);
    }

    @Test
    public void aCardListsEveryAttendeeWithSearchAndCountsItsTries() {
        ListView cards = openCards();
        // Two cards give three texts, with one hint line between them.
        assertEquals(List.of("Profile 1", "Find the participant who matches this profile.", "Profile 2"), rowTexts(cards));

        searchIcon(cards, 1).performClick();
        Intent started = shadowOf(main.get()).getNextStartedActivity();
        // The card at position 1 carries participant id 2, so the extras hold both the position
        // and the id, and they differ.
        assertEquals(2, started.getIntExtra("participant_id", -1));
        assertEquals(1, started.getIntExtra("participant_pos", -1));
        IceBreakerParticipantsActivity list = Robolectric.buildActivity(IceBreakerParticipantsActivity.class, started).setup().get();
        ListView attendees = list.findViewById(R.id.participants_list);
        waitUntil("every attendee", () -> rowTexts(attendees).containsAll(List.of("Eli Brooks", "Farah Nasser", "Dana Reyes")));
        assertEquals("0/10", ((TextView) list.findViewById(R.id.nb_tries)).getText().toString());

        EditText search = (EditText) shadowOf(list).getOptionsMenu().findItem(666).getActionView();
        list.onOptionsItemSelected(shadowOf(list).getOptionsMenu().findItem(666));
        search.setText("zz");
        // A string that matches no one empties the list, and "nas" matches part of a surname
        // regardless of case, listed under a one-letter row.
        waitUntil("no match", () -> rowTexts(attendees).isEmpty());
        search.setText("nas");
        waitUntil("the search", () -> rowTexts(attendees).equals(List.of("N", "Farah Nasser")));
    }

    @Test
    public void aRightGuessMarksTheCardFoundAndShowsTheName() {
        ListView cards = openCards();
        IceBreakerParticipantActivity form = guessFormFor(cards, 0, "Farah Nasser");
        // Typed in lower case, the guess still counts as right, and the card then shows the name
        // capitalised.
        guess(form, "dana reyes");

        // Pausing and resuming the main screen makes its list show the result of the guess made in
        // the other activity.
        main.pause().resume();
        ListView shown = main.get().findViewById(R.id.profiles_listview);
        assertEquals(List.of("Profile 1", "Dana Reyes", "Find the participant who matches this profile.", "Profile 2"), rowTexts(shown));
        ImageView icon = searchIcon(shown, 0);
        // A green icon marks the card found, and tapping it now opens that attendee's profile
        // instead of the search list.
        assertEquals(R.drawable.ic_search_green, shadowOf(icon.getDrawable()).getCreatedFromResId());
        icon.performClick();
        assertEquals("Dana Reyes", next(main.get(), ParticipantActivity.class).getSupportActionBar().getTitle().toString());
    }

    @Test
    public void aWrongGuessCountsATryAndTheTenthDisablesTheCard() {
        ListView cards = openCards();
        IceBreakerParticipantActivity form = guessFormFor(cards, 1, "Farah Nasser");
        guess(form, "Farah Nasser");

        main.pause().resume();
        ListView shown = main.get().findViewById(R.id.profiles_listview);
        // A wrong guess reveals no name on the card.
        assertFalse(rowTexts(shown).contains("Eli Brooks"));
        searchIcon(shown, 1).performClick();
        IceBreakerParticipantsActivity list = next(main.get(), IceBreakerParticipantsActivity.class);
        assertEquals("1/10", ((TextView) list.findViewById(R.id.nb_tries)).getText().toString());

        // Tries 2 through 10 on the same open form bring the count to the limit of 10.
        for (int i = 2; i <= 10; i++) {
            guess(form, "Dana Reyes");
        }
        main.pause().resume();
        ImageView icon = searchIcon(main.get().findViewById(R.id.profiles_listview), 1);
        assertEquals(R.drawable.ic_search_red, shadowOf(icon.getDrawable()).getCreatedFromResId());
        // Only the card with no tries left is disabled; the other card's icon stays clickable.
        assertFalse(icon.isClickable());
        assertTrue(searchIcon(main.get().findViewById(R.id.profiles_listview), 0).isClickable());
    }

    @Test
    public void aCardThatHasUsedItsTriesTakesNoMoreGuesses() {
        ListView cards = openCards();
        IceBreakerParticipantActivity form = guessFormFor(cards, 1, "Farah Nasser");
        // Eleven wrong guesses, one more than the limit, followed by one more guess that must not
        // be taken.
        for (int i = 1; i <= 11; i++) {
            guess(form, "Dana Reyes");
        }
        guess(form, "Eli Brooks");

        main.pause().resume();
        ListView shown = main.get().findViewById(R.id.profiles_listview);
        assertFalse(rowTexts(shown).contains("Eli Brooks"));
        assertEquals(R.drawable.ic_search_red, shadowOf(searchIcon(shown, 1).getDrawable()).getCreatedFromResId());
        // The stored count stays at 10 after 12 guesses, so guesses past the limit are not
        // counted; the key's 1 is the card's position.
        assertEquals(10, PreferenceManager.getDefaultSharedPreferences(form).getInt("p1_tries", 0));
    }
}
