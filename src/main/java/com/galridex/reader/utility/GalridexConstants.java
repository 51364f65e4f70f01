/*
 * Holds shared string constants for the reader: a hashtag pattern, course type and course validity
 * labels, two API root URLs, a download status and a store price label.
 */
package com.galridex.reader.utility;

public class GalridexConstants {

    /**
     * Matches # followed by two or more lowercase letters or digits, with no word character just
     * before the #. A tag followed by one of the listed symbols, or by optional ?., and then a
     * word character, is rejected.
     */
    public static final String HASHTAG_REGEX = "\\B#([a-z0-9]{2,})(?![~!@#$%^&*()=+_`\\-\\|\\/'\\[\\]\\{\\}]|[?.,]*\\w)"; //#dfd #sdf

    public static final String COURSE_TYPE_SDCARD = "sdcard";
    public static final String COURSE_TYPE_GAMIFIED = "gamified";
    public static final String COURSE_TYPE_PACKAGE = "package";
    public static final String COURSE_TYPE_NORMAL = "normal";

    public static final String COURSE_VALIDITY_TYPE_DATE = "date";
    public static final String COURSE_VALIDITY_TYPE_DAYS = "days";
    public static final String COURSE_VALIDITY_TYPE_VIEWING_HOURS = "viewingHours";

    /**
     * The dual validity types join two of the single labels above with a comma.
     */
    public static final String COURSE_VALIDITY_TYPE_DUAL = "date,viewingHours";
    public static final String COURSE_VALIDITY_TYPE_DUAL2 = "days,viewingHours";

    public static final String GALRIDEX_URL_ROOT = "https://203.0.113.10/readerapi/";
    public static final String GALRIDEX_CONTEXT_URL_ROOT = "https://reader-service.example/readerapi/";

    public static final String STATUS_DOWNLOADED = "downloaded";
    public static final String STORE_FREE_LABEL = "Free";
}
