/*
 * Holds a reply as Data entries made of version and box strings, image lists, product entries and
 * help images. One ImgBundle shape (img, url, type) serves adurl, index, banner and all three
 * rightad lists. Only index_sec, boxverify and Product.key are ints; every other value is kept as
 * a string.
 */
package com.melsabex.twgtv4_special.entity;

import connect.BasicEntity;

import java.util.List;

public class SystemEntity extends BasicEntity {

    public List<Data> data;

    public class Data {
        public String ver;
        public String check_ver;
        public String force_update;
        public String apk_url;
        public List<ImgBundle> adurl;
        public List<ImgBundle> index;
        public int index_sec;
        public List<ImgBundle> banner;
        public String videosecond;
        public List<ImgBundle> rightad1;
        public List<ImgBundle> rightad2;
        public List<ImgBundle> rightad3;
        public List<RadioAd> radioad;
        public String mask;
        public int boxverify;
        public String boxmask;
        public String boxisbuy;
        public String boxbuyurl;
        public String boxbuymask;
        public List<Product> product;
        public List<Help> help;
        public String playseq;
    }

    public class ImgBundle {
        public String img;
        public String url;
        public String type;
    }

    public class RadioAd{
        public String img;
    }

    /**
     * Static, unlike its sibling classes, so Help entries can be created without an entity
     * instance.
     */
    public static class Help{
        public String img;
    }

    public class Product{
        public int key;
        public String money;
        public String name;
        public String id;
    }
}
