/*
 * Turns an iCalendar feed string into event objects with the biweekly parser and exposes their
 * text, times and sequence number. convertICALFeedToArray is the only code that calls the private
 * constructor, and that constructor replaces a missing summary or description with an empty string
 * and a missing sequence with 0. isPersonal, getTitle and getSequence depend on that filling in of
 * missing values.
 */
package seltavan.app.model.jsonclasses;

import android.content.Context;

import biweekly.Biweekly;
import biweekly.ICalendar;
import biweekly.component.VEvent;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;
import com.seltavan.R;

import seltavan.app.common.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

public class CalendarEventICAL extends BaseJsonClass {

    private String uid;
    private String description;
    private String summary;
    private DateTime startDate;
    private DateTime endDate;
    private DateTime timeStamp;
    private Integer sequence;

    /**
     * Prefers the description, then the summary; because both are at worst empty after
     * construction, an event with neither gives null.
     */
    public String getContent() {
        if (description != null && !description.isEmpty()) {
            return description;
        } else {
            if (summary != null && !summary.isEmpty()) {
                return summary;
            }
        }
        return null;
    }

    /**
     * A personal event gets one fixed localized subtitle instead of its own summary.
     */
    public String getTitle(Context context) {
        if (isPersonal()) {
            return context.getString(R.string.calendar_subtitle_personal);
        }
        return summary;
    }

    public String getUid() {
        return uid;
    }

    public String getDescription() {
        return description;
    }

    public String getSummary() {
        return summary;
    }

    public DateTime getStartDate() {
        return startDate;
    }

    public DateTime getEndDate() {
        return endDate;
    }

    public DateTime getTimeStamp() {
        return timeStamp;
    }

    /**
     * Unboxing does not meet null for constructed events, because the constructor turns a missing
     * sequence into 0.
     */
    public int getSequence() {
        return sequence;
    }

    /**
     * Personal means summary and description are equal, or the summary is the description cut
     * short with "...". Example: summary "Parent meeting..." and description "Parent meeting about
     * grades" leave the prefix "Parent meeting", which matches. Two empty strings are equal, so an
     * event with no text at all counts as personal.
     */
    public boolean isPersonal() {

        boolean isPersonal = false;

        if (description.equals(summary)) {
            isPersonal = true;
        } else {
            if (summary.endsWith("...")) {
                // Drops the three dots before comparing.
                if (description.startsWith(summary.substring(0, summary.length() - 3))) {
                    isPersonal = true;
                }
            }
        }

        return isPersonal;
    }

    /**
     * Throws if the event lacks a UID, start, end or timestamp property, since each getValue is
     * called on it; a missing summary, description or sequence takes the fallback below.
     */
    private CalendarEventICAL(VEvent event) {
        this.uid = event.getUid().getValue();
        this.sequence = event.getSequence() == null ? null : event.getSequence().getValue();
        this.summary = event.getSummary() == null ? null : event.getSummary().getValue();
        this.description = event.getDescription() == null ? null : event.getDescription().getValue();
        this.endDate = new DateTime(event.getDateEnd().getValue());
        this.timeStamp = new DateTime(event.getDateTimeStamp().getValue());
        this.startDate = new DateTime(event.getDateStart().getValue());

        if (TextUtils.isNullOrEmpty(this.summary)) {
            this.summary = "";
        }

        if (TextUtils.isNullOrEmpty(this.description)) {
            this.description = "";
        }

        if (this.sequence == null) {
            this.sequence = 0;
        }
    }

    public static List<CalendarEventICAL> convertICALFeedToArray(String ICALFeed) {

        // A null or empty feed yields an empty list without reaching the parser.
        if (TextUtils.isNullOrEmpty(ICALFeed)) {

            return new ArrayList<>();
        }

        // Rewrites line breaks that appear as literal backslash text, so the four characters \r\n
        // become the two characters \n. Pairs must go first: run the other way round, each \r\n
        // would become \n\n.
        ICALFeed = ICALFeed.replaceAll("\\\\r\\\\n", "\\\\n");
        ICALFeed = ICALFeed.replaceAll("\\\\r", "\\\\n");

        // Only the first calendar in the feed is read; events in any later calendar in the same
        // text are dropped.
        ICalendar iCalendar = Biweekly.parse(ICALFeed).first();
        List<VEvent> events = iCalendar.getEvents();

        // Every VEvent goes through the constructor, so one event missing a required property
        // makes the whole conversion throw.
        return Stream.of(events).map(e -> new CalendarEventICAL(e)).collect(Collectors.toList());
    }
}
