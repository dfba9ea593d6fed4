/*
 * Shows a three-row help menu with titles and optional subtitles, and opens a web page in the
 * browser for the row that is tapped. The toolbar's home button closes the screen.
 */
package com.dravirex.freshimpro;

import adapters.HelpListAdapter;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

public class HelpListActivity extends AppCompatActivity implements AdapterView.OnItemClickListener{

    ListView helpListView;
    Toolbar toolbar;
    ActionBar actionBar;
    /**
     * Parallel to sub_titles: index i of each array describes the same row.
     */
    String[] titles ={"About","FAQ","Contact Us"};
    /**
     * A null entry marks a row with no subtitle; only "Contact Us" has one.
     */
    String[] sub_titles={null,null,"Questions? Need help?"};
    HelpListAdapter adapter;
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
        setTitle("Help");
        helpListView = (ListView) findViewById(R.id.help_listview);
        helpListView.setOnItemClickListener(this);
        // The adapter gets both arrays, so they must keep the same length and order.
        adapter = new HelpListAdapter(getApplicationContext(),titles,sub_titles);
        helpListView.setAdapter(adapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow reports android.R.id.home, and finishing returns to the previous
        // screen.
        if(item.getItemId()==android.R.id.home){finish();}
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions follow the titles order: 0 is About, 1 is FAQ and 2 is Contact Us, and any
        // other position does nothing.
        switch (position)
        {
            case 0: // open about web page
            {
                // ACTION_VIEW with a web address leaves the choice of app to the system, usually
                // the browser.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.app-maker.example"));
                startActivity(intent);
                break;
            }
            case 1: // open FAQ web page
            {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.app-maker.example"));
                startActivity(intent);
                break;
            }
            case 2: // open contact web page
            {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://app-maker.example/#contact"));
                startActivity(intent);
                break;
            }
        }
    }
}
