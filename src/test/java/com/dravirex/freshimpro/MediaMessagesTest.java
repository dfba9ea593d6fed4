/*
 * Covers media messages in ChatActivity. An image picked through the system picker is uploaded by
 * ImageUploadService and sent by file name, and images arriving from a peer are fetched by
 * FileDownloadService and stored locally. Location, contact and voice rows open a map, a contact
 * insert screen and a media player. Robolectric does not run started services, so runService and
 * started find the app's next started intent for a service class and run it by hand. Rows are
 * bound straight from the adapter, sometimes into a previously bound view, to check that reused
 * rows show their own message.
 */
package com.dravirex.freshimpro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import Database.DatabaseHandler;

import Model.Message;

import Utils.AppConstants;

import adapters.MessageAdapter;

import android.app.Activity;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import services.FileDownloadService;
import services.ImageUploadService;

@RunWith(RobolectricTestRunner.class)
public class MediaMessagesTest {
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Gives each test fresh files for the pictures and audio clips.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        Servers.start();
    }

    @Test
    public void imageGoesOutAndMediaComesIn() throws Exception {
        String[] me = Servers.signIn(app, "7" + System.nanoTime(), "Me");
        String[] friend = Servers.signUp("8" + System.nanoTime(), "Friend");
        XMPPTCPConnection other = Servers.xmpp(friend[0]);
        List<String> got = new CopyOnWriteArrayList<>();
        other.addPacketListener(p -> got.add(((org.jivesoftware.smack.packet.Message) p).getBody()),
                new MessageTypeFilter(org.jivesoftware.smack.packet.Message.Type.chat));
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ChatActivityTest.send(other, me[0], "text_hi"); // after the home screen made the database
        Servers.idleUntil(() -> ChatActivityTest.chatList(home) != null && ChatActivityTest.chatList(home).getCount() == 1);
        ListView chats = ChatActivityTest.chatList(home);
        chats.performItemClick(chats.getAdapter().getView(0, null, chats), 0, 0);
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, shadowOf(home).getNextStartedActivity())
                .setup().get();
        ListView messages = (ListView) chat.findViewById(R.id.message_list);

        // attach: the system picker hands back a file:// Uri, the image is uploaded and sent by name
        chat.findViewById(R.id.attach_button).performClick();
        // The attach button starts a picker for a result; the shadow records it so the test can
        // answer it.
        Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());
        File png = new File(tmp.newFolder(), "photo.png");
        // A real PNG from the app's drawables, so the later byte comparison checks actual image
        // data.
        Files.copy(Paths.get("src/main/res/drawable/dog.png"), png.toPath());
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        runService(ImageUploadService.class);
        Servers.idleUntil(() -> got.size() == 1);
        String sent = got.get(0);
        // The friend receives "image_" plus a word-character name ending in .png, not the local
        // path.
        assertTrue(sent, sent.matches("image_\\w+\\.png"));
        // Two rows: the received "hi" and the image just sent.
        assertEquals(2, messages.getCount());
        View row = imageRow(messages, 1, R.id.sent_msg_layout);
        row.findViewById(R.id.sent_msg_image).performClick();
        Intent album = shadowOf(chat).getNextStartedActivity();
        assertEquals(ImageAlbumActivity.class.getName(), album.getComponent().getClassName());
        // The album is opened with "image_" plus the picked file's local path.
        assertEquals("image_" + png.getPath(), album.getStringExtra("imagePath"));

        // the friend sends it back: downloaded from the server, stored as received and shown
        ChatActivityTest.send(other, me[0], sent);
        runService(FileDownloadService.class);
        Servers.idleUntil(() -> messages.getCount() == 3);
        imageRow(messages, 2, R.id.received_msg_layout);
        // Index 2 is the third stored message: "hi", the sent image, then the received one.
        String stored = new DatabaseHandler(app).getMessages(friend[0], "single").get(2).getMessage();
        assertTrue(stored, stored.startsWith("image_" + AppConstants.LOCAL_STORAGE_IMAGE_PATH));
        // substring(6) drops the six-character "image_" prefix and leaves the local path, whose
        // bytes must equal the original file's.
        assertArrayEquals(Files.readAllBytes(png.toPath()), Files.readAllBytes(Paths.get(stored.substring(6))));

        // a picture gone by the time it uploads: the chat hears that the upload failed
        attach(chat, new File(png.getParent(), "gone.png"));
        runService(ImageUploadService.class);
        // Every broadcast sent so far is scanned on each poll, since the failure broadcast need
        // not be the latest one.
        Servers.idleUntil(() -> shadowOf(chat.getApplication()).getBroadcastIntents().stream().anyMatch(i -> "media_upload_receiver"
                .equals(i.getAction()) && i.getStringExtra("response").contains("\"success\":false")));

        // a GIF sent back has no type to be saved as; the picture sent twice within a second is saved twice
        File gif = new File(png.getParent(), "moving.gif");
        // The GIF has the PNG's bytes under a .gif name.
        Files.copy(png.toPath(), gif.toPath());
        attach(chat, gif);
        runService(ImageUploadService.class);
        // A second body means the GIF went out to the friend.
        Servers.idleUntil(() -> got.size() == 2);
        // One service instance is created once, and each startCommand hands it the next started
        // intent, in the order the bodies were sent.
        ServiceController<FileDownloadService> downloads = Robolectric.buildService(FileDownloadService.class).create();
        for (String body : new String[]{got.get(1), sent, sent}) { // one service takes them in turn
            ChatActivityTest.send(other, me[0], body);
            downloads.withIntent(started(FileDownloadService.class)).startCommand(0, 1);
        }
        Servers.idleUntil(() -> messages.getCount() == 6);
        List<Message> all = new DatabaseHandler(app).getMessages(friend[0], "single");
        // Entries 4 and 5 must be stored under different bodies, so the picture received twice
        // within a second does not end up as one saved file.
        assertNotEquals(all.get(4).getMessage(), all.get(5).getMessage());
        other.disconnect();
    }

    @Test
    public void locationContactAndVoiceRowsOpenTheirApps() throws Exception {
        // A fresh user id, so the chat shows only the messages stored below.
        String user = "9" + System.nanoTime();
        // Both files are empty; how they play is set on ShadowMediaPlayer below.
        String voice = tmp.newFile("voice.mp3").getPath(), broken = tmp.newFile("broken.mp3").getPath();
        // The voice clip reports a 4000 ms duration, and setting the broken clip as a data source
        // throws IOException.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice), new ShadowMediaPlayer.MediaInfo(4000, 0));
        ShadowMediaPlayer.addException(DataSource.toDataSource(broken), new IOException("unreadable"));
        DatabaseHandler db = new DatabaseHandler(app);
        // The five bodies become rows 0 to 4 in insertion order.
        for (String body : new String[]{"location_12.5:-3.25", "contact_Ann<>555 01", "location_nowhere",
                "audio_" + voice, "audio_" + broken}) {
            Date date = new Date();
            // Type follows the prefix, and the "audio_" bodies fall through to VOICE_CLIP.
            String type = body.startsWith("location_") ? Message.LOCATION
                    : body.startsWith("contact_") ? Message.CONTACT : Message.VOICE_CLIP;
            db.insertMessage(new Message(body, type, date.toString(), "success", "receiver", "", "receive", date, user,
                    "false", "", "", "read"));
        }
        // Opens the chat directly with the extras a contact tap would set.
        ActivityController<ChatActivity> screen = Robolectric.buildActivity(ChatActivity.class,
                new Intent(app, ChatActivity.class).putExtra("userid", user).putExtra("isGroup", "single")
                        .putExtra("name", "Ann")).setup();
        ChatActivity chat = screen.get();
        ListView list = (ListView) chat.findViewById(R.id.message_list);

        row(list, 0, null).findViewById(R.id.received_msg_image).performClick();
        Intent map = shadowOf(chat).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        // "12.5:-3.25" is split at ":" into latitude and longitude, which appear in both the geo
        // path and the query.
        assertEquals("geo:12.5,-3.25?q=12.5,-3.25", map.getDataString());

        row(list, 1, null).findViewById(R.id.received_msg_layout).performClick();
        Intent insert = shadowOf(chat).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, insert.getAction());
        assertEquals(ContactsContract.Contacts.CONTENT_TYPE, insert.getType());
        assertEquals("Ann", insert.getStringExtra(ContactsContract.Intents.Insert.NAME));
        // The contact body is split at "<>" into name and phone.
        assertEquals("555 01", insert.getStringExtra(ContactsContract.Intents.Insert.PHONE));

        // a malformed location binds; its parse waits for the tap
        assertEquals(View.VISIBLE, row(list, 2, null).findViewById(R.id.received_msg_layout).getVisibility());

        // a voice clip plays with its seek bar; an unreadable one still binds into a reused row
        View voiceRow = row(list, 3, null);
        voiceRow.findViewById(R.id.received_msg_image).performClick();
        // The seek bar's max is the clip's 4000 ms duration.
        assertEquals(4000, ((SeekBar) voiceRow.findViewById(R.id.received_msg_seekbar)).getMax());
        assertTrue(MessageAdapter.audioPlayer.isPlaying());
        // Binds the broken clip into the voice row's view; its bubble must still show.
        assertEquals(View.VISIBLE, row(list, 4, voiceRow).findViewById(R.id.received_msg_layout).getVisibility());

        // rebinding a reused row frees the player it made before; a reload frees the clip playing,
        // and a tap plays it again
        List<MediaPlayer> made = new ArrayList<>();
        // The listener records only players made after this point, so made.get(0) is the one from
        // the first rebind below.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> made.add(player));
        MediaPlayer playing = MessageAdapter.audioPlayer;
        // Row 3 is bound into the same view twice; the second bind must end the player the first
        // one made.
        row(list, 3, row(list, 3, voiceRow));
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(made.get(0)).getState());
        // Pausing and resuming reloads the chat, which must end the player that was playing.
        screen.pause().resume();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(playing).getState());
        row(list, 3, null).findViewById(R.id.received_msg_image).performClick();
        assertTrue(MessageAdapter.audioPlayer.isPlaying());
    }

    @Test
    public void reusedRowsShowTheirOwnMessage() throws Exception {
        // A fresh group id, so the chat shows only the messages stored below.
        String group = "g" + System.nanoTime();
        // Each entry is type, body and direction; pairs of the same type let a sent row's view be
        // reused for a received one.
        String[][] rows = {{Message.IMAGE, "image_/a.jpg", "sent"}, {Message.IMAGE, "image_/b.jpg", "receive"},
                {Message.VIDEO, "video_/a.mp4", "sent"}, {Message.VIDEO, "video_/b.mp4", "receive"},
                {Message.ATTACHED_VIDEO, "/a.mp4", "sent"}, {Message.ATTACHED_VIDEO, "/b.mp4", "receive"},
                {Message.CONTACT, "contact_Cy<>", "receive"}, {"2", "text_odd", "receive"}};
        DatabaseHandler db = new DatabaseHandler(app);
        for (String[] m : rows) {
            Date date = new Date();
            // Stored as group messages from "Bob", which is the sender name the reused rows must
            // show.
            db.insertMessage(new Message(m[1], m[0], date.toString(), "success", "receiver",
                    "", m[2], date, "", "true", group, "Bob", "read"));
        }
        ListView list = (ListView) Robolectric.buildActivity(ChatActivity.class, new Intent(app, ChatActivity.class)
                .putExtra("userid", group).putExtra("isGroup", "group").putExtra("name", "Trip")).setup().get()
                .findViewById(R.id.message_list);

        // a reused row shows the new message's sender and bubble; a contact with no phone and a
        // message of no known type still get a row
        for (int i = 0; i < 6; i += 2) {
            // For i = 0, 2 and 4, sent row i is bound first and its view reused for received row i
            // + 1.
            View reused = row(list, i + 1, row(list, i, null));
            assertEquals(View.VISIBLE, reused.findViewById(R.id.received_msg_layout).getVisibility());
            assertEquals(View.INVISIBLE, reused.findViewById(R.id.sent_msg_layout).getVisibility());
            // The sender name is checked only for the image and video pairs, not for the
            // attached-video pair.
            if (i < 4) {
                assertEquals("Bob", text(reused, R.id.userName));
            }
        }
        // The contact row is bound into its own view; "Cy" has an empty phone part.
        assertEquals("Cy", text(row(list, 6, row(list, 6, null)), R.id.received_msg_contact_name));
        assertEquals("odd", text(row(list, 7, null), R.id.received_msg));
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Runs the next started service of the given class as the system would (others are dropped). */
    private void runService(Class<? extends IntentService> service) throws Exception {
        Robolectric.buildService(service, started(service)).create().startCommand(0, 1);
    }

    /** The next started service intent of the given class (others are dropped). */
    private static Intent started(Class<? extends IntentService> service) throws Exception {
        // A one-element array, so the lambda can hand out the intent it finds.
        Intent[] next = new Intent[1];
        Servers.idleUntil(() -> {
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            // Intents for other classes are taken off the queue and dropped on each poll, so a
            // later search will not find them.
            if (started != null && started.getComponent().getClassName().equals(service.getName())) {
                next[0] = started;
            }
            return next[0] != null;
        });
        return next[0];
    }

    /** Picks the file in the chat's attach picker. */
    private static void attach(ChatActivity chat, File file) {
        chat.findViewById(R.id.attach_button).performClick();
        shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(file)));
    }

    private static View row(ListView list, int position, View reused) {
        // Passing a previous view as convertView makes the adapter take its reuse path.
        return list.getAdapter().getView(position, reused, list);
    }

    /** An attached-image row whose given bubble is the visible one. */
    private static View imageRow(ListView list, int position, int bubble) {
        assertEquals(4, list.getAdapter().getItemViewType(position));
        View row = row(list, position, null);
        assertEquals(View.VISIBLE, row.findViewById(bubble).getVisibility());
        return row;
    }
}
