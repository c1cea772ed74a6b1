/*
 * onCreate picks a source from the intent extras: an image URL shown directly with Glide, a local
 * path shown without autoplay, or an attachment URL downloaded into a per-message cache folder.
 * Downloads go through loadFile, which sends blacklisted paths to external apps and passes the
 * rest to displayFile, where the extension selects a text, image, audio or video view. A view that
 * fails adds the path to a blacklist kept in ModelCache, so later opens of that path go straight
 * to external apps. The lifecycle methods share mediaPlayer, aspectRatioVideo and
 * playingWhenPaused to pause, resume and release playback.
 */
package seltavan.app.common;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import butterknife.BindView;

import com.bumptech.glide.Glide;
import com.seltavan.R;

import seltavan.app.model.ModelCache;
import seltavan.app.model.jsonclasses.MediaBlackList;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.Collections;
import java.util.HashSet;

/**
 * This activity is used to display media in any format. This may be media that was downloaded, or locally accessible files.
 * The activity determines the type of media and handles it accordingly, or opens it in other applications.
 */
public class ActivityDisplayMedia extends BaseActivity
{

    /**
     * Intent extra keys read by onCreate and loadFile. The media-type extra is compared with
     * equals against TypeOfMedia.IMAGE, so callers must put the enum value itself; a String
     * "IMAGE" would not match.
     */
    public static final String KEY_DOWNLOAD_ATTACHMENT_URL = "key_download_attachment_url";
    public static final String KEY_DOWNLOAD_ATTACHMENT_NAME = "key_download_attachment_name";
    public static final String KEY_DOWNLOAD_ATTACHMENT_MESSAGE_ID = "key_download_attachment_message_id";
    public static final String KEY_FILE_PATH = "key_file_path";
    public static final String KEY_IS_DOWNLOAD_CROPPED_IMAGE = "key_is_download_cropped_image";
    public static final String KEY_DOWNLOAD_ATTACHMENT_MEDIA_TYPE = "key_download_attachment_media_type";
    /**
     * Not an intent extra: this is the ModelCache key under which the blacklist is stored.
     */
    public static final String KEY_BLACK_LIST = "key_black_list";

    /**
     * Created only by loadAudioFromFile; null means no audio was loaded, and the lifecycle methods
     * check for that.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Looked up in displayFile for every file type, so the lifecycle methods also check its
     * visibility before they pause, resume or stop it.
     */
    private AspectRatioVideo aspectRatioVideo;
    /** Set by onPause when it paused playback, so that onStart resumes only that. */
    private boolean playingWhenPaused = false;
    @BindView(R.id.view_media_toolbar) Toolbar toolbar;

    /**
     * Created by downloadFile and passed to the download task; onDestroy dismisses it if it is
     * still showing.
     */
    private volatile ProgressDialog progressDialogLoadFile;

    /**
     * The types of formats that this activity supports natively. Other formats will be opened in external applications.
     */
    public enum TypeOfMedia
    {
        /**
         * getExtensionType returns every value except UNSUPPORTED_AUDIO. displayFile renders only
         * AUDIO, IMAGE, VIDEO and TEXT, and sends UNSUPPORTED_VIDEO and INVALID to external apps
         * through the blacklist.
         */
        AUDIO,
        UNSUPPORTED_AUDIO,
        IMAGE,
        VIDEO,
        UNSUPPORTED_VIDEO,
        TEXT,
        INVALID,
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_display_media);

        // The toolbar back arrow goes through onBackPressed, so it sets the same RESULT_CANCELED
        // result as the system back key.
        toolbar.listenForBackButtonPressed(new Action<Boolean>()
        {
            @Override
            public void invoke(Boolean param)
            {
                super.invoke(param);
                ActivityDisplayMedia.this.onBackPressed();
            }
        });

        Log.d("test test", "test test onCreate");

        if (getIntent() == null)
        {
            seltavan.app.utility.Log.appError("Intent was null when trying to open media display activity.");
            closeActivity();
            return;
        }

