/*
 * Keeps one process-wide connection to the playback service: bindToService starts and binds it,
 * and onServiceConnected stores the instance in mService. Other classes reach the service through
 * getInstance().mService. That field is null until the asynchronous connect callback arrives and
 * again after a disconnect.
 */
package com.dordador.sixedm.player;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

public class MusicPlayer implements ServiceConnection {

    private static MusicPlayer Instance = null;

    public MusicService mService;

    private MusicPlayer() {

    }

    public static MusicPlayer getInstance() {

        if(Instance == null) {

            Instance = new MusicPlayer();
        }

        return Instance;
    }

    /**
     * The context must be an Activity, or the cast throws. If it is embedded in a parent activity,
     * the parent owns the binding. Starting before binding keeps the service running after every
     * client unbinds.
     */
    public void bindToService(Context activity)
    {

        Activity realActivity = ((Activity)activity).getParent();
        if (realActivity == null) {
            realActivity = (Activity)activity;
        }
        Intent intent = new Intent(new ContextWrapper(realActivity), MusicService.class);
        new ContextWrapper(realActivity).startService(intent);
        new ContextWrapper(realActivity).bindService(intent, this, Context.BIND_AUTO_CREATE);
    }

    /**
     * Resolves the same host activity as bindToService, because unbinding must go through the
     * context that bound.
     */
    public void unBindFromService(Context activity)
    {

        Activity realActivity = ((Activity)activity).getParent();
        if (realActivity == null) {
            realActivity = (Activity)activity;
        }
        new ContextWrapper(realActivity).unbindService(this);
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {

        mService = ((MusicService.MusicBinder) service).getService();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {

        mService = null;
    }
}
