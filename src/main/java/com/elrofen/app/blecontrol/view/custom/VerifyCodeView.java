/*
 * Lays six equal-width TextView boxes in a row and stacks a transparent EditText over the whole
 * row, so touches and keyboard input go to the EditText while the boxes display its text. Every
 * text change runs showCode, which copies one character into each box and redraws the outlines,
 * and then reports to the listener. getEditContent reads the code straight from the EditText.
 */
package com.elrofen.app.blecontrol.view.custom;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Input for the 6-digit SMS code: six boxes showing the digits typed into a hidden EditText that
 * covers them. The listener hears inputComplete when the sixth digit is in, and invalidContent
 * after any other change.
 */
public class VerifyCodeView extends RelativeLayout {

    private static final int CODE_LENGTH = 6;

    private final EditText mEditText;
    private final TextView[] mBoxes = new TextView[CODE_LENGTH];
    private InputCompleteListener mListener;

    public VerifyCodeView(Context context) {
        this(context, null);
    }

    public VerifyCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        LinearLayout boxes = new LinearLayout(context);
        boxes.setOrientation(LinearLayout.HORIZONTAL);
        for (int i = 0; i < CODE_LENGTH; i++) {
            TextView box = new TextView(context);
            box.setGravity(Gravity.CENTER);
            // This size is in sp.
            box.setTextSize(20);
            box.setTextColor(Color.parseColor("#192129"));
            // A width of 0 with weight 1 splits the row into six equal boxes, each with 4 dp of
            // margin on both sides.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
            lp.leftMargin = lp.rightMargin = (int) (4 * density);
            boxes.addView(box, lp);
            mBoxes[i] = box;
        }
        addView(boxes, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        mEditText = new EditText(context);
        mEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
        // The length filter stops input at six characters, so the text never holds more characters
        // than showCode has boxes to index.
        mEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(CODE_LENGTH)});
        mEditText.setCursorVisible(false);
        // Transparent text, cursor and background leave only the boxes visible, while the
        // EditText, added after the row and so drawn above it, takes the touches.
        mEditText.setTextColor(Color.TRANSPARENT);
        mEditText.setBackgroundColor(Color.TRANSPARENT);
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                showCode(s.toString());
                if (mListener == null) {
                    return;
                }
                // Any text shorter than six characters, including one left after a deletion,
                // reports invalidContent. The listener check comes after showCode, so the boxes
                // update even when no listener is set.
                if (s.length() == CODE_LENGTH) {
                    mListener.inputComplete();
                } else {
                    mListener.invalidContent();
                }
            }
        });
        addView(mEditText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Draws the empty state: no digits, with box 0 outlined as the next one to fill.
        showCode("");
    }

    private void showCode(String code) {
        // Rebuilds every box from code. For "123", boxes 0–2 show 1, 2 and 3, box 3 gets the
        // accent outline and boxes 4–5 grey ones. With all six digits, no index equals the length,
        // so no box is outlined in the accent colour.
        float density = getResources().getDisplayMetrics().density;
        for (int i = 0; i < CODE_LENGTH; i++) {
            mBoxes[i].setText(i < code.length() ? String.valueOf(code.charAt(i)) : "");
            // The box that takes the next digit is outlined in the accent colour.
            GradientDrawable bg = new GradientDrawable();
            bg.setCornerRadius(6 * density);
            // The stroke is at least 1 px wide, even on screens with a density below 1.
            bg.setStroke((int) Math.max(1, density), i == code.length()
                    ? Color.parseColor("#4E4DF8") : Color.parseColor("#D6D8DC"));
            mBoxes[i].setBackground(bg);
        }
    }

    public String getEditContent() {
        return mEditText.getText().toString();
    }

    public void setInputCompleteListener(InputCompleteListener listener) {
        mListener = listener;
    }

    public interface InputCompleteListener {
        void inputComplete();

        void invalidContent();
    }
}
