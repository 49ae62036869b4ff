/*
 * Declares the endpoint that posts a user's marketing event to a channel as a form-encoded
 * request.
 */
package io.channel.plugin.android.network

import com.dordavel.channel.plugin.android.annotation.NonTested
import com.dordavel.retrofit2.http.FieldMap
import com.dordavel.retrofit2.http.FormUrlEncoded
import com.dordavel.retrofit2.http.POST
import com.dordavel.retrofit2.http.Path
import com.dordavel.rx.Observable

interface AiMarketingApi {
    /**
     * Each map entry becomes one form field; with encoded = false the library encodes the values.
     */
    @NonTested
    @FormUrlEncoded
    @POST("/front/v1/channels/{channelId}/users/{userId}/marketing-events")
    fun sendMarketingEvent(
        @Path("channelId") channelId: String,
        @Path("userId") userId: String,
        @FieldMap(encoded = false) fields: Map<String, String>
    ): Observable<Void>
}
