/*
 * Renders one carousel card in a vertical layout. bind fixes the card height from a size preset
 * and hides the text and price areas. It then wires the card click and fills the image, title,
 * body and price views from the item's components. Buttons are collected along the way and passed
 * to CarouselButtonBinder with the same callback. recycle cancels the image load attached to the
 * card's image view.
 */
package io.channel.plugin.android.presentation.common.message.view

import android.content.Context
import android.graphics.Point
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View

import com.dordavel.channel.plugin.android.action.ClickTarget
import com.dordavel.channel.plugin.android.databinding.ChItemCarouselCardBinding
import com.dordavel.channel.plugin.android.manager.GlideManager
import com.dordavel.channel.plugin.android.model.rest.File
import com.dordavel.channel.plugin.android.util.Utils
import com.dordavel.channel.plugin.android.view.textview.ChTextView

import io.channel.plugin.android.model.api.Action
import io.channel.plugin.android.model.api.Button
import io.channel.plugin.android.model.api.CarouselComponent
import io.channel.plugin.android.model.api.CarouselItem
import io.channel.plugin.android.view.base.ChLinearLayout

/**
 * 캐러셀 item View.
 */
internal class CarouselItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : ChLinearLayout(context, attrs, defStyleAttr) {

    /** 카드 크기 프리셋 */
    enum class Size(val cardSizeDp: Float) {
        /**
         * Card heights in dp; bind converts the chosen value to pixels for the card height and the
         * thumbnail request.
         */
        SMALL(124f),
        MEDIUM(152f),
    }

    private val binding = ChItemCarouselCardBinding.inflate(LayoutInflater.from(context), this)

    init {
        orientation = VERTICAL
    }

    /** item + 카드 사이즈 + 버튼 모드 + 클릭 콜백 */
    fun bind(
        item: CarouselItem,
        size: Size,
        buttonStyle: CarouselButtonStyle,
        onAction: (action: Action, clickTarget: ClickTarget) -> Unit,
    ) {
        // Truncated to whole pixels; for example, MEDIUM at density 2.0 gives 304 px.
        val cardSizePx = Utils.dpToPx(context, size.cardSizeDp).toInt()

        // 카드 높이 고정
        binding.chCardCarouselItem.layoutParams = binding.chCardCarouselItem.layoutParams.apply {
            // Only the height is set here; the width comes from the layout as it is.
            height = cardSizePx
        }

        // reset
        resetViews()

        // card 클릭 설정
        bindCardAction(item.action, onAction)

        // Buttons are gathered in component order and bound in one call after the loop.
        val buttons = mutableListOf<Button>()
        // Null entries are skipped, and a null list binds nothing. Component types that are not
        // matched fall to the empty branch and are ignored.
        item.components?.filterNotNull()?.forEach { component ->
            when (component) {
                is CarouselComponent.Image -> bindImage(component.value, cardSizePx)
                is CarouselComponent.Title -> bindText(binding.chTextCarouselItemTitle, component.value)
                is CarouselComponent.Body -> bindText(binding.chTextCarouselItemBody, component.value)
                is CarouselComponent.Price -> bindPrice(component)
                is CarouselComponent.ButtonComponent -> component.value?.let { buttons.add(it) }
                else -> {}
            }
        }

        // Called even when no buttons were collected.
        CarouselButtonBinder.bind(binding.chLayoutCarouselItemButtons, buttons, buttonStyle, onAction)
    }

    /** Glide 가 뷰에 달아둔 로드를 끊는다. */
    fun recycle() {
        GlideManager.with(context).clear(binding.chImageCarouselItem)
    }

    /** 모든 컴포넌트 영역을 GONE 으로 초기화 */
    private fun resetViews() {
        binding.chTextCarouselItemTitle.visibility = View.GONE
        binding.chTextCarouselItemBody.visibility = View.GONE
        binding.chLayoutCarouselItemPrice.visibility = View.GONE
        binding.chTextCarouselItemDiscount.visibility = View.GONE
        binding.chTextCarouselItemPrice.visibility = View.GONE
    }

    /** 카드 action 이 있으면 카드 클릭, 없으면 카드 클릭 비활성화 */
    private fun bindCardAction(action: Action?, onAction: (Action, ClickTarget) -> Unit) {
        // The action area's visibility follows whether the card has an action.
        binding.chLayoutCarouselItemAction.visibility = if (action != null) View.VISIBLE else View.GONE
        if (action != null) {
            isClickable = true
            setOnClickListener { onAction(action, ClickTarget.LINK) }
        } else {
            isClickable = false
            // The listener is removed so that a reused view does not keep the previous item's
            // click.
            setOnClickListener(null)
        }
    }

    /** 이미지 - file 이 null 이면 Glide clear */
    private fun bindImage(file: File?, sizePx: Int) {
        // Clearing stops an image load started for an earlier item on this view.
        if (file == null) {
            GlideManager.with(context).clear(binding.chImageCarouselItem)
            return
        }
        // The thumbnail is requested as a square of the card's pixel height.
        GlideManager.with(context)
            .load(file.getThumbnailURL(Point(sizePx, sizePx)))
            .into(binding.chImageCarouselItem)
    }

    /** text view - 비어 있으면 GONE */
    private fun bindText(textView: ChTextView, value: String?) {
        // Whitespace-only text counts as missing, so the view is hidden.
        if (value.isNullOrBlank()) {
            textView.visibility = View.GONE
        } else {
            textView.visibility = View.VISIBLE
            textView.text = value
        }
    }

    /**
     * 가격 - 할인율과 가격이 모두 없으면 영역 GONE.
     * 부분적으로 없으면 각각 개별적으로 GONE.
     */
    private fun bindPrice(price: CarouselComponent.Price) {
        val discountRate = price.discountRate
        val hasDiscount = !discountRate.isNullOrBlank()
        // The sale price wins when it is non-blank; otherwise the original price is used. For
        // example, salePrice "" and originalPrice "9,900" shows "9,900".
        val priceText = (price.salePrice?.takeIf { it.isNotBlank() }
            ?: price.originalPrice?.takeIf { it.isNotBlank() })

        binding.chTextCarouselItemDiscount.visibility = if (hasDiscount) View.VISIBLE else View.GONE
        if (hasDiscount) {
            // The discount rate string is shown as given, with no formatting.
            binding.chTextCarouselItemDiscount.text = price.discountRate
        }
        binding.chTextCarouselItemPrice.visibility = if (priceText != null) View.VISIBLE else View.GONE
        if (priceText != null) {
            binding.chTextCarouselItemPrice.text = priceText
        }
        // The price row is shown when either the discount or the price text is visible.
        binding.chLayoutCarouselItemPrice.visibility =
            if (hasDiscount || priceText != null) View.VISIBLE else View.GONE
    }
}
