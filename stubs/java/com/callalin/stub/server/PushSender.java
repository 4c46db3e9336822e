// Part of the stand-in for the game's servers (see ToyStubServer): the push server's delivery.
package com.callalin.stub.server;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Delivers a push to the app as GCM does: an ordered com.google.android.c2dm.intent.RECEIVE
 * broadcast to the package with the push's values as extras. push() makes the values of a push of
 * the game's push server: its sender (senderNPSN), group (msgType 2), text (message for push
 * version 1, title/body for version 2), meta JSON and the ids ack and click report.
 */
public final class PushSender {

    public static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
    /** The npsn the push server sends as. */
    public static final String SENDER_NPSN = "1";

    private static int nextId = 1;

    private PushSender() {
    }

    public static synchronized Bundle push(String message, String meta) {
        int id = nextId++;
        Bundle extras = new Bundle();
        extras.putString("senderNPSN", SENDER_NPSN);
        extras.putString("msgType", "2");
        extras.putString("message", message);
        extras.putString("body", message);
        extras.putString("meta", meta);
        extras.putString("pushId", "push-" + id);
        extras.putString("google.message_id", "0:" + id);
        return extras;
    }

    /** Sends the broadcast; receivers run on the main thread. */
    public static void send(Context context, Bundle extras) {
        Intent intent = new Intent(ACTION_RECEIVE);
        intent.addCategory(context.getPackageName());
        intent.setPackage(context.getPackageName());
        intent.putExtras(extras);
        // GCM's broadcast comes from Google Play services; here the app sends it itself, with no
        // permission.
        context.sendOrderedBroadcast(intent, null);
    }
}
