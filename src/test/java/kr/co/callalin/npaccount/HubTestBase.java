package kr.co.callalin.npaccount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXToySessionManager;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import kr.co.callalin.toy.listener.NPListener;

/**
 * What the tests of the hub share: the host activity started with Unity's bridge against the
 * stand-in server, calls by name answered through UnitySendMessage, hub calls answered to a
 * listener, the dialogs that open, and waits on the paused main looper (also for tests without
 * the host).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class HubTestBase {

    protected ToyStubServer server;
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;
    protected NPAccountForUnityObject unity;
    /**
     * Counts every send, so each one gets a callback name of its own.
     */
    private int calls;

    @Before
    public void startHost() {
        server = ToyStubServer.start();
        // UnityPlayer.messages is static, so it is cleared before the activity starts, or answers
        // of an earlier test could satisfy answer().
        UnityPlayer.messages.clear();
        // Runs before the activity is built, so what it sets up is already there when the activity
        // and the SDK start.
        beforeStart();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // May be null when a subclass makes the bridge itself later in the test.
        unity = startHub();
    }

    @After
    public void stopHost() {
        ToyStubServer.stop();
    }

    /** What the device holds before the game starts; nothing more by default. */
    protected void beforeStart() {
    }

    /** Unity's bridge as the game makes it, which starts the SDK with its service id. */
    protected NPAccountForUnityObject startHub() {
        return new NPAccountForUnityObject(activity, "1000");
    }

    /** Calls the NPAccount method by name as Unity does; returns the callback to await. */
    protected String send(String method, String arguments) {
        // The counter keeps earlier answers from being taken for this call, e.g. when the third
        // send overall is "login" it awaits "Onlogin3".
        String callback = "On" + method + (++calls);
        unity.ExecuteMethod(activity, method, arguments, callback);
        // Runs what the call posted; the answer may still come later, which await and answer wait
        // for.
        idle();
        return callback;
    }

    protected JsonObject call(String method, String arguments) {
        return await(send(method, arguments));
    }

    /** The result Unity got for callback. */
    protected static JsonObject await(String callback) {
        return JsonParser.parseString(answer(callback)).getAsJsonObject();
    }

    /** The message Unity got for callback, as sent. */
    protected static String answer(String callback) {
        return answer(callback, 0);
    }

    /** The index-th message Unity got for callback, as sent. */
    protected static String answer(String callback, int index) {
        // A message reads "NPAccount.<callback>(<json>)"; the prefix picks this callback's
        // messages and the substring drops it and the closing parenthesis.
        String prefix = "NPAccount." + callback + "(";
        return until("Unity got no answer " + index + " for " + callback, () -> {
            List<String> answers = new ArrayList<>();
            // Other threads may add messages while the list is read, so it is read under its lock.
            synchronized (UnityPlayer.messages) {
                for (String message : UnityPlayer.messages) {
                    if (message.startsWith(prefix)) {
                        answers.add(message.substring(prefix.length(), message.length() - 1));
                    }
                }
            }
            // Null keeps until polling; index 1 needs a second answer to arrive.
            return answers.size() > index ? answers.get(index) : null;
        });
    }

    protected int loginType() {
        // Called without a callback: the answer lands in the loginType field.
        unity.ExecuteMethod(activity, "loadLoginType", null, null);
        idle();
        return unity.loginType;
    }

    /** A hub call that answers to a listener, e.g. {@code l -> account.logout(l)}. */
    public interface HubCall {
        void run(NPListener listener);
    }

    /** The one result of a hub call. */
    protected static NXToyResult await(HubCall call) {
        List<NXToyResult> results = new ArrayList<>();
        // The first result is returned; any later ones go unread.
        call.run(results::add);
        waitFor(() -> !results.isEmpty());
        return results.get(0);
    }

    /** Runs a hub call to its successful end; gives the npsn of the session then. */
    protected static long call(HubCall call) {
        NXToyResult result = await(call);
        // The error text is the assertion message, so a failure shows why the call was refused.
        assertEquals(result.errorText, 0, result.errorCode);
        return NXToySessionManager.getInstance().getSession().getNpsn();
    }

    /** The showing dialog of this type (a DialogFragment or a plain Dialog), once it opened. */
    protected <T> T shown(Class<T> type) {
        return until(type.getSimpleName() + " did not open", () -> {
            List<Object> open = new ArrayList<>(activity.getFragmentManager().getFragments());
            open.addAll(ShadowDialog.getShownDialogs());
            for (Object candidate : open) {
                // A fragment counts only while it is added, not being removed, and its dialog is
                // showing, so one still in the manager while it closes is skipped.
                if (type.isInstance(candidate) && (candidate instanceof Dialog ? ((Dialog) candidate).isShowing()
                        : ((DialogFragment) candidate).isAdded() && !((DialogFragment) candidate).isRemoving()
                        && showing((DialogFragment) candidate))) {
                    return type.cast(candidate);
                }
            }
            return null;
        });
    }

    /** The showing dialog of the fragment tagged tag, once it opened. */
    protected Dialog dialog(String tag) {
        return until(tag + " did not open", () -> {
            DialogFragment fragment = (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
            // Null while the fragment is missing or not yet showing keeps until polling.
            return fragment != null && showing(fragment) ? fragment.getDialog() : null;
        });
    }

    private static boolean showing(DialogFragment fragment) {
        return fragment.getDialog() != null && fragment.getDialog().isShowing();
    }

    protected <V extends View> V view(DialogFragment dialog, int id) {
        // V is whatever the caller assigns to; a wrong id or type fails with ClassCastException
        // where the result is used.
        @SuppressWarnings("unchecked")
        V view = (V) dialog.getDialog().findViewById(id);
        return view;
    }

    protected static void tap(DialogFragment dialog, int id) {
        // The click runs its handler at once; the idle runs what the handler posted.
        dialog.getDialog().findViewById(id).performClick();
        idle();
    }

    /** The views of this type in root, in layout order. */
    protected static <V extends View> List<V> views(View root, Class<V> type) {
        List<V> found = new ArrayList<>();
        // A matching view is not searched further, so the children of a matching view group are
        // not listed.
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        } else if (root instanceof ViewGroup) {
            // Depth-first in child-index order, which gives the layout order.
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(views(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }

    /** Idles the main looper until done holds; fails after 10 seconds. */
    public static void waitFor(BooleanSupplier done) {
        long deadline = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            // Checked before each idle, so a condition that already holds returns without idling.
            assertTrue("not in time", System.currentTimeMillis() < deadline);
            idle();
        }
    }

    /** Idles the main looper, then asks probe, until it gives a value; fails after 10 seconds. */
    private static <T> T until(String failure, Supplier<T> probe) {
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            // Idles before the first look, so work already posted runs before the probe is asked.
            idle();
            T value = probe.get();
            if (value != null) {
                return value;
            }
            // The deadline is checked after the probe, so a value that came in at the last moment
            // is still taken; the failure lists all that Unity got, to show what came instead.
            if (System.currentTimeMillis() > deadline) {
                fail(failure + " (Unity got " + UnityPlayer.messages + ")");
            }
        }
    }

    /** Runs what is due on the paused main looper, then lets other threads work a little. */
    public static void idle() {
        // The main looper is paused, so posted work runs only when it is idled.
        shadowOf(Looper.getMainLooper()).idle();
        try {
            // The sleep gives the network and server threads time; without it the wait loops would
            // spin.
            Thread.sleep(10);
        } catch (InterruptedException e) {
            // The interruption is rethrown unchecked, so the callers need no throws clause.
            throw new IllegalStateException(e);
        }
    }
}
