/*
 * A plain holder of one banner's fields that ResponseParser writes directly. The defaults matter:
 * backgroundColor 0 and fontColor -1 stand for colours the response did not give.
 */
package ad.labs.sdk.models;

import ad.labs.sdk.api.ResponseParser;

/**
 * One banner of a server response, as ResponseParser reads it.
 */
public class Banner {
    public ResponseParser.BannerType bannerType;
    public String url;
    public String bitmapUrl;
    public String article;
    public String videoUrl;
    /**
     * Seconds before a video can be skipped; 0 shows no skip button.
     */
    public int delay;
    /**
     * 1 shows the confirmation overlay before the url opens; 0 opens it at once.
     */
    public int clickConfirmation;
    /**
     * 0 when the response gives none: AdView then leaves its background alone.
     */
    public int backgroundColor;
    /**
     * -1 when the response gives none: the text stays white.
     */
    public int fontColor = -1;

    /**
     * Returns the "image" address, which can be null when the response has none.
     */
    public String getBitmapUrl() {
        return bitmapUrl;
    }
}
