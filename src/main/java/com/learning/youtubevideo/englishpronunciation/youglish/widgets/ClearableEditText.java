/*
 * Compound view pairing a text field with a button that clears it. Each constructor calls
 * initView, which inflates the layout into this view, finds the two children, hides the button and
 * attaches the click and text listeners. The click empties the field, and the text watcher shows
 * the button only while the field has text. getText exposes the field's content.
 */
package com.learning.youtubevideo.englishpronunciation.youglish.widgets;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.learning.youtubevideo.englishpronunciation.youglish.R;

public class ClearableEditText extends RelativeLayout {
    private EditText input;
    private ImageButton clearButton;

    public ClearableEditText(Context context) {
        super(context);
        initView(context);
    }

    public ClearableEditText(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initView(context);
    }

    public ClearableEditText(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        initView(context);
    }

    private LayoutInflater inflater = null;

    private void bindClearButton() {
        clearButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting empty text fires the watcher, which hides the button again.
                input.setText("");
            }
        });
    }

    private void initView(Context context) {
        // attachToRoot is true, so the inflated children join this layout and the findViewById
        // calls below can find them.
        LayoutInflater.from(context).inflate(R.layout.clearable_edit_text, this, true);
        input = findViewById(R.id.clearable_edit);
        clearButton = findViewById(R.id.clearable_button_clear);
        // INVISIBLE keeps the button's space in the layout, so the field doesn't shift when the
        // button appears.
        clearButton.setVisibility(View.INVISIBLE);
        bindClearButton();
        watchText();
    }

    // Shows the clear button only while there is text.
    private void watchText() {
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                clearButton.setVisibility(charSequence.length() > 0 ? View.VISIBLE : View.INVISIBLE);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    /**
     * Returns the field's live Editable, so edits to it change the field.
     */
    public Editable getText() {
        return input.getText();
    }
}
