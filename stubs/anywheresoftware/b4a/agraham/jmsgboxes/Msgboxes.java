// Stand-in for the B4J message box library (stubs/): a JavaFX dialog.
package anywheresoftware.b4a.agraham.jmsgboxes;

import javafx.scene.control.Alert;

public class Msgboxes {
	public void Show(String message, String title) {
		Alert alert = new Alert(Alert.AlertType.INFORMATION, message);
		alert.setTitle(title);
		alert.showAndWait();
	}
}
