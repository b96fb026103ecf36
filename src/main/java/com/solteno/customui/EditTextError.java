package com.solteno.customui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Input field of the Ekstra layouts. Callers show each error in a HapticDialog and mark the field
 * to correct with the same text.
 */
public class EditTextError extends EditText {

	public EditTextError(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * lowMemory is what HapticDialog.showHapticDialog returned for the same message; the error is
	 * shown on the field either way.
	 */
	public void setError(CharSequence error, boolean lowMemory) {
		setError(error);
	}
}
