/*
 * Holds the server base addresses and the full endpoint URLs built from them, all in one shared
 * instance that is created eagerly. Each base is read once from a JVM system property, with a
 * built-in default if the property is absent. Each endpoint field is formed during construction by
 * appending a fixed path to one base. Callers get the single instance through getInstance and read
 * URLs through the getters. There are no setters, so the values stay fixed for the life of the
 * process, and a property changed after the class loads has no effect.
 */
package com.prilania.parent.utilities;

public class Singleton {
    /**
     * Created when the class initializes, which the JVM does once and under its own lock, so every
     * caller of getInstance sees this same object without further synchronization. Construction
     * runs all the field initializers below, so any system property must be set before the class
     * is first touched.
     */
    private static Singleton ourInstance = new Singleton();

    //realtime urls
    private String urlBase = System.getProperty("prilania.urlBase", "https://www.school.example/");

    /**
     * Read from its own property, so the gallery host can differ from urlBase; only urlGalleryNew
     * is built on it.
     */
    private String urlGalleryBase = System.getProperty("prilania.urlGalleryBase", "https://parent.school.example/");

    /**
     * Each endpoint is the base value captured at construction plus a fixed path, grouped by
     * prefixes such as parentapi, mastersapi and montessori_api.
     */
    private String urlLogin = urlBase + "parentapi/parentlogin";
    private String urlFeeHistory = urlBase + "parentapi/feehistory";
    private String urlUpdateGcmId = urlBase + "parentapi/updategcmid";
    private String urlFeeList = urlBase + "parentapi/getSchoolFeeAmount";
    private String urlFeeParticulars = urlBase + "parentapi/currentfeeparticulars";
    private String urlCurrentYear = urlBase + "parentapi/getcurrentyearid";
    private String urlChildren = urlBase + "parentapi/getchildren";
    private String urlSchoolFeePayment = urlBase + "parentapi/checkPayment";
    private String urlSocietyFeePayment = urlBase + "parentapi/societyfeepayment";
    private String urlTransportFeePayment = urlBase + "parentapi/transportfeepayment";
    private String urlPayuHash = urlBase + "parentapi/hashkey";
    private String urlProfile = urlBase + "parentapi/myprofile";
    private String urlAlbum = urlBase + "mastersapi/gallerycategory_list";
    private String urlGallery = urlBase + "mastersapi/gallery_list";
    private String urlYearList = urlBase + "mastersapi/academicyearList";
    /**
     * The attendance and attendance-count endpoints exist twice with the same final path, under
     * parentapi and under montessori_api; the plain and New getters choose between the two
     * prefixes.
     */
    private String urlAttendance = urlBase + "parentapi/attendancelistnewHol";
    private String urlAttendanceNew = urlBase + "montessori_api/attendancelistnewHol";
    private String urlAttendanceCount = urlBase + "parentapi/getpresentAbsentdays";
    private String urlAttendanceCountNew = urlBase + "montessori_api/getpresentAbsentdays";
    private String urlNotifications = urlBase + "parentapi/notificationlist";
    private String urlCalendar = urlBase + "parentapi/eventslist";
    private String urlMontessoriProfile = urlBase + "montessori_api/profile";
    /**
     * Read from its own property and exposed only through getUrlMontBase; the montessori_api URLs
     * in this class are built on urlBase instead.
     */
    private String urlMontBase = System.getProperty("prilania.urlMontBase", "https://www.school.example/");
    private String urlCurriculum = urlBase + "montessori_api/curriculum";
    private String urlTrackWork = urlBase + "montessori_api/track_of_work";
    private String urlPlanner = urlBase + "montessori_api/planner";
    private String urlColorCode = urlBase + "montessori_api/trackingcolorcode";
    private String urlLeaveList = urlBase + "parentapi/leaveslist";
    private String urlApplyLeave = urlBase + "parentapi/applyleave";
    private String urlGetYears = urlBase + "parentapi/getyears";
    private String urlFaq = urlBase + "parentapi/faq";
    private String urlCircularCategories = urlBase + "parentapi/circularcategorylist";
    private String urlCircular = urlBase + "adminapi/parent_circularnew";
    /**
     * Ends in a query key, so callers append only the value: appending 42 yields a string ending
     * parentcircular_desc?id=42.
     */
    private String urlCircularWeb = urlBase + "adminapi/parentcircular_desc?id=";
    private String urlCircularAck = urlBase + "parentapi/circularacknowledge_action";
    private String urlAssignment = urlBase + "adminapi/assignment";
    private String urlMontAssignment = urlBase + "montessori_api/assignment";
    private String urlPaytmResponse = urlBase + "parentapi/PaytmResponse";
    private String urlCompList = urlBase + "parentapi/competition_list";
    private String urlCompDetails = urlBase + "parentapi/competition_details";
    private String urlAcceptReject = urlBase + "parentapi/competition_action";
    private String urlReportCards = urlBase + "examination_api/exam_list";
    private String urlReportCardsNew = urlBase + "montessori_api/exam_list";
    private String urlAcknowledge = urlBase + "restapi/v1/acknowledge";
    private String urlChangePassword = urlBase + "parentapi/changePassword";
    private String urlExamList = urlBase + "restapi/v1/getexams";
    private String urlSubjectsList = urlBase + "restapi/v1/getsubjects";
    private String urlForgotPassword = urlBase + "parentapi/reset_password";
    private String urlResetPassword = urlBase + "parentapi/reset_password_otp";
    private String urlSubmitOtp = urlBase + "parentapi/submit_otp";
    private String urlResendOtp = urlBase + "parentapi/resend_otp";
    /**
     * Like urlFeedback, urlRateApp, urlQR, urlEvent and urlGalleryNew, this ends in a question
     * mark, so callers append query pairs such as key=value directly, with no separator of their
     * own.
     */
    private String urlReportCard = urlBase + "examination_api/reportcard_view?";
    private String urlReportCardMont = urlBase + "montessori_api/mont_reportcard";
    private String urlTimeTable = urlBase + "parentapi/getTimeTable";
    private String urlEditProfile = urlBase + "parentapi/Updateprofile";
    private String urlAppVersion = urlBase + "parentapi/getcurrentappversion";
    private String urlAbout = urlBase + "support";
    private String urlFeedback = urlBase + "feedback?";
    private String urlRateApp = urlBase + "feedback/parent_app_rating?";
    private String urlHouseList = urlBase + "parentapi/houseList";
    private String urlReligionList = urlBase + "parentapi/religionList";
    private String urlMotherTougueList = urlBase + "parentapi/mothertongueList";
    private String urlNationalityList = urlBase + "parentapi/nationalityList";
    private String urlHealthCardDetails = urlBase + "parentapi/healthcardList";
    private String urlUpdateHealthCard = urlBase + "parentapi/Updatehealthcard";
    private String urlQR = urlBase + "qrcode_api/showParentQrcode?";
    private String urlEvent = urlBase + "alumni_feedback?";
    private String urlGalleryNew = urlGalleryBase + "gallery_api/getGallery?";
    private String urlDocList = urlBase + "document_api/getDocumentList";
    private String urlUploadDoc = urlBase + "document_api/uploadDocument";
    private String urlDocCategories = urlBase + "document_api/getCategoryList";
    private String urlOnlineAttendance = urlBase + "parentapi/onlineAttendance";
    private String urlClubList = urlBase + "parentapi/club_list";
    private String urlVpaList = urlBase + "parentapi/vpa_list";
    private String urlEcaList = urlBase + "parentapi/extra_curricular_activity_list";

