/*
 * Holds one variant of a push bot's content: title, message, button text and redirect URL, bot
 * name, attachment, image thumbnail and image redirect URL. It also carries its own id and the id
 * of the push bot it belongs to.
 */
package com.dordavel.channel.plugin.android.model.rest;

public class PushBotVariant {

    private String id;
    private String nudgeId;

    private String title;
    private String message;
    private String buttonTitle;
    private String buttonRedirectUrl;
    private String botName;
    private String attachment;
    private PreviewThumb imageThumb;
    private String imageRedirectUrl;

    public String getId() {
        return id;
    }

    /**
     * The parent push bot id is stored in the nudgeId field, so the field and the getter have
     * different names.
     */
    public String getPushBotId() {
        return nudgeId;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public String getButtonTitle() {
        return buttonTitle;
    }

    public String getButtonRedirectUrl() {
        return buttonRedirectUrl;
    }

    public PreviewThumb getImageThumb() {
        return imageThumb;
    }

    public String getAttachment() {
        return attachment;
    }

    public String getImageRedirectUrl() {
        return imageRedirectUrl;
    }

    public String getBotName() {
        return botName;
    }
}
