// Stand-in for the B4J runtime (stubs/): a ScrollPane view; main only creates it.
package anywheresoftware.b4j.objects;

import anywheresoftware.b4a.ObjectWrapper;
import javafx.scene.control.ScrollPane;

public class ScrollPaneWrapper extends ObjectWrapper<ScrollPane> {
}
