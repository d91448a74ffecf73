/*
 * Holds one favorites entry with a web item slot, a round-table item slot and a creation date
 * string, and sorts entries newest-first by comparing those date strings as text.
 */
package com.welvezo.cvp.entity;

public class Favorite implements Comparable<Favorite> {

	private WebFavorite webFavorite;	//网络收藏夹
	private BbsQuestionBitmap bbsQuestionBitmap;	//圆桌收藏夹
	
	private String createDate;		//创建时间

	public WebFavorite getWebFavorite() {
		return webFavorite;
	}

	public void setWebFavorite(WebFavorite webFavorite) {
		this.webFavorite = webFavorite;
	}

	public BbsQuestionBitmap getBbsQuestionBitmap() {
		return bbsQuestionBitmap;
	}

	public void setBbsQuestionBitmap(BbsQuestionBitmap bbsQuestionBitmap) {
		this.bbsQuestionBitmap = bbsQuestionBitmap;
	}

	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}
	
    @Override
    public int compareTo(Favorite another) {
        // Arguments are reversed on purpose. With this date "a" and another's "b",
        // "b".compareTo("a") is positive, so later strings sort first. The comparison is
        // lexicographic and throws NullPointerException if either date is null.
        return another.getCreateDate().compareTo(createDate); //倒序
    }
}
