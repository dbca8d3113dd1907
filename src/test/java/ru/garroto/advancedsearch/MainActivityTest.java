package ru.garroto.advancedsearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainActivity activity;

    /** Starts the activity the way the launcher does: from the manifest's MAIN/LAUNCHER entry. */
    @Before
    public void launch() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo entry = RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(main, 0);
        Class<? extends Activity> named =
                Class.forName(entry.activityInfo.name).asSubclass(Activity.class);
        activity = (MainActivity) Robolectric.buildActivity(named, main).setup().get();
    }

    @Test
    public void startsFromLauncherWithWholeForm() {
        int[] fields = {R.id.phrase, R.id.match, R.id.filetype, R.id.allintext,
                R.id.allintitle, R.id.allinurl, R.id.stopwords, R.id.site, R.id.zapros};
        for (int id : fields) {
            assertTrue(activity.findViewById(id) instanceof EditText);
        }
        for (int id : new int[] {R.id.lastyear, R.id.lastmonth, R.id.today}) {
            assertTrue(activity.findViewById(id) instanceof CheckBox);
        }
        for (int id : new int[] {R.id.searchbutton, R.id.clearbutton}) {
            assertTrue(activity.findViewById(id) instanceof Button);
        }
        assertEquals("", activity.searchstring);
    }
}
