/*
 * Robolectric tests of the engine's text input bridge. GaJNI's IME_* calls drive the GaIME edit
 * text that the started activity exposes as GaApp.mImeEditText: IME_OPEN sets text, mode flags and
 * a UTF-8 byte limit and raises the soft keyboard. IME_GETTEXT returns the text only after a
 * change and also sets the limit, and IME_UPDATE answers false once after editing has ended.
 */
package com.syranor.EngineV4s;

import static android.view.inputmethod.EditorInfo.*;
import static com.syranor.EngineV4s.utils.GaIME.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import com.syranor.EngineV4s.utils.GaIME;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowInputMethodManager;

@RunWith(RobolectricTestRunner.class)
public class ImeTest {
	GaIME ime;
	ShadowInputMethodManager imm;

	@Before public void start() {
		GaApp_google a = Robolectric.buildActivity(GaApp_google.class).setup().get();
		ime = GaApp.mImeEditText;
		imm = shadowOf((InputMethodManager) a.getSystemService(Context.INPUT_METHOD_SERVICE));
	}

	boolean open(int mode, String text, int max) { return GaJNI.IME_OPEN(mode, text.getBytes(), max); }
	String text() { return ime.getText().toString(); }
	static KeyEvent up(int key) { return new KeyEvent(KeyEvent.ACTION_UP, key); }

	@Test public void openTakesTextAndModeAndAsksForKeyboard() {
		// A first open answers false and takes the text; an open while still open answers true and
		// keeps the current text.
		assertFalse(open(IME_MODE__TEXT, "가나", 10));
		assertEquals("가나", text());
		assertTrue(ime.hasFocus());
		assertTrue(imm.isSoftInputVisible());
		assertTrue(open(IME_MODE__TEXT, "x", 10));
		assertEquals("가나", text());
		// Each row pairs engine mode flags with the input type expected; TEXT with NUMBER stays
		// plain text, and 0 marks the symbolic row, which gets no class.
		int[][] modes = { { IME_MODE__TEXT, TYPE_CLASS_TEXT },
				{ IME_MODE__TEXT | IME_MODE__EMAIL, TYPE_CLASS_TEXT | TYPE_TEXT_VARIATION_EMAIL_ADDRESS },
				{ IME_MODE__TEXT | IME_MODE__ASCII, TYPE_CLASS_TEXT | TYPE_TEXT_VARIATION_VISIBLE_PASSWORD },
				{ IME_MODE__TEXT | IME_MODE__ENCRYPTION, TYPE_CLASS_TEXT | TYPE_TEXT_VARIATION_PASSWORD },
				{ IME_MODE__TEXT | IME_MODE__MULTILINE, TYPE_CLASS_TEXT | TYPE_TEXT_FLAG_MULTI_LINE },
				{ IME_MODE__TEXT | IME_MODE__NUMBER, TYPE_CLASS_TEXT }, { IME_MODE__NUMBER, TYPE_CLASS_NUMBER },
				{ IME_MODE__PHONE, TYPE_CLASS_PHONE }, { IME_MODE__DATETIME, TYPE_CLASS_DATETIME },
				{ IME_MODE__EMAIL | IME_MODE__SYMBOLIC, 0 } };
		for (int[] m : modes) {
			// Closing first makes each open a fresh one rather than an open while already open.
			GaJNI.IME_CLOSE();
			open(m[0], "", 10);
			// The no-suggestions flag is added to every mode.
			assertEquals(TYPE_TEXT_FLAG_NO_SUGGESTIONS | m[1], ime.getInputType());
			assertEquals(IME_ACTION_DONE, ime.getImeOptions());
			// Only the symbolic mode sets symbol=true in the private options.
			assertEquals(m[1] == 0 ? "symbol=true" : "symbol=false", ime.getPrivateImeOptions());
		}
	}

	@Test public void noExtractUiKeepsDone() {
		open(IME_MODE__TEXT | IME_MODE__NO_EXTRACT_UI, "", 10);
		// NO_EXTRACT_UI adds its flag to the Done action instead of replacing it.
		assertEquals(IME_ACTION_DONE | IME_FLAG_NO_EXTRACT_UI, ime.getImeOptions());
	}

