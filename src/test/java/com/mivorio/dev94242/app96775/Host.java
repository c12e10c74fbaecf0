/*
 * Stands in for the system's service handling under Robolectric. install registers the two
 * bindable services, service finds or creates the single instance for an intent, and run idles the
 * main looper while delivering queued starts and stops until a round does nothing. waitFor repeats
 * run with a short sleep, so background threads such as a download can make progress between
 * rounds. The map and startId are static, so install must open each test.
 */
package com.mivorio.dev94242.app96775;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * The host's part that Robolectric leaves out: it delivers started, stopped and bound service
 * intents to the service that the manifest names, one instance per service as Android keeps it.
 */
final class Host
{
    /**
     * Keyed by class name, so an explicit and an implicit intent for the same service reach one
     * instance.
     */
    static final Map<String, Service> services = new HashMap<>();
    /**
     * Rises with every delivered start and is never reset, so start ids stay unique.
     */
    private static int startId;

    private Host()
    {
    }

    static Application app()
    {
        return RuntimeEnvironment.getApplication();
    }

    /** Lets the screen bind the player and the player bind the cache, as Android would. */
    static void install()
    {
        services.clear();
        LegacyServiceIntents.started.clear();
        bindable(new Intent(app(), AudioCacheService.class));
        bindable(new Intent("com.mivorio.dev94242.app96775.audio.action.START"));
    }

    private static void bindable(Intent intent)
    {
        Service service = service(intent);
        // onBind runs once here, so every later bind to this intent gets the same binder.
        shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app(), service.getClass()), service.onBind(intent));
    }

    @SuppressWarnings("unchecked")
    static <T extends Service> T service(Intent intent)
    {
        String name = intent.getComponent() != null ? intent.getComponent().getClassName() : null;
        if (name == null)
        {
            // Implicit intents are resolved from the manifest through the package manager; no
            // match means the test is set up wrongly.
            ResolveInfo info = app().getPackageManager().resolveService(intent, 0);
            if (info == null)
                throw new IllegalStateException("No service for " + intent);
            name = info.serviceInfo.name;
        }
        Service service = services.get(name);
        if (service == null)
        {
            try
            {
                // create runs onCreate once; the same object then serves every later intent until
                // it is stopped.
                service = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create().get();
            } catch (ClassNotFoundException e)
            {
                throw new IllegalStateException(e);
            }
            services.put(name, service);
        }
        return (T) service;
    }

    /** Runs the main looper and hands every recorded service intent to its service. */
    static void run()
    {
        ShadowApplication shadow = shadowOf(app());
        boolean busy = true;
        // Repeats while a round did anything, because delivering an intent or running the looper
        // can queue more work.
        while (busy)
        {
            shadowOf(Looper.getMainLooper()).idle();
            busy = false;
            Intent intent;
            while ((intent = LegacyServiceIntents.started.poll()) != null)
            {
                service(intent).onStartCommand(intent, 0, ++startId);
                busy = true;
            }
            while ((intent = shadow.getNextStoppedService()) != null)
            {
                // Removing the instance first means the next intent builds a fresh service, as
                // after a real stop.
                Service service = services.remove(intent.getComponent().getClassName());
                if (service != null)
                    service.onDestroy();
                busy = true;
            }
        }
    }

    /** Runs the host until the condition holds; false after ten seconds. */
    static boolean waitFor(BooleanSupplier condition)
    {
        long end = System.currentTimeMillis() + 10000;
        while (true)
        {
            run();
            if (condition.getAsBoolean())
                return true;
            // Checked after the condition, so a condition met on the last round still counts.
            if (System.currentTimeMillis() > end)
                return false;
            try
            {
                Thread.sleep(20);
            } catch (InterruptedException e)
            {
                // An interrupt ends the wait as a failure.
                return false;
            }
        }
    }
}
