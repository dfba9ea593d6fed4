package Utils;

import Model.ContactItem;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.dravirex.freshimpro.ImageAlbumActivity;
import com.dravirex.freshimpro.R;

import java.io.IOException;

/**
 * Small screens and actions shared by the lists and the chat: the contact popup, a message
 * dialog, and opening pictures, maps and audio files.
 */
public class Helper {

    /**
     * A dialog on the user popup layout with the contact's name and the given picture; the caller
     * binds the chat, call and about buttons.
     */
    public static Dialog showUserDetailPopup(Context context, ContactItem contactItem, Bitmap picture) {
        Dialog popup = new Dialog(context);
        popup.requestWindowFeature(Window.FEATURE_NO_TITLE);
        popup.setContentView(R.layout.layout_user_popup);
        ((TextView) popup.findViewById(R.id.user_name)).setText(contactItem.getName());
        ((ImageView) popup.findViewById(R.id.user_image)).setImageBitmap(picture);
        return popup;
    }

    /**
     * Shows the picture at a URL or file path; the literal "null" shows the default picture.
     */
    public static void showPicture(Context context, ImageView image, String picPath) {
        if ("null".equalsIgnoreCase(picPath)) {
            image.setImageResource(R.drawable.default_user_image);
        } else {
            new AQuery(context).id(image).image(picPath);
        }
    }

    public static Dialog showDialog(Context context, String title, String message) {
        return new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setPositiveButton("Ok", null).create();
    }

    public static void openImageAlbumActivity(Context context, String imagePath) {
        Intent intent = new Intent(context, ImageAlbumActivity.class);
        intent.putExtra("imagePath", imagePath);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Shows the place in whatever app handles geo: links.
     */
    public static void openMapActivity(Context context, double lat, double lng) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + lat + "," + lng + "?q=" + lat + "," + lng));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * A player on the file, prepared and ready to start when the file can be read (the callers use
     * it without a null check).
     */
    public static MediaPlayer playAudioFileFromPath(Context context, String path) {
        MediaPlayer player = new MediaPlayer();
        try {
            player.setDataSource(path);
            player.prepare();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return player;
    }
}
