/*
 * Rebuilds the text after every edit from its digits alone, so typed or pasted spaces, dashes or
 * letters disappear and the spacing is laid out again each time.
 */
package com.pelriren.c4netLib;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;

/**
 * The card number field: keeps at most 16 digits and shows them in groups of four,
 * e.g. "4111 1111 1111 1111". RegisterFragment strips the spaces again.
 */
public class MaskedC4netEditText extends C4netEditText {
	public MaskedC4netEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		addTextChangedListener(new TextWatcher() {
			// Replacing the text inside afterTextChanged fires the watcher again, and this flag
			// makes that nested call return at once.
			private boolean editing;

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (editing) return;
				String digits = s.toString().replaceAll("[^0-9]", "");
				if (digits.length() > 16) digits = digits.substring(0, 16);
				StringBuilder masked = new StringBuilder();
				for (int i = 0; i < digits.length(); i++) {
					// A space goes before indexes 4, 8 and 12, so 16 digits take 19 characters.
					if (i > 0 && i % 4 == 0) masked.append(' ');
					masked.append(digits.charAt(i));
				}
				// Skipping the replace when the text already matches avoids a needless edit and
				// another round of callbacks.
				if (!masked.toString().equals(s.toString())) {
					editing = true;
					s.replace(0, s.length(), masked);
					editing = false;
				}
			}
		});
	}
}
