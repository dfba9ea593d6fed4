/*
 * Downloads one chat media file per intent on the IntentService worker thread, saves it in a local
 * folder for its type, stores it as a received message in the local database, and broadcasts
 * "new_message". onHandleIntent first resolves the URL and reads the group extras, then picks the
 * folder and file prefix from extension substrings in the URL and copies the stream. It then
 * builds a Message whose type, sender fields and read state depend on the saved path's extension,
 * on isGroup being "1" and on whether ChatActivity.userId is set. An IOException ends the handling
 * with no database row and no broadcast.
 */
package services;

import Database.DatabaseHandler;

import Model.Message;

import Utils.AppConstants;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.dravirex.freshimpro.ChatActivity;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FileDownloadService extends IntentService {
    public static final int UPDATE_PROGRESS = 8344;
    /**
     * These values come from the current intent but live in instance fields, so groupId and
     * userName keep what an earlier intent set when a later one skips the group branch below.
     */
    private String groupId;
    private String isGroup;
    private String userId;
    private String userName =null;
    private SharedPreferences preferences;

    public FileDownloadService() {
        super("FileDownloadService");


    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String urlToDownload = intent.getStringExtra("url");
        if(!urlToDownload.startsWith("http://") && !urlToDownload.startsWith("https://"))
        {
            urlToDownload = AppConstants.mediaURL + urlToDownload;
        }

        userId=intent.getStringExtra("userId");
        isGroup = intent.getStringExtra("isGroup");
        // Group extras are read whenever isGroup is present and is not the text "null", so "0"
        // also reads them. The message branches below treat only "1" as a group.
        if(isGroup!=null && !isGroup.equalsIgnoreCase("null")){
          groupId = intent.getStringExtra("groupId");
            userName = intent.getStringExtra("userName");
        }
        Log.e("", "groupId :"+groupId);
        // The preferences supply the "id" used as the sender field of one-to-one messages, with
        // "100" when no id is stored.
        preferences =  PreferenceManager.getDefaultSharedPreferences(this);
        InputStream input = null;
        OutputStream output = null;
        try {
            Log.e("", "urlToDownload:"+urlToDownload);
            URL url = new URL(urlToDownload);
            // The connection is opened before any local file is created, so an unreachable host
            // fails without leaving an empty file behind.
            URLConnection connection = url.openConnection();
            connection.connect();
            // The timestamp and a number that no file in the folder has yet name the saved file.
            SimpleDateFormat s = new SimpleDateFormat("yyyyMMdd_HHmmss");
            Date date = new Date();
            String format = s.format(date.getTime());
            // download the file
            input = new BufferedInputStream(connection.getInputStream());
            String outputMediaPath=null;
            // The type is chosen by a substring anywhere in the URL, and the three checks do not
            // exclude each other. For a URL containing both ".png" and ".mp4", the video path wins
            // because its assignment comes last. All three image extensions are stored with a .jpg
            // suffix, and the image check on outputMediaPath below depends on that.
            if (urlToDownload.contains(".jpg") || urlToDownload.contains(".jpeg") || urlToDownload.contains(".png")) {
                String filepath = AppConstants.LOCAL_STORAGE_IMAGE_PATH;
                File file = new File(filepath);
                if (!file.exists())
                    file.mkdirs();
                 // createTempFile puts a generated number between prefix and suffix, giving names
                 // shaped like IMG_yyyyMMdd_HHmmss_<number>.jpg. It also creates the empty file at
                 // once.
                 outputMediaPath = File.createTempFile("IMG_" + format + "_", ".jpg", file).getPath();
            }
            if(urlToDownload.contains(".mp3")){
                String filepath = AppConstants.LOCAL_STORAGE_AUDIO_PATH;
                File file = new File(filepath);
                if (!file.exists())
                    file.mkdirs();
                 outputMediaPath = File.createTempFile("AUD_" + format + "_", ".mp3", file).getPath();
            }
            if(urlToDownload.contains(".mp4")){
                String filepath = AppConstants.LOCAL_STORAGE_VIDEO_PATH;
                File file = new File(filepath);
                if (!file.exists())
                    file.mkdirs();
                 outputMediaPath = File.createTempFile("VID_" + format + "_", ".mp4", file).getPath();
            }

            try{
                output = new FileOutputStream(outputMediaPath);
            }catch (Exception e){
                // no known media type in the URL, or the file cannot be opened: nothing is saved
                throw new IOException("cannot save " + urlToDownload, e);
            }

            // Copies in 1024-byte chunks.
            byte data[] = new byte[1024];
            int count;
            // read returns -1 only at end of stream and may fill fewer than 1024 bytes, so only
            // count bytes are written each time.
            while ((count = input.read(data)) != -1) {
                output.write(data, 0, count);
            }
            Message mediaMessage = null;
            DatabaseHandler db = new DatabaseHandler(getApplicationContext());
            Date date1 = new Date();
            // The message type is decided from the saved path, not the URL, so a .png or .jpeg
            // download reaches this branch through its .jpg suffix. The message text is the type
            // prefix followed by the full local path, for example "image_" + the IMG_ file path.
            if (outputMediaPath.contains(".jpg") || outputMediaPath.contains(".jpeg") || outputMediaPath.contains(".png")) {
                String str_message = "image_"+outputMediaPath;
                // Group messages carry the literal "phoneNo", "true", the groupId and the
                // userName. One-to-one messages carry the stored "id", "false" and empty group
                // fields. In every type, the message is "read" when ChatActivity.userId is
                // non-null and "unread" otherwise.
                if (isGroup != null && isGroup.equalsIgnoreCase("1")) {
                    if (ChatActivity.userId != null) {// chatActivity opened
                        mediaMessage = new Message(str_message, Message.ATTACHED_IMAGE, date1.toString(), "success", "receiver",
                                "phoneNo", "receiver", date1, userId, "true", groupId, userName, "read");

                    } else { // chatActivity not opened
                        mediaMessage = new Message(str_message, Message.ATTACHED_IMAGE, date1.toString(), "success", "receiver",
                                "phoneNo", "receiver", date1, userId, "true", groupId, userName, "unread");

                    }

                } else {

                    if (ChatActivity.userId != null) { // chatActivity opened
                        // Unlike the audio and video one-to-one branches, this image branch passes
                        // "receive" as the seventh argument.
                        mediaMessage = new Message(str_message, Message.ATTACHED_IMAGE, date1.toString(), "success", "receiver",
                                preferences.getString("id", "100"), "receive", date1, userId, "false", "", "", "read");
                    } else { // chatActivity not opened
                        mediaMessage = new Message(str_message, Message.ATTACHED_IMAGE, date1.toString(), "success", "receiver",
                                preferences.getString("id", "100"), "receive", date1, userId, "false", "", "", "unread");
                    }
                }

            }
            else if(outputMediaPath.contains(".mp3")){
                String str_message = "audio_"+outputMediaPath;
                if (isGroup != null && isGroup.equalsIgnoreCase("1")) {
                    if (ChatActivity.userId != null) {// chatActivity opened
                        mediaMessage = new Message(str_message, Message.VOICE_CLIP, date1.toString(), "success", "receiver",
                                "phoneNo", "receiver", date1, userId, "true", groupId, userName, "read");

                    } else { // chatActivity not opened
                        mediaMessage = new Message(str_message, Message.VOICE_CLIP, date1.toString(), "success", "receiver",
                                "phoneNo", "receiver", date1, userId, "true", groupId, userName, "unread");

                    }

                } else {

                    if (ChatActivity.userId != null) { // chatActivity opened
                        mediaMessage = new Message(str_message, Message.VOICE_CLIP, date1.toString(), "success", "receiver",
                                preferences.getString("id", "100"), "receiver", date1, userId, "false", "", "", "read");
                    } else { // chatActivity not opened
                        mediaMessage = new Message(str_message, Message.VOICE_CLIP, date1.toString(), "success", "receiver",
                                preferences.getString("id", "100"), "receiver", date1, userId, "false", "", "", "unread");
                    }
                }
            }
            else if(outputMediaPath.contains(".mp4")){
                String str_message = "video_"+outputMediaPath;
                if (isGroup != null && isGroup.equalsIgnoreCase("1")) {
                    if (ChatActivity.userId != null) {// chatActivity opened
                        mediaMessage = new Message(str_message, Message.VIDEO, date1.toString(), "success", "receiver",
                                "phoneNo", "receiver", date1, userId, "true", groupId, userName, "read");

                    } else { // chatActivity not opened
                        mediaMessage = new Message(str_message, Message.VIDEO, date1.toString(), "success", "receiver",
                                "phoneNo", "receiver", date1, userId, "true", groupId, userName, "unread");

                    }

                } else {

                    if (ChatActivity.userId != null) { // chatActivity opened
                        mediaMessage = new Message(str_message, Message.VIDEO, date1.toString(), "success", "receiver",
                                preferences.getString("id", "100"), "receiver", date1, userId, "false", "", "", "read");
                    } else { // chatActivity not opened
                        mediaMessage = new Message(str_message, Message.VIDEO, date1.toString(), "success", "receiver",
                                preferences.getString("id", "100"), "receiver", date1, userId, "false", "", "", "unread");
                    }
                }
            }
            Log.e("","mediaMessage"+mediaMessage);

            // The row is inserted before the broadcast, so a receiver that reads the database on
            // "new_message" finds it.
            db.insertMessage(mediaMessage);

            // The extras tell listeners that a media download finished and which user's chat it
            // belongs to.
            Intent downloadedIntent = new Intent();
            downloadedIntent.setAction("new_message");
            downloadedIntent.putExtra("Message", "Media_Downloaded");
            downloadedIntent.putExtra("userId",userId);
            sendBroadcast(downloadedIntent);

            output.flush();
        } catch (IOException e) {
            // The failure is only printed; the file created by createTempFile may remain, but no
            // row is inserted and nothing is broadcast.
            e.printStackTrace();
        } finally {
            // closing streams, also when the download failed
            try {
                if (output != null) output.close();
                if (input != null) input.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

}
