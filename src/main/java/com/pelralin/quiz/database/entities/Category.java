/*
 * Maps a row of the categories table: a name, the name of a CSV file, and an image-name pattern
 * that Question's CSV constructor fills with each question's number.
 */
package com.pelralin.quiz.database.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "categories")
public class Category {

	public static final String ID = "id";
	public static final String NAME = "name";
	public static final String CSV_NAME = "csv";
	public static final String FORMAT = "format";
	
	/**
	 * allowGeneratedIdInsert stores the explicit id passed to the constructor, while an id of 0
	 * still lets the database generate one.
	 */
	@DatabaseField(generatedId = true, allowGeneratedIdInsert = true, columnName = ID)
	int id;
	@DatabaseField(canBeNull = false, columnName = NAME)
	String name;
	@DatabaseField(canBeNull = false, columnName = CSV_NAME)
	String csvFileName;
	/**
	 * Passed to String.format with one integer, so a pattern such as "q%d.png" with question
	 * number 12 gives "q12.png".
	 */
	@DatabaseField(canBeNull = false, columnName = FORMAT)
	String imageFormat;
	
	
	public Category() {}
	
	public Category(int id, String name, String csvFileName, String imageFormat) {
		this.id = id;
		this.name = name;
		this.csvFileName = csvFileName;
		this.imageFormat = imageFormat;
	}
	
	
	public int getId() {
		return id;
	}
	public String getName() {
		return name;
	}
	public String getCsvFileName() {
		return csvFileName;
	}
	public String getImageFormat() {
		return imageFormat;
	}
	
	
}
