/*
 * Plain data holder for one article's text: title, author, source, creation time and body, with no
 * validation or conversion. The creation time is kept as a string exactly as set, and every field
 * starts as null.
 */
package com.eldero.model.entity;

/**
 * 文章正文信息
 */
public class ContentEntity {

	private String title;
	private String author;
	private String source;
	private String createtime;
	private String content;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
