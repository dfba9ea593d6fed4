/*
 * Keeps chat data for an Android client in a local SQLite database with four tables: chat
 * messages, a contact list that also holds group entries, groups, and group members. Each public
 * method gets a database from the inner DatabaseHelper into the shared freshimdatabase field, runs
 * one query or a batch of writes, and maps rows to or from the Model classes. The bulk insert
 * methods check each item with a select and then update or insert it, so a repeated sync refreshes
 * rows instead of adding copies, because no text id column is declared unique. Flags such as
 * usingapp, isgroup, is_group_message and msg_status are stored as text ('true'/'false',
 * 'single'/'group', 'read'/'unread'), and the queries compare against those exact strings.
 */
package Database;

import Model.ChatGroup;
import Model.ContactItem;
import Model.GroupUserInfo;
import Model.Message;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * Table and column names are constants, and several share the same text: USER_ID, KEY_ID, MSG_ID,
 * GROUP_ID and GROUP_USER_ID are all "id". Each one refers to the id column of whichever table the
 * statement using it names.
 */
public class DatabaseHandler {

	/*date*/
	private static final String DATE = "date";
	
	/**
	 * NAME has the same text as GROUP_NAME and GROUP_PERSON_NAME, so a column called "name"
	 * appears in the contact, group and group-member tables.
	 */
	private static final String NAME = "name";
	private static final String FID = "fbid";
	private static final String sdcardpath = "sdcardpath";

	private static final String imageorder = "imageoder";
	private static final String imageImafoTavble_columid = "colum_id";
	private static final String Image_info_USERFACEBOOKID = "user_facebookid";
	
	/**
	 * USER_NAME and USERNAME both hold "user_name"; the contact table is created and filled
	 * through USERNAME.
	 */
	private static final String USER_NAME = "user_name";
	private static final String USER_MOBILE_NO = "user_mobile_no";
	private static final String USER_STATUS = "user_status";
	private static final String USER_PIC_SERVER_URL = "user_pic_server_url";
	private static final String USER_PIC_LOCAL_URL = "user_pic_local_url";
	private static final String PROFILE_PIC_CHANGE_AT = "profile_pic_change_at";
	private static final String COUNTRY_CODE = "country_code";
	private static final String STATUS_CHANGED_AT = "status_changed_at";
	private static final String MESSAGE_TYPE = "message_type";

	
	
	/*messages*/
	private static final String MESSAGE_TABLE = "messages";

	/**
	 * Columns of chat_message_table start here. KEY_USERID is both the peer id of a one-to-one
	 * message and the user id column of the contact table.
	 */
	private static final String MOBILE_NO = "mobile_no";
	private static final String CHAT_MESSAGE = "chat_message";
	private static final String MESSAGE_DATE = "message_date";
	private static final String MESSAGE_STATUS_FLAG = "message_status_flag";
	private static final String SENDER_ID = "sender_id";
	private static final String USER_ID = "id";
	private static final String KEY_USERID = "user_id";
	private static final String KEY_ISGROUP= "isgroup";
	private static final String STATUS = "status";

	private static final String MSG_ID = "id";
	private static final String MSG_DATA = "message";
	/**
	 * USINGAPP, BLOCKEDBYME and BLOCKEDBYFRIEND hold text flags; the contact queries test usingapp
	 * against the string 'true'.
	 */
	private static final String USINGAPP = "usingapp";
	private static final String USERNAME = "user_name";
	private static final String USERAGE = "user_age";
	private static final String USERFACEBOOKID = "user_facebookid";
	private static final String USERABOUT = "user_ablut";
	private static final String USERNAME_DATA= "username";
	private static final String MSG_DATE = "messagetime";
	private static final String Url = "Url";
	private static final String BLOCKEDBYFRIEND = "blockedbyfriend";
	private static final String BLOCKEDBYME = "blockedbyme";
	/**
	 * The contact table's activity time, written as "yyyy-MM-dd HH:mm:ss" on insert or by
	 * updateNewUser, and parsed with SQLite datetime() when getChattedUsers sorts.
	 */
	private static final String MSG_DATE_TIME = "messagedatetime";
	private static final String KEY_ID = "id";
	private static final String MSG_STATUS = "msg_status";
	private static boolean mDebugLog = true;
	private static String mDebugTag = "MainActivity";
	private static String TAG = "DatabaseHandler";
	/**
	 * Changing DATABASE_NAME opens a different file. Raising DATABASE_VERSION makes
	 * SQLiteOpenHelper call onUpgrade on the next open.
	 */
	private static String DATABASE_NAME = "Whatsapp";
	private static int DATABASE_VERSION = 1;


	private static String CHAT_MESSAGE_TABLE = "chat_message_table";
	private static String USER_LIST_TABLE = "user_list_table";

	private static String GROUP_CHAT_USER_INFORMATION_TABLE = "group_chat_user_information_table";

	private static final String Current_User_info_TABLE = "user_infor_table";
	private static final String Current_User_Image_info_TABLE = "user_infor_table";

	/**
	 * These three columns let one message table hold both one-to-one and group messages.
	 * is_group_message is 'true' or 'false', group_id names the group, and group_user_name names
	 * the member who wrote the message.
	 */
	private static final String IS_GROUP_MESSAGE = "is_group_message";
	private static final String GROUP_MESSAGE_ID = "group_id";
	private static final String GROUP_MESSAGE_USER_NAME = "group_user_name";

