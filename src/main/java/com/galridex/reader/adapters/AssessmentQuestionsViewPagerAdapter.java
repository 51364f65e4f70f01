/*
 * Builds one WebView page per assessment question for a ViewPager, assembling the HTML from
 * question data held in the shared AssessmentDataManager singleton plus CSS and script text read
 * from raw resources. The adapter constructor has to run before any question fragment is created:
 * it stores the context, data manager and host listener in static fields, seeds empty answer
 * arrays, counts questions that already have answers, and loads the style and script text every
 * page embeds. Each AssessmentQuestionFragment builds its markup in onCreate and loads the
 * finished page in onCreateView. Page JavaScript calls back into AssessmentJSHandler, which saves
 * answers, moves the question status counters kept on AssessmentPlayerActivity2 and
 * AssessmentLeftFragment2, and in instant-solution mode grades the answer and stores a remark that
 * the next rebuilt page displays.
 */
package com.galridex.reader.adapters;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.webkit.WebViewAssetLoader;

import com.ot.courses.R;
import com.galridex.reader.activity.AssessmentPlayerActivity2;
import com.galridex.reader.activity.ImageZoomerActivity;
import com.galridex.reader.entities.OptionsEntity;
import com.galridex.reader.entities.QuestionEntity;
import com.galridex.reader.fragments.AssessmentLeftFragment2;
import com.galridex.reader.utility.AssessmentDataManager;
import com.galridex.reader.utility.DownloadUtils;
import com.galridex.reader.utility.FontsUtil;
import com.galridex.reader.utility.Utility;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All shared state is static so the static nested fragment and JS handler classes can reach it
 * without an adapter reference; constructing another adapter overwrites it for every page.
 */
public class AssessmentQuestionsViewPagerAdapter extends FragmentStatePagerAdapter {
    /**
     * Set by the constructor and used by fragments and the JS handler to read resources, show
     * toasts and start activities.
     */
    private static Context context;
    private static AssessmentDataManager mDataManager;

    /**
     * Each of these four strings holds complete tag-wrapped text once the constructor has loaded
     * it; until then, or if loading fails, the empty value is embedded and the page simply lacks
     * that style or script.
     */
    private static String assessmentCss = "";
    private static String assessmentJs = "";
    private static String jquery = "";
    private static String mathJaxJsSource = "";

    /**
     * Maps an option's position in the question's option list to its displayed letter, so it
     * covers positions 0 to 15 only.
     */
    private static char[] optionLabel = {'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P'};
    private static dataProviderInterface mListener;
    /**
     * Written by the page through updateUserAnswerFlag and cleared whenever an answer is stored;
     * showSolution reads it before revealing a numerical or match solution.
     */
    private static boolean isDataSaved = false;
    private static FontsUtil mFontsUtil;

