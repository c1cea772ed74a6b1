/*
 * Shows a system time picker dialog set to a chosen time of day and passes the picked time or a
 * cancel on to the hosting context. onAttach captures the host, which must implement
 * OnTimeSetListener; cancels reach it only if it also implements OnCancelListener. setDateTime
 * must be called before the dialog is created.
 */
package seltavan.app.utility;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.widget.TimePicker;

import androidx.appcompat.app.AppCompatDialogFragment;

import org.joda.time.DateTime;

public class TimePickerFragment extends AppCompatDialogFragment
    implements TimePickerDialog.OnTimeSetListener,
    DialogInterface.OnCancelListener {

  private DateTime dateTime = DateTime.now();

  public void setDateTime(DateTime dateTime) {
    this.dateTime = dateTime;
  }

  private TimePickerDialog.OnTimeSetListener callbackListener;

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    // Only the hour and minute of dateTime are used, and the clock style follows the device's
    // 24-hour setting.
    return new TimePickerDialog(
        getActivity(),
        this,
        dateTime.getHourOfDay(),
        dateTime.getMinuteOfHour(),
        DateFormat.is24HourFormat(getActivity()));
  }

  @Override
  public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
    android.util.Log.d("bulletins", "onTimeSet: ");
    // Null only before onAttach has run; once the fragment is attached, the cast guarantees a
    // listener.
    if (callbackListener != null) {
      callbackListener.onTimeSet(view, hourOfDay, minute);
    }
  }

  @Override
  public void onCancel(DialogInterface dialog) {
    super.onCancel(dialog);
    if (callbackListener != null
        && callbackListener instanceof DialogInterface.OnCancelListener) {
      ((DialogInterface.OnCancelListener) callbackListener).onCancel(dialog);
    }
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    try {
      callbackListener = (TimePickerDialog.OnTimeSetListener) context;
    } catch (ClassCastException e) {
      throw new ClassCastException(
          context.toString() + " must implement OnTimeSetListener.");
    }
  }
}
