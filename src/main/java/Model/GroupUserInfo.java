/*
 * Holds one member of a group chat as text fields, together with the id of the group the row
 * belongs to. Each field has a plain getter and setter and no checks, so booleans, timestamps and
 * ids all stay strings. Parsing and comparing them is left to the code that fills and reads these
 * objects. Separate objects for the same user in different groups differ in group_id and
 * group_user_is_admin.
 */
package Model;

/**
 * A member of a group chat, with the group it belongs to.
 */
public class GroupUserInfo {
    /**
     * The member's own user id, apart from group_id, which names the group.
     */
    String group_user_id;
    String group_username;
    String group_person_name;
    String group_useremail;
    String group_userphone;
    String group_user_country_code;
    String group_user_status;
    /**
     * The member's push and API tokens are held as given; nothing here reads or changes them.
     */
    String group_user_push_token;
    String group_user_api_token;
    /**
     * Stored as text like the other fields, with no format check.
     */
    String group_user_verification_code;
    String group_user_profile_pic_url;
    /**
     * The active and verified flags are strings, so the checks that read them compare text.
     */
    String group_user_active;
    String group_user_verified;
    /**
     * The timestamps down to group_user_updated_at are kept as the server's text, not as dates.
     */
    String group_user_status_changed_at;
    String group_user_profile_pic_change_at;
    String group_user_deleted_at;
    String group_user_created_at;
    String group_user_updated_at;
    /**
     * Together with group_user_id, this ties the member row to one group.
     */
    String group_id;
    /**
     * The admin flag applies per group, so the same user can hold different values in different
     * groups.
     */
    String group_user_is_admin;

    public String getGroup_user_id() {
        return group_user_id;
    }

    public void setGroup_user_id(String group_user_id) {
        this.group_user_id = group_user_id;
    }

    public String getGroup_username() {
        return group_username;
    }

    public void setGroup_username(String group_username) {
        this.group_username = group_username;
    }

    public String getGroup_person_name() {
        return group_person_name;
    }

    public void setGroup_person_name(String group_person_name) {
        this.group_person_name = group_person_name;
    }

    public String getGroup_useremail() {
        return group_useremail;
    }

    public void setGroup_useremail(String group_useremail) {
        this.group_useremail = group_useremail;
    }

    public String getGroup_userphone() {
        return group_userphone;
    }

    public void setGroup_userphone(String group_userphone) {
        this.group_userphone = group_userphone;
    }

    public String getGroup_user_country_code() {
        return group_user_country_code;
    }

    public void setGroup_user_country_code(String group_user_country_code) {
        this.group_user_country_code = group_user_country_code;
    }

    public String getGroup_user_status() {
        return group_user_status;
    }

    public void setGroup_user_status(String group_user_status) {
        this.group_user_status = group_user_status;
    }

    public String getGroup_user_push_token() {
        return group_user_push_token;
    }

    public void setGroup_user_push_token(String group_user_push_token) {
        this.group_user_push_token = group_user_push_token;
    }

    public String getGroup_user_api_token() {
        return group_user_api_token;
    }

    public void setGroup_user_api_token(String group_user_api_token) {
        this.group_user_api_token = group_user_api_token;
    }

    public String getGroup_user_verification_code() {
        return group_user_verification_code;
    }

    public void setGroup_user_verification_code(String group_user_verification_code) {
        this.group_user_verification_code = group_user_verification_code;
    }

    public String getGroup_user_profile_pic_url() {
        return group_user_profile_pic_url;
    }

    public void setGroup_user_profile_pic_url(String group_user_profile_pic_url) {
        this.group_user_profile_pic_url = group_user_profile_pic_url;
    }

    public String getGroup_user_active() {
        return group_user_active;
    }

    public void setGroup_user_active(String group_user_active) {
        this.group_user_active = group_user_active;
    }

    public String getGroup_user_verified() {
        return group_user_verified;
    }

    public void setGroup_user_verified(String group_user_verified) {
        this.group_user_verified = group_user_verified;
    }

    public String getGroup_user_status_changed_at() {
        return group_user_status_changed_at;
    }

    public void setGroup_user_status_changed_at(String group_user_status_changed_at) {
        this.group_user_status_changed_at = group_user_status_changed_at;
    }

    public String getGroup_user_profile_pic_change_at() {
        return group_user_profile_pic_change_at;
    }

    public void setGroup_user_profile_pic_change_at(String group_user_profile_pic_change_at) {
        this.group_user_profile_pic_change_at = group_user_profile_pic_change_at;
    }

    public String getGroup_user_deleted_at() {
        return group_user_deleted_at;
    }

    public void setGroup_user_deleted_at(String group_user_deleted_at) {
        this.group_user_deleted_at = group_user_deleted_at;
    }

    public String getGroup_user_created_at() {
        return group_user_created_at;
    }

    public void setGroup_user_created_at(String group_user_created_at) {
        this.group_user_created_at = group_user_created_at;
    }

    public String getGroup_user_updated_at() {
        return group_user_updated_at;
    }

    public void setGroup_user_updated_at(String group_user_updated_at) {
        this.group_user_updated_at = group_user_updated_at;
    }

    public String getGroup_id() {
        return group_id;
    }

    public void setGroup_id(String group_id) {
        this.group_id = group_id;
    }

    public String getGroup_user_is_admin() {
        return group_user_is_admin;
    }

    public void setGroup_user_is_admin(String group_user_is_admin) {
        this.group_user_is_admin = group_user_is_admin;
    }
}
