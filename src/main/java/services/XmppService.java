package services;

import Database.DatabaseHandler;

import Model.ContactItem;
import Model.Message;

import Utils.AppConstants;
import Utils.GroupChatMsgListener;

import android.content.Context;
import android.content.Intent;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.dravirex.freshimpro.ChatActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smackx.muc.DiscussionHistory;
import org.jivesoftware.smackx.muc.InvitationListener;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.xdata.Form;
import org.json.JSONObject;

/**
 * The app's one XMPP connection: logs in as whatsappclone_&lt;id&gt;, joins the group rooms
 * (&lt;group id&gt;@conference.&lt;domain&gt;, nickname = user id), sends messages and stores the ones
 * that arrive. All network work runs in order on one background thread.
 */
public class XmppService {
    private static final String USER_PREFIX = "whatsappclone_";
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();
    /** Joined rooms by group id; kept so their listeners stay registered. */
    private static final Map<String, MultiUserChat> rooms = new HashMap<>();
    private static XMPPTCPConnection connection;
    private static Context context;
    private static String ownId;

    /**
     * Connects and logs in; the system properties xmpp.host and xmpp.port, when set, win over the
     * given host and the port 5222. Another user replaces the connection.
     */
    public static void setupAndConnect(Context context, final String host, final String resource, final String user, final String password) {
        XmppService.context = context.getApplicationContext();
        run(new Task() {
            @Override
            public void run() throws Exception {
                if (connection != null) {
                    if (connection.isAuthenticated() && user.equals(StringUtils.parseName(connection.getUser()))) {
                        return;
                    }
                    connection.disconnect();
                }
                rooms.clear();
                ownId = user.substring(USER_PREFIX.length());
                ConnectionConfiguration config = new ConnectionConfiguration(System.getProperty("xmpp.host", host),
                        Integer.getInteger("xmpp.port", 5222), AppConstants.DOMAIN);
                config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
                connection = new XMPPTCPConnection(config);
                connection.addPacketListener(new PacketListener() {
                    @Override
                    public void processPacket(Packet packet) {
                        String body = ((org.jivesoftware.smack.packet.Message) packet).getBody();
                        if (body != null) {
                            messageReceived(StringUtils.parseName(packet.getFrom()).substring(USER_PREFIX.length()), body, null);
                        }
                    }
                }, new MessageTypeFilter(org.jivesoftware.smack.packet.Message.Type.chat));
                MultiUserChat.addInvitationListener(connection, new InvitationListener() {
                    @Override
                    public void invitationReceived(XMPPConnection conn, String room, String inviter, String reason,
                                                   String password, org.jivesoftware.smack.packet.Message message) {
                        joinGroup(XmppService.context, StringUtils.parseName(room), ownId);
                    }
                });
                connection.connect();
                connection.login(user, password, resource);
            }
        });
    }

    /** Joins the group's room and stores its messages through GroupChatMsgListener. */
    public static void joinGroup(Context context, final String groupId, final String userId) {
        run(new Task() {
            @Override
            public void run() throws Exception {
                join(groupId, userId);
            }
        });
    }

    /** Makes the group's room (joined, then configured as persistent) and joins it. */
    public static void createGroup(Context context, final String groupId, final String userId) {
        run(new Task() {
            @Override
            public void run() throws Exception {
                MultiUserChat muc = join(groupId, userId);
                Form form = muc.getConfigurationForm().createAnswerForm();
                form.setAnswer("muc#roomconfig_persistentroom", true);
                muc.sendConfigurationForm(form);
            }
        });
    }

    /** Invites the user whatsappclone_&lt;userId&gt; to the group's room. */
    public static void inviteToGroup(Context context, final String groupId, final String userId) {
        run(new Task() {
            @Override
            public void run() throws Exception {
                room(groupId).invite(USER_PREFIX + userId + "@" + AppConstants.DOMAIN, "");
            }
        });
    }

    /** Sends a one-to-one message body to whatsappclone_&lt;userId&gt;. */
    public static void sendMessage(final String userId, final String body) {
        run(new Task() {
            @Override
            public void run() throws Exception {
                org.jivesoftware.smack.packet.Message message = new org.jivesoftware.smack.packet.Message(
                        USER_PREFIX + userId + "@" + AppConstants.DOMAIN, org.jivesoftware.smack.packet.Message.Type.chat);
                message.setBody(body);
                connection.sendPacket(message);
            }
        });
    }

