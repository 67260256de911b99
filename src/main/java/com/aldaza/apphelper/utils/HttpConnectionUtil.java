package com.aldaza.apphelper.utils;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

public class HttpConnectionUtil {
    public static HttpConnectionUtil instance = new HttpConnectionUtil();

    // 始终返回空字符串
    public static String requestContent(String url,StringBuilder content) {
        return "";
    }

    public static HttpConnectionUtil getInstance(){
        return instance;
    }

    /**
     * Runs requestContent on a new thread and blocks the caller until it finishes, so this must
     * not be called on the main thread. Returns null if the task throws or the wait is
     * interrupted.
     */
    public String getStringSync(String url){
        final StringBuilder content = new StringBuilder();
        FutureTask<String> futureTask = new FutureTask<>(new Callable<String>() {
            @Override
            public String call() throws Exception {
                return requestContent(url,content);
            }
        });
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
