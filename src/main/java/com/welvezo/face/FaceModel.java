/*
 * One face-grid cell: a key, left null for filler and delete cells, and the text that is shown.
 */
package com.welvezo.face;

public class FaceModel {
	  private String key;
	  private String text;

	  public String getText()
	  {
	    return this.text;
	  }

	  public void setText(String text) {
	    this.text = text;
	  }

	  public String getKey() {
	    return this.key;
	  }

	  public void setKey(String key) {
	    this.key = key;
	  }
}
