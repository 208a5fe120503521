/*
 * Keeps a static map from each Activity instance to one Listener and passes resume and pause
 * events to it. registerLifeCycle attaches an IpuLifeCycleCallback to the Application. resume and
 * pause do nothing for an activity without an entry. An entry keeps its Activity in the map until
 * removeListner is called for it.
 */
package com.ai.ipu.mobile.common.lifecycle;

import android.app.Activity;
import android.app.Application;

import java.util.HashMap;
import java.util.Map;

/**
 * 生命周期管理器，管理已注册to {@link Application#registerActivityLifecycleCallbacks} 的{@link #listenerMap}
 * 
 *
 */
public class LifeCycleManger {
    
    public interface Listener {
        /**
         * 返回到Activity时触发
         * @param a
         */
        void onResumeEvent(Activity a);
        
        /**
         * 离开Activity时触发
         * @param a
         */
        void onPauseEvent(Activity a);
    }
    
    // 存储Activity所对应的Listener
    private static Map<Activity, Listener> listenerMap = new HashMap<Activity, Listener>();
    
    public static void createListener(Activity a, Listener listener) {
        // A second call for the same activity replaces its earlier listener.
        listenerMap.put(a, listener);
    }
    
    public static Listener removeListner(Activity a) {
        return listenerMap.remove(a);
    }
    
    public static void registerLifeCycle(Application application, IpuLifeCycleCallback cb) {
        application.registerActivityLifecycleCallbacks(cb);
    }
    
    static void create(Activity a, Listener listener) {
        createListener(a, listener);
    }
    
    public static void resume(Activity a) {
        Listener l = listenerMap.get(a);
        if (l != null) {
            l.onResumeEvent(a);
        }
    }
    
    public static void pause(Activity a) {
        Listener l = listenerMap.get(a);
        if (l != null) {
            l.onPauseEvent(a);
        }
    }
    
}
