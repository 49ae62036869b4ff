/*
 * Base popup that shows one chat message: the sender's avatar and name, the time, text blocks, one
 * media preview from a web page or a file, and link buttons. show() clears the previous content,
 * stores the message, binds the profile and content, may play an alarm, and only then makes the
 * view visible. Clicking the popup reports the message's chat id and hides it. Link buttons open
 * mail, phone or URL actions and close the popup. Subclasses supply the layout, the media sizing
 * and the text line limits.
 */
package com.dordavel.channel.plugin.android.view.popup;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordavel.channel.plugin.android.R;
import com.dordavel.channel.plugin.android.action.MarketingAction;
import com.dordavel.channel.plugin.android.action.UserAction;
import com.dordavel.channel.plugin.android.bind.Binder;
import com.dordavel.channel.plugin.android.enumerate.ButtonTheme;
import com.dordavel.channel.plugin.android.enumerate.LinkType;
import com.dordavel.channel.plugin.android.global.PrefSupervisor;
import com.dordavel.channel.plugin.android.model.entity.Previewable;
import com.dordavel.channel.plugin.android.model.entity.ProfileEntity;
import com.dordavel.channel.plugin.android.model.rest.Button;
import com.dordavel.channel.plugin.android.model.rest.File;
import com.dordavel.channel.plugin.android.model.rest.Message;
import com.dordavel.channel.plugin.android.model.rest.WebPage;
import com.dordavel.channel.plugin.android.selector.ProfileSelector;
import com.dordavel.channel.plugin.android.store.PopupStore;
import com.dordavel.channel.plugin.android.util.AlarmCenter;
import com.dordavel.channel.plugin.android.util.Executor;
import com.dordavel.channel.plugin.android.util.Initializer;
import com.dordavel.channel.plugin.android.util.ResUtils;
import com.dordavel.channel.plugin.android.util.TimeUtils;
import com.dordavel.channel.plugin.android.util.UriUtils;
import com.dordavel.channel.plugin.android.view.layout.AvatarLayout;
import com.dordavel.channel.plugin.android.view.layout.message.TextMessageView;
import com.dordavel.channel.plugin.android.view.listener.OnPopupClickListener;
import com.dordavel.channel.plugin.android.view.media_thumbnail.AbsPopUpMediaThumbnailView;
import com.dordavel.channel.plugin.android.view.textview.FileRowTextView;
import com.dordavel.com.annimon.stream.Stream;

import java.util.List;

public abstract class BasePopupView extends LinearLayout {

	/**
	 * The message now on screen. resetView sets it to null, so clicks that come after a reset do
	 * not report a chat or send a marketing event.
	 */
	@Nullable
	protected Message item;

	protected Context context;
	protected View root;
	protected View itemRoot;
	protected AvatarLayout avatarPopup;
	protected TextView textPopupName;
	protected TextView textPopupTime;
	protected TextMessageView viewPopupMessage;
	protected FileRowTextView viewFileRow;
	protected AbsPopUpMediaThumbnailView viewPopUpMedia;
	protected View buttonPopupClose;
	protected LinearLayout layoutLinkButton;

	/**
	 * Marker that is made visible when the message has more than one previewable file.
	 */
	private View imagePopUpImageMultiple;

	@Nullable
	protected OnPopupClickListener onPopupClickListener;

	/**
	 * Unbound when the view leaves the window. This class never assigns it.
	 */
	@Nullable
	protected Binder binder;

	/**
	 * Each constructor calls init, so getLayoutId runs while the superclass is still being built.
	 * Subclass fields are not yet initialized at that point, so getLayoutId must not depend on
	 * them.
	 */
	public BasePopupView(@NonNull Context context) {
		super(context);
		init(context);
	}

