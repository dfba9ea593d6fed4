/*
 * Checks the status and settings screens reached from HomeActivity: the home menu on both pager
 * tabs, saving a status through StatusActivity, and each row of SettingsActivity opening its
 * screen. The helpers chain screens the way the app does. next() takes the Intent an activity
 * started and asserts its target class. open() builds that activity from the Intent and idles the
 * main looper so posted work has run. tapRow() clicks a row of the help_listview list.
 * Servers.start() runs before each test so the app's URLs point at the local API.
 */
package com.dravirex.freshimpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    @Before
    public void setUp() throws Exception {
        Servers.start();
    }

    /**
     * getNextStartedActivity removes the Intent it returns, so repeated calls check successive
     * starts in order.
     */
    private static Intent next(Activity activity, Class<?> expected) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * A null intent is accepted, opening the screen with no extras, which is how StatusActivity is
     * reopened to check the kept status.
     */
    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static void tapRow(Activity activity, int position) {
        ListView list = (ListView) activity.findViewById(R.id.help_listview);
        // Clicks a row built fresh by the adapter, passing the position also as the row id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void chatAndContactMenusOpenStatusAndSettings() throws Exception {
        // A fresh number each run, signed in so the home screen has a user.
        Servers.signIn(RuntimeEnvironment.getApplication(), "55" + System.nanoTime(), "Menu");
        HomeActivity home = open(HomeActivity.class, null);
        String[] from = {"chat_fragment", "contact_fragment"};
        for (int tab = 0; tab < 2; tab++) {
            ((ViewPager) home.findViewById(R.id.pager)).setCurrentItem(tab);
            home.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(R.id.status));
            assertEquals(from[tab], next(home, StatusActivity.class).getStringExtra("from"));
            home.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(R.id.settings));
            // The settings screen only has to build from the started Intent without failing.
            open(SettingsActivity.class, next(home, SettingsActivity.class));
        }
    }

    @Test
    public void statusSetOnStatusActivityReachesServerAndIsKept() throws Exception {
        String[] user = Servers.signIn(RuntimeEnvironment.getApplication(), "56" + System.nanoTime(), "Sam");
        StatusActivity status = open(StatusActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), StatusActivity.class).putExtra("from", "chat_fragment"));
        ((TextView) status.findViewById(R.id.new_status)).setText("At the gym");
        status.findViewById(R.id.save_status).performClick();
        // Saving completes asynchronously; once the current status shows the new text, the server
        // profile is read directly to confirm it.
        Servers.idleUntil(() -> text(status, R.id.current_status).equals("At the gym"));
        assertEquals("At the gym", Servers.post("api/user/profile", user[1]).getString("status"));
        // A new StatusActivity with no extras still shows the saved status, so it is kept beyond
        // the screen that set it.
        assertEquals("At the gym", text(open(StatusActivity.class, null), R.id.current_status));
    }

    @Test
    public void eachSettingsRowOpensItsScreenWithContent() throws Exception {
        // Opened with no sign-in in this test.
        SettingsActivity settings = open(SettingsActivity.class, null);

        // Rows 0 to 5 are expected to open, in order, chat settings, media auto-download, network
        // usage, delete account, help and about.
        tapRow(settings, 0);
        ListView chat = (ListView) open(ChatSettingsActivity.class, next(settings, ChatSettingsActivity.class))
                .findViewById(R.id.help_listview);
        // Nine chat-setting rows; row 2 puts its current value in the title and shows a subtitle,
        // while row 0 hides its subtitle with GONE.
        assertEquals(9, chat.getCount());
        View row = chat.getAdapter().getView(2, null, chat);
        assertEquals("Font size:Medium", ((TextView) row.findViewById(R.id.title)).getText().toString());
        assertEquals("Font size for chat screen", ((TextView) row.findViewById(R.id.sub_title)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.sub_title).getVisibility());
        assertEquals(View.GONE, chat.getAdapter().getView(0, null, chat).findViewById(R.id.sub_title).getVisibility());

        tapRow(settings, 1);
        PreferenceActivity media = open(MediaAutoDownloadPreferenceActivity.class,
                next(settings, MediaAutoDownloadPreferenceActivity.class));
        // The media screen is a PreferenceActivity, and finding the download_wifi key shows its
        // preferences were loaded.
        assertNotNull(media.findPreference("download_wifi"));

        tapRow(settings, 2);
        ListView usage = (ListView) open(NeworkUsageActivity.class, next(settings, NeworkUsageActivity.class))
                .findViewById(R.id.help_listview);
        assertEquals(5, usage.getCount());

        tapRow(settings, 3);
        DeleteAccountActivity delete = open(DeleteAccountActivity.class, next(settings, DeleteAccountActivity.class));
        assertTrue(text(delete, R.id.instruction).startsWith("Delete my account"));
        // The delete-account screen links on to the change-number instructions.
        delete.findViewById(R.id.change_number).performClick();
        ChangeNumberInstructionActivity change = open(ChangeNumberInstructionActivity.class,
                next(delete, ChangeNumberInstructionActivity.class));
        assertTrue(text(change, R.id.instruction).startsWith("Change number"));

        tapRow(settings, 4);
        HelpListActivity help = open(HelpListActivity.class, next(settings, HelpListActivity.class));
        // Help row 2 opens an external page through an ACTION_VIEW intent rather than an in-app
        // screen.
        tapRow(help, 2);
        Intent web = shadowOf(help).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("http://app-maker.example/#contact", web.getDataString());

        tapRow(settings, 5);
        AboutActivity about = open(AboutActivity.class, next(settings, AboutActivity.class));
        // The about screen only has to have some content view set.
        assertTrue(((ViewGroup) about.findViewById(android.R.id.content)).getChildCount() > 0);
    }
}
