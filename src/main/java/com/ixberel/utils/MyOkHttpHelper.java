/*
 * Builds OkHttp requests in two steps through one shared instance. A do* or upLoadImage call
 * stores a Request.Builder in the builder field and returns the singleton; excute or excute_image
 * then sends whatever that field holds. Each send must therefore follow its own build call, and a
 * second build call before the send replaces the first request. All instances share one static
 * client with a five-second connect timeout. Responses arrive on OkHttp's thread and are passed to
 * the caller's callback through a Handler bound to the thread that created the instance.
 */
package com.ixberel.utils;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;

import com.ixberel.base.R;

import java.io.File;
import java.io.IOException;
import java.net.FileNameMap;
import java.net.URLConnection;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.internal.Util;

/**
 * 请使用getInstance创建
 */
public class MyOkHttpHelper {
    MediaType MEDIATYPE_FORM = MediaType.parse("application/x-www-form-urlencoded");
    MediaType MEDIATYPE_UP = MediaType.parse("text/x-markdown");
    /**
     * Static, so one client and its connection pool serve every instance; only the connect timeout
     * is set, and other timeouts keep OkHttp's defaults.
     */
    static OkHttpClient client = new OkHttpClient.Builder().
            connectTimeout(5, TimeUnit.SECONDS).build();
    /**
     * Holds the request built by the last do* or upLoadImage call until excute or excute_image
     * sends it.
     */
    Request.Builder builder;
    MultipartBody.Builder multi_builder;
    private Context context;

    private MyOkHttpHelper(Context context) {
        this.context = context;
    }

    private static MyOkHttpHelper utils;

    /**
     * The context passed on the first call is kept; later calls return that instance and ignore
     * their argument.
     */
    public static MyOkHttpHelper getInstance(Context context) {
        if (utils == null) {
            utils = new MyOkHttpHelper(context);
        }
        return utils;
    }

    /**
     * Created with the instance, so Handler() binds to the looper of the thread that first calls
     * getInstance; that thread must have a looper, and every response callback is posted there.
     */
    Handler handler = new Handler();

    /**
     * onFailure receives a string resource id, onInternetFail signals no connection, and
     * onResponse gets the body text.
     */
    public interface OKCallBack {
        void onFailure(int resId);

        void onInternetFail();

        void onResponse(String json);
    }

    /**
     * Callback for excute_image: onFailure gets a message text, and the body arrives as raw bytes
     * in onImage.
     */
    public interface OKCallBack2 {
        void onFailure(String msg);

        void onResponse(String json);

        void onImage(byte[] bitmap);
    }

    public MyOkHttpHelper doPut(String url, Map<String, String> params) {
        builder = new Request.Builder();
        RequestBody requestBody;
        FormBody.Builder builder_f = new FormBody.Builder();
        // A null value is sent as an empty string; no params give an empty PUT body.
        if (params != null && params.size() != 0) {
            for (String s : params.keySet()) {
                if (params.get(s) == null) {
                    builder_f.add(s, "");
                } else {
                    builder_f.add(s, params.get(s));
                }
            }
            requestBody = builder_f.build();
        } else {
            requestBody = Util.EMPTY_REQUEST;
        }
        builder.url(url).put(requestBody);
        return utils;
    }

