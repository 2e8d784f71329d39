package br.com.jc.android.amigosecreto.fragments;

import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import java.util.Calendar;

/**
 * Dialog fragment that shows a DatePickerDialog and reports the chosen date to the given listener.
 */
public class DatePickerFragment extends DialogFragment {

	private OnDateSetListener mDateSetLstn;
	private int mYear;
	private int mMonth;
	private int mDay;

	public static DatePickerFragment newInstance(OnDateSetListener listener) {
		// Passing -1 for all three fields means no date was given, so the dialog opens on today's
		// date.
		return DatePickerFragment.newInstance(listener, -1, -1, -1);
	}

	/**
	 * month is zero-based, as Calendar.MONTH and DatePickerDialog count it.
	 */
	public static DatePickerFragment newInstance(OnDateSetListener listener,
			int year, int month, int day) {

		DatePickerFragment dpf = new DatePickerFragment();

		dpf.mDateSetLstn = listener;
		dpf.mYear = year;
		dpf.mMonth = month;
		dpf.mDay = day;

		return dpf;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Recreated by the system (after a rotation, say), the fragment has neither its listener
		// nor its date, so it closes instead of showing a picker whose choice would be lost.
		if (mDateSetLstn == null) {
			setShowsDialog(false);
			dismiss();
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Only the year is tested for -1. Month and day are replaced along with it.
		if (mYear == -1) {
			Calendar c = Calendar.getInstance();

			mYear = c.get(Calendar.YEAR);
			mMonth = c.get(Calendar.MONTH);
			mDay = c.get(Calendar.DAY_OF_MONTH);
		}

		return new DatePickerDialog(getActivity(), mDateSetLstn, mYear, mMonth,
				mDay);
	}
}
