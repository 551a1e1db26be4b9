/*
 * Keeps the player's score row in the scores table: totals of stars, crowns, games and three
 * power-up kinds, matching *Gained counters for changes since the last updateStats, and *Local
 * counters. gamePlayed, the buy methods and the use methods change a total together with its
 * gained counter. updateStats overwrites the totals and clears the gained counters, which is what
 * isSaved checks for. save passes the object to the application's saveScore.
 */
package com.pelralin.quiz.database.entities;

import com.pelralin.quiz.GameActivity;
import com.pelralin.quiz.KvizApplication;
import com.pelralin.quiz.game.GameResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "scores")
public class PlayerScore {
	
	public static final String STARS_TOTAL = "stars";
	public static final String STARS_GAINED = "starsGained";
	public static final String GAMES_TOTAL = "games";
	public static final String GAMES_PLAYED = "gamesPlayed";
	public static final String GAMES_LOCAL = "gamesLocal";
	public static final String STARS_LOCAL = "starsLocal";
	public static final String CROWNS_TOTAL = "crowns";
	public static final String CROWNS_GAINED = "crownsGained";
	public static final String BEST_SCORE = "bestScore";
	
	public static final String POWERUP_FIFTY = "fifty";
	public static final String POWERUP_DOUBLE_ANSWERS = "doubleAnswers";
	public static final String POWERUP_DOUBLE_TIME = "doubleTime";
	public static final String POWERUP_FIFTY_GAINED = "fiftyGained";
	public static final String POWERUP_DOUBLE_ANSWERS_GAINED = "doubleAnswersGained";
	public static final String POWERUP_DOUBLE_TIME_GAINED = "doubleTimeGained";
	
	/**
	 * The id is supplied rather than generated, and the constructor sets 1, so each instance made
	 * here refers to the same row.
	 */
	@DatabaseField(id = true)
	private int id;
	@DatabaseField(columnName=STARS_TOTAL)
	private int stars;
	/**
	 * starsLocal and gamesLocal rise with each gamePlayed but are not touched by updateStats or
	 * checked by isSaved; only updateLocalStats and resetOnLogout replace them.
	 */
	@DatabaseField(columnName=STARS_LOCAL)
	private int starsLocal;
	@DatabaseField(columnName=STARS_GAINED)
	private int starsGained;
	@DatabaseField(columnName=CROWNS_TOTAL)
	private int crowns;
	@DatabaseField(columnName=CROWNS_GAINED)
	private int crownsGained;
	@DatabaseField(columnName=GAMES_TOTAL)
	private int games;
	@DatabaseField(columnName=GAMES_PLAYED)
	private int gamesGained;
	@DatabaseField(columnName=GAMES_LOCAL)
	private int gamesLocal;
	/**
	 * Highest star count of a single game; neither updateStats nor resetOnLogout clears it.
	 */
	@DatabaseField(columnName=BEST_SCORE)
	private int bestScore;
	@DatabaseField(columnName=POWERUP_FIFTY)
	private int powerupFifty;
	@DatabaseField(columnName=POWERUP_DOUBLE_ANSWERS)
	private int powerupDoubleAnswers;
	@DatabaseField(columnName=POWERUP_DOUBLE_TIME)
	private int powerupDoubleTime;
	@DatabaseField(columnName=POWERUP_FIFTY_GAINED)
	private int powerupFiftyGained;
	@DatabaseField(columnName=POWERUP_DOUBLE_ANSWERS_GAINED)
	private int powerupDoubleAnswersGained;
	@DatabaseField(columnName=POWERUP_DOUBLE_TIME_GAINED)
	private int powerupDoubleTimeGained;
	
	public PlayerScore() {
		this.id = 1;
		this.stars = 0;
		this.starsGained = 0;
		this.crowns = 0;
		this.crownsGained = 0;
		this.games = 0;
		this.gamesGained = 0;
		this.bestScore = 0;
		this.powerupFifty = 0;
		this.powerupDoubleAnswers = 0;
		this.powerupDoubleTime = 0;
		this.powerupFiftyGained = 0;
		this.powerupDoubleAnswersGained = 0;
		this.powerupDoubleTimeGained = 0;
	}
	
	/**
	 * Each game adds one to all three game counters and its stars and crowns to the totals and
	 * gained counters. E.g. a result of 3 stars and 1 crown with bestScore 2 raises stars by 3,
	 * crowns by 1 and bestScore to 3.
	 */
	public void gamePlayed(GameResult result) {
		gamesGained++;
		games++;
		gamesLocal++;
		stars += result.getStars();
		starsLocal += result.getStars();
		starsGained += result.getStars();
		crowns += result.getCrowns();
		crownsGained += result.getCrowns();
		if (result.getStars() > bestScore) bestScore = result.getStars(); 
	}
	
	/**
	 * The cast assumes the activity's application object is a KvizApplication; otherwise it throws
	 * ClassCastException.
	 */
	public void save(GameActivity context, GoogleApiClient mGoogleApiClient) {
		((KvizApplication) context.getApplication()).saveScore(context, this, mGoogleApiClient);
	}
	
	public int getId() {
		return id;
	}

	public int getStars() {
		return stars;
	}
	
