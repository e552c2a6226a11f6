// Stand-in for the B4J runtime (stubs/): a button.
package anywheresoftware.b4j.objects;

import anywheresoftware.b4a.ObjectWrapper;
import javafx.scene.control.ButtonBase;

public class ButtonWrapper extends ObjectWrapper<ButtonBase> {
	public void setEnabled(boolean enabled) {
		getObject().setDisable(!enabled);
	}
}
