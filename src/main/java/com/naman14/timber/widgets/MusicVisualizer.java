package com.naman14.timber.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The place in a track row that marks the playing track; rows inflate it hidden.
 */
public class MusicVisualizer extends View {

    public MusicVisualizer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
