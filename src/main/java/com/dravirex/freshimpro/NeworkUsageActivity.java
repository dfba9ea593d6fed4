/*
 * Shows a screen titled Network usage that lists each string of the network_usage_array resource.
 * It reuses the help list layout and the shared list adapter, and shows an up arrow in the
 * toolbar.
 */
package com.dravirex.freshimpro;

import Model.ListViewItem;

import adapters.CustomListViewAdapter;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.ListView;

import java.util.ArrayList;

public class NeworkUsageActivity extends AppCompatActivity {

    String[] network_usage_array;
    ListView networkUsageListView;
    ArrayList<ListViewItem> listViewItems;
    CustomListViewAdapter adapter;
    private Toolbar toolbar;
    ActionBar actionBar;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_helplist);

        setTitle("Network usage");

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(true);
        // Shows the up arrow in the toolbar next to the title.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);

        network_usage_array = getResources().getStringArray(R.array.network_usage_array);
        networkUsageListView = (ListView) findViewById(R.id.help_listview);
        listViewItems = new ArrayList<ListViewItem>();

        // One row per string, kept in resource order.
        for (int i=0;i<network_usage_array.length;i++){
            // Only the title is filled; the three nulls, the false flags and the 0 fill the item's
            // other fields.
            listViewItems.add(new ListViewItem(network_usage_array[i],null,null,null,false,false,false,0));
        }

        // The adapter gets the application context rather than the activity.
        adapter = new CustomListViewAdapter(getApplicationContext(), listViewItems);
        networkUsageListView.setAdapter(adapter);
    }
}
