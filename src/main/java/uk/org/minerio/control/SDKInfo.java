package uk.org.minerio.control;

/** The version of the control layer. */
public final class SDKInfo {

	public static final String VERSION = "1.0";

	private SDKInfo() {
	}
}
