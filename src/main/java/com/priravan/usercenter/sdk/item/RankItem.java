/*
 * Plain holder for one ranking row. gameScore has a setter but no getter, so it can be stored but
 * not read back through this class.
 */
package com.priravan.usercenter.sdk.item;

/**
 * One entry of a game ranking.
 */
public class RankItem {

	private String loginName;
	private String nickName;
	/**
	 * A long, so scores beyond the int range fit.
	 */
	private long gameScore;
	private int rankLevel; // current rank
	private int lastRank; // rank of the last week, 0 = none
	private String descript;

	public String getLoginName() {
		return loginName;
	}

	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public void setGameScore(long gameScore) {
		this.gameScore = gameScore;
	}

	public int getRankLevel() {
		return rankLevel;
	}

	public void setRankLevel(int rankLevel) {
		this.rankLevel = rankLevel;
	}

	public int getLastRank() {
		return lastRank;
	}

	public void setLastRank(int lastRank) {
		this.lastRank = lastRank;
	}

	public String getDescript() {
		return descript;
	}

	public void setDescript(String descript) {
		this.descript = descript;
	}
}
