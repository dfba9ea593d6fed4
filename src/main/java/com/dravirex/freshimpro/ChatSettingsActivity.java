/*
 * Shows a static list of chat setting entries, each a title with an optional subtitle, under a
 * toolbar with an up button. The two arrays are passed to HelpListAdapter, which fills
 * help_listview.
 */
package com.dravirex.freshimpro;

import adapters.HelpListAdapter;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.ListView;

public class ChatSettingsActivity extends AppCompatActivity {
    ListView helpListView;
    HelpListAdapter adapter;
    ActionBar actionBar;
    Toolbar toolbar;
    /**
     * Nine titles, matched by index with sub_titles.
     */
    String[] titles = {"Enter is send","Media auto-download",
            "Font size:Medium","Wallpaper", "Back up chats","Email chat","Archive all chats",
            "Clear all chats", "Delete all chats"};

    /**
     * Also nine entries; a null marks a title that has no subtitle text.
     */
    String[] sub_titles=  {null,null,"Font size for chat screen",null,"Last backup: 4:02 PM",
            null,null,null,null};

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_helplist);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        setTitle("Chat settings");
        helpListView = (ListView) findViewById(R.id.help_listview);
        // The adapter is built with the application context, not the activity.
        adapter = new HelpListAdapter(getApplicationContext(), titles, sub_titles );
        helpListView.setAdapter(adapter);


    }
}
