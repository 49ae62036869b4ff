/*
 * Holds an optional list of translated blocks, which getBlocks returns as is, possibly null.
 */
package com.dordavel.channel.plugin.android.model.wrapper;

import android.support.annotation.Nullable;

import com.dordavel.channel.plugin.android.model.rest.Block;

import java.util.List;

public class TranslationRepo {
    @Nullable
    private List<Block> blocks;
    
    @Nullable
    public List<Block> getBlocks() {
        return blocks;
    }
}
