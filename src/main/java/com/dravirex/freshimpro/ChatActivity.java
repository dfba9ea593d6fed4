package com.dravirex.freshimpro;

import Database.DatabaseHandler;

import Model.Message;

import adapters.MessageAdapter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import java.text.SimpleDateFormat;
import java.util.Date;

import services.XmppService;

/**
 * One chat, with a contact or a group: the stored messages through MessageAdapter, a text field
 * and a send button. Reloads when a "new_message" broadcast arrives.
 */
public class ChatActivity extends AppCompatActivity {
    /**
     * The id of the chat on screen (user or group id); null when no chat is shown.
     */
    public static String userId;
    private String chatId;
    private String isGroup;
    private ListView messageList;
    private EditText messageText;
    private DatabaseHandler db;
    private final BroadcastReceiver newMessage = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadMessages();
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
        String body = "text_" + text;
        boolean group = isGroup.equalsIgnoreCase("group");
        String ownId = PreferenceManager.getDefaultSharedPreferences(this).getString("id", "100");
        Date date = new Date();
        db.insertMessage(new Message(body, Message.TEXT, date.toString(), "success", "sender", ownId, "sent", date,
                group ? ownId : chatId, group ? "true" : "false", group ? chatId : "", "", "read"));
        db.updateNewUser(chatId, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date));
        if (group) {
            XmppService.sendGroupMessage(chatId, body);
        } else {
            XmppService.sendMessage(chatId, body);
        }
        messageText.setText("");
        loadMessages();
    }
}
