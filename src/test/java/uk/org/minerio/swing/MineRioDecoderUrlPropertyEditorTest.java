/*
 * Builds a Decoder backed by decoder.xml in a temporary folder, sets its URL and gives it to a
 * MineRioDecoderUrlPropertyEditor through setValue. The tests reach into the editor's custom
 * component by child index: 0 is the label showing the URL and 2 is the button the second test
 * clicks. The second test collects the new value of each property change event.
 */
package uk.org.minerio.swing;

import static org.junit.Assert.assertEquals;

import java.awt.Container;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;

import org.junit.Test;

import uk.org.minerio.control.Decoder;

/** The decoder URL editor shows the URL of the decoder it edits. */
public class MineRioDecoderUrlPropertyEditorTest {

    @Test
    public void showsTheUrlOfTheDecoderItIsGiven() throws Exception {
        MineRioDecoderUrlPropertyEditor editor = editorOfADecoderAt("10.0.0.7");
        assertEquals("10.0.0.7", label(editor).getText());
    }

    @Test
    public void resetShowsTheLoopbackAddressAndTellsTheSheet() throws Exception {
        MineRioDecoderUrlPropertyEditor editor = editorOfADecoderAt("10.0.0.7");
        List<Object> told = new ArrayList<Object>();
        editor.addPropertyChangeListener(e -> told.add(e.getNewValue()));
        ((JButton) ((Container) editor.getCustomEditor()).getComponent(2)).doClick();
        assertEquals("127.0.0.1", label(editor).getText());
        // Exactly one event must have been sent, and its new value must be the editor's value.
        assertEquals(Collections.singletonList(editor.getValue()), told);
    }

    private static MineRioDecoderUrlPropertyEditor editorOfADecoderAt(String url) throws Exception {
        Decoder decoder = new Decoder(new File(Files.createTempDirectory("decoder").toFile(), "decoder.xml"));
        decoder.setUrl(url);
        MineRioDecoderUrlPropertyEditor editor = new MineRioDecoderUrlPropertyEditor();
        editor.setValue(decoder);
        return editor;
    }

    private static JLabel label(MineRioDecoderUrlPropertyEditor editor) {
        // The label is taken to be the first child of the editor's custom component.
        return (JLabel) ((Container) editor.getCustomEditor()).getComponent(0);
    }
}
