/*
 * Carries cover media and tag choices. A cover is either a still image or a video with its own
 * preview image, and a tag pairs an id with a text label. Parser builds this from
 * "configData.coverList" and "configData.tagsList", while getDefaultCoverList and
 * getDefaultTagList supply built-in lists. Image, Video, Cover, Tag and the outer class all
 * implement Parcelable. Nested objects are written with writeParcelable, so a Cover carries its
 * Image and Video, and a Video carries its preview Image, through one Parcel.
 */
package com.module.base.config;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConfigCircle implements Parcelable {
    /**
     * Stays null when the parsed config has no non-empty coverList.
     */
    public ArrayList<Cover> coverList;
    /**
     * Stays null when the parsed config has no non-empty tagsList.
     */
    public ArrayList<Tag> tagsList;

    /**
     * Width, height, file size and URL of a picture. It is used both as a cover's own image and as
     * a video's preview image.
     */
    public static class Image implements Parcelable {
        public int width;
        public int height;
        public long fileSize;
        public String url;

        public Image(int width, int height, long fileSize, String url) {
            this.width = width;
            this.height = height;
            this.fileSize = fileSize;
            this.url = url;
        }

        public Image() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Written in the order int, int, long, String; the Parcel constructor below must read
            // in the same order.
            dest.writeInt(this.width);
            dest.writeInt(this.height);
            dest.writeLong(this.fileSize);
            dest.writeString(this.url);
        }

        protected Image(Parcel in) {
            this.width = in.readInt();
            this.height = in.readInt();
            this.fileSize = in.readLong();
            this.url = in.readString();
        }

        public static final Parcelable.Creator<Image> CREATOR = new Parcelable.Creator<Image>() {
            @Override
            public Image createFromParcel(Parcel source) {
                return new Image(source);
            }

            @Override
            public Image[] newArray(int size) {
                return new Image[size];
            }
        };
    }

    /**
     * A video's duration, file size, URL and preview Image, written and read back as one nested
     * parcelable.
     */
    public static class Video implements Parcelable {
        public int duration;
        public long fileSize;
        public String url;
        public Image image;

        public Video() {
        }

        public Video(int duration, long fileSize, String url, Image image) {
            this.duration = duration;
            this.fileSize = fileSize;
            this.url = url;
            this.image = image;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.duration);
            dest.writeLong(this.fileSize);
            dest.writeString(this.url);
            // writeParcelable stores the class name along with the data, so a null image is
            // written as null and readParcelable returns null for it.
            dest.writeParcelable(this.image, flags);
        }

        protected Video(Parcel in) {
            this.duration = in.readInt();
            this.fileSize = in.readLong();
            this.url = in.readString();
            // The given class loader must be able to load Image, because readParcelable uses it to
            // find the Creator named in the parcel.
            this.image = in.readParcelable(Image.class.getClassLoader());
        }

        public static final Parcelable.Creator<Video> CREATOR = new Parcelable.Creator<Video>() {
            @Override
            public Video createFromParcel(Parcel source) {
                return new Video(source);
            }

            @Override
            public Video[] newArray(int size) {
                return new Video[size];
            }
        };
    }

    /**
     * A cover with an id, a type, and an image or a video. In the default list, type 1 sets image
     * and leaves video null, and type 2 does the reverse.
     */
    public static class Cover implements Parcelable {
        public int coverId;
        public int coverType;
        public Image image;
        public Video video;

        public Cover() {
        }

        public Cover(int coverId, int coverType, Image image, Video video) {
            this.coverId = coverId;
            this.coverType = coverType;
            this.image = image;
            this.video = video;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.coverId);
            dest.writeInt(this.coverType);
            // Both nested objects are written even when null, in the order image then video. The
            // Parcel constructor reads them back in that same order.
            dest.writeParcelable(this.image, flags);
            dest.writeParcelable(this.video, flags);
        }

        protected Cover(Parcel in) {
            this.coverId = in.readInt();
            this.coverType = in.readInt();
            this.image = in.readParcelable(Image.class.getClassLoader());
            this.video = in.readParcelable(Video.class.getClassLoader());
        }

        public static final Parcelable.Creator<Cover> CREATOR = new Parcelable.Creator<Cover>() {
            @Override
            public Cover createFromParcel(Parcel source) {
                return new Cover(source);
            }

            @Override
            public Cover[] newArray(int size) {
                return new Cover[size];
            }
        };
    }

    /**
     * Pairs an integer id with a text label.
     */
    public static class Tag implements Parcelable {
        public int tagId;
        public String tag;

        public Tag() {
        }

        public Tag(int tagId, String tag) {
            this.tagId = tagId;
            this.tag = tag;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Written as int then String; the constructor below reads in the same order.
            dest.writeInt(this.tagId);
            dest.writeString(this.tag);
        }

        protected Tag(Parcel in) {
            this.tagId = in.readInt();
            this.tag = in.readString();
        }

        public static final Parcelable.Creator<Tag> CREATOR = new Parcelable.Creator<Tag>() {
            @Override
            public Tag createFromParcel(Parcel source) {
                return new Tag(source);
            }

            @Override
            public Tag[] newArray(int size) {
                return new Tag[size];
            }
        };
    }

    /**
     * Builds a new list of ten tags on each call, with ids 1 through 10 in order. Changes a caller
     * makes to it do not reach lists returned by other calls.
     */
    public static ArrayList<Tag> getDefaultTagList()
    {
        final ArrayList<Tag> list = new ArrayList<>(10);
        list.add(new Tag(1, "Bellezas"));
        list.add(new Tag(2, "Mascotas"));
        list.add(new Tag(3, "Religi\u00f3n"));
        list.add(new Tag(4, "Turismo"));
        list.add(new Tag(5, "Cerveza"));
        list.add(new Tag(6, "Relaciones"));
        list.add(new Tag(7, "Humor"));
        list.add(new Tag(8, "Naturaleza"));
        list.add(new Tag(9, "Educaci\u00f3n"));
        list.add(new Tag(10, "Anime"));
        return list;
    }

    /**
     * Builds a new list of 17 covers on each call. Ids 1 to 12 are type 1 covers with a 996 by 498
     * image and no video. Ids 13 to 17 are type 2 covers with no image and a video that carries a
     * 960 by 540 preview image.
     */
    public static ArrayList<Cover> getDefaultCoverList() {
        final ArrayList<Cover> list = new ArrayList<>(17);

        // The Image arguments are width, height, file size and URL. Across these twelve image
        // covers, only the file size and the URL differ.
        list.add(new Cover(1, 1, new Image(996, 498, 375451, "http://cloud.media-host.example/circle-data/20181023/12/1.jpg"), null));
        list.add(new Cover(2, 1, new Image(996, 498, 112267, "http://cloud.media-host.example/circle-data/20181023/12/2.jpg"), null));
        list.add(new Cover(3, 1, new Image(996, 498, 140694, "http://cloud.media-host.example/circle-data/20181023/12/3.jpg"), null));
        list.add(new Cover(4, 1, new Image(996, 498, 144563, "http://cloud.media-host.example/circle-data/20181023/12/4.jpg"), null));
        list.add(new Cover(5, 1, new Image(996, 498, 149540, "http://cloud.media-host.example/circle-data/20181023/12/5.jpg"), null));
        list.add(new Cover(6, 1, new Image(996, 498, 308364, "http://cloud.media-host.example/circle-data/20181023/12/6.jpg"), null));
        list.add(new Cover(7, 1, new Image(996, 498, 68459, "http://cloud.media-host.example/circle-data/20181023/12/7.jpg"), null));
        list.add(new Cover(8, 1, new Image(996, 498, 132836, "http://cloud.media-host.example/circle-data/20181023/12/8.jpg"), null));
        list.add(new Cover(9, 1, new Image(996, 498, 269204, "http://cloud.media-host.example/circle-data/20181023/12/9.jpg"), null));
        list.add(new Cover(10, 1, new Image(996, 498, 174161, "http://cloud.media-host.example/circle-data/20181023/12/10.jpg"), null));
        list.add(new Cover(11, 1, new Image(996, 498, 60537, "http://cloud.media-host.example/circle-data/20181023/12/11.jpg"), null));
        list.add(new Cover(12, 1, new Image(996, 498, 171244, "http://cloud.media-host.example/circle-data/20181023/12/12.jpg"), null));


        // The Video arguments are duration, file size, URL and preview Image. The durations in
        // this list range from 10000 to 14000.
        list.add(new Cover(13, 2, null, new Video(12000, 7532467, "http://cloud.media-host.example/circle-data/20181023/12/1.mp4",
                new Image(960, 540, 41479, "http://cloud.media-host.example/circle-data/20181129/12/1mp4.jpg"))));

        list.add(new Cover(14, 2, null, new Video(10000, 6636577, "http://cloud.media-host.example/circle-data/20181023/12/2.mp4",
                new Image(960, 540, 37196, "http://cloud.media-host.example/circle-data/20181129/12/2mp4.jpg"))));

        list.add(new Cover(15, 2, null, new Video(14000, 9233289, "http://cloud.media-host.example/circle-data/20181023/12/3.mp4",
                new Image(960, 540, 49972, "http://cloud.media-host.example/circle-data/20181129/12/3mp4.jpg"))));

        list.add(new Cover(16, 2, null, new Video(10000, 6092748, "http://cloud.media-host.example/circle-data/20181023/12/4.mp4",
                new Image(960, 540, 66031, "http://cloud.media-host.example/circle-data/20181129/12/4mp4.jpg"))));

        list.add(new Cover(17, 2, null, new Video(10000, 6653625, "http://cloud.media-host.example/circle-data/20181023/12/5.mp4",
                new Image(960, 540, 33246, "http://cloud.media-host.example/circle-data/20181129/12/5mp4.jpg"))));

        return list;
    }

    /**
     * Protected, so code outside this package gets instances through Parser, CREATOR or a
     * subclass.
     */
    protected ConfigCircle() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Covers are written before tags, and the Parcel constructor must read them in the same
        // order. A null list round-trips as null.
        dest.writeTypedList(this.coverList);
        dest.writeTypedList(this.tagsList);
    }

    protected ConfigCircle(Parcel in) {
        this.coverList = in.createTypedArrayList(Cover.CREATOR);
        this.tagsList = in.createTypedArrayList(ConfigCircle.Tag.CREATOR);
    }

    public static final Parcelable.Creator<ConfigCircle> CREATOR = new Parcelable.Creator<ConfigCircle>() {
        @Override
        public ConfigCircle createFromParcel(Parcel source) {
            return new ConfigCircle(source);
        }

        @Override
        public ConfigCircle[] newArray(int size) {
            return new ConfigCircle[size];
        }
    };

    public static final class Parser {
        public static final String KEY_CONFIGDATA = "configData";

        /**
         * Returns null only for a null rootJson. Otherwise it returns a ConfigCircle whose lists
         * stay null when they are missing or empty.
         */
        public static ConfigCircle parse(JSONObject rootJson) {
            if (rootJson == null) {
                return null;
            }

            final ConfigCircle circle = new ConfigCircle();
            try {
                // A missing configData object leaves both lists null.
                JSONObject configJson = rootJson.optJSONObject(KEY_CONFIGDATA);
                if (configJson != null) {
                    JSONArray coverJson = configJson.optJSONArray("coverList");
                    int length = coverJson != null ? coverJson.length() : 0;
                    if (length > 0) {
                        circle.coverList = new ArrayList<>(length);
                        JSONObject itemJson;
                        JSONObject tmpJson;
                        Cover cover;
                        Video video;

                        for (int i = 0; i < length; ++i) {
                            // getJSONObject throws when an element is not an object. Covers and
                            // tags share one try block, so this stops cover parsing and also skips
                            // the tag list, leaving only the covers read so far.
                            itemJson = coverJson.getJSONObject(i);
                            cover = new Cover();
                            cover.coverId = itemJson.optInt("coverId");
                            cover.coverType = itemJson.optInt("coverType");

                            // The image and the video are read independently, so a cover may end
                            // up with both, either or neither. coverType is taken as given and is
                            // not checked against which one is present.
                            tmpJson = itemJson.optJSONObject("image");
                            if (tmpJson != null) {
                                cover.image = new Image();
                                cover.image.width = tmpJson.optInt("width");
                                cover.image.height = tmpJson.optInt("height");
                                cover.image.fileSize = tmpJson.optLong("fileSize");
                                // optString returns an empty string, not null, when "url" is
                                // missing; the same holds for the other URLs and for tag text.
                                cover.image.url = tmpJson.optString("url");
                            }

                            tmpJson = itemJson.optJSONObject("video");
                            if (tmpJson != null) {
                                // The chained assignment lets the following lines fill the video
                                // through the local variable while the cover already holds it.
                                cover.video = video = new Video();
                                video.duration = tmpJson.optInt("duration");
                                video.fileSize = tmpJson.optLong("fileSize");
                                video.url = tmpJson.optString("url");

                                // The preview image is nested inside the video object, not placed
                                // on the cover.
                                JSONObject tmpImageJson = tmpJson.optJSONObject("image");
                                if (tmpImageJson != null) {
                                    video.image = new Image();
                                    video.image.width = tmpImageJson.optInt("width");
                                    video.image.height = tmpImageJson.optInt("height");
                                    video.image.fileSize = tmpImageJson.optLong("fileSize");
                                    video.image.url = tmpImageJson.optString("url");
                                }
                            }

                            circle.coverList.add(cover);
                        }
                    }

                    JSONArray tagsJson = configJson.optJSONArray("tagsList");
                    // length is reused here for the tag array, and is 0 when tagsList is missing.
                    length = tagsJson != null ? tagsJson.length() : 0;
                    if (length > 0) {
                        circle.tagsList = new ArrayList<>(length);
                        JSONObject itemJson;
                        Tag tag;

                        for (int i = 0; i < length; ++i) {
                            // As with covers, an element that is not an object ends parsing and
                            // keeps the tags already added.
                            itemJson = tagsJson.getJSONObject(i);
                            tag = new Tag();
                            tag.tagId = itemJson.optInt("tagId");
                            tag.tag = itemJson.optString("tag");

                            circle.tagsList.add(tag);
                        }
                    }
                }
            } catch (Exception e) {
                // The exception is printed, and the partly filled circle is still returned.
                e.printStackTrace();
            }

            return circle;
        }
    }
}
