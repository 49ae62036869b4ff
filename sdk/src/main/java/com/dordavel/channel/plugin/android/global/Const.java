/*
 * Collects the SDK's shared constants: header and setting keys, chat states and actions, request
 * and result codes, intent extra keys, profile keys and format strings. Each member is public
 * static final and is read through the class name. Java copies the string and primitive constants
 * into the code that reads them, so a changed value takes effect only where that code is rebuilt.
 * Several values repeat across groups, such as "like", "url", "close" and 12, so a value alone
 * does not show which group it came from.
 */
package com.dordavel.channel.plugin.android.global;

public class Const {
    //====================================================
    // -- REST --
    //====================================================

    public static final String USER_ID_SETTING_KEY = "X-User-Id-Channel-Plugin";
    /**
     * These setting keys carry a -Channel-Plugin suffix, so they are distinct strings from the
     * X_VEIL_ID header name further down.
     */
    public static final String VEIL_ID_SETTING_KEY = "X-Veil-Id-Channel-Plugin";

    public static final String UPDATED_AT = "updatedAt";

    public static final String ASC = "ASC";
    public static final String DESC = "DESC";

    /**
     * This is Long.MAX_VALUE minus one, and TYPING_PRIMARY_KEY is Long.MAX_VALUE, so the two keys
     * take the two largest long values. Neither can equal any smaller key, and the typing key
     * compares above the completed one.
     */
    public static final long COMPLETED_PRIMARY_KEY = 9223372036854775806L;

    public static final long TYPING_PRIMARY_KEY = 9223372036854775807L;

    /**
     * Chat states are exact lowercase strings, so a state spelled any other way matches none of
     * them.
     */
    public static final String USER_CHAT_STATE_READY = "ready";
    public static final String USER_CHAT_STATE_SUPPORTING = "supporting";
    public static final String USER_CHAT_STATE_CLOSED = "closed";
    public static final String USER_CHAT_STATE_SOLVED = "solved";
    public static final String USER_CHAT_STATE_REMOVED = "removed";

    /**
     * These review values hold the same strings as REVIEW_LIKE, REVIEW_DISLIKE, ACTION_KEY_LIKE
     * and ACTION_KEY_DISLIKE, so a "like" from any of those groups compares equal here.
     */
    public static final String USER_CHAT_REVIEW_LIKE = "like";
    public static final String USER_CHAT_REVIEW_DISLIKE = "dislike";


    public static final String USER_CHAT_LOG_ACTION_JOIN = "join";
    public static final String USER_CHAT_LOG_ACTION_RESOLVE = "resolve";
    /**
     * ACTION_KEY_CLOSE below holds the same "close" string.
     */
    public static final String USER_CHAT_LOG_ACTION_CLOSE = "close";

    public static final String AWAY_OPTION_ACTIVE = "active";
    public static final String AWAY_OPTION_DISABLED = "disabled";
    public static final String AWAY_OPTION_HIDDEN = "hidden";

    public static final String WORKING_TYPE_ALWAYS = "always";

    public static final String WORKING_TYPE_NEVER = "never";

    public static final String WORKING_TYPE_CUSTOM = "custom";

    public static final int PHOTO_REQUEST_CODE = 902;

    public static final int PHOTO_SELECT_LIMIT = 20;

    /**
     * PHOTO_RESULT_CODE and RESULT_PHOTO_CODE both equal 12, so either constant matches the same
     * result.
     */
    public static final int PHOTO_RESULT_CODE = 12;

    public static final String PHOTO_INTENT_KEY = "PHOTO_INTENT_KEY";

    /**
     * Sixteen '0' characters compare at or below any sixteen-character id made of digits and
     * lowercase letters. For example, compareTo with "00000000000000a1" is negative, because '0'
     * precedes 'a' at the first difference. MESSAGE_ID_MAX does the same from above with 'z'.
     */
    public static final String MESSAGE_ID_MIN = "0000000000000000";

    public static final String MESSAGE_ID_MAX = "zzzzzzzzzzzzzzzz";

    public static final int MESSAGE_FETCH_LIMIT = 30;

    // -- FILE --
    public static final String RAW_FILE = "RawFile";
    /**
     * The file type strings are compared as exact, capitalized text.
     */
    public static final String IMAGE_FILE = "ImageFile";
    public static final String WEB_PAGE = "WebPage";

    /**
     * Download outcomes are the distinct ints 0 to 2, and any other value matches none of them.
     */
    public static final int DOWNLOAD_COMPLETE = 0;
    public static final int DOWNLOAD_CANCEL = 1;
    public static final int DOWNLOAD_FAILED = 2;

    public static final String EXTERNAL_DOWNLOAD_PATH = "ChannelPlugin";

    public static final int COLUMNS_PHOTO_PICKER = 3;

    // -- INTENT --
    public static final int REQUEST_CHAT = 21;
    /**
     * Every request code in this group, REQUEST_CHAT included, is distinct, so a returned request
     * code identifies a single entry.
     */
    public static final int REQUEST_TAKE_PHOTO           = 3000;
    public static final int REQUEST_PHOTO_ALBUM          = 3001;
    public static final int REQUEST_PLUGIIN_SETTINGS     = 3002;
    public static final int REQUEST_EDIT_USER_PROFILE    = 3003;
    public static final int REQUEST_PUSH_MESSAGE         = 999998;
    public static final int REQUEST_LANGUAGE             = 4000;

