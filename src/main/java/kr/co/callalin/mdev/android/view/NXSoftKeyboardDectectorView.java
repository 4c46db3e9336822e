package kr.co.callalin.mdev.android.view;

import android.app.Activity;
import android.view.View;

/**
 * An empty view laid over the whole window. When the soft keyboard opens or closes the window
 * is resized; a change of height at the same width is reported as the keyboard being shown
 * (smaller) or hidden (larger).
 */
public class NXSoftKeyboardDectectorView extends View {

    public interface OnShownKeyboardListener {
        void onShowSoftKeyboard();
    }

    public interface OnHiddenKeyboardListener {
        void onHiddenSoftKeyboard();
    }

    private OnShownKeyboardListener onShownKeyboardListener;
    private OnHiddenKeyboardListener onHiddenKeyboardListener;

    public NXSoftKeyboardDectectorView(Activity activity) {
        super(activity);
    }

    public void setOnShownKeyboard(OnShownKeyboardListener listener) {
        onShownKeyboardListener = listener;
    }

    public void setOnHiddenKeyboard(OnHiddenKeyboardListener listener) {
        onHiddenKeyboardListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Skips the first layout (old size 0) and any width change such as a rotation, since
        // neither is a keyboard event.
        if (oldw == 0 || oldh == 0 || w != oldw) {
            return;
        }

        // A height that stays the same reports nothing.
        if (h < oldh) {
            if (onShownKeyboardListener != null) {
                onShownKeyboardListener.onShowSoftKeyboard();
            }
        } else if (h > oldh) {
            if (onHiddenKeyboardListener != null) {
                onHiddenKeyboardListener.onHiddenSoftKeyboard();
            }
        }
    }
}
