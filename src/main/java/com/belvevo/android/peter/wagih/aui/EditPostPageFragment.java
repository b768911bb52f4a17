package com.belvevo.android.peter.wagih.aui;

//edits the text of one of the user's posts, given by "PostId" and "PostText"; the lists show it after their next refresh
public class EditPostPageFragment extends EditCommentPageFragment {

	public EditPostPageFragment() {
		kind = "Post";
		idArgument = "PostId";
		textArgument = "PostText";
		idKey = "postId";
		textKey = "textPost";
	}

	@Override
	void saved(String text) {
	}
}
