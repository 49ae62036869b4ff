/*
 * Generic view contract that is handed its presenter of type T through setPresenter.
 */
package com.dordavel.channel.plugin.android.presenter;

public interface BaseView<T> {

    void setPresenter(T presenter);

}
