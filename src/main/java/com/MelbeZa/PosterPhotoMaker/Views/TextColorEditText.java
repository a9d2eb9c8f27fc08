package com.MelbeZa.PosterPhotoMaker.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * The text editor's input field. It hands keys that arrive before the keyboard handles them (such
 * as BACK while the keyboard shows) to a listener.
 */
public class TextColorEditText extends AppCompatEditText {

    public interface KeyImeChange {
        void onKeyIme(int keyCode, KeyEvent event);
    }

    KeyImeChange keyImeChangeListener;

    public TextColorEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setKeyImeChangeListener(KeyImeChange listener) {
        this.keyImeChangeListener = listener;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        keyImeChangeListener.onKeyIme(keyCode, event);
        return super.onKeyPreIme(keyCode, event);
    }
}
