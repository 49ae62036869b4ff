/*
 * Floating chat date label with a blurred backdrop, driven by ChatDateIndicatorScrollListener. It
 * starts hidden. setDate formats a timestamp in the stored language. show makes the label fully
 * opaque and turns live blur updates on. hideAfterDelay holds it for 1.5 s, then fades it over 200
 * ms before setting it GONE and turning blur updates off again. Each show cancels a pending fade,
 * so continued dragging keeps the label visible.
 */
package io.channel.plugin.android.feature.chat.view

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.dordavel.channel.plugin.android.databinding.ChViewChatDateIndicatorBinding
import com.dordavel.channel.plugin.android.util.ResUtils
import io.channel.libs.blurview.RenderScriptBlur
import io.channel.plugin.android.base.view.BaseView
import io.channel.plugin.android.store.SettingsStore
import io.channel.plugin.android.util.DateFormatStrategy
import io.channel.plugin.android.util.TimeUtils

internal class ChatDateIndicatorView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0,
) : BaseView<ChViewChatDateIndicatorBinding>(context, attrs, defStyle) {

    private companion object {
        const val BLUR_RADIUS = 8f

        const val HOLD_DURATION = 1500L
        const val FADE_OUT_DURATION = 200L

        const val KEY_TODAY = "ch.day_divider.today"
    }

    init {
        visibility = View.GONE

        // The blur samples the activity's content root, so the context must be an Activity or the
        // cast throws. Auto update starts off, so the blur is not refreshed while the label is
        // hidden.
        binding.chLayoutChatDateIndicatorBackground
            .setupWith((context as Activity).findViewById<ViewGroup>(android.R.id.content))
            .setBlurAlgorithm(RenderScriptBlur(context))
            .setBlurRadius(BLUR_RADIUS)
            .setBlurAutoUpdate(false)
            .setHasFixedTransformationMatrix(false)
    }

    override fun initBinding(): ChViewChatDateIndicatorBinding {
        return ChViewChatDateIndicatorBinding.inflate(LayoutInflater.from(context), this, true)
    }

    fun setDate(timestamp: Long) {
        val language = SettingsStore.get().language.get()
        binding.chTextChatDateIndicator.text = TimeUtils.formatDate(
            context = context,
            timestamp = timestamp,
            language = language,
            strategy = DateFormatStrategy.FULL,
            todayStringProvider = {
                ResUtils.getString(context, language, KEY_TODAY)
            }
        )
    }

    fun show() {
        animate().cancel()
        alpha = 1f
        visibility = View.VISIBLE

        binding.chLayoutChatDateIndicatorBackground.setBlurAutoUpdate(true)
    }

    fun hideAfterDelay() {
        // Does nothing when the label is already hidden, so an idle state after a drag that showed
        // nothing starts no animation.
        if (visibility != View.VISIBLE) return
        animate().cancel()
        animate()
            .alpha(0f)
            .setStartDelay(HOLD_DURATION)
            .setDuration(FADE_OUT_DURATION)
            .withEndAction { hideImmediately() }
            .start()
    }

    override fun onDetachedFromWindow() {
        // Drops any pending fade and resets the label to hidden, so a reattached view starts GONE
        // with blur updates off.
        animate().cancel()
        hideImmediately()
        super.onDetachedFromWindow()
    }

    private fun hideImmediately() {
        visibility = View.GONE

        binding.chLayoutChatDateIndicatorBackground.setBlurAutoUpdate(false)
    }
}
