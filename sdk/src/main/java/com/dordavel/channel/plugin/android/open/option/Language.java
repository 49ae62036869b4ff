package com.dordavel.channel.plugin.android.open.option;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public enum Language {
    ENGLISH("en"),
    KOREAN("ko"),
    JAPANESE("ja");

    private final String code;

    Language(String code) {
        this.code = code;
    }

    /**
     * Matches the language part of a code such as "ko" or "ko-KR"; anything else, null included,
     * is English.
     */
    @NonNull
    public static Language fromString(@Nullable String code) {
        if (code != null) {
            for (Language language : values()) {
                if (code.toLowerCase().startsWith(language.code)) {
                    return language;
                }
            }
        }
        return ENGLISH;
    }
}
