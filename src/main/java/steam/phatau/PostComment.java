/*
 * Passes comment posting to the connector held by dino.myDino and relays its completion to a
 * listener the caller sets.
 */
package steam.phatau;

import ait.game.model.FacebookConnector;

public class PostComment implements FacebookConnector.OnCompletePostCommentListener {

	private FacebookConnector.OnCompletePostCommentListener listener;
	
	@Override
	public void onCompletePostCommentListener(String result, boolean isSuccess) {
		Utilities.log("vao post comment");
		listener.onCompletePostCommentListener( result,  isSuccess);
	}
	
	/**
	 * Returns this so that setting the listener and calling post can be chained.
	 */
	public PostComment setOnCompletePostCommentListener(FacebookConnector.OnCompletePostCommentListener listener) {
		this.listener = listener;
		return this;
	}
	
	
	public void post(String comment , String nameMonster)
	{
		dino.myDino.facebookConnector.postCommentFacebook(comment,nameMonster);
	}

}
