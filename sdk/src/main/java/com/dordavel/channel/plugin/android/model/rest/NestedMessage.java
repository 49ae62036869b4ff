/*
 * Message body made of optional files, blocks, a web page, plain text and link buttons, each
 * returned as stored and null when absent.
 */
package com.dordavel.channel.plugin.android.model.rest;

import android.support.annotation.Nullable;

import java.util.List;

public class NestedMessage {
    ///////////////////////
    // Part.
    ///////////////////////

    @Nullable private List<File> files;
    @Nullable private List<Block> blocks;
    @Nullable private WebPage webPage;
    @Nullable private String plainText;
    @Nullable private List<Button> buttons;

    ///////////////////////
    // Accessor.
    ///////////////////////

    @Nullable
    public List<File> getFiles() {
        return files;
    }

    @Nullable
    public List<Block> getBlocks() {
        return blocks;
    }

    @Nullable
    public WebPage getWebPage() {
        return webPage;
    }

    @Nullable
    String getPlainText() {
        return plainText;
    }

    @Nullable
    public List<Button> getLinkButtons() {
        return buttons;
    }

    ///////////////////////
    // Modifier.
    ///////////////////////

    public void setPlainText(@Nullable String plainText) {
        // Plain text is the only field that can be replaced, and passing null clears it.
        this.plainText = plainText;
    }
}
