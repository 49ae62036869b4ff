/*
 * Holds an enum value and gives State a check that is true only when the old and new values are
 * not equal.
 */
package com.dordavel.channel.plugin.android.store2.state;

import android.support.annotation.NonNull;

public class EnumState<E extends Enum<E>> extends State<E> {
    public EnumState(E value) {
        super(value, (oldbie, newbie) -> !oldbie.equals(newbie));
    }

    @NonNull
    @Override
    public E get() {
        return super.get();
    }
}
