/*
 * A link button that adds popup styling after the base button is built, whatever constructor was
 * used.
 */
package com.dordavel.channel.plugin.android.view.popup;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import com.dordavel.channel.plugin.android.util.Initializer;
import com.dordavel.channel.plugin.android.view.button.LinkButton;

public class PopupLinkButtonView extends LinkButton {
	public PopupLinkButtonView(@NonNull Context context) {
		super(context);
		init();
	}

	public PopupLinkButtonView(@NonNull Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public PopupLinkButtonView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	/**
	 * Runs initPopupLinkButton after the base constructor. The theme from bindContent is applied
	 * later and can change this styling.
	 */
	@Initializer
	private void init() {
		initPopupLinkButton();
	}
}
