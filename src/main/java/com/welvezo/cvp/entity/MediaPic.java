package com.welvezo.cvp.entity;

/**
 * type and url_large start null; toString prints them as "null" when unset.
 */
public class MediaPic extends AbstractEntity
{
    private String type;
    private String url_large;

    /**
     * @return the type
     */
    public String getType()
    {
        return type;
    }

    /**
     * @param type
     *            the type to set
     */
    public void setType(String type)
    {
        this.type = type;
    }

    /**
     * @return the url_large
     */
    public String getUrl_large()
    {
        return url_large;
    }

    /**
     * @param url_large
     *            the url_large to set
     */
    public void setUrl_large(String url_large)
    {
        this.url_large = url_large;
    }

    @Override
    public String toString()
    {
        return "MediaPic [type=" + type + ", url_large=" + url_large + "]";
    }

}
