package io.channel.plugin.android.presentation.common.message.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import com.dordavel.channel.plugin.android.action.ClickTarget
import com.dordavel.channel.plugin.android.activity.chat.view.viewholder.MessageContentView
import com.dordavel.channel.plugin.android.databinding.ChViewMessageContentCarouselBinding
import com.dordavel.channel.plugin.android.util.Utils
import io.channel.plugin.android.model.api.Action
import io.channel.plugin.android.model.api.Carousel
import io.channel.plugin.android.model.api.CarouselItem
import io.channel.plugin.android.view.base.ChFrameLayout

/**
 * Carousel 을 렌더링.
 * `chScrollCarousel` 안에 `CarouselItemView` 카드들을 가로로 나열.
 */
class CarouselContentView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ChFrameLayout(context, attrs, defStyleAttr), MessageContentView {

    companion object {
        // 한 카루셀에 카드가 이 개수를 초과하면 초과분은 렌더하지 않는다.
        private const val MAX_ITEMS = 10

        // 카루셀 아이템 간 기본 간격 (dp)
        private const val ITEM_SPACING_DP = 8f
    }

    private val binding = ChViewMessageContentCarouselBinding
        .inflate(LayoutInflater.from(context), this, true)

    private var listener: ((Action, ClickTarget) -> Unit)? = null

    var itemSize: CarouselItemView.Size = CarouselItemView.Size.MEDIUM
    var buttonStyle: CarouselButtonStyle = CarouselButtonStyle.MESSAGE

    // 스크롤 콘텐츠 좌우 여백(dp). 첫 카드의 시작 margin 과 끝 카드의 끝 margin 으로 적용된다.
    var edgeSpacingDp: Float = 0f

    // 인접 카드 사이 간격(dp).
    // center-when-single 모드에서는 적용되지 않는다 (가운데 정렬 우선).
    var itemSpacingDp: Float = ITEM_SPACING_DP

    // 아이템이 1개일 때 가로 중앙 배치.
    var centerWhenSingle: Boolean = false

    /**
     * 카드 액션 콜백. (action, clickTarget) 쌍으로 전달.
     */
    fun setOnActionClickListener(listener: (Action, ClickTarget) -> Unit) {
        this.listener = listener
    }

    fun setCarousel(carousel: Carousel) {
        // Cards without components are dropped before the cap, so up to MAX_ITEMS renderable cards
        // remain. Null items give an empty list, which hides the view.
        setItems(carousel.items?.filter { it.components?.isNotEmpty() == true }?.take(MAX_ITEMS).orEmpty())
    }

    fun setItems(items: List<CarouselItem>) {
        if (items.isNotEmpty()) {
            this.visibility = View.VISIBLE
        } else {
            this.visibility = View.GONE
        }

        // Old cards are recycled and centering padding is reset, so a reused view starts without
        // stale padding.
        clearCards()

        val edgePx = Utils.dpToPx(context, edgeSpacingDp).toInt()
        val spacingPx = Utils.dpToPx(context, itemSpacingDp).toInt()
        val cardWidthPx = Utils.dpToPx(context, itemSize.cardSizeDp).toInt()
        val lastIndex = items.lastIndex
        // Centering needs the flag and exactly one card. Margins are then skipped and padding does
        // the centering.
        val isSingle = centerWhenSingle && items.size == 1
        items.forEachIndexed { index, item ->
            val cardView = CarouselItemView(context)
            cardView.bind(item, itemSize, buttonStyle, onAction = { action, clickTarget ->
                listener?.invoke(action, clickTarget)
            })

            val params = LinearLayout.LayoutParams(
                cardWidthPx,
                LinearLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                if (!isSingle) {
                    // With edge 16dp, spacing 8dp and three cards, start margins are 16, 8, 8 and
                    // only the last gets end 16. A lone uncentered card gets both edges.
                    marginStart = if (index == 0) edgePx else spacingPx
                    if (index == lastIndex) marginEnd = edgePx
                }
            }
            binding.chLayoutCarouselContainer.addView(cardView, params)
        }

        applyCenterIfSingle(items.size, cardWidthPx)
    }

    /**
     * 카드 1개 + centerWhenSingle 일 때 ChScrollCarousel 의 좌우 padding 으로 카드를 가운데 정렬.
     * 스크롤 뷰의 너비가 아직 정해지지 않았으면 레이아웃 이후에 적용한다.
     */
    private fun applyCenterIfSingle(itemCount: Int, cardWidthPx: Int) {
        if (!centerWhenSingle || itemCount != 1) return

        val scroll = binding.chScrollCarousel
        // Integer halving: a 360px scroll and a 200px card give 80px per side. A card wider than
        // the scroll gives 0.
        val doApply = {
            val sideMargin = ((scroll.width - cardWidthPx) / 2).coerceAtLeast(0)
            scroll.setPaddingRelative(sideMargin, scroll.paddingTop, sideMargin, scroll.paddingBottom)
        }

        // Width is 0 before the first layout, so centering is posted to run after layout, and is
        // skipped there if the view has been rebound with several cards in between.
        if (scroll.width > 0) {
            doApply()
        } else {
            scroll.post { if (binding.chLayoutCarouselContainer.childCount == 1) doApply() }
        }
    }

    override fun clear() {
        clearCards()
    }

    override fun resetView() {
        clearCards()
        // 스크롤 위치를 첫 카드로 복원.
        binding.chScrollCarousel.scrollTo(0, 0)
    }

    private fun clearCards() {
        val container = binding.chLayoutCarouselContainer
        // Each card is recycled before removal. Children of other types are only removed.
        for (i in 0 until container.childCount) {
            (container.getChildAt(i) as? CarouselItemView)?.recycle()
        }
        container.removeAllViews()
        // applyCenterIfSingle 이 설정한 padding 을 원복.
        binding.chScrollCarousel.setPadding(0, 0, 0, 0)
    }
}
