package com.aldaza.apphelper.entity;

/**
 * One choice of the theme list: its id, its title and its picture (a drawable id).
 */
public class ThemeModel {
    public int id;
    public String title;
    /**
     * Resource id of the picture; every theme in showThemes passes the same one.
     */
    public int drawable;

    public ThemeModel(int id, String title, int drawable) {
        this.id = id;
        this.title = title;
        this.drawable = drawable;
    }
}
