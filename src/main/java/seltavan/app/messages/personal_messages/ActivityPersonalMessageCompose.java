/*
 * Runs the screen for writing a personal message. Typing at least three characters in the contact
 * field starts a server search, and tapping a result adds that person to the recipient list and
 * shows them as a removable block in a flow layout. When the extras carry an existing message, its
 * subject, quoted body and recipients are filled in, but only the first three recipients get
 * blocks; a " +N " block expands the rest. Send builds a request from the recipient ids, subject
 * and HTML body, plus reply or forward ids when present. Back press asks whether to save a draft
 * or discard it. currentContacts is the list that sending, drafts and duplicate checks use; the
 * flow layout reflects it on screen.
 */
package seltavan.app.messages.personal_messages;

import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import butterknife.BindView;

import com.annimon.stream.Stream;
import com.seltavan.R;

import seltavan.app.common.BaseActivity;
import seltavan.app.common.BaseListItem;
import seltavan.app.common.BaseRecycleView;
import seltavan.app.common.BaseRecycleViewAdapter;
import seltavan.app.common.BaseViewHolder;
import seltavan.app.mainui.ActivityMainUI;
import seltavan.app.model.PersonManager;
import seltavan.app.model.PersonalMessageDraftController;
import seltavan.app.model.jsonclasses.PersonSimple;
import seltavan.app.model.jsonclasses.PersonalMessage;
import seltavan.app.model.jsonclasses.PersonalMessageToSend;
import seltavan.app.model.retrofit.RetrofitSingleton;
import seltavan.app.model.services.PersonalMessagesService;
import seltavan.app.utility.Log;

import java.util.ArrayList;
import java.util.List;

import org.apmem.tools.layouts.FlowLayout;

public class ActivityPersonalMessageCompose extends BaseActivity {

    public static final String KEY_PERSONAL_MESSAGE_DATA = "key_personal_message_data";
    public static final String KEY_IS_FORWARDED_ID = "key_is_forwarded";
    public static final String KEY_IS_REPLIED_ID = "key_is_replied";
    /**
     * Only the presence of this key is tested; the message itself is read from
     * KEY_PERSONAL_MESSAGE_DATA.
     */
    public static final String KEY_COMPOSE_PERSONAL_MESSAGE_FROM_ORIGINAL_CONTENT = "key_compose_personal_message_from_original_content";

    @BindView(R.id.message_input_contact)
    EditText inputContact;
    @BindView(R.id.message_input_subject)
    EditText inputSubject;
    @BindView(R.id.message_input_main_content)
    EditText inputMainContent;
    @BindView(R.id.message_current_contacts)
    FlowLayout contactBlocksContainerFlowLayout;
    /**
     * Looked up by hand in onCreate, not bound with the other views, and initialised there before
     * the text watcher can show results.
     */
    BaseRecycleView contactSearchViewResults;

    /**
     * Set once a send request has been subscribed and cleared in both result callbacks; while it
     * is true, taps on send return at once.
     */
    private boolean sendingMessage = false;

