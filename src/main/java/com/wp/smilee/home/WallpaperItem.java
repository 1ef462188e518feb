/*
 * Gson target for the wallpaper list response: a status string plus entries carrying name, id and
 * photo.
 */
package com.wp.smilee.home;

import java.util.ArrayList;

public class WallpaperItem {

    public String status;
    public ArrayList<Data> data;

    public class Data{
        public String name;
        public String id;
        public String photo;
    }
}
