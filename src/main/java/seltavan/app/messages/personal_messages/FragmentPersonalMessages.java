package seltavan.app.messages.personal_messages;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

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
import seltavan.app.model.PersonalMessageDraftController;
import seltavan.app.model.jsonclasses.PersonalMessage;
import seltavan.app.model.jsonclasses.PersonalMessagePreview;
import seltavan.app.model.retrofit.RetrofitSingleton;
import seltavan.app.model.services.PersonalMessagesService;
import seltavan.app.utility.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import io.reactivex.disposables.CompositeDisposable;

public class FragmentPersonalMessages extends BaseFragment {

    @BindView(R.id.personal_message_list_with_pagination)
    ListViewWithPagination listViewWithPagination;
    @BindView(R.id.empty_message_list_container)
    View emptyView;

    // Page requests still pending when the view goes; they are dropped with it.
    private final CompositeDisposable pageRequests = new CompositeDisposable();

    @Override
    public View onCreateView(LayoutInflater inflater,  ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = createThisViewAndBind(inflater, container, R.layout.fragment_personal_messages);

        PersonalMessageDraftController.getInstance().loadDraftCache();

        listViewWithPagination.init((BaseActivity) getActivity(), false, getString(R.string.no_items),
                getString(R.string.pull_down_to_get_more_items),
                getString(R.string.this_functionality_is_not_available),
                getString(R.string.failed_to_retrieve_messages),
                getString(R.string.failed_to_get_more_messages),
                new ListViewWithPagination.DataInterface(){
                    @Override
                    public void requestItems(final int start,
                                              final ListViewWithPagination.DataResult result) {
                        super.requestItems(start, result);
                        getPersonalMessages(start, result);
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
    public void onDestroyView() {
        pageRequests.clear();
        super.onDestroyView();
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

    public void setFloatingActionButton(Activity  baseActivity) {

        if (baseActivity instanceof ActivityMainUI) {
            final ActivityMainUI activityMainUI = (ActivityMainUI) baseActivity;
            if (PersonManager.getPersonProfile() == null) {
                return;
            }
            if (!PersonManager.getPersonProfile().isCanAccessPersonalMessageSystem()) {
                activityMainUI.getFloatingActionButton().hide();
            } else {
                activityMainUI.getFloatingActionButton().show();
                activityMainUI.getFloatingActionButton().setOnClickListener(view -> {
                    BaseActivity.sendActionEventAnalytics("Create-new-personal-message-thread");
                    baseActivity.startActivity(new Intent(getContext(), ActivityPersonalMessageCompose.class));
                    baseActivity.overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
                });
            }
        }
    }

    @Override
    public void refresh() {
        super.refresh();
        listViewWithPagination.requestItems(true);
    }


    synchronized private void getPersonalMessages(int start, ListViewWithPagination.DataResult result) {
        getPersonalMessagesFromPerson(start, result);
    }

    private void getPersonalMessagesFromPerson(int start, ListViewWithPagination.DataResult result) {
        pageRequests.add(RetrofitSingleton
                .getAuth()
                .create(PersonalMessagesService.class)
                .getListOfPersonalMessages(start, listViewWithPagination.getPageSize())
                .subscribe(personalMessageList -> {
                    // Drafts are only merged into the first page
                    if (start == 0) {
                        if (PersonalMessageDraftController.getInstance().getListOfDraftPreviews() != null) {
                            personalMessageList.getPersonMessageList().addAll(PersonalMessageDraftController.getInstance().getListOfDraftPreviews());
                            Collections.sort(personalMessageList.getPersonMessageList(), draftPersonalMessageComparator());;
                        }
                    }
                    result.gotBaseListItems(convertMessagesToListItems(personalMessageList.getPersonMessageList()));
                    sendUnreadMessagesCountToTabLayout(null);
                    checkEmptyView();
                }, throwable -> {
                    if (RetrofitSingleton.isHttpForbidden(throwable)) {
                        Log.appDev("The feature was disabled when making a request for more personal messages");
                        result.featureDisabled();
                        sendUnreadMessagesCountToTabLayout(0);
                        if (getActivity() instanceof ActivityMainUI) {
                            ((ActivityMainUI) getActivity()).getFloatingActionButton().hide();
                        }
                    } else {
                        Log.appError("Unable to get messages : " + throwable.getMessage());
                        throwable.printStackTrace();
                        result.failedToGetList();
                        checkEmptyView();
                    }
                }));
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
        int unreadCount = 0;
        ArrayList<PersonalMessagePreview> listOfPreviewMessages = createListOfPreviewMessagesFromBaseAdaptor();
        for (PersonalMessagePreview personalMessagePreview : listOfPreviewMessages) {
            if (!personalMessagePreview.isRead()) {
                unreadCount++;
            }
        }
        Intent intent = new Intent("seltavan.app.mainui");
        intent.putExtra("key_update_message_number", (updateValue != null) ? updateValue : unreadCount);
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
    }

    private BaseListItem[] convertMessagesToListItems(List<PersonalMessagePreview> listPersonalMessages) {
        ArrayList<BaseListItem> listItems = new ArrayList<>();
        for (PersonalMessagePreview personalMessagePreview : listPersonalMessages) {
            ListItemPersonalMessage listItemPersonalMessage = new ListItemPersonalMessage(getContext(), personalMessagePreview);
            listItemPersonalMessage.setClickListenerListItem(new BaseViewHolder.ViewClickListener() {
                @Override
                public void wasClicked(BaseViewHolder baseViewHolder, BaseViewHolder.ClickListenerType clickListenerType, View view) {
                    super.wasClicked(baseViewHolder, clickListenerType, view);

                    ListItemPersonalMessage listItemPersonalMessageBase = ( ListItemPersonalMessage) baseViewHolder.getBaseItem();
                    if (!listItemPersonalMessageBase.isRead()) {
                        listItemPersonalMessageBase.setIsRead();
                        listViewWithPagination.getBaseRecycleView().getAdapter().notifyItemChanged(baseViewHolder.getCurrentPosition());
                        sendUnreadMessagesCountToTabLayout(null);
                    }
                    if (listItemPersonalMessageBase.isDraft()) {
                        PersonalMessage draftViaMessageId = PersonalMessageDraftController.getInstance().getDraftViaMessageId(listItemPersonalMessageBase.getDraftId());
                        if (draftViaMessageId == null) {
                            Toast.makeText(getActivity(), getString(R.string.cannot_open_draft), Toast.LENGTH_SHORT).show();
                            Log.appError("Cannot find draft.");
                            return;
                        }
                        Intent intent = new Intent(getActivity(), ActivityPersonalMessageCompose.class);
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("key_compose_personal_message_from_original_content", true);
                        bundle.putSerializable("key_personal_message_data", draftViaMessageId);
                        intent.putExtras(bundle);
                        getActivity().startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
                    } else {
                        Intent intent = new Intent(getActivity(), ActivityPersonalMessageView.class);
                        intent.putExtra("key_message_id", listItemPersonalMessageBase.getMessageId());
                        getActivity().startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
                    }
                }
            });
            listItems.add(listItemPersonalMessage);
        }
        return listItems.toArray(new BaseListItem[listItems.size()]);
    }

    private ArrayList<PersonalMessagePreview> createListOfPreviewMessagesFromBaseAdaptor() {
        ArrayList<PersonalMessagePreview> listOfPreviewMessages = new ArrayList<>();

        List<BaseListItem> items = listViewWithPagination.getBaseRecycleView().getAdapter().getItemsArrayList();
        for (BaseListItem item : items) {
            if (item instanceof ListItemPersonalMessage) {
                listOfPreviewMessages.add(((ListItemPersonalMessage) item).getPersonalMessagePreview());
            }
        }
        return listOfPreviewMessages;
    }

    // Drafts first (newest draft first), then messages by newest received
    private Comparator<PersonalMessagePreview> draftPersonalMessageComparator() {
        return new Comparator<PersonalMessagePreview>() {

            int compareItemMessages(PersonalMessagePreview preview1, PersonalMessagePreview preview2) {
                if( preview1.getDateReceived().getMillis() > preview2.getDateReceived().getMillis()){
                    return -1;
                }
                else if( preview1.getDateReceived().getMillis() < preview2.getDateReceived().getMillis()){
                    return 1;
                }
                return 0;
            }
            int compareByDraftCreated(PersonalMessagePreview preview1, PersonalMessagePreview preview2) {
                if( preview1.getDraftCreated().getMillis() > preview2.getDraftCreated().getMillis()){
                    return -1;
                }
                else if( preview1.getDraftCreated().getMillis() < preview2.getDraftCreated().getMillis()){
                    return 1;
                }
                return 0;

            }

            @Override
            public int compare(PersonalMessagePreview preview1, PersonalMessagePreview preview2) {
                if (preview1.isDraft() && preview2.isDraft()) {
                    return compareByDraftCreated(preview1,preview2);
                } else if (preview1.isDraft()) {
                    return -1;
                } else if (preview2.isDraft()) {
                    return 1;
                } else {
                    return compareItemMessages(preview1,preview2);
                }
            }

        };
    }
}
