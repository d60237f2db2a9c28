/*
 * Property editor that shows a three-item combo box and converts between the stored codes and the
 * selected index.
 */
package uk.org.minerio.swing;

import com.l2fprod.common.beans.editor.AbstractPropertyEditor;

import java.util.Vector;

import javax.swing.JComboBox;

import uk.org.minerio.util.Strings;

/**
 * Stores "lo", "med" or "hi". The combo box shows Low, Medium and High at indices 0, 1 and 2.
 */
public class MineRioResolutionPicker extends AbstractPropertyEditor {

	/**
	 * Created on first use and kept as the editor component.
	 */
	JComboBox _comboBox = null;

	public MineRioResolutionPicker() {
		editor = getComboBox();
	}

	@Override
	public void setValue(Object value) {
		// Any value other than "lo" or "hi", case ignored, including null or a non-String, selects
		// index 1; "HI" selects 2.
		int idx = 1;
		if ((value != null) && (value instanceof String)) {
			String v = (String) value;
			if (Strings.equalsIgnoreCase(v, "lo")) {
				idx = 0;
			} else if (Strings.equalsIgnoreCase(v, "hi")) {
				idx = 2;
			}
		}
		getComboBox().setSelectedIndex(idx);
		getComboBox().repaint();
	}

	@Override
	public Object getValue() {
		int idx = getComboBox().getSelectedIndex();
		// With no selection the index is -1 and is treated as 1, so the result is "med".
		idx = idx < 0 ? 1 : idx;
		String retStr = "med";
		switch (idx) {
		case 0:
			retStr = "lo";
			break;
		case 1:
			retStr = "med";
			break;
		case 2:
			retStr = "hi";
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
			v.add("Low");
			v.add("Medium");
			v.add("High");
			_comboBox = new JComboBox(v);
		}
		return _comboBox;
	}
}
