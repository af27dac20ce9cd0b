package com.mw.activity;

/**
 * What the screens need of the Application.
 */
public interface AppInterface {
	void saveGameData();

	void nameUpdateServer();
}
