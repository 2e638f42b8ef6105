/* Stand-in for BubblePicker's gradient (com.igalata), which no registry serves: a bubble's two fill colours. */
package com.igalata.bubblepicker.model;

public class BubbleGradient {
    public final int startColor;
    public final int endColor;
    public final int direction;

    public BubbleGradient(int startColor, int endColor, int direction) {
        this.startColor = startColor;
        this.endColor = endColor;
        this.direction = direction;
    }
}
