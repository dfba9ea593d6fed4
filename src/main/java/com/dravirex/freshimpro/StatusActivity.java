package com.dravirex.freshimpro;

import android.support.v7.app.AppCompatActivity;

public class StatusActivity extends AppCompatActivity {
}
