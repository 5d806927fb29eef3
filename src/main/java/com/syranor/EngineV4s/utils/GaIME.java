/*
 * Text field that collects keyboard input for the engine, which polls it rather than taking
 * callbacks. IME_OPEN turns the mode bits into an input type and IME options and shows the soft
 * keyboard on the UI thread. Done, Back, Enter in multi-line mode and private IME commands set
 * imeClose; IME_UPDATE reports that once and clears imeOpen. IME_GETTEXT hands back the text as
 * bytes only after a change, and IME_CLOSE hides the keyboard. imeOpen, imeClose and textChanged
 * are written by UI callbacks and read by these polling methods.
 */
package com.syranor.EngineV4s.utils;

import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.syranor.EngineV4s.GaApp;

public class GaIME extends EditText
{
	/**
	 * Bits are ORed together. TEXT selects the text class and allows the EMAIL, ASCII, ENCRYPTION
	 * and MULTILINE variants; NUMBER, PHONE and DATETIME count only without TEXT and are tried in
	 * that order. SYMBOLIC and NO_EXTRACT_UI apply with any class.
	 */
	public static final int	IME_MODE__TEXT			    = 1;
	public static final int	IME_MODE__NUMBER		    = 2;
	public static final int	IME_MODE__PHONE		 	    = 4;
	public static final int	IME_MODE__DATETIME			= 8;
	public static final int	IME_MODE__EMAIL		    	= 16;
	public static final int	IME_MODE__ASCII			    = 32;
	public static final int	IME_MODE__ENCRYPTION		= 64;
	public static final int	IME_MODE__MULTILINE			= 128;
	public static final int	IME_MODE__SYMBOLIC			= 0x10000000;
	public static final int	IME_MODE__NO_EXTRACT_UI	    = 0x20000000;
	
    public int		 		imeMode      	= 0;
	public boolean 			imeOpen 		= false;
	public boolean 			imeClose 		= false;
	public String  			defaultText 	= "";
    public boolean 			textChanged  	= false;
    public InputMethodManager imm;
    /**
     * One filter object is reused across openings; IME_OPEN and IME_GETTEXT reset its byte limit.
     */
    public ByteLengthFilter  	filter;
    public InputFilter[] 		filters;
    
