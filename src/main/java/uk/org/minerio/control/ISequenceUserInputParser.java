package uk.org.minerio.control;

/**
 * Converts between the camera list a user types for a decoder sequence (e.g. "1,3-5") and the
 * mask sent to the decoder.
 */
public interface ISequenceUserInputParser {

	/** The mask of the cameras typed. */
	String parseInput(String input);

	/** The camera list for a mask. */
	String formatToInputString(String format);
}
