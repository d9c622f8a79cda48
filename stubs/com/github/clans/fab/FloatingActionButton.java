// Stands in for Clans' FloatingActionButton (com.github.clans.fab.FloatingActionButton): the framework's
// ImageButton, whose label is its content description.
package com.github.clans.fab;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

public class FloatingActionButton extends ImageButton {

    public FloatingActionButton(Context context) {
        super(context);
    }

    public FloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLabelText(String text) {
        // Only sets the content description, while Clans' button shows a visible label.
        setContentDescription(text);
    }
}
