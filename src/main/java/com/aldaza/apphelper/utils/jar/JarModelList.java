/*
 * A plain holder for the manifest's jar entries. Each JarModel is filled once by parsing and
 * afterwards only read, through its getters or the public url field.
 */
package com.aldaza.apphelper.utils.jar;

import java.util.List;

/**
 * The jars of the owner manifest. Gson fills each JarModel from the manifest's keys.
 */
public class JarModelList {
    /**
     * final fixes only the reference: the list is whatever the constructor was given, with no copy
     * made.
     */
    public final List<JarModel> jarModels;

    public JarModelList(List<JarModel> jarModels) {
        this.jarModels = jarModels;
    }

    public static class JarModel {
        private String jarName;
        private String className;
        private String method;
        public String url;
        private String md5;
        /**
         * When the manifest omits this key, the field keeps Java's default of false, and isOnOff
         * reports the entry as off.
         */
        private boolean onOff;
        private List<String> paramsList;

        public String getJarName() {
            return jarName;
        }

        public String getClassName() {
            return className;
        }

        public String getMethod() {
            return method;
        }

        public String getMd5() {
            return md5;
        }

        public boolean isOnOff() {
            return onOff;
        }

        public List<String> getParamsList() {
            return paramsList;
        }
    }
}