    public GaIME(Context context)
    {
        super(context);
        imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        
        filter = new ByteLengthFilter();
        filters = new InputFilter[1];
        filters[0] = filter;

    	// The Done action marks the field as closing and returns true, which consumes the action.
    	this.setOnEditorActionListener(new OnEditorActionListener() {
			public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
				boolean ret = false;
				
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					ret = true;
					imeClose = true;
				}
				return ret;
			}
		});
        
        // Returning false lets every key go on to normal handling.
        this.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				return false;
			}
		});
    }
	
	@Override  
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {
		// Keys are intercepted only on key-up while the field is open and not yet closing. Back
		// restores defaultText, dropping the edits, and is consumed. Enter in single-line mode is
		// swallowed. Enter in multi-line mode marks closing and then falls to super.
		boolean bRet = true;
				
		if(imeOpen == true && imeClose == false && event.getAction() == KeyEvent.ACTION_UP) {
			switch(keyCode)
			{				
			case KeyEvent.KEYCODE_BACK:
				this.setText(defaultText);
				imeClose = true;
				break;
            case KeyEvent.KEYCODE_ENTER:
            	if((imeMode & GaIME.IME_MODE__MULTILINE) != 0) {
            		imeClose = true;
            	}else
            	{
            		break;
            	}
            	// multi-line mode falls through to the default handling
			
			default:
				bRet = super.onKeyPreIme(keyCode, event);
				break;
			}
		}else {
			bRet = super.onKeyPreIme(keyCode, event);
		}
		
		return bRet;
	}
	
	/**
	 * Any private IME command counts as a request to close.
	 */
	public boolean onPrivateIMECommand(String action, Bundle data) {
		boolean bRet = false;
		
		imeClose = true;
		
		bRet = super.onPrivateIMECommand(action, data);
		
		return bRet;
	}
    
	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		// Also set by the setText calls in IME_OPEN and IME_SETTEXT, so a programmatic change is
		// reported by IME_GETTEXT too.
		textChanged = true;

		super.onTextChanged(text, start, lengthBefore, lengthAfter);
	}
	
	/**
	 * Returns true only if already open. imeOpen becomes true when the UI runnable runs, so a
	 * repeat call made before then configures the field again.
	 */
	public boolean IME_OPEN(final int mode, byte[] textData, int max_bytes) {
		boolean bRet = false;
		
		if(GaApp.debug)Log.i("CJLEE", "IME_OPEN");
		
		if ( imm == null ) {
			if ( GaApp.debug ) Log.i("CJLEE", "IME_OPEN failed");
		} else {
			if(imeOpen) {
				if ( GaApp.debug ) Log.i("CJLEE", "IME_OPEN already");
				bRet = true;
			} else {
				imeMode = mode;
				
				filter.setMaxByte(max_bytes);
	
				defaultText = new String(textData);
				imeClose 	= false;
				
				GaApp._myActivity.runOnUiThread(new Runnable()
				{
					public void run()
					{
						 if ( GaApp.debug ) Log.i("CJLEE", "IME_OPEN mGLView.post");
						 
						 String typeData = "";
		        		 // Example: mode TEXT|EMAIL (17) gives the text class with the email
		        		 // variation and no suggestions.
		        		 int inputType   = EditorInfo.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
		        		 String symbol 	 = "";
		        		 int  attribute  = EditorInfo.IME_ACTION_DONE;

		        		 if ((imeMode & GaIME.IME_MODE__TEXT) > 0) {
		        			 inputType |= EditorInfo.TYPE_CLASS_TEXT;
		        			 if((imeMode & GaIME.IME_MODE__EMAIL) > 0) inputType |= EditorInfo.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
		        			 if((imeMode & GaIME.IME_MODE__ASCII) > 0) inputType |= EditorInfo.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | EditorInfo.TYPE_TEXT_VARIATION_NORMAL;
		        			 if((imeMode & GaIME.IME_MODE__ENCRYPTION) > 0) inputType |= EditorInfo.TYPE_TEXT_VARIATION_NORMAL | EditorInfo.TYPE_TEXT_VARIATION_PASSWORD;
		        			 if((imeMode & GaIME.IME_MODE__MULTILINE) > 0) inputType |= EditorInfo.TYPE_TEXT_FLAG_MULTI_LINE;
		        		 }
		        		 else if ((imeMode & GaIME.IME_MODE__NUMBER) > 0) {
		        			 inputType |= EditorInfo.TYPE_CLASS_NUMBER;		
		        		 }
		        		 else if ((imeMode & GaIME.IME_MODE__PHONE) > 0) {
		        			 inputType |= EditorInfo.TYPE_CLASS_PHONE;		
		        		 }
		        		 else if((imeMode & GaIME.IME_MODE__DATETIME) > 0){
		        			 inputType |= EditorInfo.TYPE_CLASS_DATETIME;		
		        		 }

		        		 if((imeMode & GaIME.IME_MODE__SYMBOLIC) > 0) {
		        			 symbol = "symbol=true";
		        		 }else {
		        			 symbol = "symbol=false";
		        		 }
		        		 
		        		 if((imeMode & GaIME.IME_MODE__NO_EXTRACT_UI) > 0) {
		        			 attribute |= EditorInfo.IME_FLAG_NO_EXTRACT_UI;
		        		 }

			             setInputType(inputType);
			             setImeOptions(attribute);
			             // typeData is empty, so the private options are just "symbol=true" or
			             // "symbol=false".
			             setPrivateImeOptions(typeData + symbol);
			             setFilters(filters);
			             setText(defaultText);
			             setSelection(length());
			             
			             requestFocus();
			             // The keyboard is requested for GaApp.mImeEditText rather than for this
			             // view directly.
			             imm.showSoftInput(GaApp.mImeEditText, 0);
			             imeOpen = true;
					}
				});
			}
		}
		
		return bRet;
	}

	/**
	 * Returns false exactly once after a close is signalled and clears imeOpen; otherwise it
	 * returns true, including when the field was never opened.
	 */
	public boolean IME_UPDATE() {
		boolean bRet = false;
				
		if (imeOpen && imeClose) {
			imeOpen = false;
			if(GaApp.debug)Log.i("CJLEE", "========== IME_UPDATE _mImeEditText._mImeClose ==========");
		}else
		{		
			bRet = true;
		}
		
		return bRet;
	}
	
	public void IME_SETTEXT(String msgText) {

		if(GaApp.debug)Log.i("CJLEE", "========== IME_SETTEXT ==========");
		
		// Stored as defaultText, so a later Back restores this text.
		defaultText = msgText;
		GaApp._myActivity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				setText(defaultText);
			}
		});

	}

	/**
	 * Returns null when nothing changed since the last read; the flag is cleared so each change is
	 * delivered once. len_byte becomes the filter's limit for later typing, and the bytes use the
	 * default charset.
	 */
	public byte[] IME_GETTEXT(int len_byte) {
		byte[] resultText = null;
		
		if ( textChanged ) {
			textChanged = false;
			filter._maxByte = len_byte;
			CharSequence text = getText();

			resultText = text.toString().getBytes();
		}
		return resultText;
	}
	
	public int IME_GetCursor() {
		return getSelectionStart();
	}

	/**
	 * Clamped to the text range: with length 5, 9 becomes 5 and -3 becomes 0.
	 */
	public void IME_SetCursor(int location) {
		if ( location < 0 ) {
			location = 0;
		} else {
			if ( length() <= location ) {
				location = length();
			}
		}
		setSelection(location);
	}

	/**
	 * Sets imeOpen to false along with imeClose, so IME_UPDATE reports no close event afterwards.
	 */
	public void IME_CLOSE() {
		if(GaApp.debug)Log.i("CJLEE", "IME_CLOSE");
		
		if ( imm == null ) {
			if(GaApp.debug)Log.i("CJLEE", "========== IME_CLOSE FATAL ERROR ==========");
		}
		else {		
			GaApp._myActivity.runOnUiThread(new Runnable()
			{
				public void run()
				{
					if(GaApp.debug)Log.i("CJLEE", "IME_CLOSE run");
					imm.hideSoftInputFromWindow(GaIME.this.getWindowToken(), 0);
					imeClose = true;
					imeOpen  = false;
				}
			});
		}
	}

}
