package uk.org.minerio.util;

/**
 * Names of the units a GPS speed can be shown in. Comments carry speed in knots, the default.
 */
public final class SpeedUnits {

    public static final String KNOTS_SPEED_STRING = "Knots";
    public static final String KILOMETRE_SPEED_STRING = "km/h";
    public static final String MILES_SPEED_STRING = "mph";

    private SpeedUnits() {
    }
}
