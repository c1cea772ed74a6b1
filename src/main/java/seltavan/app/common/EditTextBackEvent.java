/*
 * Reports the back key to a listener while the keyboard is up. onKeyPreIme sees the key before the
 * input method takes it, hands the listener this field and its current text, and then passes the
 * key on so the normal handling still closes the keyboard.
 */
package seltavan.app.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * An EditText that tells its listener when the back key closes the keyboard while it has focus,
 * which a plain EditText does not report.
 */
public class EditTextBackEvent extends AppCompatEditText {

    public interface EditTextImeBackListener {
        void onImeBack(EditTextBackEvent ctrl, String text);
    }

    private EditTextImeBackListener onImeBackListener;

    public EditTextBackEvent(Context context) {
        super(context);
    }

    public EditTextBackEvent(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditTextBackEvent(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Only ACTION_UP is reported, so one press gives one call and not one each for the down
        // and up events; with no listener set the key passes straight through.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && onImeBackListener != null) {
            onImeBackListener.onImeBack(this, getText() == null ? "" : getText().toString());
        }
        return super.onKeyPreIme(keyCode, event);
    }

    public void setOnEditTextImeBackListener(EditTextImeBackListener listener) {
        onImeBackListener = listener;
    }
}
