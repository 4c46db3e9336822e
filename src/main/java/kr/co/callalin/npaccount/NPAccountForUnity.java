/*
 * Lets Unity call any public instance method of NPAccount by name, with a JSON object of named
 * arguments, and sends every answer back through UnitySendMessage. ExecuteMethod moves the call to
 * the UI thread. There, execute parses the arguments, picks an overload, builds each argument with
 * toArgument and invokes it on the NPAccount instance. Results reach Unity as a returned value, an
 * NPListener result, a proxied listener event or an error result. The getters delegate to
 * NPAccount or NPMapWrapper using the activity from the last getInstance call, so getInstance must
 * run before any of them.
 */
package kr.co.callalin.npaccount;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.callalin.core.locale.NXLocale;
import com.callalin.core.log.NXLog;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.util.NXJsonUtil;
import com.callalin.core.util.NXStringUtil;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Parameter;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import kr.co.callalin.mdev.android.activity.NPActivityResultManager;
import kr.co.callalin.npaccount.stats.NPMapWrapper;
import kr.co.callalin.toy.listener.NPListener;

/**
 * The bridge Unity calls by name: one instance for the process, created with the host activity.
 * Answers go to the Unity object "NPAccount", to the method Unity named as the callback.
 */
public class NPAccountForUnity {

    private static final String UNITY_OBJECT = "NPAccount";

    private static NPAccountForUnity instance;

    /** One NPListener per callback name, so that unregisterResultListener finds what register added. */
    private static final Map<String, NPListener> LISTENERS = new HashMap<>();

    private Activity activity;

    private NPAccountForUnity(Activity activity) {
        this.activity = activity;
    }

    /**
     * Starts the SDK with the manifest's service id the first time.
     */
    public static synchronized NPAccountForUnity getInstance(Activity activity) {
        return getInstance(activity, null);
    }

    public static synchronized NPAccountForUnity getInstance(Activity activity, String serviceID) {
        if (instance == null) {
            instance = new NPAccountForUnity(activity);
        }
        // Replaced even when the bridge already exists, so the getters and the NPAccount lookups
        // use the latest host activity.
        instance.activity = activity;
        // Runs on every call, not only when the bridge is first created.
        NPAccount.getInstance(activity, serviceID);
        return instance;
    }

    /**
     * Results of activities that the SDK started reach the plug-in that started them.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        NPActivityResultManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    // ------------------------------------------------------------------ what NPAccountForUnityObject reads

    public NXLocale.COUNTRY getCountry() {
        return NPAccount.getInstance(activity).getCountry();
    }

    public NXLocale.LOCALE getLocale() {
        return NPAccount.getInstance(activity).getLocale();
    }

    public int getLoginType() {
        return NPAccount.getInstance(activity).getLoginType();
    }

    public String getUUID() {
        return NPAccount.getInstance(activity).getUUID();
    }

    /**
     * Whether the game platform login (GameCenter) is among the login types offered.
     */
    public boolean isEnableGamePlatform() {
        return NPAccount.getInstance(activity).getLoginTypes().contains(NPAccount.LoginTypeGameCenter);
    }

    public String getNpOptionJsonStr() {
        return NPAccount.getInstance(activity).getOptions().toString();
    }

    public String getMapNexonDeviceId() {
        return NPMapWrapper.getNexonDeviceId();
    }

    public String getMapFieldDefaultValues() {
        return NPMapWrapper.getFieldDefaultValues().toString();
    }

    public String getMapJsonClientMetadata() {
        return NPMapWrapper.getJsonClientMetadata();
    }

    public String getCountryLetterCode() {
        return getCountry().getCountryCode();
    }

    /**
     * The ending banner goes through the hub like every call: NPAccount.showEndingBanner.
     */
    public void showEndingBanner(Activity activity, String callback) {
        // A null argument string becomes an empty JSON object, so only an overload whose
        // parameters the bridge fills itself can match.
        ExecuteMethod(activity, "showEndingBanner", null, callback);
    }

    // ------------------------------------------------------------------ calls by name

