package com.sylator.khmermusic.modals;

/**
 * A singer carries the same id, title_kh and image as a production; AlbumModal extends it.
 */
public class SingerModal extends ProductionModal {
}
