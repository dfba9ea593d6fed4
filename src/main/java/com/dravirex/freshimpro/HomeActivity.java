/*
 * Sets up the main tabbed screen: it logs in to the chat server over XMPP with the stored user id,
 * joins each group already in the local database, then asks the server for the user's groups. The
 * Volley callback hands the group reply to a background task. That task stores each group, a
 * contact row standing for it and its members in the local database, then broadcasts a refresh
 * action. The pager holds a chats page and a contacts page, and each page change moves the options
 * menu to the fragment now shown. Setting the static flag before returning here makes onResume
 * fetch the groups again.
 */
package com.dravirex.freshimpro;

import Database.DatabaseHandler;

import Model.ChatGroup;
import Model.ContactItem;
import Model.GroupUserInfo;

import Utils.AppConstants;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.github.ksoichiro.android.observablescrollview.CacheFragmentStatePagerAdapter;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.github.ksoichiro.android.observablescrollview.TouchInterceptionFrameLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import services.XmppService;

public class HomeActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

    private ScrollState mLastScrollState;
    ActionBar actionBar;
    private TouchInterceptionFrameLayout mInterceptionLayout;
    private boolean mScrolled;
    private int mSlop;
    private ViewPager mPager;
    private NavigationAdapter mPagerAdapter;
    private View mToolbarView;
    /**
     * Default shared preferences; the stored "id" builds the chat login and group joins, and
     * "api_id" feeds the request headers.
     */
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    /**
     * Raw body of the latest group reply, set in the Volley callback on the main thread before
     * ProcessChatList starts and then read by that task.
     */
    private String jsonresponse;
    /** One queue for the group fetches, stopped in onDestroy. */
    private RequestQueue queue;
    /**
     * Static so another screen can set it; onResume then refetches the groups once and clears it.
     */
    public static boolean isFromGroupCreateActivity = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_viewpagertab);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        editor = preferences.edit();
        // Volley.newRequestQueue creates and starts the queue; it must exist before getMyGroups
        // below adds a request to it.
        queue = Volley.newRequestQueue(getApplicationContext());

        // The login user name is a fixed prefix plus the stored id, and 100 is used when no id is
        // saved.
        XmppService.setupAndConnect(this, "203.0.113.10", "", "whatsappclone_" + preferences.getString("id", "100"), "<xmpp-password>");

        // join every group stored locally
        DatabaseHandler db = new DatabaseHandler(getApplicationContext());
        // Each group saved locally is joined by its name, with the stored id as the member; this
        // fallback id is 000, not the 100 used for login.
        ArrayList<ChatGroup> groupsNames = db.getAllGroupsName();
        int groupCount = groupsNames.size();
        String TAG = "GROUP";
        for (int i = 0; i < groupCount; i++) {
            Log.d(TAG, "Group - " + groupsNames.get(i).getGroup_name() + ", id - " + preferences.getString("id", "000"));
            XmppService.joinGroup(getApplicationContext(), groupsNames.get(i).getGroup_name(), preferences.getString("id", "000"));
        }

        // The fetch is asynchronous, so its reply arrives after the views below are built.
        getMyGroups();

        // setting not fixed tool bar
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        actionBar = getSupportActionBar();
        ViewCompat.setElevation(findViewById(R.id.header), getResources().getDimension(R.dimen.toolbar_elevation));

        mToolbarView = findViewById(R.id.toolbar);

        mPagerAdapter = new NavigationAdapter(getSupportFragmentManager());
        mPager = (ViewPager) findViewById(R.id.pager);
        mPager.setAdapter(mPagerAdapter);

        // Invalidate menus on the initial fragment
        invalidateFragmentMenus(mPager.getCurrentItem());
        // Later page selections reach onPageSelected, which repeats the menu switch for the new
        // page.
        mPager.setOnPageChangeListener(this);
        // It keeps all fragments alive in ViewPager
        mPager.setOffscreenPageLimit(3);

        int tabHeight = getResources().getDimensionPixelSize(R.dimen.tab_height);
        // The top padding is the action bar height plus the tab height, so pager content starts
        // below both; for example a 56-pixel bar and 48-pixel tabs give 104 pixels.
        findViewById(R.id.pager_wrapper).setPadding(0, getActionBarSize() + tabHeight, 0, 0);

        SlidingTabLayout mTabs = (SlidingTabLayout) findViewById(R.id.sliding_tabs);
        mTabs.setCustomTabView(R.layout.tab_indicator, android.R.id.text1);
        mTabs.setSelectedIndicatorColors(getResources().getColor(R.color.white));
        // Each tab gets an equal share of the width.
        mTabs.setDistributeEvenly(true);
        // Runs after the adapter is set, so the tabs are built from the adapter's page titles.
        mTabs.setViewPager(mPager);

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // nothing
    }

    @Override
    public void onPageSelected(int position) {
        invalidateFragmentMenus(position);

    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // nothing
    }

    /**
     * Turns the options menu on for the fragment at position and off for every other page the
     * pager has made, then rebuilds the menu.
     */
    private void invalidateFragmentMenus(int position) {
        // The count comes from the adapter, so with two titles the loop visits positions 0 and 1.
        for (int i = 0; i < mPager.getAdapter().getCount(); i++) {
            // getItemAt gives null for a page not yet created, and such pages are skipped.
            Fragment page = mPagerAdapter.getItemAt(i);
            if (page != null) {
                page.setHasOptionsMenu(i == position);
            }
        }
        // Asks the activity to rebuild the menu so it shows only the items of the fragment that
        // now has its menu on.
        invalidateOptionsMenu();
    }

    /**
     * Builds a fragment for each tab position and keeps the ones it has made, so getItemAt can
     * hand them back.
     */
    private static class NavigationAdapter extends CacheFragmentStatePagerAdapter {

        /**
         * Its length sets the page count, and each entry is the tab title at the same index.
         */
        private static final String[] TITLES = new String[]{"Chats", "Contacts"};

        public NavigationAdapter(FragmentManager fm) {
            super(fm);
        }


        @Override
        protected Fragment createItem(int position) {
            Fragment f = null;
           // With two pages the positions are 0 and 1, so the remainder equals the position: 0
           // gives the chat list and 1 the contacts.
           final int pattern = position % 3;
            switch (pattern) {
                case 0: {
                    f = new ChatListFragment();
                    break;
                }
                case 1: {
                    f = new ContactFragment();
                    break;
                }
            }
            return f;
        }

        @Override
        public int getCount() {
            return TITLES.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return TITLES[position];

        }
    }

    /**
     * Sends a GET for the user's groups with token headers; a successful reply is kept in
     * jsonresponse and passed to ProcessChatList.
     */
    private void getMyGroups() {

        StringRequest stringRequest = new StringRequest(Request.Method.GET, AppConstants.hostUrl_My_Groups, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                //it handles the response when API call is success
                jsonresponse = response;
                // Parsing and database writes run off the main thread in this task.
                new ProcessChatList().execute(response);


            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                //it handles the error when API call fails
            }

        }
        ) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/x-www-form-urlencoded");
                // Both header values default to empty strings when nothing is saved under these
                // keys.
                String api_token = preferences.getString("api_id", "");
                String registrationId = preferences.getString("remgistration_id", "");
                params.put("api-token", api_token);
                params.put("push-token", registrationId);

                //returns a hashmap of headers with key value
                return params;
            }

        };


        // Adding the request to the queue sends it, and Volley delivers the reply to the listeners
        // on the main thread.
        queue.add(stringRequest);
    }


    @Override
    protected void onResume() {
        super.onResume();
        if (isFromGroupCreateActivity) {
            // Queued before the flag is cleared, so each return from group creation triggers
            // exactly one fetch.
            getMyGroups();
            isFromGroupCreateActivity = false;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the queue's dispatchers, so the group request is no longer processed once the
        // screen is gone.
        queue.stop();
    }

    /**
     * use for procesing group request
     */

    private class ProcessChatList extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            try {
                // The reply is an object with a "group" array; each entry yields a group row, a
                // contact row of type group, and one member row per user.
                JSONObject jsonObject = new JSONObject(jsonresponse);
                Boolean success = jsonObject.getBoolean("success");
                JSONArray results = jsonObject.getJSONArray("group");
                if (results.length() > 0) {
                    for (int i = 0; i < results.length(); i++) {
                        JSONObject obj = results.getJSONObject(i);
                        // init chat group
                        ChatGroup groupObj = new ChatGroup();

                        groupObj.setGroupId(obj.getString("id"));
                        groupObj.setCreated_by_user_id(obj.getString("created_by_user_id"));
                        groupObj.setGroup_name(obj.getString("subject"));
                        groupObj.setGroup_pic_url(obj.getString("group_pic_url"));
                        groupObj.setGroup_deleted_at(obj.getString("deleted_at"));
                        groupObj.setGroup_created_at(obj.getString("created_at"));
                        groupObj.setGroup_updated_at(obj.getString("updated_at"));
                        // Each fetched group is stored with admin value "1", whatever the reply
                        // holds.
                        groupObj.setIs_admin("1");
                        ContactItem groupUserObj = new ContactItem();
                        // The contact row reuses the group id as its user id and the subject as
                        // both status and name, so the group can be listed like a contact.
                        groupUserObj.setUserId(obj.getString("id"));
                        groupUserObj.setStatus(obj.getString("subject"));
                        groupUserObj.setPhone("null");
                        groupUserObj.setCountry_code("09");
                        groupUserObj.setProfile_pic_change_at("34");
                        groupUserObj.setProfile_pic_localurl("local");

                        // Spaces become %20 before the path is joined to the media base address;
                        // for example "my pic.jpg" becomes "my%20pic.jpg". An empty path stores
                        // the text "null" instead.
                        String img_url = obj.getString("group_pic_url").replaceAll(" ", "%20");
                        if (img_url.isEmpty()) {
                            img_url = "null";
                            groupUserObj.setProfile_pic_url(img_url);
                        } else {
                            groupUserObj.setProfile_pic_url("http://media.example/whatsappclone/public/" + img_url);
                        }
                        // Overwrites the "34" set above, so the stored change time is the text
                        // "null".
                        groupUserObj.setProfile_pic_change_at("null");
                        groupUserObj.setStatus_changed_at("null");
                        groupUserObj.setBlockedbyfriend("null");
                        groupUserObj.setBlockedbyme("null");
                        groupUserObj.setUsingapp("true");
                        groupUserObj.setMessage_status_flag("true");
                        groupUserObj.setUserType("group");
                        groupUserObj.setName(obj.getString("subject"));

                        // init database handler
                        DatabaseHandler db = new DatabaseHandler(getApplicationContext());
                        ArrayList<ChatGroup> newChatGroupArr = new ArrayList<>();
                        newChatGroupArr.add(groupObj);
                        db.insertGroupchat(newChatGroupArr);
                        ArrayList<ContactItem> newGroupArr = new ArrayList<>();
                        newGroupArr.add(groupUserObj);
                        db.insertContactsList(newGroupArr);
                        // init chat group user info

                        try {
                            // Members have their own catch. An error in the users array or a
                            // member field only skips this group's remaining members, and the
                            // group and contact rows already written are kept.
                            JSONArray usrarray = obj.getJSONArray("users");

                            for (int j = 0; j < usrarray.length(); j++) {
                                JSONObject userobj = usrarray.getJSONObject(j);

                                GroupUserInfo groupuserdata = new GroupUserInfo();

                                groupuserdata.setGroup_user_id(userobj.getString("id"));
                                groupuserdata.setGroup_username(userobj.getString("username"));
                                groupuserdata.setGroup_person_name(userobj.getString("name"));
                                groupuserdata.setGroup_useremail(userobj.getString("email"));
                                groupuserdata.setGroup_userphone(userobj.getString("phone"));
                                groupuserdata.setGroup_user_country_code(userobj.getString("country_code"));
                                groupuserdata.setGroup_user_status(userobj.getString("status"));
                                groupuserdata.setGroup_userphone(userobj.getString("phone"));
                                groupuserdata.setGroup_user_push_token(userobj.getString("push_token"));
                                groupuserdata.setGroup_user_api_token(userobj.getString("api_token"));
                                groupuserdata.setGroup_user_verification_code(userobj.getString("verification_code"));
                                groupuserdata.setGroup_user_profile_pic_url(userobj.getString("profile_pic_url"));
                                groupuserdata.setGroup_user_active(userobj.getString("active"));
                                groupuserdata.setGroup_user_verified(userobj.getString("verified"));
                                groupuserdata.setGroup_user_status_changed_at(userobj.getString("status_changed_at"));
                                groupuserdata.setGroup_user_profile_pic_change_at(userobj.getString("profile_pic_change_at"));
                                groupuserdata.setGroup_user_deleted_at(userobj.getString("deleted_at"));
                                groupuserdata.setGroup_user_created_at(userobj.getString("created_at"));
                                groupuserdata.setGroup_user_updated_at(userobj.getString("updated_at"));


                                // The pivot value is read as a string and parsed again as an
                                // object to get the member's group id and admin flag.
                                String pivot = userobj.getString("pivot");
                                JSONObject json = new JSONObject(pivot);
                                groupuserdata.setGroup_id(json.getString("group_id"));
                                groupuserdata.setGroup_user_is_admin(json.getString("is_admin"));


                                ArrayList<GroupUserInfo> groupUser = new ArrayList<>();
                                groupUser.add(groupuserdata);
                                // Each member is inserted on its own, as soon as it is parsed.
                                db.insertGroupchatUserInfo(groupUser);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                    }

                }

            } catch (JSONException e) {
                // A JSON error outside the member loop ends the whole pass; groups written before
                // it stay stored.
                e.printStackTrace();
            }
            // The result is unused; onPostExecute runs either way.
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            // Runs on the main thread even after a caught JSON error, so receivers of this action
            // reload their lists from whatever the database now holds.
            Intent intent = new Intent();
            intent.setAction("com.whatsApp.refreshList");
            sendBroadcast(intent);
        }
    }
}
