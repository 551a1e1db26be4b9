/*
 * Maps a row of the questions table: question text, image name, correct answer, one to three
 * further answers, difficulty, a category reference and a use counter. A question is built from
 * one semicolon-separated CSV line. Its first field serves as the id and as the number put into
 * the category's image pattern, and manageQuotes unwraps quoted fields. asStringArray and
 * getAnswerCount treat a null third or fourth answer as absent, and use raises the counter and
 * writes the row back through SQLiteHelper.
 */
package com.pelralin.quiz.database.entities;

import android.util.Log;

import com.pelralin.quiz.database.SQLiteHelper;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.List;

@DatabaseTable(tableName = "questions")
public class Question {

	private static final String TAG = Question.class.getSimpleName();
	
	public static final String ID = "id";
	public static final String QUESTION = "question";
	public static final String IMAGE = "image";
	public static final String ANSWER_CORRECT = "answerCorrect";
	public static final String ANSWER2 = "answer2";
	public static final String ANSWER3 = "answer3";
	public static final String ANSWER4 = "answer4";
	public static final String DIFFICULTY = "difficulty";
	public static final String CATEGORY = "categoryId";
	public static final String USE_COUNTER = "used";
	
	@DatabaseField(allowGeneratedIdInsert = true, generatedId = true, columnName = ID)
	int id;
	@DatabaseField(canBeNull = false, columnName = QUESTION)
	String question;
	@DatabaseField(canBeNull = false, columnName = IMAGE)
	String image;
	@DatabaseField(canBeNull = false, columnName = ANSWER_CORRECT)
	String answerCorrect;
	@DatabaseField(canBeNull = false, columnName = ANSWER2)
	String answer2;
	@DatabaseField(canBeNull = true, columnName = ANSWER3)
	String answer3;
	@DatabaseField(canBeNull = true, columnName = ANSWER4)
	String answer4;
	@DatabaseField(canBeNull = false, columnName = DIFFICULTY)
	int difficulty;
	@DatabaseField(canBeNull = false, foreign = true, columnName = CATEGORY)
	Category category;
	@DatabaseField(columnName = USE_COUNTER)
	int usedCounter;
	
	public Question() {}
	
	/**
	 * If the text starts with a quote, the first and last characters are dropped, and then each
	 * doubled quote becomes one. E.g. the field "Say ""hi""" with its outer quotes becomes Say
	 * "hi". Null or empty text comes back unchanged.
	 */
	private String manageQuotes(String strText) {
		if (strText == null || strText.isEmpty()) return strText;
		int indexOfFirstQuotation = strText.indexOf('"');
		if (indexOfFirstQuotation == 0) strText = strText.substring(1, strText.length() - 1);
		strText = strText.replace("\"\"", "\"");
		return strText;
	}
	
	public Question(String csv, Category category) {
		
		try {

			// Splits only at semicolons followed by an even number of quotes up to the end of the
			// line, which are those outside quoted fields. E.g. 5;"a;b";c splits into 5, "a;b" and
			// c.
			String[] values = csv.split(";(?=([^\"]*\"[^\"]*\")*[^\"]*$)");

			// Kept as the id, which allowGeneratedIdInsert lets the database store as given.
			int imageNumber = Integer.parseInt(values[0]);
			id = imageNumber;
			image = String.format(category.imageFormat, imageNumber);

			question = manageQuotes(values[1]);
			if (question == null)
				Log.e(TAG, "malformed csv string - question is null:\nline is: " + csv);
			
			answerCorrect = manageQuotes(values[2]);
			answer2 = manageQuotes(values[3]);
			answer3 = manageQuotes(values[4]);
			
			// An empty third or fourth field means fewer answers; null leaves the nullable column
			// empty and lets asStringArray and getAnswerCount skip it.
			if (answer3.equals("")) answer3 = null;
			answer4 = manageQuotes(values[5]);
			if (answer4.equals("")) answer4 = null;

			difficulty = Integer.parseInt(values[6]);
			
			this.category = category;
			
			usedCounter = 0;

		} catch (Exception e) {
			// A short line or a bad number is refused rather than left as a partly filled question.
			throw new IllegalArgumentException("malformed csv line: " + csv, e);
		}
	}

	public int getId() {
		return id;
	}

	public String getQuestion() {
		return question;
	}

	public String getAnswerCorrect() {
		return answerCorrect;
	}

	public String getAnswer2() {
		return answer2;
	}

	public String getAnswer3() {
		return answer3;
	}

	public String getAnswer4() {
		return answer4;
	}

	public String getImageName() {
		return image;
	}

	public Category getCategory() {
		return category;
	}

	public int getDifficulty() {
		return difficulty;
	}

	public int getUsedCounter() {
		return usedCounter;
	}
	
	/**
	 * The correct answer is always at index 0, and missing answers are left out rather than added
	 * as null.
	 */
	public List<String> asStringArray() {
		List<String> result = new ArrayList<String>();
		result.add(answerCorrect);
		result.add(answer2);
		if (answer3 != null) result.add(answer3);
		if (answer4 != null) result.add(answer4);
		return result;
	}
	
	/**
	 * With no third answer the result is 2, with no fourth it is 3, and otherwise it is 4.
	 */
	public int getAnswerCount() {
		return (answer3 == null ? 2 : (answer4 == null ? 3 : 4));
	}
	
	/**
	 * The counter rises in memory first, and the helper's update then writes the whole row.
	 */
	public void use(SQLiteHelper sqLiteHelper) {
		usedCounter++;
		sqLiteHelper.update(this);
	}

}