        // The image-URL case never touches the file system or the blacklist; Glide fetches the URL
        // and shows it directly.
        if (getIntent().hasExtra(KEY_DOWNLOAD_ATTACHMENT_MEDIA_TYPE)
                && getIntent().getExtras().get(KEY_DOWNLOAD_ATTACHMENT_MEDIA_TYPE).equals(TypeOfMedia.IMAGE))
        {
            final ImageView imageView = getActivity().findViewById(R.id.media_view_image);

            if (getIntent().getExtras().getBoolean(KEY_IS_DOWNLOAD_CROPPED_IMAGE))
            {
                Glide.with(getActivity())
                        .load(getIntent().getExtras().getString(KEY_DOWNLOAD_ATTACHMENT_URL))
                        .into(imageView);

                imageView.setVisibility(View.VISIBLE);
            }
            else
            {
                Glide.with(getActivity())
                        .load(getIntent().getExtras().getString(KEY_DOWNLOAD_ATTACHMENT_URL))
                        .into(imageView);

                imageView.setVisibility(View.VISIBLE);
            }
        }
        else if (getIntent().getExtras().containsKey(KEY_FILE_PATH))
        {
            // A local file skips the blacklist check in loadFile and does not autoplay; with a
            // null title, the toolbar shows the file's name.
            File file = new File(getIntent().getExtras().getString(KEY_FILE_PATH));
            displayFile(file, null, false);
        }
        else if (getIntent().getExtras().containsKey(KEY_DOWNLOAD_ATTACHMENT_URL))
        {
            // Reached only when no local path is given.
            downloadFile(getIntent().getExtras().getString(KEY_DOWNLOAD_ATTACHMENT_URL));
        }
        else
        {
            seltavan.app.utility.Log.appError("File path OR attachment to download was missing from intent extras.");
            closeActivity();
        }
    }

    /**
     * Used to download files from external sources.
     * Prepares a progress dialog and then calls loadFile to download the file.
     */
    private void downloadFile(final String fileUrl)
    {
        progressDialogLoadFile = new ProgressDialog(this);
        progressDialogLoadFile.setMessage(getString(R.string.file_downloading));
        progressDialogLoadFile.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialogLoadFile.setCancelable(true);
        loadFile(fileUrl);
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    private void loadFile(final String fileUrl)
    {
        // Both values come from the intent; a missing message id reads as 0 from getLong.
        final String fileName = getIntent().getExtras().getString(KEY_DOWNLOAD_ATTACHMENT_NAME);
        long messageId = getIntent().getExtras().getLong(KEY_DOWNLOAD_ATTACHMENT_MESSAGE_ID);

        // Each message gets its own folder, because the id is appended straight onto the constant.
        // For example, id 42 and name "a.pdf" give <external storage>/<constant>42/a.pdf, so
        // same-named attachments from different messages do not overwrite each other.
        final String cacheFolder = Environment.getExternalStorageDirectory() + File.separator + Constants.SELTAVAN_INSTANT_MESSAGE_CACHE + Long.toString(messageId);
        final String filePath = cacheFolder + File.separator + fileName;
        // The name comes from the intent, so a name such as "../../x" could resolve outside the
        // folder; such a file is never downloaded, and the screen closes instead.
        if (!isInsideFolder(cacheFolder, filePath))
        {
            seltavan.app.utility.Log.appError("Attachment name resolves outside of the attachment folder.");
            closeActivity();
            return;
        }

        new DownloadFileFromURL(ActivityDisplayMedia.this, filePath, fileUrl, new DownloadFileFromURL.DownloadInterface()
        {
            @Override
            public void success(File file)
            {
                super.success(file);
                // The attachment name, not the saved file's name, becomes the toolbar title; the
                // downloaded file still goes through the blacklist check.
                loadFile(file, fileName);
            }

            @Override
            public void failed()
            {
                super.failed();
                // A failed download closes the screen with no result set.
                closeActivity();
            }
        }, progressDialogLoadFile);
    }

    /**
     * Compares canonical paths, which resolve "." and ".." segments and symbolic links. The
     * separator appended to base stops a sibling folder from matching: base "/s/m4" does not
     * prefix-match "/s/m42/a". A path equal to the folder itself is rejected, and any IOException
     * counts as outside.
     */
    private static boolean isInsideFolder(String folder, String path)
    {
        try
        {
            String base = new java.io.File(folder).getCanonicalPath();
            String target = new java.io.File(path).getCanonicalPath();
            return target.startsWith(base + java.io.File.separator);
        }
        catch (java.io.IOException e)
        {
            return false;
        }
    }

    private void loadFile(final File file, String fileTitle)
    {
        // Blacklisted files are never shown here; whichever way the external open goes, this
        // branch ends by closing the screen.
        if (isOnBlackList(file.getPath()))
        {
            // This is for files that are on the blacklist due to being unable to be viewed in this activity. The file will be tried to open in an external application.
            boolean canOpenFile = FileUtilsCustom.openFileChooser(file, this);
            if(!canOpenFile)
            {
                Intent intent = new Intent(android.content.Intent.ACTION_SEND);

                // The extension is lower-cased first, so "PDF" and "pdf" look up the same mime
                // type.
                String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(file.getFileExtension().toLowerCase());

                intent.setType(mimeType);
                // getUriForFile requires this authority to match a FileProvider declared in the
                // manifest and the file to lie under its configured paths; otherwise it throws,
                // and the surrounding outer catch in no way covers this call.
                intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, "com.seltavan.fronterapp", file));

                // Checking resolveActivity first avoids starting an intent that no app can handle;
                // in that case a toast is shown instead.
                if (intent.resolveActivity(getPackageManager()) != null)
                {
                    try { startActivity(Intent.createChooser(intent, getString(R.string.unable_to_open_file_try_another_app))); }
                    catch (Exception e){seltavan.app.utility.Log.appError("Could not load chooser to show media.");}
                }
                else
                {
                    Toast.makeText(getActivity(), getActivity().getString(R.string.no_application_found_to_open_this_file), Toast.LENGTH_SHORT).show();
                }
            }
            closeActivity();
        }
        else
        {
            // This handles the default viewing of media inside of the activity.
            displayFile(file, fileTitle, true);
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        setAnalyticsScreenNameAndSend("DisplayMedia");
    }

    private void displayFile(File file, String title, boolean playOnStart)
    {
        // A null or empty title falls back to the file's name.
        String mediaName = TextUtils.isNullOrEmpty(title) ? file.getFileName() : title;
        toolbar.setTitleText(mediaName);
        aspectRatioVideo = getActivity().findViewById(R.id.media_view_video);

        // Only the extension selects the viewer; the file's contents are not inspected.
        TypeOfMedia mediaType = getExtensionType(file.getFileExtension());

        if (mediaType == TypeOfMedia.TEXT)
        {
            loadText(file);
        }
        else if (mediaType == TypeOfMedia.IMAGE)
        {
            loadGifFromFile(file);
        }
        else if (mediaType == TypeOfMedia.AUDIO)
        {
            loadAudioFromFile(file, playOnStart);
        }
        else if (mediaType == TypeOfMedia.VIDEO)
        {
            loadVideo(file, playOnStart);
        }
        else
        {
            seltavan.app.utility.Log.appError("Invalid type of media.");
            // The path is blacklisted before loadFile is called, so loadFile takes its blacklist
            // branch and opens the file externally instead of calling back into displayFile; in
            // the reverse order the two methods would call each other endlessly.
            addToBlackList(file.getPath());
            loadFile(file, title);
        }
    }

    /**
     * Loads the text in a .txt file to be able to be viewed within the app.
     */
    private void loadText(File file)
    {
        TextView textView = getActivity().findViewById(R.id.media_view_text);
        getActivity().findViewById(R.id.media_view_scroll_text_view).setVisibility(View.VISIBLE);
        try
        {
            // Reads the whole file into memory, and every line, including the last, gets a
            // trailing newline.
            BufferedReader r = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
            StringBuilder total = new StringBuilder();
            for (String line; (line = r.readLine()) != null;)
            {
                total.append(line).append("\n");
            }

            textView.setText(total.toString());
            textView.setVisibility(View.VISIBLE);
        }
        catch (Exception e)
        {
            // A read failure blacklists the path but keeps the screen open, so the next open of
            // this path goes to external apps.
            addToBlackList(file.getPath());
            seltavan.app.utility.Log.appStackTrace(e);
        }
    }

    @SuppressWarnings("unused")
    private void loadBitmapFromFile(File file)
    {
        displayBitmap(BitmapUtils.getResizedBitmapFromFile(Constants.BITMAP_MAX_DIMENSION, Constants.BITMAP_MAX_DIMENSION, file.getPath()));
    }

    private void displayBitmap(Bitmap bitmap)
    {
        ImageView imageView = getActivity().findViewById(R.id.media_view_image);
        imageView.setVisibility(View.VISIBLE);
        imageView.setImageBitmap(bitmap);
    }

    private void loadGifFromFile(File file)
    {
        // Glide receives an already decoded, size-capped Bitmap rather than the file, so the view
        // shows that single decoded frame.
        Bitmap bitmap = BitmapUtils.getResizedBitmapFromFile(Constants.BITMAP_MAX_DIMENSION, Constants.BITMAP_MAX_DIMENSION, file.getPath());
        ImageView imageView = getActivity().findViewById(R.id.media_view_image);
        Glide.with(getActivity())
                .load(bitmap)
                .into(imageView);

        imageView.setVisibility(View.VISIBLE);
    }

    /**
     * Loads a video from file. The video is started right away if playOnLoad is set.
     */
    private void loadVideo(final File file, boolean playOnLoad)
    {
        // Both listeners are attached before setVideoPath starts loading the file.
        aspectRatioVideo.setOnErrorListener(new MediaPlayer.OnErrorListener()
        {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra)
            {
                // A playback error shows a toast, blacklists the path and closes the screen.
                Toast.makeText(getActivity(), getString(R.string.unable_to_play_media), Toast.LENGTH_LONG).show();
                addToBlackList(file.getPath());
                closeActivity();
                return false;
            }
        });
        getActivity().findViewById(R.id.video_container).setVisibility(View.VISIBLE);
        aspectRatioVideo.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
        {
            @Override
            public void onPrepared(MediaPlayer mp)
            {
                // Passes the frame size reported by the prepared player to the view.
                aspectRatioVideo.setVideoSize(mp.getVideoWidth(), mp.getVideoHeight());
            }
        });

        aspectRatioVideo.setVideoPath(file.getPath());
        aspectRatioVideo.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Tapping the video toggles between play and pause.
                if (!aspectRatioVideo.isPlaying())
                {
                    aspectRatioVideo.start();
                }
                else
                {
                    aspectRatioVideo.pause();
                }
            }
        });

        if (playOnLoad)
        {
            aspectRatioVideo.start();
        }
    }

    /**
     * Loads audio from file. Shows an audio icon that toggles playback when tapped.
     */
    private void loadAudioFromFile(File file, boolean playOnLoad)
    {
        try
        {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setDataSource(getActivity(), Uri.parse(file.getAbsolutePath()));
            // prepare() is synchronous and runs on the main thread, so the file is ready before
            // start may be called.
            mediaPlayer.prepare();

            if (playOnLoad)
            {
                mediaPlayer.start();
            }
        }
        catch(Exception e)
        {
            // Any failure blacklists the path and closes the screen before the audio icon is set
            // up.
            seltavan.app.utility.Log.appStackTrace(e);
            Toast.makeText(getActivity(), getString(R.string.unable_to_play_media), Toast.LENGTH_LONG).show();
            addToBlackList(file.getPath());
            closeActivity();
            return;
        }

        ImageView imageView = getActivity().findViewById(R.id.media_view_image);
        imageView.setImageResource(R.drawable.view_audio_icon);
        imageView.setVisibility(View.VISIBLE);
        imageView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if(mediaPlayer.isPlaying())
                {
                    mediaPlayer.pause();
                }
                else
                {
                    mediaPlayer.start();
                }
            }
        });
    }

    @Override
    protected void onStart()
    {
        super.onStart();

        // Playback resumes when the activity becomes visible again only if it was playing when
        // the activity paused; a file opened without autoplay or paused by the user stays paused.
        if (playingWhenPaused && mediaPlayer != null && !mediaPlayer.isPlaying())
        {
            mediaPlayer.start();
        }

        if (playingWhenPaused && aspectRatioVideo != null && aspectRatioVideo.getVisibility() == View.VISIBLE && !aspectRatioVideo.isPlaying())
        {
            aspectRatioVideo.start();
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        // This must be computed before the pauses below; afterwards both players report not
        // playing, and the flag would always be false.
        playingWhenPaused = (mediaPlayer != null && mediaPlayer.isPlaying())
                || (aspectRatioVideo != null && aspectRatioVideo.getVisibility() == View.VISIBLE && aspectRatioVideo.isPlaying());

        if (mediaPlayer != null && mediaPlayer.isPlaying())
        {
            mediaPlayer.pause();
        }

        // This pauses a video that is playing, so it does not keep running in the background.
        if (aspectRatioVideo != null && aspectRatioVideo.getVisibility() == View.VISIBLE && aspectRatioVideo.isPlaying())
        {
            aspectRatioVideo.pause();
        }
    }

    @Override
    protected void onDestroy()
    {
        // The dialog is dismissed before the activity goes away, because a dialog still showing at
        // destroy time leaks its window.
        dismissProgressDialog();
        if (mediaPlayer != null)
        {
            mediaPlayer.release();
        }
        super.onDestroy();
    }

    @Override
    protected void onStop()
    {
        // The player is released here only if it is still playing, and later calls on a released
        // player fail; a paused player is kept for onStart and released in onDestroy.
        if (mediaPlayer != null && mediaPlayer.isPlaying())
        {
            mediaPlayer.stop();
            mediaPlayer.release();
        }

        // A visible video that is not playing, for example one just paused by onPause, has its
        // playback stopped here.
        if (aspectRatioVideo != null && aspectRatioVideo.getVisibility() == View.VISIBLE && !aspectRatioVideo.isPlaying())
        {
            aspectRatioVideo.stopPlayback();
        }

        super.onStop();
    }

    public void dismissProgressDialog()
    {
        if (progressDialogLoadFile != null && progressDialogLoadFile.isShowing())
        {
            progressDialogLoadFile.dismiss();
        }
    }

    /**
     * Gets the type of media that a specified file extension would represent.
     */
    private static TypeOfMedia getExtensionType(String extension)
    {
        // The extension must not be null, since it is lower-cased first; "JPG" and "jpg" both map
        // to IMAGE.
        extension = extension.toLowerCase();

        // The sets are checked in order and the first match wins; no extension appears in two
        // sets, so the order does not change any result.
        HashSet<String> imageExtensionsSet = new HashSet<>();
        Collections.addAll(imageExtensionsSet, new String[]{"jpg", "png", "jpeg", "gif", "bmp", "webp"});
        if(imageExtensionsSet.contains(extension))
        {
            return TypeOfMedia.IMAGE;
        }

        HashSet<String> audioExtensionsSet = new HashSet<>();
        Collections.addAll(audioExtensionsSet, new String[]{"m4a", "aac", "flac", "xmf", "mxmf", "rtttl", "rtx", "ota", "imy", "ogg", "wav", "mp3", "oga", "webma"});
        if(audioExtensionsSet.contains(extension))
        {
            return TypeOfMedia.AUDIO;
        }

        HashSet<String> videoExtensionsSet = new HashSet<>();
        Collections.addAll(videoExtensionsSet, new String[]{"3gp", "mp4", "webm", "mkv", "webmv", "m4v"});
        if(videoExtensionsSet.contains(extension))
        {
            return TypeOfMedia.VIDEO;
        }

        HashSet<String> unsupportedVideoExtensionsSet = new HashSet<>();
        Collections.addAll(unsupportedVideoExtensionsSet, new String[]{"wmv", "mov", "swf", "flv", "ogv"});
        if(unsupportedVideoExtensionsSet.contains(extension))
        {
            return TypeOfMedia.UNSUPPORTED_VIDEO;
        }

        HashSet<String> textExtensionsSet = new HashSet<>();
        Collections.addAll(textExtensionsSet, new String[]{"txt"});
        if(textExtensionsSet.contains(extension))
        {
            return TypeOfMedia.TEXT;
        }

        // Anything unmatched, e.g. "pdf", is logged and reported as INVALID.
        seltavan.app.utility.Log.appDev("Cannot support extension: " + extension);
        return TypeOfMedia.INVALID;
    }

    /**
     * Checks if a file path is on the blacklist for this activity
     */
    public static boolean isOnBlackList(String filePath)
    {
        // The list is read from ModelCache on each call, and paths match only as exact,
        // case-sensitive strings, so the same file reached by a different path is not found.
        MediaBlackList currentBlackList = getBlackList();

        for(MediaBlackList.MediaItem mediaItem : currentBlackList.getItems())
        {
            if(mediaItem.getName().equals(filePath))
            {
                return true;
            }
        }

        return false;
    }

    /**
     * Adds file to blacklist so that it does not get tried to open in this activity again
     * for example if the file could not be played in this activity due to errors.
     */
    private static void addToBlackList(String filePath)
    {
        // Read, add, save: the whole list is written back under KEY_BLACK_LIST.
        MediaBlackList currentBlackList = getBlackList();
        currentBlackList.addItem(filePath);
        ModelCache.getInstance().saveModel(KEY_BLACK_LIST, currentBlackList, MediaBlackList.class);

        seltavan.app.utility.Log.appDev("Added file to blacklist, " + filePath);
    }

    private static MediaBlackList getBlackList()
    {
        MediaBlackList blackList = ModelCache.getInstance().getModel(KEY_BLACK_LIST, MediaBlackList.class);

        // A missing list becomes an empty one, which is stored only once an item is added.
        if(blackList == null)
        {
            blackList = new MediaBlackList();
        }

        return blackList;
    }

    public static boolean canDisplayExtension(String extension)
    {
        // Also true for UNSUPPORTED_VIDEO, e.g. "mov", since only INVALID is excluded, even though
        // such files are opened externally.
        return getExtensionType(extension) != TypeOfMedia.INVALID;
    }

    public static TypeOfMedia getMediaType(String extension)
    {
        return getExtensionType(extension);
    }

    private void closeActivity()
    {
        // Finishes without setting a result, unlike onBackPressed.
        finish();
    }
}
