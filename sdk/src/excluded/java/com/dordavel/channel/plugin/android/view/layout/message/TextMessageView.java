/*
 * Renders a list of message blocks, or a plain character sequence, as a vertical stack of
 * TextBlockView rows. Styling is read once from XML attributes in init, and each row built later
 * takes its size, spacing, colors, plain-text flag and line limit from those fields. setBlocks
 * clears the stack and branches on render mode. Normal mode gives each text, code or bullet item
 * its own row. Single-view and plain modes merge all blocks into one spanned row.
 */
package com.dordavel.channel.plugin.android.view.layout.message;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.dordavel.channel.plugin.android.R;
import com.dordavel.channel.plugin.android.model.rest.Block;
import com.dordavel.channel.plugin.android.selector.StyleSelector;
import com.dordavel.channel.plugin.android.util.DimenUtils;
import com.dordavel.channel.plugin.android.util.Initializer;
import com.dordavel.com.annimon.stream.Optional;
import com.dordavel.com.annimon.stream.Stream;

import java.util.List;

public class TextMessageView extends LinearLayout {
    /**
     * Render modes read from the renderMode attribute; setBlocks sends 1 and 2 down the same
     * merged path, and only 2 also marks the row as plain text.
     */
    private static final int MODE_NORMAL = 0;
    private static final int MODE_SINGLE_VIEW = 1;
    private static final int MODE_PLAIN = 2;

    private int renderMode = MODE_NORMAL;
    /**
     * Row line limit, read when each row is built, so setMaxLines only affects rows added after
     * the call.
     */
    private int maxLines = Integer.MAX_VALUE;

    /**
     * Used for ordinary rows; bigTextSize replaces it for a text or code block whose hasOnlyEmoji
     * is true in normal mode.
     */
    private int textSize = 15;
    private int bigTextSize = 54;
    private int lineSpacingExtra = 5;
    @ColorInt
    private int textColor;
    @ColorInt
    private int textLinkColor;

    public TextMessageView(Context context) {
        super(context);
        init(context, null);
    }

    public TextMessageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public TextMessageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    @Initializer
    private void init(Context context, @Nullable AttributeSet attrs) {
        setOrientation(LinearLayout.VERTICAL);

        // Without attributes the fields keep their initializers, and both colors stay at the int
        // default of 0.
        if (attrs != null) {
            TypedArray typedArray = context.getTheme().obtainStyledAttributes(
                attrs, R.styleable.TextMessageView, 0, 0
            );

            // Each lookup falls back to the current field value or the style selector's text
            // color, so an attribute left out of the XML keeps the default; the finally block
            // recycles the TypedArray even if a lookup throws.
            try {
                textColor = typedArray.getColor(
                    R.styleable.TextMessageView_ch_tmv_textColor,
                    StyleSelector.getTextColor()
                );
                textLinkColor = typedArray.getColor(
                    R.styleable.TextMessageView_ch_tmv_textLinkColor,
                    StyleSelector.getTextColor()
                );

                textSize = typedArray.getDimensionPixelSize(
                    R.styleable.TextMessageView_ch_tmv_textSize,
                    DimenUtils.spToPx(context, textSize)
                );

                bigTextSize = typedArray.getDimensionPixelSize(
                    R.styleable.TextMessageView_ch_tmv_bigTextSize,
                    DimenUtils.spToPx(context, bigTextSize)
                );

                lineSpacingExtra = typedArray.getDimensionPixelSize(
                    R.styleable.TextMessageView_ch_tmv_lineSpacingExtra,
                    lineSpacingExtra
                );

                renderMode = typedArray.getInt(
                    R.styleable.TextMessageView_ch_tmv_renderMode,
                    renderMode
                );
                maxLines = typedArray.getInt(
                    R.styleable.TextMessageView_ch_tmv_maxLines,
                    maxLines
                );
            } finally {
                typedArray.recycle();
            }
        }
    }

    public void setMaxLines(int maxLines) {
        this.maxLines = maxLines;
    }

