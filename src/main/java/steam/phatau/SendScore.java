/*
 * Posts a score in two fetch rounds: send fetches the friends' scores, the first listUsersScore
 * result is kept as the old ranking and posts myScore, onCompleted fetches again, and the second
 * result is compared with the old one to tell the listener when the player moved up.
 */
package steam.phatau;

import ait.game.model.FacebookConnector;
import ait.game.model.FacebookUser;

import java.util.List;

/**
 * Posts the player's score and reports to the listener when the player's ranking improved.
 */
public class SendScore  implements FacebookConnector.PostScoreCallback, FacebookConnector.FetchUsersScoreCallback{

	private int myScore;
	private FacebookConnector.OnCompletePostListener listener;
	/**
	 * Null marks the first round; once set it stays set, so later lists take the comparison
	 * branch.
	 */
	private List<FacebookUser> listOldScores = null;
	@Override
	public void listUsersScore(List<FacebookUser> list) {
		Utilities.log("listUsersScore return "+list);
		if(listOldScores!=null){
			Utilities.log("lan 2  old "+listOldScores);
			Utilities.log("lan 2  new "+list);
			String myId = DatabasePreferences.getInstance().getFbId();
			// Positions are list indices, 0 at the top; a missing id leaves 0.
			int oldRankingOrder=0;
			int newRankingOrder=0;
			FacebookUser me = null;
			for(int i=0; i<list.size(); i++){
				FacebookUser temp = list.get(i);
				if(temp.getId().equals(myId)){
					newRankingOrder=i;
					me=temp;
					break;
				}
			}
			for(int i=0; i<listOldScores.size(); i++){
				FacebookUser temp = listOldScores.get(i);
				if(temp.getId().equals(myId)){
					oldRankingOrder=i;
					break;
				}
			}
			// Example: old index 3, new index 1 reports rank 4 to rank 2, plus whoever held index
			// 1 before.
			if(newRankingOrder<oldRankingOrder){
				FacebookUser userAtSameOrder = listOldScores.get(newRankingOrder );
				listener.onCompletePostListener(me.getName(), me.getScore(), oldRankingOrder+1,userAtSameOrder.getName(), userAtSameOrder.getScore(), newRankingOrder+1 );
			}
		} else {
			//save the scores from before posting
			listOldScores = list;
			Utilities.log("lan 1 "+listOldScores);
			dino.myDino.facebookConnector.postScore(myScore);
		}
	}

	@Override
	public void onCompleted(boolean result) {
		Utilities.log("sendScore return");
		dino.myDino.facebookConnector.fetchUserScore();
	}

	public SendScore setOnCompteteListener(FacebookConnector.OnCompletePostListener postListener){
		this.listener = postListener;
		return this;
	}
	
	public void send(int score) {
		dino.myDino.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				dino.myDino.facebookConnector.fetchUserScore();
			}
		});
		myScore = score;
	}
}
