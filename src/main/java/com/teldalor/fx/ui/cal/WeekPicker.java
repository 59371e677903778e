/*
 * Shows one week as a "start - end" text range and steps it a week at a time. The week start lives
 * in an observable Calendar property; a listener rewrites the text on each change, and the
 * constructor seeds it with the current week's start in the default locale.
 */
package com.teldalor.fx.ui.cal;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.scene.control.TextField;

public class WeekPicker extends TextField {

	final static SimpleDateFormat ddMMFormat = new SimpleDateFormat("dd.MM");
	final static SimpleDateFormat ddMMyyyyFormat = new SimpleDateFormat("dd.MM.yyyy");
	
	private ObjectProperty<Calendar> firstDayOfWeekProperty = new SimpleObjectProperty<Calendar>();
	
	public WeekPicker(){
		// Added before the initial set below, so the first value already produces text.
		firstDayOfWeekProperty.addListener(new ChangeListener<Calendar>(){
			
			@Override
			public void changed(ObservableValue<? extends Calendar> observable,
					Calendar oldValue, Calendar newValue) {
				
				// Cloned so adding six days leaves the stored start untouched; the range covers
				// seven days inclusive.
				Calendar weekEnd = (Calendar)newValue.clone();
				weekEnd.add(Calendar.DATE, 6);
				
				setText(
						ddMMFormat.format(newValue.getTime())
						+ " - "
						+ ddMMyyyyFormat.format(weekEnd.getTime()));
			}
		});
		
		firstDayOfWeekProperty.set(getFirstDayOfWeekCalendar());
	}
	
	private Calendar getFirstDayOfWeekCalendar() {
		
		Locale locale = Locale.getDefault();
		Calendar today = Calendar.getInstance();
		int firstDayOfWeek = Calendar.getInstance(locale).getFirstDayOfWeek();
		int dayOfWeek = today.get(Calendar.DAY_OF_WEEK);
		int diff;
		
		// number of days to step back to the locale's first day of the current week
		if(firstDayOfWeek <= dayOfWeek){
			diff = -dayOfWeek + firstDayOfWeek;
		}else{
			// Example: Monday first (2), today Sunday (1) gives -1 - 5 = -6, back to the preceding
			// Monday.
			diff = -dayOfWeek - (7 - firstDayOfWeek);
		}
		
		Calendar result = (Calendar)today.clone();
		result.add(Calendar.DATE, diff);
		
		return result;
	}

	public ObjectProperty<Calendar> firstDayOfWeekProperty() {
		return firstDayOfWeekProperty;
	}
	
	public void moveToNextWeek(){
		// A changed clone is set instead of mutating the stored one, so listeners get distinct old
		// and new values and the text updates.
		Calendar cal = (Calendar)firstDayOfWeekProperty.get().clone();
		cal.add(Calendar.DATE, 7);
		firstDayOfWeekProperty.set(cal);
	}
	
	public void moveToPreviousWeek(){
		Calendar cal = (Calendar)firstDayOfWeekProperty.get().clone();
		cal.add(Calendar.DATE, -7);
		firstDayOfWeekProperty.set(cal);
	}
}
