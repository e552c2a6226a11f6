// Stand-in for the B4J runtime (stubs/): a ProgressIndicator view; main only creates it.
package anywheresoftware.b4j.objects;

import anywheresoftware.b4a.ObjectWrapper;
import javafx.scene.control.ProgressIndicator;

public class ProgressIndicatorWrapper extends ObjectWrapper<ProgressIndicator> {
}
