// Stand-in for the B4J runtime (stubs/): a window over a JavaFX Stage.
package anywheresoftware.b4j.objects;

import anywheresoftware.b4a.BA;
import javafx.scene.Scene;
import javafx.scene.layout.StackPane;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

public class Form {
	public Stage stage;
	private final PaneWrapper rootPane = new PaneWrapper();

	public void initWithStage(BA ba, Stage stage, int width, int height) {
		this.stage = stage;
		rootPane.setObject(new StackPane());
		stage.setScene(new Scene(rootPane.getObject(), width, height));
	}

	public void SetFormStyle(String style) {
		stage.initStyle(StageStyle.valueOf(style));
	}

	public void setTitle(String title) {
		stage.setTitle(title);
	}

	public PaneWrapper getRootPane() {
		return rootPane;
	}

	public void Show() {
		stage.show();
	}
}
