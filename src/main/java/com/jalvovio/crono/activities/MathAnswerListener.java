/*
 * Checks the answer typed into the alarm's arithmetic challenge when the keyboard's Done action
 * fires. On a match it hides the question and the input field and sets mathSolved on the alarm
 * screen; otherwise it clears the field and shows a wrong-answer hint.
 */
package com.jalvovio.crono.activities;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.jalvovio.crono.R;

class MathAnswerListener implements TextView.OnEditorActionListener {
	private final EditText et_num;
	private final TextView tv_num;
	final AlarmRinging alarmRinging;	
	MathAnswerListener(AlarmRinging alarmRinging, EditText et_num, TextView tv_num) {
		this.alarmRinging = alarmRinging;
		this.et_num = et_num;
		this.tv_num = tv_num;
	}
	
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if(actionId == EditorInfo.IME_ACTION_DONE)
		{
			InputMethodManager imm = (InputMethodManager)alarmRinging.getSystemService(Context.INPUT_METHOD_SERVICE);
			// The keyboard is hidden before the check, so it goes away whether the answer is right
			// or wrong.
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			int sol = 0;
			// Operator 0 adds and 1 subtracts; any other value leaves sol at 0.
			switch (alarmRinging.mathOperator) {
			case 0: sol = alarmRinging.mathOperand1 + alarmRinging.mathOperand2; break;
			case 1: sol = alarmRinging.mathOperand1 - alarmRinging.mathOperand2; break;
			}	
			// The typed text must equal the decimal form exactly; for example, 7 − 9 needs "-2",
			// and " -2" or "-02" are rejected.
			if (et_num.getText().toString().equals(String.valueOf(sol))) { 
				et_num.setVisibility(View.GONE);
				tv_num.setVisibility(View.GONE);
				alarmRinging.mathSolved = true;
			} else {
				et_num.setText("");
				et_num.setHint(alarmRinging.getResources().getString(R.string.alarm_math_wrong));
			}
			// True marks the Done action as handled; other actions return false, so they keep
			// their default handling.
			return true;	
		}
		return false;
	}

}
