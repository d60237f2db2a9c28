/*
 * Bridges viewer property changes to the AudioControl it wraps: one shared listener reacts to
 * changes of viewer control, host, audio channel and viewer state, and each on... callback simply
 * forwards to the wrapped control. A host-type change reports the viewer's channel count, or 0
 * when no viewer is attached, followed by its current channel. setControlSet reports the channel
 * count at once, and changeAudioChannel passes a new channel to the viewer on a separate thread.
 */
package uk.org.minerio.control;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import uk.org.minerio.swing.JViewer;
import uk.org.minerio.swing.Worker;

public final class AudioControlSupport
    extends MineRioControlSupport implements AudioControl
{
    /**
     * Receives every forwarded callback; fixed at construction.
     */
    private final AudioControl supported;

    public AudioControlSupport(AudioControl creator)
    {
        supported = creator;
    }

    private final PropertyChangeListener listener
        = new PropertyChangeListener()
        {
            @Override
            public void propertyChange(final PropertyChangeEvent evt)
            {
                // Handling is handed to a Worker, so the viewer queries below do not run inline on
                // the thread that fired the event.
                new Worker()
                {
                    @Override
                    public void doInBackground()
                    {
                        final ControlSet cs = getControlSet();
                        final JViewer vc = cs != null ? cs.getViewerControl() : null;

                        // A new viewer control and a new host are handled alike: either may change
                        // how many audio channels exist, so the count is reported before the
                        // current channel.
                        if (ControlSet.viewerControl.matches(evt)
                            ||
                            ViewerProperties.host.matches(evt))
                        {
                            if (vc != null)
                            {
                                onHostChange(vc.getNumberOfAudioChannels());
                                onAudioChannelChange(vc.getAudioChannel());
                            }
                            else
                                onHostChange(0);
                        }
                        else if (ViewerProperties.audioChannel.matches(evt))
                        {
                            onAudioChannelChange(ViewerProperties.audioChannel.newValue(evt).some());
                        }
                        else if (ViewerProperties.state.matches(evt))
                        {
                            onViewerControlStateChange(ViewerProperties.state.newValue(evt).some());
                        }
                    }
                }.execute();
            }
        };

    @Override
    public PropertyChangeListener propertyChangeListener()
    {
        return listener;
    }

    @Override
    public void setControlSet(ControlSet newCS)
    {
        // The superclass is updated first so later getControlSet calls see the new set; a null
        // set, or one without a viewer, reports zero channels.
        super.setControlSet(newCS);
    
        final JViewer vc;
    
        if (newCS != null
            &&
            (vc = newCS.getViewerControl()) != null)
        {
            onHostChange(vc.getNumberOfAudioChannels());
        }
        else
            onHostChange(0);
    }

    public void changeAudioChannel(final int newChannel)
    {
        final ControlSet cs = getControlSet();
        final JViewer vc;

        // Nothing happens when there is no control set or viewer. The anonymous thread starts
        // itself from its instance initializer, so the caller returns without waiting for
        // setAudioChannel.
        if (cs != null
            &&
            (vc = cs.getViewerControl()) != null)
        {
            new Thread() {

                {
                    start();
                }

                @Override
                public void run()
                {
                    vc.setAudioChannel(newChannel);
                }
            };
        }
    }

    @Override
    public void onAudioChannelChange(int newChannel)
    {
        supported.onAudioChannelChange(newChannel);
    }

    @Override
    public void onHostChange(int numAudioChannels)
    {
        supported.onHostChange(numAudioChannels);
    }

    @Override
    public void onViewerControlStateChange(uk.org.minerio.swing.State state)
    {
        supported.onViewerControlStateChange(state);
    }

}
