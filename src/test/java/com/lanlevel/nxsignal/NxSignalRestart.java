package com.lanlevel.nxsignal;

import com.lanlevel.nxsignal.adapters.NxAdapterSignal;
import com.lanlevel.nxsignal.config.NxConfigurationManager;
import com.lanlevel.nxsignal.event.NxSDKGeneratedValues;
import com.lanlevel.nxsignal.queue.DispatchQueue;
import com.lanlevel.nxsignal.storage.NxPersistentStorage;
import com.lanlevel.nxsignal.storage.NxStorage;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

/**
 * Test helper: forgets the analytics module's process-wide state (its singletons and queues), as
 * a new process would start; stored files and preferences stay. Tests share
 * one JVM, so each starts from here.
 */
public final class NxSignalRestart {

    @SuppressWarnings("unchecked")
    public static void restart() throws Exception {
        // A batch still on its way would be answered into the next run's storage: let it land.
        NxActivityManager manager = (NxActivityManager) field(NxActivityManager.class, "sharedInstance").get(null);
        // With no manager, nothing was started and no batch can be in flight.
        Object adapter = manager == null ? null : field(NxActivityManager.class, "adapterSignal").get(manager);
        if (adapter != null) {
            List<?> inFlight = (List<?>) field(NxAdapterSignal.class, "inFlight").get(adapter);
            if (!inFlight.isEmpty()) {
                // Waits at most 10 seconds; after that the reset goes ahead even with batches
                // still pending.
                long deadline = System.currentTimeMillis() + 10000;
                while (!inFlight.isEmpty() && System.currentTimeMillis() < deadline) {
                    Thread.sleep(10);
                }
                // There is no signal for the save that follows an answer, so a fixed pause is
                // used.
                Thread.sleep(100); // the answer's save
            }
        }

        Map<String, DispatchQueue> queues = (Map<String, DispatchQueue>) field(DispatchQueue.class, "queues").get(null);
        // Each queue is paused before it is cleared, so nothing left in it starts while the map is
        // emptied.
        synchronized (queues) {
            for (DispatchQueue queue : queues.values()) {
                queue.setPauseState(true);
                queue.clear();
            }
            queues.clear();
        }
        field(NxSignal.class, "started").set(null, false);
        // Every class here must keep a static field named sharedInstance; a rename fails here with
        // NoSuchFieldException.
        Class<?>[] singletons = {NxActivityManager.class, NxSDKGeneratedValues.class, NxConfigurationManager.class,
                NxStorage.class, NxPersistentStorage.class};
        for (Class<?> singleton : singletons) {
            field(singleton, "sharedInstance").set(null, null);
        }
    }

    private static Field field(Class<?> owner, String name) throws NoSuchFieldException {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