    public void setBlocks(@NonNull List<Block> blocks) {
        // Old rows are removed first in every case; a render mode outside 0 to 2 matches no case,
        // so the view is left empty.
        removeAllViews();
        switch (renderMode) {
            case MODE_SINGLE_VIEW: case MODE_PLAIN:
                renderSingle(blocks);
                break;
            case MODE_NORMAL:
                renderNormal(blocks);
        }
    }

    /**
     * Blocks with a null type, or a type other than bullets, code or text, add no row.
     */
    private void renderNormal(@NonNull List<Block> blocks) {
        for (Block block : blocks) {
            Optional.ofNullable(block.getType()).ifPresent(type -> {
                switch (block.getType()) {
                    case "bullets":
                        addBulletsBlock(block);
                        break;
                    case "code": case "text":
                        addTextBlock(block);
                        break;
                }
            });
        }
    }

    private void renderSingle(@NonNull List<Block> blocks) {
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();

        // A newline goes before each block once the builder holds text. A bullet list already ends
        // in a newline, so "• A\n• B\n" followed by a text block gives an empty line between them.
        // A null-type block still adds the separator.
        for (Block block : blocks) {
            if (spannableStringBuilder.length() > 0)
                spannableStringBuilder.append("\n");

            Optional.ofNullable(block.getType()).ifPresent(type -> {
                switch (block.getType()) {
                    case "bullets":
                        Stream.ofNullable(block.getBlocks()).forEach(textBlock -> {
                            spannableStringBuilder.append("• ");
                            spannableStringBuilder.append(textBlock.getFormattedSpanMessage());
                            spannableStringBuilder.append("\n");
                        });
                        break;
                    // A text or code block with no formatted message contributes a newline,
                    // keeping an empty line in its place.
                    case "code": case "text":
                        Optional.ofNullable(block.getFormattedSpanMessage()).ifPresentOrElse(
                            spannableStringBuilder::append,
                            () -> spannableStringBuilder.append("\n")
                        );
                        break;
                }
            });
        }

        // The merged text becomes a single row at normal size, even when blocks are emoji-only.
        addTextBlock(null, spannableStringBuilder, false);
    }

    /**
     * A String is split on newlines into one row per line, so "a\n\nb" yields three rows with the
     * middle one empty, and String.split drops trailing empty parts, so "a\n" yields one row. Any
     * other CharSequence, such as a spanned one, becomes one row with its spans kept.
     */
    public void setText(@NonNull CharSequence text) {
        removeAllViews();
        if (text instanceof String)
            Stream.of(text.toString().split("\n")).forEach(stringBlock -> {
                addTextBlock(null, stringBlock, false);
            });
        else
            addTextBlock(null, text, false);
    }

    /**
     * Used by normal mode only; emoji-only blocks get bigTextSize.
     */
    private void addTextBlock(Block block) {
        CharSequence charSequence = block.getFormattedSpanMessage();
        addTextBlock(null, charSequence, block.hasOnlyEmoji());
    }

    /**
     * Only children of type text with a non-null message become rows, each its own row with a
     * bullet prefix; a null child list adds nothing.
     */
    private void addBulletsBlock(Block block) {
        Stream.ofNullable(block.getBlocks())
            .filter(textBlock -> "text".equals(textBlock.getType())
                && textBlock.getFormattedSpanMessage() != null)
            .map(Block::getFormattedSpanMessage)
            .forEach(formattedSpanMessage -> {
                addTextBlock("• ", (SpannableStringBuilder) formattedSpanMessage, false);
            });
    }

    /**
     * Builds one row from the current styling fields, so later changes to them do not reach rows
     * already added; the plain-text flag is set only in plain mode.
     */
    private void addTextBlock(@Nullable String prefix, CharSequence charSequence, boolean bigText) {
        addView(
            new TextBlockView(getContext())
                .setPrefix(prefix)
                .setTextSize(bigText ? bigTextSize : textSize)
                .setLineSpacingExtra(lineSpacingExtra)
                .setTextColor(textColor)
                .setTextLinkColor(textLinkColor)
                .setPlainText(renderMode == MODE_PLAIN)
                .setMaxLines(maxLines)
                .build(charSequence)
        );
    }
}
