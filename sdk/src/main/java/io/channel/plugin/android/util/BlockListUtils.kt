package io.channel.plugin.android.util

import com.dordavel.channel.plugin.android.global.Const
import com.dordavel.channel.plugin.android.model.rest.Block

/**
 * nextLevel caps at 4, and bulletMarker treats negative levels as 0 and cycles the markers.
 * plainTextIndent throws on a negative level, because String.repeat rejects it.
 */
internal object BlockListUtils {
    /** 중첩 한계. level 은 최대 4. */
    @JvmStatic
    fun nextLevel(level: Int): Int = (level + 1).coerceAtMost(4)

    /** 현재 level에서 출력할 marker. */
    @JvmStatic
    fun bulletMarker(level: Int): String =
        Const.BLOCK_LIST_BULLET_MARKERS[level.coerceAtLeast(0) % Const.BLOCK_LIST_BULLET_MARKERS.size]

    /** 복사용 고정 들여쓰기(공백 4개 × level). */
    @JvmStatic
    fun plainTextIndent(level: Int): String = "    ".repeat(level)

    /** bullets/orderedList의 children이 될 수 있는 타입: text/bullets/orderedList */
    @JvmStatic
    fun isAllowedListChild(block: Block?): Boolean = when (block?.type) {
        "text",
        "bullets",
        "orderedList",
        -> true
        else -> false
    }

    /** children이 비었거나 null인지 여부. */
    @JvmStatic
    fun isEmptyList(block: Block): Boolean = block.blocks.isNullOrEmpty()
}
