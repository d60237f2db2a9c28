/*
 * Stands in for the swing18n translation editor library, which no public Maven repository
 * serves: only what MineRio ObserVer calls (Help > Translate).
 */
package swing18n;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.TreeSet;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * Edits the translation of the resource bundles of some classes into one locale: pick a class,
 * type the translations beside the original strings, and save them as
 * package/Class_locale.properties files under a chosen folder.
 */
public class Swing18n {
    public final JFrame frame;
    private final Locale locale;
    private final Class<?>[] classes;
    private final List<Properties> translations = new ArrayList<Properties>();
    final DefaultTableModel table = new DefaultTableModel(new Object[]{"Key", "Original", "Translation"}, 0) {
        public boolean isCellEditable(int row, int column) {
            return column == 2;
        }
    };
    private int current = -1;

    /** The classes in the package (and below it) that have a .properties bundle of their own name beside them. */
    public static List<Class<?>> classesWithPropertyFiles(String packageName) {
        List<Class<?>> found = new ArrayList<Class<?>>();
        String path = packageName.replace('.', '/');
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        TreeSet<String> names = new TreeSet<String>();
        try {
            for (Enumeration<URL> e = loader.getResources(path); e.hasMoreElements(); ) {
                URL url = e.nextElement();
                if ("file".equals(url.getProtocol())) {
                    collect(new File(URLDecoder.decode(url.getPath(), "UTF-8")), path, names);
                } else if ("jar".equals(url.getProtocol())) {
                    JarFile jar = ((JarURLConnection) url.openConnection()).getJarFile();
                    for (Enumeration<JarEntry> entries = jar.entries(); entries.hasMoreElements(); ) {
                        String name = entries.nextElement().getName();
                        if (name.startsWith(path + '/') && name.endsWith(".properties")) names.add(name);
                    }
                }
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        for (String name : names) {
            String base = name.substring(0, name.length() - ".properties".length());
            if (base.substring(base.lastIndexOf('/') + 1).contains("_")) continue;
            try {
                found.add(Class.forName(base.replace('/', '.'), false, loader));
            } catch (ClassNotFoundException ex) {
                // a bundle without a class of its name
            } catch (LinkageError ex) {
                // a class that cannot be loaded here
            }
        }
        return found;
    }

    private static void collect(File dir, String path, TreeSet<String> names) {
        File[] files = dir.listFiles();
        if (files == null) return;
        for (File f : files) {
            if (f.isDirectory()) collect(f, path + '/' + f.getName(), names);
            else if (f.getName().endsWith(".properties")) names.add(path + '/' + f.getName());
        }
    }

    public Swing18n(String title, Locale locale, final String supportEmail, Class<?>[] classes) {
        this.locale = locale;
        this.classes = classes;
        frame = new JFrame(title + " - " + locale.getDisplayName());
        final JComboBox choice = new JComboBox();
        for (Class<?> c : classes) {
            choice.addItem(c.getName());
            Properties p = new Properties();
            try {
                ResourceBundle bundle = ResourceBundle.getBundle(c.getName(), locale);
                if (bundle.getLocale().equals(locale)) {
                    for (String key : bundle.keySet()) p.setProperty(key, bundle.getString(key));
                }
            } catch (RuntimeException ex) {
                // no bundle in this locale yet
            }
            translations.add(p);
        }
        choice.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                show(choice.getSelectedIndex());
            }
        });
        JButton save = new JButton("Save...");
        save.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                JFileChooser chooser = new JFileChooser();
                chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
                if (chooser.showSaveDialog(frame) != JFileChooser.APPROVE_OPTION) return;
                try {
                    save(chooser.getSelectedFile());
                    JOptionPane.showMessageDialog(frame, "Saved. Please send the files to " + supportEmail);
                } catch (IOException ex) {
                    JOptionPane.showMessageDialog(frame, ex.getMessage());
                }
            }
        });
        JPanel top = new JPanel(new BorderLayout());
        top.add(new JLabel("Class: "), BorderLayout.WEST);
        top.add(choice, BorderLayout.CENTER);
        frame.getContentPane().add(top, BorderLayout.NORTH);
        frame.getContentPane().add(new JScrollPane(new JTable(table)), BorderLayout.CENTER);
        frame.getContentPane().add(save, BorderLayout.SOUTH);
        frame.setSize(700, 500);
        if (classes.length > 0) show(0);
    }

    private void keep() {
        if (current < 0) return;
        Properties p = translations.get(current);
        for (int row = 0; row < table.getRowCount(); row++) {
            Object value = table.getValueAt(row, 2);
            String key = (String) table.getValueAt(row, 0);
            if (value == null || value.toString().length() == 0) p.remove(key);
            else p.setProperty(key, value.toString());
        }
    }

    private void show(int index) {
        keep();
        current = index;
        table.setRowCount(0);
        ResourceBundle original = ResourceBundle.getBundle(classes[index].getName(), Locale.ROOT);
        for (String key : new TreeSet<String>(original.keySet())) {
            table.addRow(new Object[]{key, original.getString(key), translations.get(index).getProperty(key, "")});
        }
    }

    /** Writes every class's translations into the folder as package/Class_locale.properties. */
    public void save(File folder) throws IOException {
        keep();
        for (int i = 0; i < classes.length; i++) {
            if (translations.get(i).isEmpty()) continue;
            File file = new File(folder, classes[i].getName().replace('.', '/') + '_' + locale + ".properties");
            file.getParentFile().mkdirs();
            OutputStream out = new FileOutputStream(file);
            try {
                translations.get(i).store(out, classes[i].getName() + " in " + locale.getDisplayName());
            } finally {
                out.close();
            }
        }
    }
}
