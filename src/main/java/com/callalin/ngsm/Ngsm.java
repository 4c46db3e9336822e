/*
 * Bridges a native security library, loaded under the name "ngsm" when an instance is constructed,
 * to an Android activity. It exposes native-backed secure numeric storage, starts the native
 * module, and receives its callbacks. Callers take the shared instance from getInst and call
 * ngsmInit with an activity and a nonzero service id, then ngsmRun with non-empty codes. Each of
 * these stores its listener, so onInitComplete and onRunComplete can later forward an error code
 * to whichever listener was stored last. onAbuseDetect first tries handler methods on the activity
 * by reflection; otherwise it shows one blocking dialog, guarded by a lock, which may send the
 * user home and kill the process.
 */
package com.callalin.ngsm;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import java.lang.reflect.Method;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class Ngsm
{
    /**
     * Returned by getVersion and logged during ngsmInit. It is independent of the string the
     * native library reports through getNativeVersion.
     */
    static final String VERSION = "2.1.0";  // NGSM Version Name

    public interface OnAbuseListener
    {
        public void onAbuseDetected(int nAbuseCode, String strAbuseMsg);
    }
    public interface OnInitListener
    {
        public void onInit(NgsmResult result);
    }
    public interface OnRunListener
    {
        public void onRun(NgsmResult result);
    }

    /**
     * Taken when an abuse dialog is scheduled and released when its OK button is pressed. Because
     * ShowMsgBox uses tryLock, reports that arrive while a dialog is pending are dropped instead
     * of stacking dialogs.
     */
    private Lock m_Lock = new ReentrantLock();
    /**
     * Eagerly created singleton, so the native library is loaded the first time this class is
     * used.
     */
    private static Ngsm m_Instance = new Ngsm();
    private Context m_Context;
    private Activity m_Activity;
    /**
     * Copied from the report that won the lock; the dialog's click handler reads it to decide
     * whether to leave the game.
     */
    private boolean m_bExit = false;
    private OnInitListener m_initListener;
    private OnRunListener m_runListener;
    public Ngsm()
    {
        System.loadLibrary("ngsm");
    }
    public static Ngsm getInst()
    {
        return m_Instance;
    }

    // expand native functions
    // secure variable management
    public native long 		ngsmNativeCreateSecuData(int type);
    public native void 		ngsmNativeReleaseSecuData(long id);
    public native void		ngsmNativeReleaseSecuDataAll();

    // double type
    public native boolean 	ngsmNativeSetSecuDataDouble(long id, double val);
    public native double 	ngsmNativeGetSecuDataDouble(long id);
    public native boolean 	ngsmNativeAddSecuDataDouble(long id, double val);
    public native boolean 	ngsmNativeSubSecuDataDouble(long id, double val);

    //float type
    public native boolean 	ngsmNativeSetSecuDataFloat(long id, float val);
    public native float 	ngsmNativeGetSecuDataFloat(long id);
    public native boolean 	ngsmNativeAddSecuDataFloat(long id, float val);
    public native boolean 	ngsmNativeSubSecuDataFloat(long id, float val);

    // int type
    public native boolean 	ngsmNativeSetSecuData(long id, long val);
    public native long 		ngsmNativeGetSecuData(long id);
    public native boolean 	ngsmNativeAddSecuData(long id, long val);
    public native boolean 	ngsmNativeSubSecuData(long id, long val);


    private native String ngsmNativeVersion();
    private native void ngsmNativeInit(Activity activity, Context context, Ngsm ngsm, int serviceId);
    private native void ngsmNativeResume();
    private native void ngsmNativeRun(String npaCode, String npaSN);
    private native void ngsmNativePause();

    public String getVersion()
    {
        return VERSION;
    }

    public String getNativeVersion()
    {
        return ngsmNativeVersion();
    }

    /**
     * Rejects a null activity or a zero service id by reporting code 1 to the listener at once,
     * without touching any state or native code. Otherwise it stores the activity, its base
     * context and the listener before the native call, because the reflection, dialog and
     * completion paths all read those fields.
     */
    public void ngsmInit(Activity activity, int serviceId, OnInitListener listener)
    {
        if (activity == null || serviceId == 0) {
            if(listener != null) {
                NgsmResult result = new NgsmResult(1, "invalid parameters.");
                listener.onInit(result);
            }
            return;
        }

        m_Activity = activity;
        m_Context = m_Activity.getBaseContext();
        m_initListener = listener;
        Log.i("NGSM", "NGSM_SDK_VERSION : Ngsm_AOS_v" + m_Instance.getVersion());
        String version = ngsmNativeVersion();
        // When the native version string contains "debug", a long toast warns that a debug build
        // is in use and shows that version.
        if(version.contains("debug")) {
            Toast.makeText(m_Context, "NGSM 디버그 버전을 사용중입니다.\n(v" + version + ")" , Toast.LENGTH_LONG).show();
        }
        // The shared instance is handed to native code along with the activity, context and
        // service id.
        ngsmNativeInit(m_Activity, m_Context, m_Instance , serviceId);
    }

    public void ngsmResume()
    {
        ngsmNativeResume();
    }

    /**
     * A null or empty code, or a null or empty SN, reports code 1 to the listener and leaves the
     * previously stored run listener unchanged.
     */
    public void ngsmRun(String npaCode, String npaSN, OnRunListener listener)
    {
        if ((npaCode == null || npaCode.isEmpty()) ||
                (npaSN == null || npaSN.isEmpty())) {
            if (listener != null) {
                NgsmResult result = new NgsmResult(1, "invalid parameters.");
                listener.onRun(result);
            }
            return;
        }

        m_runListener = listener;
        ngsmNativeRun(npaCode, npaSN);
    }

    public void ngsmPause()
    {
        ngsmNativePause();
    }

    /**
     * Tries three handlers in order. First, a public OnHackDetected(int, String) method on the
     * activity. Second, onAbuseDetected, but only if the activity implements OnAbuseListener.
     * Last, the built-in dialog. For example, an activity that defines onAbuseDetected without
     * implementing the interface still gets the dialog.
     */
    public void onAbuseDetect(int nAbuseCode, String strAbuseMsg, boolean bExit)
    {
        Log.d("ngsm_java", "[NXLOG] onAbuseDetect Log");

        if(false == ShowMsgBoxFromGame(nAbuseCode, strAbuseMsg, "OnHackDetected"))
        {
            if((m_Activity instanceof OnAbuseListener) && true == ShowMsgBoxFromGame(nAbuseCode, strAbuseMsg, "onAbuseDetected"))
            {
            }
            else
            {
                ShowMsgBox(strAbuseMsg, bExit);
            }
        }
    }

    /**
     * The native error code is passed through unchanged. The message text is fixed whatever the
     * code is.
     */
    public void onInitComplete(final int errorCode) {
        Log.d("ngsm_java", "[NXLOG] onInitComplete Log");
        if(m_initListener != null) {
            m_initListener.onInit(new NgsmResult(errorCode, "ngsm initialize fail."));
        }
    }

    public void onRunComplete(final int errorCode) {
        Log.d("ngsm_java", "[NXLOG] onRunComplete Log");
        if(m_runListener != null) {
            m_runListener.onRun(new NgsmResult(errorCode, "ngsm running fail."));
        }
    }

    /**
     * getMethod finds public methods with an (int, String) signature on the activity's runtime
     * class, including inherited ones. Any exception is printed and turned into false, so the
     * fallback still runs: that covers a missing method, an access error, or an exception thrown
     * inside the handler and wrapped in InvocationTargetException.
     */
    private boolean ShowMsgBoxFromGame(int nAbuseCode, String strAbuseMsg, String strFindName)
    {
        try
        {
            Class[] argsClass = new Class[2];
            argsClass[0] = Integer.TYPE;
            argsClass[1] = String.class;

            Class cls = m_Activity.getClass();
            Method hacking_method = cls.getMethod(strFindName, argsClass);

            hacking_method.invoke(m_Activity, new Object[]{ nAbuseCode, strAbuseMsg });
            return true;
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    private void ShowMsgBox(final String strAbuseMsg, final boolean bExit)
    {
        Log.d("ngsm_java", "[NXLOG] ShowMsgBox Log");
        // tryLock never blocks. While a dialog is pending, a new report is ignored entirely,
        // including its bExit flag.
        if(m_Lock.tryLock() == true)
        {
            m_bExit = bExit;

            m_Activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    AlertDialog.Builder builder = new AlertDialog.Builder(m_Activity);
                    Log.d("ngsm_java", "[NXLOG] builder create Log");

                    String strMsg = strAbuseMsg;
                    // An empty message is replaced with fixed text so the dialog never appears
                    // blank.
                    if(strMsg.length() == 0)
                        strMsg = "SecurityEvent";
                    // Non-cancelable, so the back key and outside taps cannot dismiss it; only OK
                    // closes it and releases the lock.
                    builder.setMessage(strMsg).setCancelable(false).setPositiveButton("OK",
                            new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int whichButton)
                                {
                                    // The exit path starts before the lock is released, so no
                                    // further dialog is shown while the process is going down.
                                    if(m_bExit == true)
                                        finishGame();
                                    // Any exception thrown by unlock is only printed.
                                    try
                                    {
                                        m_Lock.unlock();
                                    }
                                    catch (Exception e)
                                    {
                                        e.printStackTrace();
                                    }
                                }
                            });

                    AlertDialog alert = builder.show();
                }});
        }
    }

    /**
     * Brings the home screen forward with a new-task HOME intent. A background thread then waits
     * 300 ms and kills the app's own process, giving the launcher time to appear first.
     */
    private void finishGame()
    {
        Log.d("ngsm_java", "[NXLOG] finishGame Log");
        Intent intent = new Intent(Intent.ACTION_MAIN);

        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        m_Activity.startActivity(intent);

        Thread t = new Thread(new Runnable()
        {
            public void run() {
                // An interruption is only printed; the process is killed either way.
                try {Thread.sleep(300);}
                catch (InterruptedException e) {e.printStackTrace();}

                android.os.Process.killProcess(android.os.Process.myPid());
            }
        });
        t.start();
    }
}
