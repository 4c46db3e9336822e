/*
 * Wraps one private SharedPreferences file named NxPersistentStorage behind a lazily created
 * process-wide instance, giving typed put, get, has, remove and clear calls on string keys. setup
 * must be called once with an Activity before any of these do anything: it fetches the preferences
 * through the application context and sets the isSetup flag that every other method checks first.
 * Writes go through a fresh editor per call and apply(), so each put is committed on its own.
 * Reads fall back to fixed defaults, so a caller that must tell a stored zero or false from a
 * missing key should call has first.
 */
package com.lanlevel.nxsignal.storage;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.lanlevel.nxsignal.logging.NxLogger;

import java.util.Set;

/**
 * Singleton class used to store differents pieces of data in the shared preferences of the device.
 */
public class NxPersistentStorage
{

    /**
     * Log tag passed to every NxLogger call in this class.
     */
    private final static String TAG = "NxPersistentStorage";

    /**
     * Name of the preferences file opened in setup. Changing it points the app at a new, empty
     * preferences file and leaves values stored under the old name where they are.
     */
    public final static String PERSISTENT_STORAGE_NAME = "NxPersistentStorage";
    /**
     * Created on the first getInstance call and never replaced, so all callers share one
     * preferences handle and one isSetup flag.
     */
    private static NxPersistentStorage sharedInstance = null;


    // Accessors

    /**
     * Returns the singleton shared instance of this class.
     * This needs to be setup before anything will work.
     *
     * @return  A NxPersistentStorage.
     * @see     #setup(android.app.Activity)
     */
    public static synchronized NxPersistentStorage getInstance()
    {
        // getInstance is synchronized, so two threads calling it at once cannot each create their
        // own instance.
        if(sharedInstance == null)
        {
            sharedInstance = new NxPersistentStorage();
        }
        return sharedInstance;
    }

    /**
     * Private so that the only instance comes from getInstance.
     */
    private NxPersistentStorage()
    {
    }


    // Instance Properties

    SharedPreferences sharedPreferences = null;
    /**
     * Becomes true only after setup has obtained the preferences. Each read and write method tests
     * it first; when it is false, writes log a warning and do nothing, and reads return their
     * default.
     */
    boolean           isSetup           = false;


    // Methods

    public synchronized boolean setup(Activity mainActivity)
    {
        // Once setup has succeeded, later calls skip straight to returning true, so calling setup
        // again from another Activity does not reopen or replace the preferences.
        if(!isSetup)
        {
            try
            {
                Context applicationContext = mainActivity.getApplicationContext();
                // If the application context is null, isSetup stays false and setup returns false,
                // so a later call can try again.
                if(applicationContext != null)
                {
                    // MODE_PRIVATE keeps the file readable only by this app.
                    sharedPreferences = applicationContext.getSharedPreferences(PERSISTENT_STORAGE_NAME, Context.MODE_PRIVATE);
                    this.isSetup = true;
                }
            }
            catch(Exception ex)
            {
                // Any exception, including a NullPointerException from a null mainActivity, is
                // logged and turned into a false return rather than thrown to the caller.
                NxLogger.error(TAG, "[setup] Failed to setup persistent storage: %s", ex.getMessage());
                this.isSetup = false;
            }
        }

        // Returns the state after this call, so true means the storage is ready to use.
        return this.isSetup;
    }

    public boolean isSetup()
    {
        return this.isSetup;
    }

    public boolean has(String property)
    {
        // Returns false instead of throwing when storage is not set up or property is null;
        // otherwise reports whether the key holds a value of any type.
        return (this.isSetup && this.sharedPreferences != null && property != null) ? this.sharedPreferences.contains(property) : false;
    }


    // Instance Methods

    public void putString(String property, String value)
    {
        // Each put method follows the same shape: check isSetup, check the preferences handle,
        // then write through its own editor. When either check fails, the value is dropped with
        // only a warning in the log, and the caller gets no other signal that nothing was stored.
        if(this.isSetup)
        {
            if(this.sharedPreferences != null)
            {
                // A new editor per call means each put is applied on its own, so several puts in a
                // row each schedule their own write instead of one batched write.
                SharedPreferences.Editor editor = this.sharedPreferences.edit();
                // A null value stores nothing: SharedPreferences treats putString with null the
                // same as removing the key.
                editor.putString(property, value);
                // apply() updates the in-memory preferences at once and writes to disk in the
                // background, so a get right after this sees the new value even before the disk
                // write finishes.
                editor.apply();

                NxLogger.verbose(TAG, "[putString] Value stored in persistent storage: " + property + " => " + value);
            }
            else
            {
                NxLogger.warn(TAG, "[putString] Failed to store value in persistent storage (sharedPreferences = null)");
            }
        }
        else
        {
            NxLogger.warn(TAG, "[putString] Failed to store value in persistent storage (isSetup = false)");
        }
    }


