package uk.org.minerio.control;

import java.util.ResourceBundle;

/**
 * Interface holding the control definitions for the Sequencer.
 */
public interface SequencerControl {

    /**
     * SequencerControl Resources bundle.
     */
    final static ResourceBundle resources = ResourceBundle.getBundle(SequencerControl.class.getName());
    /**
     * FileNotFound message. Used by SequencerErrorCodes().
     */
    final static String SEQUENCE_NOT_FOUND_MSG = resources.getString("SequenceNotFoundMessage");
    /**
     * IO Exception message. Used by SequencerErrorCodes().
     */
    final static String SEQUENCE_FILE_IO_ERROR_MSG = resources.getString("SequenceFileIOError");
    /**
     * Invalid sequence message. Used by SequencerErrorCodes().
     */
    final static String SEQUENCE_ERROR_MSG = resources.getString("InvalidSeqMessage");
    /**
     * Preset file not found message.
     */
    final static String SEQUENCE_PRESET_FILE_NF_MSG = resources.getString("PresetNFMessage");
    /**
     * Semaphore lock message. Used by SequencerErrorCodes().
     */
    final static String SEQUENCE_SEMAPHORE_LOCK_MSG = resources.getString("SequenceSemInterrupt");
    /**
     * Minimum dwell time.
     */
    final static int SEQUENCE_MIN_DWELL_TIME_SECS = 10;
    /**
     * Maximum dwell time.
     */
    final static int SEQUENCE_MAX_DWELL_TIME_SECS = 3600;
    /**
     * File extension for preset files.
     */
    final static String PRESET_FILE_EXTENSION = "odp";
    /**
     * File extension for sequence files.
     */
    final static String SEQUENCE_FILE_EXTENSION = "ops";

    /**
     * States/Status enumeration for the control.
     */
    public enum SequencerStatus {NEW, INIT, START, RUN, PAUSE, TERMINATE, STOP}

    /**
     * Enumeration of Sequencer Error messages.
     */
    public static enum SequencerErrorCodes {
        /**
         * Each constant returns a message loaded from the bundle when the interface is first
         * initialised. A missing key fails at that point.
         */
        SEQ_FILE_NOT_FOUND {
            public String getMessage() {
                return SEQUENCE_NOT_FOUND_MSG;
            }
        },
        /**
         * Used for read and write failures of the sequence file.
         */
        SEQ_FILE_IO_ERROR {
            public String getMessage() {
                return SEQUENCE_FILE_IO_ERROR_MSG;
            }
        },
        /**
         * Used when a sequence's contents are rejected.
         */
        INVALID_SEQ {
            public String getMessage() {
                return SEQUENCE_ERROR_MSG;
            }
        },
        /**
         * Used by the Sequencer when acquiring its semaphore is interrupted.
         */
        SEQUENCE_SEMAPHORE_LOCK {
            public String getMessage() {
                return SEQUENCE_SEMAPHORE_LOCK_MSG;
            }
        };

        /**
         * Abstract, so every new constant must supply its own message.
         */
        public abstract String getMessage();
    }
}
