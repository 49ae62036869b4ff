/*
 * A step that wraps an optional nested message and exposes its parts. Each getter returns null
 * when the message is absent; otherwise it returns the part as the message holds it.
 */
package com.dordavel.channel.plugin.android.model.rest;

import android.support.annotation.Nullable;

import java.util.List;

public class Step {
    @Nullable private NestedMessage message;

    ///////////////////////
    // Accessor(Nullable).
    ///////////////////////

    @Nullable
    public List<Block> getBlocks() {
        return message != null ? message.getBlocks() : null;
    }

    @Nullable
    public String getPlainText() {
        // Same-package access lets this read the message's package-private plain text.
        return message != null ? message.getPlainText() : null;
    }

    @Nullable
    public List<File> getFiles() {
        return message != null ? message.getFiles() : null;
    }

    @Nullable
    public WebPage getWebPage() {
        return message != null ? message.getWebPage() : null;
    }

    @Nullable
    public List<Button> getLinkButtons() {
        return message != null ? message.getLinkButtons() : null;
    }
}
