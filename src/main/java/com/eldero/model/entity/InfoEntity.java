/*
 * Carries one information item of a category as a serializable bean. It holds titles, links, times
 * and read and receipt flags, each reached through a plain getter and setter with no checks. The
 * times are plain strings, so no format is parsed or enforced here. Unset strings are null, the
 * two booleans are false and rstate is 0.
 */
package com.eldero.model.entity;

import java.io.Serializable;

public class InfoEntity implements Serializable {

	/**
	 * Fixed serialization id, so stored instances stay readable while the field set stays
	 * compatible.
	 */
	private static final long serialVersionUID = -6086219482972462251L;
	private String shareUrl;
	private String important;
	private String claskind;
	private String infoid;
	private String categoryid;
	private String suuid;
	private String title;
	/**
	 * sendtime and createtime are unparsed strings; any ordering or comparison of them is left to
	 * the caller.
	 */
	private String sendtime;
	private String createtime;
	private String source;
	private String yurl;
	private String lv1;
	private String lv2;
	/**
	 * isread and isreceipt are primitive booleans, so their getters carry the doubled names
	 * isIsread and isIsreceipt, and both start false.
	 */
	private boolean isread;
	private boolean isreceipt;
	/**
	 * Primitive int, so an item whose state was never set reads as 0.
	 */
	private int rstate;

	public String getShareUrl() {
		return shareUrl;
	}

	public void setShareUrl(String shareUrl) {
		this.shareUrl = shareUrl;
	}

	public String getImportant() {
		return important;
	}

	public void setImportant(String important) {
		this.important = important;
	}

	public String getClaskind() {
		return claskind;
	}

	public void setClaskind(String claskind) {
		this.claskind = claskind;
	}

	public String getInfoid() {
		return infoid;
	}

	public void setInfoid(String infoid) {
		this.infoid = infoid;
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

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSendtime() {
		return sendtime;
	}

	public void setSendtime(String sendtime) {
		this.sendtime = sendtime;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getYurl() {
		return yurl;
	}

	public void setYurl(String yurl) {
		this.yurl = yurl;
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

	public boolean isIsread() {
		return isread;
	}

	public void setIsread(boolean isread) {
		this.isread = isread;
	}

	public boolean isIsreceipt() {
		return isreceipt;
	}

	public void setIsreceipt(boolean isreceipt) {
		this.isreceipt = isreceipt;
	}

	public int getRstate() {
		return rstate;
	}

	public void setRstate(int rstate) {
		this.rstate = rstate;
	}

}
