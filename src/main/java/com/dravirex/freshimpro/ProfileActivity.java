package com.dravirex.freshimpro;

import Utils.Helper;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Shows a contact's picture, name and status from the extras "pic_path", "name" and "status".
 */
public class ProfileActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        Helper.showPicture(this, (ImageView) findViewById(R.id.user_image), getIntent().getStringExtra("pic_path"));
        ((TextView) findViewById(R.id.user_name)).setText(getIntent().getStringExtra("name"));
        ((TextView) findViewById(R.id.user_status)).setText(getIntent().getStringExtra("status"));
    }
}
