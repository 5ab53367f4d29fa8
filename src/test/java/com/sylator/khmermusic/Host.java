package com.sylator.khmermusic;

import android.content.Intent;
import android.os.Looper;

import com.sylator.khmermusic.base.App;
import com.sylator.khmermusic.service.AudioService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

import songsapi.SongsApiServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of a run: the songs API replacement, started once and named to the app, and a
 * main looper that is run until what the app waits for has arrived.
 */
public class Host {
    private static SongsApiServer server;
    private static ServiceController<AudioService> service;

    public static synchronized SongsApiServer api() {
        if (server == null) {
            try {
                server = SongsApiServer.start(0);
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
        }
        System.setProperty(App.API_DOMAIN_PROPERTY, server.domain());
        return server;
    }

    /** Hands the intents that the app started services with to one running AudioService. */
    public static AudioService services() {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (service == null || service.get().getApplication() != RuntimeEnvironment.getApplication()) {
                service = Robolectric.buildService(AudioService.class, intent).create();
            }
            service.withIntent(intent).startCommand(0, 0);
        }
        return service.get();
    }

    /** Runs the main looper, with Volley's answers, until the condition holds. */
    public static void until(Callable<Boolean> condition) throws Exception {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            looper.idle();
            Thread.sleep(10);
        }
        looper.idle();
    }
}
