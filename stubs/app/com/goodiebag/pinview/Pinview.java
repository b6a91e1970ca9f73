// Stand-in for goodiebag's Pinview (the library is not served): a 4-digit PIN box placed in a
// layout by class name, made of one number EditText limited to 4 characters.
package com.goodiebag.pinview;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;

public class Pinview extends LinearLayout {

    private final EditText mEditText;

    public Pinview(Context context, AttributeSet attrs) {
        super(context, attrs);
        mEditText = new EditText(context);
        mEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
        mEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
        mEditText.setGravity(Gravity.CENTER);
        mEditText.setEms(4);
        addView(mEditText);
    }

    /**
     * The digits entered so far.
     */
    public String getValue() {
        return mEditText.getText().toString();
    }

    /**
     * Longer values are cut to 4 characters.
     */
    public void setValue(String value) {
        mEditText.setText(value);
    }
}
