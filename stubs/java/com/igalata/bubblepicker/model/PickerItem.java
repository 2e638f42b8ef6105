/* Stand-in for BubblePicker's item (com.igalata), which no registry serves: one bubble's text, id, colours and state. */
package com.igalata.bubblepicker.model;

public class PickerItem {
    private String title;
    private String id;
    private int imageSize;
    private boolean selected;
    private BubbleGradient gradient;
    private int textColor;
    private int selectedTextColor;
    private int color;

    public String getTitle() { return title; }

    public void setTitle(String title) { this.title = title; }

    public String getId() { return id; }

    public void setId(String id) { this.id = id; }

    public int getImageSize() { return imageSize; }

    public void setImageSize(int imageSize) { this.imageSize = imageSize; }

    public boolean isSelected() { return selected; }

    public void setSelected(boolean selected) { this.selected = selected; }

    public BubbleGradient getGradient() { return gradient; }

    public void setGradient(BubbleGradient gradient) { this.gradient = gradient; }

    public int getTextColor() { return textColor; }

    public void setTextColor(int textColor) { this.textColor = textColor; }

    public int getSelectedTextColor() { return selectedTextColor; }

    public void setSelectedTextColor(int selectedTextColor) { this.selectedTextColor = selectedTextColor; }

    public int getColor() { return color; }

    public void setColor(int color) { this.color = color; }
}
