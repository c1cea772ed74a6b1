/*
 * Shows a system date picker dialog set to a chosen date with an earliest selectable day, and
 * passes the picked date or a cancel on to the hosting context. The host is captured in onAttach
 * and must implement OnDateSetListener; it also receives cancels if it implements
 * OnCancelListener. setDateTime and setMinDateTime must be called before the dialog is created,
 * because onCreateDialog reads both fields once.
 */
package seltavan.app.utility;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.DatePicker;

import androidx.appcompat.app.AppCompatDialogFragment;

import org.joda.time.DateTime;

public class DatePickerFragment extends AppCompatDialogFragment
    implements DatePickerDialog.OnDateSetListener,
    DialogInterface.OnCancelListener {

  private DateTime dateTime = DateTime.now();
  /**
   * Defaults to midnight at the start of today in milliseconds, so past days are blocked unless
   * setMinDateTime changes it.
   */
  private Long minDate = dateTime.withTimeAtStartOfDay().getMillis();
  private DatePickerDialog.OnDateSetListener callbackListener;

  public void setDateTime(DateTime dateTime) {
    this.dateTime = dateTime;
  }

  public void setMinDateTime(Long minDateTime) {
    this.minDate = minDateTime;
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    // Joda months run 1 to 12 but the dialog expects 0 to 11, so March (3) is passed as 2.
    DatePickerDialog datePickerDialog =
        new DatePickerDialog(
            getActivity(),
            this,
            dateTime.getYear(),
            dateTime.getMonthOfYear() - 1,
            dateTime.getDayOfMonth());

    datePickerDialog.getDatePicker().setMinDate(minDate);

    return datePickerDialog;
  }

  @Override
  public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
    android.util.Log.d("bulletins", "onDateSet: ");
    if (view.isShown()
        && callbackListener instanceof DatePickerDialog.OnDateSetListener) {
      callbackListener.onDateSet(view, year, month, dayOfMonth);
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
      callbackListener = (DatePickerDialog.OnDateSetListener) context;
    } catch (ClassCastException e) {
      throw new ClassCastException(
          context.toString() + " must implement OnDateSetListener.");
    }
  }
}
