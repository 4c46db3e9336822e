/*
 * Keeps files under the app's private files directory, each named by joining one fixed prefix with
 * a name the caller supplies. saveToFile and loadFromFile queue tasks on one serial dispatch queue
 * and hand back their status, while fileExists, loadStringFromFile and deleteFile act at once on
 * the caller's thread. setup must succeed with an Activity first, because it sets the path prefix
 * that every other method builds on. streamFile only builds a save task and hands it to an HTTP
 * file streamer instead of queueing it.
 */
package com.lanlevel.nxsignal.storage;

import android.app.Activity;
import android.content.Context;

import com.lanlevel.nxsignal.logging.NxLogger;
import com.lanlevel.nxsignal.networking.NxHttpService;
import com.lanlevel.nxsignal.queue.DispatchQueue;
import com.lanlevel.nxsignal.queue.NxTaskStatus;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

/**
 * This class is used to store every kind of information on the disk.
 */
public class NxStorage
{
    private final static String TAG = "NxStorage";

    /**
     * Fixed last part of the prefix; getStorageFilePath appends file names to it after a dot.
     */
    public final static String STORAGE_FILE_PATH = "NxStorage";

    private final static String DISPATCH_QUEUE_NAME = "io.Nexon.Storage.Queue";
    private static NxStorage sharedInstance = null;
    /**
     * Set by setup to <filesDir>/NxStorage, and null until then.
     */
    private String pathOfStorageFile;
    private boolean isSetup = false;
    private DispatchQueue internalQueue = null;


    // Accessors

    /**
     * Returns the singleton shared instance of this class.
     * This needs to be setup before anything will work.
     *
     * @return  A NxStorage.
     * @see     #setup(android.app.Activity)
     */
    public static synchronized NxStorage getInstance()
    {
        if(sharedInstance == null)
        {
            sharedInstance = new NxStorage();
        }
        return sharedInstance;
    }

    public static String appendPathComponent(String aPathA, String aPathB)
    {
        // Plain concatenation with one slash: for example, "/d" and "NxStorage" give
        // "/d/NxStorage".
        return aPathA + "/" + aPathB;
    }

    private  NxStorage()
    {
        // The queue is SERIAL, so queued save and load tasks run one after another in the order
        // they were added. It is unpaused here so it can start draining tasks.
        this.internalQueue = DispatchQueue.getQueueWithKey(NxStorage.DISPATCH_QUEUE_NAME, DispatchQueue.DrainStrategy.SERIAL);
        this.internalQueue.setPauseState(false);
    }

    // Methods

    public synchronized boolean setup(Activity mainActivity)
    {
        // After a successful setup, later calls return true without recomputing the prefix.
        if(!this.isSetup)
        {
            try
            {
                Context applicationContext = mainActivity.getApplicationContext();
                if(applicationContext != null)
                {
                    File userPrivatePath = applicationContext.getFilesDir();
                    // For example, if getFilesDir() is D, the prefix becomes D/NxStorage.
                    this.pathOfStorageFile = NxStorage.appendPathComponent(userPrivatePath.getPath(), NxStorage.STORAGE_FILE_PATH);
                    this.isSetup = true;
                }
            }
            catch(Exception ex)
            {
                NxLogger.error(TAG, "[setup] Failed to setup storage: %s", ex.getMessage());
                this.isSetup = false;
            }
        }
        return this.isSetup;
    }

    public NxTaskStatus saveToFile(String aPath, NxStorageSaveTaskHandler aHandler)
    {
        // The task receives the prefix and aPath separately. It is returned as an NxTaskStatus so
        // the caller can follow its progress while the queue runs it later.
        NxStorageTask result = new NxStorageSaveTask(this.pathOfStorageFile, aPath, aHandler);
        this.internalQueue.add(result);
        return result;
    }

