/*
 * Pairs the inherited head with one VideoInfoBean body; toString prints the body through Object's
 * default toString, since VideoInfoBean does not override it.
 */
package com.solrorel.me.bean;

/**
 * 播放视频的text解析bean
 *
 *
 */
public class VideoPlayBean extends BaseBean {

	public VideoPlayBean() {}
	
	public VideoPlayBean(Head head) {
		super(head);
	}

	public VideoPlayBean(VideoInfoBean body) {
		super();
		this.body = body;
	}

	private VideoInfoBean body;

	public VideoInfoBean getBody() {
		return body;
	}

	public void setBody(VideoInfoBean body) {
		this.body = body;
	}

	@Override
	public String toString() {
		return "VideoPalyBean [body=" + body + ", head=" + head + "]";
	}
}
