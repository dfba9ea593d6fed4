/*
 * Starts the registration screen with the app's URLs pointed at the local API by Servers.start().
 * It checks that the fragment tagged "register" is attached and prints the screen's visible text
 * to standard output.
 */
package com.dravirex.freshimpro;

import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start, as the README runs it: the launcher comes up against the stand-ins and its
 * first screen is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class RegistrationActivityTest {
    @Test
    public void launcherComesUp() throws Exception {
        Servers.start();
        RegistrationActivity activity = Robolectric.buildActivity(RegistrationActivity.class).setup().get();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("register"));
        System.out.println("RegistrationActivity shows:");
        print(activity.getWindow().getDecorView());
    }

    /**
     * Walks the view tree depth-first, so an invisible or gone view hides its whole subtree. Each
     * TextView prints its text, or its hint in parentheses when the text is empty, and buttons
     * appear in square brackets. Other plain views print nothing. For example, an empty field
     * whose hint is Phone prints "  (Phone)".
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            String shown = text.getText().length() > 0 ? text.getText().toString()
                    : text.getHint() != null ? "(" + text.getHint() + ")" : "";
            if (!shown.isEmpty()) {
                System.out.println(view instanceof Button ? "  [" + shown + "]" : "  " + shown);
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
