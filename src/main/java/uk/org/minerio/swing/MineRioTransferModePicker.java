/*
 * Property editor whose combo box items are the stored transfer-mode strings themselves, so
 * setValue selects by item and getValue maps the index back.
 */
package uk.org.minerio.swing;

import com.l2fprod.common.beans.editor.AbstractPropertyEditor;

import java.util.Locale;
import java.util.Vector;

import javax.swing.JComboBox;

public class MineRioTransferModePicker extends AbstractPropertyEditor {

	JComboBox _comboBox = null;

	public MineRioTransferModePicker() {
		editor = getComboBox();
	}

	@Override
	public void setValue(Object value) {
		// Null or non-String input selects "binary"; strings are lowercased first, so "MIME"
		// selects "mime".
		String v = "binary";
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
		// An empty selection, index -1, becomes 1 and so returns "binary".
		idx = idx < 0 ? 1 : idx;
		String retStr = "binary";
		switch (idx) {
		case 0:
			retStr = "mime";
			break;
		case 2:
			retStr = "minimal";
			break;
		case 1:
		default:
			retStr = "binary";
			break;
		}
		return retStr;
	}

	@SuppressWarnings({ "synthetic-access", "unchecked" })
	private JComboBox getComboBox() {
		if (_comboBox == null) {
			Vector<String> v = new Vector<String>();
			v.add("mime");
			v.add("binary");
			v.add("minimal");
			_comboBox = new JComboBox(v);
		}
		return _comboBox;
	}
}
