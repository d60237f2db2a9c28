package uk.org.minerio.swing;

import static org.junit.Assert.assertEquals;

import java.awt.Container;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JLabel;

import org.junit.Test;

import uk.org.minerio.control.Decoder;

/** The decoder URL editor shows the URL of the decoder it edits. */
public class MineRioDecoderUrlPropertyEditorTest {

    @Test
    public void showsTheUrlOfTheDecoderItIsGiven() throws Exception {
        Decoder decoder = new Decoder(new File(Files.createTempDirectory("decoder").toFile(), "decoder.xml"));
        decoder.setUrl("10.0.0.7");
        MineRioDecoderUrlPropertyEditor editor = new MineRioDecoderUrlPropertyEditor();
        editor.setValue(decoder);
        assertEquals("10.0.0.7", label(editor).getText());
    }

    private static JLabel label(MineRioDecoderUrlPropertyEditor editor) {
        return (JLabel) ((Container) editor.getCustomEditor()).getComponent(0);
    }
}
