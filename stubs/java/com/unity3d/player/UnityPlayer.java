/*
 * Stand-in for the Unity engine's player view (the engine itself is not rebuilt here).
 * It is a plain view that the host activity shows; UnitySendMessage records each message that
 * the Java side sends to a Unity object and prints it, so a run shows what Unity would receive.
 */
package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UnityPlayer extends FrameLayout {

    /** The activity that hosts the player, as Unity's C# side reads it. */
    public static Activity currentActivity;

    /** Every message sent so far, as "object.method(message)". */
    public static final List<String> messages = Collections.synchronizedList(new ArrayList<String>());

    public UnityPlayer(Context context) {
        super(context);
        if (context instanceof Activity) {
            currentActivity = (Activity) context;
        }
    }

    public static void UnitySendMessage(String gameObject, String method, String message) {
        String line = gameObject + "." + method + "(" + message + ")";
        // Never cleared; Unity keeps no such record of messages.
        messages.add(line);
        System.out.println("UnitySendMessage " + line);
    }
}
