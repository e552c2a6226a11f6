// Stand-in for the B4J runtime (stubs/): menu items and the menu bar.
package anywheresoftware.b4j.objects;

import anywheresoftware.b4a.ObjectWrapper;
import javafx.scene.control.MenuBar;
import javafx.scene.control.MenuItem;

public class MenuItemWrapper {
	public static class ConcreteMenuItemWrapper extends ObjectWrapper<MenuItem> {
		public Object getTag() {
			return getObject().getUserData();
		}

		public String getText() {
			return getObject().getText();
		}
	}

	public static class MenuBarWrapper extends ObjectWrapper<MenuBar> {
	}
}
