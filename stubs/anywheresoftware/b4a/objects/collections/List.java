// Stand-in for the B4J runtime (stubs/): a list, over its own ArrayList or over a list it is
// given, such as a ComboBox's items.
package anywheresoftware.b4a.objects.collections;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.ObjectWrapper;
import java.util.ArrayList;
import java.util.Collections;

public class List extends ObjectWrapper<java.util.List<Object>> implements BA.IterableList {
	public void Initialize() {
		setObject(new ArrayList<>());
	}

	public void Add(Object item) {
		getObject().add(item);
	}

	public void AddAll(List other) {
		getObject().addAll(other.getObject());
	}

	public void Clear() {
		getObject().clear();
	}

	@Override
	public Object Get(int index) {
		return getObject().get(index);
	}

	@Override
	public int getSize() {
		return getObject().size();
	}

	public void RemoveAt(int index) {
		getObject().remove(index);
	}

	/** Sorts strings or numbers by their natural order. */
	public void Sort(boolean ascending) {
		getObject().sort(ascending ? null : Collections.reverseOrder());
	}

	@Override
	public String toString() {
		return String.valueOf(getObject());
	}
}
