/*
 * Lets the user tick contacts from the local database, narrow them with a search box and, from the
 * "done" menu action, create a group on the server named by the "groupname" intent extra.
 * onOptionsItemSelected collects the ticked user ids into the inviteUsers field and a comma list,
 * then createUserGroup posts them with Volley. On success the group is saved locally as a contact
 * with user type "group", created on the XMPP server and each ticked user is invited. If
 * SetprofileFragment.profilePic is set, ImageUploadTask then uploads it using the groupId field
 * that the response stored; otherwise the screen finishes.
 */
package com.dravirex.freshimpro;

import Database.DatabaseHandler;

import Fragments.SetprofileFragment;

import Model.ContactItem;

import Utils.AppConstants;
import Utils.ConnectionDetector;

import adapters.ContactListadapter;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

import services.XmppService;

public class ContactListActivity extends AppCompatActivity implements AdapterView.OnItemClickListener{
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    private Toolbar toolbar;
    ListView contactsListView;
    ContactListadapter adapter;
    ActionBar actionBar;
    public static ContactItem selectedContact;
    ArrayList<ContactItem> contactItems;
    ContactItem add_group;

    EditText search_filter;

    /**
     * Read from the "purpose" extra and handed to the adapter.
     */
    String purpose;


    /**
     * From the "groupname" extra; it is sent as the group subject and saved as the local group's
     * name.
     */
    String groupName;
    /** One queue for this screen's requests, stopped in onDestroy. */
    private RequestQueue queue;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_helplist);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        editor = preferences.edit();
        // Built from the application context so the queue does not hold this activity; onDestroy
        // stops it.
        queue = Volley.newRequestQueue(getApplicationContext());
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        contactsListView = (ListView) findViewById(R.id.help_listview);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        actionBar.setTitle("Select Contacts");
        search_filter = (EditText) findViewById(R.id.search_filter);
        contactItems = new ArrayList<ContactItem>();


        // getExtras() is used directly, so the launching intent must carry extras.
        purpose = getIntent().getExtras().getString("purpose");
        groupName = getIntent().getStringExtra("groupname");
        DatabaseHandler db = new DatabaseHandler(getApplicationContext());
        // The database may return null; the empty list that replaces it keeps the adapter and the
        // done loop working with zero rows.
        contactItems = db.getmatchedusersContacts();
        if(contactItems==null)
        {
            contactItems = new ArrayList<ContactItem>();
        }else{
            // The subtitle is set only for a non-null list, e.g. 12 rows give "12 contacts".
            actionBar.setSubtitle(String.valueOf(contactItems.size())+" contacts");
        }
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);

        add_group = new ContactItem("Add new group",R.drawable.group);
        // The adapter receives this same list object, so ticks it makes land on the items that the
        // done handler later reads.
        adapter = new ContactListadapter(getApplicationContext(),contactItems,null,purpose);
        contactsListView.setOnItemClickListener(this);
        contactsListView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        search_filter.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Re-filters on every character typed, using the adapter's own filter.
                adapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Indexes the full contactItems list and stores the item in the shared
        // AppConstants.selectedContactItem.
        AppConstants.selectedContactItem = contactItems.get(position);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_contact_list,menu);
        return super.onCreateOptionsMenu(menu);
    }
    /**
     * Rebuilt on each "done" and read later by the create-group response to send the XMPP invites,
     * so it holds the ticks as they were when the request was sent.
     */
    private ArrayList<String> inviteUsers;
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId())
        {
            case R.id.done:
                StringBuilder nameBuilder = new StringBuilder();
                inviteUsers = new ArrayList<String>();
                // Goes through every contact, shown by the search or not, and keeps only the
                // checked ones (the adapter ticks these same items).
                for (int i = 0; i < contactItems.size(); i++) {
                    if (contactItems.get(i).isChecked()) {
                        String userId = contactItems.get(i).getUserId();
                        // Single quotes are escaped only in the comma list, so "o'k" is sent as
                        // "o\'k", while inviteUsers keeps the raw "o'k".
                        nameBuilder.append(userId.replace("'", "\\'")).append(",");
                        inviteUsers.add(userId);
                    }
                }

                // Drops the trailing comma, so "a,b," becomes "a,b"; none ticked gives "".
                if (nameBuilder.length() > 0) {
                    nameBuilder.deleteCharAt(nameBuilder.length() - 1);
                }
                String userids = nameBuilder.toString();

                // Without a connection only a toast is shown, and no request or dialog is started.
                ConnectionDetector cd = new ConnectionDetector(ContactListActivity.this);

                //checking internet
                if (!cd.isConnectingToInternet()) {
                    Toast.makeText(getApplicationContext(), "Connect to working internet", Toast.LENGTH_LONG).show();
                } else {

                    createUserGroup(userids);
                }

                break;
        }

        // Every menu item, "done" included, ends in the superclass handler, and its result is
        // returned.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Set from the create-group response and later read by ImageUploadTask, both for the upload's
     * group_id part and for the database update.
     */
    String groupId;
    private void createUserGroup(final String userids) {
        // The indeterminate dialog blocks the screen until a response arrives; the success and
        // error listeners each dismiss it first.
        final ProgressDialog progress = ProgressDialog.show(this,  "Group", "creating group please wait..", true);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, AppConstants.hostUrl_Create_Group,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        progress.dismiss();


                        try {
                            JSONObject jsonObject = new JSONObject(response);

                            // getBoolean throws if "success" is missing, and a false value is
                            // turned into a JSONException, so both cases reach the same "Group
                            // creation failed" toast.
                            Boolean checkresult = jsonObject.getBoolean("success");
                            if (!checkresult) {
                                throw new JSONException("group not created");
                            }


                            JSONObject results = jsonObject.getJSONObject("group");

                            // Save group to local db -- group Name,id

                            groupId = results.getString("id");
                            // The group is stored in the contacts table with the server id as user
                            // id, the subject as status, user type "group" and the local
                            // groupName; the other fields get fixed strings.
                            ContactItem groupObj = new ContactItem();
                            groupObj.setUserId(results.getString("id"));
                            groupObj.setStatus(results.getString("subject"));
                            groupObj.setPhone("null");
                            groupObj.setCountry_code("09");
                            groupObj.setProfile_pic_change_at("34");
                            groupObj.setProfile_pic_localurl("local");
                            groupObj.setProfile_pic_url("null");
                            groupObj.setProfile_pic_change_at("null");
                            groupObj.setStatus_changed_at("null");
                            groupObj.setBlockedbyfriend("null");
                            groupObj.setBlockedbyme("null");
                            groupObj.setUsingapp("true");
                            groupObj.setMessage_status_flag("true");
                            groupObj.setUserType("group");
                            groupObj.setName(groupName);

                            DatabaseHandler db = new DatabaseHandler(getApplicationContext());
                            ArrayList<ContactItem> newGroupArr = new ArrayList<ContactItem>();
                            newGroupArr.add(groupObj);

                            Log.e("",""+newGroupArr.size());
                            for (ContactItem con:newGroupArr) {
                                Log.e("",""+con.getUsername());

                            }
                            // The one-item list is passed because the handler inserts lists of
                            // contacts.
                            db.insertContactsList(newGroupArr);

                            // create the group chat on the XMPP server
                            XmppService.createGroup(getApplicationContext(), results.getString("id"), preferences.getString("id", "100"));
                            // Invite all users in the group
                            for (int j = 0; j < inviteUsers.size(); j++) {
                                // Invites go out by raw user id, one call per ticked contact,
                                // after the group itself has been created.
                                XmppService.inviteToGroup(getApplicationContext(), results.getString("id"), inviteUsers.get(j));
                            }

                            // set true for group creation
                            HomeActivity.isFromGroupCreateActivity = true;

                            // checkresult is always true here because false already threw, so only
                            // the presence of a picture chooses between upload and finish.
                            if(checkresult && SetprofileFragment.profilePic!=null) // upload only if image is selected
                            {
                                new ImageUploadTask(getApplicationContext()).execute();

                            }else {
                                // With no picture the activity closes at once; with one,
                                // ImageUploadTask closes it.
                                finish();
                            }


                        } catch (JSONException e) {
                            // Catches both a false "success" and any missing key, such as "group",
                            // "id" or "subject"; the activity stays open.
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(), "Group creation failed", Toast.LENGTH_LONG).show();
                        }


                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network error the dialog is dismissed and the error logged; no toast is
                // shown and the screen stays open.
                progress.dismiss();
                try {
                    // A timeout or a failed connection brings no network response.
                    if (error.networkResponse != null) {
                        String responseBody = new String(error.networkResponse.data, "utf-8");
                        JSONObject jsonObject = new JSONObject(responseBody);
                    }
                } catch (UnsupportedEncodingException e) {
                    // Couldn't properly decode data to string
                    e.printStackTrace();
                } catch (JSONException e) {
                    // returned data is not JSONObject?
                    e.printStackTrace();
                }
                VolleyLog.d("volleyError: " + error.getMessage());

            }
        }
        ) {
            @Override
            protected Map<String,String> getParams()
            {
                // Sent as form fields: "user_ids" is the comma list built in the done handler, and
                // "subject" is the group name.
                Map<String,String> params1 = new HashMap<String, String>();
                params1.put("user_ids", userids);
                params1.put("subject", groupName);



                return params1;
            }
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError
            {
                // The tokens come from the "api_id" and "remgistration_id" preferences and are
                // sent as empty strings when those are unset.
                Map<String,String> params = new HashMap<>();
                params.put("Content-Type","application/x-www-form-urlencoded");
                String api_token = preferences.getString("api_id","");
                String registrationId = preferences.getString("remgistration_id","");
                params.put("api-token",api_token);
                params.put("push-token",registrationId);
                return  params;
            }
        };
