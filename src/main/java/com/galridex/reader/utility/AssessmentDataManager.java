/*
 * Keeps one in-memory assessment for the whole process: the parsed question list, the user's
 * answers as a JSON object from question id to an answer array, and the file picked for each
 * subjective answer. loadAssessment replaces all three at once. When the input has no userAnswers
 * the answers object is null, so initUserAnswers must run before getAnswerJsonArrayByQuestionId or
 * putUserAnswerByQuestionId. Answers are keyed by trimmed ids, while file picks use the id as
 * given.
 */
package com.galridex.reader.utility;

import com.galridex.reader.entities.QuestionEntity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The assessment being played: its questions, the user's answers (question id to a JSON array)
 * and the files picked for subjective answers.
 */
public class AssessmentDataManager {

    /**
     * Created lazily by getInstance and never reset, so its state lasts until the next
     * loadAssessment.
     */
    private static AssessmentDataManager sInstance;

    private ArrayList<QuestionEntity> mQuestions = new ArrayList<>();
    private JSONObject mUserAnswers;
    private JSONObject mSubjectiveFileUploads = new JSONObject();

    /**
     * Synchronized so that concurrent first calls still create a single instance.
     */
    public static synchronized AssessmentDataManager getInstance() {
        if (sInstance == null) {
            sInstance = new AssessmentDataManager();
        }
        return sInstance;
    }

    /**
     * Loads {"questions": [...], "userAnswers": {questionId: [...]}}; userAnswers is optional.
     */
    public void loadAssessment(JSONObject assessment) {
        mQuestions = new ArrayList<>();
        JSONArray questions = assessment.optJSONArray("questions");
        // A missing questions array leaves the list empty; an entry that is not an object reaches
        // QuestionEntity as null.
        for (int i = 0; questions != null && i < questions.length(); i++) {
            mQuestions.add(new QuestionEntity(questions.optJSONObject(i)));
        }
        // Null when the key is absent or its value is not an object.
        mUserAnswers = assessment.optJSONObject("userAnswers");
        // File picks from an earlier assessment are dropped on every load.
        mSubjectiveFileUploads = new JSONObject();
    }

    public JSONObject getUserAnswers() {
        return mUserAnswers;
    }

    public void initUserAnswers() throws JSONException {
        mUserAnswers = new JSONObject();
        for (QuestionEntity question : mQuestions) {
            // Every question starts with an empty array; ids that are equal after trimming share
            // one entry.
            mUserAnswers.put(question.getQuestionId().trim(), new JSONArray());
        }
    }

    public int getTotalQuestionCount() {
        return mQuestions.size();
    }

    public QuestionEntity getQuestionByIndex(int index) {
        // An index outside 0..size-1 gives null instead of throwing.
        return index >= 0 && index < mQuestions.size() ? mQuestions.get(index) : null;
    }

    public JSONArray getAnswerJsonArrayByQuestionId(String questionId) throws JSONException {
        // Throws JSONException when the id has no entry or its value is not an array.
        return mUserAnswers.getJSONArray(questionId.trim());
    }

    public void putUserAnswerByQuestionId(String questionId, JSONArray answer) throws JSONException {
        mUserAnswers.put(questionId.trim(), answer);
    }

    /** {"fileName": .., "fileSize": ..} of the file picked for a subjective answer, or null. */
    public JSONObject getSubjectiveFileUploads(String questionId) {
        return mSubjectiveFileUploads.optJSONObject(questionId);
    }

    /** Records the picked file; null clears it. */
    public void putSubjectiveFileUpload(String questionId, JSONObject fileInfo) throws JSONException {
        // Keys here are not trimmed, unlike the answer keys.
        mSubjectiveFileUploads.put(questionId, fileInfo);
    }
}
