/*
 * Drives group creation from start to finish under Robolectric. setUp signs the app in and stores
 * two newly registered friends as local contacts. pickMembers then goes from the home menu through
 * the name-and-photo screen and the add-member screen to the contact list, ticking rows from the
 * top. Each test taps done on that list and checks the result on the API through Servers.post,
 * over XMPP through the friends' own connections, or in the home chat list. Every phone number is
 * built from System.nanoTime(), so each run registers new accounts.
 */
package com.dravirex.freshimpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import Database.DatabaseHandler;

import Model.ContactItem;

import Utils.AppConstants;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** New group: name and photo, members, creation on the server and in XMPP. */
@RunWith(RobolectricTestRunner.class)
public class NewGroupTest {
    /**
     * Robolectric's application context; the sign-in preferences, the contact database and the
     * connectivity service used below all come from it.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * {id, api_token} of the app's own user as returned by Servers.signIn; index 1 authorises the
     * my-groups queries.
     */
    private String[] me;
    /**
     * {id, api_token} of Alice then Bob; the tests treat row 0 of the contact list as Alice and
     * row 1 as Bob.
     */
    private final List<String[]> friends = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        Servers.start();
        // A fresh number each run means this user starts with no groups, which the exact group
        // counts below depend on.
        me = Servers.signIn(app, "+1" + System.nanoTime(), "Me");
        ArrayList<ContactItem> contacts = new ArrayList<>();
        for (String name : new String[]{"Alice", "Bob"}) {
            String phone = "+2" + System.nanoTime();
            String[] friend = Servers.signUp(phone, name);
            friends.add(friend);
            // as the contact sync stores a matched app user
            contacts.add(new ContactItem(friend[0], name, phone, phone, "+2", "", "null", "null", "null", "null",
                    "false", "false", "true", "single"));
        }
        // Stored before any activity is built, so the contact list opened by pickMembers finds
        // exactly these two rows, as asserted there.
        new DatabaseHandler(app).insertContactsList(contacts);
    }

    /** From the chat list's menu to the contact list, ticking the first ticks friends. */
    private ContactListActivity pickMembers(ActivityController<HomeActivity> home, String name, int ticks)
            throws Exception {
        // Waits until the home screen has attached both fragments before driving its menu;
        // pickMembers can be called twice on one home, and the second wait returns at once.
        Servers.idleUntil(() -> home.get().getSupportFragmentManager().getFragments().size() == 2);
        home.get().onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(R.id.new_group));
        // Each screen is built from the Intent the previous one started, so any extras it passes
        // along reach the next activity as in the real flow.
        Activity create = Robolectric.buildActivity(CreateNewGroupActivity.class,
                shadowOf(home.get()).getNextStartedActivity()).setup().get();
        // A 4x4 PNG is written to a temp file; its file Uri is returned below as the picked group
        // photo.
        File png = File.createTempFile("group", ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        create.findViewById(R.id.imgprofile).performClick();
        // Answers the activity that the photo click started for a result with RESULT_OK and the
        // file Uri, the way a gallery pick would.
        shadowOf(create).receiveResult(shadowOf(create).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        ((EditText) create.findViewById(R.id.edtname)).setText(name);
        create.findViewById(R.id.btnnext).performClick();
        Activity add = Robolectric.buildActivity(AddGroupContactActivity.class,
                shadowOf(create).getNextStartedActivity()).setup().get();
        add.findViewById(R.id.add_contact_btn).performClick();
        ContactListActivity list = Robolectric.buildActivity(ContactListActivity.class,
                shadowOf(add).getNextStartedActivity()).setup().get();
        ListView members = (ListView) list.findViewById(R.id.help_listview);
        // Both contacts from setUp must be listed; ticks counts rows from the top, so 2 ticks both
        // friends and 0 ticks none.
        assertEquals(2, members.getCount());
        for (int i = 0; i < ticks; i++) {
            // getView with a null convertView builds a new row bound to position i, and clicking
            // its checkbox updates the selection the adapter keeps for that contact.
            members.getAdapter().getView(i, null, members).findViewById(R.id.checkBox).performClick();
        }
        return list;
    }

    @Test
    public void groupIsCreatedWithMembersPhotoAndRoom() throws Exception {
        // Smack calls invitation listeners on its own threads while the test thread reads the
        // list, hence a copy-on-write list.
        List<String> invitations = new CopyOnWriteArrayList<>();
        // After the loop this holds the last friend's connection (Bob's), which is later used to
        // query the room.
        XMPPTCPConnection other = null;
        for (String[] friend : friends) {
            other = Servers.xmpp(friend[0]);
            // Records the room JID each friend is invited to; one entry per ticked friend is
            // expected.
            MultiUserChat.addInvitationListener(other, (c, room, by, reason, pw, msg) -> invitations.add(room));
        }
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        ContactListActivity list = pickMembers(home, "Trip", 2);
        // Done sends the creation request; the list finishes once creation completes, while the
        // failure cases in the other tests leave it open, so waiting on isFinishing covers the
        // whole round trip.
        list.onOptionsItemSelected(new RoboMenuItem(R.id.done));
        Servers.idleUntil(list::isFinishing);

        JSONArray groups = Servers.post("api/group/my-groups", me[1]).getJSONArray("group");
        assertEquals(1, groups.length());
        JSONObject group = groups.getJSONObject(0);
        assertEquals("Trip", group.getString("subject"));
        // Three users: the creator plus the two ticked friends.
        assertEquals(3, group.getJSONArray("users").length());
        assertTrue(group.getString("group_pic_url").startsWith("uploads/groups/"));
        // The room JID is the group id on the conference service of the app's XMPP domain; for
        // example, id 7 gives 7@conference. followed by AppConstants.DOMAIN.
        String room = group.getString("id") + "@conference." + AppConstants.DOMAIN;
        Servers.idleUntil(() -> invitations.size() == 2);
        assertEquals(room, invitations.get(0));
        // Queried through Bob's connection, a member of the new room.
        assertTrue(MultiUserChat.getRoomInfo(other, room).isPersistent());

        home.pause().resume(); // back on the home screen: the groups are fetched again
        ListView chats = (ListView) home.get().findViewById(R.id.chat_list);
        // One row, because the new group is this user's only chat.
        Servers.idleUntil(() -> chats.getCount() == 1);
        View trip = chats.getAdapter().getView(0, null, chats);
        assertEquals("Trip", ((TextView) trip.findViewById(R.id.user_name)).getText().toString());
        // Waits for a BitmapDrawable not made from a resource, meaning the group photo was
        // downloaded rather than a placeholder being shown.
        Servers.idleUntilPictureLoads((ImageView) trip.findViewById(R.id.chat_user_image));
    }

    @Test
    public void searchFiltersMembersAndNoNetworkCreatesNothing() throws Exception {
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        ContactListActivity list = pickMembers(home, "Trip", 2);
        ListView members = (ListView) list.findViewById(R.id.help_listview);
        // Alice unticked, then a search shows Bob still ticked, and clearing it ticks nobody else
        members.getAdapter().getView(0, null, members).findViewById(R.id.checkBox).performClick();
        ((EditText) list.findViewById(R.id.search_filter)).setText("bo");
        // Filtering completes through the main looper, so the count is polled; "bo" leaves only
        // Bob.
        Servers.idleUntil(() -> members.getCount() == 1);
        // Bob was ticked in pickMembers, and unticking Alice did not change his tick.
        assertTrue(((CheckBox) members.getAdapter().getView(0, null, members).findViewById(R.id.checkBox)).isChecked());
        ((EditText) list.findViewById(R.id.search_filter)).setText("");
        Servers.idleUntil(() -> members.getCount() == 2);
        for (int i = 0; i < 2; i++) {
            View row = members.getAdapter().getView(i, null, members);
            // After the filter is cleared, row 0 (Alice) must be unticked and row 1 (Bob) ticked.
            assertEquals(i == 1, ((CheckBox) row.findViewById(R.id.checkBox)).isChecked());
        }

        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app's connectivity check fail before any request is
        // sent, as the zero group count below confirms.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        list.onOptionsItemSelected(new RoboMenuItem(R.id.done));
        assertEquals("Connect to working internet", ShadowToast.getTextOfLatestToast());
        // A failed check leaves the list open and creates no group.
        assertFalse(list.isFinishing());
        assertEquals(0, Servers.post("api/group/my-groups", me[1]).getJSONArray("group").length());
    }

    @Test
    public void doneWithNoMemberNoReplyOrAMemberSearchedAway() throws Exception {
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        // Zero ticks gives a group with no members picked.
        ContactListActivity none = pickMembers(home, "Solo", 0);
        none.onOptionsItemSelected(new RoboMenuItem(R.id.done));
        // Done with nobody ticked still completes, and the group holds only its creator, as
        // checked at the end.
        Servers.idleUntil(none::isFinishing);

        ContactListActivity list = pickMembers(home, "Trip", 2);
        ((EditText) list.findViewById(R.id.search_filter)).setText("bo"); // Alice, ticked, is not shown
        // Saved so the finally block can restore it; the field is static and would otherwise leak
        // into later tests in this JVM.
        String url = AppConstants.hostUrl_Create_Group;
        AppConstants.hostUrl_Create_Group = "http://127.0.0.1:9/"; // refused: an error with no reply
        try {
            list.onOptionsItemSelected(new RoboMenuItem(R.id.done));
            // The progress dialog shown during the request is dismissed once the request fails,
            // which marks the end of the failed attempt.
            Servers.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        } finally {
            AppConstants.hostUrl_Create_Group = url;
        }
        // With no reply the list stays open with its ticks kept, so the next done can send them.
        assertFalse(list.isFinishing());
        list.onOptionsItemSelected(new RoboMenuItem(R.id.done));
        // The second done goes to the restored URL and succeeds.
        Servers.idleUntil(list::isFinishing);
        JSONArray groups = Servers.post("api/group/my-groups", me[1]).getJSONArray("group");
        // Groups are expected in creation order: Solo first with 1 user, then Trip with 3, showing
        // that Alice was sent even though the search hid her.
        assertEquals("Solo", groups.getJSONObject(0).getString("subject"));
        assertEquals(1, groups.getJSONObject(0).getJSONArray("users").length());
        assertEquals(3, groups.getJSONObject(1).getJSONArray("users").length());
    }
}