    /**
     * Android hands back request codes as the requestCode argument of onActivityResult and result
     * codes as the resultCode argument. RESULT_ACTIVITY_FINISH can therefore share 21 with
     * REQUEST_CHAT without clashing, as long as each is compared with its own argument. The result
     * codes in this group are distinct among themselves.
     */
    public static final int RESULT_ACTIVITY_FINISH          = 21;
    public static final int RESULT_CHAT_OPEN_NEW_CHAT       = 22;
    public static final int RESULT_CHAT_OPTION_CHANGED      = 23;
    public static final int RESULT_CHAT_GO_TO_MAIN          = 24;
    public static final int RESULT_PHOTO_CODE               = 12;
    public static final int RESULT_CHANGE_LOCALE            = 30;

    public static final String REQUEST_CODE_INTENT_KEY = "REQUEST_CODE_INTENT_KEY";

    // -- EXTRA --
    public static final String EXTRA_CHAT_CONTENT_ID       = "chatContentId";
    public static final String EXTRA_CHAT_CONTENT_TYPE     = "chatContentType";
    /**
     * "url" is also the value of PROPERTY_URL and SYS_PROPERTY_URL, so these keys are
     * interchangeable as strings.
     */
    public static final String EXTRA_URL                   = "url";
    public static final String EXTRA_FILE_NAME             = "filename";
    public static final String EXTRA_FILE_PATH             = "filepath";
    public static final String EXTRA_IMAGE                 = "image";
    public static final String EXTRA_MESSAGE               = "message";
    public static final String EXTRA_SOUND                 = "sound";
    public static final String EXTRA_CHANNEL_ID            = "channelId";
    public static final String EXTRA_CHAT_TYPE             = "chatType";
    public static final String EXTRA_CHAT_ID               = "chatId";

    public static final String EXTRA_PROVIDER              = "provider";

    public static final String EXTRA_HOST_APP_INTENT       = "host_app_intent";

    public static final String EXTRA_FILE_ID               = "fileId";

    public static final String EXTRA_INPUT_VALUE           = "input_value";

    public static final String EXTRA_REDIRECT_ANIMATED     = "animated";

    public static final String EXTRA_PUSH_BOT_ID           = "pushBotId";

    public static final String EXTRA_LOCAL_IMAGE_URL       = "localFileUrl";
    public static final String EXTRA_LOCAL_IMAGE_MODE       = "localFileViewMode";

    public static final String EXTRA_PROFILE_KEY = "EXTRA_PROFILE_KEY";
    public static final String EXTRA_PROFILE_VALUE = "EXTRA_PROFILE_VALUE";

    public static final String PROFILE_TYPE_NUMBER = "Number";

    // -- Default URL --
    public static final String UTM_URL = "https://channel.io/%s/?utm_source=%s&utm_medium=plugin&utm_campaign=android&utm_content=%s&utm_channel_id=%s";
    /**
     * UTM_URL has four %s slots that String.format fills in order: a path segment, then the
     * utm_source, utm_content and utm_channel_id values. Passing fewer arguments throws
     * MissingFormatArgumentException.
     */
    public static final String UTM_PATH_EXPOSURE = "plugin_exposure";
    public static final String UTM_PATH_WATERMARK = "plugin_watermark";

    public static final String UNKNOWN_KEY = "ch.unknown";

    // -- HEADER KEY --
    public static final String X_GUEST_JWT = "X-Guest-Jwt";
    /**
     * Header names are matched as exact strings, and they differ from the suffixed setting keys at
     * the top.
     */
    public static final String X_VEIL_ID = "X-Veil-Id";
    public static final String ACCEPT_LANGUAGE = "Accept-Language";

    // -- LOCALE KEY --
    public static final String ENGLISH = "en";
    /**
     * These are two-letter language codes, while DEVICE_LOCALE further down is a separate marker
     * and not one of them.
     */
    public static final String KOREAN = "ko";
    public static final String JAPANESE = "ja";

    // -- PROFILE KEY --
    public static final String PROFILE_KEY = "profile";

    // -- PROFILE --
    public static final String PROFILE_NAME_KEY = "name";
    /**
     * Keys for profile entries, grouped under PROFILE_KEY, as written into a profile map.
     */
    public static final String PROFILE_USER_ID_KEY = "userId";
    public static final String PROFILE_AVATAR_URL_KEY = "avatarUrl";
    public static final String PROFILE_MOBILE_NUMBER_KEY = "mobileNumber";
    public static final String PROFILE_EMAIL_KEY = "email";

    // -- SYS PROFILE KEY --
    public static final String SYSTEM_PROFILE_KEY = "sysProfile";

