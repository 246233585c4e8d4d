/*
 * Builds a word from character boxes: each added glyph widens the rectangle to enclose it and
 * appends its character, so the rectangle ends up bounding the whole word.
 */
package com.shockwave.pdfium;

import android.graphics.RectF;
import android.text.TextUtils;

public class TextWords extends RectF {

    public String w;

    public TextWords(float left, float top, float right, float bottom) {
        super(left, top, right, bottom);
        w = new String();
    }

    public void add(char _addChar, float left, float top, float right, float bottom){
        // union grows the bounds, e.g. (0,0,10,10) plus (10,0,20,12) gives (0,0,20,12).
        super.union(left, top, right, bottom);
        w = w.concat(new String(new char[] {_addChar}));
    }
    public void addRect(float left, float top, float right, float bottom){
        super.union(left, top, right, bottom);
    }
    @Override
    public String toString() {
        return top + ")" + w;
    }
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof TextWords) {
            TextWords __obj = (TextWords) obj;
            // Null and empty words count as equal text; otherwise the words must match exactly,
            // and all four edges must match too.
            return ((!TextUtils.isEmpty(w) && !TextUtils.isEmpty(__obj.w) && w.equals(__obj.w)) || (TextUtils.isEmpty(w) && TextUtils.isEmpty(__obj.w)))
                    && left == __obj.left && top == __obj.top && right == __obj.right && bottom == __obj.bottom;
        }
        return false;
    }
}
