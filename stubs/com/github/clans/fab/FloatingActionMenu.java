// Stands in for Clans' FloatingActionMenu (com.github.clans.fab.FloatingActionMenu): a vertical framework
// LinearLayout whose FloatingActionButton children show while the menu is open (those the app set GONE
// never); a menu button added below them opens and closes it.
package com.github.clans.fab;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

public class FloatingActionMenu extends LinearLayout {

    private boolean opened;
    private boolean closedOnTouchOutside;

    public FloatingActionMenu(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public FloatingActionMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /** Adds the menu button under the inflated buttons and starts closed. */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Clans' menu button is itself a FloatingActionButton, but this stub uses a plain
        // ImageButton, so setOpened never hides it.
        ImageButton menuButton = new ImageButton(getContext());
        menuButton.setImageResource(android.R.drawable.ic_input_add);
        menuButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (opened) {
                    close(true);
                } else {
                    setOpened(true);
                }
            }
        });
        addView(menuButton);
        setOpened(false);
    }

    public boolean isOpened() {
        return opened;
    }

    /** Hides the buttons; there is no animation. */
    public void close(boolean animate) {
        setOpened(false);
    }

    public void setClosedOnTouchOutside(boolean close) {
        closedOnTouchOutside = close;
    }

    /** A touch on the open menu that no button takes closes it, if so set. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (opened && closedOnTouchOutside) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                close(true);
            }
            return true;
        }
        return super.onTouchEvent(event);
    }

    private void setOpened(boolean open) {
        opened = open;
        for (int index = 0; index < getChildCount(); index++) {
            View child = getChildAt(index);
            // As Clans' menu: closed buttons are INVISIBLE; one the app set GONE stays out of the menu.
            if (child instanceof FloatingActionButton && child.getVisibility() != GONE) {
                child.setVisibility(open ? VISIBLE : INVISIBLE);
            }
        }
    }
}