    // -- SYS PROFILE --
    public static final String SYSTEM_PROFILE_PLATFORM_KEY = "platform";
    public static final String SYSTEM_PROFILE_VERSION_KEY = "version";
    public static final String SYSTEM_PROFILE_AD_ID_KEY = "adId";
    public static final String SYSTEM_PROFILE_W_ID_KEY = "$wId";

    // -- SYS PROFILE VALUES --
    public static final String SYSTEM_PROFILE_PLATFORM_ANDROID_VALUE = "android";



    public static final String PACKAGE_NAME = "com.dordavel.channel.plugin.android";

    // -- person type --
    public static final String USER = "User";
    /**
     * Person types are capitalized, unlike most strings here, so comparisons must keep the exact
     * case.
     */
    public static final String VEIL = "Veil";
    public static final String BOT = "Bot";
    public static final String MANAGER = "Manager";

    // -- action type --
    public static final String ACTION_TYPE_SOLVE        = "userChat.solve";
    /**
     * Action types mix dotted names such as "userChat.solve" with plain ones, and each must be
     * matched in full.
     */
    public static final String ACTION_TYPE_CLOSE        = "userChat.close";
    public static final String ACTION_TYPE_SUPPORT_BOT  = "supportBot";
    public static final String ACTION_TYPE_SELECT       = "select";

    public static final String ACTION_TYPE_KEEP_PUSH_BOT = "keepPushBot";

    // -- action key --
    public static final String ACTION_KEY_REOPEN        = "reopen";
    public static final String ACTION_KEY_CLOSE         = "close";
    public static final String ACTION_KEY_LIKE          = "like";
    public static final String ACTION_KEY_DISLIKE       = "dislike";

    // -- review type --
    public static final String REVIEW_LIKE          = "like";
    public static final String REVIEW_DISLIKE       = "dislike";

    // -- Locale --
    public static final String DEVICE_LOCALE        = "device";

    // -- error --
    public static final String ERROR_UNKNOWN        = "Unknown error";

    // -- property --
    public static final String PROPERTY_URL = "url";

    // -- System Property --
    public static final String SYS_PROPERTY_PLUGIN_VERSION = "pluginVersion";
    /**
     * SYS_PROPERTY_URL and PROPERTY_URL are both "url".
     */
    public static final String SYS_PROPERTY_SCREEN_WIDTH = "screenWidth";
    public static final String SYS_PROPERTY_SCREEN_HEIGHT = "screenHeight";
    public static final String SYS_PROPERTY_URL = "url";

    // -- TrackEvent Filed Name
    public static final String TRACK_EVENT_KEY_EVENT = "event";
    public static final String TRACK_EVENT_KEY_GUEST = "guest";


    // -- User Agent --
    public static final String DEFAULT_ANDROID_USER_AGENT = "http.agent";
    /**
     * DEFAULT_ANDROID_USER_AGENT names the standard Java system property that holds the default
     * HTTP agent. Both formats take that agent and then the SDK version, and they differ only by "
     * Mobile". Agent "A" with version "1" gives "A Mobile ChannelSDK/1" or "A ChannelSDK/1".
     */
    public static final String HEADER_USER_AGENT = "User-Agent";
    public static final String FORMAT_USER_AGENT_MOBILE = "%s Mobile ChannelSDK/%s";
    public static final String FORMAT_USER_AGENT_TABLET = "%s ChannelSDK/%s";
    public static final String STRING_ZERO = "0";

    // -- Push Bot --
    public static final String PUSH_BOT_ATTACHMENT_BUTTON = "button";
    /**
     * "image" is also the value of EXTRA_IMAGE.
     */
    public static final String PUSH_BOT_ATTACHMENT_IMAGE = "image";

    // -- Local Push Bot Image File --
    public static final String PUSH_BOT_LOCAL_IMAGE_FILE = "pushBotLocalImageFile";

    // -- chat content type --
    public static final String CHAT_CONTENT_USER_CHAT = "USER_CHAT";
    /**
     * Chat content types are uppercase, and NONE is a value of its own rather than null.
     */
    public static final String CHAT_CONTENT_PUSH_BOT = "PUSH_BOT";
    public static final String CHAT_CONTENT_SUPPORT_BOT = "SUPPORT_BOT";
    public static final String CHAT_CONTENT_NONE = "NONE";

    // -- typing event --
    public static final String TYPING_START         = "start";
    /**
     * The typing event values are the lowercase strings "start" and "stop".
     */
    public static final String TYPING_STOP          = "stop";

    // -- default event
    public static final String PAGE_VIEW_EVENT_NAME = "PageView";
    /**
     * In-app pushes are not hidden by default, and default-event tracking is on by default.
     */
    public static final boolean DEFAULT_SETTINGS_HIDE_DEFAULT_IN_APP_PUSH = false;
    public static final boolean DEFAULT_SETTINGS_ENABLED_TRACK_DEFAULT_EVENT = true;

    public static final int LOUNGE_PREVIEW_MAX_CHATS = 3;

    public static final String DELETE_MESSAGE = "delete_message";

    // -- block list markers, by nesting level --
    public static final String[] BLOCK_LIST_BULLET_MARKERS = {"\u2022", "\u25E6", "\u25AA"};
}
