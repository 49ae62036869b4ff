package io.channel.plugin.android.network

import com.dordavel.channel.plugin.android.model.error.ExceptionResponse
import com.dordavel.channel.plugin.android.util.ParseUtils
import io.channel.retrofit2.HttpException

/**
 * HTTP 에러 응답 본문을 [ExceptionResponse]로 파싱한다.
 *
 * errorBody 가 없거나 본문을 읽지 못하면 null을 반환한다.
 */
fun HttpException.parseExceptionResponse(): ExceptionResponse? {
    val body = response()?.errorBody() ?: return null
    // Reading the error body can throw. A failed read returns null instead of propagating.
    return runCatching { body.string() }
        .getOrNull()
        ?.let { ParseUtils.parseJson(it, ExceptionResponse::class.java) }
}
