/*
 * Shows a floating date label while the user drags the chat list, and fades it out once scrolling
 * stops. A drag sets a flag. While the flag is set, each vertical scroll finds the first visible
 * item that has a timestamp and pushes that date to the indicator. The idle state clears the flag
 * and starts the delayed hide. Scrolls that no drag started never show the label.
 */
package io.channel.plugin.android.feature.chat.view

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dordavel.channel.plugin.android.activity.chat.ChatAdapter

internal class ChatDateIndicatorScrollListener(
    private val indicatorView: ChatDateIndicatorView,
    private val adapter: ChatAdapter
) : RecyclerView.OnScrollListener() {

    private var draggedByUser = false

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        when (newState) {
            RecyclerView.SCROLL_STATE_DRAGGING -> draggedByUser = true
            RecyclerView.SCROLL_STATE_IDLE -> {
                if (draggedByUser) {
                    draggedByUser = false
                    indicatorView.hideAfterDelay()
                }
            }
        }
    }

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        if (dy == 0 || !draggedByUser) return
        val createdAt = findTopVisibleMessageCreatedAt(recyclerView) ?: return
        indicatorView.setDate(createdAt)
        indicatorView.show()
    }

    private fun findTopVisibleMessageCreatedAt(recyclerView: RecyclerView): Long? {
        val layoutManager = recyclerView.layoutManager as? LinearLayoutManager ?: return null
        val firstVisible = layoutManager.findFirstVisibleItemPosition()
        val lastVisible = layoutManager.findLastVisibleItemPosition()
        if (firstVisible == RecyclerView.NO_POSITION || lastVisible == RecyclerView.NO_POSITION) return null

        // Walks the visible range from top to bottom, skipping positions the adapter returns null
        // for and items with no timestamp, so the first dated visible item wins.
        for (position in firstVisible..lastVisible) {
            val item = adapter.getItem(position) ?: continue
            createdAtOrNull(item)?.let { return it }
        }
        return null
    }
}
