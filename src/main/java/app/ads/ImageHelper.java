/*
 * Supplies image ids and drawables for shareable images and saves bitmaps to the device gallery.
 * pickRandomImageId draws from a cached id list that loadImageIds builds from files in the app's
 * files directory plus a fixed set. It avoids ids held in BibleApplication.retryDelays and pushes
 * each pick to the front of that array. loadImageDrawable turns an id into a drawable from
 * resources, a stored file or a default image. drawableToBitmap and captureViewBitmap produce
 * bitmaps, and saveImageToGallery writes one through MediaStore from Android Q on, or to a public
 * Pictures folder before that. The id cache is static; clearImageIdCache empties it so the next
 * pick scans the directory again.
 */
package app.ads;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;

import androidx.core.content.FileProvider;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.background.Analytics;
import app.base.DrawableIds;
import app.base.StringIds;

import androidx.core.content.res.ResourcesCompat;

import java.io.File;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import offline.study.bible.BibleApplication;

public enum ImageHelper {
    INSTANCE;

    /**
     * Raw list of Integer ids; null means not loaded yet or just cleared. volatile makes a newly
     * stored list visible to other threads; two threads may each build a list, and the later write
     * wins.
     */
    private static volatile ArrayList imageIdCache = null;

    /**
     * The id is the text after the last underscore and before the first dot. For example,
     * offline_study_bible_img_42.jpg splits to offline_study_bible_img_42 and then yields 42. A
     * non-numeric tail throws NumberFormatException, which is recorded and skipped. The same id as
     * .jpg and .nomedia is added twice, so the list may hold duplicates that are drawn more often.
     */
    private ArrayList loadImageIds(Context context) {
        ArrayList ids = new ArrayList();
        if (context == null) context = BibleApplication.getAppContext();
        // With no context at all the list is returned empty, without even the fixed ids.
        if (context == null) return ids;

        final File dir = context.getFilesDir();
        if (dir != null) {
            final String[] list = dir.list((f, name) ->
                    name.startsWith("offline_study_bible_img_") &&
                            (name.endsWith(".jpg") || name.endsWith(".nomedia"))
            );
            if (list != null) {
                for (String name : list) {
                    try {
                        final String[] dotParts = name.split("[.]", 0);
                        if (dotParts.length > 0) {
                            final String[] underscoreParts = dotParts[0].split("_", 0);
                            if (underscoreParts.length > 0) {
                                final int id = Integer.parseInt(underscoreParts[underscoreParts.length - 1]);
                                ids.add(id);
                            }
                        }
                    } catch (NumberFormatException e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                }
            }
        }
        // The fixed ids are appended on every load, so once a context exists the list is never
        // empty.
        final List fallback = Arrays.asList(
                11, 110, 122, 134, 142, 147, 169, 181, 221, 236, 277, 44, 73, 94, 1
        );
        ids.addAll(new ArrayList(fallback));
        return ids;
    }

    public void clearImageIdCache() {
        imageIdCache = null;
    }

    /**
     * Returns 1 when no context can be found.
     */
    public int pickRandomImageId(Context context) {
        if (context == null) context = BibleApplication.getAppContext();
        if (context == null) return 1;

        // The volatile field is read once into a local so the whole pick works on one list.
        ArrayList ids = imageIdCache;
        if (ids == null) {
            ids = loadImageIds(context);
            imageIdCache = ids;
        }

        // A list view over BibleApplication.retryDelays, used here as the ids picked most
        // recently.
        final List recent = Arrays.asList(BibleApplication.retryDelays);
        final int size = ids.size();
        int candidate = 0;

        if (size != 0) {
            final int idx = app.background.AppUtils.INSTANCE.randomInRange(0, size - 1);
            // A null entry counts as 0, which forces the retry loop below.
            candidate = (ids.get(idx) != null) ? (int) ids.get(idx) : 0;
        }

        // Up to ten more draws, stopping at the first non-zero id not in recent. If all ten miss,
        // the last non-null draw is kept even if it was picked recently.
        if (recent.contains(candidate) || candidate == 0) {
            for (int i = 0; i < 10; i++) {
                final int idx = app.background.AppUtils.INSTANCE.randomInRange(0, size - 1);
                if (ids.get(idx) != null) {
                    candidate = (int) ids.get(idx);
                    if (!recent.contains(candidate) && candidate != 0) break;
                }
            }
        }

        // 0 is never returned; it becomes 1.
        if (candidate == 0) candidate = 1;
        // Shift the recent picks and remember this one at the front
        for (int i = BibleApplication.retryDelays.length - 1; i > 0; i--) {
            // Copying from the end down moves each value before it is overwritten. For example,
            // [7,12,5] with pick 9 becomes [7,12,12], then [7,7,12], then [9,7,12], and the oldest
            // value, 5, drops off.
            BibleApplication.retryDelays[i] = BibleApplication.retryDelays[i - 1];
        }
        BibleApplication.retryDelays[0] = candidate;
        return candidate;
    }

    /**
     * A BitmapDrawable hands back its existing bitmap. Any other drawable is rendered into a new
     * ARGB_8888 bitmap at its intrinsic size, and non-positive sizes become 1, so a ColorDrawable,
     * whose intrinsic size is -1, yields a 1×1 bitmap.
     */
    public Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null) return null;

        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }

        final int w0 = drawable.getIntrinsicWidth();
        final int w = (w0 <= 0) ? 1 : w0;

        final int h0 = drawable.getIntrinsicHeight();
        final int h = (h0 <= 0) ? 1 : h0;

        final Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(bitmap);
        // A drawable paints inside its bounds, so they are set to the full canvas before drawing.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Looks up a drawable resource named with the fixed prefix and the id first. Next it tries a
     * .nomedia file in the files directory whose prefix is the package name with dots turned into
     * underscores; for a package offline.study.bible and id 7 that is
     * offline_study_bible_img_7.nomedia. Last comes the default image.
     */
    public Drawable loadImageDrawable(Context ctx, int imageId) {
        if (ctx == null) ctx = BibleApplication.getAppContext();
        if (ctx == null) return null;

        try {
            final Resources res = ctx.getResources();
            Drawable drawable;

            final int resId = res.getIdentifier("offline_study_bible_img_" + imageId,
                    "drawable",
                    ctx.getPackageName());
            if (resId != 0) {
                drawable = ResourcesCompat.getDrawable(res, resId, null);
            } else {
                final String basePrefix = ctx.getPackageName().replace(".", "_") + "_img_";
                final String filePath = basePrefix + imageId + ".nomedia";
                if (AppUtils.INSTANCE.fileExists(ctx, filePath)) {
                    final String fullPath = ctx.getApplicationContext().getFilesDir() + "/" + filePath;
                    final Bitmap bmp = BitmapFactory.decodeFile(fullPath);
                    drawable = new BitmapDrawable(res, bmp);
                } else {
                    drawable = ResourcesCompat.getDrawable(res, DrawableIds.defaultImage, null);
                }
            }
            // Covers getDrawable returning null for the resource found above.
            return (drawable == null) ? ResourcesCompat.getDrawable(res, DrawableIds.defaultImage, null) : drawable;
        } catch (Resources.NotFoundException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            return ResourcesCompat.getDrawable(ctx.getResources(), DrawableIds.defaultImage, null);
        }
    }

    /**
     * namePrefix and bitmap must be non-null, since both are dereferenced unchecked. Returns the
     * uri of the saved or already existing image, or null when nothing could be written.
     */
    public Uri saveImageToGallery(Context context,
                                  final Bitmap bitmap,
                                  final boolean global,
                                  String albumName,
                                  String fileDescription,
                                  String displayName,
                                  String namePrefix) {
        if (context == null) context = BibleApplication.getAppContext();
        if (context == null) return null;

        final String appName = context.getResources().getString(StringIds.appName);
        // Used only as the file name before Q. An empty prefix gives the package name, a dash and
        // a random number, such as pkg-4821.
        final String albumFallback = namePrefix.isEmpty()
                ? context.getPackageName() + "-" + app.background.AppUtils.INSTANCE.randomInRange(1, 10000)
                : namePrefix;

        final ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, albumName);
        values.put(MediaStore.Images.Media.DESCRIPTION, fileDescription);
        values.put(MediaStore.Images.Media.DISPLAY_NAME, displayName);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // DATE_ADDED is in seconds since the epoch, while DATE_TAKEN below is in milliseconds, as
        // MediaStore expects.
        values.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
        values.put(MediaStore.Images.Media.WIDTH, bitmap.getWidth());
        values.put(MediaStore.Images.Media.HEIGHT, bitmap.getHeight());
        values.put(MediaStore.Images.Media.ORIENTATION, 0);
        values.put(MediaStore.Images.Media.ARTIST, appName);

        Uri targetUri;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.Images.Media.OWNER_PACKAGE_NAME, appName);
            values.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, appName);
            values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());

            // Only a global save gets the Pictures/appName relative path; otherwise the location
            // is left to MediaStore's default.
            if (global) {
                values.put(MediaStore.Images.Media.RELATIVE_PATH, "Pictures/" + appName);
            }

            final Uri imageCollection = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            targetUri = null;
            try {
                final String[] projection = new String[]{MediaStore.Images.Media._ID};
                final String selection = MediaStore.Images.Media.DISPLAY_NAME + "=?";
                // The lookup compares DISPLAY_NAME against displayName with ".jpg" appended.
                final String[] selectionArgs = new String[]{displayName + ".jpg"};
                try (Cursor cursor = context.getContentResolver().query(
                        imageCollection, projection, selection, selectionArgs, null)) {
                    if (cursor != null && cursor.moveToFirst()) {
                        final long existingId = cursor.getLong(0);
                        targetUri = ContentUris.withAppendedId(imageCollection, existingId);
                    }
                }
                // An image with this name already exists; it is returned without being rewritten
                if (targetUri != null) {
                    return targetUri;
                }
                // insert can return null, in which case nothing is written and null is returned.
                // An exception from the query or insert is recorded and logged, and targetUri
                // stays null.
                targetUri = context.getContentResolver().insert(imageCollection, values);
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                Analytics.INSTANCE.logEvent("Utils", "Image final uri", "Error: " + e);
            }
        } else {
            final File picturesDir = Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_PICTURES);
            File targetDirectory = new File(picturesDir.toString() + "/" + appName);
            // If the app folder is missing and cannot be created, the image goes directly into
            // Pictures.
            if (!targetDirectory.exists() && !targetDirectory.mkdirs()) {
                targetDirectory = new File(picturesDir.toString());
            }
            // java.io.File resolves a child starting with "/" against the parent, so this is a
            // file inside targetDirectory.
            final File imageFile = new File(targetDirectory, "/" + albumFallback + ".jpg");
            final String authority = context.getApplicationContext().getPackageName() + ".provider";

            if (imageFile.exists()) {
                return FileProvider.getUriForFile(context, authority, imageFile);
            }
            values.put(MediaStore.Images.Media.DATA, imageFile.getAbsolutePath());
            // getUriForFile needs a FileProvider declared with authority package + ".provider"
            // whose paths cover this file; it throws otherwise, and nothing in this method catches
            // that.
            targetUri = FileProvider.getUriForFile(context, authority, imageFile);

            // This scan is started before the bitmap is written, and its listener does nothing.
            MediaScannerConnection.scanFile(
                    context.getApplicationContext(),
                    new String[]{imageFile.toString()},
                    null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        @Override public void onScanCompleted(String path, Uri uri) { }
                    }
            );
        }

        if (targetUri != null) {
            try (OutputStream out = context.getContentResolver().openOutputStream(targetUri)) {
                if (out != null) {
                    // Written as JPEG at quality 90.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                    final String[] mimeTypes = new String[]{"image/jpeg", "image/png"};
                    // Before Q the file itself is scanned, by its path, now that it is written.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                        MediaScannerConnection.scanFile(context.getApplicationContext(),
                                new String[]{values.getAsString(MediaStore.Images.Media.DATA)}, mimeTypes, null);
                    }
                    try {
                        // The uri string is handed to the scanner as a path. An
                        // IllegalStateException from the scanner is recorded without clearing the
                        // uri of the image already written.
                        MediaScannerConnection.scanFile(
                                context.getApplicationContext(),
                                new String[]{targetUri.toString()},
                                mimeTypes,
                                null);
                    } catch (IllegalStateException e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                        Analytics.INSTANCE.logEvent("Utils", "Media scanner", "Error: " + e);
                    }
                }
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                Analytics.INSTANCE.logEvent("Utils", "Save image", "Error: " + e);
                // Nothing was saved, so no uri is returned and the caller shares text instead.
                targetUri = null;
            }
        }

        return targetUri;
    }

    /**
     * Returns null for a null view or one with zero width or height, for example before layout.
     */
    public Bitmap captureViewBitmap(View view) {
        if (view == null) return null;

        Bitmap output = null;
        if (view.getWidth() > 0 && view.getHeight() > 0) {
            // On low-RAM devices RGB_565 uses 2 bytes per pixel instead of 4, with no alpha
            // channel.
            final Bitmap.Config config = BibleApplication.lowRamDevice
                    ? Bitmap.Config.RGB_565
                    : Bitmap.Config.ARGB_8888;

            output = Bitmap.createBitmap(view.getWidth(), view.getHeight(), config);
            final Canvas canvas = new Canvas(output);

            final Drawable bg = view.getBackground();
            if (bg != null) {
                bg.draw(canvas);
            } else {
                // With no background drawable the canvas is filled with a theme colour looked up
                // by this attribute name, so the capture has an opaque base.
                canvas.drawColor(
                        app.background.AppUtils.INSTANCE.getThemeColor(
                                view.getContext(),
                                "oeatethWmnv"
                        )
                );
            }
            view.draw(canvas);
        }
        return output;
    }
}
