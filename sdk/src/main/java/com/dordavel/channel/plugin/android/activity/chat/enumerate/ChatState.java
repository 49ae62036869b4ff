/*
 * Four named chat states; their ordinal order follows declaration.
 */
package com.dordavel.channel.plugin.android.activity.chat.enumerate;

public enum ChatState
{
    DISCONNECTED,
    FETCHING,
    JUMPED,
    NEWEST
}
