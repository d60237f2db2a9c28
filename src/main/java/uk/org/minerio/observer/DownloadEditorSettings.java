/*
 * Each setting is stored as the text of a named child of the dialog's root element, fetched
 * through JDownloadDialog.getElement on every access, so no values are cached here. Getters fall
 * back to defaults when the trimmed text is empty.
 */
package uk.org.minerio.observer;

import org.jdom.Element;

/**
 * The download dialog's settings, kept as child elements of the DownloadSettings root of
 * download_settings.xml (JDownloadDialog.writeSettingsFile saves them).
 */
final class DownloadEditorSettings {
    private final JDownloadDialog dialog;

    DownloadEditorSettings(JDownloadDialog dialog) {
        this.dialog = dialog;
    }

    private Element element(String name) {
        return JDownloadDialog.getElement(new Element(name), dialog.getRoot());
    }

    private void set(String name, Object value) {
        // String.valueOf stores numbers and booleans as text, for example 640 or true.
        element(name).setText(String.valueOf(value));
    }

    String getDownloadType() {
        String type = element("DownloadType").getTextTrim();
        // Blank or whitespace-only text means no type was saved, so the filtered download key is
        // the default.
        return type.length() == 0 ? JDownloadDialog.FILTERED_DOWNLOAD_KEY : type;
    }

    void setDownloadType(String type) {
        set("DownloadType", type);
    }

    String getRawPath() {
        String path = element("RawPath").getTextTrim();
        // Blank text means no path was saved, and the user's home directory is used instead.
        return path.length() == 0 ? System.getProperty("user.home") : path;
    }

    void setRawPath(String path) {
        set("RawPath", path);
    }

    void setXpos(int x) {
        set("Xpos", x);
    }

    void setYpos(int y) {
        set("Ypos", y);
    }

    void setWidth(int width) {
        set("Width", width);
    }

    void setHeight(int height) {
        set("Height", height);
    }

    boolean isPauseVideo() {
        return JDownloadDialog.getBoolean(element("PauseVideo"));
    }

    void setPauseVideo(boolean pause) {
        set("PauseVideo", pause);
    }
}