    /**
     * An absolute address not built from any base, so neither system property changes it.
     */
    private String urlSchoolFee = "https://epay.federalbank.co.in/easypayments/";
    private String urlCaste = urlBase + "parentapi/casteList";


    /**
     * Returns the instance made at class initialization; it cannot return null, because the static
     * field is assigned before any call can run and this class never reassigns it.
     */
    public static Singleton getInstance() {
        return ourInstance;
    }

    /**
     * Private so only the class itself can create the instance; all state comes from the field
     * initializers, which Java runs before this empty body.
     */
    private Singleton() {
    }

    /**
     * Returns the resolved base, either the property value or the default; reading it does not
     * recompute the endpoints already built from it.
     */
    public String getUrlBase() {
        return urlBase;
    }

    public String getUrlLogin() {
        return urlLogin;
    }

    public String getUrlFeeHistory() {
        return urlFeeHistory;
    }

    public String getUrlUpdateGcmId() {
        return urlUpdateGcmId;
    }

    public String getUrlFeeList() {
        return urlFeeList;
    }

    public String getUrlFeeParticulars() {
        return urlFeeParticulars;
    }

    public String getUrlCurrentYear() {
        return urlCurrentYear;
    }

    public String getUrlChildren() {
        return urlChildren;
    }

    public String getUrlSchoolFeePayment() {
        return urlSchoolFeePayment;
    }

    public String getUrlSocietyFeePayment() {
        return urlSocietyFeePayment;
    }

    public String getUrlTransportFeePayment() {
        return urlTransportFeePayment;
    }

    public String getUrlPayuHash() {
        return urlPayuHash;
    }

    public String getUrlProfile() {
        return urlProfile;
    }

    public String getUrlAlbum() {
        return urlAlbum;
    }

    public String getUrlGallery() {
        return urlGallery;
    }

    public String getUrlYearList() {
        return urlYearList;
    }

    public String getUrlAttendance() {
        return urlAttendance;
    }

    public String getUrlAttendanceCount() {
        return urlAttendanceCount;
    }

    public String getUrlAttendanceNew() {
        return urlAttendanceNew;
    }

    public String getUrlAttendanceCountNew() {
        return urlAttendanceCountNew;
    }

