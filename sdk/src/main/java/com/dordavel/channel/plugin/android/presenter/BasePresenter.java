/*
 * Shared presenter contract for showing and hiding a progress indicator.
 */
package com.dordavel.channel.plugin.android.presenter;

public interface BasePresenter {

    void showProgress();

    void hideProgress();
}
