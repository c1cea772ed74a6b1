package seltavan.app.messages.instant_messages;

import android.app.Activity;

import com.seltavan.R;

import seltavan.app.common.BaseRecycleViewAdapter;
import seltavan.app.model.jsonclasses.InstantMessage;
import seltavan.app.model.jsonclasses.InstantMessageThread;

/**
 * A message bubble of a thread. A sequence is a run of messages from one sender on one day; only
 * its first bubble shows the sender, and its last one keeps a gap below it.
 */
public class ListItemThreadMessage extends ListItemBaseThreadItem {

    private Activity activity;
    private InstantMessageThread instantMessageThread;
    private boolean firstInSequence;
    private boolean lastInSequence;

    public ListItemThreadMessage(Activity activity, InstantMessage instantMessage, InstantMessageThread instantMessageThread,
                                 boolean firstInSequence, boolean lastInSequence) {
        super(BaseRecycleViewAdapter.registerViewHolderType(R.layout.list_item_thread_message,
                ViewHolderThreadMessage.class), instantMessage);
        this.activity = activity;
        this.instantMessageThread = instantMessageThread;
        this.firstInSequence = firstInSequence;
        this.lastInSequence = lastInSequence;
    }

    public Activity getActivity() {
        return activity;
    }

    public InstantMessageThread getInstantMessageThread() {
        return instantMessageThread;
    }

    public boolean isFirstInSequence() {
        return firstInSequence;
    }

    public boolean isLastInSequence() {
        return lastInSequence;
    }
}
