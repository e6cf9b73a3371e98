package com.dordador.sixedm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.dordador.sixedm.data.db.SixEdmDB;
import com.dordador.sixedm.data.db.SixEdmLocalDB;
import com.dordador.sixedm.player.MusicPlayer;
import com.dordador.sixedm.player.MusicService;
import com.dordador.sixedm.utils.Mp3Cache;
import com.naman14.timber.utils.PreferencesUtility;
import com.ncs.edm.music.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/**
 * The host's part, as Android plays it: a new process starts the launcher activity that the
 * manifest names, creates MusicService when it is bound and hands its binder to the connection.
 */
public final class Host {
    public static Activity activity;
    public static MusicService service;

    public static Activity start() throws Exception {
        // A new process holds none of the app's singletons yet.
        ReflectionHelpers.setStaticField(MusicPlayer.class, "Instance", null);
        ReflectionHelpers.setStaticField(SixEdmDB.class, "instance", null);
        SixEdmLocalDB localDB = ReflectionHelpers.getStaticField(SixEdmLocalDB.class, "instance");
        if (localDB != null) localDB.close();
        ReflectionHelpers.setStaticField(SixEdmLocalDB.class, "instance", null);
        ReflectionHelpers.setStaticField(PreferencesUtility.class, "sInstance", null);
        ReflectionHelpers.setField(Mp3Cache.INSTANCE, "proxy", null);
        // The host's media info for every stream, as a device would read it from the stream.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(180000, 0));

        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        service = Robolectric.buildService(MusicService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MusicService.class),
                service.onBind(new Intent(app, MusicService.class)));
        activity = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class), launch).setup().get();
        idle(0);
        return activity;
    }

    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    public static RecyclerView list() {
        return activity.findViewById(R.id.recyclerview);
    }
}
