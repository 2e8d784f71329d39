package br.com.jc.android.amigosecreto.fragments;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.format.DateFormat;

/**
 * Wraps a TimePickerDialog. The listener is kept in a field, not in the fragment arguments.
 */
public class TimePickerFragment extends DialogFragment
{
    private int mHour;
    private int mMinute;
    private TimePickerDialog.OnTimeSetListener mTimeSetLstn;

    public static TimePickerFragment newInstance(TimePickerDialog.OnTimeSetListener setLstn)
    {
        // -1 means "no initial time"; onCreateDialog then starts the picker at 12:00.
        return TimePickerFragment.newInstance(setLstn, -1, -1);
    }

    public static TimePickerFragment newInstance(TimePickerDialog.OnTimeSetListener setLstn, int hour, int minute)
    {
        TimePickerFragment f = new TimePickerFragment();
        f.mTimeSetLstn = setLstn;
        f.mHour = hour;
        f.mMinute = minute;
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Recreated by the system (after a rotation, say), the fragment has neither its listener
        // nor its time, so it closes instead of showing a picker whose choice would be lost.
        if (mTimeSetLstn == null)
        {
            setShowsDialog(false);
            dismiss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // Only the hour is checked; an hour of -1 also resets the minute to 0.
        if (mHour == -1)
        {
            mHour = 12;
            mMinute = 0;
        }

        // The 12- or 24-hour display follows the device setting.
        return new TimePickerDialog(
            getActivity(),
            mTimeSetLstn,
            mHour,
            mMinute,
            DateFormat.is24HourFormat(getActivity()));
    }
}