	public int getStarsGained() {
		return starsGained;
	}

	public int getCrowns() {
		return crowns;
	}
	
	public int getCrownsGained() {
		return crownsGained;
	}

	public int getGames() {
		return games;
	}

	public int getGamesGained() {
		return gamesGained;
	}

	public int getGamesLocal() {
		return gamesLocal;
	}
	
	public int getStarsLocal() {
		return starsLocal;
	}
	
	public int getBestScore() {
		return bestScore;
	}
	
	/**
	 * True only when the listed gained counters are all zero. starsGained is not checked, but
	 * gamePlayed, the one method that raises it, also raises gamesGained.
	 */
	public boolean isSaved() {
		return (gamesGained == 0 && powerupFiftyGained == 0
				&& powerupDoubleAnswersGained == 0
				&& powerupDoubleTimeGained == 0
				&& crownsGained == 0);
	}

	public void updateLocalStats(int localStars, int localGames) {
		starsLocal = localStars;
		gamesLocal = localGames;
	}

	/**
	 * Replaces the totals with the given values and zeroes every gained counter, so isSaved is
	 * true afterwards. Local counters and bestScore stay as they were. The arguments give double
	 * time before double answers.
	 */
	public void updateStats(int stars, int crowns, int games,
			int fiftyPowerups, int doubleTimePowerups, int doubleAnswerPowerups) {
		this.stars = stars;
		this.crowns = crowns;
		this.games = games;
		this.powerupFifty = fiftyPowerups;
		this.powerupDoubleTime = doubleTimePowerups;
		this.powerupDoubleAnswers = doubleAnswerPowerups;
		this.starsGained = 0;
		this.crownsGained = 0;
		this.gamesGained = 0;
		this.powerupFiftyGained = 0;
		this.powerupDoubleAnswersGained = 0;
		this.powerupDoubleTimeGained = 0;
	}

	/**
	 * Zeroes every counter, the local ones included, but keeps bestScore.
	 */
	public void resetOnLogout() {
		stars = 0;
		crowns = 0;
		games = 0;
		gamesLocal = 0;
		starsLocal = 0;
		starsGained = 0;
		crownsGained = 0;
		gamesGained = 0;
		powerupFifty = 0;
		powerupDoubleTime = 0;
		powerupDoubleAnswers = 0;
		powerupFiftyGained = 0;
		powerupDoubleAnswersGained = 0;
		powerupDoubleTimeGained = 0;
	}
	
	public int getPowerupFifty() {
		return powerupFifty;
	}

	public int getPowerupDoubleAnswers() {
		return powerupDoubleAnswers;
	}

	public int getPowerupDoubleTime() {
		return powerupDoubleTime;
	}
	
	public int getPowerupFiftyGained() {
		return powerupFiftyGained;
	}

	public int getPowerupDoubleAnswersGained() {
		return powerupDoubleAnswersGained;
	}

	public int getPowerupDoubleTimeGained() {
		return powerupDoubleTimeGained;
	}

	/**
	 * Adds bought to the power-up total and its gained counter and takes price from crowns and
	 * crownsGained. Nothing here compares price with crowns, so with 2 crowns and a price of 5
	 * crowns becomes -3.
	 */
	public void buyPowerupFifty(int bought, int price) {
		powerupFifty += bought;
		powerupFiftyGained += bought;
		crowns -= price;
		crownsGained -= price;
	}

	public void buyPowerupDoubleAnswers(int bought, int price) {
		powerupDoubleAnswers += bought;
		powerupDoubleAnswersGained += bought;
		crowns -= price;
		crownsGained -= price;
	}

	public void buyPowerupDoubleTime(int bought, int price) {
		powerupDoubleTime += bought;
		powerupDoubleTimeGained += bought;
		crowns -= price;
		crownsGained -= price;
	}

	public boolean canUseFifty() {
		return (powerupFifty > 0);
	}
	
	public boolean canUseDoubleAnswers() {
		return (powerupDoubleAnswers > 0);
	}
	
	public boolean canUseDoubleTime() {
		return (powerupDoubleTime > 0);
	}

	/**
	 * Clamps the count at zero, and the gained counter drops only when a power-up was available.
	 * That counter can go below zero: after updateStats sets 3 fifty power-ups with 0 gained, one
	 * use leaves 2 and -1, and isSaved turns false.
	 */
	public void useFifty() {
		powerupFifty--;
		if (powerupFifty < 0)
			powerupFifty = 0;
		else
			powerupFiftyGained--;
	}

	public void useDoubleAnswers() {
		powerupDoubleAnswers--;
		if (powerupDoubleAnswers < 0)
			powerupDoubleAnswers = 0;
		else
			powerupDoubleAnswersGained--;
	}

	public void useDoubleTime() {
		powerupDoubleTime--;
		if (powerupDoubleTime < 0)
			powerupDoubleTime = 0;
		else
			powerupDoubleTimeGained--;
	}
	
	/**
	 * Raises both the total and the gained counter, so a nonzero purchase keeps isSaved false
	 * until updateStats runs.
	 */
	public void buyCrowns(int crownsBought) {
		this.crowns += crownsBought;
		this.crownsGained += crownsBought;
	}
}
