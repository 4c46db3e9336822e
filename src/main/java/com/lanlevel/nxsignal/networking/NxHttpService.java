package com.lanlevel.nxsignal.networking;

import com.lanlevel.nxsignal.storage.NxStorageSaveTaskHandler;
import com.lanlevel.nxsignal.storage.NxStorageTask;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Sends the module's HTTP requests on background threads and reports each to its handler.
 */
public class NxHttpService {

    /**
     * A download whose body NxStorage.streamFile saves to a stored file.
     */
    public interface FileStreamer extends NxStorageSaveTaskHandler {
        String getSavePath();

        void setStorageTask(NxStorageTask task);
    }

    /**
     * Made on first use, in getInstance, under the class lock.
     */
    private static NxHttpService sharedInstance = null;

    /**
     * A cached pool runs each request on an idle or new thread, so sends run in parallel and may
     * finish in any order. Daemon threads do not hold the process open.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "NxHttpService");
            thread.setDaemon(true);
            return thread;
        }
    });

    public static synchronized NxHttpService getInstance() {
        if (sharedInstance == null) {
            sharedInstance = new NxHttpService();
        }
        return sharedInstance;
    }

    private NxHttpService() {
    }

    /**
     * POSTs the JSON body to the URL in the background; the handler gets the task, which carries
     * the companion data, when it ends.
     */
    public NxHttpTask sendPostJson(String url, String jsonBody, NxHttpTaskHandler handler, Object companionData) {
        NxHttpTask task = new NxHttpTask(url, jsonBody, handler, companionData);
        // This returns before the request runs. The handler is called later on the pool thread.
        executor.execute(task);
        return task;
    }
}
