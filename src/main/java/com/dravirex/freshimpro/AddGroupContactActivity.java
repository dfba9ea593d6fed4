/*
 * Starts the flow for adding contacts to a named group. The group name arrives as the "groupname"
 * extra, and the add button passes it on to ContactListActivity. A search field and contact lists
 * are set up, but only the button click moves control onward.
 */
package com.dravirex.freshimpro;

import Model.ContactItem;

import Utils.AppConstants;

import adapters.ContactListadapter;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;

public class AddGroupContactActivity extends AppCompatActivity implements TextWatcher, View.OnClickListener {
    ListView contactsListView;

    ArrayList<ContactItem> contactItems;
    ArrayList<ContactItem> filteredContactItems;
     ContactListadapter adapter;
    ActionBar actionBar;
    Toolbar toolbar;
    EditText search_filter;
    /**
     * groupname is set only from the launching intent's extras. It stays null when the intent
     * carried none, and the null is then forwarded as is.
     */
    ArrayList<String> filterStrings;String groupname;
    Button add_button;
    String filterText;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_contact_to_group);
        setTitle("New Group");
        search_filter = (EditText) findViewById(R.id.search_filter);
        // The activity registers itself as the search field's text watcher, so every edit reaches
        // the three callbacks below.
        search_filter.addTextChangedListener(this);
        toolbar=(Toolbar)findViewById(R.id.toolbar);
        add_button=(Button)findViewById(R.id.add_contact_btn);
        add_button.setOnClickListener(this);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);

        // getExtras() returns null when the launching intent had no extras, so reading through it
        // without this check would throw.
        if(getIntent().getExtras()!=null) {
            groupname=getIntent().getExtras().getString("groupname");
        }

        contactsListView = (ListView) findViewById(R.id.contacts_listView);

        // Both lists start empty on every creation. filteredContactItems and adapter are never
        // assigned here.
        contactItems = new ArrayList<>();
        filterStrings = new ArrayList<>();
    }



    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

    }

    @Override
    public void afterTextChanged(Editable editable) {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.add_contact_btn:
                // The purpose constant tells ContactListActivity that it is adding contacts to a
                // group, and "groupname" says which group.
                Intent intent=new Intent(getApplicationContext(),ContactListActivity.class);
                intent.putExtra("purpose", AppConstants.PURPOSE_ADD_CONTACT_TO_GROUP);
                intent.putExtra("groupname", groupname);
                startActivity(intent);
                // This screen finishes after the hand-off, so going back from the contact list
                // skips it.
                finish();
                break;
        }
    }
}
