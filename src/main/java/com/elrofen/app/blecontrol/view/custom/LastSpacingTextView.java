/*
 * Shows the caller's text followed by a non-breaking space that carries a ScaleXSpan, so the gap
 * after the last letter can be scaled. setText stores the caller's text and hands a spanned copy
 * to the superclass. getText returns the stored text, so callers read back their text without the
 * appended space.
 */
package com.elrofen.app.blecontrol.view.custom;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ScaleXSpan;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class LastSpacingTextView extends AppCompatTextView {
    private CharSequence originalText = "";
    private float  SCALE_X=1f;

    public LastSpacingTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public LastSpacingTextView(Context context) {
        this(context,null);
    }

    public LastSpacingTextView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }


    @Override
    public void setText(CharSequence text, BufferType type) {
        // A lone "0" is stored as "0 ", so it shows one ordinary space before the scaled one.
        if(text.equals("0")){
            originalText="0 ";
        }else {
            originalText=text;
        }
        applyLastLetterSpacing();
    }

    @Override
    public CharSequence getText() {
        return originalText;
    }

    /**
     * 在文字末尾追加一个不换行空格，并对其设置横向缩放
     */
    private void applyLastLetterSpacing() {
        if (originalText == null)
            return ;

        StringBuilder  stringBuilder=new StringBuilder();
        for(int i=0;i<originalText.length();i++){
            stringBuilder.append(originalText.charAt(i)+"");

        }
        // A non-breaking space cannot be wrapped onto a new line away from the last letter.
        stringBuilder.append("\u00a0");
            SpannableString spannableString = new SpannableString(stringBuilder.toString());
            ScaleXSpan what = new ScaleXSpan(SCALE_X);
            // The span covers only the final character, the appended space; at SCALE_X = 1f its
            // width is unchanged.
            spannableString.setSpan(what, stringBuilder.toString().length() - 1, stringBuilder.toString().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            super.setText(spannableString, BufferType.SPANNABLE);

    }

}
