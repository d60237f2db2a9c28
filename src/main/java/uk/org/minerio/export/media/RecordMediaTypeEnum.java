package uk.org.minerio.export.media;

/**
 * The kinds of disc a recording can be written to, named by the description the settings store.
 */
public enum RecordMediaTypeEnum {
    CD_MODE1_74("CD 74 min (650 MB)"),
    CD_MODE1_80("CD 80 min (700 MB)"),
    DVD("DVD (4.7 GB)");

    private final String description;

    RecordMediaTypeEnum(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    /** @throws IllegalArgumentException if no media type has this description */
    public static RecordMediaTypeEnum fromDescription(String description) {
        for (RecordMediaTypeEnum type : values()) {
            if (type.description.equals(description)) {
                return type;
            }
        }
        throw new IllegalArgumentException("Unknown media type: " + description);
    }
}