	@Test public void typingIsCutAtMaxBytesAndTextIsAnsweredOnceAfterAChange() {
		open(IME_MODE__TEXT, "가나다라마", 9); // 3 bytes each in UTF-8; the limit holds for the starting text
		// The passed value sets the limit for later edits to 10 bytes.
		assertEquals("가나다", new String(GaJNI.IME_GETTEXT(10)));
		Editable t = ime.getText();
		t.clear();
		// "가나다라" is 12 bytes; only the first 9 fit under 10, so the fourth syllable is dropped.
		t.append("가나다라");
		assertEquals("가나다", new String(GaJNI.IME_GETTEXT(10)));
		// No change since the last read, so nothing is returned.
		assertNull(GaJNI.IME_GETTEXT(10));
		t.append("😀"); // 4 bytes, 1 left: the pair is not split
		t.append("ab");
		// Removing "가" frees 3 bytes, leaving 7 used: "xyz" fits and "!" is dropped, giving 10
		// bytes.
		t.replace(0, 1, "xyz!");
		assertEquals("xyz나다a", new String(GaJNI.IME_GETTEXT(14)));
		// 10 + 4 bytes reaches 14 exactly, so the emoji fits and "b" is dropped.
		t.append("😀b"); // the limit is now 14
		assertEquals("xyz나다a😀", text());
		GaJNI.IME_SETTEXT("hi");
		assertEquals("hi", new String(GaJNI.IME_GETTEXT(14)));
		// The cursor is clamped to 0 through the text length: -4 becomes 0 and 9 becomes 2.
		GaJNI.IME_SetCursor(-4);
		assertEquals(0, GaJNI.IME_GetCursor());
		GaJNI.IME_SetCursor(9);
		assertEquals(2, GaJNI.IME_GetCursor());
		GaJNI.IME_SetCursor(1);
		assertEquals(1, GaJNI.IME_GetCursor());
	}

	@Test public void doneMultiLineEnterBackPrivateCommandAndCloseEndEditing() {
		// With no editing going on, IME_UPDATE answers true.
		assertTrue(GaJNI.IME_UPDATE());
		open(IME_MODE__TEXT, "ab", 10);
		// Enter in a single-line field and Back key-down leave editing running.
		ime.onKeyPreIme(KeyEvent.KEYCODE_ENTER, up(KeyEvent.KEYCODE_ENTER));
		ime.onKeyPreIme(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(GaJNI.IME_UPDATE());
		ime.onEditorAction(IME_ACTION_DONE);
		// The Done action ends editing: false is reported once, then true again.
		assertFalse(GaJNI.IME_UPDATE());
		assertTrue(GaJNI.IME_UPDATE());
		open(IME_MODE__TEXT | IME_MODE__MULTILINE, "ab", 10);
		// In multi-line mode, Enter key-up ends editing.
		ime.onKeyPreIme(KeyEvent.KEYCODE_ENTER, up(KeyEvent.KEYCODE_ENTER));
		assertFalse(GaJNI.IME_UPDATE());
		open(IME_MODE__TEXT, "ab", 10);
		ime.getText().append("cd");
		// Back key-up ends editing and restores the text given at open.
		ime.onKeyPreIme(KeyEvent.KEYCODE_BACK, up(KeyEvent.KEYCODE_BACK));
		assertEquals("ab", text());
		assertFalse(GaJNI.IME_UPDATE());
		open(IME_MODE__TEXT, "ab", 10);
		// Any private IME command ends editing.
		ime.onPrivateIMECommand("cmd", null);
		assertFalse(GaJNI.IME_UPDATE());
		open(IME_MODE__TEXT, "ab", 10);
		// Closing hides the keyboard without a false report, and the next open counts as a first
		// open.
		GaJNI.IME_CLOSE();
		assertFalse(imm.isSoftInputVisible());
		assertTrue(GaJNI.IME_UPDATE());
		assertFalse(open(IME_MODE__TEXT, "ab", 10));
	}
}
