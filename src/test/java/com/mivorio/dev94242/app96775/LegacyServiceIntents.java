/*
 * As a shadow of ContextImpl it sees every startService call from any context; the queue is static
 * and concurrent, so starts from background threads also reach Host.run.
 */
package com.mivorio.dev94242.app96775;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * The host's part: Android accepts implicit service intents from apps that target an SDK below 21
 * (it only logs a warning), Robolectric refuses them whatever the target; and Robolectric records
 * bound intents among the started ones, so started intents are queued here for Host to deliver.
 */
@Implements(className = "android.app.ContextImpl")
public class LegacyServiceIntents extends ShadowContextImpl
{
    /**
     * Only startService adds to it, so bind intents never land here; Host.install empties it.
     */
    static final Queue<Intent> started = new ConcurrentLinkedQueue<>();

    @Override
    protected void validateServiceIntent(Intent intent)
    {
        // Targets of 21 and above keep Robolectric's check, so implicit intents pass only for
        // lower targets.
        if (RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.LOLLIPOP)
            super.validateServiceIntent(intent);
    }

    @Override
    @Implementation
    protected ComponentName startService(Intent intent)
    {
        // The parent call runs first, so Robolectric still records the start and returns its
        // component name.
        ComponentName name = super.startService(intent);
        started.add(intent);
        return name;
    }
}
