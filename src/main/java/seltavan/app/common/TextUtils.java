package seltavan.app.common;

import android.content.Context;
import android.content.res.Resources;
import android.text.Html;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.text.util.Linkify;

import seltavan.app.model.PersonManager;
import seltavan.app.model.jsonclasses.App;
import seltavan.app.model.jsonclasses.PersonProfile;

/**
 * Static text helpers of the app (not android.text.TextUtils). The education-dependent strings
 * take no Context: they read the app's context and the cached person profile.
 */
public class TextUtils {

    /**
     * Suffix of the name of a string resource's higher-education variant, for example
     * "tab_courses_higher_education" beside "tab_courses".
     */
    public static final String HIGHER_EDUCATION_SUFFIX = "_higher_education";

    private TextUtils() {
    }

    public static boolean isNullOrEmpty(String text) {
        return text == null || text.isEmpty();
    }

    /**
     * For badges: 5 gives "5", 100 gives "99+".
     */
    public static String roundToNinetyNinePlus(int number) {
        // Exactly 99 still shows "99", and a negative number is shown as it is.
        return number > 99 ? "99+" : Integer.toString(number);
    }

    /**
     * Upper-cases the first character, for example "monday" gives "Monday"; null and "" are
     * returned as they are.
     */
    public static String capitalize(String text) {
        if (isNullOrEmpty(text)) {
            return text;
        }
        // Only the first character changes. toUpperCase uses the default locale, so under a
        // Turkish locale "i" becomes a dotted capital.
        return text.substring(0, 1).toUpperCase() + text.substring(1);
    }

    /**
     * Reads the server's HTML text (bold, links, paragraphs) into styled text; plain line breaks
     * are kept as breaks and the blank lines that closing paragraphs leave at the end are cut.
     * Null gives an empty text.
     */
    public static CharSequence getStyledText(String text) {
        if (text == null) {
            return "";
        }
        // CRLF is folded first, so each break becomes one <br> and no stray \r is left in the
        // HTML.
        String html = text.replace("\r\n", "\n").replace("\n", "<br>");
        Spanned spanned = Html.fromHtml(html);
        int end = spanned.length();
        // Trailing whitespace, such as the newlines a closing </p> leaves, is cut; only the end
        // moves, so the spans keep their positions.
        while (end > 0 && Character.isWhitespace(spanned.charAt(end - 1))) {
            end--;
        }
        // subSequence of a Spanned keeps the spans that lie in range.
        return spanned.subSequence(0, end);
    }

    /**
     * Makes the web addresses written as plain text into links, keeping the links the text
     * already has (Linkify alone would drop those).
     */
    public static Spannable addUrlSpans(Spannable spannable) {
        // Start, end and flags are saved before Linkify runs, because Linkify detaches these spans
        // and afterwards they would report -1.
        URLSpan[] existing = spannable.getSpans(0, spannable.length(), URLSpan.class);
        int[][] ranges = new int[existing.length][];
        for (int i = 0; i < existing.length; i++) {
            ranges[i] = new int[]{spannable.getSpanStart(existing[i]), spannable.getSpanEnd(existing[i]), spannable.getSpanFlags(existing[i])};
        }
        Linkify.addLinks(spannable, Linkify.WEB_URLS);
        for (int i = 0; i < existing.length; i++) {
            // Linkified spans inside an existing link would compete with it, so they go.
            for (URLSpan inner : spannable.getSpans(ranges[i][0], ranges[i][1], URLSpan.class)) {
                if (spannable.getSpanStart(inner) >= ranges[i][0] && spannable.getSpanEnd(inner) <= ranges[i][1]) {
                    spannable.removeSpan(inner);
                }
            }
            // The original span object goes back at its old range with its old flags.
            spannable.setSpan(existing[i], ranges[i][0], ranges[i][1], ranges[i][2]);
        }
        return spannable;
    }

    public static String getStandardOrHigherEducationString(int resId) {
        return App.globalContext.getString(getStandardOrHigherEducationStringResourceId(resId));
    }

    public static String getStandardOrHigherEducationString(int resId, Object... formatArgs) {
        return App.globalContext.getString(getStandardOrHigherEducationStringResourceId(resId), formatArgs);
    }

    /**
     * When the cached profile uses higher-education language and the app has a string named like
     * resId's with HIGHER_EDUCATION_SUFFIX, returns that string's id; otherwise resId.
     */
    public static int getStandardOrHigherEducationStringResourceId(int resId) {
        Context context = App.globalContext;
        PersonProfile profile = PersonManager.getPersonProfile();
        // Without a context or a cached profile, the standard string is used.
        if (context == null || profile == null || !profile.isHasHigherEducationLanguage()) {
            return resId;
        }
        Resources resources = context.getResources();
        // The variant is looked up by name in resId's package, for example "tab_courses" to
        // "tab_courses_higher_education"; getIdentifier gives 0 when there is none. An id that is
        // not a resource makes getResourceEntryName throw Resources.NotFoundException.
        int higherEducationId = resources.getIdentifier(resources.getResourceEntryName(resId) + HIGHER_EDUCATION_SUFFIX,
                "string", resources.getResourcePackageName(resId));
        return higherEducationId != 0 ? higherEducationId : resId;
    }
}
