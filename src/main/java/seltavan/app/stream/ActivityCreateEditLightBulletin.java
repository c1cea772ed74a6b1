/*
 * Opened by getIntentForNewBulletin or getIntentForEditBulletin; whether a bulletin extra is
 * present decides between create and edit mode everywhere below. A picked image is copied to a
 * cache file and passed to ActivityEditPicture, whose result path and name are held until saving.
 * Resources are tracked as a working set, attachedElementLinks, compared against
 * originalElementIds loaded from the server, so a save sends only what to attach and what to
 * detach. A new bulletin is saved as create, then image upload with the returned id, then an
 * update carrying the image. An edit uploads first and then sends one update. The saving flag
 * blocks repeat saves; failedToSave clears it, and success finishes the activity with a result.
 */
package seltavan.app.stream;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.DiffUtil;

import butterknife.BindView;

import com.seltavan.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import seltavan.app.common.Action;
import seltavan.app.common.BaseActivity;
import seltavan.app.common.BaseListItem;
import seltavan.app.common.BaseRecycleView;
import seltavan.app.common.BaseRecycleViewAdapter;
import seltavan.app.common.BaseViewHolder;
import seltavan.app.common.BitmapUtils;
import seltavan.app.common.DateTimeUtils;
import seltavan.app.common.EditTextBackEvent;
import seltavan.app.common.TextUtils;
import seltavan.app.courses.ListItemCourseBulletinSelectableResource;
import seltavan.app.courses.ListItemCourseBulletinSelectableResourceDiffCallback;
import seltavan.app.courses.ListItemElementLink;
import seltavan.app.mainui.ImageViewCircle;
import seltavan.app.model.PersonManager;
import seltavan.app.model.jsonclasses.CourseBulletinImageUploadError;
import seltavan.app.model.jsonclasses.CourseResource;
import seltavan.app.model.jsonclasses.ElementLink;
import seltavan.app.model.jsonclasses.LightBulletin;
import seltavan.app.model.jsonclasses.LightBulletinAddInputDataV1;
import seltavan.app.model.jsonclasses.LightBulletinImage;
import seltavan.app.model.jsonclasses.LightBulletinInputImageDataV1;
import seltavan.app.model.jsonclasses.LightBulletinOutputImageData;
import seltavan.app.model.jsonclasses.LightBulletinUpdateInputDataV1;
import seltavan.app.model.retrofit.RetrofitSingleton;
import seltavan.app.model.services.CommonService;
import seltavan.app.model.services.CourseService;
import seltavan.app.utility.DatePickerFragment;
import seltavan.app.utility.Log;
import seltavan.app.utility.TimePickerFragment;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import org.joda.time.DateTime;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Writes a new course bulletin or edits one: its text, whether it takes comments, one image
 * (picked, then rotated in ActivityEditPicture), the course resources attached to it and the time
 * it is published. Saving a new bulletin creates it, uploads its image and then attaches the
 * uploaded image with an update.
 */
public class ActivityCreateEditLightBulletin extends BaseActivity implements DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener {
    /**
     * Intent extra holding the serialized bulletin; its presence selects edit mode.
     */
    private static final String KEY_LIGHT_BULLETIN = "key_light_bulletin";
    /**
     * Request code of the system image picker. onActivityResult tells it apart from
     * ActivityEditPicture.requestCode.
     */
    private static final int PICK_IMAGE_REQUEST = 1235;
    /**
     * Attached links are paged with this size until an empty page. Course resources fetch only
     * page 0, so at most 100 are offered for selection.
     */
    private static final int RESOURCES_PAGE_SIZE = 100;

