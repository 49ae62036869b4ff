/*
 * Retrofit interface for the plugin's REST calls. Each method returns an Observable that, through
 * the adapter ServiceFactory installs, fails with a RetrofitException whose kind tells an error
 * status from a network failure. Paths are relative to the server url plus "/", and nothing is
 * sent until the Observable is subscribed.
 */
package com.dordavel.channel.plugin.android.network;

import com.dordavel.channel.plugin.android.model.wrapper.DeviceTokenBox;
import com.dordavel.channel.plugin.android.model.wrapper.GuestWrapper;
import com.dordavel.channel.plugin.android.model.wrapper.MessageWrapper;
import com.dordavel.channel.plugin.android.model.wrapper.MessagesWrapper;
import com.dordavel.channel.plugin.android.model.wrapper.PackageWrapper;
import com.dordavel.channel.plugin.android.model.wrapper.PluginWrapper;
import com.dordavel.channel.plugin.android.model.wrapper.UserChatWrapper;
import com.dordavel.channel.plugin.android.model.wrapper.UserChatsWrapper;
import com.dordavel.okhttp3.MultipartBody;
import com.dordavel.okhttp3.RequestBody;
import com.dordavel.retrofit2.http.Body;
import com.dordavel.retrofit2.http.DELETE;
import com.dordavel.retrofit2.http.GET;
import com.dordavel.retrofit2.http.HeaderMap;
import com.dordavel.retrofit2.http.Multipart;
import com.dordavel.retrofit2.http.POST;
import com.dordavel.retrofit2.http.PUT;
import com.dordavel.retrofit2.http.Part;
import com.dordavel.retrofit2.http.Path;
import com.dordavel.retrofit2.http.Query;
import com.dordavel.rx.Observable;

import java.util.Map;

/**
 * The SDK's server calls. Every call but the version check and check-in goes out as the
 * checked-in guest (ServiceFactory adds the guest headers).
 */
public interface ChannelApi {

    /**
     * Fetches the package with the given id at the given version.
     */
    @GET("packages/{packageId}/versions/{version}")
    Observable<PackageWrapper> getLastestPackage(
            @Path("packageId") String packageId,
            @Path("version") String version);

    /**
     * Check-in passes headers of its own; the interceptor adds only guest headers a call has not
     * set, so these win over any stored guest.
     */
    @POST("plugins/{pluginId}/check_in")
    Observable<PluginWrapper> checkIn(
            @HeaderMap Map<String, String> headers,
            @Path("pluginId") String pluginId,
            @Query("url") String url,
            @Body RequestBody body);

    /**
     * Lists the guest's chats sorted by the given field and order, at most limit of them, with
     * their last messages, managers and sessions.
     */
    @GET("user_chats")
    Observable<UserChatsWrapper> getUserChats(
            @Query("sortField") String sortField,
            @Query("sortOrder") String sortOrder,
            @Query("limit") int limit);

    /**
     * Opens a new chat for the guest under the given plugin and returns it with its session and
     * managers.
     */
    @POST("plugins/{pluginId}/user_chats")
    Observable<UserChatWrapper> createUserChat(@Path("pluginId") String pluginId);

    @GET("user_chats/{userChatId}")
    Observable<UserChatWrapper> getUserChat(@Path("userChatId") String userChatId);

    /**
     * since is a message id: DESC pages back from it, ASC forward; null starts at the newest.
     */
    @GET("user_chats/{userChatId}/messages")
    Observable<MessagesWrapper> getMessages(
            @Path("userChatId") String userChatId,
            @Query("since") String since,
            @Query("limit") int limit,
            @Query("sortOrder") String sortOrder);

    /**
     * Sends a message in the chat; the caller builds the body, and the answer wraps the stored
     * message.
     */
    @POST("user_chats/{userChatId}/messages")
    Observable<MessageWrapper> sendMessage(
            @Path("userChatId") String userChatId,
            @Body RequestBody body);

    /**
     * Multipart upload of one file to the chat, with requestId sent as a separate text part.
     */
    @Multipart
    @POST("user_chats/{userChatId}/messages/file")
    Observable<MessageWrapper> uploadFile(
            @Path("userChatId") String userChatId,
            @Part MultipartBody.Part file,
            @Part("requestId") RequestBody requestId);

    /**
     * Marks the chat's messages read; Void means no body is read, so callers only watch for
     * completion or error.
     */
    @PUT("user_chats/{userChatId}/messages/read")
    Observable<Void> read(@Path("userChatId") String userChatId);

    /**
     * Deletes the chat on the server; like read, it gives no body back.
     */
    @DELETE("user_chats/{userChatId}")
    Observable<Void> removeUserChat(@Path("userChatId") String userChatId);

    /**
     * Updates the guest's profile (e.g. "mobileNumber"); the answer has the guest's user or veil.
     */
    @PUT("guests")
    Observable<GuestWrapper> updateGuest(@Body RequestBody body);

    /**
     * Registers the device token; the caller builds the body.
     */
    @PUT("device_tokens")
    Observable<DeviceTokenBox> sendToken(@Body RequestBody body);

    /**
     * Takes the guest headers, since check-out clears the guest before this call goes out.
     */
    @DELETE("device_tokens/{platform}/{token}")
    Observable<Void> deleteToken(
            @HeaderMap Map<String, String> headers,
            @Path("platform") String platform,
            @Path("token") String token);
}
