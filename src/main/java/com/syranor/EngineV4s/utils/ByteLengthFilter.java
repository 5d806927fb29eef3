package com.syranor.EngineV4s.utils;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Keeps a field's text within _maxByte bytes, counted as GaIME.IME_GETTEXT encodes the text
 * (String.getBytes()). Input that does not fit is cut at a character boundary.
 */
public class ByteLengthFilter implements InputFilter {
	public int _maxByte;

	public void setMaxByte(int maxByte) {
		_maxByte = maxByte;
	}

	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		// This is the field's text with the dstart..dend range removed, that is, what stays if the
		// input is refused.
		String kept = dest.subSequence(0, dstart).toString() + dest.subSequence(dend, dest.length());
		int room = _maxByte - kept.getBytes().length;
		int i = start;
		while (i < end) {
			// A surrogate pair is measured whole, so a character beyond the BMP is never split.
			// With 3 bytes of room, a 4-byte UTF-8 character is refused entirely.
			int next = Character.isHighSurrogate(source.charAt(i)) && i + 1 < end ? i + 2 : i + 1;
			int bytes = source.subSequence(i, next).toString().getBytes().length;
			// The filter stops at the first character that does not fit, even if a later one
			// would.
			if (bytes > room) break;
			room -= bytes;
			i = next;
		}
		// null keeps the input unchanged
		return i == end ? null : source.subSequence(start, i);
	}
}
