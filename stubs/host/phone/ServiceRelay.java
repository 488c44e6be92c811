// Stand-in for the phone's service launcher: Robolectric only records the services an app starts,
// so this hands each recorded start to a running instance of the service (created on its first
// start, one per class), and destroys it when it stops itself or the app stops it.
package phone;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * Turns the service starts and stops that Robolectric records into lifecycle calls on one
 * ServiceController per class name, kept in start order.
 */
public class ServiceRelay {
    private final Application app;
    private final Map<String, ServiceController<? extends Service>> running = new LinkedHashMap<>();
    private final Map<String, Integer> lastStartIds = new HashMap<>();
    private int startId;

    public ServiceRelay(Application app) {
        this.app = app;
    }

    /**
     * Delivers the starts and stops recorded since the last call (onCreate before a service's
     * first onStartCommand). Returns how many starts and stops were delivered.
     */
    public int deliver() {
        ShadowApplication shadow = shadowOf(app);
        int delivered = 0;
        Intent intent;
        while ((intent = shadow.getNextStartedService()) != null) {
            String name = serviceName(intent);
            ServiceController<? extends Service> controller = running.get(name);
            if (controller == null) {
                controller = Robolectric.buildService(serviceClass(name), intent).create();
                running.put(name, controller);
            }
            lastStartIds.put(name, ++startId);
            // Flags are always 0, and start IDs come from one counter shared by all services.
            // Android instead numbers the starts of each service separately, from 1.
            controller.withIntent(intent).startCommand(0, startId);
            delivered++;
        }
        while ((intent = shadow.getNextStoppedService()) != null) {
            stop(serviceName(intent));
            delivered++;
        }
        // stopSelf(startId) stops only when startId is the last start, as on a phone
        for (String name : new ArrayList<>(running.keySet())) {
            ShadowService service = shadowOf(running.get(name).get());
            int stopId = Math.max(service.getStopSelfId(), service.getStopSelfResultId());
            if (service.isStoppedBySelf() && (stopId == 0 || stopId == lastStartIds.get(name))) {
                stop(name);
            }
        }
        return delivered;
    }

    /**
     * The running instance of the service, or null when it is not running.
     */
    public <T extends Service> T get(Class<T> serviceClass) {
        ServiceController<? extends Service> controller = running.get(serviceClass.getName());
        return controller != null ? serviceClass.cast(controller.get()) : null;
    }

    /**
     * Destroys every running service (the phone shutting the app down).
     */
    public void stopAll() {
        for (String name : new ArrayList<>(running.keySet())) {
            stop(name);
        }
    }

    private void stop(String name) {
        ServiceController<? extends Service> controller = running.remove(name);
        if (controller != null) {
            controller.destroy();
        }
    }

    private String serviceName(Intent intent) {
        if (intent.getComponent() != null) {
            return intent.getComponent().getClassName();
        }
        ResolveInfo info = app.getPackageManager().resolveService(intent, 0);
        if (info == null) {
            throw new IllegalStateException("No service for " + intent);
        }
        return info.serviceInfo.name;
    }

    private static Class<? extends Service> serviceClass(String name) {
        try {
            return Class.forName(name).asSubclass(Service.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("No service class " + name, e);
        }
    }
}
