/*
 * Lazily creates one shared HTTP proxy cache server, built on the application context rather than
 * on the caller's context.
 */
package com.dordador.sixedm.utils;

import android.content.Context;

import com.danikula.videocache.HttpProxyCacheServer;

public class Mp3Cache {
    public final static Mp3Cache INSTANCE = new Mp3Cache();
    private HttpProxyCacheServer proxy;

    private Mp3Cache() {
    }

    public HttpProxyCacheServer getProxy(Context context) {
        Context appContext = context.getApplicationContext();
        // Later calls return the first proxy, whatever context they pass.
        return proxy == null ? (proxy = newProxy(appContext)) : proxy;
    }

    private HttpProxyCacheServer newProxy(Context context) {
        return new HttpProxyCacheServer(context);
    }
}
