package com.dravirex.freshimpro;

import Utils.Helper;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

/**
 * Shows the picture at the extra "pic_path", a URL or a file path; "null" shows the default
 * picture.
 */
public class ImageViewActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album);
        Helper.showPicture(this, (ImageView) findViewById(R.id.image), getIntent().getStringExtra("pic_path"));
    }
}
