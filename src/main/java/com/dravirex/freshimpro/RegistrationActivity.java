package com.dravirex.freshimpro;

import Fragments.RegisterFragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

/**
 * The launcher: sign-up by phone number and code, one fragment at a time in R.id.framelyt.
 */
public class RegistrationActivity extends AppCompatActivity {

    /**
     * Set by Verify while it is shown, cleared by its resend button.
     */
    public static boolean isFromCountrylist;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration);
        if (savedInstanceState == null) {
            getRegisterFrag();
        }
    }

    /**
     * Shows the register fragment again: the one under its tag, else a new one.
     */
    public void getRegisterFrag() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("register");
        if (fragment == null) {
            fragment = new RegisterFragment();
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.framelyt, fragment, "register").commit();
    }
}