    public String getUrlNotifications() {
        return urlNotifications;
    }

    public String getUrlCalendar() {
        return urlCalendar;
    }

    public String getUrlMontessoriProfile() {
        return urlMontessoriProfile;
    }

    /**
     * Returns the separately configured base; no getter in this class derives a URL from it.
     */
    public String getUrlMontBase() {
        return urlMontBase;
    }

    public String getUrlCurriculum() {
        return urlCurriculum;
    }

    public String getUrlTrackWork() {
        return urlTrackWork;
    }

    public String getUrlPlanner() {
        return urlPlanner;
    }

    public String getUrlColorCode() {
        return urlColorCode;
    }

    public String getUrlLeaveList() {
        return urlLeaveList;
    }

    public String getUrlApplyLeave() {
        return urlApplyLeave;
    }

    public String getUrlGetYears() {
        return urlGetYears;
    }

    public String getUrlFaq() {
        return urlFaq;
    }

    public String getUrlCircularCategories() {
        return urlCircularCategories;
    }

    public String getUrlCircular() {
        return urlCircular;
    }

    /**
     * Callers must append the circular id, because the returned string is incomplete on its own.
     */
    public String getUrlCircularWeb() {
        return urlCircularWeb;
    }

    public String getUrlCircularAck() {
        return urlCircularAck;
    }

    public String getUrlAssignment() {
        return urlAssignment;
    }

    public String getUrlMontAssignment() {
        return urlMontAssignment;
    }

    public String getUrlPaytmResponse() {
        return urlPaytmResponse;
    }

    public String getUrlCompList() {
        return urlCompList;
    }

    public String getUrlCompDetails() {
        return urlCompDetails;
    }

    public String getUrlAcceptReject() {
        return urlAcceptReject;
    }

    public String getUrlReportCards() {
        return urlReportCards;
    }

    public String getUrlReportCardsNew() {
        return urlReportCardsNew;
    }

    public String getUrlAcknowledge() {
        return urlAcknowledge;
    }

    public String getUrlChangePassword() {
        return urlChangePassword;
    }

    public String getUrlExamList() {
        return urlExamList;
    }

    public String getUrlSubjectsList() {
        return urlSubjectsList;
    }

    public String getUrlForgotPassword() {
        return urlForgotPassword;
    }

    public String getUrlResetPassword() {
        return urlResetPassword;
    }

    public String getUrlSubmitOtp() {
        return urlSubmitOtp;
    }

    public String getUrlResendOtp() {
        return urlResendOtp;
    }

    public String getUrlReportCardMont() {
        return urlReportCardMont;
    }

    public String getUrlReportCard() {
        return urlReportCard;
    }

    public String getUrlTimeTable() {
        return urlTimeTable;
    }

    public String getUrlEditProfile() {
        return urlEditProfile;
    }

    public String getUrlAppVersion() {
        return urlAppVersion;
    }

    public String getUrlAbout() {
        return urlAbout;
    }

    public String getUrlFeedback() {
        return urlFeedback;
    }

    public String getUrlRateApp() {
        return urlRateApp;
    }

    public String getUrlHouseList() {
        return urlHouseList;
    }

    public String getUrlReligionList() {
        return urlReligionList;
    }

    public String getUrlMotherTougueList() {
        return urlMotherTougueList;
    }

    public String getUrlNationalityList() {
        return urlNationalityList;
    }

    public String getUrlHealthCardDetails() {
        return urlHealthCardDetails;
    }

    public String getUrlUpdateHealthCard() {
        return urlUpdateHealthCard;
    }

    public String getUrlQR() {
        return urlQR;
    }

    public String getUrlEvent() {
        return urlEvent;
    }

    /**
     * Built from urlGalleryBase rather than urlBase, so it follows the prilania.urlGalleryBase
     * property.
     */
    public String getUrlGalleryNew() {
        return urlGalleryNew;
    }

    /**
     * Returns the gallery base as resolved at construction, either the default or the property
     * value.
     */
    public String getUrlGalleryBase() {
        return urlGalleryBase;
    }

    public String getUrlDocList() {
        return urlDocList;
    }

    public String getUrlUploadDoc() {
        return urlUploadDoc;
    }

    public String getUrlDocCategories() {
        return urlDocCategories;
    }

    public String getUrlOnlineAttendance() {
        return urlOnlineAttendance;
    }

    public String getUrlClubList() {
        return urlClubList;
    }

    public String getUrlVpaList() {
        return urlVpaList;
    }

    public String getUrlEcaList() {
        return urlEcaList;
    }

    /**
     * Returns the fixed external payment address, which ignores both configured bases.
     */
    public String getUrlSchoolFee() {
        return urlSchoolFee;
    }

    /**
     * Declared after the absolute payment address but still built on urlBase, like the other
     * endpoints.
     */
    public String getUrlCaste() {
        return urlCaste;
    }
}
