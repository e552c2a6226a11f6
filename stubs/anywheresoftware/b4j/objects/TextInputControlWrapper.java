// Stand-in for the B4J runtime (stubs/): text fields and areas.
package anywheresoftware.b4j.objects;

import anywheresoftware.b4a.ObjectWrapper;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextInputControl;

public class TextInputControlWrapper<T extends TextInputControl> extends ObjectWrapper<T> {
	public void setText(String text) {
		getObject().setText(text);
	}

	public String getText() {
		return getObject().getText();
	}

	public static class TextAreaWrapper extends TextInputControlWrapper<TextArea> {
	}
}
