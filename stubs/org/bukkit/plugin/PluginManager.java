// Stand-in for the Paper API: no Paper server can be had here (see README).
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

/** Hands each event to the @EventHandler methods whose parameter takes it, lowest priority first. */
public class PluginManager {

    private record Registered(Listener listener, Method method, EventHandler handler) { }

    private final List<Registered> handlers = new ArrayList<>();

    /**
     * The plugin argument is ignored here; Paper ties each handler to it.
     */
    public void registerEvents(Listener listener, Plugin plugin) {
        for (Method method : listener.getClass().getMethods()) {
            EventHandler handler = method.getAnnotation(EventHandler.class);
            if (handler != null && method.getParameterCount() == 1) {
                handlers.add(new Registered(listener, method, handler));
            }
        }
        handlers.sort(Comparator.comparing(r -> r.handler().priority()));
    }

    public void callEvent(Event event) {
        for (Registered r : List.copyOf(handlers)) {
            if (!r.method().getParameterTypes()[0].isInstance(event)
                    || r.handler().ignoreCancelled() && event instanceof Cancellable c && c.isCancelled()) {
                continue;
            }
            try {
                r.method().invoke(r.listener(), event);
            } catch (InvocationTargetException e) {
                // Stops at the first failing handler, where Paper logs the error and runs the
                // rest.
                throw new IllegalStateException("Could not pass " + event.getClass().getSimpleName(), e.getCause());
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
