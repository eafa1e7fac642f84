package com.ixberel.host;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowContextImpl;

import java.util.HashMap;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of running the app's own services, which Robolectric only records: startService creates the
 * service once and delivers onStartCommand, bindService hands over the binder of that service (creating it
 * first, as BIND_AUTO_CREATE does), and stopService destroys it.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME)
public class HostContext extends ShadowContextImpl {
    private static final Map<ComponentName, ServiceController<? extends Service>> running = new HashMap<>();
    private static int startId;

    @Implementation
    protected ComponentName startService(Intent intent) {
        ComponentName name = super.startService(intent);
        ServiceController<? extends Service> controller = bring(intent);
        if (controller != null) {
            controller.withIntent(intent).startCommand(0, ++startId);
        }
        return name;
    }

    @Implementation
    protected boolean bindService(Intent intent, ServiceConnection connection, int flags) {
        ServiceController<? extends Service> controller = bring(intent);
        if (controller != null) {
            shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                    intent.getComponent(), controller.get().onBind(intent));
        }
        return super.bindService(intent, connection, flags);
    }

    @Implementation
    protected boolean stopService(Intent intent) {
        if (android.os.Looper.myLooper() != android.os.Looper.getMainLooper()) {
            // asked from another thread: the system destroys the service on the main thread
            new android.os.Handler(android.os.Looper.getMainLooper()).post(() -> stopService(intent));
            return true;
        }
        ServiceController<? extends Service> controller =
                intent.getComponent() == null ? null : running.remove(intent.getComponent());
        if (controller != null) {
            controller.destroy();
        }
        return super.stopService(intent);
    }

    /** The running service the intent names, created on first use; null for another app's service. */
    public static ServiceController<? extends Service> bring(Intent intent) {
        ComponentName component = intent.getComponent();
        if (component == null || !component.getClassName().startsWith("com.ixberel.")) {
            return null;
        }
        ServiceController<? extends Service> controller = running.get(component);
        if (controller == null) {
            try {
                controller = Robolectric.buildService(
                        Class.forName(component.getClassName()).asSubclass(Service.class), intent);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            running.put(component, controller);
            controller.create();
        }
        return controller;
    }

    @Resetter
    public static void reset() {
        running.clear();
        startId = 0;
    }
}
