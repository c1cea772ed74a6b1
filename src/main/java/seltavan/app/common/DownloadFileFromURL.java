package seltavan.app.common;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.widget.Toast;

import com.seltavan.R;

import seltavan.app.utility.Log;
import seltavan.app.utility.PermissionsController;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class DownloadFileFromURL extends AsyncTask<String, String, File>
{
    private ProgressDialog progressDialog;
    private final String fullPathWithFileName;
    private final String fileUrl;
    private Activity activity;
    private DownloadInterface downloadInterface;

    /**
     * @param progressDialog        A progress bar, if this is null no progress bar will be displayed.
     */
    public DownloadFileFromURL(final Activity activity, final String fullPathWithFileName, final String fileUrl, final DownloadInterface downloadInterface, final ProgressDialog progressDialog)
    {
        this.activity = activity;
        this.progressDialog = progressDialog;
        this.fileUrl = fileUrl;
        this.fullPathWithFileName = fullPathWithFileName;
        this.downloadInterface = downloadInterface;

        if(null != progressDialog && progressDialog.isShowing())
        {
            Log.appError("Progress dialog was still showing.");
        }

        PermissionsController.getInstance().checkAndRequestPermissions(activity, new PermissionsController.Permission[]{PermissionsController.Permission.WRITE_EXTERNAL_STORAGE}, new PermissionsController.SuccessOrFailureInterface()
        {
            @Override
            public void onDeclined()
            {
                downloadInterface.failed();
                Toast.makeText(activity, activity.getString(R.string.you_must_accept_permissions_to_access_this_feature), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onGranted()
            {
                if(null != progressDialog)
                {
                    progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
                    {
                        @Override
                        public void onCancel(DialogInterface dialogInterface)
                        {
                            DownloadFileFromURL.this.cancel(true);
                        }
                    });

                    if(!progressDialog.isShowing())
                    {
                        progressDialog.show();
                    }
                }

                DownloadFileFromURL.this.execute("");
            }
        });
    }

    /**
     * Downloads the file at the given url to the given local path.
     * An existing file at that path is returned without downloading again.
     *
     * @param strings       Unused.
     * @return              Returns a file with the downloaded file path, or null on failure.
     */
    @Override
    protected File doInBackground(String... strings)
    {
        File result = null;
        File file = new File(this.fullPathWithFileName);
        int count;

        try
        {
            //Use existing file if it already exists
            if(file.exists())
            {
                Log.appDev("File exists as '" + file + "' no need to download again.");
                return file;
            }

            if(!file.isDirectory())
            {
                boolean success = file.makeDirectoryWithoutFileNameIncluded();
                if(!success)
                {
                    throw new IOException("Cannot make file directory of '" + file + "' cancelling download.");
                }
            }

            Log.appDev("Download file, url: " + fileUrl + ". To: " + file.getPath());
            URL url = new URL(fileUrl);
            URLConnection conexion = url.openConnection();
            conexion.connect();

            // lenghtOfFile is used for calculating download progressBar
            int lenghtOfFile = conexion.getContentLength();

            // Output stream to write file
            OutputStream output = new FileOutputStream(file);
            // input stream to read file - with 8k buffer
            InputStream input = new BufferedInputStream(url.openStream(), 8192);

            byte data[] = new byte[1024];

            long total = 0;

            while ((count = input.read(data)) != -1)
            {
                total += count;
                // publishing the progress, when the server gave the length....
                // After this onProgressUpdate will be called
                if (lenghtOfFile > 0)
                {
                    publishProgress("" + (int) ((total * 100) / lenghtOfFile));
                }
                // writing data to file
                output.write(data, 0, count);

                if(isCancelled())
                {
                    deleteFile(file);
                    file = null;
                    break;
                }
            }

            // flushing output
            output.flush();

            // closing streams
            output.close();
            input.close();

            result = file;
        }
        catch(Exception e)
        {
            Log.appError("Failed to download or create file from url: " + fileUrl + ", message: " + e.getMessage());
            Log.appStackTrace(e);
            deleteFile(file);
        }

        return result;
    }

    private void deleteFile(File file)
    {
        if (file.exists())
        {
            if (file.delete())
            {
                Log.appError("Deleted file '" + file.getPath() + "' because of error/cancelled.");
            }
        }
    }

    /**
     * onPostExecute and onCancelled are mutually exclusive.
     */
    @Override
    protected void onCancelled(File file)
    {
        super.onCancelled(file);
        Log.appDev("Task was cancelled");
        downloadInterface.failed();
    }

    /**
     * Updating progress bar
     * */
    @Override
    protected void onProgressUpdate(String... progress)
    {
        // setting progress percentage
        downloadInterface.onProgress(Integer.parseInt(progress[0]));
        if(null != progressDialog)
        {
            progressDialog.setProgress(Integer.parseInt(progress[0]));
        }
    }

    /**
     * After completing background task
     * Dismiss the progress dialog
     * @param file         The file that was downloaded, or null if the file fails to download.
     * **/
    @Override
    protected void onPostExecute(File file)
    {
        if(activity.isDestroyed())
        {
            return;
        }

        if(null != progressDialog && progressDialog.isShowing())
        {
            progressDialog.dismiss();
        }

        if(null == file)
        {
            downloadInterface.failed();
            Toast.makeText(activity, activity.getString(R.string.failed_to_download_file), Toast.LENGTH_LONG).show();
            return;
        }

        Log.appDev("Got file, path: " + file.getPath());

        downloadInterface.success(file);
    }

    public static abstract class DownloadInterface
    {
        public void onProgress(int progressPercent)
        {
            //Do nothing
        }

        public void failed()
        {
            //Do nothing
        }

        public void success(File file)
        {
            //Do nothing
        }
    }
}