	public BasePopupView(@NonNull Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public BasePopupView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	protected abstract int getLayoutId();

	@Initializer
	protected void init(Context context) {
		this.context = context;
		// With attachToRoot set to true, inflate returns this view itself. Hiding root therefore
		// hides the whole popup, and it stays hidden until show is called.
		this.root = LayoutInflater.from(context).inflate(getLayoutId(), this, true);
		this.root.setVisibility(GONE);

		itemRoot = root.findViewById(R.id.ch_rootPopUp);
		// Clicks on the card and on the media preview both lead to onClickPopup.
		itemRoot.setOnClickListener(v -> onClickPopup());
		avatarPopup = root.findViewById(R.id.ch_avatarPopUp);
		textPopupName = root.findViewById(R.id.ch_textPopUpName);
		textPopupTime = root.findViewById(R.id.ch_textPopUpTime);
		viewPopupMessage = root.findViewById(R.id.ch_viewPopUpMessage);
		viewFileRow = root.findViewById(R.id.ch_textPopUpFileName);
		viewPopUpMedia = root.findViewById(R.id.ch_viewPopUpMedia);
		viewPopUpMedia.setOnPopupClickListener(v -> onClickPopup());
		imagePopUpImageMultiple = root.findViewById(R.id.ch_imagePopUpImageMultiple);
		buttonPopupClose = root.findViewById(R.id.ch_buttonPopUpClose);
		// The close button clears the stored popup message before it reports the close.
		buttonPopupClose.setOnClickListener(v -> {
			PopupStore.get().popupMessage.set(null);
			UserAction.closePopUp();
		});
		layoutLinkButton = root.findViewById(R.id.ch_layoutPopUpLinkButtons);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (binder != null) {
			binder.unbind();
		}
	}

	/**
	 * A profile that is not found still reaches avatarPopup.set as null, and the name falls back
	 * to the unknown label.
	 */
	protected void bindProfileData(String personType, String personId) {
		ProfileEntity person = ProfileSelector.getProfile(personType, personId);
		avatarPopup.setVisibility(VISIBLE);
		avatarPopup.set(person);
		textPopupName.setText(person != null ? person.getName() : ResUtils.getUnknown());
	}

	public void setPopupClickListener(OnPopupClickListener onPopupClickListener) {
		this.onPopupClickListener = onPopupClickListener;
	}

	public void show(Message message) {
		// Resetting first removes the previous message's buttons and media, because bindContent
		// only adds content.
		resetView();
		this.item = message;
		bindProfileData(message.getPersonType(), message.getPersonId());
		bindContent(message);
		if (PrefSupervisor.isEnabledPopupAlarm(context)) {
			AlarmCenter.alarm(context);
		}
		// The view becomes visible only after all content is bound.
		root.setVisibility(VISIBLE);
	}

	protected void bindContent(Message message) {
		// Every optional section starts hidden and is shown again only when the message has data
		// for it.
		viewFileRow.setVisibility(GONE);
		viewPopupMessage.setVisibility(GONE);
		viewPopUpMedia.setVisibility(GONE);
		imagePopUpImageMultiple.setVisibility(GONE);
		layoutLinkButton.setVisibility(GONE);
		textPopupTime.setText(TimeUtils.getTime(message.getCreatedAt()));
		if (message.getBlocks() != null && !message.getBlocks().isEmpty()) {
			viewPopupMessage.setVisibility(VISIBLE);
			// When the message also has a web page or a previewable file, the text gets the
			// attachment line limit, which leaves room for the preview.
			viewPopupMessage.setMaxLines(message.containsPreviewableFile() || message.getWebPage() != null ? getAttachmentTextMaxLine() : getDefaultTextMaxLine());
			viewPopupMessage.setBlocks(message.getBlocks());
		}

		if (message.getWebPage() != null) {
			bindWebPage(message.getId(), message.getWebPage());
		}

		File file = message.getPrimaryFile();
		// The web page and the file share viewPopUpMedia, so the web page wins. A web page with no
		// preview URL still stops the file from being shown, even though nothing is previewed.
		if (file != null && file.isPreviewable() && message.getWebPage() == null) {
			bindMedia(message, file);
		}

		List<Button> buttons = message.getButtons();
		if (buttons != null && buttons.size() > 0) {
			Stream.of(buttons).forEach((button) -> {
				final PopupLinkButtonView linkButtonView = new PopupLinkButtonView(getContext());
				linkButtonView.setText(button.getTitle());
				if (button.getTheme() != null) {
					linkButtonView.setPopupTheme(ButtonTheme.fromString(button.getTheme()));
				}
				// Each button's listener keeps that button's own URL.
				linkButtonView.setOnClickListener(v -> onClickLinkButton(button.getUrl()));

				try {
					// Full width with weight 1 splits the row evenly between the buttons. If this
					// fails, the button is added with default layout params.
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					lp.weight = 1f;
					layoutLinkButton.addView(linkButtonView, lp);
				} catch (Exception e) {
					layoutLinkButton.addView(linkButtonView);
				}
			});
			layoutLinkButton.setVisibility(VISIBLE);
		}
	}

	private void bindMedia(Message message, File file) {
		setMediaSize(file);
		// The list may be null. For example, three files of which two are previewable count as 2,
		// so the marker is shown.
		if (Stream.ofNullable(message.getFiles()).filter(File::isPreviewable).toList().size() > 1) {
			imagePopUpImageMultiple.setVisibility(VISIBLE);
		}
		viewPopUpMedia.setVisibility(VISIBLE);
		viewPopUpMedia.setAttachment(message.getId(), file);
	}

	private void bindWebPage(String messageId, WebPage webPage) {
		if (webPage.getPreviewUrl() != null) {
			setMediaSize(webPage);
			viewPopUpMedia.setVisibility(VISIBLE);
			viewPopUpMedia.setWebPage(messageId, webPage);
		}
	}

	protected abstract void setMediaSize(Previewable previewable);

	private void hide() {
		resetView();
	}

	public void resetView() {
		// Clearing item comes first, so a click handled after this point reports nothing.
		item = null;
		root.setVisibility(GONE);
		viewPopUpMedia.clear();
		if (viewPopupMessage != null) {
			viewPopupMessage.setText("");
		}
		if (layoutLinkButton != null) {
			layoutLinkButton.removeAllViews();
		}
	}

	private void onClickPopup() {
		// The chat id is reported only when a message, its chat id and a listener are all present.
		// The popup is hidden in every case.
		if (item != null && item.getChatId() != null && onPopupClickListener != null) {
			onPopupClickListener.onPopupClick(item.getChatId());
		}
		hide();
	}

	private void onClickLinkButton(String link) {
		if (context != null) {
			// The scheme prefix is cut off before the value is passed on. For example, "tel:123"
			// becomes "123" for openCall.
			if (UriUtils.isMailToUri(link)) {
				Executor.openEmail(context, link.substring("mailto:".length()));
			} else if (UriUtils.isTelUri(link)) {
				Executor.openCall(context, link.substring("tel:".length()));
			} else {
				Executor.executeLinkAction(context, link, LinkType.URL);
			}
			// The marketing event is sent before hide, because hide sets item to null.
			if (item != null && item.getMarketing() != null) {
				MarketingAction.sendClickEvent(item.getMarketing(), link);
			}
		}
		// The close is reported and the popup hidden even when context is null.
		UserAction.closePopUp();
		hide();
	}

	/**
	 * The text line limit for messages that have no web page and no previewable file.
	 */
	protected abstract int getDefaultTextMaxLine();
	protected abstract int getAttachmentTextMaxLine();
}
