/*
 * Fetches a URL's body as UTF-8 text with HttpURLConnection. getStringSync runs requestContent on
 * a new thread but blocks its caller on FutureTask.get until the fetch ends. Any failure,
 * including a bad URL or an HTTP error status that makes getInputStream throw, is printed and
 * becomes null.
 */
package com.aldaza.apphelper.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

public class HttpConnectionUtil {
    public static HttpConnectionUtil instance = new HttpConnectionUtil();

    /**
     * Fetches the body of url, appends it to content and returns it.
     */
    public static String requestContent(String url,StringBuilder content) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8))) {
            char[] buffer = new char[4096];
            int read;
            while ((read = reader.read(buffer)) != -1) {
                content.append(buffer, 0, read);
            }
        } finally {
            // disconnect sits in finally, so it runs even when reading fails partway.
            connection.disconnect();
        }
        return content.toString();
    }

    public static HttpConnectionUtil getInstance(){
        return instance;
    }

    public String getStringSync(String url){
        final StringBuilder content = new StringBuilder();
        FutureTask<String> futureTask = new FutureTask<>(new Callable<String>() {
            @Override
            public String call() throws Exception {
                return requestContent(url,content);
            }
        });
        // Network I/O on Android's main thread throws NetworkOnMainThreadException, so the request
        // runs on its own thread while the caller still waits for the result.
        Thread thread = new Thread(futureTask);
        thread.start();
        try {
            return futureTask.get();
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }
}
