package com.dravirex.freshimpro;

import adapters.HelpListAdapter;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * Settings menu; each row opens its settings screen.
 */
public class SettingsActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {

    ListView helpListView;
    Toolbar toolbar;
    ActionBar actionBar;
    String[] titles = {"Chat settings", "Media auto-download", "Network usage", "Delete my account", "Help",
            "About"};
    String[] sub_titles = {null, null, null, null, "FAQ, contact us", null};
    /** The screen each row opens, by the index of its title. */
    Class<?>[] screens = {ChatSettingsActivity.class, MediaAutoDownloadPreferenceActivity.class,
            NeworkUsageActivity.class, DeleteAccountActivity.class, HelpListActivity.class, AboutActivity.class};
    HelpListAdapter adapter;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_helplist);
        setTitle("Settings");
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        helpListView = (ListView) findViewById(R.id.help_listview);
        helpListView.setOnItemClickListener(this);
        adapter = new HelpListAdapter(getApplicationContext(), titles, sub_titles);
        helpListView.setAdapter(adapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        startActivity(new Intent(this, screens[position]));
    }
}