    /**
     * Ordered recipients. For a prefilled message with more than three recipients, it holds more
     * entries than there are blocks on screen until the list is expanded.
     */
    ArrayList<PersonSimple> currentContacts = new ArrayList<>();
    /**
     * Either the message from the extras or a new one from makeNew; its isDraft and draft id
     * decide whether a stored draft is deleted after sending or on discard.
     */
    private PersonalMessage personalMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_message_compose);

        contactSearchViewResults = getActivity().findViewById(R.id.message_search_contacts_results);
        contactSearchViewResults.init(getActivity(), new BaseRecycleViewAdapter());
        contactSearchViewResults.getAdapter().setListInformationItem(getString(R.string.no_contacts_found), false);
        inputContact.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Below three characters the results are hidden and no request is made, so "an"
                // hides the list and "ann" searches; each further keystroke sends another search.
                if (charSequence.toString().length() >= 3) {
                    contactSearchViewResults.setVisibility(View.VISIBLE);
                    fillContactResults(charSequence.toString());
                } else {
                    contactSearchViewResults.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        getActivity().findViewById(R.id.notification_tool_bar).setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.seltavanGreen600));
        changeSystemBarColor(ContextCompat.getColor(getActivity(), R.color.seltavanGreen600));
        changeNavigationBarColor(ContextCompat.getColor(getActivity(), R.color.seltavanGreen600));

        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey(KEY_COMPOSE_PERSONAL_MESSAGE_FROM_ORIGINAL_CONTENT)) {
            PersonalMessage personalMessageData = (PersonalMessage) getIntent().getExtras().getSerializable(KEY_PERSONAL_MESSAGE_DATA);
            // Without message data the screen cannot be filled, so it logs and returns to the main
            // UI.
            if (personalMessageData == null) {
                Log.appError("Personal message data was null.");
                goBackToMainUI();
                return;
            }
            inputSubject.setText(personalMessageData.getSubject());

            // Three blank lines go before the original text, converted from HTML, so the user can
            // type above the quote.
            String mainContentString = "\n\n\n" + Html.fromHtml(personalMessageData.getText());
            inputMainContent.setText(mainContentString);

            // If no profile is loaded, nothing is prefilled and the recipient list starts empty.
            List<PersonSimple> contacts = PersonManager.getPersonProfile() != null ? personalMessageData.getComposeViewContacts(PersonManager.getPersonProfile()) : new ArrayList<>();
            int i =0;
            for (PersonSimple personSimple : contacts) {
                currentContacts.add(personSimple);
                // Every contact goes into currentContacts, but only indices 0 to 2 get a block.
                // For example, five contacts give three blocks and a " +2 " block.
                if (i < 3) {
                    addContact(currentContacts.get(i));
                }
                i++;
            }
            if (currentContacts.size() > 3) {
                final ViewContactBlock viewContactBlockMore = new ViewContactBlock(getActivity());
                viewContactBlockMore.makeShowAllButton(" +" + String.valueOf(currentContacts.size() - 3) + " ");
                // The listener removes itself before expanding, so a second tap cannot rebuild the
                // blocks again.
                viewContactBlockMore.setOnClickListener(view -> {
                    viewContactBlockMore.setOnClickListener(null);
                    showAllContacts();
                });
                // Inserted in front of the layout's last child, the same slot addContact uses, so
                // it lands after the three blocks.
                contactBlocksContainerFlowLayout.addView(viewContactBlockMore, contactBlocksContainerFlowLayout.getChildCount() - 1);
            }
            personalMessage = personalMessageData;
        } else {
            personalMessage = PersonalMessage.makeNew();
        }

        getActivity().findViewById(R.id.message_send_btn).setOnClickListener(view -> {
            if (sendingMessage)
                return;
            // Both checks show the same toast, for no recipients and for an empty body.
            if (currentContacts.isEmpty()) {
                Toast.makeText(getActivity(), getString(R.string.must_be_a_valid_message), Toast.LENGTH_LONG).show();
                return;
            }
            if (inputMainContent.getText().length() == 0) {
                Toast.makeText(getActivity(), getString(R.string.must_be_a_valid_message), Toast.LENGTH_LONG).show();
                return;
            }
            // Kept in a variable so both callbacks can cancel it before showing the result.
            Toast toast = Toast.makeText(getActivity(), getString(R.string.sending_message), Toast.LENGTH_SHORT);
            toast.show();
            Bundle bundle = getIntent().getExtras();
            ArrayList<Long> contacts = new ArrayList<>();
            Stream.of(currentContacts).forEach((x -> {
                contacts.add(x.getPersonId());
            }));
            // Reply and forward ids are passed only when their keys are in the extras; otherwise
            // null is passed. The body is converted back to HTML with Html.toHtml.
            PersonalMessageToSend sendMessage = PersonalMessageToSend.createPersonalMessageToSend(bundle != null && bundle.containsKey(KEY_IS_REPLIED_ID) ? bundle.getLong(KEY_IS_REPLIED_ID) : null, bundle != null && bundle.containsKey(KEY_IS_FORWARDED_ID) ? bundle.getLong(KEY_IS_FORWARDED_ID) : null, contacts, inputSubject.getText().toString(), Html.toHtml(inputMainContent.getText()));
            RetrofitSingleton.getAuth().create(PersonalMessagesService.class)
                    .sendPersonalMessage(sendMessage).subscribe((s) -> {
                sendingMessage = false;
                toast.cancel();
                Toast.makeText(getActivity(), getString(R.string.message_sent), Toast.LENGTH_SHORT).show();
                // A message opened from a draft has that draft removed once it is sent.
                if(personalMessage.isDraft()) {
                    PersonalMessageDraftController.getInstance().deleteDraftByDraftId(personalMessage.getDraftId());
                }
                ActivityMainUI.refreshMessageList(getLastBaseActivity().getLastBaseActivity());
                goBackToMainUI();
            }, (e -> {
                sendingMessage = false;
                toast.cancel();
                Toast.makeText(getActivity(), getString(R.string.failed_to_send_message), Toast.LENGTH_SHORT).show();
            }));
            // Set after subscribe returns, so a second tap during the request is ignored by the
            // check above.
            sendingMessage = true;
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        setAnalyticsScreenNameAndSend("Personal-Message-Compose");
    }

    /**
     * Creates a block tagged with the contact object itself; removeContact later finds it by
     * reference. Tapping the block clears its own listener and removes the contact once. Insertion
     * at childCount - 1 keeps the layout's last child last.
     */
    final void addContact(PersonSimple contactEntry) {
        Log.appDebug("Adding contact " + contactEntry.getFullName());
        final ViewContactBlock contactBlock = new ViewContactBlock(getActivity());
        contactBlock.setContactName(contactEntry.getFullName());
        contactBlock.setTag(contactEntry);
        contactBlock.setOnClickListener(view -> {
            contactBlock.setOnClickListener(null);
            removeContact(contactEntry);
        });
        contactBlocksContainerFlowLayout.addView(contactBlock, contactBlocksContainerFlowLayout.getChildCount() - 1);
    }

    /**
     * Puts the previously last child back, then rebuilds every block in order before it.
     */
    private void showAllContacts() {
        // This is the view addContact inserts in front of; the " +N " block and the three shown
        // blocks come before it, and removeAllViews drops them all.
        View showAllButton = contactBlocksContainerFlowLayout.getChildAt(contactBlocksContainerFlowLayout.getChildCount() - 1);
        contactBlocksContainerFlowLayout.removeAllViews();
        contactBlocksContainerFlowLayout.addView(showAllButton);
        // A new block is made for every contact, including the first three, so none is shown
        // twice.
        Stream.of(currentContacts).forEach((x) -> addContact(x));
    }

    /*
     * Remove a particular contact from the visible screen and the contact list
     */
    private void removeContact(PersonSimple contact) {
        Log.appDebug("Removing contact " + contact.getFullName());
        // The block is matched by the contact it was made for, so two contacts with the same name
        // each keep their own block.
        currentContacts.remove(contact);
        // Only ViewContactBlock children are compared; the " +N " block is one but has no tag, so
        // it never matches. If several blocks matched, the last one found would be removed.
        int contactBlockViewId = -1;
        for (int i = 0; i < contactBlocksContainerFlowLayout.getChildCount(); i++) {
            if (contactBlocksContainerFlowLayout.getChildAt(i) instanceof ViewContactBlock) {
                if (contactBlocksContainerFlowLayout.getChildAt(i).getTag() == contact) {
                    contactBlockViewId = i;
                }
            }
        }
        if (contactBlockViewId != -1) {
            contactBlocksContainerFlowLayout.removeViewAt(contactBlockViewId);
        } else {
            Log.appDebug("Invalid contact block, name: " + contact.getFullName() + " doesn't exist.");
        }
    }

    private void fillContactResults(String filter) {
        // The text watcher only calls this with three or more characters.
        if (filter.isEmpty()) {
            Log.appDev("No search results when search for contacts.");
            return;
        }

        // Shown as a loading notice until the request answers.
        contactSearchViewResults.getAdapter().setListInformationItem(getString(R.string.getting_more_contacts), false);

        RetrofitSingleton.getAuth().create(PersonalMessagesService.class)
                .searchPersonalMessageParticipants(filter).subscribe((results) -> {
            contactSearchViewResults.getAdapter().setListInformationItem("", false);

            ArrayList<ItemPersonalContact> itemPersonalContacts = new ArrayList<>();
            Stream.of(results).forEach((person) -> {
                // People already in currentContacts are left out, compared by person id.
                if (!hasContactAlreadyBeenAdded(person.getPersonId())) {
                    ItemPersonalContact itemPersonalContact = new ItemPersonalContact(person);
                    itemPersonalContact.setClickListenerListItem(new BaseViewHolder.ViewClickListener() {
                        @Override
                        public void wasClicked(BaseViewHolder viewHolder, BaseViewHolder.ClickListenerType clickListenerType, View rootView) {
                            super.wasClicked(viewHolder, clickListenerType, rootView);
                            ItemPersonalContact foundPersonalContact = (ItemPersonalContact) viewHolder.getBaseItem();
                            // Adds the tapped person, then clears the search field and hides the
                            // emptied results, so the next search starts fresh.
                            currentContacts.add(foundPersonalContact.getPerson());
                            addContact(currentContacts.get(currentContacts.size() - 1));
                            inputContact.setText("");
                            contactSearchViewResults.getAdapter().setItems(new BaseListItem[0]);
                            contactSearchViewResults.getAdapter().setListInformationItem("", false);
                            contactSearchViewResults.setVisibility(View.GONE);
                        }
                    });
                    itemPersonalContacts.add(itemPersonalContact);
                }
            });

            contactSearchViewResults.getAdapter().setItems(itemPersonalContacts.toArray(new BaseListItem[itemPersonalContacts.size()]));

            // This tests the raw results. If every result is already a recipient, the list is
            // empty and this notice is not shown.
            if (results.isEmpty()) {
                contactSearchViewResults.getAdapter().setListInformationItem(getString(R.string.no_contacts_found), false);
            }
        }, (e) -> {
            contactSearchViewResults.getAdapter().setListInformationItem(getString(R.string.failed_to_get_contacts), false);
        });
    }

    /*
     * Checks if a contact with the given person id has already been added
     */
    private boolean hasContactAlreadyBeenAdded(long personId) {
        // Linear scan by person id; it returns on the first match.
        for (PersonSimple contactEntry : currentContacts) {
            if (contactEntry.getPersonId() == personId)
                return true;
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.drawable.information_circle);
        builder.setTitle(getString(R.string.draft));
        builder.setMessage(getString(R.string.would_you_like_to_save_this_message_as_a_draft));
        builder.setPositiveButton(getString(R.string.yes), (dialog, id) -> {
            // Yes copies the current subject, HTML body and recipient list into the message and
            // saves it as a draft before leaving.
            personalMessage.setSubject(inputSubject.getText().toString());
            personalMessage.setText(Html.toHtml(inputMainContent.getText()));
            personalMessage.setTo(currentContacts);
            PersonalMessageDraftController.getInstance().saveDraft(personalMessage);
            ActivityMainUI.refreshMessageList(getLastBaseActivity().getLastBaseActivity());
            goBackToMainUI();
            getActivity().overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
        });
        builder.setNegativeButton(getString(R.string.no), (dialog, id) -> {
            // No only deletes a stored draft when the message came from one; a new message is
            // simply dropped.
            if(personalMessage.isDraft()) {
                PersonalMessageDraftController.getInstance().deleteDraftByDraftId(personalMessage.getDraftId());
                ActivityMainUI.refreshMessageList(getLastBaseActivity().getLastBaseActivity());
            }
            goBackToMainUI();
            getActivity().overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
        });
        builder.create().show();
    }
}