	private SharedPreferences preferences;
	// Fields
	SQLiteDatabase freshimdatabase = null;
	/**
	 * One helper per handler, built in the constructor. Its getWritableDatabase and
	 * getReadableDatabase calls open the file and run onCreate the first time. The freshimdatabase
	 * field above is reassigned by every method that uses it.
	 */
	DatabaseHelper mDBHelper = null;// DatabaseHelper used for helping
									// SQLiteDatabase

	private Context mContext = null; // Context
	private SQLiteDatabase db;
	/**
	 * In the group table, id holds the server's group id as text, and group_id_local is the
	 * autoincrement row key.
	 */
	private static final String CHAT_GROUP_TABLE = "chat_group_table";

	private static final String GROUP_ID = "id";
	private static final String GROUP_CREATED_BY_USER_ID = "created_by_user_id";
	private static final String GROUP_NAME = "name";
	private static final String GROUP_PIC_URL = "group_pic_url";
	private static final String GROUP_DELETED_AT = "deleted_at";
	private static final String GROUP_CREATED_AT = "created_at";
	private static final String GROUP_UPDATED_AT = "updated_at";
	private static final String GROUP_IS_ADMIN = "is_admin";
	private static final String GROUP_ID_LOCAL = "group_id_local";

	// group user fields
	private static final String GROUP_USER_ID = "id";
	/**
	 * In group_chat_user_information_table, the "id" column is what insertGroupchatUserInfo and
	 * getuserNameById match on. group_user_id_local is the row key.
	 */
	private static final String GROUP_USER_NAME = "username";
	private static final String GROUP_PERSON_NAME = "name";
	private static final String GROUP_USER_EMAIL = "email";
	private static final String GROUP_USER_PHONE = "phone";
	private static final String GROUP_USER_COUNTRY_CODE = "country_code";
	private static final String GROUP_USER_STATUS = "user_status";
	private static final String GROUP_USER_PUSH_TOKEN = "push_token";
	private static final String GROUP_USER_API_TOKEN = "api_token";
	private static final String GROUP_USER_VERIFICATION_CODE = "verification_code";
	private static final String GROUP_USER_PIC_SERVER_URL = "profile_pic_url";
	private static final String GROUP_USER_ACTIVE = "active";
	private static final String GROUP_USER_VERIFIED = "verified";
	private static final String GROUP_USER_STATUS_CHANGED_AT = "status_changed_at";
	private static final String GROUP_USER_PROFILE_PIC_CHANGE_AT = "profile_pic_change_at";
	private static final String GROUP_USER_DELETED_AT = "group_user_deleted_at";
	private static final String GROUP_USER_CREATED_AT = "group_user_created_at";
	private static final String GROUP_USER_UPDATED_AT = "group_user_updated_at";
	private static final String GROUP_USER_GROUP_ID = "user_group_id";
	private static final String GROUP_USER_IS_ADMIN = "group_user_is_admin";
	private static final String GROUP_USER_ID_LOCAL = "group_user_id_local";

	/**
	 * The "message_success" column holds Message.getSuccessFlag text, written by insertMessage and
	 * read back by getMessages.
	 */
	private static final String FLAG_FOR_SUCCESS = "message_success";

	/**
	 * Constructor
	 */
	public DatabaseHandler(Context aContext) {
		mContext = aContext;
		// mDBHelper is an instance field that starts as null, so every new handler builds its own
		// helper here. The helper does not touch the file until a method first asks it for a
		// database.
		if (mDBHelper == null) {
			mDBHelper = new DatabaseHelper(mContext);
		}// if
	}

	/**
	 * Writes the group picture URL into the contact table, not the group table: the group is found
	 * there as the row whose user_id equals groupId. A groupId with no matching row changes
	 * nothing and raises no error.
	 */
	public void update_group_photo_url(String groupId, String group_photo_url){
		freshimdatabase = mDBHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(USER_PIC_SERVER_URL, group_photo_url);

			final String whereClause1 = KEY_USERID + " =?";
			final String[] whereArgs1 = { "" + groupId };

			freshimdatabase.update(USER_LIST_TABLE,
					values, whereClause1, whereArgs1);
	}

