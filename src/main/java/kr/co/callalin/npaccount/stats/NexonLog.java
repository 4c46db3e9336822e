/*
 * Builds analytics events as JSON and posts them to a collector on a background thread. Each event
 * gets a UTC createDate and a toyServiceId and serviceId parsed from the app's manifest meta-data.
 * It then gets any extra fields set through setToyAdditionalFields, and finally a type key whose
 * payload is spliced in as raw text after Gson serialization. Funnel events go out at most once
 * per stage name, tracked in the NexonLog shared preferences. Sending depends on the static
 * analyticsServiceId, which is filled only as a side effect of building the envelope, so the
 * envelope is built before that check. When the service key has no usable fourth segment, events
 * are built but never posted.
 */
package kr.co.callalin.npaccount.stats;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import java.net.HttpURLConnection;

import com.callalin.core.requestpostman.constants.NXToyServerURL;
import com.callalin.core.util.NXStringUtil;

public class NexonLog {

    /**
     * Both ids are cached here after the first successful parse of the manifest meta-data. A
     * failed parse leaves them null, so the next event parses again.
     */
    private static String toyServiceId = null;
    private static String analyticsServiceId = null;
    private static NexonLog instance = null;
    /**
     * Stored by reference and merged into the top level of every event; null means no extra
     * fields.
     */
    private static Map<String, Object> toyAdditionalFields = null;
    private static long npsn = 0;

    /**
     * Lazily creates the single handle. Every field is static, so the instance only gives callers
     * an object to call through.
     */
    public static NexonLog getInstance() {
        if(null == instance)
            instance = new NexonLog();

        return instance;
    }

    private NexonLog() {
    }

    public void setToyAdditionalFields(Map<String, Object> fields) {
        toyAdditionalFields = fields;
    }


    public void sendFunnel(Context context,String funnelName) {
        sendFunnel(context, funnelName, null);
    }

    /**
     * @param  funnelInfo - set JSON string.
     */
    public void sendFunnel(Context context,String funnelName, String funnelInfo) {

        // check repetition
        if(true == isSentFunnelName(context, funnelName)) {
            Log.d("NexonLog", "already been sent same funnelname.");
            return;
        }

        // create JSON Object
        Gson gson = new GsonBuilder().serializeNulls().create();

        Map<String, Object> root = new HashMap<String, Object>();
        Map<String, Object> funnel = new HashMap<String, Object>();

        // fill mandatory fields
        fillMandotaryFields(context, root);

        // fill additional toy fields
        fillToyAddtionalFileds(context, root);

        // type and the nested payload are put after the additional fields, so they overwrite any
        // caller field with the same key.
        root.put("type", "Mobile_Funnel");
        root.put("Mobile_Funnel", funnel);

        funnel.put("funnelStageName", funnelName);
        // optional
        if(funnelInfo == null)
            funnel.put("funnelInfo", null);
        else
            funnel.put("funnelInfo", new HashMap<String, Object>());


        // A non-null funnelInfo is first stored as an empty map so that Gson writes
        // "funnelInfo":{}, and that text is then swapped for the caller's raw string. For example,
        // {"step":2} ends up as "funnelInfo":{"step":2} without escaping. A null funnelInfo stays
        // as JSON null because serializeNulls is on.
        String json = gson.toJson(root);

        // replace json field
        json = json.replace("\"funnelInfo\":{}", "\"funnelInfo\":" + funnelInfo);

        // send to server
        if(analyticsServiceId != null)
            sendToServer(json);


    }

    /**
     * Checks and marks in one step: the first call for a name returns false and commits true, and
     * every later call returns true. The mark is written before the event is built or sent, so the
     * name counts as sent whatever happens to the request.
     */
    private boolean isSentFunnelName(Context context, String funnelName) {

        // Mode 0 is Context.MODE_PRIVATE. commit writes synchronously, so a call made right after
        // sees the flag.
        SharedPreferences pref = context.getSharedPreferences("NexonLog", 0);
        boolean ret = pref.getBoolean(funnelName, false);
        if(!ret)
            pref.edit().putBoolean(funnelName, true).commit();

        return ret;
    }

    /**
     * Uses the same envelope as a funnel event, but the nested key is the caller's type and its
     * value is logData inserted as-is. For example, type "Purchase" with logData {"id":1} gives
     * "type":"Purchase","Purchase":{"id":1}. logData must already be valid JSON for the body to
     * parse.
     */
    public void sendNXLog(Context context, String type, String logData) {

        // create JSON Object
        Gson gson = new GsonBuilder().serializeNulls().create();

        Map<String, Object> root   = new HashMap<String, Object>();
        // fill mandatory fields
        fillMandotaryFields(context, root);

        // fill additional toy fields
        fillToyAddtionalFileds(context, root);

        root.put("type", type);
        root.put(type, new HashMap<String, Object>());

        String json = gson.toJson(root);

        // replace json field
        json = json.replace("\"" + type + "\":{}", "\"" + type + "\":" + logData);

        // send to server
        if(analyticsServiceId != null)
            sendToServer(json);

    }

    private void fillToyAddtionalFileds(Context context, Map<String, Object> root) {
        // fill additional toy fields
        if(toyAdditionalFields != null) {
            // Runs after the mandatory fields, so a caller field named createDate, toyServiceId or
            // serviceId replaces the computed value.
            root.putAll(toyAdditionalFields);
        }
    }

