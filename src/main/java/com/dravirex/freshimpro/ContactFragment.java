/*
 * Shows the device's contacts as a list, read first from the local database, and keeps that list
 * in step with a server. On each local broadcast with action "contacts", the receiver joins the
 * usernames from AppConstants.contactItems into one comma-separated string, posts it through the
 * fragment's Volley queue, and redraws the list from the database at once. The JSON reply is
 * parsed on an AsyncTask that writes one database row per contact; onPostExecute then reloads the
 * database and rebuilds the adapter if the fragment is still added. Tapping a row opens
 * ChatActivity for contacts marked as using the app, otherwise an SMS composer with an invite
 * text.
 */
package com.dravirex.freshimpro;

import Database.DatabaseHandler;

import Model.ContactItem;

import Utils.AppConstants;
import Utils.Helper;

import adapters.ContactListadapter;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AdapterView;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import services.ContactUpdateService;

public class ContactFragment extends BaseFragment
{
    ListView chat_list;
    ArrayList<ContactItem> contactItems;
    String[] contacts;
    ArrayList<String> arr;
    ContactListadapter adapter;
    /**
     * Count of trailing characters removeCountryCode keeps; with 10, a 13-character number
     * starting with '+' loses its first 3.
     */
    int digits = 10;
    /**
     * Index checked for '+'; at 0 only the first character of a number counts.
     */
    int plus_sign_pos = 0;
    public static ContactItem selectedContact;
    /**
     * Read by the receiver to decide whether to show the count dialog.
     */
    boolean isVisible;
    /**
     * Comma-joined usernames built by the receiver and read by getParams when the request body is
     * made, so the value at send time is what goes out.
     */
    String contactslist;
    /**
     * Rows the list shows; each database reload replaces the whole list, and click positions index
     * into whichever list was loaded last.
     */
    ArrayList<ContactItem> serverContacts;
    private Animation zoomInAnim;
    private SharedPreferences.Editor editor;
    private SharedPreferences preferences;
    private BroadcastReceiver receiver;
    /**
     * Last raw reply body from the server, kept as received.
     */
    private String contactsResponse = null;
    /** One queue for this fragment's posts, stopped in onDestroy. */
    private RequestQueue queue;
    /** For the database work of a reply still parsed after the fragment left its activity. */
    private Context appContext;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu and onOptionsItemSelected below are not called for
        // this fragment.
        setHasOptionsMenu(true);
        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        editor = preferences.edit();
        // Made before any view exists, because the receiver's posts and onDestroy both use this
        // queue.
        queue = Volley.newRequestQueue(getActivity());
        appContext = getActivity().getApplicationContext();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_call, container, false);
        chat_list = (ListView) rootView.findViewById(R.id.chat_list);
        contactItems = new ArrayList<>();
        DatabaseHandler db = new DatabaseHandler(getActivity());
        // A null result is replaced with an empty list, so the adapter and the click handler never
        // index into null.
        serverContacts = db.getContacts();
        if (serverContacts == null)
        {
            serverContacts = new ArrayList<>();
        }
        adapter = new ContactListadapter(getActivity(), serverContacts, null, null);
        chat_list.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        Intent intent = new Intent(getActivity(), ContactUpdateService.class);
        // Started each time the view is made, and again from the refresh menu item.
        getActivity().startService(intent);

        chat_list.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l)
            {
                // The using-app flag is a string; rows from ProcessContacts carry the server's
                // text, so "TRUE" or "true" both open a chat.
                if (serverContacts.get(i).getUsingapp().equalsIgnoreCase("true"))
                {
                    Intent intent = new Intent(getActivity(), ChatActivity.class);

                    intent.putExtra("pic_path", serverContacts.get(i).getProfile_pic_url());
                    intent.putExtra("name", serverContacts.get(i).getName());
                    intent.putExtra("phone", serverContacts.get(i).getPhone());
                    intent.putExtra("userid", serverContacts.get(i).getUserId());
                    intent.putExtra("isGroup", serverContacts.get(i).getUserType());
                    intent.putExtra("isComingFrom", "ChatListFragment");
                    startActivity(intent);
                }
                else
                {
                    Intent sendIntent = new Intent(Intent.ACTION_VIEW);
                    // setType clears the data set on the line above, so the intent is resolved by
                    // its MIME type and the number travels only in the address extra.
                    sendIntent.setData(Uri.parse("smsto:"));
                    sendIntent.setType("vnd.android-dir/mms-sms");
                    sendIntent.putExtra("address", serverContacts.get(i).getPhone());
                    sendIntent.putExtra("sms_body", "Use FreshIM for Chating with Friends ");
                    try
                    {
                        getActivity().startActivity(sendIntent);
                        Log.i("Finished sending SMS...", "");
                    }
                    catch (ActivityNotFoundException ex)
                    {
                        // Reached when no installed app handles the SMS type; the user just sees a
                        // toast.
                        Toast.makeText(getActivity(), "SMS faild, please try again later.", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        receiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {

                // Takes the shared static list as it stands when the broadcast arrives.
                contactItems = AppConstants.contactItems;
                if (isVisible)
                {
                    // The dialog shows only the number of contacts received.
                    Helper.showDialog(getActivity(), "message", String.valueOf(contactItems.size())).show();
                }
                StringBuilder nameBuilder = new StringBuilder();
                for (int i = 0; i < contactItems.size(); i++)
                {

                    contacts = new String[contactItems.size()];
                    arr = new ArrayList<>(contactItems.size());
                    if (contactItems.get(i).getUsername() != null)
                    {
                        // Spaces are removed and apostrophes escaped, so a username "a b'c" adds
                        // ab\'c, to the string; contacts with a null username are skipped.
                        nameBuilder.append(contactItems.get(i).getUsername().replace(" ", "").replace("'", "\\'")).append(",");
                    }
                }
                // drop the trailing comma
                if (nameBuilder.length() > 0)
                {
                    // For example "a,b," becomes "a,b"; with no usernames the builder stays empty
                    // and an empty string is sent.
                    nameBuilder.deleteCharAt(nameBuilder.length() - 1);
                }
                contactslist = nameBuilder.toString();
                // The request runs asynchronously, so the reload just below still shows the rows
                // stored before this reply; the reply's rows appear in onPostExecute.
                getContactsFromServer();//send contatcts list to server
                DatabaseHandler db = new DatabaseHandler(getActivity());
                serverContacts = db.getContacts();
                adapter = new ContactListadapter(getActivity(), serverContacts, null, null);
                chat_list.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }
        };
        // Registered here and unregistered in onDestroyView, so a view made again has one
        // receiver. Every broadcast posts a fresh request to the server.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, new IntentFilter("contacts"));

        return rootView;
    }


    //send contacts list to server and process the returned list
    private void getContactsFromServer()
    {
        // Posts the joined usernames as a form field named contacts to the user-contacts address
        // held in AppConstants.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, AppConstants.hostUrl_User_contacts_list,
                new Response.Listener<String>()
                {

                    @Override
                    public void onResponse(String response)
                    {
                        contactsResponse = response;

                        // Parsing and database inserts run off the main thread.
                        new ProcessContacts().execute(response);
                    }
                }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                // Failures are only logged; the list keeps whatever the database already held.
                VolleyLog.d("volleyError: " + error.getMessage());

            }
        })
        {
            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String> params1 = new HashMap<String, String>();
                params1.put("contacts", contactslist);
                return params1;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError
            {
                Map<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/x-www-form-urlencoded");
                // Both tokens come from default shared preferences and are sent as empty strings
                // when missing.
                params.put("api-token", preferences.getString("api_id", ""));
                params.put("push-token", preferences.getString("remgistration_id", ""));

                return params;
            }
        };

        queue.add(stringRequest);
    }

    // keeps only the last "digits" characters when the number starts with '+'
    private String removeCountryCode(String number)
    {
        if (hasCountryCode(number))
        {
            // Example: "+911234567890" has length 13, so the start is 13 - 10 = 3 and "1234567890"
            // is kept. A '+' number shorter than digits gives a negative start and substring
            // throws.
            int country_digits = number.length() - digits;
            number = number.substring(country_digits);
        }
        return number;
    }

    private boolean hasCountryCode(String number)
    {
        // An empty string makes charAt throw, so callers must pass at least one character.
        return number.charAt(plus_sign_pos) == '+';
    }

    private String getPhoneNumbers()
    {
        String s;
        if (arr.size() > 0)
        {
            StringBuilder nameBuilder = new StringBuilder();
            for (String n : arr)
            {
                // Each entry gets a leading quote and a trailing comma, so entries 12 and 34 give
                // '12,'34 after the last comma is dropped.
                nameBuilder.append("'").append(n.replace("'", "\\'")).append(",");
            }
            // Safe only because the size check above guarantees at least one appended comma.
            nameBuilder.deleteCharAt(nameBuilder.length() - 1);
            s = nameBuilder.toString();
        }
        else
        {
            s = "";
        }
        return s;
    }

    private class ProcessContacts extends AsyncTask<String, Void, String>
    {

        @Override
        protected String doInBackground(String... params)
        {

            try
            {
                // The whole reply must be one JSON object with a contacts array; a JSONException
                // at any point stops the loop, but rows already inserted stay in the database.
                JSONObject reader = new JSONObject(params[0]);
                JSONArray contactsArr = reader.getJSONArray("contacts");

                for (int i = 0; i < contactsArr.length(); i++)
                {
                    JSONObject obj = contactsArr.getJSONObject(i);

                    // getString throws when the key is missing, which also ends parsing for the
                    // rest of the array.
                    String checkuser = obj.getString("usingapp");
                    if (checkuser.equalsIgnoreCase("true"))
                    {
                        // Each contact is wrapped in its own one-element list and inserted with a
                        // separate database call.
                        ArrayList<ContactItem> matchedcontactlist = new ArrayList<>();
                        ContactItem objMatchData = new ContactItem();
                        String userId = obj.getString("id");

                        if (userId == null)
                        {
                            objMatchData.setUserId("null");
                        }
                        else
                        {
                            objMatchData.setUserId(userId);
                        }
                        objMatchData.setName(obj.getString("name"));
                        objMatchData.setUsername(obj.getString("username"));
                        // The name saved on the device for this phone number wins over the
                        // server's name, which is only the fallback.
                        String contactName = getContactName(appContext, obj.getString("phone"));
                        if (contactName == null)
                        {
                            contactName = obj.getString("name");
                        }
                        objMatchData.setName(contactName);
                        objMatchData.setPhone(obj.getString("phone"));
                        objMatchData.setCountry_code(obj.getString("country_code"));
                        String status = obj.getString("status");
                        // A JSON null read through getString arrives as the text "null", so it is
                        // matched as a string and stored as empty.
                        if (status.equalsIgnoreCase("null"))
                        {
                            status = "";
                        }
                        objMatchData.setStatus(status);

                        //profile image path
                        String imgpath = obj.getString("profile_pic_url").replaceAll(" ", "%20");
                        if (!imgpath.equalsIgnoreCase("null"))
                        {
                            objMatchData.setProfile_pic_url("http://app-host.example/whatsappclone/public/" + obj.getString("profile_pic_url").replaceAll(" ", "%20"));
                        }
                        else
                        {
                            objMatchData.setProfile_pic_url("null");
                        }
                        objMatchData.setStatus_changed_at(obj.getString("status_changed_at"));
                        objMatchData.setProfile_pic_change_at(obj.getString("profile_pic_change_at"));
                        objMatchData.setBlockedbyme(obj.getString("blockedbyme"));
                        objMatchData.setBlockedbyfriend(obj.getString("blockedbyfriend"));
                        objMatchData.setUsingapp(obj.getString("usingapp"));
                        // Every row written here is a single user, never a group.
                        objMatchData.setUserType("single");
                        matchedcontactlist.add(objMatchData);
                        DatabaseHandler objDatabaseHandler = new DatabaseHandler(appContext);
                        objDatabaseHandler.insertContactsList(matchedcontactlist);
                    }

                    else
                    {
                        // Contacts not using the app are stored with the text "null" in every
                        // server field, and named from the device contacts or, failing that, by
                        // the phone number.
                        ArrayList<ContactItem> matchedcontactlist = new ArrayList<>();
                        ContactItem objMatchData = new ContactItem();
                        objMatchData.setUserId("null");

                        String contactName = getContactName(appContext, obj.getString("phone"));
                        if (contactName == null)
                        {
                            contactName = obj.getString("phone");
                        }
                        objMatchData.setName(contactName);
                        objMatchData.setUsername("null");
                        objMatchData.setPhone(obj.getString("phone"));
                        objMatchData.setCountry_code("null");
                        objMatchData.setStatus("null");
                        objMatchData.setProfile_pic_url("null");
                        objMatchData.setStatus_changed_at("null");
                        objMatchData.setProfile_pic_change_at("null");
                        objMatchData.setBlockedbyme("null");
                        objMatchData.setBlockedbyfriend("null");
                        objMatchData.setUserType("single");
                        objMatchData.setUsingapp(obj.getString("usingapp"));
                        matchedcontactlist.add(objMatchData);
                        DatabaseHandler objDatabaseHandler = new DatabaseHandler(appContext);
                        objDatabaseHandler.insertContactsList(matchedcontactlist);
                    }

                }
                if (serverContacts == null)
                {
                    serverContacts = new ArrayList<>();
                }

            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
            // The result is always null; onPostExecute ignores it and reads the database instead.
            return null;
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();

        }

        @Override
        protected void onPostExecute(String s)
        {
            // Runs on the main thread and reloads everything from the database. While the fragment
            // is added, the view then matches what was stored, even when parsing stopped partway.
            super.onPostExecute(s);
            DatabaseHandler db = new DatabaseHandler(appContext);
            serverContacts = db.getContacts();
            // Once the fragment is detached getActivity returns null, so the list is only rebuilt
            // while it is added, but serverContacts is refreshed either way.
            if (isAdded())
            {
                refreshContactListview();
            }

        }
    }

    //refresh contacts list view
    private void refreshContactListview()
    {
        // A new adapter is built each time instead of updating the old one, so it always wraps the
        // current serverContacts object.
        adapter = new ContactListadapter(getActivity(), serverContacts, null, null);
        chat_list.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        inflater.inflate(R.menu.contactfragment, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case R.id.status:
                Intent intent = new Intent(getActivity(), StatusActivity.class);
                intent.putExtra("from", "contact_fragment");
                startActivity(intent);
                break;

            case R.id.refresh:
                // Starts ContactUpdateService again, the same call onCreateView makes.
                Intent refreshContacts = new Intent(getActivity(), ContactUpdateService.class);
                getActivity().startService(refreshContacts);
                break;

            case R.id.settings:
                Intent intent1 = new Intent(getActivity(), SettingsActivity.class);
                startActivity(intent1);
                break;


        }
        // Handled items still return whatever the base class returns for them.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Pairs with the registration in onCreateView, so the receiver never touches a destroyed
        // list view.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Stops the queue's dispatchers, so requests still waiting are not sent and no further
        // replies are delivered.
        queue.stop();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // contactItems is set in onCreateView, which runs before onResume.
        Log.e("ChatListFragment", contactItems.toString());

        try
        {
            // Rebuilds the adapter from serverContacts on every resume; a NullPointerException
            // from a missing view or list is caught and only logged.
            adapter = new ContactListadapter(getActivity(), serverContacts, null, null);
            chat_list.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }
        catch (NullPointerException npe)
        {
            Log.e("devlog", "first time");
        }
    }

    /**
     * Looks up the device contact whose number matches phoneNumber and returns its display name,
     * or null when the resolver gives no cursor, nothing matches, or any exception is thrown;
     * ProcessContacts relies on that null to fall back to server data.
     */
    public static String getContactName(final Context context, final String phoneNumber)
    {
        try
        {
            ContentResolver cr = context.getContentResolver();
            // The number is URI-encoded and appended to the PhoneLookup filter URI, which matches
            // contacts by phone number rather than by exact text.
            Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
            Cursor cursor = cr.query(uri, new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null);
            if (cursor == null)
            {
                return null;
            }
            String contactName = null;
            // Only the first matching contact's name is used.
            if (cursor.moveToFirst())
            {
                contactName = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
            }

            if (cursor != null && !cursor.isClosed())
            {
                cursor.close();
            }
            return contactName;
        }

        catch (Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }
}
