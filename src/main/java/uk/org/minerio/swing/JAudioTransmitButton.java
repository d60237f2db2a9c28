package uk.org.minerio.swing;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JButton;

import uk.org.minerio.control.ControlSet;

/**
 * Talk back: while the button is held down, the microphone is sent to the connected device over
 * RTP.
 */
public class JAudioTransmitButton extends JButton {
    private final RTPAudioTransmitThread transmitter = new RTPAudioTransmitThread(8000);

    public JAudioTransmitButton() {
        super("Talk");
        setToolTipText("Hold to talk");
        setFocusable(false);
        addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                if (isEnabled()) transmitter.startSending();
            }

            public void mouseReleased(MouseEvent e) {
                transmitter.stopSending();
            }
        });
    }

    public void setControlSet(ControlSet cs) {
        transmitter.setControlSet(cs);
    }
}
