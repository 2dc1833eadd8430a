package com.pridalio.android.http;

/**
 * A response that {@link HttpClient} fills with the status code, message and body.
 */
public interface HttpResponse {

    HttpResponse setCode(int code);

    HttpResponse setMessage(String message);

    HttpResponse setBody(String body);

    boolean isSuccessful();

    int getCode();

    String getMessage();

    String getBody();
}
