package com.dravirex.freshimpro;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;

/**
 * Shows a contact's picture, name and status from the extras "pic_path", "name" and "status".
 */
public class ProfileActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        ImageView image = (ImageView) findViewById(R.id.user_image);
        String picPath = getIntent().getStringExtra("pic_path");
        if ("null".equalsIgnoreCase(picPath)) {
            image.setImageResource(R.drawable.default_user_image);
        } else {
            new AQuery(this).id(image).image(picPath);
        }
        ((TextView) findViewById(R.id.user_name)).setText(getIntent().getStringExtra("name"));
        ((TextView) findViewById(R.id.user_status)).setText(getIntent().getStringExtra("status"));
    }
}
