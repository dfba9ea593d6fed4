/*
 * Shows one picture in an ImageView, decoded from the file path passed in the "imagePath" extra.
 */
package com.dravirex.freshimpro;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

public class ImageAlbumActivity extends AppCompatActivity {

    String imagePath;
    ImageView image;
    Bitmap bitmap;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album);

        imagePath=getIntent().getStringExtra("imagePath");
        image = (ImageView) findViewById(R.id.image);
        // Every "image_" is removed from the path first, so "image_/sdcard/a.jpg" loads
        // "/sdcard/a.jpg".
        bitmap = BitmapFactory.decodeFile(imagePath.replace("image_", ""));
        image.setImageBitmap(bitmap);
    }
}
