/*
 * Mutable bean describing one service site, with a getter and setter per field and no logic. It is
 * Serializable so instances can travel in Intents or Bundles. Every field except isActivate is a
 * string and starts as null, and isActivate starts at 0.
 */
package com.eldero.model.entity;

import java.io.Serializable;

/**
 * 服务单位（站点）信息，对应site表
 */
public class SiteEntity implements Serializable {

	/**
	 * A fixed version id keeps previously serialized objects readable as long as the field names
	 * and types stay unchanged.
	 */
	private static final long serialVersionUID = 1L;
	private String url;
	private String name;
	private String securitycode;
	private String suuid;
	private String sname;
	private String icon;
	/**
	 * This is the only numeric flag. The other flags (isAllReceive, isTop) are strings, so callers
	 * compare them as text.
	 */
	private int isActivate;
	private String siteKey;
	private String isAllReceive;
	private String isTop;
	private String orderId;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSecuritycode() {
		return securitycode;
	}

	public void setSecuritycode(String securitycode) {
		this.securitycode = securitycode;
	}

	public String getSuuid() {
		return suuid;
	}

	public void setSuuid(String suuid) {
		this.suuid = suuid;
	}

	public String getSname() {
		return sname;
	}

	public void setSname(String sname) {
		this.sname = sname;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public int getIsActivate() {
		return isActivate;
	}

	public void setIsActivate(int isActivate) {
		this.isActivate = isActivate;
	}

	public String getSiteKey() {
		return siteKey;
	}

	public void setSiteKey(String siteKey) {
		this.siteKey = siteKey;
	}

	public String getIsAllReceive() {
		return isAllReceive;
	}

	public void setIsAllReceive(String isAllReceive) {
		this.isAllReceive = isAllReceive;
	}

	public String getIsTop() {
		return isTop;
	}

	public void setIsTop(String isTop) {
		this.isTop = isTop;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}
}
