/*
 * Shows an info dialog whose image is read from app-private storage, and starts a background
 * download when that image is missing. The image is read off the main thread and the dialog is
 * shown from onPostExecute. A missed image is fetched only on Wi-Fi and saved under the same file
 * name, so the dialog can appear on a later call. The shared `downloading` flag stops a second
 * download from starting while one is in progress. One static instance is bound to one fragment;
 * init drops the old instance and binds a new one. Show, dismiss and download steps are sent as UI
 * tracking events under a single label.
 */
package in.dortarix.godel.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import in.dortarix.godel.R;
import in.dortarix.godel.analytics.Event;
import in.dortarix.godel.analytics.GodelTracker;
import in.dortarix.godel.core.RestClient;
import in.dortarix.godel.ui.DortarixBrowserFragment;
import in.dortarix.godel.util.FileUtil;
import in.dortarix.godel.util.DortarixLogger;
import in.dortarix.godel.util.SessionInfo;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class DortarixSafeDialogManager{
    private final DortarixBrowserFragment fragment;
    private Dialog dialog;
    /**
     * Set to true by ImageDownloader just before its network call and reset to false in its
     * onPostExecute, which runs on the main thread.
     */
    private boolean downloading = false;
    private static final String TAG = DortarixSafeDialogManager.class.getName();
    public static final String DORTARIX_SECURE_LOGO_DIALOG_LABEL = "dortarix_secure_logo_dialog";
    /**
     * Holds the fragment given to the first getInstance call after the field was last cleared.
     */
    private static DortarixSafeDialogManager instance ;


    private DortarixSafeDialogManager(DortarixBrowserFragment fragment) {
        this.fragment = fragment;
    }
    /**
     * Clearing the field first makes the given fragment replace the old one, because getInstance
     * ignores its argument when an instance already exists.
     */
    public static void init(DortarixBrowserFragment fragment) {
        instance=null;
        getInstance(fragment);
    }

    /**
     * Clears only the static reference; any caller still holding this object can keep using it.
     */
    public void resetSingleton() {
        instance = null ;
    }

    /**
     * The class lock ensures that concurrent first calls create only one instance.
     */
    public static DortarixSafeDialogManager getInstance(DortarixBrowserFragment fragment){
        synchronized (DortarixSafeDialogManager.class) {
            if (instance == null) {
                instance = new DortarixSafeDialogManager(fragment);
            }
            return instance;
        }
    }
    public void showDortarixSecureDialog() {
        // The cast requires the root of the dortarix_secure_info layout to be an ImageView.
        final ImageView imageView = (ImageView) inflateLayout(R.layout.dortarix_secure_info);
        AsyncTask loadImage =  new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] objects) {
                return loadBitmapInBackground((Void []) objects);
            }
            @Override
            protected void onPostExecute(Object o) {
                Bitmap bitmap = (Bitmap)o;
                showBitmap(bitmap);

            }
            protected Bitmap loadBitmapInBackground(Void... params) {
                // Passing false reads from internal storage, under the same file name that
                // ImageDownloader saves to.
                Bitmap bitmap = loadBitmap(fragment.getAttachedActivity(), "dortarix_info_dialog.png", false);
                // On a first call with no saved file, this returns null, so no dialog is shown
                // now; the download only prepares the image for a later call.
                if (bitmap == null && !downloading) {
                    // downloadImage reads only the first element of this array.
                    new ImageDownloader(fragment.getAttachedActivity()).execute(new String[]{"https://assets.example/imageResources/info/info_dialog.png", null, null});
                }
                return bitmap;
            }

            protected void showBitmap(Bitmap bitmap) {
                try {
                    // Skips showing when the image could not be loaded or the fragment has no
                    // attached activity.
                    if (bitmap != null && imageView != null && fragment.getAttachedActivity() != null) {
                        imageView.setImageBitmap(bitmap);
                        showDialog(imageView);
                    }
                } catch (WindowManager.BadTokenException ex) {
                    DortarixLogger.trackAndLogException(TAG, "Activity was killed while showing Dialog", ex);
                } catch (Exception e) {
                    DortarixLogger.trackAndLogException(TAG, "Exception while showing Dortarix secure Dialog", e);
                }
            }
        };
        loadImage.execute(new Void[0]);
    }
    /**
     * Returns null when no bytes are found or the bytes can't be decoded; any exception is logged
     * and also gives null.
     */
    private Bitmap loadBitmap(Context context, String fileName, boolean assetFile) {
        Bitmap bitmap = null;
        try {
            byte[] imageBytes;
            if(assetFile) {
                imageBytes = FileUtil.getAssetFileAsByte(fileName, context);
            } else {
                imageBytes = FileUtil.getInternalStorageFileAsByte(fileName, context);
            }
            if (imageBytes != null) {
                bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
            }
        } catch (RuntimeException e) {
            DortarixLogger.trackAndLogException(TAG, "Exception while loading bitmap file", e);
        } catch (Exception e) {
            DortarixLogger.trackAndLogException(TAG, "Exception while loading bitmap file", e);
        }
        return bitmap;
    }
    private View inflateLayout(int layoutId) {
        return LayoutInflater.from(fragment.getAttachedActivity()).inflate(layoutId, null);
    }

    /**
     * The passed view is used only when a new dialog is built; while a dialog is kept, later calls
     * show the view it already holds.
     */
    private void showDialog(View secureInfoView) {
        if(dialog == null) {
            dialog = new Dialog(fragment.getAttachedActivity());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCanceledOnTouchOutside(true);
            dialog.setContentView(secureInfoView);
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    // Clearing the field on cancel makes the next show build a new dialog from the
                    // activity attached at that time.
                    DortarixSafeDialogManager.this.dialog = null;
                }
            });
        }
        // Shows only when the dialog is hidden and the fragment reports a current fragment; the
        // event value is "showing_at_" followed by that fragment's simple class name.
        if(dialog != null && !dialog.isShowing() && fragment.getCurrentFragment()!= null) {
            trackEvent("showing_at_"+ fragment.getCurrentFragment().getClass().getSimpleName());

            dialog.show();
        } else {
            trackEvent("No fragment visible. Not showing dialog");
        }
    }

    public void dismissDortarixSafeDialog() {
        if (dialog != null && dialog.isShowing()) {
            // cancel is used so that the cancel listener runs and clears the stored dialog.
            dialog.cancel();
            DortarixLogger.d(TAG, "Dismissing dortarix safe dialog");
            trackEvent("dismiss");
        }
    }

    /**
     * Tracker failures are logged and not rethrown, so dialog and download steps continue.
     */
    private void trackEvent(String action) {
        try{
            Event event = new Event().setLabel(DORTARIX_SECURE_LOGO_DIALOG_LABEL).setValue(action).setCategory(Event.Category.UI);
            GodelTracker.getInstance().trackEvent(event);
        } catch (Exception e) {
            DortarixLogger.trackAndLogException(TAG, "Exception while sending dortarix safe dialog event", e);
        }
    }

    class ImageDownloader extends AsyncTask {
        private final String tag = ImageDownloader.class.getName();
        private Context context;

        @Override
        protected Object doInBackground(Object[] objects) {
            return downloadImage((String[]) objects);
        }

        @Override
        protected void onPostExecute(Object o) {
            resetDownloading((Void)o);
        }

        private ImageDownloader(Context context) {
            this.context = context;
        }

        protected Void downloadImage(String... urlArray) {
            try {
                // When the network type is anything other than "wifi", nothing is fetched and the
                // flag stays false.
                if (SessionInfo.getInstance().networkInfo(context).equals("wifi")){
                    trackEvent("downloading_image");
                    downloading = true;
                    byte[] response = RestClient.get(urlArray[0]);
                    // A null response, or bytes that decodeByteArray can't decode (it then returns
                    // null), leads to a RuntimeException caught below, so no file is saved.
                    Bitmap image = BitmapFactory.decodeByteArray(response, 0, response.length);
                    trackEvent("downloaded_image");
                    saveBitmap(context, image, "dortarix_info_dialog.png");
                }
            } catch (RuntimeException e) {
                DortarixLogger.trackAndLogException(tag, "Error Downloading Image ", e);
            }
            // Always returns null; onPostExecute clears the flag whether or not the download
            // succeeded.
            return null;
        }

        protected void resetDownloading(Void o) {
            downloading = false;
        }

        private void saveBitmap(Context context, Bitmap image, String name) {
            try {
                // getDir creates the private "dortarix" directory if it is missing; an existing
                // file of the same name is overwritten.
                File imagePath = new File(context.getDir("dortarix", Context.MODE_PRIVATE), name);
                FileOutputStream fileOutputStream = new FileOutputStream(imagePath);
                // PNG is lossless, so the quality value of 100 has no effect on the output.
                image.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
                fileOutputStream.close();
                trackEvent("saved_image");
            } catch (FileNotFoundException e) {
                DortarixLogger.trackAndLogException(tag, "File not found ", e);
            } catch (IOException e) {
                DortarixLogger.trackAndLogException(tag, "IO exception ", e);
            }
        }
    }
}
