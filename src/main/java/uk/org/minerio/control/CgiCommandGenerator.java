package uk.org.minerio.control;

/**
 * Builds the requests a viewer sends to its devices.
 */
public interface CgiCommandGenerator {

	ConnectionFactory[] getCgiCommands();

	String getCgiGeneratorId();

	/** Gives the generator the object it reads its settings from (a viewer, a monitor or a segment). */
	void setModel(Object model);
}
