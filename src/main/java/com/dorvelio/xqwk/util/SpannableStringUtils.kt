/*
 * Collects text in one SpannableStringBuilder and styles only the piece appended last: append
 * records where that piece starts, and each style call spans from there to the current end.
 */
package com.dorvelio.xqwk.util

import android.support.annotation.ColorInt
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.text.style.SuperscriptSpan

/**
 * Builds styled text piece by piece: each style call applies to the piece appended last, e.g.
 * getBuilder("a").setForegroundColor(red).append("b").setProportion(0.8f).create().
 */
object SpannableStringUtils {

    fun getBuilder(text: CharSequence?): Builder = Builder().append(text)

    /**
     * builder, append and getBuilder each start a new Builder with the same first piece.
     */
    fun builder(text: CharSequence?): Builder = getBuilder(text)

    fun append(text: CharSequence?): Builder = getBuilder(text)

    class Builder {
        private val text = SpannableStringBuilder()
        private var start = 0

        fun append(piece: CharSequence?): Builder {
            // The start is recorded before appending so that later styles cover only this piece; a
            // null piece appends nothing, so a style after it spans zero characters.
            start = text.length
            text.append(piece ?: "")
            return this
        }

        fun setSpan(span: Any): Builder {
            // EXCLUSIVE_EXCLUSIVE keeps text appended later from taking on this style.
            text.setSpan(span, start, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            return this
        }

        fun setForegroundColor(@ColorInt color: Int): Builder = setSpan(ForegroundColorSpan(color))

        fun foregroundColor(@ColorInt color: Int): Builder = setForegroundColor(color)

        fun setColor(@ColorInt color: Int): Builder = setForegroundColor(color)

        /** Text size relative to the rest, e.g. 0.8f. */
        fun setProportion(proportion: Float): Builder = setSpan(RelativeSizeSpan(proportion))

        fun setSuperscript(): Builder = setSpan(SuperscriptSpan())

        // Returns the builder's own SpannableStringBuilder, so appending after create also changes
        // the returned text.
        fun create(): SpannableStringBuilder = text

        fun build(): SpannableStringBuilder = text
    }
}
