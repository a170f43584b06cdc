/*
 * Plain data holder for one ad entry: an image URL, a title and an app URL, each set and read
 * through its own getter and setter.
 */
package com.jalverix.color.flashlight.flashalerts.on.call.sms.Model;

public class AdsModel {
    private String imageUrl;
    private String title;
    private String urlApp;

    public AdsModel() {
    }

    public String getUrlApp() {
        return urlApp;
    }

    public void setUrlApp(String urlApp) {
        this.urlApp = urlApp;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    /**
     * The app-title getter and setter read and write the title field.
     */
    public String getAppTitle() {
        return title;
    }

    public void setAppTitle(String imagetitle) {
        this.title = imagetitle;
    }

}
