/*
 * Feeds an ExpandableListView with past quizzes. Each HistoryBag is one group row (the Quiz's
 * timestamp, score, category and time), and its answered questions are the child rows. Category
 * and question entities whose fields are still null are filled through SQLiteHelper.refresh just
 * before they are shown. The helper is therefore used on whichever thread calls getGroupView and
 * getChildView. Observer registration does nothing, so the adapter never notifies the list when
 * the history changes.
 */
package com.pelralin.quiz.adapters;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelralin.quiz.R;
import com.pelralin.quiz.database.SQLiteHelper;
import com.pelralin.quiz.database.entities.AnsweredQuestion;
import com.pelralin.quiz.database.entities.Question;
import com.pelralin.quiz.database.entities.Quiz;
import com.pelralin.quiz.game.HistoryBag;
import com.pelralin.quiz.utils.ViewUtils;

import java.text.DateFormat;
import java.util.Date;
import java.util.List;

public class QuizHistoryAdapter implements ExpandableListAdapter {
    Context context;
    List<HistoryBag> history;
    SQLiteHelper helper;

    public QuizHistoryAdapter(Context context, List<HistoryBag> history, SQLiteHelper helper) {
        this.context = context;
        this.history = history;
        this.helper = helper;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {

    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {

    }

    @Override
    public int getGroupCount() {
        return history.size();
    }

    /**
     * This follows List.get, so a groupPosition outside history throws IndexOutOfBoundsException.
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        return history.get(groupPosition).answeredQuestions.size();
    }

    @Override
    public Quiz getGroup(int groupPosition) {
        return history.get(groupPosition).quiz;
    }

    @Override
    public AnsweredQuestion getChild(int groupPosition, int childPosition) {
        return history.get(groupPosition).answeredQuestions.get(childPosition);
    }

    /**
     * Every group and child id is 0 and hasStableIds is false, so rows cannot be told apart by id.
     */
    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_history_quiz, parent, false);
        }
        Quiz currentQuiz = getGroup(groupPosition);

        // The timestamp is read as milliseconds since the epoch and formatted in the device's
        // default locale and date-time style.
        String timestampText = DateFormat.getDateTimeInstance().format(new Date(currentQuiz.getTimestamp()));
        ((TextView)convertView.findViewById(R.id.text_timestamp)).setText(timestampText);

        ((TextView)convertView.findViewById(R.id.text_quiz_score)).setText(String.format("%d", currentQuiz.getTotalScore()));

        // A null name marks a category loaded without its fields. refresh fills that same object
        // from the database before its name is read.
        if (currentQuiz.getCategory().getName() == null) {
            helper.refresh(currentQuiz.getCategory());
        }

        ((TextView)convertView.findViewById(R.id.text_category)).setText(currentQuiz.getCategory().getName());

        ((TextView)convertView.findViewById(R.id.text_quiz_time)).setText(String.format("%ds", currentQuiz.getQuizTotalTime()));

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_history_answer, parent, false);
        }

        fillChildView(convertView, groupPosition, childPosition);

        return convertView;
    }

    /**
     * position is the group position, which is passed straight to getChild.
     */
    private void fillChildView(View answerView, int position, int childPosition) {
        AnsweredQuestion currentAnsweredQuestion = getChild(position, childPosition);

        // The same lazy load applies to questions: a null question text means the entity still
        // needs to be filled from the database.
        if (currentAnsweredQuestion.getAnsweredQuestion().getQuestion() == null) {
            helper.refresh(currentAnsweredQuestion.getAnsweredQuestion());
        }

        Question currentQuestion = currentAnsweredQuestion.getAnsweredQuestion();
        ImageView imageHint = answerView.findViewById(R.id.image_hint);
        ViewUtils.setImageHint(context, imageHint, currentAnsweredQuestion.getAnsweredQuestion().getImageName());
        ((TextView)answerView.findViewById(R.id.text_question)).setText(currentAnsweredQuestion.getAnsweredQuestion().getQuestion());

        TextView answer1 = answerView.findViewById(R.id.text_answer_1);
        TextView answer2 = answerView.findViewById(R.id.text_answer_2);
        TextView answer3 = answerView.findViewById(R.id.text_answer_3);
        TextView answer4 = answerView.findViewById(R.id.text_answer_4);

        // The correct answer always goes into the first slot, and only the other three slots are
        // recoloured below.
        answer1.setText(currentQuestion.getAnswerCorrect());
        answer2.setText(currentQuestion.getAnswer2());
        answer3.setText(currentQuestion.getAnswer3());
        answer4.setText(currentQuestion.getAnswer4());

        // The colours are reset first because a recycled row may still show another question's
        // wrong answer in red.
        ViewUtils.setTextColor(context, answer2, android.R.color.secondary_text_light);
        ViewUtils.setTextColor(context, answer3, android.R.color.secondary_text_light);
        ViewUtils.setTextColor(context, answer4, android.R.color.secondary_text_light);

        // At most one slot is marked wrong, checked in the order 2, 3, 4. Answer 2 is compared
        // without a null check, while 3 and 4 may be null. For example, if the given answer equals
        // answer 3, only that slot turns question_wrong. A null answer or the correct answer
        // matches no slot and leaves all three grey.
        if (currentQuestion.getAnswer2().equals(currentAnsweredQuestion.getAnswer())) {
            ViewUtils.setTextColor(context, answer2, R.color.question_wrong);
        } else if (currentQuestion.getAnswer3() != null &&
                currentQuestion.getAnswer3().equals(currentAnsweredQuestion.getAnswer())) {
            ViewUtils.setTextColor(context, answer3, R.color.question_wrong);
        } else if (currentQuestion.getAnswer4() != null &&
                currentQuestion.getAnswer4().equals(currentAnsweredQuestion.getAnswer())) {
            ViewUtils.setTextColor(context, answer4, R.color.question_wrong);
        }

        // A null answer means the player gave none. Otherwise format_answer_time is filled with
        // the answer time.
        if (currentAnsweredQuestion.getAnswer() == null) {
            ((TextView)answerView.findViewById(R.id.text_answer_time)).setText(context.getResources().getString(R.string.text_no_answer_given));
        } else {
            String answerTimeFormat = context.getResources().getString(R.string.format_answer_time);
            ((TextView)answerView.findViewById(R.id.text_answer_time)).setText(String.format(answerTimeFormat, currentAnsweredQuestion.getAnswerTime()));
        }
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    /**
     * isEmpty returns false even when history holds no quizzes.
     */
    @Override
    public boolean isEmpty() {
        return false;
    }

    @Override
    public void onGroupExpanded(int groupPosition) {

    }

    @Override
    public void onGroupCollapsed(int groupPosition) {

    }

    @Override
    public long getCombinedChildId(long groupId, long childId) {
        return 0;
    }

    @Override
    public long getCombinedGroupId(long groupId) {
        return 0;
    }
}
