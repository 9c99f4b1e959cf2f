// Stand-in for Minecraft/Forge/brigadier, written from the selvinia mod's calls; not their code.
package standin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/** Event bus: listeners by event type (subclasses included), priority order, stops once canceled. */
public final class Bus implements IEventBus {
    private record Listener(EventPriority priority, Class<?> type, Consumer<Event> call, Set<Class<?>> misses) {}

    private final List<Listener> listeners = new CopyOnWriteArrayList<>();

    private synchronized void add(Listener l) {
        int i = 0;
        while (i < listeners.size() && listeners.get(i).priority.ordinal() <= l.priority.ordinal()) i++;
        listeners.add(i, l);
    }

    @Override
    public void register(Object target) {
        boolean statics = target instanceof Class<?>;
        Class<?> c = statics ? (Class<?>) target : target.getClass();
        for (Method m : c.getDeclaredMethods()) {
            SubscribeEvent s = m.getAnnotation(SubscribeEvent.class);
            // Forge throws when a @SubscribeEvent method does not take exactly one Event argument,
            // but this stub skips such a method silently.
            if (s == null || Modifier.isStatic(m.getModifiers()) != statics || m.getParameterCount() != 1
                    || !Event.class.isAssignableFrom(m.getParameterTypes()[0])) continue;
            m.setAccessible(true);
            Object self = statics ? null : target;
            add(new Listener(s.priority(), m.getParameterTypes()[0], e -> {
                try {
                    m.invoke(self, e);
                } catch (InvocationTargetException x) {
                    if (x.getCause() instanceof RuntimeException r) throw r;
                    if (x.getCause() instanceof Error r) throw r;
                    throw new RuntimeException(x.getCause());
                } catch (IllegalAccessException x) {
                    throw new RuntimeException(x);
                }
            }, null));
        }
    }

    /** The listener's event type is not visible at runtime; events it can't take are learnt and skipped. */
    @Override
    @SuppressWarnings("unchecked")
    public <T extends Event> void addListener(Consumer<T> listener) {
        add(new Listener(EventPriority.NORMAL, Event.class, (Consumer<Event>) listener, ConcurrentHashMap.newKeySet()));
    }

    @Override
    public boolean post(Event event) {
        for (Listener l : listeners) {
            // Forge still passes a canceled event to listeners marked receiveCanceled, but this
            // stub ignores that flag and stops at the first cancel.
            if (event.isCanceled()) break;
            if (!l.type.isInstance(event) || (l.misses != null && l.misses.contains(event.getClass()))) continue;
            if (l.misses == null) {
                l.call.accept(event);
                continue;
            }
            try {
                l.call.accept(event);
            } catch (ClassCastException x) {
                StackTraceElement[] st = x.getStackTrace();
                String top = st.length == 0 ? "" : st[0].getClassName();
                if (!top.equals(Bus.class.getName()) && !top.contains("$$Lambda")) throw x;
                l.misses.add(event.getClass());
            }
        }
        return event.isCanceled();
    }
}
