/*
 * Runs the app under Robolectric from a script of calls, one per line, and prints what each call
 * causes. run starts ToyStubServer, builds MainActivity and grants its requested permissions. It
 * then calls perform, settle and report for each line in that order, so a line's output appears
 * only once the main looper has gone quiet. perform picks its action by the first word: reflective
 * calls on MainActivity, NPAccountForUnityObject or a named class, or UI actions aimed through
 * front, frontDialog and frontPage. The fields carry state across lines: seen stops report from
 * printing the same thing twice, and kept holds texts for later "type n $k" lines.
 */
package com.callalin.returners;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.callalin.stub.server.PushSender;
import com.callalin.stub.server.ToyStubServer;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kr.co.callalin.npaccount.NPAccountForUnityObject;

/**
 * The start: does Unity's part and no more. It starts the stand-in server, creates MainActivity,
 * then reads Unity calls from a file, one a line, performs each as Unity would and prints every
 * UnitySendMessage and each dialog, toast or activity that opens.
 *
 * Lines: "MainActivity method arg..." (a public method of MainActivity), "new serviceId" (a new
 * NPAccountForUnityObject), "ExecuteMethod method {json} callback", "static a.b.Class method
 * [json args]" (a null argument of a callback type prints each callback; "getInst().method" calls
 * the method on the instance a static getter gives), "tap text" (or "tap [tag]", an icon printed
 * so), "type n text" (the n-th edit field of the dialog in front; "$k" types the k-th word of the
 * last text that "keep" kept from the dialog in front then, such as a code shown), "keep",
 * "link url" (the page in front follows a link), "pick id" (the page in front calls
 * window.Android.open(id) and the gallery it starts for a result answers with a picture; the
 * page's last load is printed), "back", and "push message {meta}" (the push server sends a push).
 * Run: mvn -B -ntp test -Dtest=UnityStart -Dunity.calls=src/example/calls.txt
 */
@RunWith(RobolectricTestRunner.class)
public class UnityStart {

    /**
     * Set once in run. Every MainActivity line, every UI lookup and every Activity or Context
     * parameter uses it.
     */
    private Activity activity;
    /**
     * Each "new" line replaces it. The first ExecuteMethod line creates one if no "new" line came
     * before.
     */
    private NPAccountForUnityObject unityObject;
    /**
     * Fragments, dialogs, toasts and notification keys already printed. Adding an entry is also
     * how report decides whether to print it.
     */
    private final Set<Object> seen = new HashSet<>();
    /**
     * The texts of the front view at the last "keep" line. It starts empty, so a "type n $k" line
     * before any "keep" throws, and run prints that as "threw".
     */
    private List<String> kept = new ArrayList<>();

