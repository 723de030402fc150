package com.cyvitro.mounts.mods.formcpe;

/**
 * A gallery image, or a related app (with its id, name and store package id in url).
 */
public class SliderItem implements App {
    private String id;
    private String description;
    private String imageUrl;
    private String url;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String getThumbnail() {
        return imageUrl;
    }
}
