/*
 * Callback interface for walking text: line start, each TextWord, and line end with its line type.
 */
package ru.evsatix.kiosk.utils;

import ru.evsatix.kiosk.apv.TextWord;

public interface ITextProcessor {
    void onStartLine();
    void onWord(TextWord word);
    void onEndLine(TextSelectionHelper.LineType lineType);
}
