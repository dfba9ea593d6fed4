package com.dravirex.freshimpro;

import Database.DatabaseHandler;

import Model.Message;

import adapters.MessageAdapter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

import services.ImageUploadService;
import services.XmppService;

/**
 * One chat, with a contact or a group: the stored messages through MessageAdapter, a text field,
 * a send button and an attach button that uploads a picked image through ImageUploadService.
 * Reloads when a "new_message" broadcast arrives.
 */
public class ChatActivity extends AppCompatActivity {
    /**
     * The id of the chat on screen (user or group id); null when no chat is shown.
     */
    public static String userId;
    private static final int PICK_IMAGE = 1;
    private String chatId;
    private String isGroup;
    private ListView messageList;
    private EditText messageText;
    private DatabaseHandler db;
    /** The local path of the image this chat is uploading; null when none. */
    private String imagePath;
    private final BroadcastReceiver newMessage = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadMessages();
        }
    };
    /** The upload's reply: the image is stored with its local path and sent under the server's name. */
    private final BroadcastReceiver mediaUploaded = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                JSONObject response = new JSONObject(intent.getStringExtra("response"));
                if (imagePath != null && response.getBoolean("success")) { // this chat's upload
                    send("image_" + imagePath, Message.ATTACHED_IMAGE, "image_" + response.getString("name"));
                    imagePath = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        setTitle(getIntent().getStringExtra("name"));
        chatId = getIntent().getStringExtra("userid");
        isGroup = getIntent().getStringExtra("isGroup");
        db = new DatabaseHandler(this);
        messageList = (ListView) findViewById(R.id.message_list);
        messageText = (EditText) findViewById(R.id.message_text);
        findViewById(R.id.send_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendText();
            }
        });
        findViewById(R.id.attach_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PICK_IMAGE);
            }
        });
        registerReceiver(mediaUploaded, new IntentFilter("media_upload_receiver"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mediaUploaded);
    }

    /** Uploads the picked image: a file:// Uri's path, or the file behind a content:// Uri. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != PICK_IMAGE || resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        Uri uri = data.getData();
        imagePath = uri.getPath();
        if ("content".equals(uri.getScheme())) {
            Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                imagePath = cursor.getString(0);
            }
            if (cursor != null) {
                cursor.close();
            }
        }
        startService(new Intent(this, ImageUploadService.class).putExtra("image_path", imagePath));
    }

    @Override
    protected void onResume() {
        super.onResume();
        userId = chatId;
        registerReceiver(newMessage, new IntentFilter("new_message"));
        loadMessages();
    }

    @Override
    protected void onPause() {
        super.onPause();
        userId = null;
        unregisterReceiver(newMessage);
    }

    private void loadMessages() {
        messageList.setAdapter(new MessageAdapter(this, db.getMessages(chatId, isGroup)));
        messageList.setSelection(messageList.getCount() - 1);
    }

    /**
     * Stores the typed text as sent ("text_" + text), moves the chat up and sends it over XMPP.
     */
    private void sendText() {
        String text = messageText.getText().toString();
        if (text.length() == 0) {
            return;
        }
        send("text_" + text, Message.TEXT, "text_" + text);
        messageText.setText("");
    }

    /** Stores the message as sent, moves the chat up and sends the body over XMPP. */
    private void send(String message, String type, String body) {
        boolean group = isGroup.equalsIgnoreCase("group");
        String ownId = PreferenceManager.getDefaultSharedPreferences(this).getString("id", "100");
        Date date = new Date();
        db.insertMessage(new Message(message, type, date.toString(), "success", "sender", ownId, "sent", date,
                group ? ownId : chatId, group ? "true" : "false", group ? chatId : "", "", "read"));
        db.updateNewUser(chatId, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date));
        if (group) {
            XmppService.sendGroupMessage(chatId, body);
        } else {
            XmppService.sendMessage(chatId, body);
        }
        loadMessages();
    }
}
