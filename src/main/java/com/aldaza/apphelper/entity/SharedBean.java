package com.aldaza.apphelper.entity;

import java.util.List;

/**
 * A share server's answer: code 200 carries the sharing user and the list of shared apps. Each
 * item has the keys a com.cymerix.share.ShareItem serialises to (name, url), so the content screen
 * reads both sources the same way.
 */
public class SharedBean {
    /**
     * Data is expected only with code 200. On other codes, msg is what there is to read.
     */
    private int code;
    private String msg;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String user;
        private List<ListBean> list;

        public String getUser() {
            return user;
        }

        public List<ListBean> getList() {
            return list;
        }

        public static class ListBean {
            private String name;
            /**
             * Named to match ShareItem's serialised keys. Renaming either field breaks reading
             * both sources alike.
             */
            private String url;

            public String getName() {
                return name;
            }

            public String getUrl() {
                return url;
            }
        }
    }
}
