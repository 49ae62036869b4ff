/*
 * Fills a container with one view per button, built by the given style, and sends each click to a
 * callback supplied by the caller. The container is cleared first, so binding again replaces the
 * old buttons instead of adding to them.
 */
package io.channel.plugin.android.presentation.common.message.view

import android.view.View
import android.widget.LinearLayout
import com.dordavel.channel.plugin.android.action.ClickTarget
import com.dordavel.channel.plugin.android.enumerate.LinkButtonColor
import com.dordavel.channel.plugin.android.util.Utils
import io.channel.plugin.android.model.api.Action
import io.channel.plugin.android.model.api.Button
import io.channel.plugin.android.view.base.ChLinearLayout

object CarouselButtonBinder {

    private const val BUTTON_SPACING_DP = 4f

    fun bind(
        container: ChLinearLayout,
        buttons: List<Button>,
        style: CarouselButtonStyle,
        onAction: (Action, ClickTarget) -> Unit
    ) {
        // Removing the old views first lets a container be bound again without duplicating
        // buttons.
        container.removeAllViews()

        // An empty list hides the container completely, so it takes up no space.
        if (buttons.isEmpty()) {
            container.visibility = View.GONE
            return
        }

        container.visibility = View.VISIBLE
        buttons.forEachIndexed { index, button ->
            val linkColor = LinkButtonColor.fromString(button.colorVariant)
            val buttonView = style.createView(
                context = container.context,
                title = button.title,
                linkButtonColor = linkColor
            )

            buttonView.setOnClickListener {
                onAction(button.action, ClickTarget.BUTTON)
            }

            val params = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            // Only buttons after the first get the 4 dp gap, so three buttons get two gaps and no
            // space above the first.
            if (index > 0) {
                params.topMargin = Utils.dpToPx(container.context, BUTTON_SPACING_DP).toInt()
            }
            container.addView(buttonView, params)
        }
    }
}
