/*
 * Maps one row of the quizesHistory table: a timestamp, a total time, a total score and a
 * category. AnsweredQuestion rows point back to it through their quiz column. The constructor's id
 * of 0 lets the database generate the id on insert, so getId gives the stored id only after the
 * row has been created.
 */
package com.pelralin.quiz.database.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "quizesHistory")
public class Quiz {
	
	public static final String QUIZ_ID = "id";
	public static final String TIMESTAMP = "timestamp";
	public static final String QUIZ_TIME = "time";
	public static final String QUIZ_SCORE = "score";
	public static final String QUIZ_CATEGORY = "category";
	
	@DatabaseField(generatedId = true, columnName=QUIZ_ID)
	int id;
	@DatabaseField(canBeNull = false, columnName=TIMESTAMP)
	long timestamp;
	@DatabaseField(canBeNull = false, columnName=QUIZ_TIME)
	int quizTotalTime;
	@DatabaseField(canBeNull = false, columnName=QUIZ_SCORE)
	int totalScore;
	/**
	 * Stored as the category's id; by ORMLite's default, a loaded Quiz's Category has only that id
	 * filled until it is refreshed.
	 */
	@DatabaseField(canBeNull = false, foreign = true, columnName=QUIZ_CATEGORY)
	Category category;
	
	public Quiz() {}
	
	public Quiz(long timestamp, int quizTotalTime, int totalScore, Category category) {
		this.id = 0;
		this.timestamp = timestamp;
		this.quizTotalTime = quizTotalTime;
		this.totalScore = totalScore;
		this.category = category;
	}
	
	public int getId() {
		return id;
	}
	public long getTimestamp() {
		return timestamp;
	}
	public int getQuizTotalTime() {
		return quizTotalTime;
	}
	public int getTotalScore() {
		return totalScore;
	}
	public Category getCategory() {
		return category;
	}
	

}
