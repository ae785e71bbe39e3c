package SeldeDex;

/**
 * A navigation property of an entity type (entityName), named by the Name attribute at the
 * reader's position.
 */
class NavigationProperty extends EntityBase {
	NavigationProperty(String entityName, XmlNavigator reader, int options) {
		super(reader.getAttribute("Name"), reader, options);
	}
}
