/*
 * Masks text by mapping each character code 0 to 255 from getOriginal to the asterisk at the same
 * index in getReplacement; characters above 255 are not in the table and stay visible.
 */
package com.elrofen.app.blecontrol.view.custom;

import android.text.method.ReplacementTransformationMethod;

/**
 * Masks the text of an EditText with asterisks.
 */

public class AsteriskPasswordTransformationMethod extends
        ReplacementTransformationMethod {

    String strWord = null;

    public AsteriskPasswordTransformationMethod() {
    }

    @Override
    protected char[] getOriginal() {
        strWord = "";
        for (int i = 0; i < 256; i++, i = (char) i) {
            strWord += String.valueOf((char) i);
        }
        return strWord.toCharArray();
    }

    @Override
    protected char[] getReplacement() {
        // The array must hold 256 entries so that it lines up index for index with getOriginal.
        char[] strReplaceMent = new char[256];
        for (int i = 0; i < strReplaceMent.length; i++) {
            strReplaceMent[i] = '*';
        }
        return strReplaceMent;
    }
}
