package seltavan.app.messages.instant_messages;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.BindView;

import com.seltavan.R;

import seltavan.app.common.BaseActivity;
import seltavan.app.common.BaseFragment;
import seltavan.app.common.BaseListItem;
import seltavan.app.common.BaseViewHolder;
import seltavan.app.common.ListViewWithPagination;
import seltavan.app.mainui.ActivityMainUI;
import seltavan.app.model.PersonManager;
import seltavan.app.model.jsonclasses.InstantMessageThread;
import seltavan.app.model.retrofit.RetrofitSingleton;
import seltavan.app.model.services.InstantMessageService;
import seltavan.app.utility.Log;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * The Messages tab when the profile can use instant messages: the user's conversations, newest
 * first, a page at a time.
 */
public class FragmentInstantMessages extends BaseFragment {

    /**
     * The list only shows the last message of each thread.
     */
    private static final long MAX_MESSAGES_PER_THREAD = 1;

    @BindView(R.id.instant_message_list_with_pagination)
    ListViewWithPagination listViewWithPagination;
    @BindView(R.id.empty_message_list_container)
    View emptyView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = createThisViewAndBind(inflater, container, R.layout.fragment_instant_messages);

        listViewWithPagination.init((BaseActivity) getActivity(), false, getString(R.string.no_items),
                getString(R.string.pull_down_to_get_more_items),
                getString(R.string.this_functionality_is_not_available),
                getString(R.string.failed_to_retrieve_messages),
                getString(R.string.failed_to_get_more_messages),
                new ListViewWithPagination.DataInterface() {
                    @Override
                    public void requestItems(final int start,
                                             final ListViewWithPagination.DataResult result) {
                        super.requestItems(start, result);
                        getInstantMessageThreads(start, result);
                    }
                });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        listViewWithPagination.requestItems(true);
    }

    @Override
    public void onFragmentViewPagerResume() {
        super.onFragmentViewPagerResume();
        setFloatingActionButton(getActivity());
    }

    @Override
    public void onFragmentViewPagerPause() {
        super.onFragmentViewPagerPause();
        if (getActivity() instanceof ActivityMainUI) {
            ((ActivityMainUI) getActivity()).getFloatingActionButton().hide();
            ((ActivityMainUI) getActivity()).getFloatingActionButton().setOnClickListener(null);
        }
    }

    public void setFloatingActionButton(Activity baseActivity) {

        if (baseActivity instanceof ActivityMainUI) {
            final ActivityMainUI activityMainUI = (ActivityMainUI) baseActivity;
            if (PersonManager.getPersonProfile() == null) {
                return;
            }
            if (!PersonManager.getPersonProfile().isCanAccessInstantMessageSystem()) {
                activityMainUI.getFloatingActionButton().hide();
            } else {
                activityMainUI.getFloatingActionButton().show();
                activityMainUI.getFloatingActionButton().setOnClickListener(view -> {
                    BaseActivity.sendActionEventAnalytics("Create-new-instant-message-thread");
                    baseActivity.startActivity(new Intent(baseActivity, ActivityCreateOrEditInstantMessageThread.class));
                    baseActivity.overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
                });
            }
        }
    }

    @Override
    public void refresh() {
        super.refresh();
        // The tab can be asked to refresh before its view exists.
        if (listViewWithPagination != null) {
            listViewWithPagination.requestItems(true);
        }
    }

    private synchronized void getInstantMessageThreads(int start, ListViewWithPagination.DataResult result) {
        RetrofitSingleton
                .getAuth()
                .create(InstantMessageService.class)
                .getInstantMessageThreads(listViewWithPagination.getPageSize(), start, MAX_MESSAGES_PER_THREAD)
                .subscribe(instantMessageThreadList -> {
                    if (instantMessageThreadList.getInstantMessageThreads() == null) {
                        result.gotBaseListItems(new BaseListItem[0]);
                    } else {
                        instantMessageThreadList.sortMessageThreads();
                        result.gotBaseListItems(convertThreadsToListItems(instantMessageThreadList.getInstantMessageThreads()));
                    }
                    sendUnreadMessagesCountToTabLayout(null);
                    checkEmptyView();
                }, throwable -> {
                    if (RetrofitSingleton.isHttpForbidden(throwable)) {
                        Log.appDev("The feature was disabled when making a request for more instant message threads");
                        result.featureDisabled();
                        sendUnreadMessagesCountToTabLayout(0);
                        if (getActivity() instanceof ActivityMainUI) {
                            ((ActivityMainUI) getActivity()).getFloatingActionButton().hide();
                        }
                    } else {
                        Log.appError("Unable to get instant message threads : " + throwable.getMessage());
                        throwable.printStackTrace();
                        result.failedToGetList();
                        checkEmptyView();
                    }
                });
    }

    private void checkEmptyView() {
        if (listViewWithPagination.getBaseRecycleView().getAdapter().getItemCountExcludingTemporaryItemsAndText() > 0) {
            emptyView.setVisibility(View.GONE);
            listViewWithPagination.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
            listViewWithPagination.setVisibility(View.GONE);
        }
    }

    private void sendUnreadMessagesCountToTabLayout(final Integer updateValue) {
        if (getActivity() == null) {
            return;
        }
        int unreadCount = 0;
        for (BaseListItem item : listViewWithPagination.getBaseRecycleView().getAdapter().getItems()) {
            if (item instanceof ListItemInstantMessageThread && !((ListItemInstantMessageThread) item).getInstantMessageThread().isRead()) {
                unreadCount++;
            }
        }
        Intent intent = new Intent(ActivityMainUI.BROADCAST_TO_ACTIVITY_MAIN_UI);
        intent.putExtra(ActivityMainUI.KEY_UPDATE_MESSAGE_NUMBER, (updateValue != null) ? updateValue : unreadCount);
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
    }

    private BaseListItem[] convertThreadsToListItems(List<InstantMessageThread> instantMessageThreads) {
        ArrayList<BaseListItem> listItems = new ArrayList<>();
        for (InstantMessageThread instantMessageThread : instantMessageThreads) {
            // A row shows the thread's last message, so threads without one (or of a type this app
            // does not know) are left out.
            if (!instantMessageThread.isValidType() || instantMessageThread.getLastMessage() == null
                    || instantMessageThread.getMessagesList() == null || instantMessageThread.getMessagesList().getLastMessage() == null) {
                continue;
            }
            ListItemInstantMessageThread listItemInstantMessageThread = new ListItemInstantMessageThread(instantMessageThread);
            listItemInstantMessageThread.setClickListenerListItem(new BaseViewHolder.ViewClickListener() {
                @Override
                public void wasClicked(BaseViewHolder baseViewHolder, BaseViewHolder.ClickListenerType clickListenerType, View view) {
                    super.wasClicked(baseViewHolder, clickListenerType, view);

                    InstantMessageThread clickedThread = ((ListItemInstantMessageThread) baseViewHolder.getBaseItem()).getInstantMessageThread();
                    if (!clickedThread.isRead()) {
                        clickedThread.setIsRead();
                        listViewWithPagination.getBaseRecycleView().getAdapter().notifyItemChanged(baseViewHolder.getCurrentPosition());
                        sendUnreadMessagesCountToTabLayout(null);
                    }
                    Intent intent = new Intent(getActivity(), ActivityInstantMessageThread.class);
                    intent.putExtra(ActivityInstantMessageThread.KEY_THREAD_ID, clickedThread.getInstantMessageThreadId());
                    getActivity().startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
                }
            });
            listItems.add(listItemInstantMessageThread);
        }
        return listItems.toArray(new BaseListItem[listItems.size()]);
    }

    /**
     * Threads by their last message, newest first; a thread without one goes last.
     */
    public static Comparator<InstantMessageThread> sortInstantMessageThreads() {
        return (thread1, thread2) -> {
            long created1 = thread1.getLastMessage() != null && thread1.getLastMessage().getCreated() != null ? thread1.getLastMessage().getCreated().getMillis() : 0;
            long created2 = thread2.getLastMessage() != null && thread2.getLastMessage().getCreated() != null ? thread2.getLastMessage().getCreated().getMillis() : 0;
            return Long.compare(created2, created1);
        };
    }
}
