/*
 * Stand-in for the school server (not the real one): it serves every address in the app's
 * utilities/Singleton.java on a loopback port, with JDK classes only (com.sun.net.httpserver).
 * Its data comes from a plain data file (stubs/school-server/seed.json, or the file named by the
 * system property "school.seed"); every answer is computed from that data and the request, and
 * writes (leave, profile and photos, health card, password and OTP, acknowledgements, competition
 * choice, documents, payments, FCM token, feedback) change the data until reset() or restart.
 * Dates in the data are offsets from today, so the answers follow the calendar.
 * Form fields are read from the query string, an x-www-form-urlencoded body or a multipart body.
 * Run alone: java schoolserver.SchoolServer [port]   (default 8080; prints its base URL, and each OTP it makes with
 * the phone number, standing in for the SMS).
 */
package schoolserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.Period;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public class SchoolServer {
    private static final DateTimeFormatter DMY = DateTimeFormatter.ofPattern("dd-MM-yyyy");
    private static final DateTimeFormatter YMD = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("dd-MM-yyyy hh:mm a", Locale.ENGLISH);
    private static final DateTimeFormatter ACK = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final String[] HEALTH_KEYS = {"allergy", "famhistory", "height", "weight", "hair", "skin", "anaemia", "ear",
            "nose", "throat", "neck", "respiratory_system", "cardio_system", "abdomen", "nervous_system", "eyes_left", "eyes_right",
            "physical_activity", "physical_activity_pre", "comp_sport", "medical_offname", "extra_oral", "tooth_cavity", "plague",
            "gum_inflamation", "stains", "tartar", "bad_breath", "gum_bleeding", "soft_issue", "dentist_name"};
    /** Updateprofile field -> stored key, for the parent ("p:") or the child. */
    private static final String[][] PROFILE_FIELDS = {{"father_name", "p:fathername"}, {"mother_name", "p:mothername"},
            {"father_email_id", "p:fatheremailid"}, {"mother_email_id", "p:motheremailid"}, {"fatheraltphoneno", "p:fatheraltphoneno"},
            {"motheraltphoneno", "p:motheraltphoneno"}, {"father_occupation", "p:father_occupation"},
            {"mother_occupation", "p:mother_occupation"}, {"fcompany_address", "p:fcompany_address"},
            {"mcompany_address", "p:mcompany_address"}, {"foffice_no", "p:foffice_no"}, {"moffice_no", "p:moffice_no"},
            {"fannual_income", "p:fannual_income"}, {"mannual_income", "p:mannual_income"}, {"place_ofbirth", "place_ofbirth"},
            {"address", "address"}, {"aadhar_no", "aadhar_no"}, {"mother_tongue", "mother_tongue_id"}, {"religion", "religion_id"},
            {"caste", "caste_id"}, {"house", "house_id"}, {"nationality", "nationality_id"}, {"blood_group", "bloodgroup"},
            {"transport_mode", "transport_mode"}, {"transport_comp", "transport_comp"}, {"gender", "gender"},
            {"driver_name", "driver_name"}, {"relationship", "relationship"}, {"contact_no", "contact_no"}, {"allergy", "allergy"},
            {"famhistory", "famhistory"}, {"have_sibling", "have_sibling"}, {"emergency_no", "emergency_no"},
            {"club_id", "club_id"}, {"vpa_id", "vpa_id"}, {"eca_id", "eca_id"}};
    /** Name shown in the profile for a stored id: profile key, id key, list, name key in the list. */
    private static final String[][] LOOKUPS = {{"religion", "religion_id", "religionList", "name"},
            {"caste", "caste_id", "casteList", "name"}, {"mother_tongue", "mother_tongue_id", "mothertongueList", "name"},
            {"house", "house_id", "houseList", "name"}, {"nationality", "nationality_id", "nationalityList", "name"},
            {"vpa", "vpa_id", "vpa_list", "vpa"}, {"club_name", "club_id", "club_list", "club_name"},
            {"activity_name", "eca_id", "eca_list", "activity_name"}};
    /** Montessori profile key -> key of the combined profile. */
    private static final String[][] MONT_PROFILE = {{"Tusername", "Tusername"}, {"Tmsg", "Tmsg"}, {"Tpassword", "Tpassword"},
            {"std_name", "studentname"}, {"class_name", "classname"}, {"section_name", "sectionname"}, {"id", "studentid"},
            {"dob", "dob"}, {"blood_group", "bloodgroup"}, {"gender", "gender"}, {"address", "address"},
            {"father_name", "fathername"}, {"father_phoneno", "fatherphoneno"}, {"father_alt_phone_no", "fatheraltphoneno"},
            {"mother_name", "mothername"}, {"mother_contactno", "motherphoneno"}, {"mother_alt_phone_no", "motheraltphoneno"},
            {"father_emailid", "fatheremailid"}, {"mother_emailid", "motheremailid"}, {"religion", "religion"},
            {"religion_id", "religion_id"}, {"mother_tongue", "mother_tongue"}, {"mother_tongue_id", "mother_tongue_id"},
            {"relationship", "relationship"}, {"transport_mode", "transport_mode"}, {"driver_name", "driver_name"},
            {"transport_comp", "transport_comp"}, {"contact_no", "contact_no"}, {"nationality", "nationality"},
            {"nationality_id", "nationality_id"}};
    /** Pick-list address -> list in the data (also the answer's key). */
    private static final String[][] PICK_LISTS = {{"parentapi/religionList", "religionList"},
            {"parentapi/nationalityList", "nationalityList"}, {"parentapi/mothertongueList", "mothertongueList"},
            {"parentapi/casteList", "casteList"}, {"parentapi/houseList", "houseList"}, {"parentapi/club_list", "club_list"},
            {"parentapi/vpa_list", "vpa_list"}, {"parentapi/extra_curricular_activity_list", "eca_list"}};

    interface Handler {
        Object handle(Req r) throws Exception;
    }

    record Part(String filename, String type, byte[] bytes) {
    }

    /** A finished answer; file names a download (Content-Disposition), or is null. */
    record Raw(int code, String type, byte[] body, String file) {
        Raw(int code, String type, byte[] body) {
            this(code, type, body, null);
        }
    }

    static final class Req {
        final String path;
        final Map<String, String> p = new LinkedHashMap<>();
        final Map<String, Part> files = new LinkedHashMap<>();

        Req(String path) {
            this.path = path;
        }

        /** The first non-empty value among the given field names, else "". */
        String get(String... keys) {
            for (String k : keys) {
                String v = p.get(k);
                if (v != null && !v.isEmpty()) return v;
            }
            return "";
        }
    }

    private final HttpServer http;
    private final Path seed;
    private final Map<String, Handler> routes = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private Map<String, Object> data;
    private final Map<String, String> otps = new HashMap<>();      // phone -> OTP still valid
    private final Map<String, String> lastOtp = new HashMap<>();   // phone -> last OTP made
    private final Map<String, Map<String, Object>> orders = new HashMap<>();
    private final Map<String, Part> uploads = new HashMap<>();     // path -> stored file
    private final Map<String, String> replies = new HashMap<>();   // path -> a test's own reply text
    private int counter;

    private SchoolServer(int port) throws IOException {
        seed = Path.of(System.getProperty("school.seed", "stubs/school-server/seed.json"));
        reset();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.setExecutor(Executors.newCachedThreadPool(task -> {
            Thread t = new Thread(task, "school-server");
            t.setDaemon(true);
            return t;
        }));
        http.createContext("/", this::serve);
        routeTable();
        http.start();
    }

    public static SchoolServer start(int port) {
        try {
            return new SchoolServer(port);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    /** Fresh data from the seed; OTPs, orders and uploaded files are forgotten. */
    public synchronized void reset() {
        try {
            data = m(Json.parse(Files.readString(seed, StandardCharsets.UTF_8)));
        } catch (IOException e) {
            throw new IllegalStateException("cannot read seed " + seed.toAbsolutePath(), e);
        }
        otps.clear();
        lastOtp.clear();
        orders.clear();
        uploads.clear();
        replies.clear();
        counter = 0;
    }

    public void stop() {
        http.stop(0);
    }

    /** Until the next reset, that path answers this text instead of its data (a test's odd reply); null answers 500. */
    public synchronized void replyWith(String path, String text) {
        replies.put(path, text);
    }

    /** The last OTP made for that phone (the SMS the school would send), null if none. */
    public synchronized String otpFor(String phone) {
        return lastOtp.get(phone);
    }

    /** The push token the server holds for that parent ("" if none). */
    public synchronized String gcmIdOf(String parentId) {
        return s(m(parent(parentId)), "fcm_id");
    }

    /** The signature kept with that competition choice (the file's bytes), null if none. */
    public synchronized byte[] signatureOf(String compId) {
        for (Object o : students()) {
            Part sig = uploads.get(s(m(find(l(m(o).get("competitions")), "id", compId)), "signature"));
            if (sig != null) return sig.bytes();
        }
        return null;
    }

    public static void main(String[] args) throws InterruptedException {
        SchoolServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println(server.baseUrl());
        Thread.currentThread().join();
    }

    private void routeTable() {
        routes.put("parentapi/parentlogin", this::login);
        routes.put("parentapi/reset_password", this::forgotPassword);
        routes.put("parentapi/resend_otp", this::resendOtp);
        routes.put("parentapi/submit_otp", this::submitOtp);
        routes.put("parentapi/reset_password_otp", this::resetPassword);
        routes.put("parentapi/changePassword", this::changePassword);
        routes.put("parentapi/updategcmid", this::updateGcmId);
        routes.put("parentapi/getchildren", this::children);
        routes.put("parentapi/getcurrentyearid", this::currentYear);
        routes.put("parentapi/getcurrentappversion", r -> obj("message", "success", "result",
                List.of(obj("version", s(school(), "app_version"), "mandatory", s(school(), "app_mandatory")))));
        routes.put("montessori_api/trackingcolorcode", this::colorCode);
        routes.put("parentapi/myprofile", this::myProfile);
        routes.put("montessori_api/profile", this::montProfile);
        routes.put("parentapi/Updateprofile", this::updateProfile);
        for (String[] pl : PICK_LISTS) routes.put(pl[0], r -> pickList(r, pl[1]));
        routes.put("parentapi/healthcardList", this::healthCard);
        routes.put("parentapi/Updatehealthcard", this::updateHealthCard);
        routes.put("parentapi/getSchoolFeeAmount", this::feeList);
        routes.put("parentapi/checkPayment", this::checkPayment);
        routes.put("parentapi/PaytmResponse", this::paytmResponse);
        routes.put("parentapi/razorpayResponse", this::razorpayResponse);
        routes.put("parentapi/feehistory", this::feeHistory);
        routes.put("parentapi/currentfeeparticulars", this::feeParticulars);
        routes.put("parentapi/attendancelistnewHol", this::attendance);
        routes.put("montessori_api/attendancelistnewHol", this::attendance);
        routes.put("parentapi/getpresentAbsentdays", this::attendanceCount);
        routes.put("montessori_api/getpresentAbsentdays", this::attendanceCount);
        routes.put("parentapi/onlineAttendance", this::onlineAttendance);
        routes.put("parentapi/eventslist", this::events);
        routes.put("parentapi/getTimeTable", this::timeTable);
        routes.put("parentapi/getyears", r -> obj("message", "success", "result", years()));
        routes.put("mastersapi/academicyearList", r -> years());
        routes.put("parentapi/notificationlist", this::notifications);
        routes.put("parentapi/circularcategorylist", this::circularCategories);
        routes.put("adminapi/parent_circularnew", this::circulars);
        routes.put("parentapi/circularacknowledge_action", this::circularAck);
        routes.put("adminapi/parentcircular_desc", this::circularPage);
        routes.put("parentapi/leaveslist", this::leaves);
        routes.put("parentapi/applyleave", this::applyLeave);
        routes.put("mastersapi/gallerycategory_list", this::albums);
        routes.put("mastersapi/gallery_list", this::galleryList);
        routes.put("gallery_api/getGallery", this::galleryPage);
        routes.put("parentapi/competition_list", this::competitions);
        routes.put("parentapi/competition_details", this::competitionDetails);
        routes.put("parentapi/competition_action", this::competitionAction);
        routes.put("competition_report", this::competitionReport);
        routes.put("montessori_api/curriculum", r -> obj("status", "yes", "curriculum", map(l(school().get("curriculum")),
                c -> obj("id", s(c, "id"), "curriculum_name", s(c, "name"), "image_path", s(c, "image")))));
        routes.put("montessori_api/track_of_work", this::trackOfWork);
        routes.put("montessori_api/planner", this::planner);
        routes.put("restapi/v1/getexams", this::exams);
        routes.put("restapi/v1/getsubjects", this::subjects);
        routes.put("examination_api/exam_list", this::reportCards);
        routes.put("montessori_api/exam_list", this::reportCards);
        routes.put("restapi/v1/acknowledge", this::acknowledgeReportCard);
        routes.put("examination_api/reportcard_view", this::reportCardPage);
        routes.put("montessori_api/mont_reportcard", this::montReportPage);
        routes.put("adminapi/assignment", this::assignments);
        routes.put("montessori_api/assignment", this::assignments);
        routes.put("document_api/getCategoryList", r -> obj("status", "success", "categorylist",
                map(l(school().get("doc_categories")), c -> obj("id", s(c, "id"), "name", s(c, "name")))));
        routes.put("document_api/getDocumentList", this::documents);
        routes.put("document_api/uploadDocument", this::uploadDocument);
        routes.put("parentapi/faq", r -> obj("status", "yes", "faq", l(school().get("faq"))));
        routes.put("support", this::supportPage);
        routes.put("qrcode_api/showParentQrcode", this::qrPage);
        routes.put("alumni_feedback", this::eventsPage);
        routes.put("feedback", this::feedbackPage);
        routes.put("feedback/parent_app_rating", this::ratingPage);
        routes.put("feedback/save", this::saveFeedback);
        routes.put("receipt/view", this::receiptPage);
        routes.put("receipt/pdf", this::receiptPdf);
    }

    // ---------------------------------------------------------------- HTTP

    private void serve(HttpExchange ex) throws IOException {
        Raw out;
        try {
            Req r = read(ex);
            synchronized (this) {
                out = answer(r);
            }
        } catch (Exception e) {
            e.printStackTrace();
            out = new Raw(500, "text/plain; charset=utf-8", ("Server error: " + e).getBytes(StandardCharsets.UTF_8));
        }
        ex.getResponseHeaders().set("Content-Type", out.type());
        if (out.file() != null) ex.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"" + out.file() + "\"");
        ex.sendResponseHeaders(out.code(), out.body().length == 0 ? -1 : out.body().length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out.body());
        }
    }

    private Req read(HttpExchange ex) throws IOException {
        Req r = new Req(ex.getRequestURI().getPath().replaceFirst("^/+", ""));
        form(ex.getRequestURI().getRawQuery(), r.p);
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
        if (type.startsWith("multipart/") && b.find()) multipart(body, b.group(1), r);
        else form(new String(body, StandardCharsets.UTF_8), r.p);
        return r;
    }

    private static void form(String text, Map<String, String> into) {
        if (text == null) return;
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static void multipart(byte[] body, String boundary, Req r) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2;
            int next = indexOf(body, delim, start);
            int head = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (next < 0 || head < 0 || head > next) break;
            String headers = new String(body, start, head - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, head + 4, next - 2);
            Matcher name = Pattern.compile("(?i)\\bname=\"([^\"]*)\"").matcher(headers);
            Matcher file = Pattern.compile("(?i)filename=\"([^\"]*)\"").matcher(headers);
            Matcher ct = Pattern.compile("(?i)content-type:\\s*([^\\r\\n;]+)").matcher(headers);
            if (name.find()) {
                if (file.find()) r.files.put(name.group(1), new Part(file.group(1), ct.find() ? ct.group(1) : "", content));
                else r.p.put(name.group(1), new String(content, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = from; i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }

    private Raw answer(Req r) throws Exception {
        if (replies.containsKey(r.path)) {
            String text = replies.get(r.path);
            if (text == null) return new Raw(500, "text/plain; charset=utf-8", "Server error".getBytes(StandardCharsets.UTF_8));
            return new Raw(200, "application/json; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }
        Part stored = uploads.get(r.path);
        String name = r.path.substring(r.path.lastIndexOf('/') + 1);
        if (stored != null) return new Raw(200, stored.type(), stored.bytes(), stored.type().startsWith("image/") ? null : name);
        Handler h = routes.get(r.path);
        if (h != null) {
            Object o = h.handle(r);
            if (o instanceof Raw raw) return raw;
            if (o instanceof String text) return new Raw(200, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
            return new Raw(200, "application/json; charset=utf-8", Json.write(o).getBytes(StandardCharsets.UTF_8));
        }
        if (r.path.matches("(?i).+\\.(png|jpe?g|gif|webp)")) return new Raw(200, "image/png", png(r.path.hashCode()));
        if (find(l(school().get("assignments")), "audio", r.path) != null) return new Raw(200, "audio/wav", wav(), name);
        List<String> lines = fileText(r.path);
        if (lines != null) return new Raw(200, "application/pdf", pdf(lines), name);
        return new Raw(404, "text/plain; charset=utf-8", ("Not found: " + r.path).getBytes(StandardCharsets.UTF_8));
    }

    // ---------------------------------------------------------------- data helpers

    @SuppressWarnings("unchecked")
    static Map<String, Object> m(Object o) {
        return o == null ? new LinkedHashMap<>() : (Map<String, Object>) o;
    }

    @SuppressWarnings("unchecked")
    static List<Object> l(Object o) {
        return o == null ? new ArrayList<>() : (List<Object>) o;
    }

    static String s(Map<String, Object> map, String key) {
        Object v = map.get(key);
        return v == null ? "" : v.toString();
    }

    static int num(Object o) {
        return o instanceof Number n ? n.intValue() : Integer.parseInt(o.toString().trim());
    }

    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) map.put((String) kv[i], kv[i + 1]);
        return map;
    }

    interface Fn {
        Object apply(Map<String, Object> item) throws Exception;
    }

    static List<Object> map(List<Object> items, Fn f) throws Exception {
        List<Object> out = new ArrayList<>();
        for (Object o : items) out.add(f.apply(m(o)));
        return out;
    }

    static Map<String, Object> find(List<Object> items, String key, String value) {
        for (Object o : items) if (s(m(o), key).equals(value)) return m(o);
        return null;
    }

    /** {"status": status, "msg": msg}, the answer of most writes and failures. */
    static Map<String, Object> reply(String status, String msg) {
        return obj("status", status, "msg", msg);
    }

    private Map<String, Object> school() {
        return m(data.get("school"));
    }

    private List<Object> students() {
        return l(data.get("students"));
    }

    private Map<String, Object> parent(String id) {
        return id.isEmpty() ? null : find(l(data.get("parents")), "id", id);
    }

    private Map<String, Object> parentByPhone(String phone) {
        return phone.isEmpty() ? null : find(l(data.get("parents")), "phone", phone.trim());
    }

    private static String parentIdOf(Req r) {
        return r.get("parent_login_id", "parentlogin_id", "parentid", "parent_id", "parent", "user_id");
    }

    /** The child named by the request, if it belongs to the parent named by it (when one is named). */
    private Map<String, Object> student(Req r) {
        Map<String, Object> st = find(students(), "id", r.get("studentid", "student_id", "student"));
        String pid = parentIdOf(r);
        return st == null || (!pid.isEmpty() && !pid.equals(s(st, "parent_id"))) ? null : st;
    }

    private String abs(String rel) {
        return rel.isEmpty() ? "" : baseUrl() + rel;
    }

    private int next() {
        return ++counter;
    }

    // dates: offsets from today (numbers) or stored texts

    static LocalDate today() {
        return LocalDate.now();
    }

    static LocalDate day(Object v) {
        if (v instanceof Number n) return today().plusDays(n.longValue());
        return LocalDate.parse(v.toString().trim().split("\\s+")[0], DMY);
    }

    static String stamp(Object v, String time) {
        if (v == null) return "";
        return v instanceof Number ? day(v).format(DMY) + " " + time : v.toString();
    }

    private int startYear(LocalDate d) {
        return d.getMonthValue() >= num(school().get("year_start_month")) ? d.getYear() : d.getYear() - 1;
    }

    private String yearLabel(int offset) {
        int y = startYear(today()) + offset;
        return y + "-" + (y + 1);
    }

    private String yearLabelOf(LocalDate d) {
        return startYear(d) + "-" + (startYear(d) + 1);
    }

    private String yearId(int offset) {
        for (Object y : l(school().get("years"))) if (num(m(y).get("offset")) == offset) return s(m(y), "id");
        return "";
    }

    /** Academic years, the current one first. */
    private List<Object> years() throws Exception {
        List<Object> out = map(l(school().get("years")), y -> obj("id", s(y, "id"), "year", yearLabel(num(y.get("offset")))));
        out.sort((a, b) -> s(m(b), "year").compareTo(s(m(a), "year")));
        return out;
    }

    private boolean visible(Map<String, Object> item, Map<String, Object> st) {
        return !item.containsKey("branch") || st == null || s(item, "branch").equals(s(st, "branch_id"));
    }

    // ---------------------------------------------------------------- auth and device

    private Object login(Req r) {
        String phone = r.get("phoneno").trim(), password = r.get("password");
        if (phone.isEmpty() || password.isEmpty()) return reply("failed", "Please enter your phone number and password");
        Map<String, Object> p = parentByPhone(phone);
        if (p == null) return reply("failed", "This phone number is not registered with the school");
        if (!s(p, "password").equals(password)) return reply("failed", "Incorrect password. Please try again");
        if (!r.get("gcmid").isEmpty()) p.put("fcm_id", r.get("gcmid"));
        p.put("device_id", r.get("deviceid"));
        return obj("status", "success", "msg", "Login successful", "parentid", s(p, "id"), "username", s(p, "phone"),
                "schoolid", s(school(), "id"));
    }

    private String newOtp(String phone) {
        String otp = String.valueOf(1000 + random.nextInt(9000));
        otps.put(phone, otp);
        lastOtp.put(phone, otp);
        System.out.println("OTP " + otp + " for " + phone);
        return otp;
    }

    private static String masked(String phone) {
        return "******" + phone.substring(Math.max(0, phone.length() - 4));
    }

    private Object forgotPassword(Req r) {
        Map<String, Object> p = parentByPhone(r.get("username"));
        if (p == null) return reply("no", "This phone number is not registered with the school");
        newOtp(s(p, "phone"));
        return reply("yes", "An OTP has been sent to your registered mobile number " + masked(s(p, "phone")));
    }

    private Object resendOtp(Req r) {
        Map<String, Object> p = r.get("user_name").isEmpty() ? parent(r.get("id")) : parentByPhone(r.get("user_name"));
        if (p == null) return reply("no", "This phone number is not registered with the school");
        newOtp(s(p, "phone"));
        return reply("yes", "A new OTP has been sent to " + masked(s(p, "phone")));
    }

    private Object submitOtp(Req r) {
        Map<String, Object> p = parent(r.get("id"));
        if (p == null) return reply("no", "Unknown user");
        String otp = otps.get(s(p, "phone"));
        if (otp == null || !otp.equals(r.get("otp"))) return reply("no", "Invalid OTP. Please try again");
        otps.remove(s(p, "phone"));
        p.put("phone_verified", "1");
        return reply("yes", "Your mobile number has been verified");
    }

    private Object resetPassword(Req r) {
        Map<String, Object> p = parentByPhone(r.get("phone_no"));
        if (p == null) return reply("no", "This phone number is not registered with the school");
        String otp = otps.get(s(p, "phone"));
        if (otp == null || !otp.equals(r.get("otp"))) return reply("no", "Invalid OTP. Please try again");
        if (r.get("newPassword").isEmpty()) return reply("no", "Please enter the new password");
        if (!r.get("newPassword").equals(r.get("confirmPassword"))) return reply("no", "Passwords do not match");
        p.put("password", r.get("newPassword"));
        otps.remove(s(p, "phone"));
        return reply("yes", "Your password has been reset. Please login with the new password");
    }

    private Object changePassword(Req r) {
        Map<String, Object> p = parentByPhone(r.get("phoneno"));
        if (p == null) return reply("no", "Unknown user");
        if (r.get("old_password").isEmpty() || r.get("new_password").isEmpty())
            return reply("no", "Please enter the old and the new password");
        if (!s(p, "password").equals(r.get("old_password"))) return reply("no", "Old password is incorrect");
        p.put("password", r.get("new_password"));
        return reply("yes", "Password changed successfully");
    }

    private Object updateGcmId(Req r) {
        Map<String, Object> p = parent(r.get("user_id"));
        if (p == null || r.get("fcm_id").isEmpty()) return reply("failed", "Unknown user or token");
        p.put("fcm_id", r.get("fcm_id"));
        return reply("success", "Token updated");
    }

    // ---------------------------------------------------------------- children and dashboards

    private Object children(Req r) throws Exception {
        Map<String, Object> p = parent(r.get("parentid"));
        if (p == null) return reply("failed", "Unknown parent");
        Map<String, Object> pp = m(p.get("profile"));
        List<Object> kids = new ArrayList<>();
        for (Object o : students()) {
            Map<String, Object> st = m(o);
            if (s(st, "parent_id").equals(s(p, "id")))
                kids.add(obj("id", s(st, "id"), "name", s(st, "name"), "photo", abs(s(st, "photo")), "class", s(st, "class"),
                        "section", s(st, "section"), "class_id", s(st, "class_id"), "section_id", s(st, "section_id"),
                        "branch_id", s(st, "branch_id"), "class_group", s(st, "class_group")));
        }
        return obj("status", "success", "msg", kids.size() + " children found", "parentdetails", List.of(obj(
                "fathername", s(pp, "fathername"), "mothername", s(pp, "mothername"), "fatherphonenumber", s(pp, "fatherphoneno"),
                "motherphonenumber", s(pp, "motherphoneno"), "fatherphoto", abs(s(pp, "fatherphoto")),
                "motherphoto", abs(s(pp, "motherphoto")))), "childlist", kids);
    }

    private Object currentYear(Req r) throws Exception {
        if (r.get("student_id").isEmpty() && !r.get("parentid").isEmpty())   // HomeActivityNew asks for the label only
            return parent(r.get("parentid")) == null ? obj("message", "failed", "msg", "Unknown parent")
                    : obj("message", "success", "result", yearLabel(0));
        Map<String, Object> st = student(r);
        if (st == null || !(r.get("schoolid").isEmpty() || r.get("schoolid").equals(s(school(), "id"))))
            return obj("message", "failed", "msg", "Student not found");
        int count = 0;
        for (Object o : students()) if (s(m(o), "parent_id").equals(s(st, "parent_id"))) count++;
        int due = 0;
        for (Object o : l(m(st.get("fees")).get("instalments")))
            if (!Boolean.TRUE.equals(m(o).get("paid")) && !day(m(o).get("due")).isAfter(today())) due += total(m(o));
        return obj("message", "success", "result", List.of(obj("year", yearLabel(0), "id", yearId(0))),
                "student_name", s(st, "name"), "class_name", s(st, "class"), "section_name", s(st, "section"),
                "in_numeric", s(st, "in_numeric"), "show_circular", s(school(), "show_circular"),
                "show_gallery", s(school(), "show_gallery"), "childcount", String.valueOf(count),
                "due_msg", due > 0 ? "Fee due: \u20B9" + due : "", "parent_status", "yes", "parent_msg", "");
    }

    private Object colorCode(Req r) throws Exception {
        if (!r.get("school_id").equals(s(school(), "id"))) return reply("no", "Unknown school");
        return obj("status", "yes", "colorcode", map(l(school().get("montessori_levels")),
                c -> obj("year", yearLabel(num(c.get("offset"))), "color_code", s(c, "color_code"))));
    }

    // ---------------------------------------------------------------- profile

    private String lookup(String list, String id, String nameKey) {
        Map<String, Object> item = find(l(m(school().get("lists")).get(list)), "id", id);
        return item == null ? "" : s(item, nameKey);
    }

    /** Parent and child data joined under the myprofile keys (photos as paths). */
    private Map<String, Object> profileOf(Map<String, Object> st) {
        Map<String, Object> pr = new LinkedHashMap<>(m(m(parent(s(st, "parent_id"))).get("profile")));
        pr.putAll(m(st.get("profile")));
        pr.put("studentname", s(st, "name"));
        pr.put("studentid", s(st, "id"));
        pr.put("classname", s(st, "class"));
        pr.put("sectionname", s(st, "section"));
        pr.put("studentphoto", s(st, "photo"));
        String dob = s(pr, "dob");
        pr.put("age", dob.isEmpty() ? "" : String.valueOf(Period.between(LocalDate.parse(dob, DMY), today()).getYears()));
        for (String[] lk : LOOKUPS) pr.put(lk[0], lookup(lk[2], s(pr, lk[1]), lk[3]));
        return pr;
    }

    private List<Object> siblings(Map<String, Object> st) {
        List<Object> out = new ArrayList<>();
        for (Object o : students()) {
            Map<String, Object> sib = m(o);
            if (s(sib, "parent_id").equals(s(st, "parent_id")) && !sib.equals(st))
                out.add(obj("id", s(sib, "id"), "name", s(sib, "name"), "photo", abs(s(sib, "photo")), "class", s(sib, "class"),
                        "section", s(sib, "section")));
        }
        return out;
    }

    private Object myProfile(Req r) {
        Map<String, Object> st = student(r);
        if (st == null) return reply("failed", "Student not found");
        Map<String, Object> pr = profileOf(st);
        for (String k : List.of("studentphoto", "fatherphoto", "motherphoto", "classteacherphoto")) pr.put(k, abs(s(pr, k)));
        return obj("status", "success", "msg", "Profile found", "editable", "0", "myprofile", pr, "siblings", siblings(st));
    }

    private Object montProfile(Req r) {
        Map<String, Object> st = student(r);
        if (st == null) return reply("no", "Student not found");
        Map<String, Object> pr = profileOf(st), out = new LinkedHashMap<>();
        for (String[] k : MONT_PROFILE) out.put(k[0], s(pr, k[1]));
        out.put("address", s(pr, "address").replace("<br>", "\n"));   // ProfileMActivity shows it as plain text
        out.put("student_image", s(pr, "studentphoto"));
        out.put("father_image", s(pr, "fatherphoto"));
        out.put("mother_image", s(pr, "motherphoto"));
        return obj("status", "yes", "msg", "Profile found", "editable", "0", "profile", List.of(out),
                "staff_details", l(st.get("staff")));
    }

    private Object updateProfile(Req r) {
        Map<String, Object> st = student(r);
        if (st == null) return reply("no", "Student not found");
        Map<String, Object> pp = m(m(parent(s(st, "parent_id"))).get("profile")), sp = m(st.get("profile"));
        st.put("profile", sp);
        for (String[] f : PROFILE_FIELDS) {
            String v = r.p.get(f[0]);
            if (v == null) continue;
            if (f[1].startsWith("p:")) pp.put(f[1].substring(2), v.trim());
            else sp.put(f[1], v.trim());
        }
        for (String[] photo : new String[][]{{"student_image", "student"}, {"father_image", "father"}, {"mother_image", "mother"}}) {
            Part part = r.files.get(photo[0]);
            if (part == null || part.bytes().length == 0) continue;
            String path = store("uploads/profile/" + (photo[1].equals("student") ? s(st, "id") : s(st, "parent_id")) + "_"
                    + photo[1] + "_" + next(), part);
            if (photo[1].equals("student")) st.put("photo", path);
            else pp.put(photo[1] + "photo", path);
        }
        return reply("yes", "Profile updated successfully");
    }

    /** Keeps an uploaded file; returns the path it is served at. */
    private String store(String pathNoExt, Part part) {
        byte[] b = part.bytes();
        String type = b.length > 3 && (b[0] & 0xff) == 0x89 && b[1] == 'P' ? "image/png"
                : b.length > 2 && (b[0] & 0xff) == 0xFF && (b[1] & 0xff) == 0xD8 ? "image/jpeg"
                : b.length > 4 && b[0] == '%' && b[1] == 'P' && b[2] == 'D' && b[3] == 'F' ? "application/pdf"
                : part.type().isEmpty() ? "application/octet-stream" : part.type();
        String ext = part.filename().contains(".") ? part.filename().substring(part.filename().lastIndexOf('.')).toLowerCase()
                : type.equals("image/png") ? ".png" : type.equals("image/jpeg") ? ".jpg" : type.equals("application/pdf") ? ".pdf" : ".bin";
        uploads.put(pathNoExt + ext, new Part(part.filename(), type, b));
        return pathNoExt + ext;
    }

    private Object pickList(Req r, String list) throws Exception {
        String classId = r.get("class_id");
        List<Object> out = new ArrayList<>();
        for (Object o : l(m(school().get("lists")).get(list))) {
            Map<String, Object> item = new LinkedHashMap<>(m(o));
            Object classes = item.remove("classes");
            if (classes == null || classId.isEmpty() || l(classes).contains(classId)) out.add(item);
        }
        return obj("status", "yes", list, out);
    }

    private Object healthCard(Req r) {
        Map<String, Object> st = student(r);
        if (st == null) return reply("failed", "Student not found");
        Map<String, Object> hc = new LinkedHashMap<>();
        for (String k : HEALTH_KEYS) hc.put(k, s(m(st.get("healthcard")), k));
        return obj("status", "success", "healthcardList", hc);
    }

    private Object updateHealthCard(Req r) {
        Map<String, Object> st = student(r);
        if (st == null) return reply("no", "Student not found");
        Map<String, Object> hc = m(st.get("healthcard"));
        for (String k : HEALTH_KEYS) if (r.p.containsKey(k)) hc.put(k, r.p.get(k).trim());
        st.put("healthcard", hc);
        return reply("yes", "Health card updated successfully");
    }

    // ---------------------------------------------------------------- fees

    private static int total(Map<String, Object> instalment) {
        int t = 0;
        for (Object c : l(instalment.get("components"))) t += num(m(c).get("amount"));
        return t;
    }

    private Map<String, Object> feeSummary(Map<String, Object> st) throws Exception {
        Map<String, Object> fees = m(st.get("fees"));
        int grand = 0, paid = 0;
        Map<String, Integer> breakup = new LinkedHashMap<>();
        Map<String, Object> nextDue = null;
        for (Object o : l(fees.get("instalments"))) {
            Map<String, Object> in = m(o);
            grand += total(in);
            if (Boolean.TRUE.equals(in.get("paid"))) paid += total(in);
            else if (nextDue == null) nextDue = in;
            for (Object c : l(in.get("components"))) breakup.merge(s(m(c), "fee_name"), num(m(c).get("amount")), Integer::sum);
        }
        int balance = grand - paid;
        List<Object> brk = new ArrayList<>();
        breakup.forEach((k, v) -> brk.add(obj("fee_name", k, "amount", String.valueOf(v))));
        return obj("grandtotal", String.valueOf(grand), "feeamount", String.valueOf(balance), "totalpaid", String.valueOf(paid),
                "totalbalance", String.valueOf(balance), "can_pay", balance > 0 ? "1" : "0", "paid_fee", balance > 0 ? "0" : "1",
                "fee_msg", nextDue == null ? "All fees for this year are paid" : "Instalment " + s(nextDue, "no") + " of \u20B9"
                        + total(nextDue) + " is due on " + day(nextDue.get("due")).format(DMY),
                "class_name", s(fees, "class_name"), "academic_year", yearLabel(0), "class_id", s(st, "class_id"),
                "year_id", yearId(0), "fee_breakup", brk, "installments", map(l(fees.get("instalments")), in -> obj(
                        "intall_no", s(in, "no"), "total_amt", String.valueOf(total(in)),
                        "is_paid", Boolean.TRUE.equals(in.get("paid")) ? "1" : "0",
                        "can_pay", Boolean.TRUE.equals(in.get("paid")) ? "0" : "1", "components", l(in.get("components")))));
    }

    private Object feeList(Req r) throws Exception {
        Map<String, Object> st = student(r);
        if (st == null) return reply("failed", "Student not found");
        if (l(m(st.get("fees")).get("instalments")).isEmpty())
            return obj("status", "success", "msg", "Fee structure not fixed", "currentfeelist", obj("schoolfee", List.of()));
        return obj("status", "success", "msg", "Fee details found", "currentfeelist", obj("schoolfee", feeSummary(st)));
    }

    private static String sha256(String text) throws Exception {
        StringBuilder b = new StringBuilder();
        for (byte x : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8)))
            b.append(String.format("%02x", x));
        return b.toString();
    }

    /** Creates an order for the whole balance, or for one instalment when install_no is sent. */
    private Object checkPayment(Req r) throws Exception {
        Map<String, Object> st = student(r);
        if (st == null) return reply("no", "Student not found");
        if (!r.get("year_id").equals(yearId(0)) || !r.get("class_id").equals(s(st, "class_id")))
            return reply("no", "The fee details have changed. Please reload and try again");
        String installNo = r.get("install_no");
        int amount;
        if (!installNo.isEmpty()) {
            Map<String, Object> in = find(l(m(st.get("fees")).get("instalments")), "no", installNo);
            if (in == null) return reply("no", "Unknown instalment");
            if (Boolean.TRUE.equals(in.get("paid"))) return reply("no", "This instalment is already paid");
            amount = total(in);
        } else amount = num(feeSummary(st).get("totalbalance"));
        if (amount <= 0) return reply("no", "No fee is due");
        String pg = s(m(m(school().get("branches")).get(s(st, "branch_id"))), "pg_type");
        String orderId = (pg.equals("razorpay") ? "order_" : "ORD") + sha256(s(st, "id") + next() + System.nanoTime()).substring(0, 14);
        orders.put(orderId, obj("student", s(st, "id"), "install_no", installNo, "amount", amount, "state", "created"));
        if (pg.equals("razorpay")) {
            Map<String, Object> rz = m(school().get("razorpay"));
            return obj("payment_param", obj("pg_type", "razorpay", "razor_callback", "razorpayResponse", "name", s(rz, "name"),
                    "currency", s(rz, "currency"), "amount", String.valueOf(amount * 100L), "razor_oid", orderId,
                    "razor_apikey", s(rz, "key")));
        }
        Map<String, Object> pt = m(school().get("paytm"));
        return obj("payment_param", obj("pg_type", "paytm", "paytmMID", s(pt, "mid"), "orderID", orderId,
                "custID", "CUST" + s(st, "parent_id"), "paytmCHANNEL", s(pt, "channel"), "amount", String.valueOf(amount),
                "paytmWEBSITE", s(pt, "website"), "paytmRETAIL", s(pt, "industry"),
                "paytmCallback", baseUrl() + "parentapi/PaytmResponse?ORDER_ID=" + orderId,
                "checkSum", sha256(s(pt, "mid") + "|" + orderId + "|" + amount), "paytmToken", sha256("token|" + orderId).substring(0, 32),
                "mode", s(pt, "mode")));
    }

    /** A paid order: the instalment (or every unpaid one) is marked paid and a receipt is added. */
    private String record(Map<String, Object> order, String txn) {
        Map<String, Object> st = find(students(), "id", s(order, "student"));
        Map<String, Object> fees = m(st.get("fees"));
        for (Object o : l(fees.get("instalments")))
            if (s(order, "install_no").isEmpty() || s(m(o), "no").equals(s(order, "install_no"))) m(o).put("paid", true);
        String no = "RCPT-" + (2000 + next());
        l(fees.get("receipts")).add(obj("no", no, "day", today().format(DMY), "amount", s(order, "amount"), "year_offset", 0,
                "class_name", s(fees, "class_name"), "txn", txn, "instalment", s(order, "install_no")));
        order.put("state", "paid");
        return no;
    }

    private Object paytmResponse(Req r) {
        Map<String, Object> order = orders.get(r.get("ORDERID", "ORDER_ID", "orderId"));
        if (order == null) return reply("no", "Unknown order");
        if (!s(order, "state").equals("created")) return reply("no", "This order has already been processed");
        if (!r.get("STATUS").equals("TXN_SUCCESS"))
            return reply("no", r.get("RESPMSG").isEmpty() ? "Your payment has failed" : r.get("RESPMSG"));
        if (!r.get("TXNAMOUNT").isEmpty() && Double.parseDouble(r.get("TXNAMOUNT")) != num(order.get("amount")))
            return reply("no", "Paid amount does not match the order");
        return reply("yes", "Payment successful. Receipt no. " + record(order, r.get("TXNID")));
    }

    private Object razorpayResponse(Req r) {
        Map<String, Object> order = orders.get(r.get("orderID"));
        if (order == null || !s(order, "student").equals(r.get("student_id"))) return reply("no", "Unknown order");
        if (!s(order, "state").equals("created")) return reply("no", "This order has already been processed");
        if (r.get("paymentID").isEmpty() || r.get("signature").isEmpty()) return reply("no", "Payment verification failed");
        return reply("yes", "Payment successful. Receipt no. " + record(order, r.get("paymentID")));
    }

    private Object feeHistory(Req r) throws Exception {
        Map<String, Object> st = student(r);
        if (st == null) return reply("failed", "Student not found");
        List<Object> rows = new ArrayList<>();
        for (Object o : l(m(st.get("fees")).get("receipts"))) {
            Map<String, Object> rc = m(o);
            String year = yearLabel(num(rc.get("year_offset")));
            if (!r.get("year").isEmpty() && !r.get("year").equals(year)) continue;
            rows.add(0, obj("year", year, "class_name", s(rc, "class_name"), "receipt_date", day(rc.get("day")).format(DMY),
                    "receiptno", s(rc, "no"), "amountpaid", s(rc, "amount"),
                    "receipturl", baseUrl() + "receipt/view?receiptno=" + s(rc, "no"),
                    "receiptpdf", baseUrl() + "receipt/pdf?receiptno=" + s(rc, "no")));
        }
        return obj("status", "success", "msg", rows.size() + " receipts", "feehistory", rows);
    }

    private Object feeParticulars(Req r) {
        Map<String, Object> st = student(r);
        if (st == null) return reply("failed", "Student not found");
        if (!r.get("feetype").equals("school")) return reply("failed", "No " + r.get("feetype") + " fee for this student");
        List<Object> ins = l(m(st.get("fees")).get("instalments"));
        Map<String, Map<String, Object>> rows = new LinkedHashMap<>();
        String[] words = {"one", "two", "three"};
        for (int i = 0; i < ins.size() && i < 3; i++) {
            Map<String, Object> in = m(ins.get(i));
            boolean paid = Boolean.TRUE.equals(in.get("paid"));
            for (Object c : l(in.get("components"))) {
                String name = s(m(c), "fee_name");
                int amt = num(m(c).get("amount"));
                Map<String, Object> row = rows.computeIfAbsent(name, k -> {
                    Map<String, Object> n = obj("feeid", String.valueOf(rows.size() + 1), "feename", k, "feeamount", 0,
                            "totalpaid", 0, "totalbalance", 0);
                    for (String w : words)
                        for (String f : new String[]{"amt", "date", "paid", "due"}) n.put("install" + w + f, f.equals("date") ? "" : "0");
                    return n;
                });
                row.put("feeamount", num(row.get("feeamount")) + amt);
                row.put(paid ? "totalpaid" : "totalbalance", num(row.get(paid ? "totalpaid" : "totalbalance")) + amt);
                row.put("install" + words[i] + "amt", String.valueOf(amt));
                row.put("install" + words[i] + "date", day(in.get("due")).format(DMY));
                row.put("install" + words[i] + "paid", paid ? String.valueOf(amt) : "0");
                row.put("install" + words[i] + "due", paid ? "0" : String.valueOf(amt));
            }
        }
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> row : rows.values()) {
            for (String k : List.of("feeamount", "totalpaid", "totalbalance")) row.put(k, String.valueOf(row.get(k)));
            list.add(row);
        }
        return obj("status", "success", "currentfeeparticulars", obj("first_penality_amount", "0", "second_penality_amount", "0",
                "third_penality_amount", "0", "schoolfee", list));
    }

    // ---------------------------------------------------------------- attendance, calendar, timetable

    private String holiday(LocalDate d) {
        for (Object o : l(school().get("events"))) {
            Map<String, Object> e = m(o);
            if (s(e, "category").equals("Holidays") && !d.isBefore(day(e.get("from"))) && !d.isAfter(day(e.get("to"))))
                return s(e, "name");
        }
        return null;
    }

    private static boolean weekday(LocalDate d) {
        return d.getDayOfWeek() != DayOfWeek.SATURDAY && d.getDayOfWeek() != DayOfWeek.SUNDAY;
    }

    /** The school day that many school days before today (0 = today or the last school day). */
    private LocalDate schoolDayBack(int back) {
        LocalDate d = today();
        for (int k = 0; ; d = d.minusDays(1)) if (weekday(d) && holiday(d) == null && k++ == back) return d;
    }

    private Map<LocalDate, String> marks(Object offsets) {
        Map<LocalDate, String> out = new HashMap<>();
        if (offsets instanceof List<?> list) for (Object o : list) out.put(schoolDayBack(num(o)), "");
        else m(offsets).forEach((k, v) -> out.put(schoolDayBack(num(k)), v.toString()));
        return out;
    }

    /** One entry per school day of the month (weekdays from the child's first day up to today). */
    private List<Object> attendanceDays(Map<String, Object> st, YearMonth ym) {
        Map<String, Object> rule = m(st.get("attendance"));
        Map<LocalDate, String> absent = marks(rule.get("absent")), late = marks(rule.get("late")), early = marks(rule.get("early")),
                special = marks(rule.get("special")), comp = marks(rule.get("competition"));
        LocalDate first = day(rule.get("from"));
        List<Object> out = new ArrayList<>();
        for (LocalDate d = ym.atDay(1); !d.isAfter(ym.atEndOfMonth()) && !d.isAfter(today()); d = d.plusDays(1)) {
            if (!weekday(d) || d.isBefore(first)) continue;
            String hol = holiday(d);
            out.add(obj("attendance_date", d.format(DMY), "attendance", hol != null ? "" : absent.containsKey(d) ? "0" : "1",
                    "late_comer", late.containsKey(d) ? "1" : "0", "late_comer_time", late.getOrDefault(d, ""),
                    "early_depart", early.containsKey(d) ? "1" : "0", "early_depart_time", early.getOrDefault(d, ""),
                    "special_entry", special.containsKey(d) ? "1" : "0", "special_entry_time", special.getOrDefault(d, ""),
                    "comp_name", comp.getOrDefault(d, ""), "holiday", hol != null ? "1" : "0", "holiday_name", hol == null ? "" : hol));
        }
        return out;
    }

    private static YearMonth month(String year, String month) {
        try {
            return YearMonth.of(Integer.parseInt(year.trim()), Integer.parseInt(month.trim()));
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** The registers are kept apart: montessori_api knows the Montessori children only, parentapi the others. */
    private Map<String, Object> registered(Req r) {
        Map<String, Object> st = student(r);
        return st != null && r.path.startsWith("montessori_api/") == s(st, "class_group").equals("1") ? st : null;
    }

    private Object attendance(Req r) {
        Map<String, Object> st = registered(r);
        if (st == null) return reply("failed", "Student not found");
        YearMonth ym = month(r.get("year"), r.get("month"));
        if (ym == null) return reply("failed", "Please choose a valid month");
        List<Object> days = attendanceDays(st, ym);
        return obj("status", "success", "msg", days.size() + " days", "attendancelist", days);
    }

    private Object attendanceCount(Req r) {
        Map<String, Object> st = registered(r);
        String[] from = r.get("frommonth").split("-"), to = r.get("tomonth").split("-");
        YearMonth a = from.length == 2 ? month(from[0], from[1]) : null, b = to.length == 2 ? month(to[0], to[1]) : null;
        if (st == null || a == null || b == null) return "";
        int working = 0, present = 0;
        for (YearMonth ym = a; !ym.isAfter(b); ym = ym.plusMonths(1))
            for (Object o : attendanceDays(st, ym)) {
                if (s(m(o), "holiday").equals("1")) continue;
                working++;
                if (s(m(o), "attendance").equals("1")) present++;
            }
        return obj("working_days", String.valueOf(working), "present_days", String.valueOf(present));
    }

    private Object events(Req r) throws Exception {
        Map<String, Object> st = student(r);
        YearMonth ym = month(r.get("year"), r.get("month"));
        if (st == null || ym == null) return reply("failed", st == null ? "Student not found" : "Please choose a valid month");
        List<Object> out = new ArrayList<>();
        for (Object o : l(school().get("events"))) {
            Map<String, Object> e = m(o);
            LocalDate from = day(e.get("from")), to = day(e.get("to"));
            if (!to.isBefore(ym.atDay(1)) && !from.isAfter(ym.atEndOfMonth()))
                out.add(obj("event_from", from.format(DMY), "event_to", to.format(DMY), "category", s(e, "category"),
                        "event_name", s(e, "name"), "applicable_classes", s(e, "classes")));
        }
        return obj("status", "success", "msg", out.size() + " events", "eventslist", out);
    }

    /** Periods of a section on a day (1 = Monday): the bell schedule filled with that day's subjects. */
    private List<Map<String, Object>> periods(String sectionId, String dayNo) {
        List<Map<String, Object>> out = new ArrayList<>();
        List<Object> subjects = l(m(m(m(school().get("timetables")).get(sectionId)).get("days")).get(dayNo));
        if (subjects.isEmpty()) return out;
        int k = 0, n = 0;
        for (Object o : l(school().get("bells"))) {
            Map<String, Object> bell = m(o);
            boolean cls = s(bell, "type").equals("0");
            String subject = cls && k < subjects.size() ? subjects.get(k++).toString() : "";
            out.add(obj("id", sectionId + dayNo + (++n), "from_time", s(bell, "from"), "to_time", s(bell, "to"),
                    "period_type", s(bell, "type"), "subject_short", subject, "is_alloted", !cls || !subject.isEmpty() ? "1" : "0",
                    "period_name", s(bell, "name")));
        }
        return out;
    }

    private Object timeTable(Req r) {
        Map<String, Object> st = student(r);
        String section = st != null && r.get("section_id").isEmpty() ? s(st, "section_id") : r.get("section_id");
        List<Map<String, Object>> ps = periods(section, r.get("day_no"));
        return ps.isEmpty() ? obj() : obj(r.get("day_no"), obj("periods", ps));
    }

    private Object onlineAttendance(Req r) {
        Map<String, Object> st = student(r);
        if (st == null) return reply("no", "Student not found");
        LocalDate d;
        try {
            d = LocalDate.parse(r.get("date"), YMD);
        } catch (RuntimeException e) {
            return reply("no", "Please choose a valid date");
        }
        String dayNo = String.valueOf(d.getDayOfWeek().getValue() % 7);
        String strength = s(m(m(school().get("timetables")).get(s(st, "section_id"))), "strength");
        Map<String, Object> today = null;
        for (Object o : attendanceDays(st, YearMonth.from(d))) if (s(m(o), "attendance_date").equals(d.format(DMY))) today = m(o);
        boolean marked = today != null && !s(today, "attendance").isEmpty(), here = marked && s(today, "attendance").equals("1");
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> p : periods(s(st, "section_id"), dayNo)) {
            boolean cls = s(p, "period_type").equals("0") && s(p, "is_alloted").equals("1");
            int total = strength.isEmpty() ? 0 : Integer.parseInt(strength), absent = here ? 0 : 1;
            p.put("total", cls && marked ? String.valueOf(total) : "");
            p.put("present_total", cls && marked ? String.valueOf(total - absent) : "");
            p.put("absent_total", cls && marked ? String.valueOf(absent) : "");
            p.put("attendance", cls && marked ? List.of(obj("id", s(st, "id") + s(p, "id"), "type", "1",
                    "attend_date", d.format(YMD) + " " + s(p, "from_time"), "att_text", here ? "P" : "A")) : null);
            out.add(p);
        }
        return obj("status", "yes", "periods", out);
    }

    // ---------------------------------------------------------------- notifications, circulars, leave

    private Object notifications(Req r) {
        Map<String, Object> st = student(r);
        if (st == null) return reply("failed", "Student not found");
        List<Map<String, Object>> items = new ArrayList<>();
        for (Object o : l(st.get("notifications"))) {
            Map<String, Object> n = m(o);
            if (r.get("current_year").isEmpty() || r.get("current_year").equals(yearLabelOf(day(n.get("day")))))
                items.add(n);
        }
        items.sort((a, b) -> day(b.get("day")).compareTo(day(a.get("day"))));
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> n : items)
            out.add(obj("message", s(n, "message"), "sent_datetime", stamp(n.get("day"), s(n, "time"))));
        return obj("status", "success", "msg", out.size() + " notifications", "notificationlist", out);
    }

    private List<Map<String, Object>> circularsFor(Map<String, Object> st, String category) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Object o : l(school().get("circulars"))) {
            Map<String, Object> c = m(o);
            if (visible(c, st) && (category.isEmpty() || s(c, "category").equals(category))) out.add(c);
        }
        out.sort((a, b) -> day(b.get("day")).compareTo(day(a.get("day"))));
        return out;
    }

    private Object circularCategories(Req r) throws Exception {
        Map<String, Object> st = student(r);
        if (st == null) return reply("failed", "Student not found");
        return obj("status", "success", "msg", "Categories found", "circularcategorylist",
                map(l(school().get("circular_categories")), c -> {
                    int unread = 0;
                    for (Map<String, Object> ci : circularsFor(st, s(c, "id"))) if (!m(ci.get("acks")).containsKey(s(st, "id"))) unread++;
                    return obj("id", s(c, "id"), "category_name", s(c, "name"), "ackcnt", String.valueOf(unread));
                }));
    }

    private Object circulars(Req r) {
        Map<String, Object> st = student(r);
        if (st == null) return reply("failed", "Student not found");
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> c : circularsFor(st, r.get("category_id", "cat_id", "categoryid", "id"))) {
            Object ack = m(c.get("acks")).get(s(st, "id"));
            Map<String, Object> cat = find(l(school().get("circular_categories")), "id", s(c, "category"));
            out.add(obj("id", s(c, "id"), "title", s(c, "title"), "category_name", cat == null ? "" : s(cat, "name"), "description", s(c, "desc"),
                    "date", day(c.get("day")).format(DMY), "ack", ack == null ? "No" : "Yes", "ackdate", stamp(ack, "04:30 PM"),
                    "pdf", abs(s(c, "pdf"))));
        }
        return obj("status", "success", "msg", out.size() + " circulars", "circularlist", out);
    }

    private Object circularAck(Req r) {
        Map<String, Object> st = student(r);
        Map<String, Object> c = find(l(school().get("circulars")), "id", r.get("circular_id", "circularid", "id"));
        if (st == null || c == null || !visible(c, st)) return reply("failed", st == null ? "Student not found" : "Circular not found");
        Map<String, Object> acks = m(c.get("acks"));
        c.put("acks", acks);
        if (acks.containsKey(s(st, "id"))) return reply("success", "Circular already acknowledged");
        acks.put(s(st, "id"), LocalDateTime.now().format(STAMP));
        return reply("success", "Circular acknowledged");
    }

    private Object leaves(Req r) {
        Map<String, Object> st = student(r);
        if (st == null) return reply("failed", "Student not found");
        List<Map<String, Object>> items = new ArrayList<>();
        for (Object o : l(st.get("leaves")))
            if (r.get("year").isEmpty() || r.get("year").equals(yearLabelOf(day(m(o).get("from"))))) items.add(m(o));
        items.sort((a, b) -> day(b.get("added")).compareTo(day(a.get("added"))));
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> lv : items)
            out.add(obj("from_date", day(lv.get("from")).format(DMY), "to_date", day(lv.get("to")).format(DMY),
                    "addeddate", stamp(lv.get("added"), "09:00 AM"), "status", s(lv, "status"), "message", s(lv, "message")));
        return obj("status", "success", "msg", out.size() + " leaves", "leaveslist", out);
    }

    private Object applyLeave(Req r) {
        Map<String, Object> st = student(r);
        if (st == null) return reply("failed", "Student not found");
        LocalDate from, to;
        try {
            from = LocalDate.parse(r.get("fromdate"), DMY);
            to = LocalDate.parse(r.get("todate"), DMY);
        } catch (RuntimeException e) {
            return reply("failed", "Please choose the from and to dates");
        }
        if (to.isBefore(from)) return reply("failed", "The to date cannot be before the from date");
        if (r.get("message").trim().isEmpty()) return reply("failed", "Please enter the reason for leave");
        List<Object> leaves = l(st.get("leaves"));
        st.put("leaves", leaves);
        leaves.add(obj("from", from.format(DMY), "to", to.format(DMY), "added", LocalDateTime.now().format(STAMP),
                "status", "PENDING", "message", r.get("message").trim()));
        return reply("success", "Leave applied successfully");
    }

    // ---------------------------------------------------------------- gallery

    private Object albums(Req r) {
        Map<String, Object> st = student(r);
        List<Object> out = new ArrayList<>();
        for (Object o : l(school().get("albums"))) {
            Map<String, Object> a = m(o);
            boolean branch = !a.containsKey("branch") || s(a, "branch").equals(st != null ? s(st, "branch_id") : r.get("branch_id"));
            if (branch && yearId(num(a.get("year_offset"))).equals(r.get("academic_year_id")))
                out.add(obj("id", s(a, "id"), "cname", s(a, "name"), "image", s(a, "image")));
        }
        return obj("status", "yes", "gallerycategory_list", out);
    }

    private Object galleryList(Req r) throws Exception {
        Map<String, Object> a = find(l(school().get("albums")), "id", r.get("cat_id", "category_id", "id"));
        if (a == null) return reply("no", "Album not found");
        List<Object> out = new ArrayList<>();
        for (Object p : l(a.get("photos"))) out.add(obj("image", p.toString()));
        return obj("status", "yes", "msg", out.size() + " photos", "gallery_list", out);
    }

    // ---------------------------------------------------------------- competitions

    private Map<String, Object> competition(Req r, Map<String, Object> st) {
        return st == null ? null : find(l(st.get("competitions")), "id", r.get("compid", "comp_id"));
    }

    private Object competitions(Req r) throws Exception {
        Map<String, Object> st = student(r);
        if (st == null) return reply("failed", "Student not found");
        return obj("status", "success", "msg", "Competitions found", "competition_list", map(l(st.get("competitions")), c -> obj(
                "id", s(c, "id"), "comp_name", s(c, "name"), "descr", s(c, "descr"), "parent_status", s(c, "status"),
                "parent_status_datetime", stamp(c.get("status_at"), "10:00 AM"),
                "last_reg_date", day(c.get("last_reg")).format(YMD))));
    }

    private Object competitionDetails(Req r) throws Exception {
        Map<String, Object> c = competition(r, student(r));
        if (c == null) return reply("failed", "Competition not found");
        return obj("status", "success", "msg", "Competition found", "competition_details", obj("comp_code", s(c, "code"),
                "comp_name", s(c, "name"), "organiser", s(c, "organiser"), "reg_amt", s(c, "reg_amt"),
                "last_reg_date", day(c.get("last_reg")).format(DMY), "descr", s(c, "descr"), "venue", s(c, "venue"),
                "transport", s(c, "transport"), "address", s(c, "address"), "comp_type", s(c, "type"),
                "overall_inchrg", s(c, "incharge"), "stucomp_status", s(c, "result"), "view_report", abs(s(c, "report")),
                "comp_timings", map(l(c.get("timings")), t -> obj("comp_date", day(t.get("day")).format(DMY),
                        "start_time", s(t, "start"), "end_time", s(t, "end"), "report_time", s(t, "report")))));
    }

    private Object competitionAction(Req r) {
        Map<String, Object> st = student(r), c = competition(r, st);
        if (c == null) return reply("failed", "Competition not found");
        String status = r.get("status");
        if (!status.equals("1") && !status.equals("2")) return reply("failed", "Please accept or reject");
        if (day(c.get("last_reg")).isBefore(today())) return reply("failed", "Registration for this competition is closed");
        c.put("status", status.equals("1") ? "ACCEPTED" : "REJECTED");
        c.put("status_at", LocalDateTime.now().format(STAMP));
        if (!r.get("signature").isEmpty())   // the parent's signature, a base64 PNG (SignatureActivity)
            c.put("signature", store("uploads/signatures/" + s(st, "id") + "_" + s(c, "id") + "_" + next(),
                    new Part("", "", Base64.getMimeDecoder().decode(r.get("signature")))));
        return reply("success", status.equals("1") ? "You have accepted the competition" : "You have rejected the competition");
    }

    // ---------------------------------------------------------------- montessori

    private Object trackOfWork(Req r) throws Exception {
        Map<String, Object> st = student(r);
        if (st == null) return reply("no", "Student not found");
        List<Object> out = new ArrayList<>();
        for (Object o : l(st.get("track_of_work"))) {
            Map<String, Object> t = m(o);
            if (!s(t, "curriculum_id").equals(r.get("curriculum_id")) || !yearLabel(num(t.get("year_offset"))).equals(r.get("acyear")))
                continue;
            Map<String, Object> cur = find(l(school().get("curriculum")), "id", s(t, "curriculum_id"));
            out.add(obj("id", s(t, "id"), "batch", s(t, "batch"), "complete_date", day(t.get("complete")).format(DMY),
                    "curriculum_name", cur == null ? "" : s(cur, "name"), "module_name", s(t, "module"),
                    "module_difficultylevel", s(t, "level"), "submodule", l(t.get("submodule"))));
        }
        return obj("status", "yes", "msg", out.size() + " records", "track_of_work", out);
    }

    private Object planner(Req r) throws Exception {
        Map<String, Object> st = student(r);
        if (st == null) return reply("no", "Student not found");
        return obj("status", "yes", "msg", "Planner found", "planning_date", map(l(st.get("planner")), p -> obj(
                "planning_date", day(p.get("day")).format(DMY), "group", map(l(p.get("group")), g -> obj("id", s(g, "id"),
                        "batch", s(g, "batch"), "curriculum_name", s(g, "curriculum"), "module_name", s(g, "module"),
                        "module_difficultylevel", s(g, "level"), "submodules", l(g.get("submodules")))))));
    }

    // ---------------------------------------------------------------- exams and report cards

    private List<Map<String, Object>> examsOf(Map<String, Object> st) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Object o : l(school().get("exams"))) if (s(m(o), "class_id").equals(s(st, "class_id"))) out.add(m(o));
        return out;
    }

    private Object exams(Req r) {
        Map<String, Object> st = student(r);
        List<Object> out = new ArrayList<>();
        if (st == null || !(r.get("academic_year").isEmpty() || r.get("academic_year").equals(yearId(0)))) return out;
        for (Map<String, Object> e : examsOf(st)) {
            String es = day(e.get("start")).format(DMY), ee = day(e.get("end")).format(DMY);
            for (Object o : l(e.get("tests"))) {
                Map<String, Object> t = m(o);
                out.add(obj("exam_id", s(e, "exam_id"), "test_id", s(t, "test_id"), "exam_name", s(e, "name"), "test_name", s(t, "name"),
                        "exam_start", es, "exam_end", ee, "test_start", day(t.get("start")).format(DMY),
                        "test_end", day(t.get("end")).format(DMY)));
            }
            out.add(obj("exam_id", s(e, "exam_id"), "test_id", "", "exam_name", s(e, "name"), "test_name", "", "exam_start", es,
                    "exam_end", ee, "test_start", "", "test_end", ""));
        }
        return out;
    }

    private Object subjects(Req r) throws Exception {
        Map<String, Object> st = student(r);
        List<Object> subjects = List.of();
        if (st != null)
            for (Map<String, Object> e : examsOf(st)) {
                if (r.get("type").equals("exam") && s(e, "exam_id").equals(r.get("examination"))) subjects = l(e.get("subjects"));
                for (Object t : l(e.get("tests")))
                    if (r.get("type").equals("test") && s(m(t), "test_id").equals(r.get("examination"))) subjects = l(m(t).get("subjects"));
            }
        return map(subjects, x -> obj("subjectname", s(x, "name"), "start", s(x, "start"), "end", s(x, "end"),
                "date", day(x.get("day")).format(YMD), "portions", s(x, "portions")));
    }

    private Object reportCards(Req r) {
        Map<String, Object> st = student(r);
        // Montessori children (class_group 1, 2) have their report cards at montessori_api only, the others at examination_api
        if (st == null || r.path.startsWith("montessori_api/") != List.of("1", "2").contains(s(st, "class_group")))
            return reply("no", "Student not found");
        List<Object> out = new ArrayList<>();
        for (Object o : l(st.get("reportcards"))) {
            Map<String, Object> rc = m(o);
            if (!r.get("year").isEmpty() && !yearId(num(rc.get("year_offset"))).equals(r.get("year"))) continue;
            Object ack = rc.get("ack");
            out.add(obj("exam_id", s(rc, "exam_id"), "label", s(rc, "label"), "exam_start", day(rc.get("start")).format(DMY),
                    "exam_end", day(rc.get("end")).format(DMY), "ack_by", s(rc, "ack_by"),
                    "ack", ack == null ? "" : ack instanceof Number ? day(ack).atTime(16, 30).format(ACK) : ack.toString(),
                    "view_link", baseUrl() + "examination_api/reportcard_view?reportcard_id=" + s(rc, "id") + "&student_id=" + s(st, "id"),
                    "reportcard_id", s(rc, "id"), "reportcard_path", s(rc, "file")));
        }
        return obj("status", "yes", "msg", out.size() + " report cards", "examList", out);
    }

    private Object acknowledgeReportCard(Req r) {
        Map<String, Object> st = student(r);
        Map<String, Object> rc = st == null ? null : find(l(st.get("reportcards")), "id", r.get("reportcard_id"));
        if (rc == null || !s(rc, "exam_id").equals(r.get("examination"))) return "Report card not found";
        if (!s(rc, "ack_by").isEmpty()) return "Report card already acknowledged";
        rc.put("ack_by", s(m(m(parent(s(st, "parent_id"))).get("profile")), "fathername"));
        rc.put("ack", LocalDateTime.now().format(ACK));
        return "Report card acknowledged successfully";
    }

    // ---------------------------------------------------------------- assignments and documents

    private Object assignments(Req r) throws Exception {
        Map<String, Object> st = student(r);
        if (st == null) return reply("no", "Student not found");
        List<Map<String, Object>> items = new ArrayList<>();
        for (Object o : l(school().get("assignments"))) if (s(m(o), "class_id").equals(s(st, "class_id"))) items.add(m(o));
        items.sort((a, b) -> day(b.get("day")).compareTo(day(a.get("day"))));
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> a : items)
            out.add(obj("id", s(a, "id"), "title", s(a, "subject"), "curriculum", s(a, "curriculum"), "teacher", s(a, "teacher"),
                    "date", day(a.get("day")).format(DMY), "content", s(a, "content"), "file", s(a, "file"),
                    "flash_audio", s(a, "audio")));
        return obj("status", "success", "msg", out.size() + " assignments", "assignmentlist", out);
    }

    private Object documents(Req r) throws Exception {
        Map<String, Object> st = student(r);
        if (st == null) return reply("no", "Student not found");
        List<Object> out = map(l(st.get("documents")), d -> {
            Map<String, Object> cat = find(l(school().get("doc_categories")), "id", s(d, "category"));
            return obj("id", s(d, "id"), "name", s(d, "name"), "category", cat == null ? "" : s(cat, "name"), "description", s(d, "desc"),
                    "date_time", stamp(d.get("day"), s(d, "time")), "files", l(d.get("files")));
        });
        java.util.Collections.reverse(out);
        return obj("status", "success", "msg", out.size() + " documents", "documentlist", out);
    }

    private Object uploadDocument(Req r) {
        Map<String, Object> st = student(r);
        if (st == null) return reply("no", "Student not found");
        Map<String, Object> cat = find(l(school().get("doc_categories")), "id",
                r.get("category_id", "cat_id", "categoryid", "category", "doc_category"));
        if (cat == null) return reply("no", "Please choose a document category");
        List<Part> parts = new ArrayList<>(r.files.values());
        String b64 = r.get("file", "document", "file_data", "image");
        if (parts.isEmpty() && !b64.isEmpty()) {
            try {
                parts.add(new Part(r.get("file_name", "filename", "doc_name"), "", Base64.getMimeDecoder().decode(b64)));
            } catch (IllegalArgumentException e) {
                return reply("no", "The file could not be read");
            }
        }
        parts.removeIf(p -> p.bytes().length == 0);
        if (parts.isEmpty()) return reply("no", "Please attach a file");
        int last = 700;   // new ids come after every document id in the data, so no upload meets another
        for (Object o : students()) for (Object d : l(m(o).get("documents"))) last = Math.max(last, num(m(d).get("id")));
        String id = String.valueOf(last + 1);
        List<Object> files = new ArrayList<>();
        for (Part p : parts) files.add(store("uploads/docs/" + id + "_" + (files.size() + 1), p));
        List<Object> docs = l(st.get("documents"));
        st.put("documents", docs);
        docs.add(obj("id", id, "name", r.get("title", "name", "doc_title").isEmpty() ? s(cat, "name")
                        : r.get("title", "name", "doc_title"), "category", s(cat, "id"), "desc", r.get("desc", "description", "remarks"),
                "day", LocalDateTime.now().format(STAMP), "time", "", "files", files));
        return reply("success", "Document uploaded successfully");
    }

    // ---------------------------------------------------------------- pages (HTML) and files

    private static String esc(String t) {
        return t.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private Raw page(String title, String body) {
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + esc(title) + "</title></head><body><h2>" + esc(title) + "</h2>" + body + "</body></html>";
        return new Raw(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private Map<String, Object> pageStudent(Req r) {
        return find(students(), "id", r.get("student_id", "studentid"));
    }

    private Object qrPage(Req r) {
        Map<String, Object> st = student(r);
        if (st == null || parentIdOf(r).isEmpty()) return page("QR Code", "<p>Student not found</p>");
        return page("QR Code", "<p>" + esc(s(st, "name")) + ", " + esc(s(st, "class")) + " " + esc(s(st, "section")) + "</p>"
                + "<img alt=\"QR code\" src=\"" + abs("images/qr_" + parentIdOf(r) + "_" + s(st, "id") + ".png") + "\" width=\"240\">"
                + "<p>Show this code at the school gate to pick up your child.</p>");
    }

    private Object feedbackPage(Req r) {
        Map<String, Object> st = student(r);
        if (st == null) return page("Feedback", "<p>Student not found</p>");
        return page("Feedback", "<form method=\"post\" action=\"" + baseUrl() + "feedback/save\">"
                + "<input type=\"hidden\" name=\"parent_login_id\" value=\"" + esc(parentIdOf(r)) + "\">"
                + "<input type=\"hidden\" name=\"student_id\" value=\"" + esc(s(st, "id")) + "\">"
                + "<p>Feedback about " + esc(s(st, "name")) + "'s class " + esc(s(st, "class")) + "</p>"
                + "<textarea name=\"message\" rows=\"6\" cols=\"30\"></textarea><br><input type=\"submit\" value=\"Send\"></form>");
    }

    private Object ratingPage(Req r) {
        if (parent(parentIdOf(r)) == null) return page("Rate the app", "<p>Unknown parent</p>");
        StringBuilder b = new StringBuilder("<form method=\"post\" action=\"" + baseUrl() + "feedback/save\">"
                + "<input type=\"hidden\" name=\"parent_login_id\" value=\"" + esc(parentIdOf(r)) + "\"><select name=\"rating\">");
        for (int i = 5; i >= 1; i--) b.append("<option value=\"").append(i).append("\">").append(i).append(" stars</option>");
        return page("Rate the app", b + "</select><br><textarea name=\"message\" rows=\"4\" cols=\"30\"></textarea>"
                + "<br><input type=\"submit\" value=\"Send\"></form>");
    }

    private Object saveFeedback(Req r) {
        if (parent(parentIdOf(r)) == null) return page("Feedback", "<p>Unknown parent</p>");
        List<Object> list = l(data.get("feedback"));
        data.put("feedback", list);
        list.add(obj("parent", parentIdOf(r), "student", r.get("student_id"), "rating", r.get("rating"), "message", r.get("message"),
                "at", LocalDateTime.now().format(STAMP)));
        return page("Thank you", "<p>Your feedback has been sent to the school.</p>");
    }

    private Object supportPage(Req r) {
        Map<String, Object> sc = school();
        StringBuilder b = new StringBuilder("<p>" + esc(s(sc, "name")) + "<br>" + esc(s(sc, "address")) + "<br>Phone: "
                + esc(s(sc, "phone")) + "<br>Email: " + esc(s(sc, "email")) + "</p><h3>FAQ</h3>");
        for (Object o : l(sc.get("faq"))) b.append("<p><b>").append(esc(s(m(o), "question"))).append("</b><br>")
                .append(esc(s(m(o), "answer"))).append("</p>");
        return page("About App", b.toString());
    }

    private Object eventsPage(Req r) {
        Map<String, Object> st = pageStudent(r);
        StringBuilder b = new StringBuilder("<ul>");
        for (Object o : l(school().get("events"))) {
            Map<String, Object> e = m(o);
            if (!day(e.get("to")).isBefore(today()))
                b.append("<li>").append(day(e.get("from")).format(DMY)).append(" - ").append(esc(s(e, "name"))).append(" (")
                        .append(esc(s(e, "category"))).append(", ").append(esc(s(e, "classes"))).append(")</li>");
        }
        return page("Upcoming events" + (st == null ? "" : " for " + s(st, "name")), b + "</ul>");
    }

    private Object circularPage(Req r) {
        Map<String, Object> c = find(l(school().get("circulars")), "id", r.get("id"));
        if (c == null) return page("Circular", "<p>Circular not found</p>");
        return page(s(c, "title"), "<p>" + day(c.get("day")).format(DMY) + "</p><p>" + esc(s(c, "desc")) + "</p>"
                + (s(c, "pdf").isEmpty() ? "" : "<p><a href=\"" + abs(s(c, "pdf")) + "\">Download PDF</a></p>"));
    }

    private Object galleryPage(Req r) {
        Map<String, Object> st = pageStudent(r);
        StringBuilder b = new StringBuilder();
        for (Object o : l(school().get("albums"))) {
            Map<String, Object> a = m(o);
            if (!visible(a, st)) continue;
            b.append("<h3>").append(esc(s(a, "name"))).append(" (").append(yearLabel(num(a.get("year_offset")))).append(")</h3>");
            for (Object p : l(a.get("photos"))) b.append("<img src=\"").append(abs(p.toString())).append("\" width=\"100\"> ");
        }
        return page("Gallery", b.toString());
    }

    private Object competitionReport(Req r) {
        for (Object o : students())
            for (Object c : l(m(o).get("competitions")))
                if (s(m(c), "id").equals(r.get("id")))
                    return page(s(m(c), "name"), "<p>" + esc(s(m(o), "name")) + ": " + esc(s(m(c), "result")) + "</p><p>Organised by "
                            + esc(s(m(c), "organiser")) + " at " + esc(s(m(c), "venue")) + "</p>");
        return page("Report", "<p>Report not found</p>");
    }

    private Map<String, Object> reportCard(String id) {
        for (Object o : students()) {
            Map<String, Object> rc = find(l(m(o).get("reportcards")), "id", id);
            if (rc != null) return rc;
        }
        return null;
    }

    private Object reportCardPage(Req r) {
        Map<String, Object> rc = reportCard(r.get("reportcard_id", "id"));
        if (rc == null) return page("Report card", "<p>Report card not found</p>");
        StringBuilder b = new StringBuilder("<table border=\"1\"><tr><th>Subject</th><th>Max</th><th>Marks</th><th>Grade</th></tr>");
        for (Object row : l(rc.get("marks"))) {
            b.append("<tr>");
            for (Object cell : l(row)) b.append("<td>").append(esc(cell.toString())).append("</td>");
            b.append("</tr>");
        }
        return page(s(rc, "label"), b + "</table>");
    }

    private Object montReportPage(Req r) {
        Map<String, Object> st = student(r);
        if (st == null) return page("Report card", "<p>Student not found</p>");
        List<Object> rows = l(m(st.get("mont_reports")).get(r.get("class_id")));
        if (rows.isEmpty()) return page("Report card", "<p>No report for this level yet.</p>");
        StringBuilder b = new StringBuilder("<p>" + esc(s(st, "name")) + "</p><table border=\"1\">");
        for (Object o : rows) b.append("<tr><td>").append(esc(s(m(o), "area"))).append("</td><td>").append(esc(s(m(o), "remark")))
                .append("</td></tr>");
        return page("Montessori report card", b + "</table>");
    }

    record Receipt(Map<String, Object> student, Map<String, Object> rc) {
    }

    private Receipt receipt(String no) {
        for (Object o : students()) {
            Map<String, Object> rc = find(l(m(m(o).get("fees")).get("receipts")), "no", no);
            if (rc != null) return new Receipt(m(o), rc);
        }
        return null;
    }

    private List<String> receiptLines(Receipt r) {
        return List.of(s(school(), "name"), "Fee receipt " + s(r.rc(), "no"), "Date: " + day(r.rc().get("day")).format(DMY),
                "Student: " + s(r.student(), "name") + ", " + s(r.rc(), "class_name"),
                "Academic year: " + yearLabel(num(r.rc().get("year_offset"))), "Amount paid: \u20B9" + s(r.rc(), "amount"));
    }

    private Object receiptPage(Req r) {
        Receipt rc = receipt(r.get("receiptno", "no"));
        if (rc == null) return page("Receipt", "<p>Receipt not found</p>");
        StringBuilder b = new StringBuilder();
        for (String line : receiptLines(rc)) b.append("<p>").append(esc(line)).append("</p>");
        return page("Fee receipt", b + "<p><a href=\"" + baseUrl() + "receipt/pdf?receiptno=" + s(rc.rc(), "no") + "\">Download PDF</a></p>");
    }

    private Object receiptPdf(Req r) {
        Receipt rc = receipt(r.get("receiptno", "no"));
        return rc == null ? new Raw(404, "text/plain; charset=utf-8", "Receipt not found".getBytes(StandardCharsets.UTF_8))
                : new Raw(200, "application/pdf", pdf(receiptLines(rc)), "receipt_" + s(rc.rc(), "no") + ".pdf");
    }

    /** Text of a file path the data hands out (report cards, circulars, assignments, documents), or null. */
    private List<String> fileText(String path) {
        for (Object o : students()) {
            Map<String, Object> st = m(o);
            for (Object x : l(st.get("reportcards")))
                if (s(m(x), "file").equals(path)) {
                    List<String> lines = new ArrayList<>(List.of(s(school(), "name"), s(m(x), "label"), "Student: " + s(st, "name")));
                    for (Object row : l(m(x).get("marks"))) lines.add(String.join("  ", l(row).stream().map(Object::toString).toList()));
                    return lines;
                }
            for (Object x : l(st.get("documents")))
                if (l(m(x).get("files")).contains(path)) return List.of(s(m(x), "name"), s(m(x), "desc"), s(st, "name"));
        }
        for (Object x : l(school().get("circulars")))
            if (s(m(x), "pdf").equals(path)) return List.of(s(school(), "name"), s(m(x), "title"), s(m(x), "desc"));
        for (Object x : l(school().get("assignments")))
            if (s(m(x), "file").equals(path)) return List.of(s(m(x), "subject") + s(m(x), "curriculum"), s(m(x), "content"));
        return null;
    }

    // ---------------------------------------------------------------- generated bytes

    /** A solid-colour 48x48 PNG; the colour follows the seed number. */
    static byte[] png(int seed) {
        int w = 48, rgb = 0x808080 | (seed & 0x7F7F7F);
        byte[] raw = new byte[w * (1 + w * 3)];
        for (int y = 0; y < w; y++)
            for (int x = 0; x < w; x++) {
                int o = y * (1 + w * 3) + 1 + x * 3;
                raw[o] = (byte) (rgb >> 16);
                raw[o + 1] = (byte) (rgb >> 8);
                raw[o + 2] = (byte) rgb;
            }
        Deflater def = new Deflater();
        def.setInput(raw);
        def.finish();
        byte[] buf = new byte[raw.length + 64];
        byte[] idat = Arrays.copyOf(buf, def.deflate(buf));
        def.end();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        chunk(out, "IHDR", new byte[]{0, 0, 0, (byte) w, 0, 0, 0, (byte) w, 8, 2, 0, 0, 0});
        chunk(out, "IDAT", idat);
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] body) {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(body);
        out.writeBytes(intBytes(body.length));
        out.writeBytes(t);
        out.writeBytes(body);
        out.writeBytes(intBytes((int) crc.getValue()));
    }

    private static byte[] intBytes(int v) {
        return new byte[]{(byte) (v >> 24), (byte) (v >> 16), (byte) (v >> 8), (byte) v};
    }

    /** A one-page PDF (Helvetica) showing the lines. */
    static byte[] pdf(List<String> lines) {
        StringBuilder text = new StringBuilder("BT /F1 14 Tf 50 790 Td 22 TL");
        for (String line : lines)
            text.append(" (").append(line.replace("\u20B9", "Rs. ").replaceAll("[^\\x20-\\x7E]", "?").replace("\\", "\\\\")
                    .replace("(", "\\(").replace(")", "\\)")).append(") Tj T*");
        text.append(" ET");
        String[] objs = {"<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>",
                "<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        int[] offsets = new int[objs.length];
        for (int i = 0; i < objs.length; i++) {
            offsets[i] = pdf.length();
            pdf.append(i + 1).append(" 0 obj\n").append(objs[i]).append("\nendobj\n");
        }
        int xref = pdf.length();
        pdf.append("xref\n0 ").append(objs.length + 1).append("\n0000000000 65535 f \n");
        for (int off : offsets) pdf.append(String.format("%010d 00000 n \n", off));
        pdf.append("trailer\n<< /Size ").append(objs.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.US_ASCII);
    }

    /** Half a second of silence (8 kHz, 8-bit mono WAV), for the flash-audio files. */
    static byte[] wav() {
        int n = 4000;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes("RIFF".getBytes(StandardCharsets.US_ASCII));
        out.writeBytes(le(36 + n, 4));
        out.writeBytes("WAVEfmt ".getBytes(StandardCharsets.US_ASCII));
        out.writeBytes(le(16, 4));
        out.writeBytes(le(1, 2));
        out.writeBytes(le(1, 2));
        out.writeBytes(le(8000, 4));
        out.writeBytes(le(8000, 4));
        out.writeBytes(le(1, 2));
        out.writeBytes(le(8, 2));
        out.writeBytes("data".getBytes(StandardCharsets.US_ASCII));
        out.writeBytes(le(n, 4));
        byte[] silence = new byte[n];
        Arrays.fill(silence, (byte) 128);
        out.writeBytes(silence);
        return out.toByteArray();
    }

    private static byte[] le(int v, int size) {
        byte[] b = new byte[size];
        for (int i = 0; i < size; i++) b[i] = (byte) (v >> (8 * i));
        return b;
    }
}
