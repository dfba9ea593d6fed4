package com.dravirex.freshimpro;

import android.support.v7.app.AppCompatActivity;

public class ChatActivity extends AppCompatActivity {
    public static String userId;

}
