/*
 * Serializable holder for a single search-word string.
 */
package com.welvezo.cvp.entity;

import java.io.Serializable;

/**
 * Title：RecommenedCard
 * Description： 热词事件分发对象
 * 
 */
public class RecommenedCard implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Starts as an empty string with the no-argument constructor; the other constructor or the
	 * setter can store null.
	 */
	private String searchwords = "";

	public RecommenedCard(){
		
	}
	public RecommenedCard(String searchwords){
		this.searchwords = searchwords;
	}
	
	public String getSearchwords() {
		return searchwords;
	}

	public void setSearchwords(String searchwords) {
		this.searchwords = searchwords;
	}

}
