/*
 * Wraps a single-line EditText in a FrameLayout so that the outer view carries the background. It
 * forwards text, hint, input type, IME options, password masking, editor actions and keyboard
 * calls to the inner field. Text changes go through a TextWatcher added once in the constructor,
 * which hands them to whichever NPTextChangedListener is set at the moment of each change.
 */
package kr.co.callalin.mdev.android.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * An input box: a frame (which carries the background) around one single-line EditText.
 * {@link #getText()} gives the typed text as a String.
 */
public class NXEditText extends FrameLayout {

    public interface NPTextChangedListener {
        void onTextChanged(CharSequence s, int start, int before, int count);
    }

    private final EditText editText;
    /**
     * Read on every change, so it can be set or replaced after construction. While it is null,
     * changes go unreported.
     */
    private NPTextChangedListener listener;

    public NXEditText(Context context, AttributeSet attrs) {
        super(context, attrs);

        editText = new EditText(context);
        editText.setSingleLine(true);
        // Clearing the inner background leaves the frame's background as the only one shown.
        editText.setBackground(null);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (listener != null) {
                    listener.onTextChanged(s, start, before, count);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // The field fills the frame's width, and its height follows its text.
        addView(editText, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public String getText() {
        // EditText's Editable is turned into a String, so an empty field gives "" rather than
        // null.
        return editText.getText().toString();
    }

    public void setText(String text) {
        editText.setText(text);
    }

    public void setHint(String hint) {
        editText.setHint(hint);
    }

    public void setTextColorHint(int color) {
        editText.setHintTextColor(color);
    }

    public void setInputType(int inputType) {
        editText.setInputType(inputType);
    }

    public void setImeOption(int imeOptions) {
        editText.setImeOptions(imeOptions);
    }

    /**
     * Masks the typed characters, as for a password.
     */
    public void setTransformationMethod() {
        editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
    }

    public void setListener(NPTextChangedListener listener) {
        this.listener = listener;
    }

    public void setEditorActionListener(TextView.OnEditorActionListener editorActionListener) {
        editText.setOnEditorActionListener(editorActionListener);
    }

    public void setFocus() {
        editText.requestFocus();
        // Putting the caret at the text length, for example 5 for "hello", places it after the
        // last character so that typing appends.
        editText.setSelection(editText.length());
    }

    public void showSoftKeyBoard() {
        editText.requestFocus();
        // The input method opens only for the focused view, which is why focus is requested first.
        getInputMethodManager().showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    public void hideSoftKeyBoard() {
        // Uses the inner field's window token. Flags of 0 put no implicit-only limit on hiding.
        getInputMethodManager().hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    private InputMethodManager getInputMethodManager() {
        return (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    }
}
