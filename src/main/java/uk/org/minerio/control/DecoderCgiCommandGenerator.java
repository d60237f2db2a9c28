package uk.org.minerio.control;

/**
 * Builds the requests that set up a decoder's monitors and segments.
 */
public interface DecoderCgiCommandGenerator extends CgiCommandGenerator {

	/** Where the segments' cameras come from: as edited in the site tree, or the viewer's layout. */
	enum DecoderConfigurationSource {
		PROPERTY_SHEET, OBSERVER_LAYOUT
	}

	/** The request URLs to send to the decoder. */
	String[] getCgiCommand();
}
