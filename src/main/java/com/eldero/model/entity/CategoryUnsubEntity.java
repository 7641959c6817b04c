/*
 * Records the subscribe and receive state of one category for one site as a serializable bean.
 * CategoryService fills it for local storage: a batch switch writes isSub "0", isReceive "0" or
 * "1" and ckey "-1". A login sets only categoryid, suuid and userName.
 */
package com.eldero.model.entity;

import java.io.Serializable;

/**
 * 分类的订阅、接收状态记录
 * 
 */
public class CategoryUnsubEntity implements Serializable {

	private static final long serialVersionUID = -5807469896074974503L;
	/**
	 * The capitalised field name lets its setter assign it without this, because the parameter
	 * name differs.
	 */
	private String CategoryName;
	private String categoryid;
	private String suuid;
	private String isSub;
	/**
	 * Holds the string states "0" and "1" written by CategoryService; the bean itself does not
	 * check the value.
	 */
	private String isReceive;
	private String ckey;
	private String userName;

	public String getCategoryName() {
		return CategoryName;
	}

	public void setCategoryName(String categoryName) {
		CategoryName = categoryName;
	}

	public String getCategoryid() {
		return categoryid;
	}

	public void setCategoryid(String categoryid) {
		this.categoryid = categoryid;
	}

	public String getSuuid() {
		return suuid;
	}

	public void setSuuid(String suuid) {
		this.suuid = suuid;
	}

	public String getIsSub() {
		return isSub;
	}

	public void setIsSub(String isSub) {
		this.isSub = isSub;
	}

	public String getIsReceive() {
		return isReceive;
	}

	public void setIsReceive(String isReceive) {
		this.isReceive = isReceive;
	}

	public String getCkey() {
		return ckey;
	}

	public void setCkey(String ckey) {
		this.ckey = ckey;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

}
