/*
 * Checks what taps in the contacts tab start. A contact with an account opens ChatActivity with
 * that user's name, phone, id and the "single" chat type, while a device contact with no account
 * gets an SMS invite. The popup opened from a row's picture offers chat, profile and full picture,
 * and each is checked by building the started activity from its intent. setUp signs in, registers
 * Ann with a status and a profile photo, and syncs two device contacts through
 * HomeActivityTest.syncContacts; Carl is never signed up.
 */
package com.dravirex.freshimpro;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ContactFragmentTest {

    private HomeActivity home;
    private ListView contacts;
    private String annId;
    /**
     * Ann's number is also her username at signUp, which is what lets the sync match her device
     * contact.
     */
    private final String ann = HomeActivityTest.phone();
    private final String carl = HomeActivityTest.phone();

    @Before
    public void setUp() throws Exception {
        Servers.start();
        Servers.signIn(RuntimeEnvironment.getApplication(), HomeActivityTest.phone(), "Me");
        String[] annUser = Servers.signUp(ann, "Ann");
        annId = annUser[0];
        // "Busy" is the status the profile screen must show later.
        Servers.post("api/user/change-status", annUser[1], "status", "Busy");
        // Gives Ann a photo, so the row, popup, profile and viewer images all have a picture to
        // load.
        Servers.uploadProfilePhoto(annUser[1]);
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        contacts = HomeActivityTest.syncContacts(home, new String[]{"Ann", ann}, new String[]{"Carl", carl});
    }

    /**
     * Finds a contact by displayed name rather than assuming list order, and fails the test if the
     * name is absent.
     */
    private int position(String name) {
        for (int i = 0; i < contacts.getAdapter().getCount(); i++) {
            View row = contacts.getAdapter().getView(i, null, contacts);
            if (HomeActivityTest.text(row, R.id.user_name).equals(name)) {
                return i;
            }
        }
        throw new AssertionError(name + " not listed");
    }

    /**
     * The row tap and the popup's chat button must both start ChatActivity with these same extras.
     */
    private void assertChatWithAnn(Intent chat) {
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("Ann", chat.getStringExtra("name"));
        assertEquals(ann, chat.getStringExtra("phone"));
        assertEquals(annId, chat.getStringExtra("userid"));
        assertEquals("single", chat.getStringExtra("isGroup"));
    }

    @Test
    public void tapOpensChatOrInvites() {
        shadowOf(contacts).performItemClick(position("Ann"));
        assertChatWithAnn(shadowOf(home).getNextStartedActivity());

        // Carl has no account, so the tap starts an SMS compose intent addressed to his number.
        shadowOf(contacts).performItemClick(position("Carl"));
        Intent invite = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, invite.getAction());
        assertEquals("vnd.android-dir/mms-sms", invite.getType());
        assertEquals(carl, invite.getStringExtra("address"));
    }

    @Test
    public void popupOpensChatProfileAndPicture() throws Exception {
        View row = contacts.getAdapter().getView(position("Ann"), null, contacts);
        // Waits for the row picture to load before tapping it, so the popup opens from a fully
        // bound row.
        Servers.idleUntilPictureLoads((ImageView) row.findViewById(R.id.user_image));
        row.findViewById(R.id.user_image).performClick();
        Dialog popup = ShadowDialog.getLatestDialog();
        assertEquals("Ann", ((TextView) popup.findViewById(R.id.user_name)).getText().toString());
        Servers.idleUntilPictureLoads((ImageView) popup.findViewById(R.id.user_image));

        popup.findViewById(R.id.chat_user).performClick();
        assertChatWithAnn(shadowOf(home).getNextStartedActivity());

        // The profile is built from the started intent; it must show Ann's name and the status set
        // in setUp.
        popup.findViewById(R.id.about_user).performClick();
        Intent about = shadowOf(home).getNextStartedActivity();
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, about).setup().get();
        assertEquals("Ann", ((TextView) profile.findViewById(R.id.user_name)).getText().toString());
        assertEquals("Busy", ((TextView) profile.findViewById(R.id.user_status)).getText().toString());
        Servers.idleUntilPictureLoads((ImageView) profile.findViewById(R.id.user_image));

        // Tapping the popup's picture opens ImageViewActivity; the test ends once that image has
        // loaded.
        popup.findViewById(R.id.user_image).performClick();
        Intent picture = shadowOf(home).getNextStartedActivity();
        ImageViewActivity viewer = Robolectric.buildActivity(ImageViewActivity.class, picture).setup().get();
        Servers.idleUntilPictureLoads((ImageView) viewer.findViewById(R.id.image));
    }
}
