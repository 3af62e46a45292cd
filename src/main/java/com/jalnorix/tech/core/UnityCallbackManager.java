/*
 * Passes objects from Java to Unity scripts by id. The object is parked in a concurrent map under
 * a string id, and only the id goes through UnitySendMessage. The script hands the id back to
 * recoverData, which removes the object and returns the id to the pool. Ids come from released
 * ones first, otherwise from a counter, and one lazily created instance is shared by all threads.
 */
package com.jalnorix.tech.core;

import com.unity3d.player.UnityPlayer;

import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class UnityCallbackManager {

    private Queue<String> mIdPool;
    private ConcurrentMap<String, Object> mCallbackData;
    private AtomicInteger mNextId;

    private static class InstanceHolder {
        public static final UnityCallbackManager INSTANCE = new UnityCallbackManager();
    }

    public static UnityCallbackManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private UnityCallbackManager() {
        mIdPool = new ConcurrentLinkedQueue<>();
        mCallbackData = new ConcurrentHashMap<>();
        mNextId = new AtomicInteger(0);
    }

    public String acquireNewId() {
        String id = mIdPool.poll();
        // On a fresh manager the first two calls give "0" and "1"; after releaseId("0") the next
        // call gives "0" again.
        return id == null ? Integer.toString(mNextId.getAndIncrement()) : id;
    }

    public void releaseId(String id) {
        if (id == null) {
            return;
        }

        mCallbackData.remove(id);
        mIdPool.add(id);
    }

    public void notifyUnityObject(String goName,
                                  String funcName,
                                  String id,
                                  Object data) {
        // Data is stored only when both id and data are present, but the message is sent either
        // way.
        if (!(id == null || data == null)) {
            mCallbackData.put(id, data);
        }

        UnityPlayer.UnitySendMessage(
                goName,
                funcName,
                id == null ? "" : id);
    }

    public String notifyUnityObject(String goName,
                                  String funcName,
                                  Object data) {
        // An id is taken only when there is data to park; otherwise null is returned.
        String id = data != null ? acquireNewId() : null;
        notifyUnityObject(goName, funcName, id, data);
        return id;
    }

    public void notifyUnityObject(String goName,
                                  String funcName,
                                  String data) {
        UnityPlayer.UnitySendMessage(
                goName,
                funcName,
                data == null ? "" : data);
    }

    public Object recoverData(String id) {
        if (id == null) {
            return null;
        }

        Object res = mCallbackData.remove(id);
        releaseId(id);

        return res;
    }
}
