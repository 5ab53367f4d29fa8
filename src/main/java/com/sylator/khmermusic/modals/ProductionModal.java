/*
 * Plain holder for a production entry's id, Khmer title and image. Each is a string left null
 * until its setter runs; ProductionObjectDeserializer fills all three from JSON.
 */
package com.sylator.khmermusic.modals;

public class ProductionModal {
    private String id, image, title_kh;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle_kh() {
        return title_kh;
    }

    public void setTitle_kh(String title_kh) {
        this.title_kh = title_kh;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
