/*
 * Contract for the language settings screen: the presenter changes the language and the view shows
 * progress for it, hides progress and learns the new language.
 */
package com.dordavel.channel.plugin.android.activity.language.contract;

import com.dordavel.channel.plugin.android.contract.BasePresenter;
import com.dordavel.channel.plugin.android.contract.BaseView;
import com.dordavel.channel.plugin.android.open.option.Language;

public interface LanguageSettingsContract {
    interface Presenter extends BasePresenter {
        void changeLanguage(Language language);
    }

    interface View extends BaseView {
        void showProgress(Language language);

        @Override
        void hideProgress();

        void onLanguageChange(Language language);
    }
}
