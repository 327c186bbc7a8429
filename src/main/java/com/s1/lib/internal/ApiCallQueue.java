/*
 * Stores reflective method calls in a list until excuteApi posts a message to a Handler on the
 * main looper, which then invokes every stored call on the main thread in the order it was added
 * and drops it. Callers record the class, receiver, method name, parameter types and arguments
 * through enqueueApi. Before adding, they can call hasQueuedApi to avoid enqueuing the same call
 * twice.
 */
package com.s1.lib.internal;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.s1.lib.utils.LogUtil;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

/**
 * Queues api calls and executes them later on the main thread.
 */
public class ApiCallQueue {

    /**
     * One pending call: object is the receiver, and classes must match the declared parameter
     * types exactly for the lookup to succeed.
     */
    static class Methods {
        String method;
        Object[] params;
        Class<?> apiClass;
        Class<?>[] classes;
        Object object;
    }

    private static ApiCallQueue sQueue = new ApiCallQueue();

    public static ApiCallQueue getDefault() {
        return sQueue;
    }

    private Handler mPrivateHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {

            // The size is read before the loop, so calls enqueued by the invoked methods
            // themselves land past it and wait for the next excuteApi.
            int size = mMethods.size();
            ArrayList<Methods> tempList = new ArrayList<Methods>();
            for (int i = 0; i < size; i++) {
                Methods ms = mMethods.get(i);
                invoke(ms);
                tempList.add(ms);
            }

            // Removes by identity, since Methods does not override equals, so only the entries
            // just run leave the list.
            for (int j = 0; j < tempList.size(); j++) {
                mMethods.remove(tempList.get(j));
            }

        }

    };

    private ArrayList<Methods> mMethods = new ArrayList<Methods>();

    private void invoke(Methods ms) {
        try {
            // getDeclaredMethod sees only methods declared on apiClass itself, not inherited ones;
            // a failed lookup or call is logged and the loop moves on to the next entry.
            Method m = ms.apiClass.getDeclaredMethod(ms.method, ms.classes);
            m.invoke(ms.object, ms.params);
        } catch (Exception e) {
            Log.e("ApiCallQueue", "call " + ms.method + " failed--------------");
            e.printStackTrace();
        }
    }

    /**
     * The method has already queued
     * 
     * @param apiClass
     * @param object
     * @param method
     * @param classes
     * @return
     */
    public boolean hasQueuedApi(Class<?> apiClass, Object object, String method, Class<?>[] classes) {
        Iterator<Methods> iterator = mMethods.iterator();

        while (iterator.hasNext()) {
            Methods queued = iterator.next();
            // The receiver is matched by identity and the parameter types element by element, so
            // an equal but distinct receiver counts as a different call.
            if (queued.apiClass.equals(apiClass) && queued.method.equals(method) && Arrays.equals(queued.classes, classes) && object == queued.object) {
                return true;
            }
        }
        return false;
    }

    /**
     * Enqueue the method of api class
     */
    public void enqueueApi(Class<?> apiClass, Object object, String method, Class<?>[] classes, Object[] params) {
        Methods ms = new Methods();
        ms.method = method;
        ms.params = params;
        ms.apiClass = apiClass;
        ms.classes = classes;
        ms.object = object;

        mMethods.add(ms);

        LogUtil.d("ApiCallQueue", "clazz:" + apiClass + "  methodName:" + method);
    }

    public void excuteApi() {
        // The message's what value is never read; repeated calls post several messages, and the
        // later ones find the list already empty.
        mPrivateHandler.sendEmptyMessage(0);
    }

}
