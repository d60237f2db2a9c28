package uk.org.minerio.util;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Null safe method to write to log4j logger.
 */
public class MineRioLog {

	private final static String BRACKET_OPEN = " ( ";
	private final static String BRACKET_CLOSE = " )";

	private final static String ERROR = "ERROR - ";
	private final static String COLON = ":";

	/** 
	 * Logs a message to the debug log.
	 *
	 * @param clazz the Class to be associated with the message.
	 * @param message the String message to be output.
	 * @param object the Object to be output.
	 */
	public static void logDebug(Class clazz, String message, Object object) 
	{
		// The message is built before the level check because it is printed on either path.
		Logger log = Logger.getLogger(clazz);
		StringBuilder messageBuilder = new StringBuilder();
		buildMessage(messageBuilder, message, object);
		if(log.isEnabledFor(Level.DEBUG))
		{
			log.debug(messageBuilder.toString());
		}
		else
		{
			// With debug disabled the message goes to standard out instead, so it is never
			// dropped.
			System.out.println(messageBuilder.toString());
		}
	}

	/** 
	 * Log an error to the error log.
	 *
	 * @param clazz the Class to be associated with the message.
	 * @param message the String message to be output.
	 * @param throwable the Throwable to be output
	 */
	public static void logError(Class clazz, String message, Throwable throwable)
	{
		Logger log = Logger.getLogger(clazz);
		// When error logging is off, this writes "ERROR - message:" to standard error, followed by
		// the throwable's stack trace when a throwable is given.
		if(log.isEnabledFor(Level.ERROR))
		{
			log.error(message, throwable);
		}
		else
		{
			System.err.print(ERROR);
			System.err.print(message);
			System.err.println(COLON);
			if (throwable != null)
			{
				throwable.printStackTrace();
			}
		}
	}

	/** 
	 * Log an error to the error log.
	 *
	 * @param clazz the Class to be associated with the message.
	 * @param message the String message to be output.
	 * @param object the Object to be output.
	 */
	public static void logError(Class clazz, String message, Object object)
	{
		Logger log = Logger.getLogger(clazz);
		StringBuilder messageBuilder = new StringBuilder();
		buildMessage(messageBuilder, message, object);

		if(log.isEnabledFor(Level.ERROR))
		{
			log.error(messageBuilder.toString());
		}
		else
		{
			// With error logging off the message still reaches standard error.
			System.err.println(messageBuilder.toString());
		}
	}

	/**
	 * A null object adds nothing; otherwise its text is appended in brackets, so "Failed" with 42
	 * gives "Failed ( 42 )".
	 */
	private static void buildMessage(StringBuilder messageBuilder, String message, Object object)
	{
		messageBuilder.append(message);
		if (object != null)
		{
			messageBuilder.append(BRACKET_OPEN);
			messageBuilder.append(object.toString());
			messageBuilder.append(BRACKET_CLOSE);
		}
	}
}
