package com.dordavel.channel.plugin.android.model.rest;

import android.support.annotation.Nullable;

import com.dordavel.channel.plugin.android.model.entity.PersonEntity;

/**
 * One message of a chat: text, a file or both, from a guest, manager or bot.
 */
public class Message implements ChannelModel, PersonEntity {
    private String id;
    private String chatId;
    private String personType;
    private String personId;
    @Nullable private String message;
    @Nullable private File file;
    @Nullable private WebPage webPage;
    @Nullable private String requestId;
    @Nullable private Long createdAt;

    @Override
    public String getId() {
        return id;
    }

    public String getChatId() {
        return chatId;
    }

    @Override
    public String getPersonType() {
        return personType;
    }

    @Override
    public String getPersonId() {
        return personId;
    }

    /**
     * True when the message was written by the person with that type and id.
     */
    @Override
    public boolean isOwnedBy(@Nullable String personType, @Nullable String personId) {
        return this.personType != null && this.personType.equals(personType)
                && this.personId != null && this.personId.equals(personId);
    }

    @Nullable
    public String getMessage() {
        return message;
    }

    @Nullable
    public File getFile() {
        return file;
    }

    @Nullable
    public WebPage getWebPage() {
        return webPage;
    }

    /**
     * The id the sender gave the message before the server had one; it ties the sent message to
     * the item shown while sending.
     */
    @Nullable
    public String getRequestId() {
        return requestId;
    }

    @Nullable
    public Long getCreatedAt() {
        return createdAt;
    }
}
