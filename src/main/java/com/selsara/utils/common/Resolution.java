package com.selsara.utils.common;

/**
 * The image resolutions a camera can be asked for.
 */
public enum Resolution {
    HIGH, MEDIUM, LOW
}
