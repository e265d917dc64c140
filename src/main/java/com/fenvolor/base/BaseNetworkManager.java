/*
 * Wraps blocking HTTP GET and POST calls made with the Apache HttpClient, and loads Android
 * bitmaps on top of them. Each public request helper builds a fresh client through getHttpClient,
 * sends the request through httpGet or httpPost, and turns the returned entity into a string or a
 * buffered stream. Failures are logged and reported as a null result rather than thrown, so
 * callers must check for null. GetImageTask decodes a bitmap from a GET stream in the background.
 * GetCachedImageTask first tries the Cache under a name derived from the URL, and saves newly
 * downloaded images back to it.
 */
package com.fenvolor.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ImageView;

import com.fenvolor.Cache;
import com.fenvolor.Utility;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

public class BaseNetworkManager {
    protected final static String TAG = "BaseNetworkManager";
    ////////////////////////////////////////////////////////////////////////////////
    // Static Variables
    ////////////////////////////////////////////////////////////////////////////////
    private static int HTTP_ESTABLISH_TIMEOUT = 30000; //ms
    /**
     * HttpConnectionParams treats 0 as no limit, so both timeouts are positive to keep a stalled
     * connect or read from blocking the calling thread indefinitely.
     */
    private static int HTTP_DATA_RECEIVING_TIMEOUT = 60000; // ms

    ////////////////////////////////////////////////////////////////////////////////
    // Static Methods
    ////////////////////////////////////////////////////////////////////////////////

