package uk.org.minerio.io.file;

/**
 * One button of a device's control toolbar, as the legacy button files describe it: the group it
 * belongs to, its number, its label, the action (text or URL) it sends, and whether it is enabled.
 */
public class ControlButtonData {
    private String buttonGroup;
    private int buttonId;
    private String label;
    private String action;
    private Boolean enabled = Boolean.TRUE;

    public String getButtonGroup() {
        return buttonGroup;
    }

    public void setButtonGroup(String buttonGroup) {
        this.buttonGroup = buttonGroup;
    }

    public void setButtonId(int buttonId) {
        this.buttonId = buttonId;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public Boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(Boolean enabled) {
        this.enabled = enabled;
    }
}
