package com.dordavel.channel.plugin.android.model.rest;

import android.support.annotation.Nullable;

import java.util.List;

/**
 * One block of a rich message: a type such as "text", "bullets" or "orderedList", and its child
 * blocks.
 */
public class Block {
    @Nullable private String type;
    @Nullable private List<Block> blocks;

    @Nullable
    public String getType() {
        return type;
    }

    @Nullable
    public List<Block> getBlocks() {
        return blocks;
    }
}
