package io.channel.plugin.android.model.etc

/**
 * Block 메시지의 한 줄 데이터
 * - level: 들여쓰기 레벨
 * - marker: 마커 텍스트 (없으면 null)
 * - message: 렌더링된 메시지
 */
data class BlockLine(
    val level: Int,
    val marker: String?,
    val message: CharSequence
)
