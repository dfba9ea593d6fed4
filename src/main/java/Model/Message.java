/*
 * Carries one chat message as plain strings plus a Date. The thirteen-argument constructor fills
 * every field at once; after the empty constructor they are set one by one. Nine static strings
 * hold short numeric codes with type-like names, and nothing in the class ties the type field to
 * them. These codes are public and not final, so the static setters change the value seen by every
 * reader of these fields.
 */
package Model;

import java.util.Date;

public class Message {
    /**
     * The codes are String values, so matching one needs equals rather than ==.
     */
    public static String TEXT = "0";
    public static String IMAGE = "1";
    public static String VIDEO = "3";
    public static String ATTACHED_IMAGE = "4";
    public static String ATTACHED_VIDEO = "5";
    public static String LOCATION = "6";
    public static String CONTACT = "7";
    public static String VOICE_CLIP = "8";
    public static String AUDIO = "9";
    String message;
    String type;
    String messageDate;
    String successFlag;
    String senderId;
    String phoneNo;
    String mode;
    /**
     * Kept beside the messageDate string; the two are set separately, and nothing keeps them
     * consistent.
     */
    Date date;
    String userId;
    String isGroupMessage;
    String groupId;
    String message_user_name;
    /**
     * Like every other field, it is stored without validation.
     */
    String message_status;

    public String getMessage_status() {
        return message_status;
    }

    public void setMessage_status(String message_status) {
        this.message_status = message_status;
    }

    /**
     * Leaves every field null until its setter is called.
     */
    public Message(){

    }
    /**
     * All parameters except date are Strings, so swapping two adjacent String arguments still
     * compiles and silently fills the wrong fields.
     */
    public Message(String message, String type, String messageDate, String successFlag, String senderId, String phoneNo, String mode, Date date, String userId, String isGroupMessage, String groupId, String message_user_name, String message_status) {
        this.message = message;
        this.type = type;
        this.messageDate = messageDate;
        this.successFlag = successFlag;
        this.senderId = senderId;
        this.phoneNo = phoneNo;
        this.mode = mode;
        this.date = date;
        this.userId = userId;
        this.isGroupMessage = isGroupMessage;
        this.groupId = groupId;
        this.message_user_name = message_user_name;
        this.message_status = message_status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getMessageDate() {
        return messageDate;
    }

    public void setMessageDate(String messageDate) {
        this.messageDate = messageDate;
    }

    public String getSuccessFlag() {
        return successFlag;
    }

    public void setSuccessFlag(String successFlag) {
        this.successFlag = successFlag;
    }

    public String getSenderId() {
        return senderId;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public String getPhoneNo() {
        return phoneNo;
    }

    public void setPhoneNo(String phoneNo) {
        this.phoneNo = phoneNo;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getIsGroupMessage() {
        return isGroupMessage;
    }

    public void setIsGroupMessage(String isGroupMessage) {
        this.isGroupMessage = isGroupMessage;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getMessage_user_name() {
        return message_user_name;
    }

    public void setMessage_user_name(String message_user_name) {
        this.message_user_name = message_user_name;
    }

    /**
     * Static accessors exist only for TEXT, IMAGE and VIDEO. For example, after setTEXT("x") every
     * getTEXT call in the process returns "x".
     */
    public static String getTEXT() {
        return TEXT;
    }

    public static void setTEXT(String TEXT) {
        Message.TEXT = TEXT;
    }

    public static String getIMAGE() {
        return IMAGE;
    }

    public static void setIMAGE(String IMAGE) {
        Message.IMAGE = IMAGE;
    }

    public static String getVIDEO() {
        return VIDEO;
    }

    public static void setVIDEO(String VIDEO) {
        Message.VIDEO = VIDEO;
    }
}