    /**
     * Calls the NPAccount method named method with arguments, a JSON object of its named
     * parameters. Activity parameters get the activity, an NPListener sends each result to
     * callback, other listeners send each event ({"method": name, parameters...}); a returned
     * value is sent as JSON. An unknown name or unusable arguments answer with an error result.
     */
    public void ExecuteMethod(final Activity activity, final String method, final String arguments, final String callback) {
        // Returns at once; the outcome, including any error, reaches Unity only through callback.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                execute(activity, method, arguments, callback);
            }
        });
    }

    private void execute(Activity activity, String method, String arguments, String callback) {
        NXLog.debug("ExecuteMethod " + method + " " + arguments + " -> " + callback);
        JsonObject args;
        try {
            // A non-object JSON value such as "[1]" throws from getAsJsonObject and is answered as
            // INVALID_ARGS.
            args = NXStringUtil.isNull(arguments) ? new JsonObject() : JsonParser.parseString(arguments).getAsJsonObject();
        } catch (RuntimeException e) {
            sendError(callback, NXToyErrorCode.INVALID_ARGS, "Arguments are not a JSON object: " + arguments);
            return;
        }

        // Separates an unknown name (UNSUPPORTED) from a known name whose overloads all lack some
        // argument (INVALID_ARGS).
        boolean known = false;
        Method target = null;
        // Only methods declared by NPAccount itself are searched, not inherited ones.
        for (Method candidate : NPAccount.class.getDeclaredMethods()) {
            int modifiers = candidate.getModifiers();
            if (!candidate.getName().equals(method) || !Modifier.isPublic(modifiers) || Modifier.isStatic(modifiers)) {
                continue;
            }
            known = true;
            // Of overloads, the one using the most of the given arguments.
            if (hasArguments(candidate, args) && (target == null || candidate.getParameterCount() > target.getParameterCount())) {
                // Given {"id":1}, f(Activity, NPListener) and f(Activity, int id, NPListener) both
                // match, and the second wins with 3 parameters against 2. Because the test is
                // strictly greater, a tie keeps whichever candidate came first.
                target = candidate;
            }
        }
        if (!known) {
            sendError(callback, NXToyErrorCode.UNSUPPORTED, "NPAccount has no method " + method);
            return;
        }
        // Some overload exists, but each one needs a JSON key that is absent.
        if (target == null) {
            sendError(callback, NXToyErrorCode.INVALID_ARGS, "Missing arguments of " + method + ": " + arguments);
            return;
        }

        Object returned;
        try {
            Parameter[] parameters = target.getParameters();
            Object[] values = new Object[parameters.length];
            for (int i = 0; i < parameters.length; i++) {
                // Every key is known to exist here because hasArguments passed. A value that
                // cannot be converted throws a RuntimeException, which is caught below.
                values[i] = toArgument(activity, parameters[i], args, callback);
            }
            returned = target.invoke(NPAccount.getInstance(activity), values);
        } catch (InvocationTargetException e) {
            // The cause is the exception thrown inside the NPAccount method itself.
            NXLog.error(method + " failed: " + e.getCause());
            sendError(callback, NXToyErrorCode.INVALID_ARGS, method + " failed: " + e.getCause());
            return;
        } catch (RuntimeException | IllegalAccessException e) {
            sendError(callback, NXToyErrorCode.INVALID_ARGS, "Bad arguments of " + method + ": " + e);
            return;
        }
        // A void method sends nothing here; its answers come only through the listeners built in
        // toArgument.
        if (target.getReturnType() != void.class) {
            sendToUnity(callback, NXJsonUtil.toJsonString(returned));
        }
    }

    /**
     * True when each parameter is either filled by the bridge or has a JSON key of exactly its
     * reflected name. Extra keys are ignored.
     */
    private static boolean hasArguments(Method method, JsonObject args) {
        for (Parameter parameter : method.getParameters()) {
            if (!isSupplied(parameter.getType()) && !args.has(parameter.getName())) {
                return false;
            }
        }
        return true;
    }

    /** Parameters the bridge fills itself: the activity and the listeners. */
    private static boolean isSupplied(Class<?> type) {
        // Matches Activity and any of its supertypes, such as Context.
        return type.isAssignableFrom(Activity.class) || isListener(type);
    }

    private static boolean isListener(Class<?> type) {
        // Any interface whose simple name ends in "Listener" counts as one.
        return type.isInterface() && type.getSimpleName().endsWith("Listener");
    }

    private static Object toArgument(Activity activity, Parameter parameter, JsonObject args, final String callback) {
        Class<?> type = parameter.getType();
        if (type.isAssignableFrom(Activity.class)) {
            return activity;
        }
        // NPListener is matched exactly. It is cached per callback name, so every call with the
        // same callback gets the same instance.
        if (type == NPListener.class) {
            synchronized (LISTENERS) {
                if (!LISTENERS.containsKey(callback)) {
                    LISTENERS.put(callback, new NPListener() {
                        @Override
                        public void onResult(NXToyResult result) {
                            sendToUnity(callback, result.toString());
                        }
                    });
                }
                return LISTENERS.get(callback);
            }
        }
        if (isListener(type)) {
            // Other listener types get a new proxy on each call. They are not cached like
            // NPListener.
            return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, new InvocationHandler() {
                @Override
                public Object invoke(Object proxy, Method method, Object[] values) throws Throwable {
                    if (method.getDeclaringClass() == Object.class) {
                        // Object methods such as equals or toString run on the handler itself
                        // instead of being sent to Unity.
                        return method.invoke(this, values);
                    }
                    JsonObject event = new JsonObject();
                    event.addProperty("method", method.getName());
                    Parameter[] parameters = method.getParameters();
                    for (int i = 0; i < parameters.length; i++) {
                        // Context values are left out of the event. For onClose(Activity a,
                        // NXToyResult result), the event is {"method":"onClose","result":{...}}.
                        if (!(values[i] instanceof Context)) {
                            event.add(parameters[i].getName(), JsonParser.parseString(NXJsonUtil.toJsonString(values[i])));
                        }
                    }
                    sendToUnity(callback, event.toString());
                    return null;
                }
            });
        }
        // A JSON null becomes a Java null. Any other value is converted to the declared generic
        // type, so ["a","b"] becomes a List<String>.
        JsonElement value = args.get(parameter.getName());
        return value.isJsonNull() ? null : NXJsonUtil.fromObject(value.toString(), parameter.getParameterizedType());
    }

    private static void sendError(String callback, NXToyErrorCode errorCode, String detail) {
        NXLog.error(detail);
        // The result carries the numeric code, the enum constant's name as text and the detail
        // message.
        sendToUnity(callback, new NXToyResult(errorCode.getCode(), errorCode.name(), detail).toString());
    }

    private static void sendToUnity(String callback, String message) {
        // Delivered to the Unity object's method named by callback, with message as its only
        // argument.
        UnityPlayer.UnitySendMessage(UNITY_OBJECT, callback, message);
    }
}
