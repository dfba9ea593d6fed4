/*
 * Drives the home and chat screens under Robolectric against servers started by Servers, with a
 * second XMPP connection acting as the other party. Each test signs in as "me" and signs up a
 * peer. It then checks both directions: messages from the peer appear in the chat list with an
 * unread count and in the open chat, and text typed in ChatActivity reaches the peer's listener.
 * Bodies on the wire carry a type prefix such as "text_", which the screens strip before display.
 * Waiting is done by Servers.idleUntil polling a condition, and the helpers read adapter rows
 * directly.
 */
package com.dravirex.freshimpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import Database.DatabaseHandler;

import Utils.AppConstants;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.xdata.Form;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import services.XmppService;

@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {
    /**
     * The Robolectric application context, used for sign-in and for the DatabaseHandler checks.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Runs before every test, since each one signs users in against the servers.
        Servers.start();
    }

    @Test
    public void oneToOneChatBothWays() throws Exception {
        // System.nanoTime makes the username new on every run so repeated runs do not meet earlier
        // accounts; element 0 is later used as the user id in the app's XMPP address.
        String[] me = Servers.signIn(app, "1" + System.nanoTime(), "Me");
        String[] friend = Servers.signUp("2" + System.nanoTime(), "Friend");
        XMPPTCPConnection other = Servers.xmpp(friend[0]);
        // A copy-on-write list, because Smack's listener thread adds to it while the test thread
        // reads it inside idleUntil.
        List<String> got = new CopyOnWriteArrayList<>();
        // Only chat-type packets are recorded, so got holds exactly the bodies the app sends to
        // the peer.
        other.addPacketListener(p -> got.add(((Message) p).getBody()), new MessageTypeFilter(Message.Type.chat));
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The body carries the "text_" prefix; the list below expects "hi", so the prefix is
        // dropped for display.
        send(other, me[0], "text_hi");
        // an unknown sender is fetched and stored, so the chat is listed with an unread count
        Servers.idleUntil(() -> chatList(home) != null && chatList(home).getCount() == 1);
        ListView chats = chatList(home);
        assertEquals("Friend", row(chats, 0, R.id.user_name));
        assertEquals("hi", row(chats, 0, R.id.last_message));
        // The first message from an unseen sender counts as one unread.
        assertEquals("1", row(chats, 0, R.id.unreadCount));

        // performItemClick needs a row view; a freshly bound one is enough because the handler
        // works from position 0.
        chats.performItemClick(chats.getAdapter().getView(0, null, chats), 0, 0);
        // The click only records an intent on the home shadow; building ChatActivity from that
        // intent follows the path a real launch takes.
        ActivityController<ChatActivity> open = Robolectric.buildActivity(ChatActivity.class,
                shadowOf(home).getNextStartedActivity()).setup();
        ChatActivity chat = open.get();
        assertEquals("Friend", chat.getTitle().toString());
        ListView messages = (ListView) chat.findViewById(R.id.message_list);
        assertEquals("hi", bubble(messages, 0, R.id.received_msg));

        ((EditText) chat.findViewById(R.id.message_text)).setText("hello");
        // The sent bubble appears at position 1 at once, before the peer has it; the peer then
        // receives it with "text_" added back.
        chat.findViewById(R.id.send_button).performClick();
        assertEquals("hello", bubble(messages, 1, R.id.msg));
        Servers.idleUntil(() -> got.contains("text_hello"));

        send(other, me[0], "text_how are you"); // shown in the open chat, stored as read
        // Three rows: "hi", "hello" and "how are you".
        Servers.idleUntil(() -> messages.getCount() == 3);
        assertEquals("how are you", bubble(messages, 2, R.id.received_msg));

        // Destroying the chat clears the static ChatActivity.userId; with no chat open, the next
        // message is counted unread and raises a toast.
        open.pause().stop().destroy();
        assertEquals(null, ChatActivity.userId);
        send(other, me[0], "text_bye");
        Servers.idleUntil(() -> "bye".equals(row(chatList(home), 0, R.id.last_message)));
        // The count is "1", not "2": "hi" was read when the chat opened and "how are you" was
        // stored as read, so only "bye" is unread.
        assertEquals("1", row(chatList(home), 0, R.id.unreadCount));
        // The expected text keeps the exact spacing the app produces.
        assertEquals("you have new message from   Friend", ShadowToast.getTextOfLatestToast());
        other.disconnect();
    }

    @Test
    public void groupChatBothWaysWithMemberNames() throws Exception {
        String[] me = Servers.signIn(app, "3" + System.nanoTime(), "Me");
        String[] member = Servers.signUp("4" + System.nanoTime(), "Member");
        // The peer creates the group with "me" in user_ids; the returned group id becomes the room
        // name.
        String groupId = Servers.post("api/group/create", member[1], "subject", "Team", "user_ids", me[0])
                .getJSONObject("group").getString("id");
        XMPPTCPConnection other = Servers.xmpp(member[0]);
        MultiUserChat room = new MultiUserChat(other, groupId + "@conference." + AppConstants.DOMAIN);
        List<String> got = new CopyOnWriteArrayList<>();
        // Records "room/nick body", so the later check can tell which occupant sent a message.
        room.addMessageListener(p -> got.add(p.getFrom() + " " + ((Message) p).getBody()));
        room.join(member[0]);
        // The room is made persistent; in XEP-0045 such a room stays when occupants leave, which
        // the reconnect step below depends on.
        Form form = room.getConfigurationForm().createAnswerForm();
        form.setAnswer("muc#roomconfig_persistentroom", true);
        room.sendConfigurationForm(form);

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Servers.idleUntil(() -> chatList(home) != null && chatList(home).getCount() == 1); // group and members fetched
        // The invite goes to the app's JID, "whatsappclone_" plus the user id; the app accepting
        // it brings the occupant count to 2.
        room.invite("whatsappclone_" + me[0] + "@" + AppConstants.DOMAIN, "");
        Servers.idleUntil(() -> room.getOccupantsCount() == 2); // the invited app joined

        ListView chats = chatList(home);
        chats.performItemClick(chats.getAdapter().getView(0, null, chats), 0, 0);
        ActivityController<ChatActivity> open = Robolectric.buildActivity(ChatActivity.class,
                shadowOf(home).getNextStartedActivity()).setup();
        ChatActivity chat = open.get();
        ((EditText) chat.findViewById(R.id.message_text)).setText("hello all");
        chat.findViewById(R.id.send_button).performClick();
        // The app joins with nick me[0], so its message arrives from room/me[0].
        Servers.idleUntil(() -> got.contains(room.getRoom() + "/" + me[0] + " text_hello all"));
        room.sendMessage("text_hi there");
        ListView messages = (ListView) chat.findViewById(R.id.message_list);
        // The room echoes our own message back; ">= 2" waits for the reply, and the database check
        // below catches a second copy.
        Servers.idleUntil(() -> messages.getCount() >= 2);
        // our own message came back from the room before the reply: it is not stored again
        assertEquals(2, new DatabaseHandler(app).getMessages(groupId, "group").size());
        assertEquals("hello all", bubble(messages, 0, R.id.msg));
        assertEquals("hi there", bubble(messages, 1, R.id.received_msg));

        // With the chat closed, the next room message is unread; group rows prefix the sender's
        // name, giving "Member:bye".
        open.pause().stop().destroy();
        room.sendMessage("text_bye");
        Servers.idleUntil(() -> "Member:bye".equals(row(chatList(home), 0, R.id.last_message)));
        assertEquals("1", row(chatList(home), 0, R.id.unreadCount));

        // the app comes back (a new connection, the stored group joined again): the room's history
        // of what is stored already is not stored twice
        XmppService.setupAndConnect(app, "", "", "whatsappclone_" + member[0], "<xmpp-password>");
        // The count drops to 1 once the app's earlier occupant has left, and returns to 2 when a
        // new HomeActivity joins the stored group.
        Servers.idleUntil(() -> room.getOccupantsCount() == 1);
        Robolectric.buildActivity(HomeActivity.class).setup();
        Servers.idleUntil(() -> room.getOccupantsCount() == 2);
        room.sendMessage("text_again");
        Servers.idleUntil(() -> "Member:again".equals(row(chatList(home), 0, R.id.last_message)));
        // Four stored messages: "hello all", "hi there", "bye" and "again"; the history replayed
        // on rejoin adds none.
        assertEquals(4, new DatabaseHandler(app).getMessages(groupId, "group").size());
        other.disconnect();
    }

    static void send(XMPPTCPConnection from, String toUserId, String body) throws Exception {
        Message message = new Message("whatsappclone_" + toUserId + "@" + AppConstants.DOMAIN, Message.Type.chat);
        message.setBody(body);
        from.sendPacket(message);
    }

    /**
     * Looks through the home screen's fragments for ChatListFragment; it returns null while that
     * page has no view, so callers that poll must handle null.
     */
    static ListView chatList(HomeActivity home) {
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof ChatListFragment && f.getView() != null) {
                return (ListView) f.getView().findViewById(R.id.chat_list);
            }
        }
        return null;
    }

    private static String row(ListView list, int position, int id) {
        // Binds a fresh row on every call, so each poll sees the adapter's current data.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The text of a message row's bubble, which must be the visible one. */
    private static String bubble(ListView list, int position, int id) {
        View bubble = list.getAdapter().getView(position, null, list).findViewById(id);
        // Rows hold both a sent and a received bubble; asserting visibility stops the test from
        // reading the hidden one.
        assertEquals(View.VISIBLE, bubble.getVisibility());
        return ((TextView) bubble).getText().toString();
    }
}