    /**
     * The listener must be ready to answer mode and path queries, because fragments call it from
     * onCreate and from WebView callbacks.
     */
    public AssessmentQuestionsViewPagerAdapter(FragmentManager fragmentManager, Context context, dataProviderInterface listener) {
        super(fragmentManager);
        AssessmentQuestionsViewPagerAdapter.context = context;
        AssessmentQuestionsViewPagerAdapter.mDataManager = AssessmentDataManager.getInstance();
        AssessmentQuestionsViewPagerAdapter.mListener = listener;
        try {
            // With no answer object yet, the data manager creates one; otherwise the existing
            // answers are scanned to rebuild the counters.
            if (mDataManager.getUserAnswers() == null) {
                mDataManager.initUserAnswers();
            } else {
                JSONObject answers = mDataManager.getUserAnswers();
                // For every question, a non-empty saved array counts as answered: for example, 3
                // non-empty arrays among 10 questions add 3 to answeredQuestionsCount, subtract 3
                // from unattemptedQuestionsCount and mark those revise-list entries, matched by
                // the same index, as "answered".
                for (int i = 0; i < mDataManager.getTotalQuestionCount(); i++) {
                    String qId = mDataManager.getQuestionByIndex(i).getQuestionId().trim();
                    if (answers.has(qId)) {
                        if (answers.getJSONArray(qId).length() > 0) {
                            AssessmentPlayerActivity2.answeredQuestionsCount++;
                            AssessmentPlayerActivity2.unattemptedQuestionsCount--;
                            AssessmentLeftFragment2.REVISE_QUESTIONS_LIST.get(i).setQuestionStatus("answered");
                        }
                    } else {
                        // A question with no entry gets an empty array, so later lookups by id
                        // always find an array to read or replace.
                        answers.put(qId, new JSONArray());
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        mFontsUtil = new FontsUtil(context);

        // Each raw resource is sized with available() and read in a single call, then wrapped in a
        // script or style tag ready to paste into the page head or body.
        final Resources resources = context.getResources();
        InputStream inputStream;
        try {
            inputStream = resources.openRawResource(R.raw.assessment);
            byte[] buffer = new byte[inputStream.available()];
            inputStream.read(buffer);
            assessmentJs = "\n\n<script type=\"text/javascript\">\n\n" + new String(buffer) + "\n</script>\n\n";
            inputStream.close();

            inputStream = resources.openRawResource(R.raw.jquery_min);
            byte[] buffer2 = new byte[inputStream.available()];
            inputStream.read(buffer2);
            jquery = "\n\n<script type=\"text/javascript\">\n\n" + new String(buffer2) + "\n</script>\n\n";
            inputStream.close();

            inputStream = resources.openRawResource(R.raw.mathjax);
            byte[] buffer3 = new byte[inputStream.available()];
            inputStream.read(buffer3);
            mathJaxJsSource = "\n<script type=\"text/javascript\">\n" + new String(buffer3) + "\n</script>\n";
            inputStream.close();

            inputStream = resources.openRawResource(R.raw.test);
            byte[] buffer4 = new byte[inputStream.available()];
            inputStream.read(buffer4);
            assessmentCss = "<style type=\"text/css\">\n\n" + new String(buffer4) + "\n\n</style>";
            inputStream.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getCount() {
        return mDataManager.getTotalQuestionCount();
    }

    @Override
    public Fragment getItem(int i) {
        return AssessmentQuestionFragment.newInstance(i);
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    public void refreshQuestion() {
        notifyDataSetChanged();
    }

    /**
     * Reveals the solution for one question by setting its instant-solution flag and rebuilding
     * pages. A numerical or match question with an empty answer array while isDataSaved is true
     * gets a "save your answer" toast and its solution is not revealed.
     */
    public void showSolution(int index) {
        try {
            QuestionEntity currentQuestion = mDataManager.getQuestionByIndex(index);
            JSONArray userAnswers = mDataManager.getAnswerJsonArrayByQuestionId(currentQuestion.getQuestionId());
            if (isDataSaved && userAnswers.length() == 0 && (currentQuestion.getQuestionType().equalsIgnoreCase("numerical") ||
                    currentQuestion.getQuestionType().equalsIgnoreCase("match"))) {
                Toast.makeText(context, "Please save your answer.", Toast.LENGTH_SHORT).show();
                return;
            }
            mDataManager.getQuestionByIndex(index).setShowInstantSolution(true);
            notifyDataSetChanged();
        } catch (JSONException e) {

        }
    }

    public String getQuestionId(int position) {
        return mDataManager.getQuestionByIndex(position).getQuestionId();
    }

    /**
     * Callbacks the hosting screen supplies: fragments query mode, language, assessment and
     * offline course details, and the JS handler forwards subjective file upload and removal
     * requests.
     */
    public interface dataProviderInterface {
        boolean isSolutionMode();

        boolean isInstantSolution();

        String getAssessmentId();

        String getLanguageKey();

        boolean isOfflineCourse();

        String getOfflineCoursePath();

        void uploadSubjectiveQuestionFile(String questionId);

        void removeSubjectiveQuestionFile(String questionId);

        String getCourseId();

        /**
         * Called for image and asset URLs when the course is offline, letting the host serve them
         * from local storage.
         */
        WebResourceResponse loadResourceByUrl(String url);

    }

    /**
     * One question page. onCreate reads the question and builds the header and option markup into
     * fields; onCreateView wraps them with the shared style and scripts and loads the result into
     * a WebView.
     */
    public static class AssessmentQuestionFragment extends Fragment {
        private int mNum;
        private String groupInstruction = "";
        private String groupText = "";
        private String questionText;
        private String questionType = "objective";
        private String questionId = "";
        private String solutionRemark;
        private String solutionText = "";
        private String headerHtml;
        /**
         * Appended to during onCreate only; each new fragment instance starts with an empty
         * builder, so rebuilding a page does not duplicate options.
         */
        private StringBuilder optionsHtml = new StringBuilder();
        /**
         * The question's revise-list colour, read only in solution mode; it picks the green, red
         * or blue class for the solution remark.
         */
        private int color;
        private boolean showInstantSolution = false;
        private String mEncoding = "";

        /**
         * Storing the index in the arguments bundle lets the framework recreate the fragment with
         * the same question.
         */
        public static Fragment newInstance(int num) {
            AssessmentQuestionFragment f = new AssessmentQuestionFragment();

            Bundle args = new Bundle();
            args.putInt("num", num);
            f.setArguments(args);

            return f;
        }

        /**
         * A page shows solutions when the whole assessment is in solution mode or when this
         * question alone was revealed through showSolution.
         */
        private boolean isSolutionMode() {
            return mListener.isSolutionMode() || showInstantSolution;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            mNum = getArguments() != null ? getArguments().getInt("num") : 0;

            // Static state is null when no adapter constructor has run; the page then shows an
            // error toast and its fields keep their defaults.
            if (mDataManager == null || mListener == null) {
                Toast.makeText(getActivity(), getResources().getString(R.string.error_message), Toast.LENGTH_SHORT).show();
                return;
            }
            QuestionEntity question = mDataManager.getQuestionByIndex(mNum);
            if (question == null) {
                Toast.makeText(getActivity(), getResources().getString(R.string.error_message), Toast.LENGTH_SHORT).show();
                return;
            }

            // Single-language questions always use the "def" key; every localized map below is
            // read with this same key.
            String languageKey = question.isMultiLangual() ? mListener.getLanguageKey() : "def";
            questionText = question.getQuestionText().get(languageKey);
            mEncoding = question.getEncoding().get(languageKey);
            questionId = question.getQuestionId();
            boolean isGrouped = question.isGroupQuestion();
            questionType = question.getQuestionType();
            String marks = question.getMark();
            showInstantSolution = question.isShowInstantSolution();
            String partialMarks = question.getPartialMark();
            String negativeMarks = question.getPenalty();
            // Group instruction and text stay empty strings for ungrouped questions, so the page
            // still has empty containers for them.
            if (isGrouped) {
                groupInstruction = question.getGroupInstruction().get(languageKey);
                groupText = question.getGroupText().get(languageKey);
            }
            ArrayList<OptionsEntity> options = question.getOptions();


            final String questionTypeLabel = getQuestionTypeLabel(questionType);
            if (isSolutionMode()) {
                solutionRemark = question.getSolutionRemark();
                color = question.getReviseListColor();
                solutionText = question.getSolutionText().get(languageKey);

                // In instant-solution mode a graded question always gets a remark from the JS
                // handler, so an empty remark means the learner never answered it. The page then
                // counts it as skipped, sets the skipped remark, colours the correct options green
                // and, for multichoice, lists their letters, for example correct ids at positions
                // 0 and 2 give "Correct Options:A,C" after the trailing comma is removed.
                if (mListener.isInstantSolution() && solutionRemark.isEmpty()) {
                    //user skipped Q in Instant Mode.
                    AssessmentPlayerActivity2.unattemptedQuestionsCount--;
                    AssessmentPlayerActivity2.skippedQuestionsCount++;
                    AssessmentLeftFragment2.REVISE_QUESTIONS_LIST.get(mNum).setQuestionStatus("skipped");
                    solutionRemark = context.getResources().getString(R.string.skipped_question_remark);
                    try {
                        JSONArray correctOptions = new JSONArray(question.getCorrectOption());
                        if (questionType.equals("objective") || questionType.equals("multichoice")) {
                            StringBuilder mark = new StringBuilder();
                            for (byte k = 0; k < correctOptions.length(); k++) {
                                String negOp = correctOptions.getString(k);
                                for (byte l = 0; l < question.getOptions().size(); l++) {
                                    if (question.getOptions().get(l).getOptionId().equals(negOp)) {
                                        question.getOptions().get(l).setColor(context.getResources().getColor(R.color.green_button));
                                        mark.append(optionLabel[l]).append(",");
                                    }
                                }
                            }
                            if (questionType.equals("multichoice")) {
                                solutionRemark += "<br/>Correct Options:" + mark.substring(0, mark.length() - 1);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Storing the remark on the question makes the empty-remark test above fail
                    // when this page is rebuilt, so the counters are moved only once for the
                    // question.
                    question.setSolutionRemark(solutionRemark);
                    question.setReviseListColor(context.getResources().getColor(R.color.galridex_blue));
                }
            }

            // Partial marks are appended in brackets, for example marks "3" and partial "1" give
            // "3[+1]".
            if (!partialMarks.equals("0")) {
                marks = marks + "[+" + partialMarks + "]";
            }

            // A non-zero penalty switches the header to the signed form, for example "Marks: +4,
            // -1"; the question number shown is the zero-based index plus one.
            if (!negativeMarks.equals("0")) {
                headerHtml = "<div class='header'>" +
                        "<span class='left'>Q." + (mNum + 1) + "</span>" +
                        "<span class='right'>" + questionTypeLabel + ", Marks: +" + marks + ", -" + negativeMarks + "</span></div>";
            } else {
                headerHtml = "<div class='header'>" +
                        "<span class='left'>Q." + (mNum + 1) + "</span>" +
                        "<span class='right'>" + questionTypeLabel + ", Marks:" + marks + "</span></div>";
            }

            try {
                switch (questionType) {
                    case "objective":
                    case "multichoice":
                        // In instant-solution mode the saved answer is not consulted, so selection
                        // comes only from option colours that the JS handler set when grading.
                        JSONArray userAnswer = new JSONArray();
                        if (!mListener.isInstantSolution()) {
                            userAnswer = mDataManager.getAnswerJsonArrayByQuestionId(questionId);
                        }
                        for (int k = 0; k < options.size(); k++) {
                            // An option already coloured green is treated as selected, which is
                            // how graded correct options stay highlighted when the page is
                            // rebuilt.
                            boolean isChecked = options.get(k).getColor() == getResources().getColor(R.color.green_button);
                            String colorClass = "";
                            String isSelectedClassName = "";
                            // Selected options get the "checked" and "bg-green" classes and are
                            // stored as green; unselected options show red only in solution mode
                            // and only if grading coloured them red.
                            if (Utility.checkJsonArrayContainsString(userAnswer, options.get(k).getOptionId()) || isChecked) {
                                isSelectedClassName = "checked";
                                colorClass = "bg-green";
                                options.get(k).setColor(getResources().getColor(R.color.green_button));
                            } else if (isSolutionMode()) {
                                if (options.get(k).getColor() == getResources().getColor(R.color.red)) {
                                    colorClass = "bg-red";
                                }
                            }
                            // The data-id attribute carries the option id that the page script
                            // reports back when the learner picks options.
                            optionsHtml.append("<div class='option " + isSelectedClassName + "' data-id='" + options.get(k).getOptionId() + "'>" +
                                    "<div class='option-count galridex-font " + colorClass + "'>" + optionLabel[k] + "</div>" +
                                    "<div class=\"option-content\" >" + options.get(k).getContent().get(languageKey) + "</div>" +
                                    "</div>");
                        }
                        break;
                    case "match":
                        // Outside solution mode every option row gets a multi-select of the
                        // question's match values. With a saved answer each row is built
                        // separately so its own saved values are preselected; otherwise one
                        // unselected select is built once and reused for every row.
                        if (!isSolutionMode()) {
                            StringBuilder spinnerValues = new StringBuilder("<select multiple>");
                            ArrayList<String> matchOptions = question.getMatchOptions();
                            if (mDataManager.getAnswerJsonArrayByQuestionId(questionId).length() > 0) { // edit saved answer
                                JSONArray savedMatchOptions = mDataManager.getAnswerJsonArrayByQuestionId(questionId);
                                // Saved entry y is read for option row y, so the saved array is
                                // expected to hold one entry per row, in option order.
                                for (byte y = 0; y < options.size(); y++) {
                                    // each row gets its own select
                                    spinnerValues = new StringBuilder("<select multiple>");
                                    for (String matchOption : matchOptions) {
                                        // A match value is preselected when it appears in that
                                        // row's saved entry after its first character position, as
                                        // checkForoptionInJsonArray tests.
                                        if ((savedMatchOptions.getString(y) != null) && checkForoptionInJsonArray(matchOption, savedMatchOptions.getString(y))) {
                                            spinnerValues.append("<option value='").append(matchOption).append("' selected>").append(matchOption).append("</option>");
                                        } else {
                                            spinnerValues.append("<option value='").append(matchOption).append("'>").append(matchOption).append("</option>");
                                        }
                                    }
                                    spinnerValues.append("</select>");
                                    optionsHtml.append("<div class='option' data-id='" + options.get(y).getOptionId() + "'>" +
                                            "<div class=\"option-match-content\" >" +
                                            "<div class='option-match-count'>" + options.get(y).getContent().get(languageKey) + "</div>" +
                                            " - " + spinnerValues +
                                            " </div>" +
                                            "</div>");

                                }
                            } else {   // create new
                                for (String matchOption : matchOptions) {
                                    spinnerValues.append("<option value='").append(matchOption).append("'>").append(matchOption).append("</option>");
                                }
                                spinnerValues.append("</select>");
                                for (byte k = 0; k < options.size(); k++) {
                                    optionsHtml.append("<div class='option' data-id='" + options.get(k).getOptionId() + "'>" +
                                            "<div class=\"option-match-content\" >" +
                                            "<div class='option-match-count'>" + options.get(k).getContent().get(languageKey) + "</div>" +
                                            " - " + spinnerValues +
                                            " </div>" +
                                            "</div>");

                                }
                            }
                            // The save button is emitted disabled; the page script controls it
                            // from there.
                            optionsHtml.append("<div><input type='button' value='Save your choices' class='match-ok-button' disabled=true/></div>");
                        } else { // solution mode.
                            // Each correct-answer entry has the row's option id removed once,
                            // leaving the matched values, for example entry "o1pq" for option id
                            // "o1" shows "pq".
                            JSONArray correctAnswer = new JSONArray(question.getCorrectOption());
                            for (byte k = 0; k < options.size(); k++) {
                                optionsHtml.append("<div class='option'>" +
                                        "<div class=\"option-match-content\" >" +
                                        "<div class='option-match-count'>" + options.get(k).getContent().get(languageKey) + "</div>" +
                                        " - " + (correctAnswer.getString(k).replaceFirst(options.get(k).getOptionId(), "")) +
                                        " </div>" +
                                        "</div>");
                            }
                        }

                        break;
                    case "numerical":
                        // The first saved value is prefilled, html-encoded because it is placed
                        // inside a quoted attribute.
                        if (!isSolutionMode()) { // not solution mode
                            JSONArray answerNumerical = mDataManager.getAnswerJsonArrayByQuestionId(questionId);
                            if (answerNumerical.length() > 0 && answerNumerical.getString(0) != null) {
                                optionsHtml.append("<div class='option'>Your answer : <input type='text' value='" + TextUtils.htmlEncode(answerNumerical.getString(0)) + "'/></div>" +
                                        "<div><input type='button' value='Save your answer' class='match-ok-button' disabled=true/></div>");
                            } else {
                                optionsHtml.append("<div class='option'>Your answer : <input type='text'/></div>" +
                                        "<div><input type='button' value='Save your answer' class='match-ok-button' disabled=true/></div>");
                            }

                        } else { // solution mode

                            // Solution mode shows only the first element of the stored correct
                            // answer.
                            JSONArray correctAnswer = new JSONArray(question.getCorrectOption());
                            optionsHtml.append("<div class='option'>Correct answer : <b>" + correctAnswer.getString(0) + "</b></div>");
                        }
                        break;
                    case "subjective":
                        // Outside solution mode there are three layouts: no file and no saved text
                        // gives an empty box with an Upload button, saved text without a file
                        // record gives the filled box with an Upload button, and a file record
                        // gives the box with the file's name and size and a Remove button.
                        if (!isSolutionMode()) {
                            JSONArray answerSubjective = mDataManager.getAnswerJsonArrayByQuestionId(questionId);
                            JSONObject fileInfo = mDataManager.getSubjectiveFileUploads(questionId);
                            if ((fileInfo != null && fileInfo.length() > 0) || (answerSubjective.length() > 0 && answerSubjective.getString(0) != null)) {
                                if (fileInfo == null) {
                                    optionsHtml.append("<div class='option'>Your answer* : <br> <textarea style='width:100%;height:200px'>" + TextUtils.htmlEncode(answerSubjective.getString(0)) + "</textarea>" +
                                            "<div>Upload File (Optional)<br/>" +
                                            "<small>You can upload maximum 100 MB of file size.</small><br/>" +
                                            "<div style='text-align:right;'><input type='button' value='Upload' class='upload-button'/></div>" +
                                            "</div>" +
                                            "</div>" +
                                            "<div><input type='button' value='Save' class='match-ok-button' disabled=true/></div>");
                                } else {
                                    // The file label is the file name followed by the formatted
                                    // size in parentheses, encoded as a whole before insertion.
                                    final String size = TextUtils.htmlEncode(fileInfo.getString("fileName") + "(" + DownloadUtils.formatSize(fileInfo.getLong("fileSize")) + ")");
                                    // A file can be attached without saved text, in which case the
                                    // answer box starts empty.
                                    final String preAnswer = (answerSubjective.length() > 0 && answerSubjective.getString(0) != null) ? TextUtils.htmlEncode(answerSubjective.getString(0)) : "";
                                    optionsHtml.append("<div class='option'>Your answer* : <br> <textarea style='width:100%;height:200px'>" + preAnswer + "</textarea>" +
                                            "<small>" + size + "</small><br/>" +
                                            "<div style='text-align:right;'><input type='button' value='Remove' class='remove-button'/></div>" +
                                            "</div>" +
                                            "</div>" +
                                            "<div><input type='button' value='Save' class='match-ok-button' disabled=true/></div>");
                                }
                            } else {
                                optionsHtml.append("<div class='option'>" +
                                        "Your answer* : <br><textarea style='width:100%;height:200px'></textarea>" +
                                        "<div>" +
                                        "Upload File (Optional)<br/>" +
                                        "<small>You can upload maximum 100 MB of file size.</small>" +
                                        "<br/><div style='text-align:right;'><input type='button' value='Upload' class='upload-button'/></div>" +
                                        "</div>" +
                                        "</div>" +
                                        "<div><input type='button' value='Save' class='match-ok-button' disabled=true/></div>");
                            }
                        } else { // solution mode
                            // In solution mode the stored correct option text is shown under the
                            // "Your answer" label.
                            optionsHtml.append("<div class='option'>" +
                                    "Your answer :<br><p>" + question.getCorrectOption() + "</p>" +
                                    "</div>");
                        }
                        break;
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        /**
         * Maps the question type to its localized label for the header; an unknown type gives an
         * empty label.
         */
        private String getQuestionTypeLabel(String questionType) {
            switch (questionType) {
                case "objective":
                    return getResources().getString(R.string.single_correct_option_label);
                case "multichoice":
                    return getResources().getString(R.string.multiple_correct_option_label);
                case "match":
                    return getResources().getString(R.string.match_the_column_label);
                case "numerical":
                    return getResources().getString(R.string.fill_in_the_blank_label);
                case "subjective":
                    return getResources().getString(R.string.subjective_question_label);
            }
            return "";
        }

        /**
         * Returns true only when the match value occurs in the saved row entry at an index above
         * zero; entries carry the row's option id in front of the chosen values (the solution view
         * and calculateKeyLabel strip it), for example value "p" in "o1pq" is at index 2 and
         * counts.
         */
        private boolean checkForoptionInJsonArray(String matchOptions, String matchCol) {
            int ck = matchCol.indexOf(matchOptions);
            return ck > 0;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View v = inflater.inflate(R.layout.webview_fragment, container, false);
            WebView mWebView = v.findViewById(R.id.webview);
            final ProgressBar mProgressBar = v.findViewById(R.id.webview_progress_bar);

            // Requests for the symbol font and MathJax paths are handed to this loader, which
            // serves app assets for paths under "/assets/".
            final WebViewAssetLoader assetLoader = new WebViewAssetLoader.Builder()
                    .addPathHandler("/assets/", new WebViewAssetLoader.AssetsPathHandler(context))
                    .build();

            WebSettings webSettings = mWebView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setLoadWithOverviewMode(true);
            webSettings.setLoadsImagesAutomatically(true);

            mWebView.setHorizontalScrollBarEnabled(false);
            mWebView.setVerticalScrollBarEnabled(false);
            webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
            webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            // Page scripts reach the handler's annotated methods through the object name given
            // here.
            mWebView.addJavascriptInterface(new AssessmentJSHandler(), "TestJsInterface");
            //Allow mixed http/https content
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
            }

            webSettings.setBuiltInZoomControls(false);

            mWebView.setWebViewClient(new WebViewClient() {

                @Override
                public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                    if (url.endsWith(".ttf")) {
                        return loadFont(url);
                    } else if (mListener.isOfflineCourse() && (url.contains("images") || url.contains("assets"))) {
                        return loadResourceByUrl(url);
                    }
                    return super.shouldInterceptRequest(view, url);
                }

                @Override
                public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                    String url = request.getUrl().toString();
                    if (url.endsWith("symbol.ttf") || url.contains("android_asset/mathjax/")) {
                        return assetLoader.shouldInterceptRequest(request.getUrl());
                    } else if (url.endsWith(".ttf")) {
                        return loadFont(request.getUrl().toString());
                    } else if (mListener.isOfflineCourse() && (url.contains("images") || url.contains("assets"))) {
                        return loadResourceByUrl(url);
                    }
                    return super.shouldInterceptRequest(view, request);
                }

                // Delegates to the host, which decides how offline files are located.
                private WebResourceResponse loadResourceByUrl(String url) {
                    return mListener.loadResourceByUrl(url);
                }


                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                    // The progress bar is visible from page start to page finish, covering the
                    // inline scripts and fonts.
                    mProgressBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    mProgressBar.setVisibility(View.GONE);
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    return true;
                }
            });
            mWebView.setWebChromeClient(new WebChromeClient() {
                @Override
                public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                    Log.d("MyApplication", consoleMessage.message() + " -- From line "
                            + consoleMessage.lineNumber() + " of "
                            + consoleMessage.sourceId());
                    return true;
                }

                @Override
                public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                    return super.onJsAlert(view, url, message, result);
                }
            });

            // Relative image paths in the question resolve against the assessment's folder on the
            // server; openImageZoomer builds the same prefix for relative image URLs.
            String baseUrl = "https://learn.example/readerapi/assessments/" + mListener.getAssessmentId() + "/";
            String fonts = "";
            // A null or "unicode" encoding uses the bundled otf font at 16px; any other encoding
            // names a .ttf file, for example "xyz" gives "/font/xyz.ttf", which the request
            // interceptor passes to loadFont. The header div is excluded from the font rule.
            if (mEncoding == null || mEncoding.equals("unicode")) {
                String font = String.format("/font/%s.otf", "RobleAltBook");
                fonts = "<style type=\"text/css\">@font-face{ font-family: '" + mEncoding + "'; src: url('" + font
                        + "')} body > :not(.header){font-family: '" + mEncoding + "';font-size:16px;line-height: 1.5rem;}" +
                        "</style>";
            } else {
                String font = String.format("/font/%s.ttf", mEncoding);
                fonts = "<style type=\"text/css\">@font-face{ font-family: '" + mEncoding + "'; src: url('" + font
                        + "')} body > :not(.header) {font-family: '" + mEncoding + "';font-size:20px;}</style>";
            }

            // Loads MathJax with its TeX and MathML configuration from app assets; the request
            // matches the mathjax path routed to the asset loader.
            final String headerJs = "\n\n\n\n<script type=\"text/javascript\" src=\"file:///android_asset/mathjax/MathJax.js?config=TeX-AMS-MML_HTMLorMML\"></script>\n\n\n\n";
            String solHtml = "";
            // The remark colour class follows the stored revise colour: green for correct, red for
            // wrong and blue for everything else, including skipped.
            if (isSolutionMode()) {
                if (color == getResources().getColor(R.color.green_button)) {
                    solHtml = "<div id=\"solution_text\" ><span class='galridex-font fg-green'>" + solutionRemark + "</span></br>" +
                            "<b><span class='galridex-font'>Explanation:</span></b></br>\n" + solutionText + "\n</div> ";
                } else if (color == getResources().getColor(R.color.red)) {
                    solHtml = "<div id=\"solution_text\" ><span class='galridex-font fg-red'>" + solutionRemark + "</span></br>" +
                            "<b><span class='galridex-font'>Explanation:</span></b></br>\n" + solutionText + "\n</div> ";
                } else {
                    solHtml = "<div id=\"solution_text\" ><span class='galridex-font fg-blue'>" + solutionRemark + "</span></br>" +
                            "<b><span class='galridex-font'>Explanation:</span></b></br>\n" + solutionText + "\n</div> ";
                }

            }
            // Styles, fonts, jQuery, the assessment script and the MathJax loader sit in the head
            // so they exist before the body; the question div carries the id, type and zero-based
            // index that the page script sends back, and the inline MathJax text comes last so it
            // runs after the question markup has been parsed.
            String htmlbody = "<html> <head>" +
                    "\n\n<meta name=\"viewport\" content=\"width=device-width, user-scalable=no, initial-scale=1\"/ http-equiv=\"Content-type\" value=\"text/html; charset=utf-8\">\n\n"
                    + assessmentCss + "\n\n"
                    + fonts + "\n\n"
                    + jquery + "\n\n"
                    + assessmentJs
                    + headerJs +
                    "</head><body>" +
                    headerHtml +
                    "<div id=\"group_instruction\">\n" + groupInstruction + "\n" +
                    "</div> " +
                    "<div id=\"group_text\">\n" + groupText + "\n</div> " +
                    "<div id=\"question_text\" data-id='" + questionId + "' data-type='" + questionType + "' data-number='" + mNum + "'>\n" + questionText + "\n" +
                    "</div> " +
                    "<div id=\"option_text\" data-type='" + questionType + "'>\n" + optionsHtml + "\n" +
                    "</div> " +
                    solHtml +
                    mathJaxJsSource +
                    "</body>\n\n</html>";

            // Loading with the base URL lets relative resources resolve against the assessment
            // folder instead of the data URL.
            mWebView.loadDataWithBaseURL(baseUrl, htmlbody, "text/html", "UTF-8", null);

            return v;
        }

        /**
         * Takes the last path segment without ".ttf" as the font name, for example "/font/xyz.ttf"
         * gives "xyz", and asks FontsUtil for a local path given that name and its online URL. If
         * the file cannot be opened the response is returned with a null stream.
         */
        private static WebResourceResponse loadFont(String url) {
            String fontName = url.substring(url.lastIndexOf("/") + 1).replace(".ttf", "");
            String onlineUrl = "https://fonts.example/font/" + fontName + ".ttf";
            String fontPath = mFontsUtil.getFontPath(fontName, onlineUrl);
            FileInputStream fileInputStream = null;

            try {
                fileInputStream = new FileInputStream(fontPath);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            return new WebResourceResponse(Utility.getMimeType(url), "UTF-8", fileInputStream);
        }

        /**
         * Methods annotated for JavaScript are called by the page on a WebView thread rather than
         * the UI thread, and they read and change the static shared state directly.
         */
        public static class AssessmentJSHandler {
            @JavascriptInterface
            public void openImageZoomer(String imgUrl) {
                Intent intent = new Intent(context, ImageZoomerActivity.class);
                if (mListener.isOfflineCourse()) {
                    intent.putExtra("course_id", mListener.getCourseId());
                    intent.putExtra("assessment_id", mListener.getAssessmentId());
                    intent.putExtra("course_path", mListener.getOfflineCoursePath());
                }

                if(imgUrl.startsWith("data:") || imgUrl.startsWith("http")){
                    intent.putExtra("URL", imgUrl);
                }else{
                    intent.putExtra("URL", "https://learn.example/readerapi/assessments/" + mListener.getAssessmentId() + "/" + imgUrl);
                }

                intent.putExtra("TABLE_HTML", "");
                context.startActivity(intent);
            }

            @JavascriptInterface
            public void openTableZoomer(String tableHtml) {
                Intent intent = new Intent(context, ImageZoomerActivity.class);
                if (mListener.isOfflineCourse()) {
                    intent.putExtra("course_id", mListener.getCourseId());
                    intent.putExtra("assessment_id", mListener.getAssessmentId());
                    intent.putExtra("course_path", mListener.getOfflineCoursePath());
                }
                intent.putExtra("IMG_BASE_URL", "https://learn.example/readerapi/assessments/" + mListener.getAssessmentId() + "/");
                intent.putExtra("URL", "");
                intent.putExtra("TABLE_HTML", tableHtml);
                intent.putExtra("IS_DOWNLOADED", "false");
                intent.putExtra("BOOK_ID_EXIST", "");
                context.startActivity(intent);
            }

            @JavascriptInterface
            public void updateUserSelectedOptions(String questionIndex, String questionId, String questionType, String ansString) {
                isDataSaved = false;
                try {
                    int index = Integer.parseInt(questionIndex);
                    QuestionEntity currentQuestion = mDataManager.getQuestionByIndex(index);
                    // An empty answer string stores an empty array, which counts as clearing the
                    // answer.
                    JSONArray userAnswer = (ansString.length() > 0) ? new JSONArray(ansString) : new JSONArray();
                    mDataManager.putUserAnswerByQuestionId(questionId, userAnswer);
                    // Resetting every option to grey first means options the learner deselected
                    // lose their green highlight.
                    if (questionType.equals("objective") || questionType.equals("multichoice")) {
                        for (byte k = 0; k < currentQuestion.getOptions().size(); k++) {
                            currentQuestion.getOptions().get(k).setColor(context.getResources().getColor(R.color.dark_grey));
                        }
                    }
                    if (userAnswer.length() > 0) {
                        if (questionType.equals("objective") || questionType.equals("multichoice")) {
                            for (byte k = 0; k < userAnswer.length(); k++) {
                                String ck = userAnswer.getString(k);
                                for (byte l = 0; l < currentQuestion.getOptions().size(); l++) {
                                    if (currentQuestion.getOptions().get(l).getOptionId().equals(ck)) {
                                        currentQuestion.getOptions().get(l).setColor(context.getResources().getColor(R.color.green_button));
                                    }
                                }
                            }
                        }
                        // Status moves: not_visited to answered adds one answered and removes one
                        // unattempted, skipped to answered adds one answered and removes one
                        // skipped, and answered to answered leaves the counters alone.
                        if (AssessmentLeftFragment2.REVISE_QUESTIONS_LIST.get(index).getQuestionStatus().equals("not_visited")) {
                            AssessmentPlayerActivity2.answeredQuestionsCount++;
                            AssessmentPlayerActivity2.unattemptedQuestionsCount--;
                        } else if (AssessmentLeftFragment2.REVISE_QUESTIONS_LIST.get(index).getQuestionStatus().equals("skipped")) {
                            AssessmentPlayerActivity2.answeredQuestionsCount++;
                            AssessmentPlayerActivity2.skippedQuestionsCount--;
                        }
                        AssessmentLeftFragment2.REVISE_QUESTIONS_LIST.get(index).setQuestionStatus("answered");
                        // Only numerical and subjective saves show a confirmation toast, since
                        // those answers are saved through an explicit button.
                        if (questionType.equalsIgnoreCase("numerical") || questionType.equalsIgnoreCase("subjective")) {
                            Toast.makeText(context, context.getString(R.string.answer_saved), Toast.LENGTH_SHORT).show();
                        }

                    } else {
                        // Clearing an answer moves answered to skipped (answered minus one,
                        // skipped plus one) or not_visited to skipped (unattempted minus one,
                        // skipped plus one); a skipped question stays as counted.
                        if (AssessmentLeftFragment2.REVISE_QUESTIONS_LIST.get(index).getQuestionStatus().equals("answered")) {
                            AssessmentPlayerActivity2.answeredQuestionsCount--;
                            AssessmentPlayerActivity2.skippedQuestionsCount++;
                        } else if (AssessmentLeftFragment2.REVISE_QUESTIONS_LIST.get(index).getQuestionStatus().equals("not_visited")) {
                            AssessmentPlayerActivity2.unattemptedQuestionsCount--;
                            AssessmentPlayerActivity2.skippedQuestionsCount++;
                        }
                        AssessmentLeftFragment2.REVISE_QUESTIONS_LIST.get(index).setQuestionStatus("skipped");
                    }

                    if (mListener.isInstantSolution()) {
                        String correctOptions = currentQuestion.getCorrectOption();
                        JSONArray correctAnswer = new JSONArray(correctOptions);

                        // Both answers become comparable labels: option letters joined with "|"
                        // for objective and multichoice, the first value for numerical, and
                        // per-row values for match.
                        String quizCorrectKey = calculateKeyLabel(questionType, correctAnswer, currentQuestion.getOptions());
                        String userCorrectKey = calculateKeyLabel(questionType, userAnswer, currentQuestion.getOptions());

                        int verdict;
                        if (userAnswer.length() > 0) {
                            // A non-numeric correct key is compared as lower-case text; a numeric
                            // key needs a numeric user key, compared as doubles and then against
                            // the optional min and max range. For example correct "3", user "3.1"
                            // and range 2.9 to 3.2 give verdict 1; a non-numeric user key gives 0.
                            if ("numerical".equals(questionType)) {
                                if (!Utility.isNumeric(quizCorrectKey)) {
                                    verdict = quizCorrectKey.toLowerCase().equals(userCorrectKey.toLowerCase()) ? 1 : 0;
                                } else if (Utility.isNumeric(userCorrectKey)){
                                    double correctValue = Double.parseDouble(quizCorrectKey);
                                    double userValue = Double.parseDouble(userCorrectKey);
                                    verdict = (correctValue == userValue) ? 1 : 0;
                                    if(verdict == 0 && !currentQuestion.getAnswerRangeObj().isEmpty()){
                                        JSONObject range = new JSONObject(currentQuestion.getAnswerRangeObj());
                                        double minValue = range.getDouble("min");
                                        double maxValue = range.getDouble("max");
                                        verdict = (userValue >= minValue && userValue <= maxValue) ? 1 : 0;
                                    }

                                }else{
                                    verdict = 0;
                                }
                            } else {
                                // Other types compare labels ignoring case; labels follow the
                                // order of each array, so "A|C" matches "A|C".
                                verdict = quizCorrectKey.equalsIgnoreCase(userCorrectKey) ? 1 : 0;
                            }
                        } else {
                            //user is skipping the question
                            verdict = -1;
                        }

                        String mark = "";
                        // Correct answers get a green revise colour. Objective bonus questions
                        // colour the correct options green and append the bonus marks; other
                        // objective answers colour the chosen option green.
                        if (verdict > 0) {
                            mark += context.getResources().getString(R.string.right_question_remark);
                            currentQuestion.setReviseListColor(context.getResources().getColor(R.color.green_button));
                            if (currentQuestion.getQuestionType().equals("objective")) {
                                if (currentQuestion.isBonusQuestion()) {
                                    for (byte k = 0; k < correctAnswer.length(); k++) {
                                        String negOp = correctAnswer.getString(k);
                                        for (byte l = 0; l < currentQuestion.getOptions().size(); l++) {
                                            if (currentQuestion.getOptions().get(l).getOptionId().equals(negOp)) {
                                                currentQuestion.getOptions().get(l).setColor(context.getResources().getColor(R.color.green_button));
                                            }
                                        }
                                    }
                                    mark += " | Bonus marks:" + currentQuestion.getMark();
                                } else {
                                    for (byte k = 0; k < userAnswer.length(); k++) {
                                        String ck = userAnswer.getString(k);
                                        for (byte l = 0; l < currentQuestion.getOptions().size(); l++) {
                                            if (currentQuestion.getOptions().get(l).getOptionId().equals(ck)) {
                                                currentQuestion.getOptions().get(l).setColor(context.getResources().getColor(R.color.green_button));
                                            }
                                        }
                                    }
                                }

                            } else if (currentQuestion.getQuestionType().equals("multichoice")) {
                                // For multichoice, bonus questions hide the learner's letters;
                                // otherwise each chosen option turns green or red depending on
                                // whether it is in the correct set and its letter is collected.
                                boolean show = true;
                                StringBuilder userMark = new StringBuilder();
                                if (currentQuestion.isBonusQuestion()) {
                                    show = false;
                                    for (byte k = 0; k < correctAnswer.length(); k++) {
                                        String ck = correctAnswer.getString(k);
                                        for (byte l = 0; l < currentQuestion.getOptions().size(); l++) {
                                            if (currentQuestion.getOptions().get(l).getOptionId().equals(ck)) {
                                                currentQuestion.getOptions().get(l).setColor(context.getResources().getColor(R.color.green_button));
                                            }
                                        }
                                    }
                                } else {
                                    for (byte k = 0; k < userAnswer.length(); k++) {
                                        String ck = userAnswer.getString(k);
                                        for (byte l = 0; l < currentQuestion.getOptions().size(); l++) {
                                            if (currentQuestion.getOptions().get(l).getOptionId().equals(ck)) {
                                                if (Utility.checkJsonArrayContainsString(correctAnswer, ck)) {
                                                    currentQuestion.getOptions().get(l).setColor(context.getResources().getColor(R.color.green_button));
                                                } else {
                                                    currentQuestion.getOptions().get(l).setColor(context.getResources().getColor(R.color.red));
                                                }
                                                userMark.append(optionLabel[l]).append(",");
                                            }
                                        }
                                    }
                                }

                                // All correct options end green with their letters collected,
                                // giving for example "Correct Options:A,C | Your Answers:A,C".
                                StringBuilder answerMark = new StringBuilder();
                                for (byte k = 0; k < correctAnswer.length(); k++) {
                                    String negOp = correctAnswer.getString(k);
                                    for (byte l = 0; l < currentQuestion.getOptions().size(); l++) {
                                        if (currentQuestion.getOptions().get(l).getOptionId().equals(negOp)) {
                                            currentQuestion.getOptions().get(l).setColor(context.getResources().getColor(R.color.green_button));
                                            answerMark.append(optionLabel[l]).append(",");
                                        }
                                    }
                                }
                                if (show) {
                                    mark += "<br/>Correct Options:" + answerMark.substring(0, answerMark.length() - 1) + " | Your Answers:" + userMark.substring(0, userMark.length() - 1);
                                } else {
                                    mark += "<br/>Correct Options:" + answerMark.substring(0, answerMark.length() - 1) + " | Bonus marks:" + currentQuestion.getMark();
                                }
                            }
                        } else if (verdict == 0) {
                            // Wrong answers get a red revise colour. For objective questions the
                            // chosen option is coloured red first and the correct options green
                            // afterwards, so the correct option is green in the final display.
                            mark += context.getResources().getString(R.string.wrong_question_remark);
                            currentQuestion.setReviseListColor(context.getResources().getColor(R.color.red));
                            switch (currentQuestion.getQuestionType()) {
                                case "objective":
                                    for (byte k = 0; k < userAnswer.length(); k++) {
                                        String c = userAnswer.getString(k);
                                        for (byte l = 0; l < currentQuestion.getOptions().size(); l++) {
                                            if (currentQuestion.getOptions().get(l).getOptionId().equals(c)) {
                                                currentQuestion.getOptions().get(l).setColor(context.getResources().getColor(R.color.red));
                                            }
                                        }
                                    }
                                    for (byte k = 0; k < correctAnswer.length(); k++) {
                                        String c = correctAnswer.getString(k);
                                        for (byte l = 0; l < currentQuestion.getOptions().size(); l++) {
                                            if (currentQuestion.getOptions().get(l).getOptionId().equals(c)) {
                                                currentQuestion.getOptions().get(l).setColor(context.getResources().getColor(R.color.green_button));
                                            }
                                        }
                                    }
                                    break;
                                case "multichoice":
                                    // For multichoice, chosen options turn green or red; only if
                                    // at least one chosen option is wrong are all correct options
                                    // highlighted and the remark replaced entirely by the correct
                                    // and chosen letters.
                                    boolean wrongMark = false;
                                    StringBuilder userMark = new StringBuilder();
                                    try {
                                        for (byte k = 0; k < userAnswer.length(); k++) {
                                            String ck = userAnswer.getString(k);
                                            for (byte l = 0; l < currentQuestion.getOptions().size(); l++) {
                                                if (currentQuestion.getOptions().get(l).getOptionId().equals(ck)) {
                                                    if (Utility.checkJsonArrayContainsString(correctAnswer, ck)) {
                                                        currentQuestion.getOptions().get(l).setColor(context.getResources().getColor(R.color.green_button));
                                                    } else {
                                                        currentQuestion.getOptions().get(l).setColor(context.getResources().getColor(R.color.red));
                                                        wrongMark = true;
                                                    }

                                                    userMark.append(optionLabel[l]).append(",");
                                                }
                                            }
                                        }
                                        if (wrongMark) {
                                            StringBuilder answerMark = new StringBuilder();
                                            for (byte k = 0; k < correctAnswer.length(); k++) {
                                                String negOp = correctAnswer.getString(k);
                                                for (byte l = 0; l < currentQuestion.getOptions().size(); l++) {
                                                    if (currentQuestion.getOptions().get(l).getOptionId().equals(negOp)) {
                                                        currentQuestion.getOptions().get(l).setColor(context.getResources().getColor(R.color.green_button));
                                                        answerMark.append(optionLabel[l]).append(",");
                                                    }
                                                }
                                            }
                                            mark = "Correct Options:" + answerMark.substring(0, answerMark.length() - 1) + " | Your Answers:" + userMark.substring(0, userMark.length() - 1);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    break;
                                case "numerical":
                                    // A wrong numerical answer appends the learner's value,
                                    // html-encoded because the remark is inserted into the page as
                                    // markup.
                                    mark += "<br/> Your answer: " + TextUtils.htmlEncode(userCorrectKey);
                                    break;
                            }
                        } else {
                            // A cleared answer gets the skipped remark and a blue colour, and
                            // objective or multichoice questions have their correct options
                            // coloured green.
                            mark += context.getResources().getString(R.string.skipped_question_remark);
                            currentQuestion.setReviseListColor(context.getResources().getColor(R.color.galridex_blue));
                            if (currentQuestion.getQuestionType().equals("objective") || currentQuestion.getQuestionType().equals("multichoice")) {
                                for (byte k = 0; k < correctAnswer.length(); k++) {
                                    String negOp = correctAnswer.getString(k);
                                    for (byte l = 0; l < currentQuestion.getOptions().size(); l++) {
                                        if (currentQuestion.getOptions().get(l).getOptionId().equals(negOp)) {
                                            currentQuestion.getOptions().get(l).setColor(context.getResources().getColor(R.color.green_button));
                                        }
                                    }
                                }
                            }
                        }
                        // The stored remark is what onCreate reads as solutionRemark when the page
                        // is rebuilt, and being non-empty it keeps onCreate from counting the
                        // question as skipped again.
                        currentQuestion.setSolutionRemark(mark);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @JavascriptInterface
            public void updateUserAnswerFlag(String isDataSave) {
                // Only the text "true", in any case, sets the flag; any other value clears it.
                isDataSaved = isDataSave.equalsIgnoreCase("true");
            }

            @JavascriptInterface
            public void removeSubjectiveQuizAnswerFile(String questionId) {
                mListener.removeSubjectiveQuestionFile(questionId);
            }

            @JavascriptInterface
            public void uploadSubjectiveQuizAnswerFile(String questionIndex, String questionId, String questionType, String ansString) {
                if (ansString.length() > 0) {
                    updateUserSelectedOptions(questionIndex, questionId, questionType, ansString);
                }
                mListener.uploadSubjectiveQuestionFile(questionId);
            }


            /**
             * Converts an answer array into a comparison label. Objective and multichoice ids
             * become letters by their position in the option list (up to 26 letters), numerical
             * uses the first value, match uses each row entry with that row's option id removed,
             * and other types or an empty or null array give "".
             */
            private String calculateKeyLabel(String questionType, JSONArray currentSelectedOptionId, ArrayList<OptionsEntity> options) throws JSONException {
                ArrayList<String> optionIds = new ArrayList<>();
                if (options != null && options.size() > 0) {
                    for (OptionsEntity option : options) {
                        optionIds.add(option.getOptionId());
                    }
                }
                String[] optionsKeyArray = new String[]{"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};

                ArrayList<String> userAnswer = new ArrayList<>();

                if (currentSelectedOptionId == null || currentSelectedOptionId.length() == 0) {
                    return "";
                }
                if (questionType.equalsIgnoreCase("objective") || questionType.equalsIgnoreCase("multichoice")) {
                    // A single selection takes the same lookup for element 0, so both branches
                    // give one letter per selected id in array order.
                    if (currentSelectedOptionId.length() > 1) {
                        for (int i = 0; i < currentSelectedOptionId.length(); i++) {
                            final String selectedOptionId = currentSelectedOptionId.getString(i);
                            final int keyIndex = optionIds.indexOf(selectedOptionId);
                            userAnswer.add(optionsKeyArray[keyIndex]);
                        }
                    } else {
                        final String selectedOptionId = currentSelectedOptionId.getString(0);
                        final int keyIndex = optionIds.indexOf(selectedOptionId);
                        userAnswer.add(optionsKeyArray[keyIndex]);
                    }
                } else if (questionType.equalsIgnoreCase("numerical")) {
                    final String selectedNumber = currentSelectedOptionId.getString(0);
                    userAnswer.add(selectedNumber);
                } else if (questionType.equalsIgnoreCase("match")) {
                    boolean isEmpty = true;
                    for (int i = 0; i < currentSelectedOptionId.length(); i++) {
                        String selectedOptionId = currentSelectedOptionId.getString(i);
                        // Row i is paired with the option at position i; removing its id leaves
                        // the chosen values, and a residue of "null" means the row has no choice
                        // and shows as "-".
                        String optionId = optionIds.get(i);
                        selectedOptionId = selectedOptionId.replace(optionId, "");
                        if (selectedOptionId.equalsIgnoreCase("null")) {
                            selectedOptionId = "-";
                        } else {
                            isEmpty = false;
                        }
                        userAnswer.add(selectedOptionId);
                    }
                    // When every row is unchosen the label becomes empty rather than a run of
                    // dashes, for example ["o1null","o2null"] gives "" while ["o1null","o2p"]
                    // gives "-|p".
                    if (isEmpty) {
                        userAnswer = new ArrayList<>();
                    }
                }

                StringBuilder mark = new StringBuilder();
                // Several keys are joined with "|" and the leading separator dropped, for example
                // A and C give "A|C"; a single key is returned as is.
                if (userAnswer.size() > 1) {
                    for (String key : userAnswer) {
                        mark.append("|").append(key);
                    }
                    return mark.substring(1);
                }
                return userAnswer.isEmpty() ? "" : userAnswer.get(0);
            }
        }
    }
}
