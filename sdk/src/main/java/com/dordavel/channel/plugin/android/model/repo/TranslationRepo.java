/*
 * Holds a nullable list of blocks and returns the same list object. Changes made by callers
 * therefore reach this repo, and a missing list comes back as null.
 */
package com.dordavel.channel.plugin.android.model.repo;

import android.support.annotation.Nullable;

import com.dordavel.channel.plugin.android.model.rest.Block;

import java.util.List;

public class TranslationRepo {
    ///////////////////////
    // Part.
    ///////////////////////

    @Nullable
    private List<Block> blocks;

    ///////////////////////
    // Accessor.
    ///////////////////////

    @Nullable
    public List<Block> getBlocks() {
        return blocks;
    }
}