    @BindView(R.id.scrollview_container)
    NestedScrollView scrollViewContainer;
    @BindView(R.id.bulletin_edittext_container)
    LinearLayout bulletinEditTextContainer;
    @BindView(R.id.bulletin_edittext)
    EditTextBackEvent bulletinEditText;
    @BindView(R.id.bulletin_profile_imageview)
    ImageViewCircle bulletinProfileImageView;
    @BindView(R.id.bulletin_comments_switch)
    SwitchCompat bulletinCommentsSwitch;
    @BindView(R.id.bulletin_add_image_icon)
    ImageView bulletinAddImageIcon;
    @BindView(R.id.bulletin_add_resources_icon)
    ImageView bulletinAddResourcesIcon;
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.subtitle)
    TextView subtitle;
    @BindView(R.id.list_of_resources)
    BaseRecycleView listOfCourseResources;
    @BindView(R.id.bulletin_image_cardview)
    LightBulletinImageView lightBulletinImageView;
    @BindView(R.id.bulletin_add_image)
    RelativeLayout bulletinAddImageView;

    private Integer courseId;
    private String courseName;
    /**
     * The bulletin being edited, or null while writing a new one.
     */
    private LightBulletin lightBulletin;
    /**
     * Publishing time; null for a new bulletin until one is scheduled, and createBulletin then
     * uses the current time.
     */
    private DateTime activeFromDate;
    /**
     * Only ever taken from the edited bulletin, and sent back unchanged with each save.
     */
    private DateTime activeToDate;
    /**
     * The date picked in the first step of scheduling, waiting for its time.
     */
    private DateTime scheduleDate;
    /**
     * The resources the bulletin will hold once saved.
     */
    private final ArrayList<ElementLink> attachedElementLinks = new ArrayList<>();
    /**
     * The ids attached on the server before this edit, to work out what to attach and detach.
     */
    private final ArrayList<Long> originalElementIds = new ArrayList<>();
    /**
     * True while the list shows course resources to pick from instead of the attached ones. While
     * true, late server responses do not overwrite the list.
     */
    private boolean selectingResources = false;
    /**
     * The rotated image waiting to be uploaded, as a file uri, and its file name.
     */
    private String rotatedImagePath;
    private String rotatedImageName;
    /**
     * Set only when the edited bulletin had a server image that was deleted here, and sent with
     * the edit update. It stays set if a new image is picked afterwards, so that update both
     * removes the old image and sends the new one.
     */
    private boolean deleteAttachedImage = false;
    /**
     * Stays true while requests are in flight. Success finishes the activity, so only failedToSave
     * resets it.
     */
    private boolean saving = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_edit_light_bulletin);

        // Both factory methods put these extras. A missing course id would read as 0, by
        // Bundle.getInt.
        courseId = getIntent().getExtras().getInt(KEY_COURSE_ID);
        courseName = getIntent().getExtras().getString(KEY_COURSE_NAME, "");
        lightBulletin = (LightBulletin) getIntent().getExtras().getSerializable(KEY_LIGHT_BULLETIN);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle(lightBulletin == null ? getString(R.string.bulletin_new_title) : getString(R.string.bulletin_edit_title));

        if (PersonManager.getPersonProfile() != null) {
            title.setText(PersonManager.getPersonProfile().getFirstName() + " " + PersonManager.getPersonProfile().getLastName());
            if (!TextUtils.isNullOrEmpty(PersonManager.getPersonProfile().getProfileImageUrl())) {
                ImageLoader.getInstance().displayImage(PersonManager.getPersonProfile().getProfileImageUrl(), bulletinProfileImageView, BitmapUtils.getDefaultDisplayOptions());
            }
        }

        // A tap anywhere in the text area puts the cursor in the text field.
        bulletinEditTextContainer.setOnClickListener(v -> {
            bulletinEditText.requestFocus();
            showSoftKeyboard(bulletinEditText);
        });

        // One adapter serves both the attached list and the selectable list. Nested scrolling is
        // off so the outer NestedScrollView scrolls the whole page.
        listOfCourseResources.init(this, new BaseRecycleViewAdapter());
        listOfCourseResources.setNestedScrollingEnabled(false);

        if (lightBulletin != null) {
            bulletinEditText.setText(lightBulletin.getText());
            // Boolean.TRUE.equals treats a null flag from the server as comments off.
            bulletinCommentsSwitch.setChecked(Boolean.TRUE.equals(lightBulletin.isAllowComments()));
            activeFromDate = lightBulletin.getActiveFromDate();
            activeToDate = lightBulletin.getActiveToDate();
            if (lightBulletin.getAttachedImages() != null && lightBulletin.getAttachedImages().size() > 0) {
                // Marks the image as one from the server; a locally rotated image sets this to
                // true in onActivityResult. Only the first attached image is shown and edited.
                lightBulletinImageView.setCroppedImageResult(false);
                lightBulletinImageView.setLightBulletinImage(lightBulletin.getAttachedImages().get(0));
                showImage(true);
            } else {
                showImage(false);
            }
            if (lightBulletin.getHasResources() != null && lightBulletin.getHasResources()) {
                // Starts paging at 0 with an empty accumulator, and only when the server says the
                // bulletin has resources.
                getAttachedElementLinks(new ArrayList<>(), 0);
            }
        } else {
            // New bulletins start with comments allowed.
            bulletinCommentsSwitch.setChecked(true);
            showImage(false);
        }

        updateSubtitle();
        // In edit mode the links arrive asynchronously, so this first shows the list as it stands;
        // getAttachedElementLinks redraws it later.
        showAttachedElementLinks();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menu_create_edit_bulletin, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.action_save_bulletin:
                saveBulletin();
                return true;
            default:
                return super.onOptionsItemSelected(menuItem);
        }
    }

    //region Click handlers
    public void onClickBulletinAddImage(View view) {
        // The chooser result returns to onActivityResult under PICK_IMAGE_REQUEST.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(Intent.createChooser(intent, getString(R.string.bulletin_add_image)), PICK_IMAGE_REQUEST);
    }

    /**
     * The first tap lists the course's resources to choose from; the next tap goes back to the
     * chosen ones.
     */
    public void onClickBulletinAddResources(View view) {
        // Each tap flips the mode and the icon's selected state. Entering selection mode fetches
        // the course resources again every time.
        selectingResources = !selectingResources;
        bulletinAddResourcesIcon.setSelected(selectingResources);
        if (selectingResources) {
            getCourseResources();
        } else {
            showAttachedElementLinks();
        }
    }

    /**
     * Asks for the publishing date, then for its time.
     */
    public void onClickSchedule(View view) {
        // The picker opens on the already chosen publishing time, or on now.
        DatePickerFragment datePickerFragment = new DatePickerFragment();
        datePickerFragment.setDateTime(activeFromDate != null ? activeFromDate : DateTime.now());
        datePickerFragment.show(getSupportFragmentManager(), "bulletin_schedule_date");
    }

    /**
     * A local image is simply forgotten. An image already on the server is also flagged for
     * deletion.
     */
    public void onClickBulletinDeleteImageButton(View view) {
        // An image already on the server is removed with the next save.
        if (lightBulletin != null && lightBulletin.getAttachedImages() != null && lightBulletin.getAttachedImages().size() > 0) {
            deleteAttachedImage = true;
        }
        rotatedImagePath = null;
        rotatedImageName = null;
        lightBulletinImageView.setLightBulletinImage(null);
        showImage(false);
    }
    //endregion

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        // withDate keeps the time of day of the base. DatePicker months start at 0 while Joda's
        // start at 1, so picking 5 March gives month 2 and withDate(year, 3, 5).
        DateTime base = activeFromDate != null ? activeFromDate : DateTime.now();
        scheduleDate = base.withDate(year, month + 1, dayOfMonth);

        TimePickerFragment timePickerFragment = new TimePickerFragment();
        timePickerFragment.setDateTime(scheduleDate);
        timePickerFragment.show(getSupportFragmentManager(), "bulletin_schedule_time");
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        // withTime zeroes seconds and milliseconds; for example, 14:30 gives 14:30:00.000 on the
        // picked day.
        DateTime date = scheduleDate != null ? scheduleDate : DateTime.now();
        activeFromDate = date.withTime(hourOfDay, minute, 0, 0);
        // Keeps the edited object's date in step; updateBulletin sends activeFromDate itself
        // either way.
        if (lightBulletin != null) {
            lightBulletin.setActiveFromDate(activeFromDate);
        }
        updateSubtitle();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled picker or a result without data leaves all state unchanged.
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK || data == null) {
            return;
        }

        if (requestCode == PICK_IMAGE_REQUEST && data.getData() != null) {
            // The picked picture is copied to a file, which the rotation screen reads by path.
            java.io.File original = new java.io.File(getCacheDir(), "bulletin_picked_image.jpg");
            // The fixed cache file name means each pick overwrites the previous copy.
            try {
                copyToFile(data.getData(), original);
            } catch (IOException e) {
                Log.appError("Failed to read the picked image. Reason: " + e.getMessage());
                Toast.makeText(this, getString(R.string.could_not_update_image), Toast.LENGTH_LONG).show();
                return;
            }
            Intent intent = new Intent(this, ActivityEditPicture.class);
            intent.putExtra("key_original_file_name", original.getAbsolutePath());
            startActivityForResult(intent, ActivityEditPicture.requestCode);
        } else if (requestCode == ActivityEditPicture.requestCode) {
            // The path is kept as a string that uploadImage later parses as a uri. The name
            // becomes the uploaded file's name.
            rotatedImagePath = data.getStringExtra("key_rotated_file_path");
            rotatedImageName = data.getStringExtra("key_rotated_file_name");
            // The image is shown from its local file until it is saved.
            lightBulletinImageView.setCroppedImageResult(true);
            lightBulletinImageView.setFilename(rotatedImageName);
            lightBulletinImageView.setLightBulletinImage(new LightBulletinImage(rotatedImagePath));
            showImage(true);
        }
    }

    /**
     * Copies in 8 KB chunks and writes only the count read, because the last chunk is usually
     * partial; read returns -1 at the end. A null stream from the resolver is turned into an
     * IOException so the caller shows its toast.
     */
    private void copyToFile(Uri uri, java.io.File file) throws IOException {
        InputStream inputStream = getContentResolver().openInputStream(uri);
        if (inputStream == null) {
            throw new IOException("No content at " + uri);
        }
        OutputStream outputStream = new FileOutputStream(file);
        byte[] buffer = new byte[8192];
        int read;
        while ((read = inputStream.read(buffer)) != -1) {
            outputStream.write(buffer, 0, read);
        }
        outputStream.close();
        inputStream.close();
    }

    /**
     * Either the image with its delete button, or the row to add one.
     */
    private void showImage(boolean hasImage) {
        // The add-image icon is disabled while an image is shown, so a bulletin holds at most one
        // image.
        lightBulletinImageView.setVisibility(hasImage ? View.VISIBLE : View.GONE);
        findViewById(R.id.bulletin_delete_image_button).setVisibility(hasImage ? View.VISIBLE : View.GONE);
        bulletinAddImageView.setVisibility(hasImage ? View.GONE : View.VISIBLE);
        bulletinAddImageIcon.setEnabled(!hasImage);
    }

    /**
     * The course name, with the publishing time once one is chosen.
     */
    private void updateSubtitle() {
        // Only a time still in the future is shown as scheduled; a null or past time shows just
        // the course name.
        if (activeFromDate != null && activeFromDate.isAfterNow()) {
            subtitle.setText(getString(R.string.bulletin_scheduled_in_course, DateTimeUtils.getCourseBulletinDateFormat(this, activeFromDate), courseName));
        } else {
            subtitle.setText(courseName);
        }
    }

    //region Resources
    private void getAttachedElementLinks(ArrayList<ElementLink> elementLinks, int page) {
        // Recurses page by page, adding each page to elementLinks, and the first empty page ends
        // it. Only then is everything copied into both the original ids and the working set. For
        // example, 150 links arrive as 100, 50 and then an empty page, after which all 150 are
        // added. On an error, only a log entry is made and the pages gathered so far are not
        // added.
        RetrofitSingleton.getAuth().create(CourseService.class).getLightBulletinElementLinks(lightBulletin.getLightBulletinId(), page, RESOURCES_PAGE_SIZE)
                .subscribe(listOfElementLink -> {
                    if (listOfElementLink.getEntityArray() == null || listOfElementLink.getEntityArray().size() == 0) {
                        for (ElementLink elementLink : elementLinks) {
                            originalElementIds.add(elementLink.getElementId());
                            attachedElementLinks.add(elementLink);
                        }
                        if (!selectingResources) {
                            // In selection mode the list is left alone; the loaded links are
                            // already in attachedElementLinks, so the selection rows built later
                            // mark them.
                            showAttachedElementLinks();
                        }
                    } else {
                        elementLinks.addAll(listOfElementLink.getEntityArray());
                        getAttachedElementLinks(elementLinks, page + 1);
                    }
                }, throwable -> Log.appError("Failed to get the bulletin's resources. Reason: " + throwable.getMessage()));
    }

    private void getCourseResources() {
        RetrofitSingleton.getAuth().create(CourseService.class).getResources(courseId, 0, RESOURCES_PAGE_SIZE)
                .subscribe(courseResources -> {
                    // A response that arrives after the user has left selection mode is dropped.
                    if (selectingResources && courseResources.getResources() != null && courseResources.getResources().getEntityArray() != null) {
                        showSelectableResources(courseResources.getResources().getEntityArray());
                    }
                }, throwable -> {
                    Log.appError("Failed to get course resources. Reason: " + throwable.getMessage());
                    Toast.makeText(this, getString(R.string.failed_to_get_more_resources), Toast.LENGTH_SHORT).show();
                });
    }

    /**
     * Matches by element id; entries with a null id never match.
     */
    private boolean isAttached(ElementLink elementLink) {
        for (ElementLink attached : attachedElementLinks) {
            if (attached.getElementId() != null && attached.getElementId().equals(elementLink.getElementId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Walks backwards so removals do not skip entries. Removing every match before the optional
     * add keeps at most one entry per id.
     */
    private void setAttached(ElementLink elementLink, boolean attached) {
        for (int i = attachedElementLinks.size() - 1; i >= 0; i--) {
            if (attachedElementLinks.get(i).getElementId() != null && attachedElementLinks.get(i).getElementId().equals(elementLink.getElementId())) {
                attachedElementLinks.remove(i);
            }
        }
        if (attached) {
            attachedElementLinks.add(elementLink);
        }
    }

    private void showSelectableResources(ArrayList<CourseResource> courseResources) {
        final BaseRecycleViewAdapter adapter = listOfCourseResources.getAdapter();
        ArrayList<BaseListItem> items = new ArrayList<>();
        for (CourseResource courseResource : courseResources) {
            // Each row starts selected when its resource is already in the working set.
            final ListItemCourseBulletinSelectableResource item = new ListItemCourseBulletinSelectableResource(courseResource, isAttached(courseResource));
            item.setClickListenerListItem(new BaseViewHolder.ViewClickListener() {
                @Override
                public void wasClicked(BaseViewHolder holder, BaseViewHolder.ClickListenerType clickType, View viewClicked) {
                    super.wasClicked(holder, clickType, viewClicked);
                    item.setSelected(!item.isSelected());
                    setAttached(item.getCourseResource(), item.isSelected());
                    // The diff ignores the selection, so the row is redrawn here.
                    adapter.notifyItemChanged(holder.getAdapterPosition());
                }
            });
            items.add(item);
        }

        // Rows already listing resources are diffed, so a reload only redraws what changed.
        boolean showingSelectable = adapter.getItemCount() > 0;
        // The rows are diffed only when every shown row is a selectable one; an empty list or the
        // attached list is replaced in full.
        for (BaseListItem shown : adapter.getItems()) {
            showingSelectable &= shown instanceof ListItemCourseBulletinSelectableResource;
        }
        if (showingSelectable) {
            // The diff is computed against the old items before they are swapped in without
            // notifying. The diff's own notifications then describe the swap exactly.
            DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new ListItemCourseBulletinSelectableResourceDiffCallback(adapter.getItemsArrayList(), items));
            adapter.setItemsWithoutNotifying(items.toArray(new BaseListItem[items.size()]));
            diffResult.dispatchUpdatesTo(adapter);
        } else {
            adapter.setItems(items.toArray(new BaseListItem[items.size()]));
        }
    }

    /**
     * The chosen resources, each with a button that takes it off the bulletin.
     */
    private void showAttachedElementLinks() {
        // The whole list is rebuilt from the working set on each call, including after every
        // removal.
        ArrayList<BaseListItem> items = new ArrayList<>();
        for (final ElementLink elementLink : attachedElementLinks) {
            ListItemElementLink item = new ListItemElementLink(elementLink, true);
            item.setClickListenerListItem(new BaseViewHolder.ViewClickListener() {
                @Override
                public void wasClicked(BaseViewHolder holder, BaseViewHolder.ClickListenerType clickType, View viewClicked) {
                    super.wasClicked(holder, clickType, viewClicked);
                    setAttached(elementLink, false);
                    showAttachedElementLinks();
                }
            }, new int[]{R.id.list_item_remove});
            items.add(item);
        }
        listOfCourseResources.getAdapter().setItems(items.toArray(new BaseListItem[items.size()]));
    }

    /**
     * Element ids in the working set that were not there originally. For a new bulletin the
     * original ids are empty, so all attached ids are sent.
     */
    private ArrayList<Long> getElementIdsToAttach() {
        ArrayList<Long> ids = new ArrayList<>();
        for (ElementLink elementLink : attachedElementLinks) {
            if (!originalElementIds.contains(elementLink.getElementId())) {
                ids.add(elementLink.getElementId());
            }
        }
        return ids;
    }

    /**
     * For example, original {1, 2} and attached {2, 3} gives detach [1], while
     * getElementIdsToAttach gives [3].
     */
    private ArrayList<Long> getElementIdsToDetach() {
        ArrayList<Long> ids = new ArrayList<>();
        for (Long id : originalElementIds) {
            boolean stillAttached = false;
            for (ElementLink elementLink : attachedElementLinks) {
                stillAttached |= id.equals(elementLink.getElementId());
            }
            if (!stillAttached) {
                ids.add(id);
            }
        }
        return ids;
    }
    //endregion

    //region Saving
    private void saveBulletin() {
        // Repeated taps are ignored while a save is running.
        if (saving) {
            return;
        }
        String text = bulletinEditText.getText() != null ? bulletinEditText.getText().toString() : "";
        // A save needs text or a newly picked image; an edit that keeps only its server image but
        // has empty text is refused as well.
        if (text.trim().isEmpty() && rotatedImagePath == null) {
            Toast.makeText(this, getString(R.string.bulletin_empty), Toast.LENGTH_SHORT).show();
            return;
        }
        saving = true;
        hideSoftKeyboard();

        if (lightBulletin == null) {
            createBulletin(text);
        } else if (rotatedImagePath != null) {
            // When editing with a new image, the upload comes first. A refused upload passes null,
            // and the update then goes ahead without a new image.
            uploadImage(lightBulletin.getLightBulletinId().longValue(), new Action<ArrayList<LightBulletinInputImageDataV1>>() {
                @Override
                public void invoke(ArrayList<LightBulletinInputImageDataV1> images) {
                    super.invoke(images);
                    updateBulletin(text, images);
                }
            });
        } else {
            updateBulletin(text, null);
        }
    }

    private void createBulletin(String text) {
        // A bulletin not scheduled for later is published now.
        final DateTime from = activeFromDate != null ? activeFromDate : DateTime.now();
        sendActionEventAnalytics("Create-a-bulletin");
        RetrofitSingleton.getAuth().create(CourseService.class)
                .createLightBulletin(new LightBulletinAddInputDataV1(courseId, text, bulletinCommentsSwitch.isChecked(), getElementIdsToAttach(), from, activeToDate))
                .subscribe(identifier -> {
                    // Without an image, the create call alone completes the save.
                    if (rotatedImagePath == null) {
                        finishSaved();
                        return;
                    }
                    // The uploaded image is attached to the new bulletin by an update.
                    uploadImage(identifier.getLightBulletinId(), new Action<ArrayList<LightBulletinInputImageDataV1>>() {
                        @Override
                        public void invoke(ArrayList<LightBulletinInputImageDataV1> images) {
                            super.invoke(images);
                            // A refused image leaves the new bulletin without one.
                            if (images == null) {
                                finishSaved();
                                return;
                            }
                            // This update carries only the id, the images and the same dates,
                            // using the same from value, so the publishing time set by create is
                            // kept.
                            RetrofitSingleton.getAuth().create(CourseService.class)
                                    .updateLightBulletin(new LightBulletinUpdateInputDataV1(identifier.getLightBulletinId(), images, from, activeToDate))
                                    .enqueue(savedCallback());
                        }
                    });
                }, throwable -> failedToSave(throwable.getMessage()));
    }

    private void updateBulletin(String text, ArrayList<LightBulletinInputImageDataV1> images) {
        sendActionEventAnalytics("Edit-a-bulletin");
        // Sends the whole edit in one request: detach ids, image deletion, text, attach ids, new
        // images, the comments flag and both dates.
        RetrofitSingleton.getAuth().create(CourseService.class)
                .updateLightBulletin(new LightBulletinUpdateInputDataV1(lightBulletin.getLightBulletinId().longValue(), getElementIdsToDetach(), deleteAttachedImage,
                        text, getElementIdsToAttach(), images, bulletinCommentsSwitch.isChecked(), activeFromDate, activeToDate))
                .enqueue(savedCallback());
    }

    /**
     * Uploads the rotated image to the bulletin and hands on the uploaded files, or null when the
     * server refused the image, which it then explains in a toast.
     */
    private void uploadImage(long lightBulletinId, final Action<ArrayList<LightBulletinInputImageDataV1>> uploaded) {
        // openInputStream throws FileNotFoundException, an IOException, when the file is gone.
        // Passing null lets the caller carry on without an image.
        InputStream inputStream;
        try {
            inputStream = getContentResolver().openInputStream(Uri.parse(rotatedImagePath));
        } catch (IOException e) {
            Log.appError("Failed to read the bulletin image. Reason: " + e.getMessage());
            Toast.makeText(this, getString(R.string.could_not_update_image), Toast.LENGTH_LONG).show();
            uploaded.invoke(null);
            return;
        }

        RetrofitSingleton.getAuth().create(CourseService.class)
                .uploadLightBulletinImageFile(lightBulletinId, rotatedImageName, CommonService.CommonUtility.prepareFilePartfromInputStream(rotatedImageName, inputStream))
                .subscribe((LightBulletinOutputImageData output) -> {
                    if (output.isError()) {
                        // A refusal without an error message is looked up under the "default" key.
                        String key = output.getErrorMessage() != null ? output.getErrorMessage().getLocalizedKey() : "default";
                        Toast.makeText(this, getString(CourseBulletinImageUploadError.getErrorMessageResourceId(key)), Toast.LENGTH_LONG).show();
                        uploaded.invoke(null);
                    } else {
                        ArrayList<LightBulletinInputImageDataV1> images = new ArrayList<>();
                        // One uploaded image is handed on as its preview and original files.
                        images.add(new LightBulletinInputImageDataV1(output.getPreviewFile(), output.getOriginalFile()));
                        uploaded.invoke(images);
                    }
                }, throwable -> {
                    Log.appError("Failed to upload the bulletin image. Reason: " + throwable.getMessage());
                    Toast.makeText(this, getString(R.string.could_not_update_image), Toast.LENGTH_LONG).show();
                    uploaded.invoke(null);
                });
    }

    /**
     * Only a 2xx response counts as saved; any other status is reported with its code.
     */
    private Callback<Void> savedCallback() {
        return new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                if (response.isSuccessful()) {
                    finishSaved();
                } else {
                    failedToSave("HTTP " + response.code());
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                failedToSave(t.getMessage());
            }
        };
    }

    /**
     * The activity stays open and saving is cleared, so the user can tap save again.
     */
    private void failedToSave(String reason) {
        saving = false;
        Log.appError("Failed to save the bulletin. Reason: " + reason);
        Toast.makeText(this, getString(R.string.bulletin_failed_to_save), Toast.LENGTH_LONG).show();
    }

    /**
     * Hands back that the bulletin was saved; a new bulletin asks the course page to show the top
     * of its bulletins.
     */
    private void finishSaved() {
        // Called only after the server confirms the save.
        Toast.makeText(this, getString(R.string.bulletin_saved), Toast.LENGTH_SHORT).show();
        Intent data = new Intent();
        data.putExtra(KEY_COURSE_BULLETINS_SCROLL_TO_TOP, lightBulletin == null);
        setResult(RESULT_OK, data);
        finish();
    }
    //endregion

    @Override
    public void onBackPressed() {
        // The slide-out animation is applied right after leaving the screen.
        super.onBackPressed();
        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
    }

    public static Intent getIntentForNewBulletin(Context context, Integer courseId, String courseName) {
        Bundle bundle = initializeBundleForActivity(courseId);
        bundle.putString(KEY_COURSE_NAME, courseName);
        Intent intent = new Intent(context, ActivityCreateEditLightBulletin.class);
        intent.putExtras(bundle);
        return intent;
    }

    /**
     * Builds the new-bulletin intent and adds the serialized bulletin, which switches onCreate
     * into edit mode.
     */
    public static Intent getIntentForEditBulletin(Context context, Integer courseId, String courseName, LightBulletin lightBulletin) {
        Intent intent = getIntentForNewBulletin(context, courseId, courseName);
        intent.putExtra(KEY_LIGHT_BULLETIN, lightBulletin);
        return intent;
    }
}
