/*
 * Gson data holder for share information: each field is bound to a snake_case JSON key through
 * SerializedName, so Java field names can change without changing the wire format.
 */
package com.welvezo.cvp.entity;

import com.google.gson.annotations.SerializedName;

/**
 * 分享二维码数据源
 */
public class ShareBean {

    /**
     * The JSON key, not the field name, decides the mapping; changing a key here leaves the field
     * null when existing payloads are parsed.
     */
    @SerializedName("share_type")
    private String shareType;

    @SerializedName("share_url")
    private String shareUrl;

    /**
     * The field and its accessors use the name shareConetnt, while the JSON key is share_content.
     */
    @SerializedName("share_content")
    private String shareConetnt;

    @SerializedName("share_image")
    private String shareImage;

    @SerializedName("url_icon")
    private String urlIcon;

    @SerializedName("url_content")
    private String urlContent;

    public String getShareType() {
        return shareType;
    }

    public void setShareType(String shareType) {
        this.shareType = shareType;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public String getShareConetnt() {
        return shareConetnt;
    }

    public void setShareConetnt(String shareConetnt) {
        this.shareConetnt = shareConetnt;
    }

    public String getShareImage() {
        return shareImage;
    }

    public void setShareImage(String shareImage) {
        this.shareImage = shareImage;
    }

    public String getUrlIcon() {
        return urlIcon;
    }

    public void setUrlIcon(String urlIcon) {
        this.urlIcon = urlIcon;
    }

    public String getUrlContent() {
        return urlContent;
    }

    public void setUrlContent(String urlContent) {
        this.urlContent = urlContent;
    }

    /**
     * Every field is wrapped in quotes, so a null field appears as 'null'.
     */
    @Override
    public String toString() {
        return "ShareBean{" +
                "shareType='" + shareType + '\'' +
                ", shareUrl='" + shareUrl + '\'' +
                ", shareConetnt='" + shareConetnt + '\'' +
                ", shareImage='" + shareImage + '\'' +
                ", urlIcon='" + urlIcon + '\'' +
                ", urlContent='" + urlContent + '\'' +
                '}';
    }
}
