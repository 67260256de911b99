package com.aldaza.apphelper.view;

/**
 * Told of every change of a SplitEditTextView's text, and when all its boxes are filled.
 */
public abstract class OnInputListener {
    public abstract void onInputChanged(String input);

    /**
     * Comes after onInputChanged with the same text.
     */
    public abstract void onInputFinished(String input);
}