    /**
     * Same flow as putString, for a set of strings. Callers should not rely on the set keeping any
     * order when it is read back.
     */
    public void putStringSet(String property, Set<String> value)
    {
        if(this.isSetup)
        {
            if(this.sharedPreferences != null)
            {
                SharedPreferences.Editor editor = this.sharedPreferences.edit();
                editor.putStringSet(property, value);
                editor.apply();

                NxLogger.verbose(TAG, "[putStringSet] Value stored in persistent storage: " + property + " => " + value);
            }
            else
            {
                NxLogger.warn(TAG, "[putStringSet] Failed to store value in persistent storage (sharedPreferences = null)");
            }
        }
        else
        {
            NxLogger.warn(TAG, "[putStringSet] Failed to store value in persistent storage (isSetup = false)");
        }
    }


    /**
     * Same flow as putString. A key stored with putInt must be read with getInt, because reading
     * it with another typed getter such as getLong throws ClassCastException inside
     * SharedPreferences.
     */
    public void putInt(String property, int value)
    {
        if(this.isSetup)
        {
            if(this.sharedPreferences != null)
            {
                SharedPreferences.Editor editor = this.sharedPreferences.edit();
                editor.putInt(property, value);
                editor.apply();

                NxLogger.verbose(TAG, "[putInt] Value stored in persistent storage: " + property + " => " + value);
            }
            else
            {
                NxLogger.warn(TAG, "[putInt] Failed to store value in persistent storage (sharedPreferences = null)");
            }
        }
        else
        {
            NxLogger.warn(TAG, "[putInt] Failed to store value in persistent storage (isSetup = false)");
        }
    }

    /**
     * Same flow as putString, for a boolean value; pair it with getBoolean.
     */
    public void putBoolean(String property, boolean value)
    {
        if(this.isSetup)
        {
            if(this.sharedPreferences != null)
            {
                SharedPreferences.Editor editor = this.sharedPreferences.edit();
                editor.putBoolean(property, value);
                editor.apply();

                NxLogger.verbose(TAG, "[putBoolean] Value stored in persistent storage: " + property + " => " + value);
            }
            else
            {
                NxLogger.warn(TAG, "[putBoolean] Failed to store value in persistent storage (sharedPreferences = null)");
            }
        }
        else
        {
            NxLogger.warn(TAG, "[putBoolean] Failed to store value in persistent storage (isSetup = false)");
        }
    }


    /**
     * Same flow as putString, for a long value; pair it with getLong.
     */
    public void putLong(String property, long value)
    {
        if(this.isSetup)
        {
            if(this.sharedPreferences != null)
            {
                SharedPreferences.Editor editor = this.sharedPreferences.edit();
                editor.putLong(property, value);
                editor.apply();

                NxLogger.verbose(TAG, "[putLong] Value stored in persistent storage: " + property + " => " + value);
            }
            else
            {
                NxLogger.warn(TAG, "[putLong] Failed to store value in persistent storage (sharedPreferences = null)");
            }
        }
        else
        {
            NxLogger.warn(TAG, "[putLong] Failed to store value in persistent storage (isSetup = false)");
        }
    }

    /**
     * Same flow as putString, for a float value; pair it with getFloat.
     */
    public void putFloat(String property, float value)
    {
        if(this.isSetup)
        {
            if(this.sharedPreferences != null)
            {
                SharedPreferences.Editor editor = this.sharedPreferences.edit();
                editor.putFloat(property, value);
                editor.apply();

                NxLogger.verbose(TAG, "[putFloat] Value stored in persistent storage: " + property + " => " + value);
            }
            else
            {
                NxLogger.warn(TAG, "[putFloat] Failed to store value in persistent storage (sharedPreferences = null)");
            }
        }
        else
        {
            NxLogger.warn(TAG, "[putFloat] Failed to store value in persistent storage (isSetup = false)");
        }
    }


    /**
     * Removing a key that is absent raises no error; the change is still applied and the removal
     * is logged.
     */
    public void remove(String property)
    {
        if(this.isSetup)
        {
            if(this.sharedPreferences != null)
            {
                SharedPreferences.Editor editor = this.sharedPreferences.edit();
                editor.remove(property);
                editor.apply();
                NxLogger.verbose(TAG, "[remove] Value removed from persistent storage: " + property);
            }
            else
            {
                NxLogger.warn(TAG, "[remove] Failed to remove value from persistent storage (sharedPreferences = null)");
            }
        }
        else
        {
            NxLogger.warn(TAG, "[remove] Failed to remove value from persistent storage (isSetup = false)");
        }
    }

