/*
 * Holds a drawable icon and a text label, both fixed at construction and read back through
 * getters.
 */
package app.background;

import android.graphics.drawable.Drawable;

public class LabeledIcon {
    
    private final Drawable icon;
    private final String label;
    
    public LabeledIcon(Drawable icon, String label) {
        this.icon = icon;
        this.label = label;
    }
    
    public String getLabel() {
        return label;
    }
    
    public Drawable getIcon() {
        return icon;
    }
    
}
