package com.pelralin.quiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.pelralin.quiz.database.SQLiteHelper;
import com.pelralin.quiz.database.entities.Category;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/**
 * Job 1: the start, from the launcher activity to the home screen.
 */
public class StartTest extends AppTest {

    @Test
    public void startLoadsTheDatabaseAndOpensHome() {
        InitActivity init = Robolectric.buildActivity(InitActivity.class).setup().get();
        TextView progress = init.findViewById(R.id.text_progress);
        List<String> shown = new ArrayList<>();
        waitFor("the home screen", () -> {
            shown.add(progress.getText().toString());
            return shadowOf(init).peekNextStartedActivity() != null;
        });
        assertTrue(shown.contains(init.getString(R.string.loading_questions)));
        Intent next = shadowOf(init).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(init.isFinishing());

        SQLiteHelper helper = init.getHelper();
        List<Category> categories = helper.getAllCategories();
        assertEquals(2, categories.size());
        assertEquals("Classical music", categories.get(0).getName());
        assertEquals("Who composed the opera The Magic Flute?", helper.getQuestion(1).getQuestion());
        assertEquals("Wolfgang Amadeus Mozart", helper.getQuestion(1).getAnswerCorrect());
        assertEquals("Pop & rock", categories.get(1).getName());
        for (int id = 1; id <= 20; id++) {
            assertEquals(1, helper.getQuestion(id).getCategory().getId());
            assertEquals(2, helper.getQuestion(id + 100).getCategory().getId());
        }
    }
}
