package com.cyvitro.mounts.mods.formcpe;

/**
 * An item of AppsAdapter's cards: a related app, shown by its thumbnail.
 */
public interface App {
    String getThumbnail();
}
