/*
 * Serves the WebView of ReadActivity's loader. It reveals the page and adds ads once loading
 * reaches 100, and it answers the page's file inputs with a chooser that offers content pickers
 * plus a camera capture. The chooser is started with request code 1. The pending callback, the
 * camera path or the capture URI are left in fields of the activity, which must read them when the
 * result arrives. onShowFileChooser serves WebViews that call it, while the openFileChooser
 * overloads keep the older callback shape.
 */
package ninja.wpapp.wordpress;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.File;

import ninja.wpapp.shoppinglemanfr.R;

class LoadDataWebChromeClient extends WebChromeClient {
    final ReadActivity.LoadData loadData;
    final WebView webView;
    final ProgressBar progressBar;
    /**
     * Set on the first 100 percent progress report, so the reveal and the ad insertion run once
     * even if progress reaches 100 again.
     */
    boolean webviewIsLoaded = false;

    LoadDataWebChromeClient(ReadActivity.LoadData loadData_, WebView webView_, ProgressBar progressBar_)    {
        loadData = loadData_;
        webView = webView_;
        progressBar = progressBar_;
    }



    /**
     * Only builds a path; no file is written here. If external storage is mounted, the folder is a
     * subfolder of the public Pictures directory named by app_uri; otherwise it is the app cache
     * directory.
     */
    private File createImageFile() {
        File imageStorageDir;
        String state = Environment.getExternalStorageState();
        if(state.equals(Environment.MEDIA_MOUNTED))  {
            imageStorageDir = new File(
                    Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_PICTURES)
                    ,loadData.activity.json_activity.getString(R.string.app_uri));
        }   else {
            imageStorageDir = loadData.activity.json_activity.getCacheDir();
        }
        // Create the storage directory if it does not exist
        if (!imageStorageDir.exists()) {
            imageStorageDir.mkdirs();
        }

