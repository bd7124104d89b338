// Stand-in for playerAnimator 2: a callback list; listeners are called in the order they registered.
package dev.kosmx.playerAnim.core.impl.event;

import java.util.ArrayList;
import java.util.List;

public class Event<T> {
    private final List<T> listeners = new ArrayList<>();

    public void register(T listener) {
        listeners.add(listener);
    }

    public List<T> getListeners() {
        return listeners;
    }
}
