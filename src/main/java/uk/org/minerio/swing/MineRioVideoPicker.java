/*
 * Property editor that offers the two video connection names in a combo box and maps between the
 * stored name and the selected index.
 */
package uk.org.minerio.swing;

import com.l2fprod.common.beans.editor.AbstractPropertyEditor;

import java.util.Vector;

import javax.swing.JComboBox;

import uk.org.minerio.util.Strings;

public class MineRioVideoPicker extends AbstractPropertyEditor {

	/**
	 * Both constants serve as the displayed items and as the stored values.
	 */
	public static final String COMPOSITE = "Composite";

	public static final String HDMI = "HDMI";

	JComboBox _comboBox = null;

	public MineRioVideoPicker() {
		editor = getComboBox();
	}

	@Override
	public void setValue(Object value) {
		// Matching ignores case; null, non-String or unmatched values fall back to index 1, which
		// is HDMI.
		int idx = 1;
		if ((value != null) && (value instanceof String)) {
			String v = (String) value;
			if (Strings.equalsIgnoreCase(v, COMPOSITE)) {
				idx = 0;
			} else if (Strings.equalsIgnoreCase(v, HDMI)) {
				idx = 1;
			}
		}
		getComboBox().setSelectedIndex(idx);
		getComboBox().repaint();
	}

	@Override
	public Object getValue() {
		int idx = getComboBox().getSelectedIndex();
		// An empty selection becomes index 1, so the result is HDMI, not the Composite initial
		// value.
		idx = idx < 0 ? 1 : idx;
		String retStr = COMPOSITE;
		switch (idx) {
		case 0:
			retStr = COMPOSITE;
			break;
		case 1:
			retStr = HDMI;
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
			v.add(COMPOSITE);
			v.add(HDMI);
			_comboBox = new JComboBox(v);
		}
		return _comboBox;
	}
}
