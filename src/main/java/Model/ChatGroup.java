/*
 * Holds one group chat's fields exactly as text, each with a plain getter and setter. Nothing here
 * parses or checks a value, so ids, timestamps and the admin flag all stay strings.
 */
package Model;

/**
 * A group chat as the server lists it.
 */
public class ChatGroup {
    String groupId;
    String created_by_user_id;
    String group_name;
    String group_pic_url;
    /**
     * Kept as the server's text; a missing value is null unless a caller sets it.
     */
    String group_deleted_at;
    String group_created_at;
    String group_updated_at;
    /**
     * A string, not a boolean, so callers compare it against the server's own text value.
     */
    String is_admin;

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getCreated_by_user_id() {
        return created_by_user_id;
    }

    public void setCreated_by_user_id(String created_by_user_id) {
        this.created_by_user_id = created_by_user_id;
    }

    public String getGroup_name() {
        return group_name;
    }

    public void setGroup_name(String group_name) {
        this.group_name = group_name;
    }

    public String getGroup_pic_url() {
        return group_pic_url;
    }

    public void setGroup_pic_url(String group_pic_url) {
        this.group_pic_url = group_pic_url;
    }

    public String getGroup_deleted_at() {
        return group_deleted_at;
    }

    public void setGroup_deleted_at(String group_deleted_at) {
        this.group_deleted_at = group_deleted_at;
    }

    public String getGroup_created_at() {
        return group_created_at;
    }

    public void setGroup_created_at(String group_created_at) {
        this.group_created_at = group_created_at;
    }

    public String getGroup_updated_at() {
        return group_updated_at;
    }

    public void setGroup_updated_at(String group_updated_at) {
        this.group_updated_at = group_updated_at;
    }

    public String getIs_admin() {
        return is_admin;
    }

    public void setIs_admin(String is_admin) {
        this.is_admin = is_admin;
    }
}