    private void fillMandotaryFields(Context context, Map<String, Object> root) {
        // createDate
        SimpleDateFormat outputFmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        outputFmt.setTimeZone(TimeZone.getTimeZone("UTC"));
        String dateAsString = outputFmt.format(Calendar.getInstance().getTime());
        root.put("createDate", dateAsString);

        // toyServiceId
        root.put("toyServiceId", getToyServiceId(context));

        // analytics service id
        root.put("serviceId", getAnalyticsServiceId(context));
    }

    /**
     * Reads the ServiceKey meta-data and takes its fourth dot-separated segment, so key "a.b.c.d"
     * yields "d". Missing meta-data, a failed lookup, fewer than four segments or an empty fourth
     * segment all return "" without caching. In those cases serviceId is sent as "" and the static
     * field stays null, which blocks sending.
     */
    private String getAnalyticsServiceId(Context context) {
        if(analyticsServiceId != null) {
            return analyticsServiceId;
        }


        ApplicationInfo info = null;
        String analyticsServiceKey = "";
        try {
            info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if(info.metaData == null)
                return "";
            analyticsServiceKey =  info.metaData.getString("com.callalin.platform.ServiceKey");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
        catch(ClassCastException e) {
            e.printStackTrace();
            return "";
        }
        if(NXStringUtil.isNull(analyticsServiceKey))
            return  "";

        // the analytics id is the fourth dot-separated part of the service key
        String[] keyList = analyticsServiceKey.split("\\.");
        if(keyList.length < 4 || NXStringUtil.isNull(keyList[3])) {
            Log.d("NexonLog", "Analytics key not included");
            return  "";
        }

        analyticsServiceId = keyList[3];

        return analyticsServiceId;
    }

    /**
     * Takes the first dot-separated segment of ServiceKey, so "a.b.c.d" gives "a". If that is
     * absent or empty, it falls back to the NPAServiceID meta-data with "NPA_" removed, so
     * "NPA_123" gives "123". Missing meta-data, a failed lookup or a null NPAServiceID (its
     * replace throws and is caught) return the fixed string "1000", which is not cached.
     */
    private String getToyServiceId(Context context) {
        if(toyServiceId != null) {
            return toyServiceId;
        }


        // extract toyserviceid from the key
        ApplicationInfo info = null;
        String serviceKey = "";
        String serviceId = "";
        try {
            info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if(info.metaData == null)
                return "1000";
            serviceKey =  info.metaData.getString("com.callalin.platform.ServiceKey");
            serviceId =  info.metaData.getString("NPAServiceID");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "1000";
        }
        catch(ClassCastException e) {
            e.printStackTrace();
            return "1000";
        }

        if(NXStringUtil.isNotNull(serviceKey)) {
            String[] keyList = serviceKey.split("\\.");
            // A key starting with "." yields an empty first segment, which then triggers the
            // NPAServiceID fallback below.
            if (keyList.length > 0) {
                toyServiceId = keyList[0];
            }
        }

        // apply service id when serviceKey is unavailabe
        if(NXStringUtil.isNull(toyServiceId)) {
            try {
                toyServiceId = serviceId.replace("NPA_", "");
            } catch (Exception e) {
                e.printStackTrace();
                return "1000";
            }
        }

        return toyServiceId;
    }

    /**
     * Fire-and-forget: the caller gets no result, errors are only printed, and nothing retries.
     * The body is the prefix json= followed by the raw JSON with no further encoding. getBytes
     * uses the platform default charset.
     */
    private void sendToServer(final String json) {

        final String data = "json=" + json;
        Log.d("NexonLog", data);
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The collector address passes through NXToyServerURL.redirect before use.
                    URL url = new URL(NXToyServerURL.redirect("https://stats-collector.example/client.all"));
                    HttpURLConnection httpsURLConnection = null;
                    BufferedOutputStream bos = null;
                    BufferedInputStream bis = null;

                    // https connection
                    httpsURLConnection = (HttpURLConnection) url.openConnection();
                    httpsURLConnection.setRequestMethod("POST");
                    httpsURLConnection.setConnectTimeout(10000);
                    httpsURLConnection.setReadTimeout(10000);
                    httpsURLConnection.setDoOutput(true);
                    httpsURLConnection.connect();
                    // write request body
                    bos = new BufferedOutputStream(httpsURLConnection.getOutputStream());
                    bos.write(data.getBytes());
                    bos.flush();

                    // getResponseCode blocks until the server replies; the output stream is closed
                    // only after that.
                    Log.d("NexonLog", "responseCode :" + httpsURLConnection.getResponseCode());
                    bos.close();
                    // read server response -> buffer
                    bis = new BufferedInputStream(httpsURLConnection.getInputStream());
                    // Only the first read is logged, at most 65535 bytes; any further response
                    // data is left unread.
                    byte[] b = new byte[65535];
                    int readLength = bis.read(b);
                    if(readLength>0) {
                        Log.d("NexonLog", new String(b, 0, readLength));
                    }
                    httpsURLConnection.disconnect();
                } catch (MalformedURLException e) {
                    e.printStackTrace();    // malformed api url
                } catch (IOException e) {
                    e.printStackTrace();    // network error
                }
            }
        });

        thread.start();
    }

}
