/*
 * Mutable description of one share request passed to SdkBase.ntShare: a channel number, a type,
 * text fields, optional bitmaps, an image reference, a link, a template id, a recipient list and
 * four text maps. Fields start at Java defaults, so unset text, bitmaps and maps stay null and
 * shareChannel is 0. Some fields have setters only, and toString reads a subset for logging.
 */
package com.netease.ntunisdk.base;

import android.graphics.Bitmap;

import java.util.List;
import java.util.Map;

public class ShareInfo {
    private int shareChannel;
    private String type;
    private String title;
    private String text;
    private String desc;
    private boolean showShareDialog;
    /**
     * Bitmaps are held by reference; nothing here recycles, copies or scales them.
     */
    private Bitmap shareBitmap;
    private Bitmap shareThumb;
    private String image;
    private String link;
    private String templateId;
    /**
     * The list is stored by reference, so later changes by the caller show through here and in
     * toString.
     */
    private List<String> toUserList;
    /**
     * Each of the four maps is kept exactly as given, null included; nothing here copies or checks
     * them.
     */
    private Map<String, String> textMsg;
    private Map<String, String> subTextMsg;
    private Map<String, String> altTextMsg;
    private Map<String, String> linkTextMsg;

    public int getShareChannel() {
        return shareChannel;
    }

    public void setShareChannel(int shareChannel) {
        this.shareChannel = shareChannel;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setShowShareDialog(boolean showShareDialog) {
        this.showShareDialog = showShareDialog;
    }

    public Bitmap getShareBitmap() {
        return shareBitmap;
    }

    public void setShareBitmap(Bitmap shareBitmap) {
        this.shareBitmap = shareBitmap;
    }

    public Bitmap getShareThumb() {
        return shareThumb;
    }

    public void setShareThumb(Bitmap shareThumb) {
        this.shareThumb = shareThumb;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setTemplateId(String templateId) {
        this.templateId = templateId;
    }

    public void setToUserList(List<String> toUserList) {
        this.toUserList = toUserList;
    }

    public void setTextMsg(Map<String, String> textMsg) {
        this.textMsg = textMsg;
    }

    public void setSubTextMsg(Map<String, String> subTextMsg) {
        this.subTextMsg = subTextMsg;
    }

    public void setAltTextMsg(Map<String, String> altTextMsg) {
        this.altTextMsg = altTextMsg;
    }

    public void setLinkTextMsg(Map<String, String> linkTextMsg) {
        this.linkTextMsg = linkTextMsg;
    }

    @Override
    public String toString() {
        // Bitmaps, desc, the dialog flag and the four maps are left out of the log text, and a
        // null field prints as "null".
        return "ShareInfo{channel=" + shareChannel + ", type=" + type + ", title=" + title + ", text=" + text
                + ", image=" + image + ", link=" + link + ", templateId=" + templateId + ", to=" + toUserList + "}";
    }
}
