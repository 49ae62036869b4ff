package com.dordavel.channel.plugin.android.store2.state;

import com.dordavel.rx.functions.Func2;

/**
 * A single value; set posts only when isChanged says the new value differs from the old one.
 */
public class State<E> extends BaseState<E> {
    private final E initialValue;
    private final Func2<E, E, Boolean> isChanged;
    private E value;

    public State(E value, Func2<E, E, Boolean> isChanged) {
        this.initialValue = value;
        this.value = value;
        this.isChanged = isChanged;
    }

    public void set(E value) {
        E oldbie = this.value;
        this.value = value;
        if (isChanged.call(oldbie, value)) {
            post();
        }
    }

    @Override
    public E get() {
        return value;
    }

    /**
     * Back to the value given at construction, without posting.
     */
    @Override
    public void reset() {
        value = initialValue;
    }
}
