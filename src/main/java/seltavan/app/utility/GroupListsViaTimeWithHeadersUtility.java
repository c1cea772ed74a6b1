/*
 * Sorts tasks by deadline and splits them into ordered sections: overdue, the current week, the
 * following week and later. Week boundaries follow the device locale's first day of the week,
 * which getFirstDayOfWeek converts from Calendar to Joda numbering. Only non-empty sections appear
 * in the returned map, and its insertion order gives the display order.
 */
package seltavan.app.utility;

import seltavan.app.model.jsonclasses.Task;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

import org.joda.time.DateTime;

public class GroupListsViaTimeWithHeadersUtility {

  public enum SectionType {
    OVERDUE, THIS_WEEK, NEXT_WEEK, UPCOMING, NO_DATE
  }

  public static LinkedHashMap<SectionType, ArrayList<Task>> sortListItemsIntoHeadersThisWeekNextWeekEtc(List<Task> taskList) {

    // Sorts the caller's list in place; a task whose own deadline is null is placed after the task
    // it is compared with.
    Collections.sort(taskList, (a, b) -> {

      if (a.getDeadline() == null) {
        return 1;
      } else {
        if (a.getDeadline().getMillis() < b.getDeadline().getMillis()) {
          return -1;
        }
        if (a.getDeadline().getMillis() > b.getDeadline().getMillis()) {
          return 1;
        }
        return 0;
      }
    });

    LinkedHashMap<SectionType, ArrayList<Task>> sectionTypeListItemMap = new LinkedHashMap<>();

    DateTime now = DateTime.now();
    ArrayList<Task> overdueList = new ArrayList<>();
    ArrayList<Task> thisWeekList = new ArrayList<>();
    ArrayList<Task> nextWeekList = new ArrayList<>();
    ArrayList<Task> upcomingList = new ArrayList<>();

    // Because the list is already sorted, each section keeps its tasks in ascending deadline
    // order.
    for (Task item : taskList) {
      DateTime deadline = item.getDeadline();
      // Tasks due before now are overdue. The week starts today at midnight minus (dayOfWeek -
      // firstDay + 7) % 7 days; on a Wednesday (3) with Monday first (1) that is 2 days back, so
      // this week ends at next Monday 00:00 and next week, the +14 bound, ends one week later.
      if (deadline.isBefore(now)) {
        overdueList.add(item);
      } else if (deadline.isBefore(now.withTimeAtStartOfDay().minusDays((now.getDayOfWeek() - getFirstDayOfWeek() + 7) % 7).plusDays(7))) {

        android.util.Log.d("dayofweek", "deadline" + now);
        android.util.Log.d("dayofweek", "deadline.isBefore(now.withTimeAtStartOfDay().withDayOfWeek(getFirstDayOfWeek()) " + now.withTimeAtStartOfDay().withDayOfWeek(getFirstDayOfWeek()));

        thisWeekList.add(item);
      } else if (deadline.isBefore(now.withTimeAtStartOfDay().minusDays((now.getDayOfWeek() - getFirstDayOfWeek() + 7) % 7).plusDays(14))) {

        android.util.Log.d("dayofweek", "deadline" + now);
        android.util.Log.d("dayofweek", "deadline.isBefore(now.withTimeAtStartOfDay().withDayOfWeek(getFirstDayOfWeek()) " + now.withTimeAtStartOfDay().withDayOfWeek(getFirstDayOfWeek()));

        nextWeekList.add(item);

      } else {
        upcomingList.add(item);
      }
    }

    if (overdueList.size() > 0) {
      sectionTypeListItemMap.put(SectionType.OVERDUE, overdueList);
    }

    if (thisWeekList.size() > 0) {
      sectionTypeListItemMap.put(SectionType.THIS_WEEK, thisWeekList);
    }

    if (nextWeekList.size() > 0) {
      sectionTypeListItemMap.put(SectionType.NEXT_WEEK, nextWeekList);
    }

    if (upcomingList.size() > 0) {
      sectionTypeListItemMap.put(SectionType.UPCOMING, upcomingList);
    }

    return sectionTypeListItemMap;
  }

  // MONDAY 1, SUNDAY 7
  private final static int getFirstDayOfWeek() {
    android.util.Log.d("dayofweek", "getFirstDayOfWeek: MONDAY" + 1);
    android.util.Log.d("dayofweek", "getFirstDayOfWeek: SUNDAY" + 7);
    android.util.Log.d("dayofweek", "getFirstDayOfWeek: default" + Calendar.getInstance().getFirstDayOfWeek());
    // Calendar numbers Sunday 1 to Saturday 7 and Joda numbers Monday 1 to Sunday 7: Sunday gives
    // ((1+5)%7)+1 = 7, and Monday (2) gives 1.
    int calDow = Calendar.getInstance().getFirstDayOfWeek();
    int jodaDow = ((calDow + 5) % 7) + 1;
    android.util.Log.d("dayofweek", "getFirstDayOfWeek after: " + jodaDow);
    return jodaDow;
  }
}
