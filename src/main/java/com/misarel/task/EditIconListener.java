/*
 * Pairs an EditText with a clear icon: the icon shows only while the field holds text, and
 * clicking it empties the field and, if one is set, a related TextView. The constructor wires both
 * listeners itself, so callers need not keep a reference to the object.
 */
package com.misarel.task;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

public class EditIconListener implements TextWatcher,View.OnClickListener {
	
	private EditText editText = null;
	private View icon = null;
	private TextView relateTextView = null;
	
	public EditIconListener(EditText editText,View iconView){
		icon = iconView;
		this.editText = editText;
		icon.setVisibility(View.GONE);
		// The field is cleared before this listener is added, so the reset fires no
		// afterTextChanged and the icon stays hidden by the line above.
		this.editText.setText("");
		icon.setOnClickListener(this);
		this.editText.addTextChangedListener(EditIconListener.this);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
	}

	@Override
	public void afterTextChanged(Editable s) {
		icon.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onClick(View v) {
		if(v == icon){
			editText.setText("");
			if(null != relateTextView){
				relateTextView.setText("");
			}
		}			
	}

	/**
	 * Optional; when set, clearing this field also clears the related view, as the login fragments
	 * do for the password.
	 */
	public void setRelateTextView(TextView relateTextView) {
		this.relateTextView = relateTextView;
	}
	

}
