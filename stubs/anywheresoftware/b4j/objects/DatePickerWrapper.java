// Stand-in for the B4J runtime (stubs/): a date picker whose date is given as ticks, the epoch
// milliseconds of its start in the default time zone.
package anywheresoftware.b4j.objects;

import anywheresoftware.b4a.ObjectWrapper;
import java.time.Instant;
import java.time.ZoneId;
import javafx.scene.control.DatePicker;

public class DatePickerWrapper extends ObjectWrapper<DatePicker> {
	/** 0 while no date is picked. */
	public long getDateTicks() {
		return getObject().getValue() == null ? 0 : getObject().getValue().atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
	}

	public void setDateTicks(long ticks) {
		getObject().setValue(Instant.ofEpochMilli(ticks).atZone(ZoneId.systemDefault()).toLocalDate());
	}
}
