/*
 * Static helpers for an Android app: the installed version name, two-letter initials, absolute src
 * links in HTML, a URL's domain, ordinal suffixes, random strings, dp/pixel conversion, bitmap
 * downscaling, and keyboard, navigation bar, screen and network queries. The methods keep no
 * shared state beyond one constant alphabet, so they can be called in any order. The version and
 * domain helpers log failures and return an empty string instead of throwing.
 */
package seltavan.app.utility;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import java.net.URI;
import java.util.ArrayList;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utility {

    /**
     * Alphabet for getRandomString: ten digits and 26 lowercase letters, 36 characters in all.
     */
    private static final String ALLOWED_CHARACTERS ="0123456789qwertyuiopasdfghjklzxcvbnm";

    private Utility() {

    }

    /**
     * Any failure reading the package info is logged with its stack trace, and the empty string is
     * returned.
     */
    public static String getCurrentVersion(Context curContext){
        String currentVersion = "";
        try {
            PackageManager manager = curContext.getPackageManager();
            PackageInfo info = manager.getPackageInfo(
                    curContext.getPackageName(), 0);
             currentVersion = info.versionName;
        } catch (Exception e) {
            Log.appError("Unable to get version number: " + e.getMessage());
            Log.appStackTrace(e);
        }
        return currentVersion;
    }

    /**
     * Takes the upper-cased first letters of the whitespace-separated words, capped at two: "ada
     * king lovelace" gives "AK", a single word gives one letter, and null or blank input gives
     * "--".
     */
    public static String getInitialsFromFullName(String fullName){

        String initialsToReturn = "";

        if(fullName == null || fullName.trim().isEmpty()){
            Log.appError("getInitialsFromFullName null or empty string was passed in.");
            (new Throwable()).printStackTrace();
            initialsToReturn = "--";
        } else {
            String[] splitStrings = fullName.toUpperCase().split("\\s+");
            for (String string : splitStrings) {
                // Leading whitespace makes split yield an empty first element, and substring on
                // that element would throw.
                if(string.isEmpty() == false){
                    initialsToReturn += string.substring(0, 1);
                }
            }
            if (initialsToReturn.length() >= 2) {
                initialsToReturn = initialsToReturn.substring(0, 2);
            }
        }
        return initialsToReturn;
    }

    /**
     * Prepends the prefix, with webcal turned into https, to every src value not containing http:
     * with prefix P, src="img/a.png" becomes src="Pimg/a.png".
     */
    public static String parseSrcLinks(String stringToParse, String defaultPrefix){
        //to handle scenarios when picture URL does not come with complete prefix

        String defaultPrefixLocal = defaultPrefix.replace("webcal", "https");

        // Define a regex Pattern to search for
        String searchPattern = "src=\"([^\"]+)\"";

        // Create a Pattern object
        Pattern searchPatternObject = Pattern.compile(searchPattern, Pattern.CASE_INSENSITIVE);
        //finds all stuff matching regex pattern
        Matcher searchPatternMatcher = searchPatternObject.matcher(stringToParse);
        // Define variables
        String regexMatch;                     //store src="xxx" pair
        String findThis;                      //will be finalPrefix+matchWithoutPrefix
        String findReplaceWith;              //will be src="finalPrefix+matchWithoutPrefix"
        //contains unique new string and old string pairs
        ArrayList<String> stringsToReplace = new ArrayList<>();

        //as long as expression returns match
        while (searchPatternMatcher.find()){
            // group() includes src= and the quotes, so it is the exact text to replace later.
            regexMatch = searchPatternMatcher.group();
            if(!regexMatch.contains("http")){
                findThis = defaultPrefixLocal + regexMatch.replace("src=", "").replace("\"", "");
                findReplaceWith = "src=\"" + findThis + "\"";
                //old string
                stringsToReplace.add(regexMatch);
                //new string
                stringsToReplace.add(findReplaceWith);
            }
        }
        // Even indices hold the original attribute text and the next odd index holds its rewrite;
        // replace changes every occurrence at once.
        for(int i = 0; i < stringsToReplace.size(); i+=2 ){
            stringToParse = stringToParse.replace(stringsToReplace.get(i), stringsToReplace.get(i+1));
        }

        return stringToParse;
    }

    public static String getDomainFromUrl(String urlString) {

        URI uri = null;
        String domain = "";

        try {
            uri = new URI(urlString);
            domain = uri.getHost();

            if (domain.startsWith("www.")) {
                domain = domain.substring(4);
            } else {
                domain = uri.getScheme() + "://" + uri.getHost();
            }

        } catch (Exception e) {
            Log.appWarning("Unable to get domain from url string. " + e.getMessage());
            Log.appStackTrace(e);
            domain = "";
        }

        return domain;
    }

    /**
     * Numbers from 20 up are reduced to their last digit, so 21 gives st and 43 gives rd; smaller
     * numbers are matched whole, so 11 to 13 fall to th.
     */
    public static String getLastDigitSuffix(int myNumber) {
        String suffix = "";
        if(myNumber >= 20) {
            myNumber = myNumber % 10;
        }
        switch(myNumber) {
            case 1:  suffix = "st";
                break;
            case 2:  suffix = "nd";
                break;
            case 3:  suffix = "rd";
                break;
            default: suffix = "th";
        }
        return suffix;
    }

    /**
     * Each of the len characters is drawn independently, and len 0 gives the empty string.
     */
    public static String getRandomString(int len) {
        Random r = new Random();
        StringBuilder sb = new StringBuilder(len);
        for (int i = 0; i < len; i++) {
            sb.append(ALLOWED_CHARACTERS.charAt(r.nextInt(ALLOWED_CHARACTERS.length())));
        }
        return sb.toString();
    }

    //In android everthing is in pixels.  Since we use DP everywhere, we need to convert it to pixels when you need it.
    public static float convertDpToPixel(float dp, Context context){
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // Baseline density is 160 dpi: at 480 dpi, 10 dp becomes 10 × 3 = 30 px.
        return dp * (metrics.densityDpi / 160f);
    }

    //conver back from pixels to DP
    public static float convertPixelsToDp(float px, Context context){
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // Same factor in reverse: at 480 dpi, 30 px gives 10 dp.
        return px / (metrics.densityDpi / 160f);
    }

    public static void hideKeyboard(Activity activity) {
        InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // check if no view has focus:
        View v = activity.getCurrentFocus();
        // With nothing focused, a new unattached View is used so there is still a view to ask; its
        // window token is null.
        if (v == null) {
            v = new View(activity);
        }
        inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }
    
    public static int getNavigationBarHeight(Context context) {
        Resources resources = context.getResources();
        int resourceId = resources.getIdentifier("navigation_bar_height",
                "dimen", "android");
        // getIdentifier returns 0 when the platform has no such dimen, and 0 pixels is reported
        // then.
        if (resourceId > 0) {
            return resources.getDimensionPixelSize(resourceId);
        }
        return 0;
    }

    public static Point getScreenSize(Context context){

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        int width = display.getWidth();  // deprecated
        int height = display.getHeight();  // deprecated
        return  new Point(width, height);
    }

    /**
     * Caps the longer side at the dp size converted to pixels, keeping the aspect ratio and never
     * enlarging: 1000×500 with a 200 px cap becomes 200×100. A square image takes the portrait
     * branch.
     */
    public static Bitmap resizeBitmapImage(Context context, Bitmap input, float intendedSizeInDp){

         //convert DP to pixels to get size in pixels of intended bitmap
        float intendedSizeInPixels =  convertDpToPixel(intendedSizeInDp,context);

        int currentWidth = input.getWidth();
        int currentHeight = input.getHeight();
        int intendedWidth = currentWidth;
        int intendedHeight = currentHeight;

        if( currentWidth > currentHeight ){
            //landscape mode move
            if(intendedSizeInPixels < currentWidth) {
                intendedHeight = (int) ((intendedSizeInPixels / currentWidth) * currentHeight);
                intendedWidth = (int) intendedSizeInPixels;
            }
        } else {
            //portrait mode
            if(intendedSizeInPixels < currentHeight){
                intendedWidth = (int) ((intendedSizeInPixels/currentHeight)*currentWidth);
                intendedHeight = (int) intendedSizeInPixels;
            }
        }

        return Bitmap.createScaledBitmap(input, intendedWidth, intendedHeight, true);
    }

    public static boolean isNetworkAvailable(Context c) {
        ConnectivityManager connectivityManager = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // A null active network means no connection; otherwise a network that is still connecting
        // also counts as available.
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }
}
