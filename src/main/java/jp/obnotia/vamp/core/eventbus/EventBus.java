/*
 * One shared instance maps each event class to its subscribers, in subscription order. subscribe
 * and hasSubscriber lock the instance, while post locks only to copy the list and then calls each
 * subscriber on the posting thread, outside the lock. Lookup uses the event's exact runtime class,
 * so subscribers of a superclass or interface do not receive subclass events.
 */
package jp.obnotia.vamp.core.eventbus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * イベントのクラス毎に購読者を持ち、post されたイベントをそのクラスの購読者へ同期的に渡します。
 */
public final class EventBus {
    public interface Subscriber<T> {
        void onEvent(T event);
    }

    private static final EventBus INSTANCE = new EventBus();

    private final Map<Class<?>, List<Subscriber<?>>> subscribers = new HashMap<>();

    public static EventBus getInstance() {
        return INSTANCE;
    }

    /**
     * Adding the same subscriber twice stores it twice, and it then gets each event twice.
     */
    public synchronized <T> void subscribe(Class<T> eventClass, Subscriber<T> subscriber) {
        List<Subscriber<?>> list = subscribers.get(eventClass);
        if (list == null) {
            list = new ArrayList<>();
            subscribers.put(eventClass, list);
        }
        list.add(subscriber);
    }

    public synchronized boolean hasSubscriber(Class<?> eventClass) {
        final List<Subscriber<?>> list = subscribers.get(eventClass);
        return list != null && !list.isEmpty();
    }

    @SuppressWarnings("unchecked")
    public void post(Object event) {
        final List<Subscriber<?>> list;
        synchronized (this) {
            final List<Subscriber<?>> current = subscribers.get(event.getClass());
            if (current == null) {
                return;
            }
            // 購読者の中から subscribe されても壊れないよう、コピーに対して通知します。
            list = new ArrayList<>(current);
        }
        // Runs outside the lock, so other threads can subscribe or post while events are being
        // delivered.
        for (Subscriber<?> subscriber : list) {
            ((Subscriber<Object>) subscriber).onEvent(event);
        }
    }
}
