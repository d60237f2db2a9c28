package com.l2fprod.common.propertysheet;

/**
 * Stands in for l2fprod's property sheet DefaultProperty (l2fprod-common-sheet, which no served
 * artifact holds): one named, typed, categorised value of a property sheet, with only the
 * members uk.org.minerio.swing.MineRioProperty and its callers use.
 */
public class DefaultProperty {

    private String name;
    private String displayName;
    private String shortDescription;
    private Class type;
    private String category;
    private boolean editable = true;

    public void setName(String name) {
        this.name = name;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setShortDescription(String shortDescription) {
        this.shortDescription = shortDescription;
    }

    public void setType(Class type) {
        this.type = type;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }
}