	/**
	 * Upserts group members by their text id. For each item, an existing row with the same id is
	 * updated, otherwise a new row is inserted. Returns false when an update matches no rows or
	 * any exception occurs. Items before the failing one stay written, because no transaction
	 * wraps the loop. The database is closed in finally, even on an early return.
	 */
	public boolean insertGroupchatUserInfo(ArrayList<GroupUserInfo> groupchatUserInfolist)
	{

		boolean detailsStored = true;
		freshimdatabase = mDBHelper.getWritableDatabase();
		try {

			for (int i=0;i<groupchatUserInfolist.size();i++) {
				GroupUserInfo objGroupUserData = groupchatUserInfolist.get(i);
				// This cursor only decides between update and insert; both branches close it
				// before writing.
				Cursor mCursor1 = freshimdatabase.rawQuery(
						"SELECT * FROM " + GROUP_CHAT_USER_INFORMATION_TABLE
								+ " WHERE " + GROUP_USER_ID + "=? ",
						new String[] { objGroupUserData.getGroup_user_id() });
				GroupUserInfo groupuserdata = groupchatUserInfolist.get(i);
			ContentValues values = new ContentValues();
			values.put(GROUP_USER_ID,groupuserdata.getGroup_user_id());
			values.put(GROUP_USER_NAME, groupuserdata.getGroup_username());
			values.put(GROUP_PERSON_NAME,groupuserdata.getGroup_person_name());
			values.put(GROUP_USER_EMAIL,groupuserdata.getGroup_useremail());
			values.put(GROUP_USER_PHONE,groupuserdata.getGroup_userphone());
			values.put(GROUP_USER_COUNTRY_CODE,groupuserdata.getGroup_user_country_code());
			values.put(GROUP_USER_STATUS,groupuserdata.getGroup_user_status());
			values.put(GROUP_USER_PUSH_TOKEN,groupuserdata.getGroup_user_push_token());
			values.put(GROUP_USER_API_TOKEN,groupuserdata.getGroup_user_api_token());
			values.put(GROUP_USER_VERIFICATION_CODE,groupuserdata.getGroup_user_verification_code());
			values.put(GROUP_USER_PIC_SERVER_URL,groupuserdata.getGroup_user_profile_pic_url());
			values.put(GROUP_USER_ACTIVE,groupuserdata.getGroup_user_active());
			values.put(GROUP_USER_VERIFIED,groupuserdata.getGroup_user_verified());
			values.put(GROUP_USER_STATUS_CHANGED_AT,groupuserdata.getGroup_user_status_changed_at());
			values.put(GROUP_USER_PROFILE_PIC_CHANGE_AT,groupuserdata.getGroup_user_profile_pic_change_at());
			values.put(GROUP_USER_DELETED_AT,groupuserdata.getGroup_user_deleted_at());
			values.put(GROUP_USER_CREATED_AT,groupuserdata.getGroup_user_created_at());
			values.put(GROUP_USER_UPDATED_AT,groupuserdata.getGroup_user_updated_at());
			values.put(GROUP_USER_GROUP_ID,groupuserdata.getGroup_id());
			values.put(GROUP_USER_IS_ADMIN,groupuserdata.getGroup_user_is_admin());

				if (mCursor1 != null && mCursor1.getCount() > 0) {
					mCursor1.close();
					final String whereClause1 = GROUP_USER_ID + " =?";
					final String[] whereArgs1 = { ""
							+ objGroupUserData.getGroup_user_id() };
					final long result = freshimdatabase.update(
							GROUP_CHAT_USER_INFORMATION_TABLE, values,
							whereClause1, whereArgs1);
					// A zero update count returns false at once, and items later in the list are
					// not written.
					if (result <= 0) {
						return detailsStored = false;
					}// If
				} else {
					mCursor1.close();
					// insertOrThrow raises SQLException on failure instead of returning -1, and
					// the catch turns that into false.
					freshimdatabase.insertOrThrow(
							GROUP_CHAT_USER_INFORMATION_TABLE, null, values);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			if (freshimdatabase != null)
				freshimdatabase.close();
		}// try
		return detailsStored;
	}

	/**
	 * Same upsert pattern as insertGroupchatUserInfo, keyed on the id column of chat_group_table.
	 * Example: syncing [A, B] when only A exists updates A's row, inserts B and returns true.
	 */
	public boolean insertGroupchat(ArrayList<ChatGroup> groupchatlist)
	{
		boolean detailsStored = true;
		freshimdatabase = mDBHelper.getWritableDatabase();

		try {

			for (int i=0;i<groupchatlist.size();i++) {
				ChatGroup objGroupChatData = groupchatlist.get(i);
				Cursor mCursor1 = freshimdatabase.rawQuery(
						"SELECT * FROM " + CHAT_GROUP_TABLE
								+ " WHERE " + GROUP_ID + "=? ",
						new String[] { objGroupChatData.getGroupId() });
				ChatGroup groupdata = groupchatlist.get(i);
				
				ContentValues values = new ContentValues();
				values.put(GROUP_ID,groupdata.getGroupId());
				values.put(GROUP_CREATED_BY_USER_ID,groupdata.getCreated_by_user_id());
				values.put(GROUP_NAME, groupdata.getGroup_name());
				values.put(GROUP_PIC_URL,groupdata.getGroup_pic_url());
				values.put(GROUP_DELETED_AT,groupdata.getGroup_deleted_at());
				values.put(GROUP_CREATED_AT,groupdata.getGroup_created_at());
				values.put(GROUP_UPDATED_AT,groupdata.getGroup_updated_at());
				values.put(GROUP_IS_ADMIN,groupdata.getIs_admin());
				if (mCursor1 != null && mCursor1.getCount() > 0) {
					mCursor1.close();
					final String whereClause1 = GROUP_ID + " =?";
					final String[] whereArgs1 = { ""
							+ objGroupChatData.getGroupId() };
					final long result = freshimdatabase.update(
							CHAT_GROUP_TABLE, values,
							whereClause1, whereArgs1);
					if (result <= 0) {
						return detailsStored = false;
					}// If
				} else {
					mCursor1.close();
					freshimdatabase.insertOrThrow(
							CHAT_GROUP_TABLE, null, values);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			if (freshimdatabase != null)
				freshimdatabase.close();
		}// try
		return detailsStored;

	}
	/**
	 * Method to get list of the group name
	 * 
	 */
	public ArrayList<ChatGroup> getAllGroupsName() {
		// Builds one ChatGroup per group row from the id column alone. That value is passed to
		// setGroup_name, so callers receive group ids in the name field and no other field is set.
		// The list is empty when the table is empty or the query throws.
		ArrayList<ChatGroup> allGroups = new ArrayList<ChatGroup>();

		try {
			freshimdatabase = mDBHelper.getWritableDatabase();

			Cursor cursor = freshimdatabase.rawQuery(
					"SELECT "+GROUP_ID+" FROM " + CHAT_GROUP_TABLE, null);

			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				do {
					ChatGroup chatGroup = new ChatGroup();
					chatGroup.setGroup_name(cursor.getString(cursor
							.getColumnIndex(GROUP_ID)));
					allGroups.add(chatGroup);
				} while (cursor.moveToNext());
			}
			cursor.close();

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (freshimdatabase != null)
				freshimdatabase.close();
		}
		return allGroups;
	}

	/**
	 * Upserts contacts into user_list_table, which also holds groups, told apart by isgroup. The
	 * return value and early stop follow insertGroupchatUserInfo.
	 */
	public boolean insertContactsList(ArrayList<ContactItem> contactlist) {
		boolean detailsStored = true;
		freshimdatabase = mDBHelper.getWritableDatabase();
		Cursor mCursor1;

		try {
			for (int i=0;i<contactlist.size();i++) {
				ContactItem objContactData = contactlist.get(i);
				// A phone of the literal text "null" (any case) sends the lookup to user_id
				// instead. A Java null phone makes equalsIgnoreCase throw, and the catch turns
				// that into false.
				if(!objContactData.getPhone().equalsIgnoreCase("null"))
				{
					 mCursor1 = freshimdatabase.rawQuery(
							"SELECT * FROM " + USER_LIST_TABLE + " WHERE " + USER_MOBILE_NO + "=? ",
							new String[] { objContactData.getPhone() });
				}else
				{
					 mCursor1 = freshimdatabase.rawQuery(
							"SELECT * FROM " + USER_LIST_TABLE + " WHERE " + KEY_USERID + "=? ",
							new String[] { objContactData.getUserId() });	
				}

				ContactItem usercontacts = contactlist.get(i);
				ContentValues values = new ContentValues();
				values.put(NAME,usercontacts.getName());
				values.put(USERNAME, usercontacts.getUsername());
				values.put(USER_MOBILE_NO,usercontacts.getPhone());
				values.put(COUNTRY_CODE,usercontacts.getCountry_code());
				values.put(USER_STATUS,usercontacts.getStatus());
				values.put(USER_PIC_SERVER_URL,usercontacts.getProfile_pic_url());
				values.put(USER_PIC_LOCAL_URL,usercontacts.getProfile_pic_localurl());
				values.put(STATUS_CHANGED_AT,usercontacts.getStatus_changed_at());
				values.put(PROFILE_PIC_CHANGE_AT,usercontacts.getProfile_pic_change_at());
				values.put(BLOCKEDBYME,usercontacts.getBlockedbyme());
				values.put(BLOCKEDBYFRIEND,usercontacts.getBlockedbyfriend());
				values.put(USINGAPP,usercontacts.getUsingapp());
				values.put(KEY_USERID,usercontacts.getUserId());
				values.put(KEY_ISGROUP,usercontacts.getUserType());

				if (mCursor1 != null && mCursor1.getCount() > 0) {
					mCursor1.close();
					// The update key depends on the user type, not on which key found the row:
					// 'single' contacts are updated by mobile number, others by user_id. Example:
					// a group item with phone "123" is found by mobile_no "123" but then updated
					// where user_id equals its id.
					String whereClause1 = KEY_USERID + " =?";
					final String [] whereArgs1= new String[1];
					if(usercontacts.getUserType().equalsIgnoreCase("single"))
					{	
						whereArgs1[0] =""+usercontacts.getPhone();
						whereClause1 = USER_MOBILE_NO + " =?";
					}else
					{
						whereArgs1[0] = ""+usercontacts.getUserId();
					}
					final long result = freshimdatabase.update(
							USER_LIST_TABLE, values,
							whereClause1, whereArgs1);
					if (result <= 0) {
						return detailsStored = false;
					}// If
				} else {
					// Only new rows get a timestamp and message_status_flag. Updates leave both
					// unchanged, so a resync keeps a contact's place in getChattedUsers.
					mCursor1.close();

					// create a new simple date format
					SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					// get current date time with Date()
					Date now = new Date();
					// get the date from date() function
					String strDate = sdfDate.format(now);  
					// Device local time, in a form SQLite datetime() parses, so getChattedUsers
					// can order these rows.
					values.put(MSG_DATE_TIME,strDate);
					values.put(MESSAGE_STATUS_FLAG, usercontacts.getMessage_status_flag());
					final long count =freshimdatabase.insertOrThrow(USER_LIST_TABLE, null, values);
					if (count <= 0) {
						return detailsStored = false;
					} else {
						System.out.println("Inserted trip details row id:......"
								+ count);
					}// else
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			if (freshimdatabase != null)
				freshimdatabase.close();
		}// try
		return detailsStored;
	}

	/**
	 * Lists one-to-one contacts whose usingapp text is exactly 'true'. SQLite's default text
	 * comparison is case-sensitive, unlike the Java-side equalsIgnoreCase checks. Returns an empty
	 * list when none match or a SQLiteException occurs.
	 */
	public ArrayList<ContactItem> getmatchedusersContacts() {

		Cursor cursor = null;
		freshimdatabase = mDBHelper.getWritableDatabase();
		ArrayList<ContactItem> arr = new ArrayList<ContactItem>();
		try {
			cursor = freshimdatabase
					.rawQuery(
							"SELECT * FROM " + USER_LIST_TABLE + " where " + USINGAPP + "='true' AND isgroup='single' ",
							null);

			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				do {
					ContactItem matchedcontact = new ContactItem();
					matchedcontact.setStatus(cursor
							.getString(cursor.getColumnIndex(USER_STATUS)));
					matchedcontact.setName(cursor.getString(cursor
							.getColumnIndex(NAME)));
					matchedcontact.setProfile_pic_url(cursor.getString(cursor
							.getColumnIndex(USER_PIC_SERVER_URL)));
					matchedcontact.setPhone(cursor.getString(cursor
							.getColumnIndex(USER_MOBILE_NO)));
					matchedcontact.setUserId(cursor.getString(cursor
							.getColumnIndex(KEY_USERID)));
					matchedcontact.setUserType(cursor.getString(cursor
							.getColumnIndex(KEY_ISGROUP)));
					matchedcontact.setUsingapp(cursor.getString(cursor
							.getColumnIndex(USINGAPP)));
					
					arr.add(matchedcontact);
				} while (cursor.moveToNext());
			}
			Log.w("Database", "Operator Count - " + cursor.getCount());
		} catch (SQLiteException e) {
			e.printStackTrace();
		} finally {
			if (db != null)
				db.close();
			if (cursor != null)
				cursor.close();
			if (freshimdatabase != null)
				freshimdatabase.close();
		}
		return arr;
	}

	/**
	 * Lists every one-to-one contact, app users first. Sorting the text column descending puts
	 * 'true' ahead of 'false' because 't' sorts after 'f'. Rows with a null usingapp come last,
	 * since SQLite sorts NULL lowest. Fills the same seven fields as getmatchedusersContacts.
	 */
	public ArrayList<ContactItem> getContacts() {

		Cursor cursor = null;
		freshimdatabase = mDBHelper.getWritableDatabase();
		ArrayList<ContactItem> arr = new ArrayList<ContactItem>();
		try {
			cursor = freshimdatabase
					.rawQuery(
							"SELECT * FROM  " + USER_LIST_TABLE + " where isgroup = 'single' order by usingapp desc ",
							null);
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				do {
					ContactItem matchedcontact = new ContactItem();
					matchedcontact.setStatus(cursor
							.getString(cursor.getColumnIndex(USER_STATUS)));
					matchedcontact.setName(cursor.getString(cursor
							.getColumnIndex(NAME)));
					matchedcontact.setProfile_pic_url(cursor.getString(cursor
							.getColumnIndex(USER_PIC_SERVER_URL)));
					matchedcontact.setPhone(cursor.getString(cursor
							.getColumnIndex(USER_MOBILE_NO)));
					matchedcontact.setUserId(cursor.getString(cursor
							.getColumnIndex(KEY_USERID)));
					matchedcontact.setUserType(cursor.getString(cursor
							.getColumnIndex(KEY_ISGROUP)));
					matchedcontact.setUsingapp(cursor.getString(cursor
							.getColumnIndex(USINGAPP)));
					
					arr.add(matchedcontact);
				} while (cursor.moveToNext());
			}
			Log.w("Database", "Operator Count - " + cursor.getCount());
		} catch (SQLiteException e) {
			e.printStackTrace();
		} finally {
			if (db != null)
				db.close();
			if (cursor != null)
				cursor.close();
			if (freshimdatabase != null)
				freshimdatabase.close();
		}
		return arr;
	}

    /**
     * Appends one message row with no lookup, so storing the same Message twice gives two rows.
     * Exceptions, including a null getDate, are printed and dropped, so the caller cannot tell
     * whether the insert happened.
     */
    public void insertMessage(Message msg) {
    	try
    	{
        freshimdatabase = mDBHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(MOBILE_NO, msg.getPhoneNo());
        values.put(CHAT_MESSAGE, msg.getMessage());
        // Stores the Date.toString() text, a different form from the "yyyy-MM-dd HH:mm:ss" used in
        // the contact table.
        values.put(MESSAGE_DATE, msg.getDate().toString());
        values.put(FLAG_FOR_SUCCESS, msg.getSuccessFlag());
        values.put(MESSAGE_TYPE, msg.getType());
        // SENDER_ID holds the Message's mode value, which getMessages reads back through
        // setSenderId.
        values.put(SENDER_ID, msg.getMode());
        values.put(KEY_USERID, msg.getUserId());
        values.put(GROUP_MESSAGE_ID, msg.getGroupId());
        // getMessages and getlastmessage only find rows whose value here is stored as the text
        // 'true' or 'false'.
        values.put(IS_GROUP_MESSAGE, msg.getIsGroupMessage());
        values.put(GROUP_MESSAGE_USER_NAME, msg.getMessage_user_name());
        // msg_status 'unread' is what getUnreadCount counts and changeMessageStatus turns into
        // 'read'.
        values.put(MSG_STATUS, msg.getMessage_status());
        Log.e("", "database:"+msg.getIsGroupMessage());
        Log.e("", "database:"+msg.getGroupId());
        long count = freshimdatabase.insertOrThrow(CHAT_MESSAGE_TABLE, null, values);
        Log.e("", "database count:"+count);
    	}
    	catch(Exception e)
    	{
    		e.printStackTrace();
    	}
    }

    /**
     * Loads one conversation. For isGroup "group" (any case) it reads rows with that group_id
     * flagged 'true'; otherwise rows with that user_id flagged 'false'. There is no ORDER BY, so
     * the list follows whatever order SQLite returns. A null userId is bound by String.valueOf as
     * the text "null".
     */
    public ArrayList<Message> getMessages(String userId, String isGroup) {
    	freshimdatabase = mDBHelper.getReadableDatabase();
        ArrayList<Message> messages = new ArrayList<Message>();
        Log.e("", "userId" + userId);
        String[] args = {String.valueOf(userId)};
        
        Cursor cursor;
        
        if(isGroup.equalsIgnoreCase("group"))
        {
        	cursor = freshimdatabase.rawQuery("SELECT * FROM " + CHAT_MESSAGE_TABLE + " where "+GROUP_MESSAGE_ID +" = ? AND " + IS_GROUP_MESSAGE + " = 'true' ", args);
        }                        
        else
        {
        	cursor = freshimdatabase.rawQuery("SELECT * FROM " + CHAT_MESSAGE_TABLE + " where "+KEY_USERID +" = ? AND " + IS_GROUP_MESSAGE +"  = 'false' ", args);
        }

        Log.e("", ""+isGroup);
        Log.e("", ""+cursor.getCount());
        try {
        if (cursor.getCount() > 0) {
    		cursor.moveToFirst();
    		do {
    			Message msg = new Message();
    			msg.setMessage(cursor.getString(cursor
						.getColumnIndex(CHAT_MESSAGE)));
				msg.setMessageDate(cursor.getString(cursor
						.getColumnIndex(MESSAGE_DATE)));
				msg.setSuccessFlag(cursor.getString(cursor
						.getColumnIndex(FLAG_FOR_SUCCESS)));
				msg.setSenderId(cursor.getString(cursor
						.getColumnIndex(SENDER_ID)));
				msg.setUserId(cursor.getString(cursor.getColumnIndex(KEY_USERID)));
				msg.setType(cursor.getString(cursor.getColumnIndex(MESSAGE_TYPE)));
				// The writer's name is copied back, but the group id and read status are not set
				// on the returned Message.
				msg.setMessage_user_name(cursor.getString(cursor
						.getColumnIndex(GROUP_MESSAGE_USER_NAME)));
				messages.add(msg);
			} while (cursor.moveToNext());
        }
    }
    catch(Exception e)
    {
    	e.printStackTrace();
    }
        cursor.close();

        return messages;
    }


	/**
	 * Marks a contact as chatted with by setting message_status_flag to 'true' and the activity
	 * time to date, which getChattedUsers sorts on. That ordering only works for date text SQLite
	 * datetime() can parse.
	 */
	public void updateNewUser(String userid, String date) {
		freshimdatabase = mDBHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(MSG_DATE_TIME, date);
		values.put(MESSAGE_STATUS_FLAG, "true");

			final String whereClause1 = KEY_USERID + " =?";
			final String[] whereArgs1 = { "" + userid };

			freshimdatabase.update(USER_LIST_TABLE,
					values, whereClause1, whereArgs1);
	}

	/**
	 * Returns contacts and groups flagged as chatted, newest activity first. Returns null, not an
	 * empty list, when no row matches or a SQL error occurs, so callers must check for null.
	 * usingapp is not copied into the items.
	 */
	public ArrayList<ContactItem> getChattedUsers() {
		Cursor cursor = null;
		ArrayList<ContactItem> infoList = null;
		try {
			freshimdatabase = mDBHelper.getWritableDatabase();

			// datetime() turns text it cannot parse into NULL, which sorts after every real time
			// in descending order.
			final String query = "select * from " + USER_LIST_TABLE + " where " + MESSAGE_STATUS_FLAG + " = 'true'  order by datetime("+MSG_DATE_TIME+") desc ";
			cursor = freshimdatabase.rawQuery(query, null);

			// moveToFirst already returns false for an empty cursor, so an empty result leaves
			// infoList null.
			if (cursor != null && cursor.moveToFirst() && cursor.getCount() > 0) {
				infoList = new ArrayList<ContactItem>();
				do {
					ContactItem matchedcontact = new ContactItem();
					matchedcontact.setStatus(cursor.getString(cursor
							.getColumnIndex(USER_STATUS)));
					matchedcontact.setName(cursor.getString(cursor
							.getColumnIndex(NAME)));
					matchedcontact.setProfile_pic_url(cursor.getString(cursor
							.getColumnIndex(USER_PIC_SERVER_URL)));
					matchedcontact.setPhone(cursor.getString(cursor
							.getColumnIndex(USER_MOBILE_NO)));
					matchedcontact.setUserId(cursor.getString(cursor
							.getColumnIndex(KEY_USERID)));
					matchedcontact.setUserType(cursor.getString(cursor
							.getColumnIndex(KEY_ISGROUP)));
					infoList.add(matchedcontact);
				} while (cursor.moveToNext());
			}
		} catch (SQLiteException e) {
			Log.e(TAG, "Could not open getCategoryName database");
			Log.e(TAG, "Exception:" + e.getMessage());
			infoList = null;
		} catch (SQLException e) {
			Log.e(TAG, "Could not getCategoryName data");
			Log.e(TAG, "Exception:" + e.getMessage());
			infoList = null;
		} finally {
			if (freshimdatabase != null)
				freshimdatabase.close();
			if (cursor != null)
				cursor.close();
		}
		return infoList;
	}
	
	/**
	 * Returns details of the final row the conversation query yields, under the keys
	 * "group_user_name", "lastMsg" and "message_type". There is no ORDER BY, so "last" means last
	 * in SQLite's return order. The argument is matched against group_id or user_id. Returns an
	 * empty map when there are no messages or any exception occurs.
	 */
	public HashMap<String, String> getlastmessage(String mobile_no, String userType) {
		Cursor cursor = null;
		freshimdatabase = mDBHelper.getReadableDatabase();
		HashMap<String, String> lastMessage = new HashMap<String, String>();
		try {
			String[] args = {String.valueOf(mobile_no)};
			if (userType.equalsIgnoreCase("group")) {
				 cursor = freshimdatabase.rawQuery("SELECT * FROM "+CHAT_MESSAGE_TABLE+" WHERE "+GROUP_MESSAGE_ID +" = ? AND "+IS_GROUP_MESSAGE+"='true'", args);
			}
			else{
				cursor = freshimdatabase.rawQuery("SELECT * FROM "+CHAT_MESSAGE_TABLE+" WHERE "+ KEY_USERID+" = ? AND "+IS_GROUP_MESSAGE+"='false'", args);
			}
			
			if (cursor.getCount() > 0) {
				cursor.moveToLast();
				lastMessage.put(GROUP_MESSAGE_USER_NAME, cursor.getString(cursor
						.getColumnIndex(GROUP_MESSAGE_USER_NAME)));
				lastMessage.put("lastMsg", cursor.getString(cursor
						.getColumnIndex(CHAT_MESSAGE)));
				lastMessage.put(MESSAGE_TYPE, cursor.getString(cursor
						.getColumnIndex(MESSAGE_TYPE)));
			}
		} catch (SQLiteException e) {
			e.printStackTrace();
		} catch(Exception e){
			
		}finally {
			if (db != null)
				db.close();
			if (cursor != null)
				cursor.close();
		}
		return lastMessage;
	}
	
	/**
	 * Counts messages with msg_status 'unread' for a group id or a user id. Unlike getMessages, it
	 * does not filter on is_group_message. Returns 0 on any exception.
	 */
	public int getUnreadCount(String userid, String userType) {
		Cursor cursor = null;
		freshimdatabase = mDBHelper.getReadableDatabase();
		int count = 0;
		try {
			String[] args = {String.valueOf(userid)};
			if (userType.equalsIgnoreCase("group")) {
				cursor = freshimdatabase.rawQuery("SELECT count(*) FROM "+CHAT_MESSAGE_TABLE+" WHERE "+GROUP_MESSAGE_ID +" = ? AND "+MSG_STATUS+" ='unread'", args);
			}else {
				cursor = freshimdatabase.rawQuery("SELECT count(*) FROM "+CHAT_MESSAGE_TABLE+" WHERE "+KEY_USERID +" = ? AND "+MSG_STATUS+"='unread'", args);
			}
			
			// A count(*) query always yields exactly one row, so moveToFirst succeeds even when
			// nothing matches, and getInt(0) reads 0.
			cursor.moveToFirst();
			count = cursor.getInt(0);
		} catch (SQLiteException e) {
			e.printStackTrace();
		} catch (Exception e){
			e.printStackTrace();
		}
		finally {
			if (db != null)
				db.close();
			if (cursor != null)
				cursor.close();
		}
		return count;
	}
	
	/**
	 * Changes msg_status from 'unread' to 'read' for every message of one group or one user, the
	 * same rows getUnreadCount counts. Returns 0 in every case, since count is never assigned from
	 * the update result.
	 */
	public int changeMessageStatus(String userid, String userType) {
		Cursor cursor = null;
		freshimdatabase = mDBHelper.getWritableDatabase();
		int count = 0;
		try {
			// The argument order matches the placeholders: status first, then the id.
			String[] args = {"unread",String.valueOf(userid)};
			
			ContentValues contentValues = new ContentValues();
			contentValues.put(MSG_STATUS, "read");
			if (userType.equalsIgnoreCase("group")) {
				freshimdatabase.update(CHAT_MESSAGE_TABLE, contentValues, MSG_STATUS+" = ? AND "+GROUP_MESSAGE_ID+ " = ?", args);  
			}else {
				freshimdatabase.update(CHAT_MESSAGE_TABLE, contentValues, MSG_STATUS+" = ? AND "+KEY_USERID+ " = ?", args);  
			}
			
			
		} catch (SQLiteException e) {
			e.printStackTrace();
		} catch (Exception e){
			e.printStackTrace();
		}
		finally {
			if (db != null)
				db.close();
			if (cursor != null)
				cursor.close();
		}
		return count;
	}

	/**
	 * Matches the argument against the group member id column and returns that member's name
	 * column. Returns null when no member has the id or an exception occurs.
	 */
	public String getuserNameById(String mobile_no) {
		String PersonName = null;
		Cursor cursor = null;
		try {
			freshimdatabase = mDBHelper.getWritableDatabase();

			String[] args = { mobile_no };
			cursor = freshimdatabase.rawQuery("SELECT * FROM "
					+ GROUP_CHAT_USER_INFORMATION_TABLE + " where " + GROUP_USER_ID
					+ " = ? ", args);
			if (cursor.getCount() > 0) {

				cursor.moveToFirst();
				PersonName = cursor
						.getString(cursor.getColumnIndex(GROUP_PERSON_NAME));

			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (freshimdatabase != null)
				freshimdatabase.close();
			if (cursor != null)
				cursor.close();
		}
		return PersonName;
	}
	
	/**
	 * Returns how many contact rows have this user_id: 0 when absent, and more than 1 if
	 * duplicates exist, so callers should test for greater than 0. The query runs outside any try,
	 * so SQL errors reach the caller.
	 */
	public int isUserInUserTable(String userid) {
		freshimdatabase = mDBHelper.getReadableDatabase();
		String[] args = {userid};
		Cursor cursor =  freshimdatabase.rawQuery("SELECT count(*) FROM "+USER_LIST_TABLE+" where "+KEY_USERID+" = ? ",args) ;
		
		cursor.moveToFirst();
		int count=cursor.getInt(0);
		cursor.close();
		return count;
	}

	/**
	 * Creates the schema on the first open of the database file. All data columns are VARCHAR
	 * text, and each table has its own autoincrement integer key.
	 */
	private class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context aContext) {
			super(aContext, DATABASE_NAME, null, DATABASE_VERSION);
		}

		/**
		 * Runs only when the database file does not yet exist. On existing installs, tables added
		 * later are reached only through a version bump and onUpgrade.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {

			// KEY_ID, the autoincrement key, gives each message a rising integer id.
			db.execSQL("create table "
					+ CHAT_MESSAGE_TABLE
					+ " ( "
					+ MOBILE_NO
					+ " VARCHAR,"
					+ CHAT_MESSAGE
					+ " VARCHAR,"
					+ MESSAGE_DATE
					+ " VARCHAR,"
					+ DATE
					+ " VARCHAR,"
					+ MESSAGE_TYPE
					+ " VARCHAR,"
					+ FLAG_FOR_SUCCESS
					+ " VARCHAR,"
					+ KEY_USERID
					+ " VARCHAR,"
					+ IS_GROUP_MESSAGE
					+ " VARCHAR,"
					+ GROUP_MESSAGE_ID
					+ " VARCHAR,"
					+ MSG_STATUS
					+ " VARCHAR,"
					+ GROUP_MESSAGE_USER_NAME
					+ " VARCHAR,"
					+ SENDER_ID
					+ " VARCHAR,"					
					+ KEY_ID	
					+ " integer primary key autoincrement)");

			// Contacts and groups share this table, told apart by isgroup. user_id and
			// user_mobile_no carry no unique constraint, so only the lookup in insertContactsList
			// keeps them from repeating.
			db.execSQL("create table "
					+ USER_LIST_TABLE
					+ " (" + NAME + " VARCHAR,"
					+ USERNAME + " VARCHAR,"					
					+ USER_MOBILE_NO +" VARCHAR,"
					+ COUNTRY_CODE + " VARCHAR,"
					+ USER_STATUS + " VARCHAR,"
					+ USER_PIC_SERVER_URL + " VARCHAR,"
					+ USER_PIC_LOCAL_URL + " VARCHAR,"
					+ KEY_ISGROUP+" VARCHAR,"
					+ KEY_USERID + " VARCHAR,"
					+ STATUS_CHANGED_AT + " VARCHAR,"
					+ PROFILE_PIC_CHANGE_AT + " VARCHAR,"
					+ BLOCKEDBYME + " VARCHAR,"
					+ BLOCKEDBYFRIEND + " VARCHAR,"
					+ USINGAPP +" VARCHAR,"
					+ MESSAGE_STATUS_FLAG +" VARCHAR, "
					+ MSG_DATE_TIME +" TEXT,"					
					+ KEY_ID	
					+ " integer primary key autoincrement)"); 

			// The server's group id is kept as plain text; group_id_local is the row key.
			db.execSQL("create table "
					+ CHAT_GROUP_TABLE
					+ " (" + GROUP_ID + " VARCHAR,"
					+ GROUP_CREATED_BY_USER_ID + " VARCHAR,"
					+ GROUP_NAME + " VARCHAR,"
					+ GROUP_PIC_URL + " VARCHAR,"
					+ GROUP_DELETED_AT + " VARCHAR,"
					+ GROUP_CREATED_AT + " VARCHAR,"
					+ GROUP_UPDATED_AT + " VARCHAR,"
					+ GROUP_IS_ADMIN + " VARCHAR,"
					+ GROUP_ID_LOCAL + " integer primary key autoincrement)");

			// The member's server id is a plain text column; group_user_id_local is the row key.
			db.execSQL("create table "
					+ GROUP_CHAT_USER_INFORMATION_TABLE
					+ " (" + GROUP_USER_ID + " VARCHAR,"
					+ GROUP_USER_NAME + " VARCHAR,"
					+ GROUP_PERSON_NAME + " VARCHAR,"
					+ GROUP_USER_EMAIL + " VARCHAR,"
					+ GROUP_USER_PHONE + " VARCHAR,"
					+ GROUP_USER_COUNTRY_CODE + " VARCHAR,"
					+ GROUP_USER_STATUS + " VARCHAR,"
					+ GROUP_USER_PUSH_TOKEN + " VARCHAR,"
					+ GROUP_USER_API_TOKEN + " VARCHAR,"
					+ GROUP_USER_VERIFICATION_CODE + " VARCHAR,"
					+ GROUP_USER_PIC_SERVER_URL + " VARCHAR,"
					+ GROUP_USER_ACTIVE + " VARCHAR,"
					+ GROUP_USER_VERIFIED + " VARCHAR,"					
					+ GROUP_USER_STATUS_CHANGED_AT + " VARCHAR,"
					+ GROUP_USER_PROFILE_PIC_CHANGE_AT + " VARCHAR,"
					+ GROUP_USER_DELETED_AT + " VARCHAR,"
					+ GROUP_USER_CREATED_AT + " VARCHAR,"
					+ GROUP_USER_UPDATED_AT + " VARCHAR,"
					+ GROUP_USER_GROUP_ID + " VARCHAR,"
					+ GROUP_USER_IS_ADMIN + " VARCHAR,"
					+ GROUP_USER_ID_LOCAL + " integer primary key autoincrement)");

		}// onCreate

		/**
		 * SQLiteOpenHelper calls this when DATABASE_VERSION is greater than the stored version. It
		 * runs the same create statements on the open database.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			onCreate(db);
		}// onUpgrade

	}// DatabaseHelper

}
