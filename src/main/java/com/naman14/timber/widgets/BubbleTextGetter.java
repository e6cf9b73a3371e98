package com.naman14.timber.widgets;

/**
 * Gives the text that a fast-scroll bubble shows for a list index.
 */
public interface BubbleTextGetter {
    String getTextToShowInBubble(int pos);
}
