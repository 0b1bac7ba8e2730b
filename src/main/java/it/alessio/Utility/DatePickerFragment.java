/*
 * Dialog fragment that opens a date picker preset to today, using the activity given at
 * construction as the dialog's context. When the user confirms, the chosen date is written
 * straight into the held TextView.
 */
package it.alessio.Utility;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;
import android.widget.TextView;

import java.util.Calendar;

// selettore della data: scrive la data scelta nella TextView come giorno/mese/anno
public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

	private Activity act;
	private TextView textView;

	public DatePickerFragment(Activity act, TextView textView) {
		this.act = act;
		this.textView = textView;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH);
		int day = c.get(Calendar.DAY_OF_MONTH);
		// The fragment itself is passed as the listener, so confirming the dialog lands in
		// onDateSet.
		return new DatePickerDialog(act, this, year, month, day);
	}

	public void onDateSet(DatePicker view, int year, int month, int day) {
		// The picker's month is zero-based, so one is added: month index 2 is written as 3.
		textView.setText(day + "/" + (month + 1) + "/" + year);
	}
}
