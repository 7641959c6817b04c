/*
 * Holds one category record as a mutable, serializable bean. Each field is private and is read and
 * written only through its paired getter and setter, with no checks. Unset strings stay null, the
 * two ints stay 0 and expanded stays false.
 */
package com.eldero.model.entity;

import java.io.Serializable;

/**
 * 分类实体
 * 
 */
public class CategoryEntity implements Serializable {

	/**
	 * Fixed serialization id, so saved instances stay readable while the field layout remains
	 * compatible.
	 */
	private static final long serialVersionUID = 2538102166974915191L;
	private String categoryid;
	private String suuid;
	private String name;
	private String parid;
	/**
	 * haveson and ispublic are primitive ints, unlike most flags here, so an unset value reads as
	 * 0 rather than null.
	 */
	private int haveson;
	private int ispublic;
	private String lv1;
	private String lv2;
	private String lv;
	private String orderid;
	/**
	 * isSub and isReceive are kept as strings, matching the same-named fields of
	 * CategoryUnsubEntity, and are null until set.
	 */
	private String isSub;
	private String isReceive;
	/**
	 * Primitive boolean, so its getter is isExpanded rather than getExpanded, and it starts as
	 * false.
	 */
	private boolean expanded;
	private String ckey;
	private String userName;
	private String isTop;

	public String getIsTop() {
		return isTop;
	}

	public void setIsTop(String isTop) {
		this.isTop = isTop;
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

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getParid() {
		return parid;
	}

	public void setParid(String parid) {
		this.parid = parid;
	}

	public int getHaveson() {
		return haveson;
	}

	public void setHaveson(int haveson) {
		this.haveson = haveson;
	}

	public int getIspublic() {
		return ispublic;
	}

	public void setIspublic(int ispublic) {
		this.ispublic = ispublic;
	}

	public String getLv1() {
		return lv1;
	}

	public void setLv1(String lv1) {
		this.lv1 = lv1;
	}

	public String getLv2() {
		return lv2;
	}

	public void setLv2(String lv2) {
		this.lv2 = lv2;
	}

	public String getLv() {
		return lv;
	}

	public void setLv(String lv) {
		this.lv = lv;
	}

	public String getOrderid() {
		return orderid;
	}

	public void setOrderid(String orderid) {
		this.orderid = orderid;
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

	public boolean isExpanded() {
		return expanded;
	}

	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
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
