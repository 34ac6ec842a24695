/*
 * Fetches a list of image codes from the server and downloads the matching images as private
 * files. doInBackground only queues a Volley POST for the list. The response is handled on a new
 * thread, which repairs the text encoding, parses the codes, drops those already present as
 * drawables or files, and queues at most one or two image downloads. Each bitmap is saved as a
 * JPEG on another new thread, and onPostExecute cancels the worker, so an instance runs only once.
 */
package app.background;

import android.content.Context;
import android.graphics.Bitmap;

import app.ads.ImageHelper;

import app.base.StringIds;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.StringRequest;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import offline.study.bible.BibleApplication;
import offline.study.bible.data.RealmManager;

import org.json.JSONException;
import org.json.JSONObject;

public class PushImageLoader extends BackgroundWorker {

    private final AppUtils fileHelper = AppUtils.INSTANCE;
    private final Analytics errorLogger = Analytics.INSTANCE;
    private final app.ads.AppUtils mediaHelper = app.ads.AppUtils.INSTANCE;
    private final Context context;
    /**
     * The queue is refreshed from BibleApplication.getRequestQueue before each use, and a null
     * queue means requests are simply not sent.
     */
    private static RequestQueue requestQueue;
    private final int maxImages;

    public PushImageLoader(Context context, boolean addOne) {
        this.context = context;
        this.maxImages = addOne ? 1 : 2;
    }

    // Requests the list of push images

    private void requestPushImages(Context context) {
        // With no context or no network nothing is requested, and onPostExecute still shuts the
        // worker down.
        if (context == null || !mediaHelper.isNetworkAvailable(context)) return;

        String url = context.getResources().getString(StringIds.BASE_URL) + "push/img/";
        Request request = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String res) {
                        // Volley calls this listener on the main thread, so parsing, which lists
                        // the files directory, runs on a new thread.
                        new Thread(() -> processResponse(res)).start();
                    }

                    private void processResponse(String res) {
                        try {
                            // Encoding as ISO-8859-1 turns each character back into its byte, and
                            // decoding as UTF-8 reads those bytes as UTF-8 text; for example, Ã©
                            // becomes %C3%A9 and then é.
                            String cleanedRes = URLEncoder.encode(res, "iso8859-1");
                            cleanedRes = URLDecoder.decode(cleanedRes, "UTF-8");
                            ArrayList<String> imageNames = parseImageList(context, cleanedRes);
                            enqueueImages(context,imageNames);
                        } catch (UnsupportedEncodingException e) {
                            errorLogger.logError("Save img", "Find img", "Error: " + e);
                            FirebaseCrashlytics.getInstance().recordException(e);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                FirebaseCrashlytics.getInstance().recordException(error);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("request", RealmManager.INSTANCE.getKeyCipher());
                params.put("from", context.getPackageName());
                return params;
            }
        };

