/*
 * Playlist entry handed to the ExoMedia playlist manager, built by copying a DummySong. The
 * playback URL is mp3_url, both the thumbnail and artwork URLs are the artwork URL, and
 * singer_title serves as the artist.
 */
package com.sylator.khmermusic.modals;

import com.devbrackets.android.exomedia.manager.EMPlaylistManager;

public class MediaItem implements EMPlaylistManager.PlaylistItem {


    private String album, duration;
    private String singer_image;
    private String playCount, singer_title;
    private String title, artwork_url, mp3_url;
    private long playListID;
    /**
     * A long, unlike DummySong's string id, so the copy constructor leaves it 0 until setId is
     * called.
     */
    private long id;

    public void setPlayListID(long playListID) {
        this.playListID = playListID;
    }

    public void setId(long id) {
        this.id = id;
    }

    /**
     * Package-private flag that selects between AUDIO and VIDEO in getMediaType.
     */
    boolean isAudio;


    /**
     * Copies every field except id. The song's playListID is carried over, and isAudio is forced
     * to true, so entries built here report AUDIO until setAudio(false) is called.
     */
    public MediaItem(DummySong audioItem) {
        this.artwork_url = audioItem.getArtwork_url();
        this.mp3_url = audioItem.getMp3_url();
        this.duration = audioItem.getDuration();
        this.playCount = audioItem.getPlayCount();
        this.title = audioItem.getTitle();
        this.singer_image = audioItem.getSinger_image();
        this.album = audioItem.getAlbum();
        this.isAudio = true;
        this.singer_title = audioItem.getSinger_title();
        this.playListID = audioItem.getPlayListID();
    }

    @Override
    public long getId() {
        return id;
    }

    @Override
    public long getPlaylistId() {
        return playListID;
    }

    @Override
    public EMPlaylistManager.MediaType getMediaType() {
        return isAudio ? EMPlaylistManager.MediaType.AUDIO : EMPlaylistManager.MediaType.VIDEO;
    }

    public boolean isAudio() {
        return isAudio;
    }

    public void setAudio(boolean audio) {
        isAudio = audio;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getArtwork_url() {
        return artwork_url;
    }

    public void setArtwork_url(String artwork_url) {
        this.artwork_url = artwork_url;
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

    public void setAlbum(String album) {
        this.album = album;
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


    @Override
    public String getMediaUrl() {
        return mp3_url;
    }

    /**
     * Always null; the item carries no downloaded-file location, only the remote mp3_url.
     */
    @Override
    public String getDownloadedMediaUri() {
        return null;
    }

    /**
     * Retrieves the thumbnail URL for the current item
     *
     * @return The thumbnail image URL for the item
     */
    @Override
    public String getThumbnailUrl() {
        return artwork_url;
    }

    /**
     * Retrieves the artwork URL for this item
     *
     * @return The URL for the artwork to be displayed, such as the album artwork
     */
    @Override
    public String getArtworkUrl() {
        return artwork_url;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getAlbum() {
        return album;
    }

    /**
     * The artist shown is the singer title copied from the song.
     */
    @Override
    public String getArtist() {
        return singer_title;
    }

    public String getSinger_title() {
        return singer_title;
    }

    public void setSinger_title(String singer_title) {
        this.singer_title = singer_title;
    }
}
