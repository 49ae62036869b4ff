/*
 * Renders the lounge home tab, showing the chat cards, the unread-chat stack, the Instagram media
 * block, the app widgets and the contact links, and sends user actions either to the lounge
 * activity delegate or to a lazily built HomeScreenPresenter. Setup happens in onInitialized,
 * which wires every listener and channel binding and only then calls presenter.init(). After that
 * the presenter drives the view through the HomeScreenContract.View callbacks, each of which shows
 * or hides a section depending on whether its data is empty. A WAM action opens a bottom sheet
 * that is kept in a field until the presenter reports the close, so that file-upload results can
 * still be forwarded to it.
 */
package io.channel.plugin.android.feature.lounge.screens.home

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.view.LayoutInflater
import android.widget.Toast

import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.isVisible
import androidx.core.view.updatePadding

import com.dordavel.channel.plugin.android.R
import com.dordavel.channel.plugin.android.activity.common.chat.ChatContentType
import com.dordavel.channel.plugin.android.bind.BindAction
import com.dordavel.channel.plugin.android.databinding.ChViewHomeScreenBinding
import com.dordavel.channel.plugin.android.enumerate.ButtonType
import com.dordavel.channel.plugin.android.enumerate.Transition
import com.dordavel.channel.plugin.android.model.bundle.LoungeBundleState
import com.dordavel.channel.plugin.android.model.entity.Contact
import com.dordavel.channel.plugin.android.model.entity.LoungeMedia
import com.dordavel.channel.plugin.android.model.rest.AppWidgetInstallation
import com.dordavel.channel.plugin.android.model.rest.media.instagram.Instagram
import com.dordavel.channel.plugin.android.util.ClipboardUtils
import com.dordavel.channel.plugin.android.util.Executor
import com.dordavel.channel.plugin.android.util.IntentUtils
import com.dordavel.channel.plugin.android.util.ResUtils
import com.dordavel.channel.plugin.android.view.dialog.ChannelDialog

import io.channel.plugin.android.extension.applyRootWindowSystemBarPadding
import io.channel.plugin.android.extension.translate
import io.channel.plugin.android.feature.app_command.WamControllerWebViewBottomSheet
import io.channel.plugin.android.feature.chat.model.ActionHandledResult
import io.channel.plugin.android.feature.chat.model.ActionHandlerErrorType
import io.channel.plugin.android.feature.chat.model.toTextSpec
import io.channel.plugin.android.feature.lounge.LoungeActivityDelegate
import io.channel.plugin.android.feature.lounge.screens.LoungeScreenType
import io.channel.plugin.android.feature.lounge.screens.TabScreenView
import io.channel.plugin.android.feature.lounge.screens.home.view.loader.HomeScreenLoadingView
import io.channel.plugin.android.model.color.ColorSpec
import io.channel.plugin.android.presentation.common.message.model.ChatMessageContentItem
import io.channel.plugin.android.selector.bindChannel
import io.channel.plugin.android.store.PopupStore
import io.channel.plugin.android.util.AppearanceProvider
import io.channel.plugin.android.util.showPermissionDeniedToast
import io.channel.plugin.android.view.loadingbox.model.ErrorState
import io.channel.plugin.android.view.loadingbox.model.LoadState
import io.channel.plugin.android.view.toast.Toast as ChToast

/**
 * Splits its work between the delegate, which handles navigation, closing and refreshing, and the
 * presenter, which handles data actions such as leaving or reading chats, widgets and WAM
 * requests.
 */
