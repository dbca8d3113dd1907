/*
 * These Robolectric tests drive the search form activity through its views and check the query
 * string it builds, the intent it opens, the clear button, the time-filter boxes and the back-key
 * flow. Before each test, launch resolves the launcher activity from the manifest and runs it
 * through setup, so every test starts with a fresh, resumed activity. The tests then set text,
 * click views or press back, and read the results from the activity's searchstring field, the
 * zapros field, started intents and shadow dialogs. One test swaps in the nested
 * InputMethodManager shadow so that hiding the keyboard reports whether it was shown.
 */
package ru.garroto.advancedsearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowInputMethodManager;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /** The eight fields the query is built from. */
    private static final int[] FIELDS = {R.id.phrase, R.id.match, R.id.filetype, R.id.allintext,
            R.id.allintitle, R.id.allinurl, R.id.stopwords, R.id.site};
    /** The three time-filter boxes, in the order of their tbs values qdr:y, qdr:m, qdr:d. */
    private static final int[] BOXES = {R.id.lastyear, R.id.lastmonth, R.id.today};

    /**
     * Rebuilt by launch before every test, so no text, checked box or started intent carries over
     * from one test to the next.
     */
    private MainActivity activity;

    /** Starts the activity the way the launcher does: from the manifest's MAIN/LAUNCHER entry. */
    @Before
    public void launch() throws Exception {
        // Limiting the intent to this package means only this app's MAIN/LAUNCHER entry can match;
        // if none matches, resolveActivity returns null and the next lines throw, failing every
        // test.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo entry = RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(main, 0);
        // asSubclass and the MainActivity cast below fail when the manifest's launcher class is
        // not this activity, so the manifest wiring is checked as well.
        Class<? extends Activity> named =
                Class.forName(entry.activityInfo.name).asSubclass(Activity.class);
        // setup runs create, start, post-create, resume and makes the window visible, so views
        // exist and their listeners are attached before any test touches them.
        activity = (MainActivity) Robolectric.buildActivity(named, main).setup().get();
    }

    @Test
    public void startsFromLauncherWithWholeForm() {
        for (int id : FIELDS) {
            assertTrue(activity.findViewById(id) instanceof EditText);
        }
        assertTrue(activity.findViewById(R.id.zapros) instanceof EditText);
        for (int id : BOXES) {
            assertTrue(activity.findViewById(id) instanceof CheckBox);
        }
        for (int id : new int[] {R.id.searchbutton, R.id.clearbutton}) {
            assertTrue(activity.findViewById(id) instanceof Button);
        }
        // The query starts as an empty string rather than null.
        assertEquals("", activity.searchstring);
    }

    private EditText field(int id) {
        return activity.findViewById(id);
    }

    private CheckBox box(int id) {
        return activity.findViewById(id);
    }

    @Test
    public void typingRebuildsQueryAndEmptiedFieldDropsItsPart() {
        field(R.id.phrase).setText("cheap flights");
        field(R.id.match).setText("open source");
        field(R.id.filetype).setText("pdf");
        field(R.id.allintext).setText("red car");
        field(R.id.allintitle).setText("guide");
        field(R.id.allinurl).setText("docs");
        field(R.id.stopwords).setText("a b");
        field(R.id.site).setText("example.com");
        // Each field adds its own part: allintext "red car" becomes intext:red intext:car,
        // stopwords "a b" becomes -a -b, and match is wrapped in quotes.
        String all = "cheap flights \"open source\" filetype:pdf intext:red intext:car "
                + "intitle:guide inurl:docs -a -b site:example.com";
        assertEquals(all, activity.searchstring);
        assertEquals(all, field(R.id.zapros).getText().toString());

        // Setting text fires the field's listener, so emptying match rebuilds the query without
        // the quoted part and without a leftover space.
        field(R.id.match).setText("");
        String withoutMatch = "cheap flights filetype:pdf intext:red intext:car "
                + "intitle:guide inurl:docs -a -b site:example.com";
        assertEquals(withoutMatch, field(R.id.zapros).getText().toString());
    }

    @Test
    public void timeBoxesStayOneAtATime() {
        // The boxes act like a radio group: checking one unchecks whichever was checked before.
        box(R.id.lastyear).performClick();
        box(R.id.lastmonth).performClick();
        assertFalse(box(R.id.lastyear).isChecked());
        box(R.id.today).performClick();
        assertFalse(box(R.id.lastmonth).isChecked());
        assertTrue(box(R.id.today).isChecked());

        // Clicking the checked box again unchecks it, leaving no time filter set.
        box(R.id.today).performClick();
        assertFalse(box(R.id.lastyear).isChecked() || box(R.id.lastmonth).isChecked()
                || box(R.id.today).isChecked());
    }

    @Test
    public void searchOpensQueryWithCheckedTimeFilterOnly() {
        field(R.id.match).setText("open source");
        // Uri.encode turns the quotes and spaces into %22 and %20; the trailing space is part of
        // what the activity produces when only match is filled.
        String url = "https://www.google.ru/search?q=" + Uri.encode("\"open source\" ");
        String[] tbs = {"&tbs=qdr:y", "&tbs=qdr:m", "&tbs=qdr:d"};
        // Each pass checks the next box, which clears the one before, so exactly one tbs value is
        // expected; getNextStartedActivity removes the intent it returns, so each pass reads its
        // own search.
        for (int i = 0; i < BOXES.length; i++) {
            box(BOXES[i]).performClick();
            activity.findViewById(R.id.searchbutton).performClick();
            Intent opened = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, opened.getAction());
            assertEquals(url + tbs[i], opened.getDataString());
        }

        // After the loop, today is the checked box; unchecking it should leave the URL with no tbs
        // part.
        box(R.id.today).performClick();
        activity.findViewById(R.id.searchbutton).performClick();
        assertEquals(url, shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void clearEmptiesFormButKeepsTimeBox() {
        for (int id : FIELDS) {
            field(id).setText("x");
        }
        box(R.id.lastmonth).performClick();

        activity.findViewById(R.id.clearbutton).performClick();
        for (int id : FIELDS) {
            assertEquals("", field(id).getText().toString());
        }
        assertEquals("", field(R.id.zapros).getText().toString());
        assertEquals("", activity.searchstring);
        // Clear resets only the text; the checked time box stays as it was.
        assertTrue(box(R.id.lastmonth).isChecked());
    }

    /** Answers as a device does: true only when a shown keyboard got hidden. */
    @Implements(InputMethodManager.class)
    public static class DeviceInputMethodManager extends ShadowInputMethodManager {
        @Implementation
        @Override
        protected boolean hideSoftInputFromWindow(IBinder windowToken, int flags) {
            // Visibility is read before super hides the keyboard, so the result reflects the state
            // the keyboard was in when the call was made.
            boolean shown = isSoftInputVisible();
            super.hideSoftInputFromWindow(windowToken, flags);
            return shown;
        }
    }

    @Test
    @Config(shadows = DeviceInputMethodManager.class)
    public void backHidesKeyboardElseAsksBeforeExit() {
        // The focused view is made the current focus so the activity has a window whose keyboard
        // it can hide.
        View focused = activity.getWindow().getDecorView().findFocus();
        shadowOf(activity).setCurrentFocus(focused);
        InputMethodManager imm =
                (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(focused, 0);

        // The first back press only hides the shown keyboard, so no dialog may appear.
        activity.onBackPressed();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // The keyboard is now hidden, so the hide call returns false and back asks before exiting.
        activity.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Exit", shadowOf(dialog).getTitle().toString());
        assertEquals("Are you sure you want to exit?", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling the main looper runs the dismissal posted by the button click before the dialog's
        // state is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());

        // With no focused view, back should go straight to the exit dialog.
        shadowOf(activity).setCurrentFocus(null);
        activity.onBackPressed();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }
}
