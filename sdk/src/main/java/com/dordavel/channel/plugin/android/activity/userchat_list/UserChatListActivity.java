package com.dordavel.channel.plugin.android.activity.userchat_list;

// TEMP baseline stub, replaced by the real screen.
public class UserChatListActivity extends android.app.Activity {
}
