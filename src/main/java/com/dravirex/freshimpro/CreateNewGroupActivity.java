package com.dravirex.freshimpro;

import Fragments.SetprofileFragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

/**
 * The first step of a new group: its name and photo on SetprofileFragment, which passes the name
 * on to AddGroupContactActivity.
 */
public class CreateNewGroupActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration);
        if (savedInstanceState == null) {
            Fragment fragment = new SetprofileFragment();
            // carries "purpose" = "toCreateGroup"
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(R.id.framelyt, fragment).commit();
        }
    }
}
