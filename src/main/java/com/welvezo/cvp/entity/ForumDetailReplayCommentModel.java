/*
 * Groups one top-level reply with the list of second-level replies under it, both as
 * ForumDetailReplayModel. Each field stays null until its setter runs.
 */
package com.welvezo.cvp.entity;

import java.util.List;

/**
 * 一级评论和它二级评论
 */
public class ForumDetailReplayCommentModel {
	private List<ForumDetailReplayModel> comments;// 二级评论列表
	private ForumDetailReplayModel reply;// 一级评论

	public List<ForumDetailReplayModel> getComments() {
		return comments;
	}

	public void setComments(List<ForumDetailReplayModel> comments) {
		this.comments = comments;
	}

	public ForumDetailReplayModel getReply() {
		return reply;
	}

	public void setReply(ForumDetailReplayModel reply) {
		this.reply = reply;
	}

}
