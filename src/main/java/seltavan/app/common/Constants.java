package seltavan.app.common;

import java.io.File;

public class Constants
{
    public static final String SITE = "site";
    public static final String USER_LOGGED_OUT_ON_ERROR = "user_logged_out_on_error";

    public static final boolean USE_TEST_SITES = true;

    public static final String INVALID_REFRESH_TOKEN_EXCEPTION = "invalid_refresh_token_exception";
    public static final String NOT_INVALID_REFRESH_TOKEN_EXCEPTION = "not_invalid_refresh_token_exception";

    // Name for analytics event
    static final public String ANALYTICS_EVENT = "event";

    // Events used for analytics
    static final public String EVENT_NAME = "event_name";
    static final public String EVENT_GO_TO_SELTAVAN = "Go-to-seltavan.com";
    static final public String EVENT_VIEW_TERMS_AND_PRIVACY = "View-terms-and-privacy";
    static final public String EVENT_SITE_SELECTED = "Site_Selected";
    static final public String EVENT_TAB_SELECTED = "User-selected-tab: ";
    static final public String EVENT_CREATE_NEW_PERSONAL_MESSAGE_THREAD = "Create-new-personal-message-thread";
    static final public String EVENT_CREATE_NEW_INSTANT_MESSAGE_THREAD = "Create-new-instant-message-thread";
    static final public String EVENT_SENDING_FILE_IM = "Sending-Attachment-IM";
    static final public String EVENT_FAILED_PARSING_ERROR = "Parsin_Error";
    static final public String EVENT_OPEN_STREAM_TO_WEB = "Open-Stream-to-web";
    static final public String EVENT_OPEN_NOTIFICATION_TO_WEB = "Open-Notification-to-web";
    static final public String EVENT_OPEN_TASK_TO_WEB = "Open-Task-to-web";
    static final public String EVENT_OPEN_CALENDAR_EVENT_TO_WEB = "Open-Calendar-Event-to-web";
    static final public String EVENT_POSTING_STREAM_COMMENT = "Post-a-stream-comment";
    static final public String EVENT_OPEN_PROFILE_PICTURE = "Open-profile-picture-selector";
    static final public String EVENT_RECEIVED_PUSH_NOTIFICATION_PERSONAL = "Received-Push-Notification-Personal";
    static final public String EVENT_RECEIVED_PUSH_NOTIFICATION_INSTANT_MESSAGE_THREAD = "Received-Push-Notification-Instant-Message";
    static final public String EVENT_OPEN_PUSH_NOTIFICATION_SETTINGS = "Open-push-notification-settings";
    static final public String EVENT_OPEN_CALENDAR_SETTINGS = "Open-calendar-settings";
    static final public String EVENT_OPEN_SETTINGS = "Open-settings";
    static final public String EVENT_FAILED_SITE_NAME_WAS_INVALID = "Failed_To_Login_Site_Name_No_Title";
    static final public String EVENT_FAILED_UNABLE_TO_LOGIN = "Failed_To_Login";
    static final public String EVENT_USER_LOGGED_IN_TO_SITE = "user_logged_in_to_site";
    static final public String EVENT_USER_SIGNED_OUT = "user_signed_out";
    static final public String ANALYTICS_SCREEN_CHANGED = "Screen_changed";
    static final public String ANALYTICS_ERROR = "Error";
    static final public String EVENT_LOGOUT_INVALID_TOKEN = "user_logged_out_token_invalid";

    // External login web view events
    static final public String EVENT_EXTERNAL_LOGIN_WEBVIEW_ONRECEIVEDCLIENTCERTREQUEST = "External-Login-WebView-onReceivedClientCertRequest";
    static final public String EVENT_EXTERNAL_LOGIN_WEBVIEW_ONRECEIVEDHTTPAUTHREQUEST = "External-Login-WebView-onReceivedHttpAuthRequest";
    static final public String EVENT_EXTERNAL_LOGIN_WEBVIEW_ONRECEIVEDHTTPERROR = "External-Login-WebView-onReceivedHttpError";
    static final public String EVENT_EXTERNAL_LOGIN_WEBVIEW_ONRECEIVEDSSLERROR = "External-Login-WebView-onReceivedSslError";
    static final public String EVENT_EXTERNAL_LOGIN_WEBVIEW_TO_BROWSER = "External-Login-WebView-To-Browser";

