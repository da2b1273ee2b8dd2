package ait.game.model;

/**
 * One player in the ranking; ordered by score, so Collections.reverseOrder() puts the highest
 * first.
 */
public class FacebookUser implements Comparable<FacebookUser> {
	private String name;
	private String id;
	private int score;

	public FacebookUser(String name, String id, int score) {
		this.name = name;
		this.id = id;
		this.score = score;
	}

	public String getName() {
		return name;
	}

	public String getId() {
		return id;
	}

	public int getScore() {
		return score;
	}

	@Override
	public int compareTo(FacebookUser another) {
		// Compares instead of subtracting, because score - another.score can overflow when large
		// scores have opposite signs.
		return score < another.score ? -1 : (score == another.score ? 0 : 1);
	}
}