    /** Sends a message body to the group's room. */
    public static void sendGroupMessage(final String groupId, final String body) {
        run(new Task() {
            @Override
            public void run() throws Exception {
                room(groupId).sendMessage(body);
            }
        });
    }

    private interface Task {
        void run() throws Exception;
    }

    /** Runs the task on the connection's thread, after the ones before it. */
    private static void run(final Task task) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    task.run();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private static MultiUserChat room(String groupId) {
        MultiUserChat muc = rooms.get(groupId);
        if (muc == null) {
            muc = new MultiUserChat(connection, groupId + "@conference." + AppConstants.DOMAIN);
            rooms.put(groupId, muc);
        }
        return muc;
    }

    private static MultiUserChat join(String groupId, String userId) throws Exception {
        MultiUserChat muc = room(groupId);
        if (!muc.isJoined()) {
            muc.addMessageListener(new GroupChatMsgListener());
            muc.join(userId, null, historySince(groupId), SmackConfiguration.getDefaultPacketReplyTimeout());
        }
        return muc;
    }

    /** The room's history after the group's last stored message, so a rejoin stores nothing twice. */
    private static DiscussionHistory historySince(String groupId) throws ParseException {
        DiscussionHistory history = new DiscussionHistory();
        ArrayList<Message> stored = new DatabaseHandler(context).getMessages(groupId, "group");
        if (!stored.isEmpty()) {
            Date last = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.US)
                    .parse(stored.get(stored.size() - 1).getMessageDate());
            history.setSince(new Date(last.getTime() + 1000));
        }
        return history;
    }

    /**
     * Stores a received message (groupId null for one-to-one; FileDownloadService fetches and stores
     * media), moves the chat up, fetches an unknown sender, then sends "new_message" and
     * "com.whatsApp.refreshList".
     */
    public static void messageReceived(final String senderId, String body, String groupId) {
        if (groupId != null && senderId.equals(ownId)) {
            return; // the room's echo of our own message
        }
        final DatabaseHandler db = new DatabaseHandler(context);
        final String chatId = groupId == null ? senderId : groupId;
        String type = body.startsWith("contact_") ? Message.CONTACT : body.startsWith("location_") ? Message.LOCATION : Message.TEXT;
        String userName = groupId == null ? "" : db.getuserNameById(senderId);
        Date date = new Date();
        if (body.matches("(image|video|audio)_.+")) { // a file on the server: FileDownloadService fetches and stores it
            context.startService(new Intent(context, FileDownloadService.class).putExtra("url", body.substring(6))
                    .putExtra("userId", senderId).putExtra("isGroup", groupId == null ? "0" : "1")
                    .putExtra("groupId", groupId).putExtra("userName", userName));
        } else {
            db.insertMessage(new Message(body, type, date.toString(), "success", "receiver", ownId, "receive", date, senderId,
                    groupId == null ? "false" : "true", groupId == null ? "" : groupId, userName,
                    chatId.equals(ChatActivity.userId) ? "read" : "unread"));
        }
        if (groupId != null || db.isUserInUserTable(senderId) > 0) {
            notifyNewMessage(db, chatId, senderId, groupId == null ? nameOf(db, senderId) : userName);
            return;
        }
        Volley.newRequestQueue(context).add(new StringRequest(Request.Method.GET, AppConstants.GET_USER_BY_ID + senderId,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject user = new JSONObject(response).getJSONObject("user");
                            ContactItem item = new ContactItem(senderId, user.getString("name"), user.getString("username"),
                                    user.getString("phone"), user.getString("country_code"), user.getString("status"),
                                    "null", "null", "null", "null", "null", "null", "true", "single");
                            item.setMessage_status_flag("true");
                            ArrayList<ContactItem> items = new ArrayList<>();
                            items.add(item);
                            db.insertContactsList(items);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        notifyNewMessage(db, chatId, senderId, nameOf(db, senderId));
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        notifyNewMessage(db, chatId, senderId, null);
                    }
                }));
    }

    private static String nameOf(DatabaseHandler db, String userId) {
        for (ContactItem item : db.getContacts()) {
            if (userId.equals(item.getUserId())) {
                return item.getName();
            }
        }
        return null;
    }

    private static void notifyNewMessage(DatabaseHandler db, String chatId, String senderId, String userName) {
        db.updateNewUser(chatId, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        Intent intent = new Intent("new_message");
        intent.putExtra("userId", senderId);
        intent.putExtra("userName", userName);
        context.sendBroadcast(intent);
        context.sendBroadcast(new Intent("com.whatsApp.refreshList"));
    }
}
