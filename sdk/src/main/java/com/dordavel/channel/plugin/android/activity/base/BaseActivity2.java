package com.dordavel.channel.plugin.android.activity.base;

import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.v7.app.AppCompatActivity;

import com.dordavel.channel.plugin.android.presenter.BasePresenter;
import com.dordavel.channel.plugin.android.presenter.BaseView;

/**
 * Base of the SDK's screens. Subclasses set themselves up in onCreate() and return false when
 * they cannot run, which finishes the screen.
 */
public abstract class BaseActivity2 extends AppCompatActivity {

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!onCreate()) {
            finish();
        }
    }

    protected abstract boolean onCreate();

    protected void init(@LayoutRes int layoutId) {
        setContentView(layoutId);
    }

    /**
     * Hands the presenter to this screen when it is the presenter's view.
     */
    @SuppressWarnings("unchecked")
    protected <P extends BasePresenter> void bindPresenter(P presenter) {
        if (this instanceof BaseView) {
            ((BaseView<P>) this).setPresenter(presenter);
        }
    }
}
