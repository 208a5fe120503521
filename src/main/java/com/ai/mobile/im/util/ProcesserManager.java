/*
 * Process-wide holder that hands out one IConnectProcesser per application context. The processer
 * is a ConnectProcesser wrapped in a ConnectProxyHandler proxy. It is built lazily and rebuilt
 * only when the application context changes.
 */
package com.ai.mobile.im.util;

import android.content.Context;

import com.ai.mobile.im.connect.IConnectProcesser;
import com.ai.mobile.im.connect.impl.ConnectProcesser;
import com.ai.mobile.im.connect.proxy.ConnectProxyHandler;

/**
 * 连接处理器管理: 每个应用一个经代理的 ConnectProcesser.
 */
public class ProcesserManager
{

    private static final ProcesserManager instance = new ProcesserManager();

    private Context context;

    private IConnectProcesser connectProcesser;

    public static ProcesserManager getInstance ()
    {
        return instance;
    }

    /**
     * Synchronized so concurrent first calls build a single processer.
     */
    public synchronized IConnectProcesser getConnectProcesser (Context context)
    {
        Context app = context.getApplicationContext();
        if (connectProcesser == null || this.context != app)
        {
            this.context = app;
            // Callers receive the proxy rather than the bare ConnectProcesser.
            connectProcesser = new ConnectProxyHandler(new ConnectProcesser(app)).getProxy();
        }
        return connectProcesser;
    }
}
