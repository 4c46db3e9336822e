/*
 * Loads one stored file as a queued task. When the queue calls run, the task opens the file, marks
 * itself valid and calls the handler's success callback while the stream is still open, then
 * closes the stream in every case. The handler reads the data during that callback through
 * getInputStream or getStringValue, and can poll getPercentStatus for how far the channel has
 * read. A failure to open, or any exception thrown by the success callback, ends in the failure
 * callback instead.
 */
package com.lanlevel.nxsignal.storage;

import com.lanlevel.nxsignal.logging.NxLogger;
import com.lanlevel.nxsignal.utils.NxUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.nio.channels.FileChannel;

public class NxStorageLoadTask extends NxStorageTask
{

    private final static String TAG = "NxStorageLoadTask";

    /**
     * With a null handler, run opens nothing and makes no callback.
     */
    private NxStorageLoadTaskHandler handler;
    private Object                   companionData;

    /**
     * True only between a successful open and the close in the finally block, so it reads as true
     * only inside the success callback.
     */
    private boolean  valid          = false;
    private String   value          = null;
    private float    percentRead    = 0.f;
    /**
     * Time in milliseconds of the last percent recomputation; because it starts at 0, the first
     * getPercentStatus call computes at once.
     */
    private long     lastUpdate     = 0;
    private File     fileHandle;
    private FileInputStream rawStream;
    private FileChannel     fileInfo;


    // Constructors

    NxStorageLoadTask(String aPathPrefix, String aPath, NxStorageLoadTaskHandler aHandler, Object aCompanionData)
    {
        super(StorageTaskType.LOAD, aPathPrefix, aPath);

        this.companionData = aCompanionData;
        this.handler       = aHandler;
    }


    // Instance Methods

    @Override
    public void run()
    {
        // Hands off to a synchronized method, so two threads calling run on the same task take
        // turns.
        this.forceOneRunOnObjectAtATime();
    }

    private synchronized void forceOneRunOnObjectAtATime()
    {
        if(handler != null)
        {
            try
            {
                NxLogger.verbose(TAG, "----------------------------------------" + this.getPath());
                fileHandle = new File(getPath());
                rawStream = new FileInputStream(fileHandle);
                fileInfo = rawStream.getChannel();
                valid = true;

                // The callback runs on the queue's thread before the finally block closes
                // rawStream, so the handler must finish reading here; the stream is closed as soon
                // as the callback returns.
                handler.handleSuccessfulLoadTaskCallback(this);
            }
            catch(FileNotFoundException ex)
            {
                valid = false;
                NxLogger.warn(TAG, "[forceOneRunOnObjectAtATime] " + ex.getMessage());
                this.notifyFailed();
            }
            catch(Exception ex)
            {
                // This branch also catches exceptions thrown by handleSuccessfulLoadTaskCallback,
                // so a handler that throws receives the failure callback after the success one.
                valid = false;
                NxLogger.warn(TAG, "[forceOneRunOnObjectAtATime] " + ex.getMessage());
                this.notifyFailed();
            }
            finally
            {
                if(rawStream != null)
                {
                    try
                    {
                        rawStream.close();
                        valid = false;
                    }
                    catch(IOException ex)
                    {
                        NxLogger.warn(TAG, "[forceOneRunOnObjectAtATime] " + ex.getMessage());
                    }
                }
            }
        }
    }

    /**
     * Swallows exceptions from the failure callback so they do not escape run onto the queue.
     */
    private void notifyFailed()
    {
        try
        {
            handler.handleFailedLoadTaskCallback(this);
        }
        catch(Exception ex)
        {
            NxLogger.error(TAG, "[notifyFailed] " + NxUtils.getStackTraceAsString(ex));
        }
    }

    // Accessors

    @Override
    public float getPercentStatus()
    {
        // Recomputes at most once per second and only after the file is open; between updates it
        // returns the cached fraction. For example, position 512 in a file of size 2048 gives
        // 0.25. An empty file gives 0/0, which is NaN in float math.
        if((System.currentTimeMillis() - this.lastUpdate) > 1000 && this.fileInfo != null)
        {
            try
            {
                this.percentRead = (float) this.fileInfo.position() / this.fileInfo.size();
            }
            catch(IOException ex)
            {
                NxLogger.error(TAG, "[getPercentStatus] " + NxUtils.getStackTraceAsString(ex));
            }
            this.lastUpdate = System.currentTimeMillis();
        }

        return this.percentRead;
    }

    public String getStringValue(String aEncodingName)
    {
        // Reads the whole stream on the first call and caches the text; later calls return the
        // cached text whatever encoding they pass. A null result is not cached, so the next call
        // reads again.
        if(this.value == null)
        {
            this.value = this.getStringFromFile(aEncodingName);
        }
        return this.value;
    }

    /**
     * Returns the live stream, which is open only during the success callback.
     */
    public InputStream getInputStream()
    {
        return rawStream;
    }

    private String getStringFromFile(String aEncodingName)
    {
        // Lines are joined without their line breaks because readLine strips them; any read error
        // gives null.
        String              result = null;

        try
        {
            InputStreamReader fileReader = ((aEncodingName == null) ? new InputStreamReader(rawStream) : new InputStreamReader(rawStream, aEncodingName));
            BufferedReader fileBuffer = new BufferedReader(fileReader);
            StringBuilder resultBuffer = new StringBuilder();
            String line;

            while((line = fileBuffer.readLine()) != null)
            {
                resultBuffer.append(line);
            }
            result = resultBuffer.toString();
        }
        catch(UnsupportedEncodingException e)
        {
            NxLogger.error(TAG, "[getStringFromFile] " + e.getMessage());
            result = null;
        }
        catch(FileNotFoundException e)
        {
            NxLogger.error(TAG, "[getStringFromFile] " + e.getMessage());
            result = null;
        }
        catch(IOException e)
        {
            NxLogger.error(TAG, "[getStringFromFile] " + e.getMessage());
            result = null;
        }

        return result;
    }

    public boolean isValid()
    {
        return valid;
    }

    public Object getCompanionData()
    {
        return companionData;
    }

}
