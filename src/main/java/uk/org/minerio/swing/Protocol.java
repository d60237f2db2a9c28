package uk.org.minerio.swing;

import java.util.Locale;

/**
 * The schemes a device or download can be reached by. toString gives the name, e.g. "HTTP".
 */
public enum Protocol {
    HTTP, HTTPS;

    /** "host/path" becomes e.g. "http://host/path". */
    public String prependTo(String hostAndPath) {
        return name().toLowerCase(Locale.ENGLISH) + "://" + hostAndPath;
    }
}
