/*
 * Holds detached React root views in insertion order so that a later screen can take back the view
 * for the same page action instead of building a new one.
 */
package com.ai.ipu.mobile.rn.view;

import java.util.ArrayList;
import java.util.List;

public class ReactViewCacheManager {

    private final static int SIZE = 8;

    private static List<IpuReactRootView> sCaches = new ArrayList<>(SIZE);

    public static void cacheView(IpuReactRootView view) {
        sCaches.add(view);
        // The size check runs after adding, so the eighth view evicts and unmounts the oldest one,
        // and at most seven stay cached.
        if (sCaches.size() == SIZE) {
            //移除最早的缓存
            IpuReactRootView earlierRootView = sCaches.remove(0);
            earlierRootView.unmountReactApplication();
        }
    }

    public static IpuReactRootView getView(String pageAction) {
        for (IpuReactRootView view : sCaches) {
            if (view.getPageAction()
                    .equals(pageAction)) {
                //移除并返回缓存的ViewGroup
                sCaches.remove(view);
                return view;
            }
        }
        return null;
    }
}
