/*
 * Backs a RecyclerView with one ordered list of BaseListItem objects, each of which names its own
 * view type; the holder class and layout for that type come from a static registry filled by
 * registerViewHolderType. Binding hands the item at a position to the holder and records that
 * position on both. Most mutators pair each list change with the matching RecyclerView notice,
 * while the WithoutNotifying variants leave notifying to the caller. Two optional information
 * items, one marked start and one marked end, are kept at the first and last positions by
 * re-sorting after inserts.
 */
package seltavan.app.common;

import android.os.Handler;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import seltavan.app.messages.instant_messages.ListItemBaseThreadItem;
import seltavan.app.utility.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class BaseRecycleViewAdapter extends RecyclerView.Adapter<BaseViewHolder> implements View.OnClickListener {


    /**
     * Static, so registrations are shared by every adapter instance. A type must be registered
     * before a holder of that type is created, otherwise the lookup below returns null.
     */
    private static SparseArray<ViewHolderViewTypeStorage> viewHolderViewTypeStorageMap = new SparseArray<>();

    private ArrayList<BaseListItem> items = new ArrayList<>();

    public BaseRecycleViewAdapter () {
        setItems(new BaseListItem[0]);
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // The registered type number is also stored as the layout, so it is inflated directly as a
        // layout resource id.
        View view = LayoutInflater.from(parent.getContext()).inflate(viewHolderViewTypeStorageMap.get(viewType).getLayout(), parent, false);

        try {
            // Each holder class needs a constructor taking exactly one View, because reflection
            // looks it up by that signature.
            return viewHolderViewTypeStorageMap.get(viewType).getClassType().getDeclaredConstructor(View.class).newInstance(view);

        } catch (Exception e) {
            Log.appError("onCreateViewHolder unable to create new view holder. ViewType.no:" + viewType + ", classType:" + viewHolderViewTypeStorageMap.get(viewType).getClassType().getSimpleName() + ", error message: " + e.getMessage());
            Log.appStackTrace(e);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        configureCell(holder, position);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position, List<Object> payloads) {
        // An empty payload list means a full rebind. Otherwise the holder gets the payloads,
        // though the base holder ignores them and does a full setDataItem anyway.
        if (payloads.isEmpty()) {
            configureCell(holder, position);
        } else {
            configureCellWithPayloads(holder, position, payloads);
        }
    }

    private void configureCell(BaseViewHolder holder, int position) {
        // The holder and the item both hold the position from their last bind, not from any later
        // move.
        holder.setCurrentPosition(position);
        holder.setDataItem(items.get(position));
        items.get(position).setPosition(position);
    }

    private void configureCellWithPayloads(BaseViewHolder holder, int position, List<Object> payloads) {
        holder.setDataItemWithPayloads(holder, position, payloads, items.get(position));
    }

    @Override
    public void onViewRecycled(BaseViewHolder holder) {
        super.onViewRecycled(holder);
        // Lets the holder drop its click listener, so a recycled view can't report clicks for its
        // old item.
        holder.onRecycled(holder);
    }

    public void removeTemporaryListItems() {
        // The index only advances for kept items, because removals shift the list; counting
        // every step would report wrong positions after the first removal.
        int index = 0;
        Iterator<BaseListItem> iterator = items.iterator();
        while (iterator.hasNext()) {
            BaseListItem item = iterator.next();
            if (item instanceof TemporaryListItem) {
                iterator.remove();
                this.notifyItemRemoved(index);
            } else {
                index++;
            }
        }
    }

    /**
     * Changes the list without a notice; the caller must notify the RecyclerView itself.
     */
    public void removeLast() {
        if (this.items.size() > 0) {
            this.items.remove(this.items.size() - 1);
        }

    }

    public synchronized void setListInformationItem(String text, boolean start) {
        // An empty string removes the matching information item. Null is not treated as empty and
        // is stored as the text.
        if ((text != null) && text.isEmpty()) {
            removeListInformationItem(start);
            return;
        }
        int currentItemPos = getListInformationPos(start);
        if (currentItemPos != -1) {
            ((ListItemListInformation) items.get(currentItemPos)).setText(text);
            notifyItemChanged(currentItemPos);
        } else {
            addListInformationItem(text, start);
        }
        // Runs after both branches, so a new or an existing information item ends at its pinned
        // position.
        sortListInformationItems();
    }
    /**
     * Removes only the first information item whose start flag matches.
     */
    private void removeListInformationItem(boolean start) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i) instanceof ListItemListInformation) {
                if (((ListItemListInformation) items.get(i)).isStart() == start) {
                    items.remove(i);
                    this.notifyItemRemoved(i);
                    return;
                }
            }
        }
    }
    private int getListInformationPos(boolean start) {
        for (int i = 0; i < items.size(); i++) {
            BaseListItem baseListItem = items.get(i);
            if (baseListItem instanceof ListItemListInformation) {
                if (((ListItemListInformation) baseListItem).isStart() == start) {
                    return i;
                }
            }
        }
        return -1;
    }

    private void sortListInformationItems() {
        moveListInformationItemIfIncorrectPlace(true);
        moveListInformationItemIfIncorrectPlace(false);
    }

    private void moveListInformationItemIfIncorrectPlace(boolean start) {
        int currentItemPos = getListInformationPos(start);
        if (currentItemPos == -1) {
            return;
        }
        // The start item belongs at 0 and the end item at the last index; any other position is
        // moved.
        if ((start && currentItemPos != 0) || (!start && currentItemPos != items.size() - 1)) {

            ListItemListInformation itemInformation = (ListItemListInformation) items.get(currentItemPos);
            // The item is taken out before the target is computed, so for the end item
            // items.size() is the last index once it is re-added. Example: with 6 items and the
            // end item at 3, removal leaves 5, it is re-added at 5, and the move is reported as 3
            // to 5.
            items.remove(currentItemPos);
            int placeWhereItemShouldBe = getPlaceListInformationItemShouldBe(start);
            items.add(placeWhereItemShouldBe, itemInformation);
            notifyItemMoved(currentItemPos, placeWhereItemShouldBe);
        }
    }

    private void addListInformationItem(String text, boolean start) {

        ListItemListInformation itemInformation = new ListItemListInformation(text, start);
        int placeWhereItemShouldBe = getPlaceListInformationItemShouldBe(start);
        items.add(placeWhereItemShouldBe, itemInformation);
        this.notifyItemInserted(placeWhereItemShouldBe);

    }

    private int getPlaceListInformationItemShouldBe(boolean start) {
        // Start items go at 0 and end items after the last element; for an empty list both give 0.
        return start ? 0 : items.isEmpty() ? 0 : items.size();
    }

    /**
     * The array is copied into a fresh list, so later changes to the caller's array don't reach
     * the adapter; null gives an empty list.
     */
    public void setItems(BaseListItem[] items) {
        if (items == null) {
            this.items = new ArrayList<>();
        } else {
            this.items = new ArrayList<>();
            Collections.addAll(this.items, items);
        }
        // Sorting happens before the full refresh, so the pinned information items are already in
        // place when the view rebuilds.
        sortListInformationItems();
        this.notifyDataSetChanged();
    }

    /**
     * Skips sorting as well as notifying, so information items keep whatever order the array had.
     */
    public void setItemsWithoutNotifying(BaseListItem[] items) {
        if (items == null) {
            this.items = new ArrayList<>();
        } else {
            this.items = new ArrayList<>();
            java.util.Collections.addAll(this.items, items);
        }
    }

    /**
     * Linear scan over thread items only. Other item kinds are skipped, and -1 means no message
     * has that id.
     */
    public int indexOf(long messageId) {
        for (int i = 0; i < items.size(); i++) {
            BaseListItem baseListItem = items.get(i);
            if (baseListItem instanceof ListItemBaseThreadItem) {
                if (((ListItemBaseThreadItem) baseListItem).getInstantMessage().getMessageId() == messageId) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * True if any item is a pagination spinner; the first and last positions are checked before
     * the full scan.
     */
    public synchronized boolean hasPaginationItem() {
        if (items.size() == 0) {
            return false;
        }
        if (items.get(0) instanceof ListItemTemporaryPaginationSpinner) {
            return true;
        }
        if (!items.isEmpty()) {
            if (items.get(items.size() - 1) instanceof ListItemTemporaryPaginationSpinner) {
                return true;
            }
        }

        for (BaseListItem baseListItem : items) {
            if (baseListItem instanceof ListItemTemporaryPaginationSpinner) {
                return true;
            }
        }
        return false;
    }

    /**
     * pos must be a valid index, otherwise ArrayList throws IndexOutOfBoundsException.
     */
    public synchronized void removeItem(int pos) {
        items.remove(pos);
        notifyItemRemoved(pos);
    }

    public void addItems(final BaseListItem[] items) {
        if (this.items == null) {
            this.items = new ArrayList<>();
        }
        Collections.addAll(this.items, items);
        // New items are appended, so the inserted range starts at the old size. Example: 5 items
        // plus 3 new gives size 8, so the range starts at 8 - 3 = 5 with count 3.
        this.notifyItemRangeInserted(this.items.size() - items.length, items.length);

        // If an end information item was last before the append, the new items land after it, and
        // sorting moves it back to the end.
        sortListInformationItems();
    }

    /**
     * Appends with no notice and no sorting.
     */
    public void addItemsWithoutNotifying(final BaseListItem[] items) {
        if (this.items == null) {
            this.items = new ArrayList<>();
        }
        Collections.addAll(this.items, items);
    }

    public void addItem(BaseListItem item) {
        items.add(item);
        this.notifyItemInserted(items.size() - 1);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public synchronized int getItemCountExcludingTemporaryItemsAndText() {
        // Counts over a snapshot array and skips temporary and information items, so only content
        // items are counted.
        BaseListItem[] items = this.getItems();
        int count = 0;
        for (Object o : items) {
            if (!(o instanceof TemporaryListItem) && !(o instanceof ListItemListInformation)) {
                count++;
            }
        }
        return count;
    }

    /**
     * Returns a new array on each call; changing that array does not change the adapter.
     */
    public BaseListItem[] getItems() {
        return items.toArray(new BaseListItem[items.size()]);
    }

    public ArrayList<BaseListItem> getItemsArrayList() {
        // Returns the live list, so edits through it bypass every notice. setItems,
        // setItemsWithoutNotifying and pushItems replace the list, so a reference kept from here
        // stops tracking the adapter after any of them.
        return items;
    }

    public void setItem(int pos, BaseListItem item) {
        items.set(pos, item);
        notifyItemChanged(pos);
    }


    public void setItemWithoutNotifying(int pos, BaseListItem item) {
        items.set(pos, item);
    }

    @Override
    public int getItemViewType(int pos) {
        // Each item decides its own type, which is the key into the registry used by
        // onCreateViewHolder.
        return items.get(pos).getViewHolderType();
    }


    public void addLastItem(BaseListItem item) {
        items.add(item);
        this.notifyItemInserted(items.size() - 1);
    }

    public BaseListItem getLastItem() {
        // Throws IndexOutOfBoundsException when the list is empty; getFirstItem does the same.
        return items.get(items.size() - 1);
    }



    public BaseListItem getFirstItem() {
        return items.get(0);
    }

    public void pushFirstItem(BaseListItem item) {
        // The item is added and its insert notice given together in a later loop pass, so the
        // list and its notices never disagree; this needs a thread with a Looper.
        Handler handler = new Handler();
        handler.post(new Runnable() {
            public void run() {
                items.add(0, item);
                notifyItemInserted(0);
            }
        });
    }

    public void insertItem(BaseListItem item, int i) {
        items.add(i, item);
        this.notifyItemInserted(i);
    }

    public void replaceItem(BaseListItem item, int i) {
        items.set(i, item);
        this.notifyItemChanged(i);
    }

    public void pushItems(BaseListItem[] items) {
        // Builds a new list with the new items ahead of the old ones, so every old item shifts
        // down by items.length. The insert is reported as a range starting at 0 with count
        // items.length.
        ArrayList<BaseListItem> tempItems = new ArrayList<>();
        Collections.addAll(tempItems, items);
        tempItems.addAll(this.items);
        this.items = tempItems;
        this.notifyItemRangeInserted(0, items.length);
    }
    public void pushItemsWithoutNotifiying(BaseListItem[] items) {
        // Prepends in place without notifying.
        this.items.addAll(0, Arrays.asList(items));
    }

    /**
     * Returns the given type number unchanged; registering the same number again replaces the
     * earlier class.
     */
    public static int registerViewHolderType(int viewHolderType, Class<? extends BaseViewHolder> classType) {
        viewHolderViewTypeStorageMap.put(viewHolderType, new ViewHolderViewTypeStorage(viewHolderType, classType));
        return viewHolderType;
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Pairs a layout id with the holder class that is built over that layout.
     */
    public static class ViewHolderViewTypeStorage {
        private int layout;
        private Class<? extends BaseViewHolder> classType;

        public ViewHolderViewTypeStorage(int layout, Class<? extends BaseViewHolder> classType) {
            this.layout = layout;
            this.classType = classType;
        }

        public int getLayout() {
            return layout;
        }

        public Class<? extends BaseViewHolder> getClassType() {
            return classType;
        }
    }
}
