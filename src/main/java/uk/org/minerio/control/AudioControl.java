package uk.org.minerio.control;

import uk.org.minerio.swing.State;

/**
 * Told of the viewer's audio channels and state.
 */
public interface AudioControl extends MineRioControl {

	void onAudioChannelChange(int newChannel);

	void onHostChange(int numAudioChannels);

	void onViewerControlStateChange(State state);
}
