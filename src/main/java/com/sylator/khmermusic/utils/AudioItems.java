package com.sylator.khmermusic.utils;

import com.sylator.khmermusic.modals.DummySong;

import java.util.ArrayList;
import java.util.List;

/**
 * The songs last shown in a list. It keeps its own copy: callers clear getItems() while the list
 * they handed in is still in use.
 */
public class AudioItems {
    private static List<DummySong> items = new ArrayList<>();

    public static void setItems(List<DummySong> songs) {
        items = new ArrayList<>(songs);
    }

    public static List<DummySong> getItems() {
        return items;
    }
}
