/*
 * Holds one contact or group row as text fields plus two local values: a checked flag and an image
 * resource id. The long constructor fills every server field except message_status_flag, which
 * only its setter sets. The two-argument constructor sets just the name and image, leaving the
 * other fields null. Code such as Helper.showPicture treats the literal text "null" as "no
 * picture", so absent server values may arrive as that string rather than as Java null.
 */
package Model;

/**
 * A contact or a group row of the local user list: server fields as text, the literal "null"
 * where a field has no value.
 */
public class ContactItem {
    String name;
    String username;
    String phone;
    String country_code;
    String status;
    String profile_pic_url;
    /**
     * A device-side picture location kept apart from profile_pic_url.
     */
    String profile_pic_localurl;
    String status_changed_at;
    String profile_pic_change_at;
    String blockedbyme;
    String blockedbyfriend;
    String usingapp;
    String userId;
    String userType;
    /**
     * No constructor sets this, so it stays null until setMessage_status_flag is called.
     */
    String message_status_flag;

    /**
     * Defaults to false in every constructor; the setter changes it, for example when a list row
     * is ticked.
     */
    boolean checked;
    /**
     * Set only by the two-argument constructor; otherwise it is 0.
     */
    int imageRes;

    public ContactItem() {
    }

    /**
     * For rows built from a name and a drawable; every string field except name stays Java null.
     */
    public ContactItem(String name, int imageRes) {
        this.name = name;
        this.imageRes = imageRes;
    }

    /**
     * userId comes first here, not in field order. checked starts false, imageRes starts at 0 and
     * message_status_flag starts null.
     */
    public ContactItem(String userId, String name, String username, String phone, String country_code, String status, String profile_pic_url, String profile_pic_localurl, String status_changed_at, String profile_pic_change_at, String blockedbyme, String blockedbyfriend, String usingapp, String userType) {
        this.userId = userId;
        this.name = name;
        this.username = username;
        this.phone = phone;
        this.country_code = country_code;
        this.status = status;
        this.profile_pic_url = profile_pic_url;
        this.profile_pic_localurl = profile_pic_localurl;
        this.status_changed_at = status_changed_at;
        this.profile_pic_change_at = profile_pic_change_at;
        this.blockedbyme = blockedbyme;
        this.blockedbyfriend = blockedbyfriend;
        this.usingapp = usingapp;
        this.userType = userType;
    }

    /**
     * Plain accessors follow; none of them checks or converts its value.
     */
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getCountry_code() {
        return country_code;
    }

    public void setCountry_code(String country_code) {
        this.country_code = country_code;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getProfile_pic_url() {
        return profile_pic_url;
    }

    public void setProfile_pic_url(String profile_pic_url) {
        this.profile_pic_url = profile_pic_url;
    }

    public String getProfile_pic_localurl() {
        return profile_pic_localurl;
    }

    public void setProfile_pic_localurl(String profile_pic_localurl) {
        this.profile_pic_localurl = profile_pic_localurl;
    }

    public String getStatus_changed_at() {
        return status_changed_at;
    }

    public void setStatus_changed_at(String status_changed_at) {
        this.status_changed_at = status_changed_at;
    }

    public String getProfile_pic_change_at() {
        return profile_pic_change_at;
    }

    public void setProfile_pic_change_at(String profile_pic_change_at) {
        this.profile_pic_change_at = profile_pic_change_at;
    }

    public String getBlockedbyme() {
        return blockedbyme;
    }

    public void setBlockedbyme(String blockedbyme) {
        this.blockedbyme = blockedbyme;
    }

    public String getBlockedbyfriend() {
        return blockedbyfriend;
    }

    public void setBlockedbyfriend(String blockedbyfriend) {
        this.blockedbyfriend = blockedbyfriend;
    }

    public String getUsingapp() {
        return usingapp;
    }

    public void setUsingapp(String usingapp) {
        this.usingapp = usingapp;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public String getMessage_status_flag() {
        return message_status_flag;
    }

    public void setMessage_status_flag(String message_status_flag) {
        this.message_status_flag = message_status_flag;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