    /**
     * Empties every key in the shared NxPersistentStorage file, not only the keys written by one
     * caller, because all callers use the single instance.
     */
    public void clear()
    {
        if(this.isSetup)
        {
            if(this.sharedPreferences != null)
            {
                SharedPreferences.Editor editor = this.sharedPreferences.edit();
                editor.clear();
                editor.apply();
                NxLogger.verbose(TAG, "[clear] Persistent storage cleared.");
            }
            else
            {
                NxLogger.warn(TAG, "[clear] Failed to clear persistent storage (sharedPreferences = null)");
            }
        }
        else
        {
            NxLogger.warn(TAG, "[clear] Failed to clear persistent storage (isSetup = false)");
        }
    }


    public String getString(String property)
    {
        // Returns null when storage is not set up, when the key is missing, or when nothing is
        // stored under it, so a null result alone does not say which case applied.
        String value = null;

        if(this.isSetup)
        {
            if(this.sharedPreferences != null)
            {
                value = this.sharedPreferences.getString(property, null);
                NxLogger.verbose(TAG, "[getString] Value returned for key " + property + " : " + value);
            }
            else
            {
                NxLogger.warn(TAG, "[getString] Failed to get string value (sharedPreferences = null)");
            }
        }
        else
        {
            NxLogger.warn(TAG, "[getString] Failed to get string value (isSetup = false)");
        }

        return value;
    }

    public Set<String> getStringSet(String property)
    {
        // Returns null both before setup and when no set is stored under the key.
        Set<String> value = null;

        if(this.isSetup)
        {
            if(this.sharedPreferences != null)
            {
                value = this.sharedPreferences.getStringSet(property, null);
                NxLogger.verbose(TAG, "[getStringSet] Value returned for key " + property + " : " + value);
            }
            else
            {
                NxLogger.warn(TAG, "[getStringSet] Failed to get value (sharedPreferences = null)");
            }
        }
        else
        {
            NxLogger.warn(TAG, "[getStringSet] Failed to get value (isSetup = false)");
        }

        return value;
    }

    public int getInt(String property)
    {
        // Falls back to 0 both before setup and when the key is missing; a caller that stores 0 on
        // purpose needs has to tell these cases apart.
        int value = 0;

        if(this.isSetup)
        {
            if(this.sharedPreferences != null)
            {
                value = this.sharedPreferences.getInt(property, 0);
                NxLogger.verbose(TAG, "[getInt] Value returned for key " + property + " : " + value);
            }
            else
            {
                NxLogger.warn(TAG, "[getInt] Failed to get value (sharedPreferences = null)");
            }
        }
        else
        {
            NxLogger.warn(TAG, "[getInt] Failed to get value (isSetup = false)");
        }

        return value;
    }


    public boolean getBoolean(String property)
    {
        // Returns false for a missing key or before setup, the same result as a stored false.
        boolean value = false;

        if(this.isSetup)
        {
            if(this.sharedPreferences != null)
            {
                value = this.sharedPreferences.getBoolean(property, false);
                NxLogger.verbose(TAG, "[getBoolean] Value returned for key " + property + " : " + value);
            }
            else
            {
                NxLogger.warn(TAG, "[getBoolean] Failed to get value (sharedPreferences = null)");
            }
        }
        else
        {
            NxLogger.warn(TAG, "[getBoolean] Failed to get value (isSetup = false)");
        }

        return value;
    }


    public float getFloat(String property)
    {
        // Returns 0.0f for a missing key or before setup.
        float value = 0.0f;

        if(this.isSetup)
        {
            if(this.sharedPreferences != null)
            {
                value = this.sharedPreferences.getFloat(property, 0.0f);
                NxLogger.verbose(TAG, "[getFloat] Value returned for key " + property + " : " + value);
            }
            else
            {
                NxLogger.warn(TAG, "[getFloat] Failed to get value (sharedPreferences = null)");
            }
        }
        else
        {
            NxLogger.warn(TAG, "[getFloat] Failed to get value (isSetup = false)");
        }

        return value;
    }

    public long getLong(String property)
    {
        // Returns 0 for a missing key or before setup. A key written by putInt must not be read
        // here: the typed getter throws on a type mismatch, and nothing in this method catches
        // that.
        long value = 0l;

        if(this.isSetup)
        {
            if(this.sharedPreferences != null)
            {
                value = this.sharedPreferences.getLong(property, 0l);
                NxLogger.verbose(TAG, "[getLong] Value returned for key " + property + " : " + value);
            }
            else
            {
                NxLogger.warn(TAG, "[getLong] Failed to get value (sharedPreferences = null)");
            }
        }
        else
        {
            NxLogger.warn(TAG, "[getLong] Failed to get value (isSetup = false)");
        }

        return value;
    }

}
