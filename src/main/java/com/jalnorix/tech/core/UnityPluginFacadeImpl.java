/*
 * Keeps at most one result processor per class and survives activity recreation through
 * parcelling. Registration builds a processor with its no-argument constructor once, then returns
 * that same object. processActivityResult offers each result to the stored processors until one
 * claims it. The parcel constructor re-keys processors by their runtime class, which matches the
 * registration key because newInstance builds exactly that class.
 */
package com.jalnorix.tech.core;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

public class UnityPluginFacadeImpl implements Parcelable {

    public static final String PARCEL_ID = "com.jalnorix.tech.core.UnityPluginFacadeImpl";

    private ConcurrentHashMap<Class<? extends PluginActivityResultProcessor>, PluginActivityResultProcessor> mInstances;

    public static final Parcelable.Creator<UnityPluginFacadeImpl> CREATOR
            = new Parcelable.Creator<UnityPluginFacadeImpl>() {

        public UnityPluginFacadeImpl createFromParcel(Parcel in) {
            return new UnityPluginFacadeImpl(in);
        }

        public UnityPluginFacadeImpl[] newArray(int size) {
            return new UnityPluginFacadeImpl[size];
        }
    };

    public UnityPluginFacadeImpl() {
        mInstances = new ConcurrentHashMap<>();
    }

    private UnityPluginFacadeImpl(Parcel in) {
        mInstances = new ConcurrentHashMap<>();

        ArrayList<PluginActivityResultProcessor> itemsToAdd = new ArrayList<>();

        // The context class loader is used so the processor classes can be found while rebuilding
        // them.
        in.readList(itemsToAdd, Thread.currentThread().getContextClassLoader());

        for (PluginActivityResultProcessor item : itemsToAdd) {
            mInstances.put(item.getClass(), item);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        ArrayList<PluginActivityResultProcessor> itemsToWrite = new ArrayList<>(mInstances.size());
        itemsToWrite.addAll(mInstances.values());

        out.writeList(itemsToWrite);
    }

    public boolean processActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // ConcurrentHashMap iteration order is unspecified, so when two processors would both
        // claim a request, which one gets it is not fixed.
        for (PluginActivityResultProcessor instance : mInstances.values()) {
            if (instance.processResult(activity, requestCode, resultCode, data)) {
                return true;
            }
        }

        return false;
    }

    public <T extends PluginActivityResultProcessor> T registerActivityResultProcessor(Class<T> processorClass) {
        if (processorClass == null) {
            throw new NullPointerException("processorClass shouldn't be empty");
        }

        T instance = (T)mInstances.get(processorClass);
        if (instance == null) {
            T newInstance = null;
            try {
                newInstance = processorClass.newInstance();
            } catch (InstantiationException | IllegalAccessException e) {
                // A class without an accessible no-argument constructor yields null, since
                // instance is still null here.
                return instance;
            }

            // When two registrations of the same class race, putIfAbsent keeps the first stored
            // object; the other caller discards its new one and returns that.
            instance = (T)mInstances.putIfAbsent(processorClass, newInstance);
            if (instance == null) {
                instance = newInstance;
            }
        }

        return instance;
    }
}
