package uk.org.minerio.control;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * The preset sequence: an ordered list of display presets (.odp files), each shown for its dwell
 * time, played once or looped. A sequence file (.ops) holds a line "loop=true|false" and then a
 * line "presetFile,dwellSeconds" per preset; other lines are ignored.
 */
public final class Sequence {

	/** Dwell time given to a preset added to a sequence. */
	public static final int DEFAULT_DWELL_TIME_SECS = 10;

	private static final Sequence INSTANCE = new Sequence();

	private static List<Preset> sequence = new ArrayList<Preset>();
	private static boolean looping;
	private static String directoryName;
	private static String fileName;

	private Sequence() {
	}

	public static Sequence getInstance() {
		return INSTANCE;
	}

	public static List<Preset> getSequence() {
		return sequence;
	}

	public static void setSequence(ArrayList<Preset> presets) {
		sequence = presets;
	}

	public static boolean isLooping() {
		return looping;
	}

	public static void setLooping(boolean loop) {
		looping = loop;
	}

	public static void setDirectoryName(String name) {
		directoryName = name;
	}

	public static void setFileName(String name) {
		fileName = name;
	}

	public void resetSequence() {
		sequence = new ArrayList<Preset>();
		looping = false;
	}

	/** Reads the sequence file and makes it the sequence. */
	public List<Preset> loadSequence(File file) throws FileNotFoundException {
		ArrayList<Preset> presets = new ArrayList<Preset>();
		boolean loop = false;
		BufferedReader in = new BufferedReader(new FileReader(file));
		try {
			for (String line = in.readLine(); line != null; line = in.readLine()) {
				line = line.trim();
				int comma = line.lastIndexOf(',');
				if (line.startsWith("loop=")) {
					loop = Boolean.parseBoolean(line.substring(5));
				} else if (comma > 0 && line.substring(comma + 1).matches("\\d+")) {
					presets.add(new Preset(line.substring(0, comma), directoryName, Integer.parseInt(line.substring(comma + 1))));
				}
			}
		} catch (IOException e) {
			throw new IllegalStateException(SequencerControl.SequencerErrorCodes.SEQ_FILE_IO_ERROR.getMessage(), e);
		} finally {
			close(in);
		}
		sequence = presets;
		looping = loop;
		return presets;
	}

	/** Writes the sequence to the file named. */
	public void saveSequence(String name) throws FileNotFoundException {
		PrintWriter out = new PrintWriter(name);
		out.println("loop=" + looping);
		for (Preset p : sequence) {
			out.println(p.getPresetFileName() + "," + p.getPresetDwellTime());
		}
		out.close();
		fileName = name;
	}

	/** Presets for the preset files named, in the directory, with the default dwell time. */
	public List<Preset> updateSequence(String directory, List<String> presetFileNames) {
		List<Preset> presets = new ArrayList<Preset>();
		for (String name : presetFileNames) {
			presets.add(new Preset(name, directory, DEFAULT_DWELL_TIME_SECS));
		}
		return presets;
	}

	private static void close(BufferedReader in) {
		try {
			in.close();
		} catch (IOException e) {
			// nothing more to read
		}
	}

	/**
	 * A display preset of the sequence and how long it is shown.
	 */
	public static final class Preset {

		private final String presetFileName;
		private String presetPathName;
		private int dwellTimeSecs;

		public Preset(String presetFileName, String presetPathName, int dwellTimeSecs) {
			this.presetFileName = presetFileName;
			this.presetPathName = presetPathName;
			setPresetDwellTime(dwellTimeSecs);
		}

		/** The preset's name: its file name without the extension. */
		public String getID() {
			int dot = presetFileName.lastIndexOf('.');
			return dot == -1 ? presetFileName : presetFileName.substring(0, dot);
		}

		public Object getPresetId() {
			return getID();
		}

		public String getPresetFileName() {
			return presetFileName;
		}

		public String getPresetPathName() {
			return presetPathName;
		}

		public void setPresetPathName(String name) {
			presetPathName = name;
		}

		public Object getPresetDwellTime() {
			return dwellTimeSecs;
		}

		/** Dwell times are kept within 1 s and SEQUENCE_MAX_DWELL_TIME_SECS. */
		public void setPresetDwellTime(int secs) {
			dwellTimeSecs = Math.max(1, Math.min(SequencerControl.SEQUENCE_MAX_DWELL_TIME_SECS, secs));
		}

		public long getDTMilliseconds() {
			return dwellTimeSecs * 1000L;
		}
	}
}
