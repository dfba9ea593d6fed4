/*
 * Extends Application but holds only static values: server hosts, relative and absolute endpoint
 * URLs, two filter-mode integers, two purpose strings, external-storage folder paths, and two
 * shared contact holders. Most fields are static but not final, so any class can reassign them at
 * runtime. The storage paths are computed once, when the class is initialized.
 */
package Utils;

import Model.ContactItem;

import android.app.Application;
import android.os.Environment;

import java.util.ArrayList;

public class AppConstants extends Application {

    /**
     * This is the host address of application
     */
    public static final String DOMAIN = "203.0.113.6";

    public static final String urlPath = "http://app.example/whatsappclone/public/";

    public static final String SERVER = "203.0.113.6";

    /**
     * These are the filter modes
     */
    public static final int FILTER_MESSAGE = 1;
    /**
     * The two modes only need to differ; 1 and 2 carry no other meaning here.
     */
    public static final int NO_FILTER_MESSAGE = 2;
    public static String PURPOSE_ADD_CONTACT_TO_GROUP = "addContactToGroup";
    public static String PURPOSE_TO_MAKE_CALL = "toMakeCall";
    /**
     * Process-wide shared state, null until some code assigns it.
     */
    public static ContactItem selectedContactItem;
    public static ArrayList<ContactItem> contactItems;
    public static String URL_REGISTER = "api/auth/register";
    /**
     * Built from Environment.getExternalStorageDirectory() at class initialization. The media path
     * nests one level below this, and the image, audio and video paths each nest one level below
     * the media path.
     */
    public static String LOCAL_STORAGE_PATH = Environment.getExternalStorageDirectory().toString() + "/WhatsAppClone";
    public static String LOCAL_STORAGE_MEDIA_PATH = LOCAL_STORAGE_PATH + "/WhatsAppCloneMedia";
    public static String LOCAL_STORAGE_IMAGE_PATH = LOCAL_STORAGE_MEDIA_PATH + "/WhatsAppCloneImages";
    public static String LOCAL_STORAGE_AUDIO_PATH = LOCAL_STORAGE_MEDIA_PATH + "/WhatsAppCloneAudio";
    public static String LOCAL_STORAGE_VIDEO_PATH = LOCAL_STORAGE_MEDIA_PATH + "/WhatsAppCloneVideo";

    public static String SENDER_ID = "YOUR_SENDER_ID";
    public static String upload_media = "http://app.example/whatsappclone/public/api/upload";

    /**
     * Ends with a slash, so a path segment can be concatenated directly; mediaURL below does the
     * same.
     */
    public static String GET_USER_BY_ID = "http://app.example/whatsappclone/public/api/user/profile/";

    /**
     * These three endpoints use https, while the other URLs in this class use http.
     */
    public static String hostUrl_Register = "https://app.example/whatsappclone/public/api/auth/register";
    public static String hostUrl_Verify_OTP = "https://app.example/whatsappclone/public/api/auth/verify";
    public static String hostUrl_Verify_Profile = "https://app.example/whatsappclone/public/api/user/profile";
    public static String hostUrl_Change_name = "http://app.example/whatsappclone/public/api/user/change-name";
    public static String hostUrl_Update_profile_photo = "http://app.example/whatsappclone/public/api/user/update-profile-photo";
    public static String hostUrl_User_contacts_list = "http://app.example/whatsappclone/public/api/user/contact-list";
    public static String hostUrl_Group_photo_update = "http://app.example/whatsappclone/public/api/group/update-group-photo";
    public static String hostUrl_Create_Group = "http://app.example/whatsappclone/public/api/group/create";
    public static String hostUrl_My_Groups = "http://app.example/whatsappclone/public/api/group/my-groups";
    public static String hostUrl_Change_status = "http://app.example/whatsappclone/public/api/user/change-status";

    public static String get_group_user = "http://app.example/whatsappclone/public/api_group/user/get_group";
    public static String send_push = "http://app.example/whatsappclone/public/api_push/user/push-notification";
    public static String mediaURL = "http://app.example/whatsappclone/public/uploads/media/";

}
