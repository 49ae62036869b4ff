package com.dordavel.channel.plugin.android.event;

import com.dordavel.rx.Observable;
import com.dordavel.rx.subjects.PublishSubject;
import com.dordavel.rx.subjects.SerializedSubject;
import com.dordavel.rx.subjects.Subject;

/**
 * Process-wide event bus. Events reach subscribers on the posting thread, so screens observe on
 * the main thread; the bus buffers, as the socket can post more events than such a subscriber
 * holds before the main thread takes them.
 */
public class RxBus {
    private static final Subject<Object, Object> bus = new SerializedSubject<>(PublishSubject.create());

    public static void post(Object event) {
        bus.onNext(event);
    }

    public static Observable<Object> observable() {
        return bus.onBackpressureBuffer();
    }
}
