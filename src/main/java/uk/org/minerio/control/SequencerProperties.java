package uk.org.minerio.control;

import java.io.File;

/**
 * Properties a Sequencer fires while it runs a sequence of display presets.
 */
public class SequencerProperties {

	public static final Property<SequencerControl.SequencerStatus> status = new Property<SequencerControl.SequencerStatus>("Sequencer.Status", SequencerControl.SequencerStatus.class);
	/** The sequence's name: its file name up to the first dot. */
	public static final Property<String> id = new Property<String>("Sequencer.Id", String.class);
	/** The preset now shown, its file, its place in the sequence and its dwell in seconds (min to max). */
	public static final Property<String> presetId = new Property<String>("Sequencer.PresetId", String.class);
	public static final Property<File> preset = new Property<File>("Sequencer.Preset", File.class);
	public static final Property<Integer> index = new Property<Integer>("Sequencer.Index", Integer.class);
	public static final Property<Integer> min = new Property<Integer>("Sequencer.Min", Integer.class);
	public static final Property<Integer> max = new Property<Integer>("Sequencer.Max", Integer.class);
	/** Seconds shown of the current preset. */
	public static final Property<Integer> progress = new Property<Integer>("Sequencer.Progress", Integer.class);
}
