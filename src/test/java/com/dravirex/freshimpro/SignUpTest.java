package com.dravirex.freshimpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import Fragments.CountryList;
import Fragments.RegisterFragment;
import Fragments.SetprofileFragment;
import Fragments.Verify;

import Model.Countrydata;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Sign-up, picking a country, resend, and a new group's name (the first step of a new group). */
@RunWith(RobolectricTestRunner.class)
public class SignUpTest {
    RegistrationActivity activity;

    @Before
    public void setUp() throws Exception {
        Servers.start();
        activity = Robolectric.buildActivity(RegistrationActivity.class).setup().get();
    }

    Fragment shown() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.framelyt);
    }

    /** Types a phone number on the register fragment and waits for Verify. */
    Verify register(String phone) throws Exception {
        TextView edtphone = activity.findViewById(R.id.edtphone);
        edtphone.setText(phone);
        activity.findViewById(R.id.btnnext).performClick();
        Servers.idleUntil(() -> shown() instanceof Verify);
        return (Verify) shown();
    }

    @Test
    public void signUpThroughTheScreensOpensHome() throws Exception {
        String phone = String.valueOf(System.nanoTime() % 10000000000L);
        Verify verify = register(phone);
        assertEquals("+91", verify.getArguments().getString("code"));
        String code = verify.getArguments().getString("verificationcode");

        TextView edtotp = activity.findViewById(R.id.edtotp);
        edtotp.setText(code + "9");
        activity.findViewById(R.id.btnnext).performClick();
        Servers.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog);
        Dialog wrong = ShadowDialog.getLatestDialog();
        assertEquals("Wrong verification code", ((TextView) wrong.findViewById(R.id.alertTitle)).getText().toString());
        wrong.dismiss();

        edtotp.setText(code);
        activity.findViewById(R.id.btnnext).performClick();
        Servers.idleUntil(() -> shown() instanceof SetprofileFragment);

        // the photo: tap the picture, a picker answers with a small PNG
        File png = File.createTempFile("pic", ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        activity.findViewById(R.id.imgprofile).performClick();
        ShadowActivity shadow = shadowOf(activity);
        Intent pick = shadow.getNextStartedActivityForResult().intent;
        shadow.getNextStartedActivity();
        assertEquals("image/*", pick.getType());
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        assertNotNull(SetprofileFragment.profilePic);

        ((TextView) activity.findViewById(R.id.edtname)).setText("Asha");
        activity.findViewById(R.id.btnnext).performClick();
        Servers.idleUntil(() -> shadow.peekNextStartedActivity() != null);
        assertEquals(HomeActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        assertEquals(phone, prefs.getString("phone_number", null));
        assertNotNull(prefs.getString("id", null));
        JSONObject me = Servers.post("api/user/profile", prefs.getString("api_id", null));
        assertEquals(prefs.getString("id", null), me.getString("id"));
        assertEquals("+91" + phone, me.getString("username"));
        assertEquals("Asha", me.getString("name"));
        assertTrue(me.getString("profile_pic_url").startsWith("uploads/profile/"));
    }

    @Test
    public void countryFilterAndPick() throws Exception {
        activity.findViewById(R.id.txtcode).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown() instanceof CountryList);
        ListView list = activity.findViewById(R.id.lstcountry);
        TextView search = activity.findViewById(R.id.edtsearch);

        search.setText("i");
        Servers.idleUntil(() -> list.getAdapter().getCount() == 3);
        search.setText("it");
        Servers.idleUntil(() -> list.getAdapter().getCount() == 1);
        search.getEditableText().delete(1, 2); // back to "i": all three again
        Servers.idleUntil(() -> list.getAdapter().getCount() == 3);
        search.getEditableText().append("n"); // a prefix: not "Spain"
        Servers.idleUntil(() -> list.getAdapter().getCount() == 2);
        assertEquals("India", ((Countrydata) list.getAdapter().getItem(0)).getCountryName());
        assertEquals("Indonesia", ((Countrydata) list.getAdapter().getItem(1)).getCountryName());

        search.setText("inx");
        Servers.idleUntil(() -> list.getAdapter().getCount() == 0);
        assertEquals("No Country matched", ShadowToast.getTextOfLatestToast());

        search.setText("u");
        Servers.idleUntil(() -> list.getChildCount() == 2);
        list.getChildAt(0).performClick(); // United Kingdom
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown() instanceof RegisterFragment);
        assertEquals("+44", ((TextView) activity.findViewById(R.id.txtcode)).getText().toString());
    }

    @Test
    public void resendReturnsToTheRegisterFragment() throws Exception {
        Fragment registerFragment = shown();
        register(String.valueOf(System.nanoTime() % 10000000000L));
        assertTrue(RegistrationActivity.isFromCountrylist);
        activity.findViewById(R.id.btnresend).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(registerFragment, shown());
        assertFalse(RegistrationActivity.isFromCountrylist);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void newGroupNamePassesOnToAddGroupContact() {
        Intent intent = new Intent().putExtra("purpose", "toCreateGroup");
        CreateNewGroupActivity group = Robolectric.buildActivity(CreateNewGroupActivity.class, intent).setup().get();
        ((TextView) group.findViewById(R.id.edtname)).setText("Trek");
        group.findViewById(R.id.btnnext).performClick();
        Intent next = shadowOf(group).getNextStartedActivity();
        assertEquals(AddGroupContactActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Trek", next.getStringExtra("groupname"));
        assertTrue(group.isFinishing());
    }
}
