/*
 * Keeps a list of blacklisted media names, each stamped with the time it was added. addItem is
 * synchronized and appends an entry, then prunes entries older than one week. Pruning therefore
 * happens only when something is added.
 */
package seltavan.app.model.jsonclasses;

import seltavan.app.utility.Log;

import java.util.ArrayList;
import java.util.Iterator;

import org.joda.time.DateTime;

public class MediaBlackList extends BaseJsonClass {

    private ArrayList<MediaItem> items;

    public MediaBlackList() {
        // The field has no initializer, so the list is created here before addItem appends to it.
        if (items == null) items = new ArrayList<>();
    }

    public ArrayList<MediaItem> getItems() {
        return items;
    }

    public synchronized void addItem(String id) {
        items.add(new MediaItem(id, DateTime.now()));
        removeOldItems();
    }

    private void removeOldItems() {
        // One week is 604,800,000 ms, which fits in an int, so the int product is exact. An entry
        // stamped eight days ago is removed, and one stamped six days ago is kept.
        long oneWeek = 7 * 24 * 60 * 60 * 1000;
        long nowMillis = DateTime.now().getMillis();
        Iterator<MediaItem> iterator = items.iterator();
        while (iterator.hasNext()) {
            MediaItem next = iterator.next();
            if (next.getDateBlackListed().getMillis() < nowMillis - oneWeek) {
                iterator.remove();
                Log.appDev("Removed " + next.getName() + " from the black list, was over a week old.");
            }
        }
    }


    public class MediaItem extends BaseJsonClass {
        private DateTime dateBlackListed;
        private String name;

        public MediaItem() {
        }

        public MediaItem(String id, DateTime dateBlackListed) {
            this.name = id;
            this.dateBlackListed = dateBlackListed;
        }

        public DateTime getDateBlackListed() {
            return dateBlackListed;
        }

        public String getName() {
            return name;
        }
    }



}
