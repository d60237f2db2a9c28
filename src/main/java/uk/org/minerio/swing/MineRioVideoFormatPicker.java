/*
 * Property editor whose four combo box items are the stored video-format strings, selected by item
 * in setValue and mapped back from the index in getValue.
 */
package uk.org.minerio.swing;

import com.l2fprod.common.beans.editor.AbstractPropertyEditor;

import java.util.Locale;
import java.util.Vector;

import javax.swing.JComboBox;

public class MineRioVideoFormatPicker extends AbstractPropertyEditor {

	JComboBox _comboBox = null;

	public MineRioVideoFormatPicker() {
		editor = getComboBox();
	}

	@Override
	public void setValue(Object value) {
		// Null or non-String input selects "jfif"; strings are lowercased first, so "MP4" selects
		// "mp4".
		String v = "jfif";
		if ((value != null) && (value instanceof String)) {
			v = (String) value;
			v = v.toLowerCase(Locale.ENGLISH);
		}
		getComboBox().setSelectedItem(v);
		getComboBox().repaint();
	}

	@Override
	public Object getValue() {
		int idx = getComboBox().getSelectedIndex();
		// An empty selection, index -1, becomes 1, so the result is "mp4".
		idx = idx < 0 ? 1 : idx;
		String retStr = "jfif";
		switch (idx) {
		case 0:
			retStr = "jfif";
			break;
		case 1:
			retStr = "mp4";
			break;
		case 2:
			retStr = "dm";
			break;
		case 3:
			retStr = "asf";
			break;			
		default:
			break;
		}
		return retStr;
	}

	@SuppressWarnings({ "synthetic-access", "unchecked" })
	private JComboBox getComboBox() {
		if (_comboBox == null) {
			Vector<String> v = new Vector<String>();
			// Item order must match the index cases in getValue.
			v.add("jfif");
			v.add("mp4");
			v.add("dm");
			v.add("asf");
			_comboBox = new JComboBox(v);
		}
		return _comboBox;
	}
}
