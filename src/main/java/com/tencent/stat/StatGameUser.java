/*
 * Holds a game user's world name, account and level, which are fixed at construction because there
 * are no setters. clone() copies the three String references.
 */
package com.tencent.stat;

/**
 * Game user: world (server) name, account and level.
 */
public class StatGameUser implements Cloneable {
	private String worldName;
	private String account;
	private String level;

	public StatGameUser(String worldName, String account, String level) {
		this.worldName = worldName;
		this.account = account;
		this.level = level;
	}

	public String getWorldName() {
		return this.worldName;
	}

	public String getAccount() {
		return this.account;
	}

	public String getLevel() {
		return this.level;
	}

	@Override
	public StatGameUser clone() {
		try {
			return (StatGameUser) super.clone();
		} catch (CloneNotSupportedException e) {
			return null;
		}
	}
}
