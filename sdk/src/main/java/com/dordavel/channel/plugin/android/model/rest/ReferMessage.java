package com.dordavel.channel.plugin.android.model.rest;

/**
 * A chat's last message, as it comes along with the chat rather than in the chat's own stream.
 */
public class ReferMessage extends Message {
}
