/*
 * Tests the home screen's two tabs, Chats and Contacts, the group and contact sync that fills
 * them, and the screen surviving both view recreation and being left mid-sync. DeviceContacts,
 * registered under the contacts authority, serves the rows in DeviceContacts.rows to both the
 * phone list query and the phone_lookup query. startContactSync installs that provider and then
 * runs the ContactUpdateService that HomeActivity started. The static helpers phone, list,
 * syncContacts, rows and text are shared with ContactFragmentTest and MediaMessagesTest.
 */
package com.dravirex.freshimpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import Database.DatabaseHandler;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import services.ContactUpdateService;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    /** The device's contacts: rows {name, number} for the phone list and the phone lookup. */
    public static class DeviceContacts extends ContentProvider {
        /**
         * Static, so a test sets the rows before Robolectric creates the provider; the default
         * empty array yields empty cursors.
         */
        static String[][] rows = {};

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The cursor uses the caller's projection, so each row must list its values in
            // projection order: name, then number.
            MatrixCursor cursor = new MatrixCursor(projection);
            // The first path segment tells a phone_lookup query apart from the list query.
            boolean lookup = uri.getPathSegments().get(0).equals("phone_lookup");
            for (String[] row : rows) {
                // The list query returns every row and ignores selection, arguments and sort
                // order.
                if (!lookup) {
                    cursor.addRow(row);
                } else if (row[1].replace(" ", "").equals(uri.getLastPathSegment())) {
                    cursor.addRow(new Object[]{row[0]});
                }
            }
            return cursor;
        }

        /**
         * The other provider operations do nothing and return null or 0.
         */
        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    static String phone() {
        // Yields "+1" plus ten digits for a positive nanoTime: for example 12_345_678_901_234 %
        // 9_000_000_000 = 6_678_901_234, plus 1_000_000_000 gives "+17678901234".
        return "+1" + (System.nanoTime() % 9_000_000_000L + 1_000_000_000L);
    }

    /**
     * Both tabs use the id chat_list for their ListView; this returns the list of the first
     * fragment of the given class and fails the test if none is present.
     */
    static ListView list(HomeActivity home, Class<? extends Fragment> page) {
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (page.isInstance(f)) {
                return (ListView) f.getView().findViewById(R.id.chat_list);
            }
        }
        throw new AssertionError(page + " not shown");
    }

    /** The device's contacts as the system would give them: runs the started ContactUpdateService. */
    static ListView syncContacts(HomeActivity home, String[]... deviceContacts) throws Exception {
        startContactSync(home, deviceContacts);
        ListView contacts = list(home, ContactFragment.class);
        // Every device contact gets a row, with or without an account, so the count must reach the
        // number of contacts given.
        Servers.idleUntil(() -> contacts.getAdapter().getCount() == deviceContacts.length);
        return contacts;
    }

    static void startContactSync(HomeActivity home, String[]... deviceContacts) {
        // Must be set before setupContentProvider, so the provider serves these rows.
        DeviceContacts.rows = deviceContacts;
        Robolectric.setupContentProvider(DeviceContacts.class, ContactsContract.AUTHORITY);
        // HomeActivity must already have started the service; the assertion checks that before the
        // service is run with that same intent.
        Intent started = shadowOf(home.getApplication()).getNextStartedService();
        assertEquals(ContactUpdateService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(ContactUpdateService.class, started).create().startCommand(0, 1);
    }

    /** Name -> row view of each contact listed. */
    static Map<String, View> rows(ListView list) {
        // A repeated name overwrites the earlier row, so tests give contacts distinct names.
        Map<String, View> rows = new HashMap<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            rows.put(((TextView) row.findViewById(R.id.user_name)).getText().toString(), row);
        }
        return rows;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Before
    public void setUp() throws Exception {
        Servers.start();
    }

    @Test
    public void tabsSwitchPagesAndMenus() {
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        // The strip's first child holds one view per tab.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) home.findViewById(R.id.sliding_tabs)).getChildAt(0);
        ViewPager pager = (ViewPager) home.findViewById(R.id.pager);
        Menu menu = ((Toolbar) home.findViewById(R.id.toolbar)).getMenu();
        assertEquals(2, tabs.getChildCount());
        assertEquals("Chats", ((TextView) tabs.getChildAt(0)).getText().toString());
        assertEquals("Contacts", ((TextView) tabs.getChildAt(1)).getText().toString());
        assertTrue(tabs.getChildAt(0).isSelected());
        assertEquals(tabs.getChildAt(0).getWidth(), tabs.getChildAt(1).getWidth());
        // The tabs split the strip equally: twice one tab's width must reach the strip width,
        // allowing 1 pixel of rounding.
        assertTrue(tabs.getChildAt(0).getWidth() * 2 >= tabs.getWidth() - 1);

        tabs.getChildAt(1).performClick();
        // Idling the main looper lets the pager switch pages and the toolbar menu be rebuilt.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, pager.getCurrentItem());
        assertTrue(tabs.getChildAt(1).isSelected());
        assertFalse(tabs.getChildAt(0).isSelected());
        // The Contacts tab has a refresh item and no new_group item; the Chats tab has the
        // reverse.
        assertNotNull(menu.findItem(R.id.refresh));
        assertNull(menu.findItem(R.id.new_group));

        tabs.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(tabs.getChildAt(0).isSelected());
        assertNotNull(menu.findItem(R.id.new_group));
        assertNull(menu.findItem(R.id.refresh));
        // leaving the screen saves the pager's pages
        controller.pause().stop().saveInstanceState(new Bundle());
    }

    @Test
    public void groupAndContactSyncFillBothTabs() throws Exception {
        String[] me = Servers.signIn(RuntimeEnvironment.getApplication(), phone(), "Me");
        String ann = phone();
        String bob = phone();
        String[] annUser = Servers.signUp(ann, "Ann");
        Servers.post("api/user/change-status", annUser[1], "status", "Busy");
        Servers.signUp(bob, "Bob");
        // Creates a group with Ann as a member; the returned id is what the app stores as the
        // group's name.
        String group = Servers.post("api/group/create", me[1], "user_ids", annUser[0], "subject", "Team")
                .getJSONObject("group").getString("id");

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ListView chats = list(home, ChatListFragment.class);
        // The group is the only chat row, since no messages exist yet.
        Servers.idleUntil(() -> chats.getAdapter().getCount() == 1);
        View team = chats.getAdapter().getView(0, null, chats);
        assertEquals("Team", text(team, R.id.user_name));
        DatabaseHandler db = new DatabaseHandler(home);
        assertEquals(group, db.getAllGroupsName().get(0).getGroup_name());
        // Ann's name reaches the local database along with the group's members.
        assertEquals("Ann", db.getuserNameById(annUser[0]));

        // the device holds numbers with spaces; the stand-in matches usernames exactly
        ListView contacts = syncContacts(home, new String[]{"Ann Device", ann.substring(0, 2) + " " + ann.substring(2)},
                new String[]{"Bob", bob}, new String[]{"Carl", "+1 555 0100"});
        Map<String, View> rows = rows(contacts);
        // Ann has an account and shows "Busy"; Bob has one but no status, so the text is empty;
        // Carl has none, so his invite button shows and his status is hidden.
        assertEquals("Busy", text(rows.get("Ann Device"), R.id.user_status));
        assertEquals("", text(rows.get("Bob"), R.id.user_status));
        assertEquals(View.GONE, rows.get("Ann Device").findViewById(R.id.btninvite).getVisibility());
        assertEquals(View.VISIBLE, rows.get("Carl").findViewById(R.id.btninvite).getVisibility());
        assertEquals(View.GONE, rows.get("Carl").findViewById(R.id.user_status).getVisibility());
        // The contact sync adds no rows to the Chats tab.
        assertEquals(1, chats.getAdapter().getCount());
    }

    /** The pages' views are made again (a return through the back stack); then home is left mid-sync. */
    @Test
    public void pagesOutliveTheirViewsAndHomeLeftMidSync() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Servers.signIn(app, phone(), "Me");
        String ann = phone();
        Servers.signUp(ann, "Ann");
        List<Runnable> tasks = new CopyOnWriteArrayList<>();
        // AsyncTasks are captured rather than run, so their replies arrive but are parsed only
        // after the activity is gone.
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        FragmentManager fm = controller.get().getSupportFragmentManager();
        // Detaching and re-attaching each page destroys and recreates its view while the fragment
        // itself stays; the loop runs over a copy of the fragment list.
        for (Fragment page : new ArrayList<>(fm.getFragments())) {
            fm.beginTransaction().detach(page).commitNow();
            fm.beginTransaction().attach(page).commitNow();
        }
        startContactSync(controller.get(), new String[]{"Ann", ann});
        Servers.idleUntil(() -> tasks.size() >= 2); // the groups' and the contacts' replies, not yet parsed
        // The screen is destroyed before the captured tasks run, so parsing must cope with no live
        // views.
        controller.pause().stop().destroy();
        for (Runnable task : tasks) {
            task.run();
        }
        shadowOf(Looper.getMainLooper()).idle();
        // The synced contact still reaches the database.
        assertEquals("Ann", new DatabaseHandler(app).getContacts().get(0).getName());
        // A "contacts" local broadcast after the screen is destroyed; idling delivers it to any
        // receiver still registered, and the test passes only if nothing throws.
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("contacts"));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