    public static boolean isConnectedToNetwork(Context context) {
        // Becomes true only when an active network exists and is both connected and available; no
        // active network, a null context or any other exception leaves it false.
        boolean result = false;
        try {
            ConnectivityManager cm = (ConnectivityManager)
                    context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isConnected()) {
                if (!networkInfo.isAvailable()) {
                    result = false;
                } else {
                    result = true;
                }
            } else {
                result = false;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return result;
    }

    public static ArrayList<NameValuePair> getParamsFromURL(String url) {
        ArrayList<NameValuePair> params = null;
        try {
            params = new ArrayList<NameValuePair>();
            if (url.contains("?")) {
                String[] paramStrings = url.substring(url.indexOf("?") + 1).split("&");
                NameValuePair param;
                String name, value;
                for (int i = 0; i < paramStrings.length; i++) {
                    try {
                        name = paramStrings[i].substring(0, paramStrings[i].indexOf("="));
                        value = paramStrings[i].substring(paramStrings[i].indexOf("=") + 1);
                        param = new BasicNameValuePair(name, value);
                        params.add(param);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            params = null;
        }

        return params;
    }

    /**
     * Appends the params as a query string, runs the GET on the given client and returns the
     * response entity without looking at the status code; timeouts and other failures are logged
     * and give null.
     */
    public static HttpEntity httpGet(HttpClient httpclient, String URL, List<NameValuePair> params) {
        URL = (params == null) ? URL : URL + getParamsString(params);

        Utility.Log("Http Get url: \n" + URL);

        HttpEntity httpEntity = null;
        try {
            HttpGet httpget = new HttpGet(URL);
            HttpResponse response = httpclient.execute(httpget);
            httpEntity = response.getEntity();
        } catch (ConnectTimeoutException ex) {
            Utility.Error("ConnectTimeoutException: " + ex.toString());
        } catch (Exception ex) {
            Utility.Error("Error in http connection: " + ex.toString());
        }

        return httpEntity;
    }

    //////////////////////////////////////////////////////////////////////////
    // Private Method: Get Params String From Parameters
    //////////////////////////////////////////////////////////////////////////
    private static String getParamsString(List<NameValuePair> params) {
        // Builds "?name=value&name=value" and URL-encodes only the values as UTF-8; for example
        // [q="a b", n="1"] gives "?q=a+b&n=1". Null entries are skipped.
        if (params == null) {
            return "";
        }

        StringBuilder paramsBuilder = new StringBuilder();
        NameValuePair tempPair;
        for (int i = 0; i < params.size(); i++) {
            tempPair = params.get(i);
            if (tempPair == null) {
                continue;
            }
            paramsBuilder.append(i == 0 ? "?" : "&");

            try {
                paramsBuilder.append(tempPair.getName()).append("=").
                        append(URLEncoder.encode(tempPair.getValue(), HTTP.UTF_8));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return paramsBuilder.toString();
    }

    // If params=null, then ignore POST params
    public static HttpEntity httpPost(HttpClient httpclient, String URL,
                                      List<NameValuePair> params) {
        // Each call attaches its own empty cookie store to a fresh context, so cookies from this
        // response do not reach any other request. The form body is attached only when params
        // holds at least one pair. The entity is returned whatever the status, or null after a
        // logged failure.
        HttpEntity httpEntity = null;
        BasicCookieStore store = new BasicCookieStore();
        HttpContext localContext = new BasicHttpContext();
        localContext.setAttribute(ClientContext.COOKIE_STORE, store);
        HttpPost httppost;
        try {
            httppost = new HttpPost(URL);

            httppost.setHeader(HTTP.CONTENT_TYPE, "application/x-www-form-urlencoded;charset=UTF-8");
            UrlEncodedFormEntity paramEntity;
            if (params != null && params.size() > 0) {
                paramEntity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
                httppost.setEntity(paramEntity);
            }

            // Execute HTTP Post Request
            HttpResponse response = httpclient.execute(httppost, localContext);
            httpEntity = response.getEntity();
        } catch (ConnectTimeoutException ex) {
            Utility.Error("ConnectTimeoutException: " + ex.toString());
        } catch (Exception ex) {
            Utility.Error("Error in http connection: " + ex.toString());
        }

        return httpEntity;
    }

    /**
     * Any failure, including a null entity from httpGet, is logged and gives null; the body is
     * decoded as UTF-8.
     */
    public static String getStringFromHttpGet(String strURL, List<NameValuePair> params) {
        String content = null;
        try {
            content = EntityUtils.toString(httpGet(getHttpClient(), strURL, params), HTTP.UTF_8);
        } catch (Exception ex) {
            Utility.Error("Error in http connection: " + ex.toString());
        }

        return content;
    }

    /**
     * A null or empty URL returns null before any request is made.
     */
    public static InputStream getInputStreamFromHttpGet(String strURL, List<NameValuePair> params) {
        if ((strURL == null) || strURL.isEmpty())
            return null;

        try {
            // BufferedHttpEntity reads a streamed body fully into memory, so read errors surface
            // inside this try block and the caller gets an in-memory stream.
            BufferedHttpEntity bufHttpEntity = new BufferedHttpEntity(
                    httpGet(getHttpClient(), strURL, params));
            return bufHttpEntity.getContent();
        } catch (Exception ex) {
            Utility.Error("Error in http connection: " + ex.toString());
        }

        return null;
    }


    /**
     * POST version of getStringFromHttpGet, with the same null-on-failure result.
     */
    public static String getStringFromHttpPost(String strURL, List<NameValuePair> params) {
        String content = null;
        try {
            content = EntityUtils.toString(httpPost(getHttpClient(), strURL, params), HTTP.UTF_8);
        } catch (Exception ex) {
            Utility.Error("Error in http connection: " + ex.toString());
        }

        return content;
    }

    /**
     * Unlike the GET version, the URL is not checked first; a bad URL makes httpPost return null,
     * wrapping that null throws, and the catch returns null.
     */
    public static InputStream getInputStreamFromHttpPost(String strURL, List<NameValuePair> params) {
        try {
            BufferedHttpEntity bufHttpEntity = new BufferedHttpEntity(
                    httpPost(getHttpClient(), strURL, params));
            return bufHttpEntity.getContent();
        } catch (Exception ex) {
            Utility.Error("Error in http connection: " + ex.toString());
        }

        return null;
    }

    ////////////////////////////////////////////////////////////////////////////////
    // Private Methods
    ////////////////////////////////////////////////////////////////////////////////
    private static HttpClient getHttpClient() {
        // A new client is built for every request, with a 30 s connect timeout and a 60 s socket
        // read timeout from the static fields, and the http.agent system property as its
        // User-Agent.
        HttpParams httpParams = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParams, HTTP_ESTABLISH_TIMEOUT);
        HttpConnectionParams.setSoTimeout(httpParams, HTTP_DATA_RECEIVING_TIMEOUT);
        HttpClient client = new DefaultHttpClient(httpParams);
        client.getParams().setParameter(CoreProtocolPNames.USER_AGENT,
                System.getProperty("http.agent"));
        return client;
    }

    ////////////////////////////////////////////////////////////////////////////////
    // Sub Classes
    ////////////////////////////////////////////////////////////////////////////////
    public static class GetImageTask extends BaseAsyncTask<Void, Void, Bitmap> {
        ////////////////////////////////////////////////////////////////////////////////
        // Constructor and Initiator
        ////////////////////////////////////////////////////////////////////////////////

        public GetImageTask(String strURL) {
            // The URL is stored with setURL and read back with getURL in doInBackground.
            super();
            setURL(strURL);
        }

        /**
         * Runs off the UI thread. It decodes the buffered GET stream, and a null stream,
         * undecodable data or any exception gives a null bitmap.
         */
        @Override
        protected Bitmap doInBackground(Void... emptyData) {
            Bitmap bmp = null;
            try {
                bmp = BitmapFactory.decodeStream(BaseNetworkManager.getInputStreamFromHttpGet(getURL(), null));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return bmp;
        }

    }

    /**
     * Adds a cache lookup before the download and a cache save after it, and can show the result
     * in an ImageView. Context and view are held by weak references, so a pending task does not
     * keep them from being garbage collected.
     */
    public static class GetCachedImageTask extends GetImageTask {
        private WeakReference<Context> mContext;
        private String mImageName;
        private WeakReference<ImageView> mImageViewReference;

        public GetCachedImageTask(Context context, String strURL) {
            super(strURL);
            mContext = new WeakReference<Context>(context);
            mImageName = getImageNameFromURL(strURL);
        }

        public GetCachedImageTask(Context context, String strURL, ImageView imageView) {
            this(context, strURL);
            // Only this constructor sets a view; with the two-argument form onPostExecute draws
            // nothing.
            mImageViewReference = new WeakReference<ImageView>(imageView);
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            // Runs on the UI thread. The view is set only when a bitmap arrived and the view has
            // not been collected.
            if (result != null && mImageViewReference != null) {
                ImageView imageView = mImageViewReference.get();
                if (imageView != null) {
                    imageView.setImageBitmap(result);
                }
            }
        }

        protected Context getContext() {
            return (mContext != null) ? mContext.get() : null;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        protected Bitmap doInBackground(Void... emptyData) {
            Bitmap bmp = null;
            try {
                // The cache is used only while the context is still alive; a cached entry that
                // decodes to null falls through to a new download.
                if (getContext() != null && Cache.isImageCached(getContext(), mImageName)) { // image is found in cache
                    bmp = Cache.getImage(getContext(), mImageName);
                }

                // No image cached or image cached corruptedly
                if (bmp == null) {
                    bmp = super.doInBackground(emptyData);
                    // Only bitmaps with positive width and height are written to the cache.
                    if (bmp != null && bmp.getWidth() > 0 && bmp.getHeight() > 0) {
                        Cache.saveImage(getContext(), mImageName, bmp);
                    }
                }
            } catch (Exception ex) {
                // Any failure, in the cache or in the download, makes the result null.
                ex.printStackTrace();
                Utility.Error("Error in GetThumbnailTask!");
                bmp = null;
            }
            return bmp;
        }

        private String getImageNameFromURL(String strURL) {
            return (strURL == null) ? null : strURL.replace("http://", "").replaceAll("/", "_");
        }
    }
}
