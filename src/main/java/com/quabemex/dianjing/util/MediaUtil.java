/*
 * Media and download helpers. captureImage and pickImage start camera or gallery activities, and
 * the result comes back in the caller's onActivityResult under REQUEST_CODE_CAPTURE or
 * REQUEST_CODE_PICK. getOutputMediaFileUri supplies the camera's target file, and getFileFromUri
 * turns a returned Uri into an existing File. scaleBitmap and rotateBitmap build new bitmaps and
 * may recycle their input, and saveBitmap always recycles the bitmap it writes, so callers must
 * not reuse bitmaps passed in. downloadUpdate tracks active urls in the static downloadingUrls map
 * and stores each finished file's MD5 in PreferenceStore under its file name, so a matching local
 * copy is opened without downloading again.
 */
package com.quabemex.dianjing.util;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;

import com.quabemex.dianjing.AppContext;
import com.quabemex.dianjing.R;
import com.quabemex.dianjing.FileNameUtil;
import com.quabemex.dianjing.ui.customview.NotificationView;
import com.quabemex.dianjing.util.download.DownloadPaths;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class MediaUtil {

    /**
     * The caller's onActivityResult must match this code to recognise a gallery pick.
     */
    public static final int REQUEST_CODE_PICK = 8;

    public static final int REQUEST_CODE_CAPTURE = 10; // capture new image

    public static final int TYPE_IMAGE = 1;
    public static final int TYPE_VIDEO = 2;


    /**
     * fileUri is where the camera app writes the full-size image. The method returns false when
     * starting the activity throws, for example when no camera app can handle the intent.
     */
    public static boolean captureImage(Activity context, Uri fileUri) {
        // create new Intent
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        try {
            context.startActivityForResult(intent, REQUEST_CODE_CAPTURE);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Returns false when no activity can be started for an image pick.
     */
    public static boolean pickImage(Activity context) {
        // create new Intent
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_PICK);
        intent.setType("image/*");
        try {
            context.startActivityForResult(intent, REQUEST_CODE_PICK);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Null when the storage directory could not be created.
     */
    public static Uri getOutputMediaFileUri() {
        File mediaFile = getOutputMediaFile(TYPE_IMAGE);
        return mediaFile == null ? null : Uri.fromFile(mediaFile);
    }

    /**
     * Files go under the public Pictures directory in "dianjing". Names carry a timestamp to the
     * second, so two calls in the same second give the same path. An unknown type returns null,
     * and nothing is created on disk except the directory.
     */
    public static File getOutputMediaFile(int type) {
        File mediaFile = null;

        File mediaStorageDir = new File(
                Environment
                        .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "dianjing");
        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {

                Log.d(TAG, "failed to create directory");
                return null;
            }
            // The ".nomedia" marker is written only when the directory is newly made, so it keeps
            // media scanners from indexing the folder; a failed create is only logged.
            File nomeia = new File(mediaStorageDir.getPath() + "/.nomedia");
            if (!nomeia.exists()) {
                try {
                    nomeia.createNewFile();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }

        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss")
                .format(new Date());
        if (type == TYPE_IMAGE) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator
                    + "IMG_" + timeStamp + ".jpg");
        } else if (type == TYPE_VIDEO) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator
                    + "VID_" + timeStamp + ".mp4");
        } else {
            return null;
        }


        return mediaFile;
    }


    /**
     * A "file" Uri maps directly to its path, and a "content" Uri is resolved through the
     * MediaStore DATA column of its first row. Any other scheme gives null, and a resolved path
     * that does not exist on disk also gives null.
     */
    public static File getFileFromUri(Context context, Uri contentUri) {
        if (contentUri == null) {
            return null;
        }
        String scheme = contentUri.getScheme();
        File file = null;
        if ("file".equals(scheme)) {
            file = new File(contentUri.getPath());
        } else if ("content".equals(scheme)) {
            String[] proj = {MediaStore.Images.Media.DATA};
            ContentResolver cr = context.getContentResolver();
            Cursor cursor = cr.query(contentUri, proj, null, null, null);
            if (cursor != null) {
                int actual_image_column_index = cursor
                        .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                cursor.moveToFirst();
                String img_path = cursor.getString(actual_image_column_index);
                cursor.close();

                if (img_path != null) {
                    file = new File(img_path);
                }
            }
        }
        if (file != null && !file.exists()) {
            file = null;
        }
        return file;
    }

    /**
     * Only the three pure rotation orientations map to degrees. A missing tag, a flipped
     * orientation or an IOException all yield 0.
     */
    public static int getImageRotation(String path) {
        int degree = 0;
        try {
            ExifInterface exifInterface = new ExifInterface(path);
            int orientation = exifInterface.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90: // rotate from
                    // portrait to
                    // landscape
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return degree;
    }

    /**
     * Returns a new rotated bitmap and recycles the input whenever createBitmap produced a
     * different object, so the caller's reference becomes unusable.
     */
    public static Bitmap rotateBitmap(int angle, Bitmap bitmap) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        System.out.println("angle2=" + angle);
        Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0,
                bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        if (bitmap != null && resizedBitmap != bitmap && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        return resizedBitmap;
    }

    /**
     * Center-crops bitmapOrg into a new newWidth x newHeight bitmap. It scales by the larger ratio
     * so the frame is filled, then shifts to center the overflow. With a non-empty path and
     * bNeedRotate set, it also applies the EXIF rotation read from that file.
     */
    public static Bitmap scaleBitmap(String path, boolean bNeedRotate,
                                     Bitmap bitmapOrg, int newWidth, int newHeight) {
        int factor = 1;
        int width = bitmapOrg.getWidth();
        int height = bitmapOrg.getHeight();
        int destwidth = newWidth / factor;
        int destheight = newHeight / factor;

        Bitmap bitmap = Bitmap.createBitmap(destwidth, destheight,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas();
        canvas.setBitmap(bitmap);

        // A non-empty path means the source is treated as owned here and recycled after drawing;
        // without a path the caller keeps bitmapOrg.
        boolean isOrgCreate = false;
        if (!TextUtils.isEmpty(path))
            isOrgCreate = true;

        Matrix m = new Matrix();
        Paint paint = new Paint();
        paint.setAntiAlias(true);

        int degree = 0;
        if (bNeedRotate && !TextUtils.isEmpty(path)) {
            degree = getImageRotation(path);
            // For a quarter turn, the source's sides are swapped so the scale is computed against
            // the rotated shape.
            if ((degree == 90) || (degree == 270)) {
                int tmp = width;
                width = height;
                height = tmp;
            }

            if (degree != 0) {
                m.setRotate(degree);
            }
        }

        // Example: a 400x200 source into 100x100 gives ratios 0.25 and 0.5. The larger one, 0.5,
        // makes the image 200x100, which covers the frame and overflows horizontally.
        float scaleWidht = (float) destwidth / width;
        float scaleHeight = (float) destheight / height;
        float scale = Math.max(scaleWidht, scaleHeight);

        m.postScale(scale, scale, 0, 0);

        LogUtil.log(TAG,"scale:" + scale + "\t" + "degree:" + degree);

        // Equal ratios mean the aspect matches and nothing needs cropping. Otherwise the overflow
        // is halved; in the example (200-100)/2 = 50, negated to -50 when there is no rotation, so
        // 50 px are cut from each side.
        if (scaleWidht != scaleHeight) {
            float tmpw = width * scale;
            float tmph = height * scale;
            float offsetx = tmpw - destwidth;
            float offsety = tmph - destheight;
            if (offsetx != 0)
                offsetx = offsetx / 2;
            if (offsety != 0)
                offsety = offsety / 2;
            if (degree == 0) {
                offsetx = -offsetx;
                offsety = -offsety;
            }
            m.postTranslate(offsetx, offsety);
        }
        // Rotation is about the origin, which moves the image out of the frame; these translations
        // bring it back into the destination area.
        if (degree == 90) {
            m.postTranslate(destwidth, 0);
        } else if (degree == 270) {
            m.postTranslate(-destwidth, 0);
        } else if (degree == 180) {
            m.postTranslate(0, destheight);
        }

        LogUtil.log(TAG, m.toString());
        canvas.drawBitmap(bitmapOrg, m, paint);

        try {
            // canvas.setBitmap(null) detaches the result so the returned bitmap is no longer bound
            // to this canvas; exceptions here are ignored.
            if (isOrgCreate && bitmapOrg != null && !bitmapOrg.isRecycled())
                bitmapOrg.recycle();
            canvas.setBitmap(null);
        } catch (Exception e) {
        }

        return bitmap;
    }

    /**
     * A percentage outside 1..100 becomes 30, so 0 or 150 both save at quality 30. Any existing
     * file is deleted first, and true is returned only when compress, flush and close all
     * completed. The bitmap is recycled whether or not saving succeeded.
     */
    public static boolean saveBitmap(String path, Bitmap bit, int percentage) {

        boolean isSuccess = false;

        if (percentage <= 0 || percentage > 100)
            percentage = 30;

        File file = new File(path);
        if (file.exists())
            file.delete();

        try {
            file.createNewFile();
            FileOutputStream fOut = new FileOutputStream(file);
            bit.compress(Bitmap.CompressFormat.JPEG, percentage, fOut);
            fOut.flush();
            fOut.close();
            isSuccess = true;
        } catch (Exception e) {
        } catch (Throwable e) {
        }
        if (bit != null && !bit.isRecycled())
            bit.recycle();

        return isSuccess;
    }

    private static String TAG = "Tools";

    /**
     * Evaluated once when the class loads.
     */
    private static String APP_DIR = Environment.getExternalStorageDirectory()
            + "/dianjing/";

    /*
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    public static int dipToPx(Context context, int dipValue) {

        // The result is truncated toward zero: 10 dp at density 1.5 gives 15, and 3 dp at density
        // 0.75 gives 2.25, which becomes 2.
        Resources r = context.getResources();
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dipValue, r.getDisplayMetrics());
        return (int) px;
    }

    private static long lastClickTime;

    /**
     * Values stored in downloadingUrls; downloadUpdate writes only STATE_PROGRESS and removes the
     * entry on done or error.
     */
    public static String STATE_PROGRESS = "OnProgress";

    public static String STATE_DONE = "OnDownloadDone";

    public static String STATE_ERROR = "OnError";

    /**
     * Shared static map keyed by download url, used by downloadUpdate to skip a url that is
     * already reporting progress.
     */
    public static HashMap<String, String> downloadingUrls = new HashMap<String, String>();

    /**
     * Downloads the file at url and shows the progress in a notification.
     * A complete local copy whose hash matches the stored one is used directly.
     *
     * @param vnamestr 通知栏标题
     */
    public static void downloadUpdate(final Context context, @NonNull final String url, final String vnamestr) {
        LogUtil.log(TAG, "url:" + url);
        // A url counts as in progress only after its first onProgress call, because the entry is
        // put there rather than here.
        if (downloadingUrls.containsKey(url) && downloadingUrls.get(url).equals(STATE_PROGRESS)) {
            return;
        }


        final String rname = FileNameUtil.getFileName(url);
        final String rfilepath = DownloadPaths.downloadDir + File.separator + rname;

        final File mfile = new File(rfilepath);

        // The hash is stored under the file name only after a completed download. With the
        // "nofile" default, a file that has no stored hash is downloaded again rather than opened.
        if (mfile.exists() && mfile.isFile()) {
            String localmd5 = FileHashUtil.getFileMd5(rfilepath);
            String servicemd5 = PreferenceStore.getStringWithDefault(rname, "nofile");
            if (localmd5.equals(servicemd5)) {
                DownloadPaths.openDownloadedFile(context, url);
                return;
            }
        }

        // The notification uses R.string.app_name as its id, and onDone and onError cancel that
        // same id.
        final NotificationManager mNotificationManager = (NotificationManager) AppContext.instance.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        final Notification mNotification = new NotificationView(AppContext.instance,
                R.drawable.ic_launcher, "下载新版本", System.currentTimeMillis());
        // set the custom notification view
        mNotification.contentView.setImageViewResource(R.id.download_icon, R.drawable.ic_launcher);

        URL officeurl = null;
        try {
            officeurl = new URL(url);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        // The target path is rebuilt from the same file name, so it equals rfilepath, the path
        // later hashed in onDone.
        Downloader.download(new Downloader.DownloadListener2() {

            // Starting at -1 makes the first progress value only fill the views without posting.
            // From the second increase on, each notify shows the values set on the previous
            // increase: at 0 nothing is posted, and at 5 the 0% views are posted before being
            // updated to 5%.
            int lastProgress = -1;

            @Override
            public void onDone() {
                LogUtil.log(TAG, "OnDownloadDone");
                // The file is opened before its hash is stored, and the url entry is removed so a
                // later call is not blocked.
                mNotificationManager.cancel(R.string.app_name);
                if (downloadingUrls.containsKey(url)) {
                    downloadingUrls.remove(url);
                }

                DownloadPaths.openDownloadedFile(context, url);
                PreferenceStore.setString(rname, FileHashUtil.getFileMd5(rfilepath));

            }

            @Override
            public void onError(String filename, Exception exception,
                                           String error) {
                mNotificationManager.cancel(R.string.app_name);

                LogUtil.log(TAG, "OnError+++++++exception:" + exception.getMessage() + "     error:" + error);
                if (downloadingUrls.containsKey(url)) {
                    downloadingUrls.remove(url);
                }

            }

            @Override
            public void onProgress(Downloader.DownloadProgress downloadProgress) {
                LogUtil.log(TAG, "downloadProgress.currentFileProgress:" + downloadProgress.currentFileProgress);
                LogUtil.log(TAG, "number:" + lastProgress);
                // Only increasing progress values are handled, so repeated or lower values change
                // neither the map nor the notification.
                if (lastProgress < downloadProgress.currentFileProgress) {
                    downloadingUrls.put(url, STATE_PROGRESS);
                    if (lastProgress != -1) {
                        mNotification.contentView.setTextViewText(R.id.app_name, "" + vnamestr);
                        mNotificationManager.notify(R.string.app_name, mNotification);
                    }
                    lastProgress = downloadProgress.currentFileProgress;
                    mNotification.contentView.setProgressBar(R.id.progressBar, 100,
                            downloadProgress.currentFileProgress, false);
                    mNotification.contentView.setTextViewText(R.id.progressTv, "已下载" + downloadProgress.currentFileProgress + "%");
                }

            }

        }
                , officeurl, DownloadPaths.downloadDir + File.separator + FileNameUtil.getFileName(url));

    }

}
