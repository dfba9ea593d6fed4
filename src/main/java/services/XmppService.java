package services;

import android.content.Context;

public class XmppService {
    public static void setupAndConnect(Context context, String host, String resource, String user, String password) {
    }

    public static void joinGroup(Context context, String groupId, String userId) {
    }

    public static void createGroup(Context context, String groupId, String userId) {
    }

    public static void inviteToGroup(Context context, String groupId, String userId) {
    }
}