        // Create an image file name
        String mImageName = "IMG_" + String.valueOf(System.currentTimeMillis()) + ".jpg";
        return new File(imageStorageDir + File.separator + mImageName);
    }



    @SuppressWarnings("deprecation")
    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        if(newProgress == 100 && !webviewIsLoaded) {

            webviewIsLoaded = true;
            webView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);

            AdView adViewTop = new AdView(loadData.activity.json_activity);
            AdView adViewBottom = new AdView(loadData.activity.json_activity);

            String admob_t = loadData.activity.custom.GetPref("admob_t");
            String admob_b = loadData.activity.custom.GetPref("admob_b");

            // An empty preference means no ad unit for that slot. Each slot is handled on its own,
            // so one or both may appear, and both use MEDIUM_RECTANGLE.
            if(!admob_t.equals("") || !admob_b.equals(""))    {
                Log.e("load", "onetime");

                if(!admob_t.equals(""))  {
                    adViewTop.setAdSize(AdSize.MEDIUM_RECTANGLE);
                    adViewTop.setAdUnitId(admob_t);
                    adViewTop.loadAd(new AdRequest.Builder().build());
                    // The container is made visible and then receives the new ad view.
                    loadData.activity.findViewById(R.id.adView_top).setVisibility(View.VISIBLE);
                    ((LinearLayout) loadData.activity.findViewById(R.id.adView_top)).addView(adViewTop);
                }
                if(!admob_b.equals(""))  {
                    adViewBottom.setAdSize(AdSize.MEDIUM_RECTANGLE);
                    adViewBottom.setAdUnitId(admob_b);
                    adViewBottom.loadAd(new AdRequest.Builder().build());
                    loadData.activity.findViewById(R.id.adView_bottom).setVisibility(View.VISIBLE);
                    ((LinearLayout) loadData.activity.findViewById(R.id.adView_bottom)).addView(adViewBottom);
                }

            }

        }
    }


    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                     FileChooserParams fileChooserParams) {
        // Without write permission the chooser is not shown. A permission request is made, false
        // is returned and the callback is left unused.
        if (ContextCompat.checkSelfPermission(loadData.activity.json_activity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED)  {
            // A chooser callback still pending from before is answered with null, so its WebView
            // does not stay waiting, before the new callback replaces it.
            if (loadData.activity.mFilePathCallback != null) {
                loadData.activity.mFilePathCallback.onReceiveValue(null);
            }
            loadData.activity.mFilePathCallback = filePathCallback;

            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The output file is attached only when some app resolves the capture intent.
            if (takePictureIntent.resolveActivity(loadData.activity.getPackageManager()) != null) {
                // Create the File where the photo should go
                File photoFile = createImageFile();
                takePictureIntent.putExtra("PhotoPath", loadData.activity.mCameraPhotoPath);

                // Continue only if the File was successfully created
                if (photoFile != null) {
                    // The "file:"-prefixed path is kept on the activity for use once the chooser
                    // returns.
                    loadData.activity.mCameraPhotoPath = "file:" + photoFile.getAbsolutePath();
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                            Uri.fromFile(photoFile));
                } else {
                    takePictureIntent = null;
                }
            }

            // The main intent picks any openable content of any MIME type. The camera intent, when
            // present, is added as an extra initial choice.
            Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
            contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
            contentSelectionIntent.setType("*/*");

            Intent[] intentArray;
            if (takePictureIntent != null) {
                intentArray = new Intent[]{takePictureIntent};
            } else {
                intentArray = new Intent[0];
            }

            Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
            chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
            chooserIntent.putExtra(Intent.EXTRA_TITLE, loadData.activity.getString(R.string.image_chooser));
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);

            loadData.activity.startActivityForResult(chooserIntent, 1);

            // Returning true tells the WebView that the callback will be answered later.
            return true;
        }   else {
            loadData.activity.requestWritePermission();
            return false;
        }
    }

    /**
     * Overloads for the older openFileChooser callback shape. acceptType and capture are ignored,
     * and every overload ends in the two-argument form.
     */
    public void openFileChooser(ValueCallback uploadMsg) {
        openFileChooser(uploadMsg, "");
    }

    public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
        // Unlike onShowFileChooser, this path does not check write permission and always adds the
        // camera option.
        loadData.activity.mUploadMessage = uploadMsg;
        try {

            File imageStorageDir;
            String state = Environment.getExternalStorageState();
            if(state.equals(Environment.MEDIA_MOUNTED))  {
                imageStorageDir = new File(
                        Environment.getExternalStoragePublicDirectory(
                                Environment.DIRECTORY_PICTURES)
                        ,loadData.activity.json_activity.getString(R.string.app_uri));
            }   else {
                imageStorageDir = loadData.activity.json_activity.getCacheDir();
            }
            if (!imageStorageDir.exists()) {

                imageStorageDir.mkdirs();
            }

            // Create camera captured image file path and name
            File file = new File(imageStorageDir + File.separator + "IMG_"
                    + String.valueOf(System.currentTimeMillis())
                    + ".jpg");

            // The capture URI is kept on the activity so that the result for request code 1 can be
            // matched to the photo.
            loadData.activity.mCapturedImageURI = Uri.fromFile(file);

            // Camera capture image intent
            final Intent captureIntent = new Intent(
                    android.provider.MediaStore.ACTION_IMAGE_CAPTURE);

            captureIntent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, loadData.activity.mCapturedImageURI);

            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("*/*");

            // Create file chooser intent
            Intent chooserIntent = Intent.createChooser(i, loadData.activity.getString(R.string.image_chooser));

            // Set camera intent to file chooser
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS
                    , new Parcelable[] { captureIntent });

            // On select image call onActivityResult method of activity
            loadData.activity.startActivityForResult(chooserIntent, 1);

        } catch (Exception e) {
            // Any failure while building or starting the chooser is only shown as a toast, and
            // mUploadMessage has already been stored by then.
            Toast.makeText(loadData.activity.getBaseContext(),"Camera Exception:"+e, Toast.LENGTH_LONG).show();
        }
    }

    public void openFileChooser(ValueCallback uploadMsg, String acceptType, String capture) {
        openFileChooser(uploadMsg, acceptType);
    }

}
