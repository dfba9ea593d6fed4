/*
 * Shows a long toast for each broadcast it receives, naming the sender given in the "userName"
 * extra.
 */
package com.dravirex.freshimpro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

public class NewMessageNotify extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        String userName=intent.getStringExtra("userName");
        Toast.makeText(context, "you have new message from   "+userName, Toast.LENGTH_LONG).show();
    }
}
