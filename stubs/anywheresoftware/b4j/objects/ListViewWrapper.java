// Stand-in for the B4J runtime (stubs/): a ListView view; main only creates it.
package anywheresoftware.b4j.objects;

import anywheresoftware.b4a.ObjectWrapper;
import javafx.scene.control.ListView;

public class ListViewWrapper extends ObjectWrapper<ListView<Object>> {
}
