/*
 * Builds a panel of a path text field and a Browse button, and returns the path with the given
 * extension added when it is missing. The chooser belongs to the caller, so its filter and
 * selected file are set again on each Browse. The field starts as the default name inside the
 * chooser's current directory.
 */
package uk.org.minerio.swing;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.filechooser.FileFilter;

import uk.org.minerio.i18n.Common;

/**
 * A file name field with a Browse button; the chosen name always ends with the extension.
 */
public class JFilename {
    public final JComponent component;
    private final JTextField field;
    private final String extension;

    public JFilename(String defaultName, final FileFilter filter, final JFileChooser chooser, String extension) {
        // Makes sure the extension starts with a dot: "csv" becomes ".csv", while ".csv" is kept
        // as it is.
        this.extension = extension.startsWith(".") ? extension : '.' + extension;
        field = new JTextField(new File(chooser.getCurrentDirectory(), defaultName).getPath(), 30);
        JButton browse = new JButton(Common.BROWSE);
        browse.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                chooser.setFileFilter(filter);
                // The current text preselects the file, so the dialog opens on whatever path the
                // user typed.
                chooser.setSelectedFile(new File(field.getText()));
                if (chooser.showSaveDialog(component) == JFileChooser.APPROVE_OPTION) {
                    field.setText(chooser.getSelectedFile().getPath());
                }
            }
        });
        // Overridden so that disabling the panel also disables the field and the button, which
        // JPanel alone does not do.
        JPanel panel = new JPanel(new BorderLayout()) {
            public void setEnabled(boolean enabled) {
                super.setEnabled(enabled);
                for (java.awt.Component c : getComponents()) c.setEnabled(enabled);
            }
        };
        panel.add(field, BorderLayout.CENTER);
        panel.add(browse, BorderLayout.EAST);
        component = panel;
    }

    public String getSelectedFile() {
        String name = field.getText().trim();
        // The comparison ignores case. With ".csv", "Log.CSV" is returned unchanged, "log" becomes
        // "log.csv", and an empty field gives ".csv".
        return name.toLowerCase().endsWith(extension.toLowerCase()) ? name : name + extension;
    }
}
