/*
 * Builds a spannable copy of the text, attaches each word's ClickableSpan to a matching range of
 * it, and shows it with a link movement method so taps reach the spans.
 */
package com.belvevo.android.peter.wagih.classes;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.List;

// A TextView whose given words are clickable.
public class ClickableTextView extends TextView {

	public static class ClickableWord {
		private String word;
		private ClickableSpan clickableSpan;

		public ClickableWord(String word, ClickableSpan clickableSpan) {
			this.word = word;
			this.clickableSpan = clickableSpan;
		}
	}

	public ClickableTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	// Each word's span covers its first occurrence after the previous word.
	public void setTextWithClickableWords(String text, List<ClickableWord> words) {
		SpannableString spannable = new SpannableString(text);
		int from = 0;
		for (ClickableWord clickableWord : words) {
			// Null or empty words are skipped and leave the search position where it was.
			if (clickableWord.word == null || clickableWord.word.isEmpty())
				continue;
			// For example, text "a b a" with the words "a" and "a" gives spans 0–1 and then 4–5; a
			// word that is not found adds no span and leaves later words searching from the same
			// point.
			int start = text.indexOf(clickableWord.word, from);
			if (start < 0)
				continue;
			from = start + clickableWord.word.length();
			spannable.setSpan(clickableWord.clickableSpan, start, from,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		setText(spannable);
		// Without LinkMovementMethod, touches on the text would never reach ClickableSpan.onClick.
		setMovementMethod(LinkMovementMethod.getInstance());
	}
}
