/*
 * Bean for the market lists: code plus a data object holding two lists, appList of AppListBean and
 * sendApp of SendAppBean. Both item types extend AppBean, so the fields an app needs for download,
 * icon and title live in one place and code can handle either list through AppBean. Nothing here
 * sets defaults: every reference field, including both lists, stays null until set.
 */
package com.aldaza.apphelper.entity;

import java.util.List;

/**
 * The market's two lists, built from the market config: the banner row (appList) and the hot apps
 * of the grid (sendApp).
 */
public class ApplicationMarket {
    /**
     * Like every int field in these beans, it is 0 until set.
     */
    private int code;
    /**
     * Null until set; callers reach both lists through it.
     */
    private DataBean data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * DataBean is static, so it can be built without an ApplicationMarket instance.
     */
    public static class DataBean {
        private List<AppListBean> appList;
        private List<SendAppBean> sendApp;

        public List<AppListBean> getAppList() {
            return appList;
        }

        public void setAppList(List<AppListBean> appList) {
            this.appList = appList;
        }

        public List<SendAppBean> getSendApp() {
            return sendApp;
        }

        public void setSendApp(List<SendAppBean> sendApp) {
            this.sendApp = sendApp;
        }

        /**
         * What both lists know of an app.
         */
        public static class AppBean {
            /**
             * Every field of an app shared by the banner row and the grid lives in AppBean, so a
             * change here affects both lists.
             */
            private String apkUrl;
            private String iconUrl;
            private String imgUrl;
            private String title;
            private String packageName;
            /**
             * version is an int, defaulting to 0 when never set.
             */
            private int version;
            private int must_switch;
            private int must_switch_id;
            /**
             * Public as well as exposed by getChannelID and setChannelID; both paths reach the
             * same list, which the setter stores without copying.
             */
            public List<String> channelID;

            public String getApkUrl() {
                return apkUrl;
            }

            public void setApkUrl(String apkUrl) {
                this.apkUrl = apkUrl;
            }

            public String getIconUrl() {
                return iconUrl;
            }

            public void setIconUrl(String iconUrl) {
                this.iconUrl = iconUrl;
            }

            public String getImgUrl() {
                return imgUrl;
            }

            public void setImgUrl(String imgUrl) {
                this.imgUrl = imgUrl;
            }

            public String getTitle() {
                return title;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public String getPackageName() {
                return packageName;
            }

            public void setPackageName(String packageName) {
                this.packageName = packageName;
            }

            public int getVersion() {
                return version;
            }

            public void setVersion(int version) {
                this.version = version;
            }

            public int getMust_switch() {
                return must_switch;
            }

            public void setMust_switch(int must_switch) {
                this.must_switch = must_switch;
            }

            public void setMust_switch_id(int must_switch_id) {
                this.must_switch_id = must_switch_id;
            }

            public List<String> getChannelID() {
                return channelID;
            }

            public void setChannelID(List<String> channelID) {
                this.channelID = channelID;
            }
        }

        /**
         * An app of the banner row, with its slogan and word picture.
         */
        public static class AppListBean extends AppBean {
            private String slogan;
            private String wordImg;

            public void setSlogan(String slogan) {
                this.slogan = slogan;
            }

            public String getWordImg() {
                return wordImg;
            }

            public void setWordImg(String wordImg) {
                this.wordImg = wordImg;
            }
        }

        /**
         * An app of the grid.
         */
        public static class SendAppBean extends AppBean {
        }
    }
}
