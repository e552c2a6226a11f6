// Stand-in for the B4J runtime (stubs/): a pane that loads a layout, an FXML file on the class
// path, and joins its named views to the module's fields and subs.
package anywheresoftware.b4j.objects;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.ObjectWrapper;
import java.lang.reflect.Field;
import java.util.Map;
import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.control.ButtonBase;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuBar;
import javafx.scene.control.MenuItem;
import javafx.scene.layout.Pane;

public class PaneWrapper extends ObjectWrapper<Pane> {
	/**
	 * Sets the module's field _name (the view's fx:id in lower case) to a wrapper of each view, and
	 * raises name_action for a button or a menu bar's item, name_valuechanged(ticks) for a date
	 * picker.
	 */
	@SuppressWarnings({"unchecked", "rawtypes"})
	public void LoadLayout(BA ba, String name) throws Exception {
		FXMLLoader loader = new FXMLLoader(PaneWrapper.class.getResource("/" + name + ".fxml"));
		getObject().getChildren().add(loader.load());
		for (Map.Entry<String, Object> view : loader.getNamespace().entrySet()) {
			if (!(view.getValue() instanceof Node)) {
				continue;
			}
			String event = view.getKey().toLowerCase();
			Field field = ba.module.getField("_" + event);
			ObjectWrapper wrapper = (ObjectWrapper) field.getType().getConstructor().newInstance();
			wrapper.setObject(view.getValue());
			field.set(null, wrapper);
			if (view.getValue() instanceof ButtonBase button) {
				button.setOnAction(e -> ba.raiseEvent(button, event + "_action"));
			} else if (view.getValue() instanceof DatePicker picker) {
				picker.valueProperty().addListener((value, before, after) -> ba.raiseEvent(picker, event + "_valuechanged",
						((DatePickerWrapper) wrapper).getDateTicks()));
			} else if (view.getValue() instanceof MenuBar bar) {
				for (Menu menu : bar.getMenus()) {
					for (MenuItem item : menu.getItems()) {
						item.setOnAction(e -> ba.raiseEvent(item, event + "_action"));
					}
				}
			}
		}
	}
}
