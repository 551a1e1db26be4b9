/*
 * Maps one row of the answeredQuestionsHistory table through ORMLite annotations: an answer time
 * value, an optional answer string, and references to the question and the quiz it belongs to. The
 * column-name constants are shared by the annotations and any query that names these columns, and
 * the two foreign fields store only the referenced rows' ids.
 */
package com.pelralin.quiz.database.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "answeredQuestionsHistory")
public class AnsweredQuestion {
	
	public static final String ANSWERED_QUESTION_ID = "id";
	public static final String QUIZ = "quiz";
	public static final String ANSWERED_QUESTION = "answeredQuestion";
	public static final String ANSWER = "answer";
	public static final String ANSWER_TIME = "time";
	
	/**
	 * The database assigns the id on insert, and the constructor's 0 leaves that choice to it.
	 */
	@DatabaseField(generatedId = true, columnName=ANSWERED_QUESTION_ID)
	int id;
	@DatabaseField(canBeNull = false, columnName=ANSWER_TIME)
	int answerTime;
	/**
	 * Unlike the other columns, the answer may be null, so a row can be stored without an answer
	 * string.
	 */
	@DatabaseField(canBeNull = true, columnName=ANSWER)
	String answer;
	@DatabaseField(canBeNull = false, foreign = true, columnName=ANSWERED_QUESTION)
	Question answeredQuestion;
	@DatabaseField(canBeNull = false, foreign = true, columnName=QUIZ)
	Quiz quiz;
	
	/**
	 * ORMLite needs this no-argument constructor to build instances when it reads rows.
	 */
	public AnsweredQuestion() {}
	
	public AnsweredQuestion(int answerTime, String answer, Question answeredQuestion, Quiz quiz) {
		this.id = 0;
		this.answerTime = answerTime;
		this.answer = answer;
		this.answeredQuestion = answeredQuestion;
		this.quiz = quiz;
	}
	
	public int getId() {
		return id;
	}
	public int getAnswerTime() {
		return answerTime;
	}
	public String getAnswer() {
		return answer;
	}
	public Question getAnsweredQuestion() {
		return answeredQuestion;
	}
	public Quiz getQuiz() {
		return quiz;
	}
	

}
