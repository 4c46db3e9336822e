package kr.co.callalin.android.sns;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.app.Fragment;
import android.os.Looper;
import android.view.View;

import com.callalin.returners.MainActivity;
import com.callalin.stub.server.ToyStubServer;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import kr.co.callalin.npaccount.NPAccountForUnityObject;

/**
 * What the hub and sign-in tests share: the host activity with Unity's bridge against the stand-in
 * server, calls by name answered through UnitySendMessage, and the dialogs that open.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SignInTestBase {

    protected ToyStubServer server;
    protected MainActivity activity;
    protected NPAccountForUnityObject unity;
    private int calls;

    @Before
    public void startHost() {
        server = ToyStubServer.start();
        UnityPlayer.messages.clear();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        unity = new NPAccountForUnityObject(activity, "1000");
    }

    @After
    public void stopHost() {
        ToyStubServer.stop();
    }

    /** Calls the NPAccount method by name as Unity does; returns the callback to await. */
    protected String send(String method, String arguments) {
        String callback = "On" + method + (++calls);
        unity.ExecuteMethod(activity, method, arguments, callback);
        idle();
        return callback;
    }

    protected JsonObject call(String method, String arguments) {
        return await(send(method, arguments));
    }

    /** The result Unity got for callback. */
    protected JsonObject await(String callback) {
        return JsonParser.parseString(answer(callback)).getAsJsonObject();
    }

    /** The message Unity got for callback, as sent. */
    protected String answer(String callback) {
        String prefix = "NPAccount." + callback + "(";
        long deadline = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < deadline) {
            List<String> messages;
            synchronized (UnityPlayer.messages) {
                messages = new ArrayList<>(UnityPlayer.messages);
            }
            for (String message : messages) {
                if (message.startsWith(prefix)) {
                    return message.substring(prefix.length(), message.length() - 1);
                }
            }
            idle();
        }
        fail("Unity got no answer for " + callback);
        return null;
    }

    protected int loginType() {
        unity.ExecuteMethod(activity, "loadLoginType", null, null);
        idle();
        return unity.loginType;
    }

    /** The showing dialog of this type, once it opened. */
    protected <T extends DialogFragment> T shown(Class<T> type) {
        long deadline = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < deadline) {
            for (Fragment fragment : activity.getFragmentManager().getFragments()) {
                if (type.isInstance(fragment) && fragment.isAdded() && !fragment.isRemoving()
                        && ((DialogFragment) fragment).getDialog() != null && ((DialogFragment) fragment).getDialog().isShowing()) {
                    return type.cast(fragment);
                }
            }
            idle();
        }
        fail(type.getSimpleName() + " did not open");
        return null;
    }

    protected <V extends View> V view(DialogFragment dialog, int id) {
        @SuppressWarnings("unchecked")
        V view = (V) dialog.getDialog().findViewById(id);
        return view;
    }

    protected static void tap(DialogFragment dialog, int id) {
        dialog.getDialog().findViewById(id).performClick();
        idle();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }
}
