package services;

import Model.ContactItem;

import Utils.AppConstants;

import android.app.IntentService;
import android.content.Intent;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.support.v4.content.LocalBroadcastManager;

import java.util.ArrayList;

/**
 * Reads the device's phone contacts into AppConstants.contactItems, then sends the local
 * broadcast "contacts".
 */
public class ContactUpdateService extends IntentService {

    public ContactUpdateService() {
        super("ContactUpdateService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        ArrayList<ContactItem> items = new ArrayList<ContactItem>();
        Cursor cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER},
                null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                ContactItem item = new ContactItem();
                item.setName(cursor.getString(0));
                item.setUsername(cursor.getString(1));
                item.setPhone(cursor.getString(1));
                items.add(item);
            }
            cursor.close();
        }
        AppConstants.contactItems = items;
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("contacts"));
    }
}
