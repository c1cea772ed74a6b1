package seltavan.app.common;

import android.content.Context;
import android.text.format.DateFormat;
import android.text.format.DateUtils;

import com.seltavan.R;

import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.Duration;
import org.joda.time.Hours;
import org.joda.time.Minutes;
import org.joda.time.format.DateTimeFormat;

/**
 * A date and time formatting utility for seltavan.
 */
public class DateTimeUtils
{
    private static DateTimeUtils ourInstance = new DateTimeUtils();

    public static DateTimeUtils getInstance()
    {
        return ourInstance;
    }

    public static DateTimeUtils getOurInstance()
    {
        return ourInstance;
    }

    private DateTimeUtils()
    {
    }

    /**
     * Get the string for the calendar detail view title formatted using the format specified in Android.
     */
    public static String getCalendarDetailViewDateFormatTitle(Context context, DateTime date)
    {
        return  DateUtils.formatDateTime(context, date.getMillis(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_TIME);
    }

    /**
     * Gets a datetime formatted time in the system's preferred time formatting,
     * i.e. 8:45 or 20:45.
     * @param context
     * @param dateTime
     * @return
     */
    public static String getEventStartTimeFormat(Context context, DateTime dateTime)
    {
        return DateFormat.getTimeFormat(context).format(dateTime.toDate());
    }

    public static String getInstantMessageFormat(Context context, DateTime dateTime)
    {
        final int days = Days.daysBetween(dateTime.toLocalDate(), DateTime.now().toLocalDate()).getDays();
        if(0 == days)
        {
            return context.getString(R.string.today);
        }
        else if(1 == days)
        {
            return context.getString(R.string.yesterday);
        }
        else if(2 <= days && 6 >= days)
        {
            return DateTimeFormat.forPattern("EEEE").print(dateTime);
        }
        else
        {
            return dateTime.toString(DateTimeFormat.patternForStyle("M-", Locale.getDefault()));
        }
    }

    /**
     * Gets a relative time date string, but only if it's older than now. If it's in the future the
     * actual date will be returned instead.
     * @param context
     * @param dateTime
     * @return
     */
    public static String getCourseBulletinRelativeTimeString(Context context, DateTime dateTime)
    {
        if(dateTime.isAfter(DateTime.now()))
        {
            return getCourseBulletinDateFormat(context, dateTime);
        }
        else
        {
            return getRelativeTimeString(context, dateTime);
        }
    }

    /**
     * Converts a datetime to a time relative to now. I.e. 5 minutes ago, Yesterday etc.
     * @param dateTime
     * @return
     */
    public static String getRelativeTimeString(Context context, DateTime dateTime)
    {
        final DateTime now = DateTime.now();

        //Get the number of days between today and the publish day
        //Convert both to date at midnight (otherwise it rounds down to 0 for 23 hours later etc)
        int days = Math.abs(Days.daysBetween(now.toLocalDate().toDateTimeAtStartOfDay(), dateTime.toLocalDate().toDateTimeAtStartOfDay()).getDays());

        //If it was posted less than a day ago
        if(days < 1)
        {
            //Get the number of minutes since the bulletin was posted
            int minutesAgo = Math.abs(Minutes.minutesBetween(now, dateTime).getMinutes());
            //If it's less than 60 minutes since the bulletin was posted
            if(minutesAgo < 60)
            {
                //If it was less than one minute ago
                if(minutesAgo < 1)
                {
                    return context.getString(R.string.just_now);
                }
                else if(minutesAgo == 1)
                {
                    return context.getString(R.string.one_minute_ago);
                }
                return context.getString(R.string.x_minutes_ago, minutesAgo);
            }
            else
            {
                int hoursAgo = Math.abs(Hours.hoursBetween(now, dateTime).getHours());
                if(hoursAgo < 24)
                {
                    if(hoursAgo == 1)
                    {
                        return context.getString(R.string.one_hour_ago);
                    }
                    return context.getString(R.string.x_hours_ago, hoursAgo);
                }
            }
        }

        if(days == 1)
        {
            return context.getString(R.string.yesterday_x, getEventStartTimeFormat(context, dateTime));
        }
        else if(days > 1 && days <= 6)
        {
            return android.text.format.DateUtils.formatDateTime(context, dateTime.getMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_WEEKDAY);
        }
        else
        {
            return dateTime.toString("d MMM yyyy");
        }
    }

    /**
     * Gets a datetime formatted date in the system's preferred date and time formatting,
     * @param context
     * @param dateTime
     * @return
     */
    public static String getCourseBulletinDateFormat(Context context, DateTime dateTime)
    {
        return android.text.format.DateUtils.formatDateTime(context, dateTime.getMillis(), DateUtils.FORMAT_NUMERIC_DATE | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_TIME);
    }

    /**
     * Checks if the date given falls on a day before today, in this year or an earlier one.
     * @param dueDay
     * @return
     */
    public static boolean isLessThanToday(DateTime dueDay)
    {
        return dueDay.toLocalDate().isBefore(DateTime.now().toLocalDate());
    }

    /**
     * Checks if the date given falls on a day after today, in this year or a later one.
     * @param dueDay
     * @return
     */
    public static boolean isGreaterThanToday(DateTime dueDay)
    {
        return dueDay.toLocalDate().isAfter(DateTime.now().toLocalDate());
    }

    /**
     * Generates a date string taking into account all-day events and multiple day events.
     * @param dueDay
     * @param dueEnd
     * @return
     */
    public static String getTimeStringForStartAndEndDate(Context context, DateTime dueDay, DateTime dueEnd)
    {
        // If the event starts before today and ends after today
        if(DateTimeUtils.isLessThanToday(dueDay) && DateTimeUtils.isGreaterThanToday(dueEnd))
        {
            return context.getString(R.string.all_day);
        }
        else if(dueDay.getYear() == dueEnd.getYear() && dueDay.getDayOfYear() == dueEnd.getDayOfYear())
        {
            return DateTimeUtils.getEventStartTimeFormat(context, dueDay) + " - " + getEventStartTimeFormat(context, dueEnd);
        }
        // If the event starts sometime from now
        else if(dueDay.isAfterNow())
        {
            return context.getString(R.string.starts, DateTimeUtils.getEventStartTimeFormat(context, dueDay));
        }
        else
        {
            return context.getString(R.string.ends, DateTimeUtils.getEventStartTimeFormat(context, dueEnd));
        }
    }

    /**
     * Rounds a date to the nearest "minutes" number, i.e. 15 or 30.
     * @param date          The date to round.
     * @param minutes       The number to round to
     * @return              Return the rounded datetime.
     */
    public static DateTime roundDateToMinutes(DateTime date, int minutes)
    {
        // minutes must be a factor of 60, i.e. 2, 3, 4, 5, 6, 10, 12, 15 etc.
        if(minutes < 1 || 60 % minutes != 0)
        {
            throw new IllegalArgumentException("minutes must be a factor of 60");
        }

        // floor the dateTime to the hour
        DateTime copy = date.hourOfDay().roundFloorCopy();

        // add to a dateTime in minutes
        copy = copy.plusMinutes((int)(Math.round((new Duration(copy, date).getMillis() / 60000.0 / minutes)) * minutes));
        return copy;
    }
}
