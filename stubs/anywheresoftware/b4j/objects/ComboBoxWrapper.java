// Stand-in for the B4J runtime (stubs/): a drop-down list.
package anywheresoftware.b4j.objects;

import anywheresoftware.b4a.ObjectWrapper;
import anywheresoftware.b4a.objects.collections.List;
import javafx.scene.control.ComboBox;

public class ComboBoxWrapper extends ObjectWrapper<ComboBox<Object>> {
	public Object getValue() {
		return getObject().getValue();
	}

	/** The box's own items, so that changes to the list show in the box. */
	public List getItems() {
		List items = new List();
		items.setObject(getObject().getItems());
		return items;
	}

	/** An index past the items selects nothing. */
	public void setSelectedIndex(int index) {
		getObject().getSelectionModel().select(index);
	}
}
