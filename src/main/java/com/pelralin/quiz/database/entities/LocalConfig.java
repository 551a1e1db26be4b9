package com.pelralin.quiz.database.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Single-row table with id 1, like PlayerScore. It holds the language the questions were loaded in.
 */
@DatabaseTable(tableName = "localConfig")
public class LocalConfig {

	public static final String LANGUAGE = "language";

	@DatabaseField(id = true)
	private int id;
	@DatabaseField(columnName = LANGUAGE)
	private String language;

	public LocalConfig() {}

	public LocalConfig(String language) {
		this.id = 1;
		this.language = language;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}
}
