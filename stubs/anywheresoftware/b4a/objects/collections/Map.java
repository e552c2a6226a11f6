// Stand-in for the B4J runtime (stubs/): a map that keeps its keys in insertion order.
package anywheresoftware.b4a.objects.collections;

import anywheresoftware.b4a.BA;
import java.util.ArrayList;
import java.util.LinkedHashMap;

public class Map {
	private LinkedHashMap<Object, Object> map;

	public void Initialize() {
		map = new LinkedHashMap<>();
	}

	public void Put(Object key, Object value) {
		map.put(key, value);
	}

	public Object Get(Object key) {
		return map.get(key);
	}

	public int getSize() {
		return map.size();
	}

	public BA.IterableList Keys() {
		List keys = new List();
		keys.setObject(new ArrayList<>(map.keySet()));
		return keys;
	}
}
