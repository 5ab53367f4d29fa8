/*
 * Song record that is filled from JSON by DummyObjectDeserializer, from database rows by
 * fromCursor, or by either constructor. It can be sent between components as a Parcelable, and
 * MediaItem copies it into a playlist entry. Every field except playListID is a string, including
 * duration and play count.
 */
package com.sylator.khmermusic.modals;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

public class DummySong implements Parcelable {

    /**
     * Each string field stays null until a setter, constructor, cursor column or parcel entry
     * supplies it.
     */
    private String album, duration, id;

    private String playCount, singer_image, singer_title;
    private String title, artwork_url, mp3_url;
    /**
     * A primitive long, so it reads 0 whenever no value was given; the deserializer, fromCursor
     * and the id-taking constructor never set it.
     */
    private long playListID;


    public String getSinger_title() {
        return singer_title;
    }

    public void setSinger_title(String singer_title) {
        this.singer_title = singer_title;
    }

    /**
     * Reads the parcel in exactly the order writeToParcel writes it. Reordering either method
     * without the other would shift every value into the wrong field. The id is not in the parcel,
     * so a song rebuilt here has a null id.
     */
    public DummySong(Parcel in) {
        setTitle(in.readString());
        setArtwork_url(in.readString());
        setDuration(in.readString());
        setSinger_image(in.readString());
        setAlbum(in.readString());
        setMp3_url(in.readString());
        setPlayCount(in.readString());
        setSinger_title(in.readString());
        setPlayListID(in.readLong());
    }

    /**
     * Zero declares that the parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(title);
        parcel.writeString(artwork_url);
        parcel.writeString(duration);
        parcel.writeString(singer_image);
        parcel.writeString(album);
        parcel.writeString(mp3_url);
        parcel.writeString(playCount);
        parcel.writeString(singer_title);
        parcel.writeLong(playListID);
    }

    /**
     * Android's parcel machinery uses this creator to rebuild songs through the Parcel constructor
     * and to make typed arrays.
     */
    public static final Parcelable.Creator<DummySong> CREATOR = new Creator<DummySong>() {
        @Override
        public DummySong createFromParcel(Parcel parcel) {
            return new DummySong(parcel);
        }

        @Override
        public DummySong[] newArray(int i) {
            return new DummySong[i];
        }
    };

    public DummySong() {
    }

    /**
     * Sets every field except id, which stays null, for songs that belong to a playlist.
     */
    public DummySong(String title, String art_network_url, String duration, String singer_image,
                     String album, String playCount, String mp3_url, String singer_title, long playListID) {
        this.title = title;
        this.artwork_url = art_network_url;
        this.duration = duration;
        this.singer_image = singer_image;
        this.album = album;
        this.playCount = playCount;
        this.mp3_url = mp3_url;
        this.singer_title = singer_title;
        this.playListID = playListID;
    }

    /**
     * Sets every field except playListID, which stays 0.
     */
    public DummySong(String id, String title, String art_network_url, String duration, String singer_image,
                     String album, String playCount, String mp3_url, String singer_title) {
        this.id = id;
        this.title = title;
        this.artwork_url = art_network_url;
        this.duration = duration;
        this.singer_image = singer_image;
        this.album = album;
        this.playCount = playCount;
        this.mp3_url = mp3_url;
        this.singer_title = singer_title;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public long getPlayListID() {
        return playListID;
    }

    public void setPlayListID(long playListID) {
        this.playListID = playListID;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Both this pair and getArtwork_url/setArtwork_url read and write the single artwork_url
     * field.
     */
    public String getArt_network_url() {
        return artwork_url;
    }

    public void setArt_network_url(String art_network_url) {
        this.artwork_url = art_network_url;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getSinger_image() {
        return singer_image;
    }

    public void setSinger_image(String singer_image) {
        this.singer_image = singer_image;
    }

    public String getAlbum() {
        return album;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public String getArtwork_url() {
        return artwork_url;
    }

    public void setArtwork_url(String artwork_url) {
        this.artwork_url = artwork_url;
    }

    public String getPlayCount() {
        return playCount;
    }

    public void setPlayCount(String playCount) {
        this.playCount = playCount;
    }

    public String getMp3_url() {
        return mp3_url;
    }

    public void setMp3_url(String mp3_url) {
        this.mp3_url = mp3_url;
    }


    /**
     * Builds a song from the cursor's current row, so the cursor must already be positioned on a
     * row. It walks every column and matches the column name exactly; unknown columns are ignored,
     * and fields whose column is absent stay null. For example, a row with columns musicid and
     * title yields a song with only id and title set. The musicid column feeds the id field, and
     * playListID is never read, so it stays 0.
     */
    public static DummySong fromCursor(Cursor cursor) {
        DummySong dummySong = new DummySong();
        for (int c = 0; c < cursor.getColumnCount(); c++) {
            String columnName = cursor.getColumnName(c);
            if (columnName.equals("musicid"))
                dummySong.id = cursor.getString(c);
            else if (columnName.equals("title"))
                dummySong.setTitle(cursor.getString(c));
            else if (columnName.equals("artwork_url"))
                dummySong.setArt_network_url(cursor.getString(c));
            else if (columnName.equals("duration"))
                dummySong.setDuration(cursor.getString(c));
            else if (columnName.equals("singer_image"))
                dummySong.setSinger_image(cursor.getString(c));
            else if (columnName.equals("album"))
                dummySong.setAlbum(cursor.getString(c));
            else if (columnName.equals("playCount"))
                dummySong.setPlayCount(cursor.getString(c));
            else if (columnName.equals("mp3_url"))
                dummySong.setMp3_url(cursor.getString(c));
            else if (columnName.equals("singer_title"))
                dummySong.setSinger_title(cursor.getString(c));
        }
        return dummySong;
    }


}
