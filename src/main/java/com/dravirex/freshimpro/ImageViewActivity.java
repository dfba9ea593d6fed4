package com.dravirex.freshimpro;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

import com.androidquery.AQuery;

/**
 * Shows the picture at the extra "pic_path", a URL or a file path; "null" shows the default
 * picture.
 */
public class ImageViewActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album);
        ImageView image = (ImageView) findViewById(R.id.image);
        String picPath = getIntent().getStringExtra("pic_path");
        if ("null".equalsIgnoreCase(picPath)) {
            image.setImageResource(R.drawable.default_user_image);
        } else {
            new AQuery(this).id(image).image(picPath);
        }
    }
}
