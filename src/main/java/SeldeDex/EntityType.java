/*
 * Builds an entity type from an XML navigator positioned on the entity, collecting key property
 * names and navigation properties from numbered child paths.
 */
package SeldeDex;

import java.util.Vector;

class EntityType extends EntityBase {

	private String[] keyNames = null;
	private Vector navigationProperties = new Vector();

	public EntityType(String name, XmlNavigator reader, int options) {
		super(name, reader, options);

		String path = reader.currentPath();

		Vector keys = new Vector();

		int i = 1;
		// Indexes start at 1 and the loop stops at the first missing one; keyNames stays null when
		// there are no keys.
		while (reader.exists(path + "/Key/PropertyRef[" + i + "]")) {
			keys.add(reader.getAttribute("Name"));
			i++;
		}

		if (keys.size() > 0) {
			keyNames = new String[keys.size()];
			for (int j = 0; j < keys.size(); j++) {
				keyNames[j] = (String) keys.get(j);
			}
		}

		i = 1;
		while (reader.exists(path + "/NavigationProperty[" + i + "]")) {
			navigationProperties.add(new NavigationProperty(this.getName(), reader, options));
			i++;
		}

		// Puts the navigator back on the entity's path after the child lookups.
		reader.restore(path);
	}

	public String[] getKeyNames() {
		return keyNames;
	}

	public Vector getNavigationProperties() {
		return navigationProperties;
	}

}
