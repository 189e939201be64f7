/*
 * Numeric stepper in which the minus and plus buttons move count by one within minCount..maxCount
 * and write it into etText. A text watcher parses whatever the field holds back into count, so
 * buttons, typing and setCount all meet in the same field. The range defaults to
 * 1..Integer.MAX_VALUE, and count is 0 until it is set.
 */
package com.misarel.ui.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.torrelin.unitedonline.R;

public class CountView extends LinearLayout {
	private Button btMin = null;
	private Button btMax = null;
	private EditText etText = null;
	private int minCount;
	private int maxCount;
	private int count;
	
	public CountView(Context context) {
		this(context, null);
	}
	
	public CountView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public CountView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.layout_count_view, this, true);
		
		init();
	}
	
	private void init() {
		minCount = 1;
		maxCount = Integer.MAX_VALUE;
		
		etText = (EditText)findViewById(R.id.etText);
		
		btMin = (Button)findViewById(R.id.btMin);
		btMax = (Button)findViewById(R.id.btMax);
		
		btMin.setOnClickListener(new OnClickListener() {
			@Override
      public void onClick(View v) {
				// --count stores the decrement before Math.max clamps it: count 1 with min 1 gives
				// 0, then 1. The setText then fires the watcher, which re-parses the same value.
				count = Math.max(minCount, --count);
				etText.setText(String.valueOf(count));
      }
		});
		
		btMax.setOnClickListener(new OnClickListener() {
			@Override
      public void onClick(View v) {
        // Clamped the same way from above: with max 5, count 5 becomes 6, then 5.
        count = Math.min(maxCount, ++count);
        etText.setText(String.valueOf(count));
      }
		});
		
		etText.addTextChangedListener(new TextWatcher() {
			@Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
				String string = etText.getText().toString();
				if(!TextUtils.isEmpty(string)) {
					CountView.this.count = Integer.parseInt(string);
				}
      }
			
			@Override
      public void beforeTextChanged(CharSequence s, int start, int count,int after) {
      }
			
			@Override
      public void afterTextChanged(Editable s) {
				
      }
		});
	}
	
	/**
	 * Changing a bound does not re-clamp the current count; only the next button press applies it.
	 */
	public void setMinCount(int min) {
		minCount = min;
	}
	public void setMaxCount(int max) {
		maxCount= max;
	}
	
	public void setCount(int current) {
		count = current;
		etText.setText(String.valueOf(current));
	}
	
	public int getCount() {
		return count;
	}
}
