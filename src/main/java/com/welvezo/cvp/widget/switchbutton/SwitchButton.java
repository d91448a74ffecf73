/*
 * The platform Switch used unchanged under this class name; all behaviour comes from Switch.
 */
package com.welvezo.cvp.widget.switchbutton;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

/**
 * 设置页的开关：系统 Switch，点击或拖动切换，setChecked/setOnCheckedChangeListener 照常使用。
 */
public class SwitchButton extends Switch {

	public SwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
