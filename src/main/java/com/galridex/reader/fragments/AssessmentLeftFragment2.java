package com.galridex.reader.fragments;

import com.galridex.reader.entities.QuestionEntity;

import java.util.ArrayList;

/**
 * The question list beside the player: one entry per question, with its status.
 */
public class AssessmentLeftFragment2 {

    public static final ArrayList<QuestionEntity> REVISE_QUESTIONS_LIST = new ArrayList<>();
}