    @Test
    public void run() throws Exception {
        // Started before the activity is built and stopped in the finally below, so it runs for
        // every line and is stopped even if reading the script throws.
        ToyStubServer server = ToyStubServer.start();
        try {
            // setup() takes the activity through create, start and resume before any line runs.
            activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            // As an install does, the permissions the manifest asks for are granted.
            String[] permissions = activity.getPackageManager().getPackageInfo(activity.getPackageName(),
                    PackageManager.GET_PERMISSIONS).requestedPermissions;
            // requestedPermissions is the list the manifest declares, and all of it is granted at
            // once.
            shadowOf(activity.getApplication()).grantPermissions(permissions);
            // A fixed ANDROID_ID gives each run the same device id.
            Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "unity-start-device");
            // With no unity.calls property the default path is read, relative to the working
            // directory.
            String file = System.getProperty("unity.calls", "src/example/calls.txt");
            for (String line : Files.readAllLines(Paths.get(file))) {
                line = line.trim();
                // Blank lines and lines starting with # are skipped with no echo, settle or
                // report.
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                System.out.println("> " + line);
                // A failing line is printed and the loop goes on. settle and report still run for
                // that line.
                try {
                    perform(line);
                } catch (Throwable t) {
                    // Method.invoke wraps the called method's exception, so the cause is what gets
                    // printed.
                    Throwable cause = t instanceof java.lang.reflect.InvocationTargetException ? t.getCause() : t;
                    System.out.println("  threw " + cause);
                }
                // settle comes first, so server answers and posted UI work caused by this line are
                // reported under it.
                settle();
                report();
            }
        } finally {
            server.stop();
        }
    }

    /**
     * The first word picks the case, and rest, possibly empty, is parsed inside it. An unknown
     * first word only prints "unknown line".
     */
    private void perform(String line) throws Exception {
        String[] word = line.split("\\s+", 2);
        String rest = word.length > 1 ? word[1] : "";
        switch (word[0]) {
            case "MainActivity": {
                String[] part = rest.split("\\s+");
                // Arguments are split on whitespace, so each one is a single word. For
                // "MainActivity foo 3 true", part is [foo, 3, true], a public foo with 2
                // parameters is looked up, and "3" and "true" are converted to its parameter
                // types.
                Method method = find(MainActivity.class, part[0], part.length - 1);
                Object[] args = new Object[part.length - 1];
                for (int i = 0; i < args.length; i++) {
                    args[i] = convert(part[i + 1], method.getParameterTypes()[i]);
                }
                print(method.invoke(activity, args));
                break;
            }
            case "new":
                // An empty rest uses the one-argument constructor. Otherwise the whole rest is
                // passed as the second argument.
                unityObject = rest.isEmpty() ? new NPAccountForUnityObject(activity)
                        : new NPAccountForUnityObject(activity, rest);
                break;
            case "ExecuteMethod": {
                String[] part = rest.split("\\s+", 2);
                // The callback is the last space-separated word, and the arguments are everything
                // between the method and it, so the JSON may hold spaces. For "ExecuteMethod m
                // {"a": 1} cb", arguments is {"a": 1} and callback is cb. With only a method name,
                // arguments is "{}" and callback is "". A single word after the method has no
                // space, so substring(0, -1) throws.
                String arguments = part.length > 1 ? part[1].substring(0, part[1].lastIndexOf(' ')) : "{}";
                String callback = part.length > 1 ? part[1].substring(part[1].lastIndexOf(' ') + 1) : "";
                if (unityObject == null) {
                    unityObject = new NPAccountForUnityObject(activity);
                }
                // Public instance fields are snapshotted as "name=value" before the call. Each
                // string absent from the snapshot is printed afterwards, so a field that changed
                // shows with its new value.
                List<String> before = fields(unityObject);
                unityObject.ExecuteMethod(activity, part[0], arguments, callback);
                for (String field : fields(unityObject)) {
                    if (!before.contains(field)) {
                        System.out.println("  field " + field);
                    }
                }
                break;
            }
            case "static": {
                String[] part = rest.split("\\s+", 3);
                // The optional third part must be a JSON array. Its size selects the method by
                // parameter count.
                JsonArray json = part.length > 2 ? JsonParser.parseString(part[2]).getAsJsonArray() : new JsonArray();
                Class<?> type0 = Class.forName(part[0]);
                Object target = null;
                String name = part[1];
                if (name.contains("().")) {
                    // "getInst().method": the method of the instance a static getter gives
                    target = type0.getMethod(name.substring(0, name.indexOf("()."))).invoke(null);
                    // Skipping the three characters of "()." turns "getInst().foo" into "foo".
                    // Without "()." the target stays null, so the method must be static.
                    name = name.substring(name.indexOf("().") + 3);
                }
                Method method = find(type0, name, json.size());
                Object[] args = new Object[json.size()];
                for (int i = 0; i < args.length; i++) {
                    Class<?> type = method.getParameterTypes()[i];
                    // Activity and Context parameters get the activity whatever the JSON holds
                    // there. The array still needs an element at that place to keep the count
                    // right.
                    if (Activity.class.isAssignableFrom(type) || type == android.content.Context.class) {
                        args[i] = activity;
                    } else if (json.get(i).isJsonNull()) {
                        // A JSON null becomes a printing proxy only for an interface type. Any
                        // other type gets null.
                        args[i] = type.isInterface() ? printingListener(type) : null;
                    } else {
                        // Gson converts using the generic parameter type, so a List<Integer>
                        // parameter accepts [1,2].
                        args[i] = new Gson().fromJson(json.get(i), method.getGenericParameterTypes()[i]);
                    }
                }
                print(method.invoke(target, args));
                break;
            }
            case "push": {
                // The push server delivers a push as Android does: a broadcast, then the service it starts.
                String[] part = rest.split("\\s+", 2);
                // The first word is the message, and the rest is the meta JSON, or "{}" when there
                // is none. idle runs the broadcast. The loop then builds each queued started
                // service and gives it one start command (flags 0, start id 1) until
                // getNextStartedService returns null.
                PushSender.send(activity.getApplication(), PushSender.push(part[0], part.length > 1 ? part[1] : "{}"));
                shadowOf(Looper.getMainLooper()).idle();
                Intent service;
                while ((service = shadowOf(activity.getApplication()).getNextStartedService()) != null) {
                    @SuppressWarnings("unchecked")
                    Class<? extends Service> type = (Class<? extends Service>) Class.forName(service.getComponent().getClassName());
                    Robolectric.buildService(type, service).create().startCommand(0, 1);
                }
                break;
            }
            case "tap":
                // The text after "tap" is matched against the front view. click's boolean is
                // ignored, so a tap that matches nothing prints nothing.
                click(front(), rest);
                break;
            case "type": {
                String[] part = rest.split("\\s+", 2);
                List<EditText> edits = new ArrayList<>();
                // Only visible edit fields count, in depth-first view order and from 0, so "type 1
                // abc" fills the second one.
                collect(front(), EditText.class, edits);
                String text = part.length > 1 ? part[1] : "";
                // k counts from 0 over the whitespace-split words of the last kept text. If that
                // text is "code 4821 valid", "$1" types 4821.
                if (text.matches("\\$\\d+")) {
                    // "$k": the k-th word of the last text kept
                    text = kept.get(kept.size() - 1).split("\\s+")[Integer.parseInt(text.substring(1))];
                }
                edits.get(Integer.parseInt(part[0])).setText(text);
                break;
            }
            case "keep":
                // Replaces the whole list with the front view's texts, in the order texts gives
                // them.
                kept = texts(front());
                break;
            case "link": {
                // The page in front follows a link, as a tap on it does.
                android.webkit.WebView page = frontPage();
                // As a WebView does, the client decides first. The URL is loaded only when the
                // client does not take it over.
                if (!shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, rest)) {
                    page.loadUrl(rest);
                }
                break;
            }
            case "pick": {
                // The "Android" JavaScript interface object is called directly, as the page's
                // script would call it. The activity it starts is taken off the queue here, so
                // report does not print it again.
                android.webkit.WebView page = frontPage();
                ((kr.co.callalin.toy.android.ui.board.NPWebDialogBase.NPWebViewJavaScriptInterface)
                        shadowOf(page).getJavascriptInterface("Android")).open(rest);
                Intent gallery = shadowOf(activity).getNextStartedActivity();
                java.io.File picture = new java.io.File(activity.getCacheDir(), "picture.png");
                // A 2048-byte zero-filled file in the cache dir is the picture whose file URI
                // comes back with RESULT_OK.
                Files.write(picture.toPath(), new byte[2048]);
                System.out.println("  activity " + gallery.getAction() + " answered " + picture.getName());
                shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(picture)));
                settle();
                // Printed after settle, so it shows the URL the page loaded once the result was
                // handled.
                System.out.println("  page " + shadowOf(page).getLastLoadedUrl());
                break;
            }
            case "back":
                // Back goes to the newest showing dialog when there is one, otherwise to the
                // activity.
                Dialog dialog = frontDialog();
                if (dialog != null) {
                    dialog.onBackPressed();
                } else {
                    activity.onBackPressed();
                }
                break;
            default:
                System.out.println("  unknown line");
        }
    }

    /** The root view of the dialog in front, or the activity's content. */
    private View front() {
        Dialog dialog = frontDialog();
        // The newest showing dialog wins over the activity, so taps, typing and "keep" act on what
        // is on top.
        return dialog != null ? dialog.getWindow().getDecorView() : activity.getWindow().getDecorView();
    }

    /** The last web page of the dialog in front. */
    private android.webkit.WebView frontPage() {
        List<android.webkit.WebView> pages = new ArrayList<>();
        collect(front(), android.webkit.WebView.class, pages);
        // Takes the last WebView in depth-first order. It throws IndexOutOfBoundsException when
        // the front view holds no visible WebView.
        return pages.get(pages.size() - 1);
    }

    /** The newest dialog still showing, or null. */
    private static Dialog frontDialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Walks from the end, so the most recently shown dialog is found first. A shown dialog
        // that is no longer showing is passed over.
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing()) {
                return shown.get(i);
            }
        }
        return null;
    }

    /**
     * Depth-first search that stops at the first match and returns whether it clicked. Returning
     * before the children means a hidden view hides its whole subtree.
     */
    private static boolean click(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        // A text view matches on its trimmed text, ignoring case, when it or its parent is
        // clickable.
        if (view instanceof TextView && text.equalsIgnoreCase(((TextView) view).getText().toString().trim())
                && (view.isClickable() || ((View) view.getParent()).isClickable())) {
            // performClick returns false when the view itself has no click listener, and then the
            // parent gets the click. This reaches a label inside a clickable row.
            if (!view.performClick()) {
                ((View) view.getParent()).performClick();
            }
            return true;
        }
        // An icon matches the "[tag]" form that texts prints, so an icon with tag 4 answers "tap
        // [4]".
        if (view instanceof android.widget.ImageView && view.isClickable() && text.equals("[" + view.getTag() + "]")) {
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (click(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static <T> void collect(View view, Class<T> type, List<T> out) {
        // Collects in depth-first pre-order. Unlike click, it recurses into invisible groups, so a
        // visible child of a hidden parent is still collected.
        if (type.isInstance(view) && view.getVisibility() == View.VISIBLE) {
            out.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), type, out);
            }
        }
    }

    /** Runs the main looper until the server's answers and the UI have settled. */
    private void settle() throws InterruptedException {
        // Returns once 400 ms pass with no new UnityPlayer message, or after 5000 ms in all. With
        // messages at 100 ms and 600 ms, it returns at about 1000 ms.
        long quietSince = System.currentTimeMillis();
        long deadline = quietSince + 5000;
        int messages = UnityPlayer.messages.size();
        while (System.currentTimeMillis() < deadline && System.currentTimeMillis() - quietSince < 400) {
            shadowOf(Looper.getMainLooper()).idle();
            // The sleep lets other threads, such as server answers, post work before the next
            // idle.
            Thread.sleep(20);
            if (UnityPlayer.messages.size() != messages) {
                messages = UnityPlayer.messages.size();
                // Each new message restarts the 400 ms quiet window but never moves the deadline.
                quietSince = System.currentTimeMillis();
            }
        }
    }

    /** Prints each dialog and activity that opened since the last line. */
    private void report() throws InterruptedException {
        for (Fragment fragment : activity.getFragmentManager().getFragments()) {
            // For a DialogFragment with a dialog, the dialog's window is read. Otherwise the
            // fragment's own view is read, which may be null.
            View view = fragment instanceof android.app.DialogFragment && ((android.app.DialogFragment) fragment).getDialog() != null
                    ? ((android.app.DialogFragment) fragment).getDialog().getWindow().getDecorView() : fragment.getView();
            // seen.add comes last in the condition, so a fragment not yet added or without a view
            // is not marked and can still print after a later line.
            if (fragment.isAdded() && view != null && seen.add(fragment)) {
                System.out.println("  dialog " + fragment.getClass().getSimpleName() + " " + texts(view));
            }
        }
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Dialogs that belong to a DialogFragment are skipped here because the loop above
            // already printed them under the fragment's class.
            if (dialog.isShowing() && seen.add(dialog) && !isFragmentDialog(dialog)) {
                System.out.println("  dialog " + dialog.getClass().getSimpleName() + " " + texts(dialog.getWindow().getDecorView()));
            }
        }
        for (StatusBarNotification posted : ((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).getActiveNotifications()) {
            // Notifications are tracked by key string, so a repost under the same key does not
            // print again.
            if (seen.add(posted.getKey())) {
                System.out.println("  notification " + posted.getNotification().extras.getCharSequence(Notification.EXTRA_TITLE)
                        + ": " + posted.getNotification().extras.getCharSequence(Notification.EXTRA_TEXT));
            }
        }
        android.widget.Toast toast = org.robolectric.shadows.ShadowToast.getLatestToast();
        // Only the latest toast is looked at, so of two toasts from one line only the last is
        // printed.
        if (toast != null && seen.add(toast)) {
            System.out.println("  toast " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        }
        Intent started;
        // Each queued started activity is printed and removed from the queue, then handed to
        // answer.
        while ((started = shadowOf(activity).getNextStartedActivity()) != null) {
            System.out.println("  activity " + started.getAction() + " " + (started.getData() != null ? started.getData() : "")
                    + (started.getComponent() != null ? started.getComponent().getClassName() : ""));
            answer(started);
        }
    }

    /** As Android does, runs an activity of the app that was started for a result and hands the result back. */
    @SuppressWarnings("unchecked")
    private void answer(Intent started) throws InterruptedException {
        try {
            // An intent without a component throws NullPointerException, and a class the app does
            // not have throws ClassNotFoundException. The catch below swallows both.
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(started.getComponent().getClassName());
            Activity opened = Robolectric.buildActivity(type, started).setup().get();
            // A result is handed back only if the activity finished during setup. An activity
            // still open is left as built.
            if (opened.isFinishing()) {
                System.out.println("  activity answered " + shadowOf(opened).getResultCode());
                shadowOf(activity).receiveResult(started, shadowOf(opened).getResultCode(), shadowOf(opened).getResultIntent());
                settle();
            }
        } catch (Exception notOurs) {
            // not an activity of the app, or not started for a result
        }
    }

    private boolean isFragmentDialog(Dialog dialog) {
        for (Fragment fragment : activity.getFragmentManager().getFragments()) {
            // Compared by reference against each DialogFragment's current dialog.
            if (fragment instanceof android.app.DialogFragment && ((android.app.DialogFragment) fragment).getDialog() == dialog) {
                return true;
            }
        }
        return false;
    }

    private static List<String> texts(View view) {
        List<TextView> views = new ArrayList<>();
        collect(view, TextView.class, views);
        List<String> texts = new ArrayList<>();
        for (TextView textView : views) {
            String text = textView.getText().toString().trim();
            if (!text.isEmpty()) {
                texts.add(text);
            }
        }
        // Icons without text show their tag, e.g. [4]; "tap [4]" taps one.
        List<android.widget.ImageView> icons = new ArrayList<>();
        // Tagged clickable icons are added after all the texts rather than in view order.
        collect(view, android.widget.ImageView.class, icons);
        for (android.widget.ImageView icon : icons) {
            if (icon.isClickable() && icon.getTag() != null) {
                texts.add("[" + icon.getTag() + "]");
            }
        }
        return texts;
    }

    private static Method find(Class<?> type, String name, int arity) {
        // getMethods includes inherited public methods, and its order is unspecified. With two
        // same-named methods of equal parameter count, either may be returned.
        for (Method method : type.getMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == arity) {
                return method;
            }
        }
        throw new IllegalArgumentException("no public method " + name + " with " + arity + " arguments");
    }

    /**
     * Only the five primitives and byte[] are converted. Any other type, boxed types included,
     * gets the text unchanged. byte[] uses the platform default charset.
     */
    private static Object convert(String text, Class<?> type) {
        if (type == int.class) return Integer.parseInt(text);
        if (type == long.class) return Long.parseLong(text);
        if (type == float.class) return Float.parseFloat(text);
        if (type == double.class) return Double.parseDouble(text);
        if (type == boolean.class) return Boolean.parseBoolean(text);
        if (type == byte[].class) return text.getBytes();
        return text;
    }

    private static Object printingListener(Class<?> type) {
        return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            // Object methods are answered without printing: hashCode and equals by identity, and
            // toString as the interface's simple name.
            if (method.getDeclaringClass() == Object.class) {
                return method.getName().equals("hashCode") ? System.identityHashCode(proxy)
                        : method.getName().equals("equals") ? proxy == args[0] : type.getSimpleName();
            }
            List<Object> shown = new ArrayList<>();
            for (Object arg : args == null ? new Object[0] : args) {
                // Contexts print as their class name, so Gson is not asked to serialize them.
                shown.add(arg instanceof android.content.Context ? arg.getClass().getSimpleName() : arg);
            }
            System.out.println("  " + type.getSimpleName() + "." + method.getName() + " " + new Gson().toJson(shown));
            // Every printed call returns null, which suits void callback methods.
            return null;
        });
    }

    private static void print(Object value) {
        // Void methods also return null from invoke, so they print nothing.
        if (value != null) {
            System.out.println("  returned " + new Gson().toJson(value));
        }
    }

    private static List<String> fields(Object object) {
        List<String> fields = new ArrayList<>();
        // getFields returns public fields, inherited ones included. Values come from string
        // concatenation, so null prints as "null".
        for (Field field : object.getClass().getFields()) {
            if (!Modifier.isStatic(field.getModifiers())) {
                try {
                    fields.add(field.getName() + "=" + field.get(object));
                } catch (IllegalAccessException ignored) {
                }
            }
        }
        return fields;
    }
}
