package uk.org.minerio.branding;

/**
 * Marker class of the branding resources: MineRioBrandingHelper registers the class loader that
 * loaded it, so branding.properties and its images are found beside it.
 */
public final class BrandingAnchor {
    private BrandingAnchor() {
    }
}