    /**
     * Checks connectivity first; when offline it calls onInternetFail directly on the calling
     * thread and sends nothing, otherwise the request is enqueued.
     */
    public void excute(final int flag, final OKCallBack back) {
        if (!MyMethod.isNetworkConnected(context)) {
            back.onInternetFail();
        } else {
            // builder must already be set by a build call; each send builds a fresh Request from
            // it.
            client.newCall(builder.build()).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {

                    if (back != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                back.onFailure(R.string.web_fail);
                            }
                        });
                    }
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // The body is read here on OkHttp's thread, so only the finished string is
                    // posted.
                    final String result = response.body().string();
                    if (back != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // An empty body calls no callback at all, neither onResponse nor
                                // onFailure.
                                if (!result.equals("")) {
                                    back.onResponse(result);
                                }
                            }
                        });

                    }

                }
            });
        }

    }

    /**
     * Sends the stored request without the connectivity check that excute makes; a network failure
     * reaches onFailure with a fixed message.
     */
    public void excute_image(final OKCallBack2 back) {
        client.newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

                if (back != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            back.onFailure("获取网络数据失败");
                        }
                    });
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The whole body is loaded into memory as bytes and handed to onImage on the
                // handler's thread.
                final byte[] result = response.body().bytes();
                if (back != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (!result.equals("")) {
                                back.onImage(result);
                            }
                        }
                    });

                }

            }
        });
    }

    /**
     * 将参数拼接到url后构建get请求
     */
    public MyOkHttpHelper doGet(String url, Map<String, String> params) {
        builder = new Request.Builder();
        String url_get = "";
        // Params are appended as a query string, and with none the URL is used unchanged; for
        // example, /list with {page=2} becomes /list?page=2.
        if (params != null && params.size() != 0) {
            url_get = buildGetUrlOrder(params);
            url += url_get;
        }
        builder.url(url);
        return utils;
    }

    /**
     * Unlike doPost, params is iterated without a null check and values are added as given, so
     * callers must pass a non-null map.
     */
    public MyOkHttpHelper doPostLogin(String url, Map<String, String> params) {
        builder = new Request.Builder();

        FormBody.Builder body_builder = new FormBody.Builder();
        for (String s : params.keySet()) {
            body_builder.add(s, params.get(s));
        }

        RequestBody requestBody = body_builder.build();

        builder.url(url).post(requestBody);
        return utils;
    }

    public MyOkHttpHelper doPost(String url, Map<String, String> params) {
        builder = new Request.Builder();
        FormBody.Builder body_builder = new FormBody.Builder();
        // Null values become empty strings; with no params, the POST carries an empty form body.
        if (params != null && params.size() != 0) {
            for (String s : params.keySet()) {
                if (params.get(s) == null) body_builder.add(s, "");
                else {
                    body_builder.add(s, params.get(s));
                }
            }
        }

        RequestBody requestBody = body_builder.build();

        builder.url(url).post(requestBody);

        return utils;
    }

    /**
     * Builds the same request as doPost.
     */
    public MyOkHttpHelper doPostSMS(String url, Map<String, String> params) {
        builder = new Request.Builder();
        FormBody.Builder body_builder = new FormBody.Builder();
        if (params != null && params.size() != 0) {
            for (String s : params.keySet()) {
                if (params.get(s) == null) body_builder.add(s, "");
                else {
                    body_builder.add(s, params.get(s));
                }

            }
        }

        RequestBody requestBody = body_builder.build();

        builder.url(url).post(requestBody);

        return utils;
    }

    /**
     * 上传图片
     *
     * @param url
     * @param file
     * @return
     */
    public MyOkHttpHelper upLoadImage(String url, File file) {
        builder = new Request.Builder();

        LogUtils.i("Okhttp Type==" + getMimeType(file.getName()));


        // The part's content type comes from the file name's extension, not from the file's bytes.
        RequestBody requestBody = RequestBody.create(MediaType.parse
                (getMimeType(file.getName())), file);
        // A single form part named image carries the file under its own name; OkHttp's multipart
        // body supplies the real Content-Type with its boundary, and the enctype header is sent
        // alongside it.
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("image", file.getName(), requestBody).build();
        builder.url(url).post(body).addHeader("enctype", "multipart/form-data");
        return utils;
    }

    /**
     * 根据文件名获取文件类型
     */
    private static String getMimeType(String filename) {
        // Looks the extension up in the JVM's built-in table; a name it doesn't know, such as
        // data.xyz, falls back to application/octet-stream.
        FileNameMap filenameMap = URLConnection.getFileNameMap();
        String contentType = filenameMap.getContentTypeFor(filename);
        if (contentType == null) {
            contentType = "application/octet-stream";
        }
        return contentType;
    }

    /**
     * Builds a DELETE request with no body.
     */
    public MyOkHttpHelper doDetele(String url) {
        builder = new Request.Builder();
        builder.url(url).delete();
        return utils;
    }

    /**
     * 构建get链接值
     *
     * @param params
     * @return
     */
    private String buildGetUrlOrder(Map<String, String> params) {
        // Example: {a=1, b=2} gives "?a=1&b=2" in map iteration order; keys and values are
        // percent-encoded, a null value is written as "null", and an empty map gives "".
        StringBuilder sb = new StringBuilder();
        boolean stop = false;
        if (params != null && !params.isEmpty()) {
            for (String key : params.keySet()) {
                String value = params.get(key);
                if (!stop) {
                    sb.append("?");
                    stop = true;
                } else {
                    sb.append("&");
                }
                sb.append(Uri.encode(key)).append("=").append(Uri.encode(value));
            }
        }
        return sb.toString();
    }


    /**
     * Produces exactly the same query string as buildGetUrlOrder.
     */
    private String buildGetUrl(Map<String, String> params) {

        StringBuilder sb = new StringBuilder();
        boolean stop = false;
        if (params != null && !params.isEmpty()) {
            for (String key : params.keySet()) {
                String value = params.get(key);
                if (!stop) {
                    sb.append("?");
                    stop = true;
                } else {
                    sb.append("&");
                }
                sb.append(Uri.encode(key)).append("=").append(Uri.encode(value));
            }
        }
        return sb.toString();
    }

    public interface LoginOkCallBack {
        void onFailure(String resId);

        void onResponse(String json);

        void getToken(String token);
    }
}