        // With a backoff multiplier of 1, Volley doubles the timeout on each of the two retries
        // (20 s, 40 s, 80 s); the class tag lets queued requests be cancelled together.
        request.setRetryPolicy(new DefaultRetryPolicy(20000, 2, 1));
        request.setTag(PushImageLoader.class);
        request.setShouldCache(false);
        requestQueue = BibleApplication.getRequestQueue();
        if (requestQueue!=null)
        requestQueue.add(request);
    }

    private ImageRequest buildBitmapRequest(Context context, String url) {
        if (context==null) return null;
        int width = 0;
        // One bound serves as both the maximum width and height, 540 pixels on low-RAM devices and
        // 1080 otherwise, and RGB_565 decoding uses two bytes per pixel.
        if (BibleApplication.lowRamDevice)
            width = 540;
        else
            width = 1080;
        return new ImageRequest(url, new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap response) {
                String fileName = url;
                // The file name is the URL's last path segment, so .../push/img/img_42.jpg gives
                // img_42.jpg.
                fileName = fileName.substring(fileName.lastIndexOf('/') + 1);
                String finalFileName = fileName;
                new Thread(() -> saveFrom(context, response, finalFileName)).start();
            }

            private void saveFrom(Context context, Bitmap response, String finalFileName) {
                saveBitmap(context, response, finalFileName);
            }
        }, width, width, null, Bitmap.Config.RGB_565,
            new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    FirebaseCrashlytics.getInstance().recordException(error);
                }
            }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("request", RealmManager.INSTANCE.getKeyCipher());
                params.put("from", context.getPackageName());
                return params;
            }
        };
    }

    private void saveBitmap(Context context, Bitmap bitmap, String fileName) {
        if (context == null) return;

        // An empty name gets a random img_<n>.nomedia name from randomInRange(1000, 5000).
        if (fileName.isEmpty()) {
            int number = AppUtils.INSTANCE.randomInRange(1000, 5000);
            fileName = "img_" + number + ".nomedia";
        }
        // Every jpg in the name becomes nomedia and the prefix is added, so img_42.jpg becomes
        // offline_study_bible_img_42.nomedia. An existing drawable or file under that name, or
        // under that name with .jpg or .nomedia appended, stops the save.
        fileName = "offline_study_bible_" + fileName.replace("jpg", "nomedia");
        if (fileHelper.hasDrawable(context, fileName) ||
            mediaHelper.fileExists(context, fileName) ||
            mediaHelper.fileExists(context, fileName + ".jpg") ||
            mediaHelper.fileExists(context, fileName + ".nomedia"))
            return;
        try {
            OutputStream output = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            if (output != null) {
                // The bitmap is written as JPEG at quality 85 whatever the extension, and the
                // image id cache is cleared after each successful write.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 85, output);
                output.close();
                ImageHelper.INSTANCE.clearImageIdCache();
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            errorLogger.logError("Save img", "Save img", "Error: " + e);
        }
    }

    private void enqueueImages(Context context, ArrayList<String> files) {
        if (context == null || !mediaHelper.isNetworkAvailable(context))
            return;
        requestQueue = BibleApplication.getRequestQueue();
        // pos counts only non-empty names, so with maxImages 2 the list img_7, empty, img_9,
        // img_11 requests img_7 and img_9; the loop skips later names rather than stopping.
        int pos = 1;
        for (String file: files) {
            if (file == null || file.isEmpty()) continue;
            if (pos>maxImages) continue;
            String url = context.getResources().getString(StringIds.BASE_URL) + "push/img/" + file + ".jpg";
            Request<Bitmap> request = buildBitmapRequest(context, url);
            if(request!=null) {
                request.setTag(PushImageLoader.class);
                if (requestQueue != null)
                    requestQueue.add(request);
            }
            pos++;
        }
    }

    @Override
    protected void onPostExecute(Object result) {
        // Shutting the executor down after the first run turns later execute calls into no-ops,
        // while requests already in the Volley queue go on.
        cancel();
    }

    @Override
    protected Object doInBackground(Object params) {
        requestPushImages(context);
        return null;
    }

    public ArrayList<String> parseImageList(Context context, String json) {
        ArrayList<String> resolvedFiles = new ArrayList<>();
        // The files directory is listed once into a set, so each code is checked without further
        // disk reads.
        String[] files = context.getFilesDir().list();
        Set<String> fileSet = new HashSet<>();
        if (files != null)
            Collections.addAll(fileSet, files);
        String imgCodes = null;
        try {
            // A malformed body or a missing img key is logged and yields an empty list, and an
            // empty object skips the lookup.
            JSONObject jObject = new JSONObject(json);
            if (jObject.length() != 0) {
                try {
                    imgCodes = String.valueOf(jObject.get("img"));
                } catch (JSONException e) {
                    errorLogger.logError("Save img", "Parse json img", "Error: " + e);
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }
        } catch (JSONException e) {
            errorLogger.logError("Save img", "Parse json img", "Error: " + e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        if (imgCodes != null && !imgCodes.isEmpty()) {
            // For package a.b.c and img value 7,9 the prefix is a_b_c_img_, so if
            // a_b_c_img_7.nomedia exists, only img_9 is returned.
            String prefix = context.getPackageName().replace(".", "_") + "_img_";
            String[] imgCode = imgCodes.split(",");
            for (String img : imgCode) {
                String fullName = prefix + img;
                String name = "img_" + img;
                if (fileHelper.hasDrawable(context, fullName))
                    continue;
                if (fileSet.contains(fullName + ".jpg") || fileSet.contains(fullName + ".nomedia"))
                    continue;
                resolvedFiles.add(name);
            }
        }
        return resolvedFiles;
    }
}
