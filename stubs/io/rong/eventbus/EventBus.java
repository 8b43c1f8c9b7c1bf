// Stand-in for the IM cloud SDK's event bus io.rong.eventbus.EventBus (a greenrobot EventBus 2 fork; vendor SDK
// served by no registry). Subscribers declare public onEvent / onEventMainThread / onEventBackgroundThread /
// onEventAsync methods with one parameter; an event goes to every method whose parameter type it is an instance of.
package io.rong.eventbus;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class EventBus {
    private static final String TAG = "EventBus";
    private static volatile EventBus defaultInstance;

    private final List<Subscription> subscriptions = new CopyOnWriteArrayList<Subscription>();
    private final Map<Class<?>, Object> stickyEvents = new ConcurrentHashMap<Class<?>, Object>();
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private Handler mainHandler;

    public static EventBus getDefault() {
        if (defaultInstance == null) {
            synchronized (EventBus.class) {
                if (defaultInstance == null) {
                    defaultInstance = new EventBus();
                }
            }
        }
        return defaultInstance;
    }

    public EventBus() {
        try {
            mainHandler = new Handler(Looper.getMainLooper());
        } catch (Throwable t) {
            mainHandler = null;
        }
    }

    private enum Mode { POSTING, MAIN, BACKGROUND, ASYNC }

    private static final class Subscription {
        final Object subscriber;
        final Method method;
        final Class<?> eventType;
        final Mode mode;

        Subscription(Object subscriber, Method method, Class<?> eventType, Mode mode) {
            this.subscriber = subscriber;
            this.method = method;
            this.eventType = eventType;
            this.mode = mode;
        }
    }

    public void register(Object subscriber) {
        register(subscriber, false);
    }

    public void registerSticky(Object subscriber) {
        register(subscriber, true);
    }

    private synchronized void register(Object subscriber, boolean sticky) {
        // A subscriber that is registered twice is ignored here without a word, and one with no
        // matching onEvent methods is registered with no subscriptions; EventBus 2 throws an
        // EventBusException in both cases.
        if (isRegistered(subscriber)) {
            return;
        }
        List<Subscription> added = new ArrayList<Subscription>();
        for (Class<?> c = subscriber.getClass(); c != null && !c.getName().startsWith("android.") && !c.getName().startsWith("java."); c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                String name = m.getName();
                if (!name.startsWith("onEvent") || m.getParameterTypes().length != 1 || !Modifier.isPublic(m.getModifiers())
                        || Modifier.isStatic(m.getModifiers())) {
                    continue;
                }
                Mode mode;
                if (name.equals("onEvent")) mode = Mode.POSTING;
                else if (name.equals("onEventMainThread")) mode = Mode.MAIN;
                else if (name.equals("onEventBackgroundThread")) mode = Mode.BACKGROUND;
                else if (name.equals("onEventAsync")) mode = Mode.ASYNC;
                else continue;
                // Primitive parameters are boxed here, so an onEvent(int) method receives a posted
                // Integer; EventBus 2 keeps the primitive type, so such a method never matches a
                // posted object.
                Class<?> type = box(m.getParameterTypes()[0]);
                boolean dup = false;
                for (Subscription s : added) {
                    if (s.method.getName().equals(name) && s.eventType == type) {
                        dup = true; // overridden in a subclass
                        break;
                    }
                }
                if (!dup) {
                    m.setAccessible(true);
                    added.add(new Subscription(subscriber, m, type, mode));
                }
            }
        }
        subscriptions.addAll(added);
        if (sticky) {
            for (Subscription s : added) {
                for (Object ev : stickyEvents.values()) {
                    if (s.eventType.isInstance(ev)) {
                        deliver(s, ev);
                    }
                }
            }
        }
    }

    private static Class<?> box(Class<?> c) {
        if (!c.isPrimitive()) return c;
        if (c == int.class) return Integer.class;
        if (c == long.class) return Long.class;
        if (c == boolean.class) return Boolean.class;
        if (c == double.class) return Double.class;
        if (c == float.class) return Float.class;
        return c;
    }

    public synchronized boolean isRegistered(Object subscriber) {
        for (Subscription s : subscriptions) {
            if (s.subscriber == subscriber) {
                return true;
            }
        }
        return false;
    }

    public synchronized void unregister(Object subscriber) {
        for (Subscription s : subscriptions) {
            if (s.subscriber == subscriber) {
                subscriptions.remove(s);
            }
        }
    }

    public void post(Object event) {
        if (event == null) {
            return;
        }
        // Matching subscriptions run at once, in register order, even when the post comes from
        // inside another handler, and nothing happens when no subscription matches; EventBus 2
        // queues nested posts on the posting thread and posts a NoSubscriberEvent instead.
        for (Subscription s : subscriptions) {
            if (s.eventType.isInstance(event)) {
                deliver(s, event);
            }
        }
    }

    public void postSticky(Object event) {
        stickyEvents.put(event.getClass(), event);
        post(event);
    }

    public <T> T getStickyEvent(Class<T> type) {
        return type.cast(stickyEvents.get(type));
    }

    public <T> T removeStickyEvent(Class<T> type) {
        return type.cast(stickyEvents.remove(type));
    }

    public boolean removeStickyEvent(Object event) {
        return event != null && stickyEvents.remove(event.getClass()) != null;
    }

    public void removeAllStickyEvents() {
        stickyEvents.clear();
    }

    private void deliver(final Subscription s, final Object event) {
        boolean onMain = Looper.myLooper() != null && Looper.myLooper() == Looper.getMainLooper();
        switch (s.mode) {
            case MAIN:
                if (onMain || mainHandler == null) {
                    invoke(s, event);
                } else {
                    mainHandler.post(new Runnable() {
                        public void run() {
                            invoke(s, event);
                        }
                    });
                }
                break;
            case BACKGROUND:
                if (!onMain) {
                    invoke(s, event);
                    break;
                }
                // fall through
            case ASYNC:
                // Background events posted from the main thread go to a cached thread pool, so
                // several may run in parallel; EventBus 2 runs them one at a time through a single
                // background poster.
                executor.execute(new Runnable() {
                    public void run() {
                        invoke(s, event);
                    }
                });
                break;
            default:
                invoke(s, event);
        }
    }

    private void invoke(Subscription s, Object event) {
        if (!subscriptions.contains(s)) {
            return;
        }
        try {
            s.method.invoke(s.subscriber, event);
        } catch (InvocationTargetException e) {
            // A handler's exception is only logged; by default EventBus 2 also posts a
            // SubscriberExceptionEvent.
            Log.e(TAG, "Could not dispatch event: " + event.getClass() + " to " + s.subscriber.getClass(), e.getCause());
        } catch (IllegalAccessException e) {
            Log.e(TAG, "Could not dispatch event", e);
        }
    }
}