    public NxTaskStatus loadFromFile(String aPath, NxStorageLoadTaskHandler aHandler, Object aCompanionData)
    {
        // aCompanionData is not read here; it stays on the task so the handler can fetch it back
        // through getCompanionData.
        NxStorageTask result = new NxStorageLoadTask(this.pathOfStorageFile, aPath, aHandler, aCompanionData);
        this.internalQueue.add(result);
        return result;
    }

    public void streamFile(NxHttpService.FileStreamer aHttpHandler)
    {
        // This task is not added to the internal queue; the streamer receives it and decides when
        // it runs.
        NxStorageTask fileSaver = new NxStorageSaveTask(this.pathOfStorageFile, aHttpHandler.getSavePath(), aHttpHandler);
        aHttpHandler.setStorageTask(fileSaver);
    }

    public String getStorageFilePath(String aPath)
    {
        // Joins with a dot, not a slash: with prefix D/NxStorage, "cfg.json" maps to
        // D/NxStorage.cfg.json, a file that sits directly in the files directory.
        return (this.pathOfStorageFile + "." + aPath);
    }

    public boolean fileExists(String aFilePath)
    {
        File fileHandle = new File(this.getStorageFilePath(aFilePath));
        return fileHandle.exists();
    }

    /**
     * Decodes the file contents into a String at the specified character encoding.
     *
     * @param aFilePath
     * @param aEncodingName
     * @return  result
     */
    public String loadStringFromFile(String aFilePath, String aEncodingName)
    {
        // Reads on the calling thread without going through the queue. readLine strips line
        // breaks, so a file holding "a\nb" comes back as "ab". Any failure is logged and null is
        // returned. A null encoding name uses the platform default charset.
        String              result      = null;
        FileInputStream     fileStream  = null;

        try
        {
            File fileHandle = new File(this.getStorageFilePath(aFilePath));
            fileStream = new FileInputStream(fileHandle);

            InputStreamReader fileReader = ((aEncodingName == null) ? new InputStreamReader(fileStream) : new InputStreamReader(fileStream, aEncodingName));
            BufferedReader    fileBuffer = new BufferedReader(fileReader);
            StringBuilder     resultBuffer = new StringBuilder();
            String            line;

            while((line = fileBuffer.readLine()) != null)
            {
                resultBuffer.append(line);
            }

            result = resultBuffer.toString();
        }
        catch(FileNotFoundException ex)
        {
            NxLogger.warn(TAG, "[loadJSONObjectFromFile] " + ex.getMessage());
        }
        catch(UnsupportedEncodingException ex)
        {
            NxLogger.error(TAG, "[loadJSONObjectFromFile] " + ex.getMessage());
        }
        catch(Exception ex)
        {
            NxLogger.warn(TAG, "[loadJSONObjectFromFile] " + ex.getMessage());
        }
        finally
        {
            // Closes the underlying stream whether or not reading succeeded; closing it also
            // releases the readers wrapped around it.
            if(fileStream != null)
            {
                try
                {
                    fileStream.close();
                }
                catch(IOException ex)
                {
                    NxLogger.warn(TAG, "[loadJSONObjectFromFile] " + ex.getMessage());
                }
            }
        }

        return result;
    }

    /**
     * Delete a local stored file without queueing.
     *
     * @param aFilePath
     * @return  true if the file was deleted
     */
    public boolean deleteFile(String aFilePath)
    {
        // Runs at once on the caller's thread, so it can overlap a queued save or load of the same
        // file. File.delete returns false both when the file is missing and when deletion fails.
        String logFilePath = this.getStorageFilePath(aFilePath);
        NxLogger.info(TAG, "[deleteFile] Attempting to delete file: %s", logFilePath);
        File fileHandle = new File(this.getStorageFilePath(aFilePath));
        boolean deleteResult = fileHandle.delete();
        if(deleteResult)
        {
            NxLogger.info(TAG, "[deleteFile] File %s succesfully deleted.", logFilePath);
        }
        else
        {
            NxLogger.error(TAG, "[deleteFile] File %s could not be deleted.", logFilePath);
        }
        return deleteResult;
    }


}
