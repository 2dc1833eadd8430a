package com.pridalio.android.http;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.Map;

/**
 * Sends an {@link HttpRequest} with HttpURLConnection and fills a response of the given type.
 */
public final class HttpClient {

    private static final String CHARSET = "UTF-8";

    private HttpClient() {
    }

    @WorkerThread
    @NonNull
    public static HttpResponse execute(@NonNull HttpRequest request) throws IOException {
        return execute(request, DefaultHttpResponse.class);
    }

    /**
     * @param responseClass a response type with a public no-argument constructor
     * @throws IOException when the connection fails or the response type cannot be created
     */
    @WorkerThread
    @NonNull
    public static <T extends HttpResponse> T execute(@NonNull HttpRequest request,
                                                     @NonNull Class<T> responseClass)
            throws IOException {
        T response;
        try {
            java.lang.reflect.Constructor<T> constructor = responseClass.getDeclaredConstructor();
            constructor.setAccessible(true);
            response = constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IOException("Cannot create " + responseClass.getName(), e);
        }

        HttpURLConnection connection = (HttpURLConnection) request.getUrl().openConnection();
        try {
            connection.setRequestMethod(request.getMethod());
            connection.setConnectTimeout(request.getConnectTimeout());
            connection.setReadTimeout(request.getReadTimeout());
            connection.setUseCaches(false);
            Map<String, String> headers = request.getHeaders();
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }

            String body = request.getBody();
            if (body != null) {
                connection.setDoOutput(true);
                byte[] bytes = body.getBytes(CHARSET);
                connection.setFixedLengthStreamingMode(bytes.length);
                OutputStream out = connection.getOutputStream();
                try {
                    out.write(bytes);
                    out.flush();
                } finally {
                    out.close();
                }
            }

            int code = connection.getResponseCode();
            response.setCode(code);
            response.setMessage(connection.getResponseMessage());
            InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            response.setBody(in == null ? null : readFully(in));
            return response;
        } finally {
            connection.disconnect();
        }
    }

    private static String readFully(@NonNull InputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, CHARSET));
        try {
            char[] buffer = new char[4096];
            int read;
            while ((read = reader.read(buffer)) != -1) {
                sb.append(buffer, 0, read);
            }
        } finally {
            reader.close();
        }
        return sb.toString();
    }
}
