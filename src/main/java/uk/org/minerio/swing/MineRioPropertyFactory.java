/*
 * Builds MineRioProperty objects from resource strings found under the property name plus one of
 * seven suffixes. An instance must be constructed first, since its constructor sets the static
 * resource manager that the static createProperty reads, and each later instance replaces it for
 * all callers.
 */
package uk.org.minerio.swing;

import com.l2fprod.common.util.ResourceManager;

import java.util.MissingResourceException;

public class MineRioPropertyFactory {

	private static ResourceManager RESOURCE;

	/**
	 * Each index picks a setter in createProperty's switch, so this order must match its case
	 * numbers; index 4 for "speed" looks up "speed.readOnly".
	 */
	private static final String[] _propertyKeys = { ".name", ".desc", ".class",
			".cat", ".readOnly", ".editor", ".renderer" };

	public MineRioPropertyFactory(Class c) {
		RESOURCE = ResourceManager.get(c);
	}

	public static MineRioProperty createProperty(String name) {
		MineRioProperty dp = new MineRioProperty();
		dp.setName(name);
		for (int count = 0; count < _propertyKeys.length; count++) {
			try {
				String propVal = RESOURCE.getString(name + _propertyKeys[count]);
				switch (count) {
				case 0:
					dp.setDisplayName(propVal);
					break;
				case 1:
					dp.setShortDescription(propVal);
					break;
				case 2:
					try {
						Class c = Class.forName(propVal);
						dp.setType(c);
					} catch (ClassNotFoundException e) {
						e.printStackTrace();
					}
					break;
				case 3:
					dp.setCategory(propVal);
					break;
				case 4:
					// Boolean.valueOf yields true only for "true" in any case, so any other text
					// leaves the property editable.
					Boolean ro = Boolean.valueOf(propVal);
					dp.setReadOnly(ro);
					break;
				case 5:
					dp.setEditor(propVal);
					break;
				case 6:
					dp.setRenderer(propVal);
					break;
				default: // Do nothing
				}
			} catch (MissingResourceException e) {
				if (count < 3) { // Only the first 3 strings MUST exist
					e.printStackTrace();
				} // Otherwise they are optional. Just keep iterating.
			}
		}
		return dp;
	}

}