class HomeScreenView(
    context: Context,
    private val loungeActivityDelegate: LoungeActivityDelegate
) : TabScreenView<ChViewHomeScreenBinding>(context), HomeScreenContract.View {
    /**
     * The presenter is built on first access, which may come from onInitialized or from
     * updateLoungeDataState, whichever runs first. canCall is captured only once at that point,
     * whereas the call handler in onContactsChange checks the permission again on every click.
     */
    override val presenter: HomeScreenPresenter by lazy {
        HomeScreenPresenter(
            view = this,
            canCall = Executor.canCall(context),
            appearance = AppearanceProvider(context),
        )
    }
    /**
     * Non-null only while a WAM sheet opened by onWamActionHandled is live; handleFileUploadIntent
     * depends on it.
     */
    private var wamControllerWebViewBottomSheet: WamControllerWebViewBottomSheet? = null

    /**
     * The root is inflated without a parent and is attached by addView in onInitialized.
     */
    override fun initBinding(): ChViewHomeScreenBinding =
        ChViewHomeScreenBinding.inflate(LayoutInflater.from(context), null, false)

    /**
     * addView runs first so the binding's views are part of this view before anything else touches
     * them.
     */
    override fun onInitialized() {
        addView(binding.root)
        // A loading error does not retry inside this view; the retry asks the delegate to reload
        // all lounge data.
        binding.chLoadingBoxHomeScreen.setProgressView(HomeScreenLoadingView(context))
        binding.chLoadingBoxHomeScreen.setOnErrorRefreshClickListener {
            loungeActivityDelegate.refreshLoungeData()
        }
        binding.chLoadingBoxHomeScreenMediaInstagram.clipChildren = false
        // Both close buttons receive top system-bar padding only, so they clear the status bar
        // without gaining a bottom inset.
        binding.chButtonHomeScreenClose
            .applyRootWindowSystemBarPadding(top = true, bottom = false)
        binding.chButtonHomeScreenClose.setOnClickListener {
            loungeActivityDelegate.onCloseButtonClick()
        }
        binding.chButtonHomeScreenErrorClose.setOnClickListener {
            loungeActivityDelegate.onCloseButtonClick()
        }
        binding.chButtonHomeScreenErrorClose
            .applyRootWindowSystemBarPadding(top = true, bottom = false)
        binding.chCardHomeScreenMainChatCard.setOnChatClick {
            loungeActivityDelegate.startChat(
                type = ChatContentType.USER_CHAT,
                chatId = it,
                transition = Transition.SLIDE_FROM_RIGHT,
            )
        }
        // A long press only asks for confirmation. presenter.leaveChat runs solely from the red
        // leave button, and cancel or back press dismiss the dialog without leaving the chat.
        binding.chCardHomeScreenMainChatCard.setOnChatLongClick { chatId ->
            ChannelDialog(context)
                .setTitle(translate("ch.chat.menu.leave_chat", context))
                .setDescription(translate("ch.chat.menu.leave_chat.content", context))
                .addButton(ButtonType.CANCEL)
                .addButton(
                    translate("ch.chat.menu.leave", context),
                    ColorSpec.Semantic(R.color.ch_bgtxt_red_normal),
                    ColorSpec.Semantic(R.color.ch_bgtxt_absolute_white_dark),
                    { presenter.leaveChat(chatId) }
                )
                .allowBackpress(true)
                .show()
        }
        binding.chCardHomeScreenWelcomeChatCard.setOnNewChatClick {
            loungeActivityDelegate.startNewChat(
                transition = Transition.SLIDE_FROM_RIGHT,
            )
        }
        // Read-all is handled by the presenter, which later reports its progress through
        // onReadingChange.
        binding.chStackHomeScreenUnreadChats.setOnReadAllClickListener {
            presenter.readAll()
        }
        binding.chStackHomeScreenUnreadChats.setOnChatClickListener { chatId ->
            loungeActivityDelegate.startChat(
                type = ChatContentType.USER_CHAT,
                chatId = chatId,
                transition = Transition.SLIDE_FROM_RIGHT,
            )
        }
        binding.chStackHomeScreenUnreadChats.setOnSeeAllClickListener {
            loungeActivityDelegate.switchTab(LoungeScreenType.Chats)
        }
        // Fade the brand cover out as the content scrolls over it
        binding.chScrollHomeScreen.setOnScrollChangeListener { _, _, scrollY, _, _ ->
            val maxHeight = ResUtils.getDimen(context, R.dimen.ch_brand_cover_image_height)
            // The fade starts at full opacity and is clamped at 0.2. For example, with maxHeight
            // 300 and scrollY 150, alpha is (300 - 150) / 300 = 0.5; at scrollY 0 it is 1; at
            // scrollY 300 or more the raw value drops to 0 or below and is clamped to 0.2.
            val alpha = ((maxHeight - scrollY) / maxHeight).coerceIn(0.2f..1f)
            binding.chViewHomeScreenBrandCoverImage.alpha = alpha
        }

        // The channel can be null, or it can have no cover URL; in both cases cover is null and
        // the else branch runs.
        bindChannel { channel ->
            val cover = channel?.coverImageUrl?.let { image ->
                image to channel.coverImageColor
            }

            binding.chScrollHomeScreen.run {
                // Insets can be null when the view is not attached to a window yet, so the
                // paddings below fall back to 0.
                val systemWindowInsets = ViewCompat.getRootWindowInsets(this)
                    ?.getInsets(WindowInsetsCompat.Type.systemBars())

                if (cover != null) {
                    // bgColor must be a string that Color.parseColor accepts, because parseColor
                    // throws IllegalArgumentException for anything it cannot parse.
                    val (url, bgColor) = cover
                    binding.chViewHomeScreenBrandCoverImage.isVisible = true
                    binding.chViewHomeScreenBrandCoverImage.setBrandCover(
                        brandCoverUrl = url,
                        defaultColor = ColorSpec.Argb(Color.parseColor(bgColor)),
                    )
                    // Only the bottom inset is applied here, and the top padding is left as it is.
                    updatePadding(bottom = systemWindowInsets?.bottom ?: 0)
                } else {
                    // Without a cover image the content sits directly under the status bar
                    binding.chViewHomeScreenBrandCoverImage.isVisible = false
                    updatePadding(
                        top = systemWindowInsets?.top ?: 0,
                        bottom = systemWindowInsets?.bottom ?: 0,
                    )
                }
            }
        }.bind(this)

        binding.chCardHomeScreenAppWidgets.setOnAppWidgetClick { channelId, appWidgetId ->
            presenter.triggerAppWidget(channelId, appWidgetId)
        }

        // The pending popup message in PopupStore is cleared before the presenter starts.
        PopupStore.get().popupMessage.set(null)
        // This is called last, so every listener and binding above is already in place before the
        // presenter begins to push state back into the view.
        presenter.init()
    }

    override fun onResume() {
        binding.chViewHomeScreenInstagram.onResume()
    }

    override fun onPause() {
        binding.chViewHomeScreenInstagram.onPause()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // This call comes after super, so the Instagram view is released each time the home screen
        // leaves the window.
        binding.chViewHomeScreenInstagram.clear()
    }

    override fun onHomeStateChange(state: LoadState<Unit>) {
        binding.chLoadingBoxHomeScreen.setState(state = state)
        // The error close button is shown only in ErrorState, and the delegate shows or hides the
        // navigation tabs based on the same state.
        binding.chButtonHomeScreenErrorClose.isVisible = state is ErrorState
        loungeActivityDelegate.setNavigationTabVisibility(state)
    }

    override fun scrollToTop() {
        binding.chScrollHomeScreen.scrollTo(0, 0)
    }

    override fun onChatsChange(
        mainChatItem: ChatMessageContentItem?,
        unreadChatItems: List<ChatMessageContentItem>,
    ) {
        // The main chat card and the welcome card never appear together. A null mainChatItem shows
        // the welcome card, which offers a new chat, and any other value shows the main card
        // filled with that item.
        binding.chCardHomeScreenMainChatCard.run {
            if (mainChatItem == null) {
                isVisible = false
            } else {
                isVisible = true
                setItem(mainChatItem)
            }
        }
        binding.chCardHomeScreenWelcomeChatCard.isVisible = mainChatItem == null
        binding.chStackHomeScreenUnreadChats.run {
            // An empty unread list hides the whole stack, including its read-all and see-all
            // actions.
            if (unreadChatItems.isNotEmpty()) {
                isVisible = true
                setItems(unreadChatItems)
            } else isVisible = false
        }
    }

    override fun onLoungeMediaStateChange(state: LoadState<List<LoungeMedia>>) {
        // Within the loaded media, only the first Instagram item is used and any other media types
        // are ignored. If no Instagram item is present, only the Instagram view is hidden.
        binding.chLoadingBoxHomeScreenMediaInstagram.setState(state) { medias ->
            val instagram = medias.firstNotNullOfOrNull { it as? Instagram }
            if (instagram == null) {
                binding.chViewHomeScreenInstagram.isVisible = false
            } else {
                binding.chViewHomeScreenInstagram.isVisible = true
                binding.chViewHomeScreenInstagram.setInstagram(instagram)
            }
        }
    }

    override fun onAppWidgetStateChange(appWidgetInstallations: List<AppWidgetInstallation>) {
        binding.chCardHomeScreenAppWidgets.run {
            // setAppWidgetInstallations runs only for a non-empty list; an empty list just hides
            // the card.
            if (appWidgetInstallations.isNotEmpty()) {
                isVisible = true
                setAppWidgetInstallations(appWidgetInstallations)
            } else {
                isVisible = false
            }
        }
    }

    override fun onConnectFetch(url: String) {
        // The URL handed over by the presenter after fetchConnect is opened in an external browser
        // and not inside the SDK.
        Executor.openExternalBrowser(context, url)
    }

    override fun onReadingChange(isReading: Boolean) {
        binding.chStackHomeScreenUnreadChats.setIsReading(isReading)
    }

    override fun onContactsChange(
        contacts: List<Contact>
    ) {
        binding.chCardHomeScreenIntegratedMessengers.run {
            // An empty contact list hides the whole integrated-messengers card. Otherwise, copy
            // and call are handled right here, while connect and link go through the presenter.
            if (contacts.isNotEmpty()) {
                isVisible = true
                setContacts(
                    contacts = contacts,
                    onClickCopyLink = { url ->
                        if (ClipboardUtils.copyToClipBoard(url)) {
                            // The success toast appears only when copyToClipBoard returns true, so
                            // a failed copy shows nothing.
                            Toast.makeText(
                                context,
                                ResUtils.getString("ch.integrations.copy_link.success"),
                                Toast.LENGTH_SHORT,
                            ).show()
                        }
                    },
                    onClickCall = { number ->
                        if (Executor.canCall(context)) {
                            // The call is placed only when Executor.canCall passes at the moment
                            // of the click; otherwise the permission-denied toast is shown
                            // instead.
                            Executor.openCall(context, number)
                        } else {
                            showPermissionDeniedToast(context)
                        }
                    },
                    onClickConnect = { name ->
                        presenter.fetchConnect(name)
                    },
                    onClickLink = { channelId, appId ->
                        presenter.fetchMediumLink(channelId, appId)
                    },
                )
            } else {
                isVisible = false
            }
        }
    }

    override fun onWamActionHandled(result: ActionHandledResult.Success.Wam) {
        // Each handled WAM action builds a new sheet and replaces the field. When the sheet is
        // dismissed, the presenter receives "onWindowClose", which should lead back to
        // onWamCloseHandled.
        wamControllerWebViewBottomSheet = WamControllerWebViewBottomSheet(
            context = context,
            appId = result.appId,
            wamDataRequestBody = result.wamDataRequestBody,
            onSdkRequestReceived = { request ->
                presenter.handleWamAction(request)
            },
            onBottomSheetDismissed = { _, _ ->
                presenter.handleWamAction("onWindowClose")
            },
        )
        // The sheet is shown under BindAction.SHOW_WAM_CONTROLLER, and that is the key
        // onWamCloseHandled unbinds.
        wamControllerWebViewBottomSheet?.show(
            parentController = this@HomeScreenView,
            bindAction = BindAction.SHOW_WAM_CONTROLLER,
        )
    }

    override fun onWamCloseHandled() {
        // The sheet is unbound first and the reference is dropped afterwards, so any file-upload
        // result that arrives later becomes a no-op.
        unbind(BindAction.SHOW_WAM_CONTROLLER)
        wamControllerWebViewBottomSheet = null
    }

    override fun onWebActionHandled(url: String) {
        // The URL is opened through an intent to start an activity, in contrast to onConnectFetch,
        // which goes to the external browser helper.
        IntentUtils.setUrl(context, url).startActivity()
    }

    override fun onActionErrorHandled(type: ActionHandlerErrorType) {
        // When the error type's text spec yields no text, the generic temporary-error translation
        // is shown instead.
        ChToast.show(
            context = context,
            text = type.toTextSpec().getText(context)?.toString()
                ?: translate("ch.command.action.toast.temporary_error", context),
            image = ChToast.Image(
                resId = R.drawable.ch_icon_error_triangle_filled,
                colorSpec = ColorSpec.Semantic(R.color.ch_bgtxt_absolute_white_light)
            )
        )
    }

    fun handleFileUploadIntent(resultCode: Int, data: Intent?) {
        // This does nothing when no WAM sheet is open.
        wamControllerWebViewBottomSheet?.handleFileUploadIntent(resultCode, data)
    }

    fun updateLoungeDataState(state: LoungeBundleState) {
        // Calling this before onInitialized creates the presenter early through the lazy property.
        presenter.updateLoungeDataState(state)
    }
}
