// Stand-in for the B4J runtime (stubs/): the native file dialog.
package anywheresoftware.b4j.objects;

import anywheresoftware.b4a.ObjectWrapper;
import anywheresoftware.b4a.objects.collections.List;
import java.io.File;
import javafx.stage.FileChooser;

public class FileChooserWrapper extends ObjectWrapper<FileChooser> {
	public void Initialize() {
		setObject(new FileChooser());
	}

	public void setInitialDirectory(String dir) {
		getObject().setInitialDirectory(new File(dir));
	}

	public void setInitialFileName(String name) {
		getObject().setInitialFileName(name);
	}

	public String getInitialFileName() {
		return getObject().getInitialFileName();
	}

	@SuppressWarnings({"unchecked", "rawtypes"})
	public void SetExtensionFilter(String description, List extensions) {
		getObject().getExtensionFilters().setAll(new FileChooser.ExtensionFilter(description, (java.util.List) extensions.getObject()));
	}

	public void setTitle(String title) {
		getObject().setTitle(title);
	}

	/** The chosen path, or "" when the dialog is cancelled. */
	public String ShowSave(Form owner) {
		File file = getObject().showSaveDialog(owner.stage);
		return file == null ? "" : file.getPath();
	}
}
