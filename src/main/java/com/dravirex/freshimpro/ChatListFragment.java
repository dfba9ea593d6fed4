/*
 * Lists users the local database reports as chatted with, and opens ChatActivity for the tapped
 * entry. The list is reloaded from DatabaseHandler.getChattedUsers() when the view is created, on
 * every resume, and whenever a "com.whatsApp.refreshList" broadcast arrives. The broadcast
 * receiver is registered on the host activity in onCreate and unregistered in onDestroy. Each
 * reload replaces both chatuser and the adapter, so item positions always index the list currently
 * shown. An options menu opens the status, settings and new-group screens.
 */
package com.dravirex.freshimpro;

import Database.DatabaseHandler;

import Model.ContactItem;

import adapters.Chatadapter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;

public class ChatListFragment extends BaseFragment {


    ListView chat_list;
    Chatadapter adapter;
    public static ContactItem selectedContact;
    private BroadcastReceiver receiver;
    RefreshChatList refreshList;
    private Animation zoomInAnim;
    DatabaseHandler db;
    ArrayList<ContactItem> chatuser;
    /**
     * Tracks the latest visibility hint from the pager, updated on each setUserVisibleHint call.
     */
    boolean isVisible;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        isVisible=isVisibleToUser;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Any broadcast with this exact action string, sent through the activity's context,
        // triggers a reload.
        IntentFilter intentFilter=new IntentFilter("com.whatsApp.refreshList");
   refreshList=new RefreshChatList();
        getActivity().registerReceiver(refreshList,intentFilter);
    }
    /**
     * Inner receiver that reloads the list from the database on every matching broadcast, ignoring
     * the intent's contents.
     */
    private class RefreshChatList extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            refreshListview();
        }
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_call, container, false);

        chat_list = (ListView) rootView.findViewById(R.id.chat_list);

        // The handler is kept in a field because onResume and refreshListview reuse it.
        db = new DatabaseHandler(getActivity());

        chatuser=db.getChattedUsers();

        // A null result from the database is treated as no chats, so the adapter always gets a
        // non-null list.
        if (chatuser==null){
            chatuser=new ArrayList<ContactItem>();
        }
        adapter = new Chatadapter(getActivity(),chatuser);
        chat_list.setAdapter(adapter);

        adapter.notifyDataSetChanged();
  chat_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
          DatabaseHandler db=new DatabaseHandler(getActivity());
          // The stored message status for this user id and type is updated before ChatActivity
          // opens.
          db.changeMessageStatus(chatuser.get(i).getUserId(),chatuser.get(i).getUserType());
          Intent intent=new Intent(getActivity(),ChatActivity.class);
          intent.putExtra("pic_path",chatuser.get(i).getProfile_pic_url());
          intent.putExtra("name",chatuser.get(i).getName());
          intent.putExtra("phone",chatuser.get(i).getPhone());
          intent.putExtra("usertype",chatuser.get(i).getUserType());
          intent.putExtra("userid",chatuser.get(i).getUserId());

          // The user type is sent again under "isGroup" and the name again under "groupName", in
          // addition to "usertype" and "name" above.
          intent.putExtra("isGroup",chatuser.get(i).getUserType());
          intent.putExtra("groupName",chatuser.get(i).getName());
           startActivity(intent);
      }
  });
        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        inflater.inflate(R.menu.fragment_chat_menu, menu);
        // The fragment's menu items are inflated first, then the superclass adds its own.
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent i;
        switch (item.getItemId()) {

            case R.id.status:
                i = new Intent(getActivity(), StatusActivity.class);
                // The "from" extra tells StatusActivity it was opened from this fragment.
                i.putExtra("from", "chat_fragment");
                getActivity().startActivity(i);
                break;
            case R.id.settings:
                i = new Intent(getActivity(), SettingsActivity.class);
                getActivity().startActivity(i);
                break;
            case R.id.new_group:
                i = new Intent(getActivity(), CreateNewGroupActivity.class);
                i.putExtra("purpose", "toCreateGroup");
                getActivity().startActivity(i);
                break;
            default:
                return super.onOptionsItemSelected(item);

        }
        return true;
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        // Paired with the registration in onCreate; the same activity context is used to
        // unregister. A view made again keeps this one receiver.
        getActivity().unregisterReceiver(refreshList);
    }

    @Override
    public void onResume() {
        super.onResume();

        // USERS list fetched
        chatuser=db.getChattedUsers();
        if (chatuser==null){
            chatuser=new ArrayList<ContactItem>();
        }
        adapter = new Chatadapter(getActivity(), chatuser);
        chat_list.setAdapter(adapter);

        adapter.notifyDataSetChanged();

    }



    /**
     * Rebuilds the list the same way onResume does. It relies on db and chat_list, which are set
     * in onCreateView, so it needs the view to exist.
     */
    public void refreshListview(){
        chatuser=db.getChattedUsers();
        if (chatuser==null){
            chatuser=new ArrayList<ContactItem>();
        }
        adapter = new Chatadapter(getActivity(), chatuser);

        adapter.notifyDataSetChanged();
        // Setting a new adapter makes the ListView redraw from the new list, whether or not
        // notifyDataSetChanged was called first.
        chat_list.setAdapter(adapter);

    }
}