// Add the request to the RequestQueue.
        queue.add(stringRequest);


    }
    // upload group photo

    class ImageUploadTask extends AsyncTask<String, Void, String> {

        /**
         * Returned by doInBackground; the reading loop uses a local of the same name, so this
         * field stays "".
         */
        String sResponse = "";
        Dialog dialog;
        String errFlag;
        Boolean isSuccess;
        String errMsg = "";
        Context context;

        public ImageUploadTask(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {

            try {

                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // Quality 10 on the 0 to 100 scale keeps the upload small at a heavy cost in image
                // detail.
                SetprofileFragment.profilePic.compress(Bitmap.CompressFormat.JPEG, 10, baos);
                byte[] imageBytes = baos.toByteArray();



                HttpClient httpClient = new DefaultHttpClient();
                HttpPost postRequest = new HttpPost(AppConstants.hostUrl_Group_photo_update);




                postRequest.addHeader("api-token",preferences.getString("api_id",""));
                postRequest.addHeader("push-token",preferences.getString("remgistration_id",""));
                Random generator = new Random();
                int n = 10000;
                // nextInt(10000) gives 0 to 9999, e.g. "Image-4821.jpg"; the name only labels the
                // multipart part.
                n = generator.nextInt(n);
                String sname = "Image-" + n + ".jpg";

                ByteArrayBody bab = new ByteArrayBody(imageBytes, sname);
                MultipartEntity reqEntity = new MultipartEntity(
                        HttpMultipartMode.BROWSER_COMPATIBLE);
                // The server receives the image as "photo" and the id saved from the create-group
                // response as "group_id".
                reqEntity.addPart("photo", bab);
                reqEntity.addPart("group_id", new StringBody(groupId));

                postRequest.setEntity(reqEntity);

                HttpResponse response = httpClient.execute(postRequest);
                BufferedReader reader = new BufferedReader(new InputStreamReader(
                        response.getEntity().getContent(), "UTF-8"));
                String sResponse;
                StringBuilder s = new StringBuilder();

                // The lines are joined without separators, which JSON parsing does not need.
                while ((sResponse = reader.readLine()) != null) {
                    s = s.append(sResponse);
                }
                reader.close();
                httpClient.getConnectionManager().shutdown();

                JSONObject jsonObject = new JSONObject(s.toString());
                Boolean checkresult = jsonObject.getBoolean("success");



                if (checkresult) {

                    // Spaces in the returned path are encoded, so "my pic.jpg" becomes
                    // "my%20pic.jpg".
                    String group_pic_url = jsonObject.getString("group_pic_url").replaceAll(" ", "%20");

                    // update in db

                    DatabaseHandler db = new DatabaseHandler(ContactListActivity.this);
                    // The relative path is prefixed with a fixed base before it is stored against
                    // groupId.
                    db.update_group_photo_url(groupId, "http://uploads.example/whatsappclone/public/" + group_pic_url);


                } else {
                    // The message is only recorded here because a toast must be shown on the main
                    // thread.
                    errMsg = "Image update failed"; // shown by onPostExecute, on the main thread
                }
            }
            catch (Exception e) {
                // Any failure (compression, network, a missing key or a database error) ends here
                // with the same message.
                e.printStackTrace();
                errMsg = "Image update failed";
            }

            // go to home
            finish();
            // finish() above runs whether the upload worked or not, so the screen always closes
            // after the attempt.
            return sResponse;
        }

        @Override
        protected void onPostExecute(String sResponse) {
            try {
                // A toast appears only on failure; onPostExecute ignores the returned string.
                if(!TextUtils.isEmpty(errMsg))
                {
                    Toast.makeText(getApplicationContext(), errMsg, Toast.LENGTH_SHORT).show();


                }


            } catch (Exception e) {
                e.printStackTrace();
            }

        }


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping the queue after super.onDestroy keeps pending Volley requests from dispatching
        // once the screen is gone.
        queue.stop();
    }
}
