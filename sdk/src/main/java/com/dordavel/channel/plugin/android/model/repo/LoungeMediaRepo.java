/*
 * Holds the lounge media list that Gson fills from the "loungeMedia" key, and never hands it out
 * as null.
 */
package com.dordavel.channel.plugin.android.model.repo;

import android.support.annotation.Nullable;

import com.dordavel.channel.plugin.android.model.entity.LoungeMedia;
import com.dordavel.com.google.gson.annotations.SerializedName;

import java.util.Collections;
import java.util.List;

public class LoungeMediaRepo {
    // Part.

    @SerializedName("loungeMedia")
    @Nullable
    private List<LoungeMedia> loungeMedia;

    // Accessor.

    public List<LoungeMedia> getLoungeMedia() {
        // A missing list becomes the shared immutable empty list, so callers must not add to it.
        return loungeMedia != null ?
                loungeMedia :
                Collections.<LoungeMedia>emptyList();
    }
}
