/*
 * Robolectric tests for the assessment player screen, driven by a bundled assessment.json with six
 * questions, q1 to q6, covering objective, multichoice, match, numerical and subjective answers.
 * Each test starts the activity with that JSON as the ASSESSMENT extra, optionally adding saved
 * answers and flags, then acts as the question page by calling the JavaScript handler's methods
 * directly. Checks read back the HTML each ViewPager page loaded, the entities in the shared
 * AssessmentDataManager, the activity's static counters and the latest toast.
 */
package com.galridex.reader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.galridex.reader.adapters.AssessmentQuestionsViewPagerAdapter.AssessmentQuestionFragment.AssessmentJSHandler;
import com.galridex.reader.entities.QuestionEntity;
import com.galridex.reader.fragments.AssessmentLeftFragment2;
import com.galridex.reader.utility.AssessmentDataManager;
import com.ot.courses.R;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AssessmentPlayerActivity2Test {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * A standalone handler; the tests call its bridge methods the way page script would.
     */
    private final AssessmentJSHandler page = new AssessmentJSHandler();
    private AssessmentPlayerActivity2 activity;

    /**
     * Extras come as name and value pairs; the value "true" becomes a boolean extra and any other
     * value a string extra.
     */
    private AssessmentPlayerActivity2 start(JSONObject userAnswers, String... extras) throws Exception {
        JSONObject assessment = new JSONObject(new String(getClass().getResourceAsStream("/assessment.json").readAllBytes(), StandardCharsets.UTF_8));
        if (userAnswers != null) {
            // Saved answers ride inside the assessment JSON, keyed by question id, so they load
            // along with the questions.
            assessment.put("userAnswers", userAnswers);
        }
        Intent intent = new Intent(app, AssessmentPlayerActivity2.class).putExtra("ASSESSMENT", assessment.toString());
        for (int i = 0; i < extras.length; i += 2) {
            if (extras[i + 1].equals("true")) {
                intent.putExtra(extras[i], true);
            } else {
                intent.putExtra(extras[i], extras[i + 1]);
            }
        }
        // setup() creates, starts and resumes the activity; it is kept in the field for html() and
        // the other helpers.
        activity = Robolectric.buildActivity(AssessmentPlayerActivity2.class, intent).setup().get();
        return activity;
    }

    /** The HTML that question index's page loaded into its WebView. */
    private String html(int index) {
        ((ViewPager) activity.findViewById(R.id.assessment_view_pager)).setCurrentItem(index, false);
        // Idling lets the pager create the page fragment and load its WebView before the lookup.
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            // Pages are matched by their num argument, and fragments whose view does not exist yet
            // are skipped.
            if (fragment.getArguments().getInt("num") == index && fragment.getView() != null) {
                WebView webView = fragment.getView().findViewById(R.id.webview);
                // The WebView shadow records the last loadDataWithBaseURL call, whose data is the
                // page's HTML.
                return shadowOf(webView).getLastLoadDataWithBaseURL().data;
            }
        }
        throw new AssertionError("no page " + index);
    }

    private static QuestionEntity question(int index) {
        // Reads the manager the activity filled, so the entity shows the changes the handler made.
        return AssessmentDataManager.getInstance().getQuestionByIndex(index);
    }

    private static int color(int id) {
        // Resolves a colour resource to the int value the entities store.
        return RuntimeEnvironment.getApplication().getResources().getColor(id);
    }

    private static String counters() {
        // Answered, unattempted and skipped counts joined by slashes; for example one answer among
        // the six questions gives "1/5/0".
        return AssessmentPlayerActivity2.answeredQuestionsCount + "/" + AssessmentPlayerActivity2.unattemptedQuestionsCount
                + "/" + AssessmentPlayerActivity2.skippedQuestionsCount;
    }

    @Test
    public void eachQuestionShowsOnItsPage() throws Exception {
        // LANGUAGE_KEY is set to hi, and the last page is expected to show the Hindi question
        // text.
        start(null, "LANGUAGE_KEY", "hi");
        String first = html(0);
        // The header holds the question number and a marking line for its type; option B is
        // unselected, shown by the empty class after option.
        assertTrue(first.contains("<span class='left'>Q.1</span><span class='right'>Single correct option, Marks: +4, -1</span>"));
        assertTrue(first.contains("<p>2 + 2 = ?</p>"));
        assertTrue(first.contains("<div class='option ' data-id='o2'><div class='option-count galridex-font '>B</div>"));
        assertTrue(first.contains(".option-count {"));
        // Each page carries jQuery, the bridge callback and the MathJax loader from the app's
        // assets.
        assertTrue(first.contains("jQuery v2.2.4"));
        assertTrue(first.contains("TestJsInterface.updateUserSelectedOptions"));
        assertTrue(first.contains("file:///android_asset/mathjax/MathJax.js"));
        assertTrue(first.contains("MathJax.Hub.Queue"));
        assertTrue(html(1).contains("Multiple correct options, Marks:4[+1]"));
        assertTrue(html(2).contains("<option value='Q'>Q</option></select>"));
        String grouped = html(3);
        assertTrue(grouped.contains("Read the passage.") && grouped.contains("A car travels 100 km in 2 h."));
        assertTrue(html(4).contains("class='upload-button'"));
        assertTrue(html(5).contains("आसमान का रंग?") && html(5).contains("नीला"));
        // With nothing answered, all six questions count as unattempted.
        assertEquals("0/6/0", counters());
    }

    @Test
    public void savedAnswersComeBack() throws Exception {
        // Answer formats by type: option ids for objective and multichoice, row id plus chosen
        // column for match with null for an unmatched row, the typed value for numerical and the
        // text for subjective.
        start(new JSONObject("{\"q1\":[\"o2\"],\"q2\":[\"m1\",\"m3\"],\"q3\":[\"r1P\",\"r2null\"],\"q4\":[\"50\"],\"q5\":[\"It has 3 sides\"]}"));
        // Five questions have answers, leaving q6 unattempted.
        assertEquals("5/1/0", counters());
        // The match question counts as answered even with one row left null.
        assertEquals("answered", AssessmentLeftFragment2.REVISE_QUESTIONS_LIST.get(2).getQuestionStatus());
        // A chosen option gets the checked class and a green count badge.
        assertTrue(html(0).contains("<div class='option checked' data-id='o2'><div class='option-count galridex-font bg-green'>"));
        String multichoice = html(1);
        assertTrue(multichoice.contains("<div class='option checked' data-id='m1'>") && multichoice.contains("<div class='option checked' data-id='m3'>"));
        assertTrue(multichoice.contains("<div class='option ' data-id='m2'>"));
        // Row r1's saved column P is preselected in its multi-select.
        assertTrue(html(2).contains("<select multiple><option value='P' selected>P</option><option value='Q'>Q</option></select>"));
        assertTrue(html(3).contains("<input type='text' value='50'/>"));
        assertTrue(html(4).contains("<textarea style='width:100%;height:200px'>It has 3 sides</textarea>"));
    }

    @Test
    public void answeringSavesColoursAndCounts() throws Exception {
        start(null);
        // The arguments are the page index, the question id, the question type and the answer as a
        // JSON array string.
        page.updateUserSelectedOptions("0", "q1", "objective", "[\"o1\"]");
        assertEquals("[\"o1\"]", AssessmentDataManager.getInstance().getAnswerJsonArrayByQuestionId("q1").toString());
        // The picked option turns green and the others dark grey.
        assertEquals(color(R.color.green_button), question(0).getOptions().get(0).getColor());
        assertEquals(color(R.color.dark_grey), question(0).getOptions().get(1).getColor());
        assertEquals("1/5/0", counters());

        // An empty answer moves a question that was answered into skipped and marks it skipped in
        // the revise list.
        page.updateUserSelectedOptions("0", "q1", "objective", "");
        assertEquals("skipped", AssessmentLeftFragment2.REVISE_QUESTIONS_LIST.get(0).getQuestionStatus());
        assertEquals("0/5/1", counters());
        // Answering again moves it back to answered.
        page.updateUserSelectedOptions("0", "q1", "objective", "[\"o2\"]");
        assertEquals("1/5/0", counters());
        page.updateUserSelectedOptions("3", "q4", "numerical", "[\"42\"]");
        assertEquals(app.getString(R.string.answer_saved), ShadowToast.getTextOfLatestToast());
        // Outside instant-solution mode no verdict is written.
        assertTrue(question(0).getSolutionRemark().isEmpty());
    }

    /**
     * Answers a question, then returns the solution remark the handler wrote for it.
     */
    private String verdict(int index, String id, String type, String answer) {
        page.updateUserSelectedOptions(String.valueOf(index), id, type, answer);
        return question(index).getSolutionRemark();
    }

    @Test
    public void instantSolutionVerdicts() throws Exception {
        start(null, "IS_INSTANT_SOLUTION", "true");
        String right = app.getString(R.string.right_question_remark);
        String wrong = app.getString(R.string.wrong_question_remark);
        String skipped = app.getString(R.string.skipped_question_remark);

        // o2 is right for q1, and a right answer turns the revise-list entry green.
        assertEquals(right, verdict(0, "q1", "objective", "[\"o2\"]"));
        assertEquals(color(R.color.green_button), question(0).getReviseListColor());
        // A wrong pick colours the picked option red and the correct option green.
        assertEquals(wrong, verdict(0, "q1", "objective", "[\"o3\"]"));
        assertEquals(color(R.color.red), question(0).getReviseListColor());
        assertEquals(color(R.color.red), question(0).getOptions().get(2).getColor());
        assertEquals(color(R.color.green_button), question(0).getOptions().get(1).getColor());
        // Clearing the answer gives the skipped remark and a blue revise-list entry.
        assertEquals(skipped, verdict(0, "q1", "objective", ""));
        assertEquals(color(R.color.galridex_blue), question(0).getReviseListColor());

        // Multichoice remarks compare the correct and chosen options as letters; only a right
        // answer puts the right remark in front, and a wrong one gets just the comparison line.
        assertEquals(right + "<br/>Correct Options:A,C | Your Answers:A,C", verdict(1, "q2", "multichoice", "[\"m1\",\"m3\"]"));
        assertEquals("Correct Options:A,C | Your Answers:A,B", verdict(1, "q2", "multichoice", "[\"m1\",\"m2\"]"));

        // Match is right only when every row has its correct column; one wrong or unmatched row,
        // or all rows null, is wrong.
        assertEquals(right, verdict(2, "q3", "match", "[\"r1P\",\"r2Q\"]"));
        assertEquals(wrong, verdict(2, "q3", "match", "[\"r1Q\",\"r2null\"]"));
        assertEquals(wrong, verdict(2, "q3", "match", "[\"r1null\",\"r2null\"]"));

        // Numerical answers are compared as numbers, so 50.0 matches and 49.7 also passes, showing
        // a margin around the correct value; 60 or a non-number is wrong and the remark echoes the
        // answer.
        assertEquals(right, verdict(3, "q4", "numerical", "[\"50.0\"]"));
        assertEquals(right, verdict(3, "q4", "numerical", "[\"49.7\"]"));
        assertEquals(wrong + "<br/> Your answer: 60", verdict(3, "q4", "numerical", "[\"60\"]"));
        assertEquals(wrong + "<br/> Your answer: fifty", verdict(3, "q4", "numerical", "[\"fifty\"]"));

        // q6 carries bonus marks, which are appended to the right remark.
        assertEquals(right + " | Bonus marks:1", verdict(5, "q6", "objective", "[\"s1\"]"));
    }

    @Test
    public void showSolutionWaitsForASavedAnswer() throws Exception {
        start(null, "IS_INSTANT_SOLUTION", "true");
        // Opening page 3 makes the numerical question the current one.
        html(3);
        // Sets the answer flag through the bridge without saving any answer.
        page.updateUserAnswerFlag("true");
        // The menu click is refused with a toast, and no solution is shown yet.
        shadowOf(activity).clickMenuItem(R.id.assessment_view_pager);
        assertEquals("Please save your answer.", ShadowToast.getTextOfLatestToast());
        assertFalse(question(3).isShowInstantSolution());

        // Once an answer is saved the same click shows the solution, and the page is rebuilt with
        // the verdict, the explanation and the correct answer.
        page.updateUserSelectedOptions("3", "q4", "numerical", "[\"50\"]");
        shadowOf(activity).clickMenuItem(R.id.assessment_view_pager);
        String shown = html(3);
        assertTrue(shown.contains("<span class='galridex-font fg-green'>" + app.getString(R.string.right_question_remark)));
        assertTrue(shown.contains("100 / 2 = 50.") && shown.contains("Correct answer : <b>50</b>"));
    }

    @Test
    public void solutionModeShowsTheAnswers() throws Exception {
        // Solution mode with no user answers marks the correct option, and the explanation follows
        // an empty remark span.
        start(null, "IS_SOLUTION_MODE", "true");
        String objective = html(0);
        assertTrue(objective.contains("<div class='option checked' data-id='o2'><div class='option-count galridex-font bg-green'>B</div>"));
        assertTrue(objective.contains("<span class='galridex-font fg-blue'></span></br><b><span class='galridex-font'>Explanation:</span></b></br>\nTwo and two make four."));
        // Match pages list each row with its correct column instead of a select box.
        assertTrue(html(2).contains("<div class='option-match-count'>Japan</div> - Q"));
        assertFalse(html(2).contains("<select multiple>"));
        // The subjective page shows text from the question data under the "Your answer" label.
        assertTrue(html(4).contains("Your answer :<br><p>It has three straight sides.</p>"));
    }

    @Test
    public void zoomersOpenWithTheirExtras() throws Exception {
        start(null, "COURSE_ID", "c1", "OFFLINE_COURSE_PATH", "/courses/c1");
        // A relative image path is resolved against the assessment's base URL and sent with the
        // course id, assessment id and course path.
        page.openImageZoomer("images/sum.png");
        Intent image = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImageZoomerActivity.class.getName(), image.getComponent().getClassName());
        assertEquals("https://learn.example/readerapi/assessments/a1/images/sum.png", image.getStringExtra("URL"));
        assertEquals("c1", image.getStringExtra("course_id"));
        assertEquals("a1", image.getStringExtra("assessment_id"));
        assertEquals("/courses/c1", image.getStringExtra("course_path"));
        // A data URI is passed through unchanged.
        page.openImageZoomer("data:image/png;base64,AA==");
        assertEquals("data:image/png;base64,AA==", shadowOf(activity).getNextStartedActivity().getStringExtra("URL"));
        // Tables are sent as raw HTML along with the base URL for their images.
        page.openTableZoomer("<table><tr><td>1</td></tr></table>");
        Intent table = shadowOf(activity).getNextStartedActivity();
        assertEquals("<table><tr><td>1</td></tr></table>", table.getStringExtra("TABLE_HTML"));
        assertEquals("https://learn.example/readerapi/assessments/a1/", table.getStringExtra("IMG_BASE_URL"));
    }

    @Test
    public void anOfflineCourseServesItsOwnFiles() throws Exception {
        File course = Files.createTempDirectory("course").toFile();
        // The course folder is laid out as assessment id then images, matching the tail of the
        // resource URL.
        new File(course, "a1/images").mkdirs();
        Files.write(new File(course, "a1/images/sum.png").toPath(), new byte[]{1, 2, 3});
        start(null, "OFFLINE_COURSE_PATH", course.getPath());
        // A request under the assessment's base URL is served from the course folder, with the
        // MIME type taken from the extension.
        WebResourceResponse image = activity.loadResourceByUrl("https://learn.example/readerapi/assessments/a1/images/sum.png");
        assertEquals("image/png", image.getMimeType());
        assertEquals(3, image.getData().readAllBytes().length);
        // A file missing from the folder gives null.
        assertNull(activity.loadResourceByUrl("https://learn.example/readerapi/assessments/a1/images/none.png"));
    }

    @Test
    public void subjectiveUploadAndRemove() throws Exception {
        start(null);
        File notes = new File(Files.createTempDirectory("picked").toFile(), "notes.pdf");
        // 1536 / 1024 = 1.5, which gives the "1.5 KB" label checked below.
        Files.write(notes.toPath(), new byte[1536]);
        // The upload call also carries the typed text, which stays as the answer.
        page.uploadSubjectiveQuizAnswerFile("4", "q5", "subjective", "[\"Three sides\"]");
        shadowOf(Looper.getMainLooper()).idle();
        // The handler opens a content picker and waits for its result.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // Returning a file URI records its name, and its size for the label, under q5.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(notes)));
        assertEquals("notes.pdf", AssessmentDataManager.getInstance().getSubjectiveFileUploads("q5").getString("fileName"));
        String withFile = html(4);
        assertTrue(withFile.contains("<small>notes.pdf(1.5 KB)</small>") && withFile.contains("class='remove-button'"));
        assertTrue(withFile.contains(">Three sides</textarea>"));

        // Removing clears the record, and the page shows the upload button again.
        page.removeSubjectiveQuizAnswerFile("q5");
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(AssessmentDataManager.getInstance().getSubjectiveFileUploads("q5"));
        assertTrue(html(4).contains("class='upload-button'"));
    }
}
