package com.dordavel.channel.plugin.android.bind;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the binders bound through it. A binder bound for an action replaces, and unbinds, the one
 * bound earlier for the same action.
 */
public class BinderController {
    private final List<Binder> binders = new ArrayList<>();
    private final Map<BindAction, Binder> actionBinders = new HashMap<>();

    public void bind(Binder binder) {
        binders.add(binder);
    }

    public void bind(Binder binder, BindAction action) {
        Binder previous = actionBinders.put(action, binder);
        if (previous != null && previous != binder) {
            previous.unbind();
        }
    }
}
