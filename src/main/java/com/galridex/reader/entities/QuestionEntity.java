package com.galridex.reader.entities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One assessment question. Texts are maps from language key to HTML ("def" when the question is
 * not multilingual).
 */
public class QuestionEntity {

    private String mQuestionId;
    private String mQuestionType;
    private boolean mMultiLangual;
    private HashMap<String, String> mQuestionText;
    private HashMap<String, String> mEncoding;
    private HashMap<String, String> mSolutionText;
    private HashMap<String, String> mGroupInstruction;
    private HashMap<String, String> mGroupText;
    private boolean mGroupQuestion;
    private String mMark;
    private String mPartialMark;
    private String mPenalty;
    private ArrayList<OptionsEntity> mOptions = new ArrayList<>();
    private ArrayList<String> mMatchOptions = new ArrayList<>();
    private String mCorrectOption;
    private String mAnswerRangeObj;
    private boolean mBonusQuestion;
    private boolean mShowInstantSolution;
    private String mSolutionRemark = "";
    private int mReviseListColor;
    private String mQuestionStatus = "not_visited";

    public QuestionEntity(JSONObject json) {
        mQuestionId = json.optString("id");
        mQuestionType = json.optString("type", "objective");
        mMultiLangual = json.optBoolean("multiLingual");
        mQuestionText = toMap(json.optJSONObject("text"));
        mEncoding = toMap(json.optJSONObject("encoding"));
        mSolutionText = toMap(json.optJSONObject("solution"));
        JSONObject group = json.optJSONObject("group");
        mGroupQuestion = group != null;
        if (mGroupQuestion) {
            mGroupInstruction = toMap(group.optJSONObject("instruction"));
            mGroupText = toMap(group.optJSONObject("text"));
        }
        mMark = json.optString("mark", "0");
        mPartialMark = json.optString("partialMark", "0");
        mPenalty = json.optString("penalty", "0");
        JSONArray options = json.optJSONArray("options");
        for (int i = 0; options != null && i < options.length(); i++) {
            JSONObject option = options.optJSONObject(i);
            mOptions.add(new OptionsEntity(option.optString("id"), toMap(option.optJSONObject("content"))));
        }
        JSONArray matchOptions = json.optJSONArray("matchOptions");
        for (int i = 0; matchOptions != null && i < matchOptions.length(); i++) {
            mMatchOptions.add(matchOptions.optString(i));
        }
        mCorrectOption = json.optString("correctOption", "[]");
        JSONObject answerRange = json.optJSONObject("answerRange");
        mAnswerRangeObj = answerRange != null ? answerRange.toString() : "";
        mBonusQuestion = json.optBoolean("bonus");
    }

    private static HashMap<String, String> toMap(JSONObject json) {
        HashMap<String, String> map = new HashMap<>();
        if (json != null) {
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, json.optString(key));
            }
        }
        return map;
    }

    public String getQuestionId() {
        return mQuestionId;
    }

    public String getQuestionType() {
        return mQuestionType;
    }

    public boolean isMultiLangual() {
        return mMultiLangual;
    }

    public HashMap<String, String> getQuestionText() {
        return mQuestionText;
    }

    public HashMap<String, String> getEncoding() {
        return mEncoding;
    }

    public HashMap<String, String> getSolutionText() {
        return mSolutionText;
    }

    public boolean isGroupQuestion() {
        return mGroupQuestion;
    }

    public HashMap<String, String> getGroupInstruction() {
        return mGroupInstruction;
    }

    public HashMap<String, String> getGroupText() {
        return mGroupText;
    }

    public String getMark() {
        return mMark;
    }

    public String getPartialMark() {
        return mPartialMark;
    }

    public String getPenalty() {
        return mPenalty;
    }

    public ArrayList<OptionsEntity> getOptions() {
        return mOptions;
    }

    public ArrayList<String> getMatchOptions() {
        return mMatchOptions;
    }

    /** The correct answer as given: a JSON array's text, or a subjective question's text. */
    public String getCorrectOption() {
        return mCorrectOption;
    }

    /** {"min":..,"max":..} as text, or "" when the answer has no range. */
    public String getAnswerRangeObj() {
        return mAnswerRangeObj;
    }

    public boolean isBonusQuestion() {
        return mBonusQuestion;
    }

    public boolean isShowInstantSolution() {
        return mShowInstantSolution;
    }

    public void setShowInstantSolution(boolean showInstantSolution) {
        mShowInstantSolution = showInstantSolution;
    }

    public String getSolutionRemark() {
        return mSolutionRemark;
    }

    public void setSolutionRemark(String solutionRemark) {
        mSolutionRemark = solutionRemark;
    }

    public int getReviseListColor() {
        return mReviseListColor;
    }

    public void setReviseListColor(int reviseListColor) {
        mReviseListColor = reviseListColor;
    }

    /** "not_visited", "answered" or "skipped". */
    public String getQuestionStatus() {
        return mQuestionStatus;
    }

    public void setQuestionStatus(String questionStatus) {
        mQuestionStatus = questionStatus;
    }
}