    // Screens or "Tracked Screen View"
    static final public String SCREEN_MAIN_UI = "Main-Home";
    static final public String SCREEN_WEB_LOGIN = "Web-Login";
    static final public String SCREEN_SETTINGS = "Settings";
    static final public String SCREEN_STREAM_DETAIL_VIEW = "Stream-Detail-View";
    static final public String SCREEN_NOTIFICATION_DETAIL_VIEW = "Notification-Detail-View";
    static final public String SCREEN_PERSONAL_MESSAGE_VIEW = "Personal-Message-View";
    static final public String SCREEN_PERSONAL_MESSAGE_COMPOSE = "Personal-Message-Compose";
    static final public String SCREEN_INSTANT_MESSAGE_THREAD = "Instant-Message-Thread";
    static final public String SCREEN_INSTANT_MESSAGE_THREAD_EDIT_MORE = "InstantMessage-Edit-Mode";
    static final public String SCREEN_ON_BOARDING = "Onboarding";
    static final public String SCREEN_ON_BOARDING_PARENTS = "Onboarding-Parents";
    static final public String SCREEN_INSTITUTION_SELECTOR = "Institution-Selector";
    static final public String SCREEN_CALENDAR_SETTINGS = "Calendar-settings";
    static final public String SCREEN_CALENDAR_DETAIL_VIEW = "Calendar-Detail-View";
    static final public String SCREEN_PUSH_NOTIFICATION_SETTINGS = "Push-Notification-settings";
    static final public String SCREEN_CONFIRMATION_DIALOG_CALENDAR = "Confirmation-Dialog-Calendar";
    static final public String SCREEN_CONFIRMATION_DIALOG_PUSH_NOTIFICATION = "Confirmation-Dialog-Push-Notification";
    static final public String SCREEN_DISPLAY_MEDIA = "DisplayMedia";

    // More menu options
    static final public String OPEN_SITE_LINK = "Open-Site-link";
    static final public String OPEN_LIBRARY = "Open-Library";
    static final public String OPEN_ASSESSMENT_RECORD = "Open-Assessment-record";
    static final public String OPEN_YOUR_STUDENTS = "Open-Your-students";
    static final public String MENU_MORE = "More-Settings-Slide-out";

    static final public String EVENT_GO_TO_IDEAS_PORTAL = "Go-to-ideas.seltavan.com";
    static final public String SELTAVAN_IDEAS_PORTAL = "https://ideas.seltavan.com/";
    static final public String SELTAVAN_PRIVACY_STATEMENT_URL = "http://www.seltavan.eu/privacy-policy";

    // Course Action buttons
    static final public String COURSE_ACTION_BULLETINS = "Course-Bulletins";
    static final public String COURSE_ACTION_RESOURCES = "Course-Resources";
    static final public String COURSE_ACTION_BROWSED_RESOURCES = "Course-Browse-resources-native";
    static final public String COURSE_ACTION_EVENTS = "Course-Events";
    static final public String COURSE_ACTION_PARTICIPANTS = "Course-Participants";
    static final public String COURSE_ACTION_TASKS = "Course-Tasks";
    static final public String COURSE_ACTION_PLANNER = "Course-Planner";
    static final public String COURSE_ACTION_OPEN_FOLDER_RESOURCE = "Course-open-resource-from-stream";
    static final public String COURSE_ACTION_OPEN_RESOURCE = "Course-open-resource-from-stream-to-web-view";
    static final public String COURSE_ACTION_GO_TO_LATEST_CHANGES = "Course-Latest-changes";
    static final public String COURSE_ACTION_OPENED_COURSE_RESOURCE_TO_WEB_VIEW = "Course-open-web-view-from-resources";
    static final public String COURSE_ACTION_STATUS_AND_FOLLOW_UP = "Course-StatusAndFollowUp";

    // The number of milliseconds to wait between requests
    public static final long REQUEST_TIME_LIMIT = 500;

    //the maximum number of pixels along the longest edge of an image
    public static final int BITMAP_MAX_DIMENSION = 1024;

    public static final boolean IS_ITSLEARNINGINTAPP = false;
    public static final String APP_NAME = !IS_ITSLEARNINGINTAPP ? "Fronter" : "seltavan";
    public static final String SELTAVAN_ROOT_FOLDER_NAME = APP_NAME.toLowerCase();
    public static final String SELTAVAN_CACHE_DIRECTORY = SELTAVAN_ROOT_FOLDER_NAME + File.separator + "cache" + File.separator;
    public static final String SELTAVAN_PROFILE_PICTURE_CACHE_DIRECTORY = SELTAVAN_CACHE_DIRECTORY + SELTAVAN_ROOT_FOLDER_NAME + " profile pictures" + File.separator;
    public static final String SELTAVAN_PERSONAL_MESSAGE_CACHE = SELTAVAN_CACHE_DIRECTORY + SELTAVAN_ROOT_FOLDER_NAME + " personal message" + File.separator;
    public static final String SELTAVAN_INSTANT_MESSAGE_CACHE = SELTAVAN_CACHE_DIRECTORY +  " instant message" + File.separator;
    public static final String SELTAVAN_BULLETIN_PICTURE_CACHE_DIRECTORY = SELTAVAN_CACHE_DIRECTORY + SELTAVAN_ROOT_FOLDER_NAME + " bulletin pictures" + File.separator;

    public static final String SITES_FILTER = APP_NAME;

    private Constants()
    {
    }
}
