package uk.org.minerio.swing;

import com.l2fprod.common.beans.editor.AbstractPropertyEditor;
import com.l2fprod.common.swing.ComponentFactory;
import com.l2fprod.common.swing.PercentLayout;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import uk.org.minerio.control.Decoder;

/**
 * Edits a Decoder-valued property through a panel holding a label showing the decoder's URL, a
 * mini button that opens an input dialog for a new URL, and an "x" button that sets the URL to
 * 127.0.0.1. The property value is the Decoder object itself, changed in place, and each change is
 * announced with firePropertyChange(null, decoder) so the sheet rereads it.
 */
public class MineRioDecoderUrlPropertyEditor extends AbstractPropertyEditor {
    private JLabel _label;
    private JButton _showDialogButton, _resetButton;
    private Decoder _decoder;

    public MineRioDecoderUrlPropertyEditor() {
        JPanel localEditor = new JPanel(new PercentLayout(PercentLayout.HORIZONTAL, 0));
        // getLabel must run before anything calls resetLabelText, which uses the label field
        // directly; the "*" constraint lets the label take the width the buttons leave.
        localEditor.add("*", getLabel());
        localEditor.add(getShowDialogButton());
        localEditor.add(getResetButton());
        localEditor.setOpaque(false);
        editor = localEditor;
    }

    public static void main(String[] args) {
    }

    public Object getValue() {
        return _decoder;
    }

    public void setValue(Object value) {
        // A value that is not a Decoder throws ClassCastException; null is accepted and shows the
        // placeholder text.
        _decoder = (Decoder)value;
        resetLabelText();
    }

    /**
     * setValue must have supplied a non-null decoder, because its current URL is read as the
     * dialog default. Cancelling returns null and changes nothing. The decoder query is
     * initialised from the new URL before the URL is stored, and the sheet is told of it.
     */
    public void showEditor() {
        // The prompt replaces the URL only while the dialog is up; resetLabelText at the end
        // restores the label whether the user confirms or cancels.
        getLabel().setText("Enter URL or IP Address of Decoder.");
        String url = JOptionPane.showInputDialog(
                null,
                "Please enter the URL or IP Address of the decoder",
                _decoder.getUrl());
        if (url != null) {
            _decoder.getDecoderQuery().initialiseFromDecoder(url);
            _decoder.setUrl(url);
            firePropertyChange(null, _decoder);
        }
        resetLabelText();
    }

    private Decoder getDecoder() {
        return _decoder;
    }

    private void resetLabelText() {
        String url = null;
        if (_decoder != null) {
            url = _decoder.getUrl();
        }
        // The URL is shown only if longer than one character; null, "" or a one-letter URL all
        // give the placeholder.
        if (url != null && url.length() > 1) {
            _label.setText(url);
        }
        else {
            _label.setText("Click a button to edit or reset");
        }
    }

    private JLabel getLabel() {
        if (_label == null) {
            _label = new JLabel();
            _label.setOpaque(false);
            // Called while no decoder is set yet during construction, so the label starts with the
            // placeholder.
            resetLabelText();
        }
        return _label;
    }

    private JButton getShowDialogButton() {
        if (_showDialogButton == null) {
            _showDialogButton = ComponentFactory.Helper.getFactory().createMiniButton();

            _showDialogButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    showEditor();
                }
            });
        }
        return _showDialogButton;
    }

    private JButton getResetButton() {
        if (_resetButton == null) {
            _resetButton = ComponentFactory.Helper.getFactory().createMiniButton();
            _resetButton.setText("x");
            _resetButton.setToolTipText("Reset layouts back to single");
            _resetButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // Requires setValue to have supplied a decoder; unlike showEditor, this path
                    // does not call initialiseFromDecoder on the decoder query.
                    getDecoder().setUrl("127.0.0.1");
                    resetLabelText();
                    firePropertyChange(null, getDecoder());
                    getLabel().repaint();
                }
            });
        }
        return _resetButton;
    }
}
