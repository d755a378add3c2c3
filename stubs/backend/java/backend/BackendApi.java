/*
 * Part of the stand-in for the app's backend server (see BackendServer): the API calls
 * POST /rest/mobile/v2/<apiName> and the in-memory state behind them, seeded from
 * stubs/backend/data.json. Request and response fields follow the app's model classes.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Pattern;

class BackendApi {
    // result codes (NOTES.md / EPConstants)
    static final int SUCCESS = 10001, NO_CHANGE = 10002, SERVER_ERROR = 20001, INVALID_EMAIL = 20004,
            INVALID_PHONE = 20005, USER_NOT_FOUND = 30001, TOKEN_INVALID = 30002, ALREADY_REGISTERED = 30003,
            AUTH_FAILED = 30004, SAME_PASSWORD = 30005, NOT_ENOUGH_POINTS = 30008,
            INTERVIEW_ALREADY_TAKEN = 40001, REGCODE_INVALID = 40002, INVALID_ACCESS_CODE = 50001,
            USED_ACCESS_CODE = 50002, ACCESS_CODE_NOT_MATCHED = 50003, INVALID_OTP = 60001, APP_UNSUPPORTED = 80001;

    /** Social accounts without an e-mail get an address in this domain; the app asks for a real one (InitialStepsFragment). */
    static final String PLACEHOLDER_EMAIL_DOMAIN = "@epoisecandidate.zenletix";

    private static final Pattern EMAIL = Pattern.compile("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$");
    private static final Pattern PHONE = Pattern.compile("^\\d{6,15}$");
    private static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);
    /** Calls that need a known userSecurityToken in the body. */
    private static final Set<String> USER_APIS = new HashSet<String>(Arrays.asList("changePassword", "getProfile",
            "updateProfile", "connectAccount", "getHomeScreenTiles", "getJobs", "updateFavouriteJobs", "applyOpportunity",
            "getMyApplications", "getPaymentURL", "orderHistory", "getNotifications", "getMyReferrals", "encashPoints",
            "getMyReview", "feedbackResponse", "updateDeviceInfo", "updateAndFetchQuestions", "generateAWSToken"));
    /** ViewProfileModel fields that are request data, not part of the stored profile. */
    private static final Set<String> NOT_STORED = new HashSet<String>(Arrays.asList("otp", "userSecurityToken", "action",
            "emailID", "newEmailId", "initialSetup", "firstName", "lastName", "refCode", "created"));

    /** What updateAndFetchQuestions handed out: the interview's securityToken leads back here. */
    static class Session {
        User user;
        String interviewID;
        String accessCode;
        String jobID;
        JsonObject paidCode;
    }

    private final String baseUrl;
    private final JsonObject data;
    private final long dataTime;
    private final Map<String, JsonObject> jobs = new LinkedHashMap<String, JsonObject>();
    private final Map<String, JsonObject> interviews = new LinkedHashMap<String, JsonObject>();
    private final List<JsonObject> purchasedCodes = new ArrayList<JsonObject>();
    private final Map<String, User> usersByEmail = new HashMap<String, User>();
    private final Map<String, User> usersByToken = new HashMap<String, User>();
    /** "F:<facebook id>", "G:<google e-mail>", "L:<linkedin id>" -> user */
    private final Map<String, User> usersBySocialId = new HashMap<String, User>();
    /** e-mail, mobile number and country code + mobile number -> last OTP sent */
    private final Map<String, String> otps = new HashMap<String, String>();
    private final Map<String, Session> sessions = new HashMap<String, Session>();
    private final Set<String> passwordResets = new HashSet<String>();
    private final SecureRandom random = new SecureRandom();

    BackendApi(String seedJson, String baseUrl) {
        this.baseUrl = baseUrl;
        this.data = JsonParser.parseString(seedJson).getAsJsonObject();
        Long seeded = parseTime(str(data, "dataModifiedTime"));
        this.dataTime = seeded != null ? seeded : System.currentTimeMillis();
        for (JsonElement e : data.getAsJsonArray("interviews")) {
            interviews.put(str(e.getAsJsonObject(), "interviewID"), e.getAsJsonObject());
        }
        for (JsonElement e : data.getAsJsonArray("jobs")) {
            jobs.put(str(e.getAsJsonObject(), "jobID"), e.getAsJsonObject());
        }
        for (JsonElement e : data.getAsJsonArray("purchasedCodes")) {
            purchasedCodes.add(e.getAsJsonObject());
        }
        for (JsonElement e : data.getAsJsonArray("users")) {
            addUser(seedUser(e.getAsJsonObject()));
        }
    }

    // ---------------------------------------------------------------- dispatch

    /** Answers one API call; interviewToken is the request's securityToken header (may be null). */
    synchronized JsonObject call(String apiName, JsonObject req, String interviewToken) {
        switch (apiName) {
            case "register": return register(req);
            case "authenticate": return authenticate(req);
            case "forgotPassword": return forgotPassword(req);
            case "getLookupData": return unchangedSince(req) ? status(NO_CHANGE) : ok(data.get("lookupData").deepCopy());
            case "getTextSuggestions": return textSuggestions();
            case "getSearchSuggestions": return searchSuggestions(req);
            case "updateAnswers": case "saveAnswer": return saveAnswers(apiName, req, interviewToken);
            case "feedbackResponse":
                if (!"trainingReviewFeedback".equals(str(req, "action"))) {
                    return saveInterviewFeedback(req, interviewToken);
                }
                break;
            default:
                break;
        }
        if (!USER_APIS.contains(apiName)) {
            return status(SERVER_ERROR, "Unknown API " + apiName);
        }
        User u = usersByToken.get(str(req, "userSecurityToken"));
        if (u == null) {
            return status(TOKEN_INVALID);
        }
        switch (apiName) {
            case "changePassword": return changePassword(u, req);
            case "getProfile": return profile(u);
            case "updateProfile": return updateProfile(u, req);
            case "connectAccount": return connectAccount(u, req);
            case "getHomeScreenTiles": return ok(data.get("homeTiles").deepCopy());
            case "getJobs": return getJobs(u, req);
            case "updateFavouriteJobs": return updateFavourite(u, req);
            case "applyOpportunity": return applyOpportunity(u, req);
            case "getMyApplications": return myApplications(u);
            case "getPaymentURL": return paymentUrl(req);
            case "orderHistory": return orderHistory(u, req);
            case "getNotifications": return notifications(u, req);
            case "getMyReferrals": return referrals(u);
            case "encashPoints": return encashPoints(u, req);
            case "getMyReview": return myReview(u, req);
            case "feedbackResponse": return trainingReviewFeedback(u, req);
            case "updateDeviceInfo":
                u.deviceInfo = str(req, "deviceInfo");
                return status(SUCCESS);
            case "updateAndFetchQuestions": return fetchQuestions(u, req);
            case "generateAWSToken": return awsToken(u);
            default: return status(SERVER_ERROR, "Unknown API " + apiName);
        }
    }

    // ---------------------------------------------------------------- accounts

    private JsonObject register(JsonObject req) {
        String email = lower(str(req, "emailID"));
        String countryCode = str(req, "countryCode");
        String phone = str(req, "mobileNo");
        String action = str(req, "action");
        if (!validEmail(email)) return status(INVALID_EMAIL);
        if (!validPhone(phone)) return status(INVALID_PHONE);
        if (usersByEmail.containsKey(email)) return status(ALREADY_REGISTERED);
        if ("sendOTP".equals(action)) {
            sendOtp(email, countryCode, phone);
            return status(SUCCESS);
        }
        if (!"verifyPhoneAndRegister".equals(action)) return status(SERVER_ERROR, "Unknown action " + action);
        if (!otpMatches(email, str(req, "otp"))) return status(INVALID_OTP);

        User u = new User();
        u.email = email;
        u.password = str(req, "password");
        u.firstName = orEmpty(str(req, "firstName"));
        u.lastName = orEmpty(str(req, "lastName"));
        u.countryCode = countryCode;
        u.mobileNo = phone;
        u.deviceInfo = str(req, "deviceInfo");
        u.created = now();
        innerProfile(u).addProperty("mobCode", countryCode);
        innerProfile(u).addProperty("mobNum", phone);
        addUser(u);
        creditReferrer(str(req, "refCode"), u);
        return ok(authResponse(u, "E", true));
    }

    private JsonObject authenticate(JsonObject req) {
        String type = str(req, "loginType") == null ? "E" : str(req, "loginType").toUpperCase(Locale.ROOT);
        String userID = str(req, "userID");
        User u;
        boolean created = false;
        if ("E".equals(type)) {
            u = usersByEmail.get(lower(userID));
            if (u == null) return status(USER_NOT_FOUND);
            if (u.password == null || !u.password.equals(str(req, "password"))) return status(AUTH_FAILED);
        } else if ("F".equals(type) || "G".equals(type) || "L".equals(type)) {
            if (isBlank(userID)) return status(AUTH_FAILED);
            String socialId = type + ":" + ("G".equals(type) ? lower(userID) : userID);
            u = usersBySocialId.get(socialId);
            if (u == null && "G".equals(type)) {
                u = usersByEmail.get(lower(userID)); // Google signs in with the account's e-mail
            }
            if (u == null) {
                u = new User();
                u.email = "G".equals(type) ? lower(userID) : type.toLowerCase(Locale.ROOT) + userID + PLACEHOLDER_EMAIL_DOMAIN;
                u.loginType = type;
                u.onboarded = false;
                u.created = now();
                addUser(u);
                created = true;
            }
            usersBySocialId.put(socialId, u);
            setConnected(u, type, true);
        } else {
            return status(AUTH_FAILED);
        }
        if (!isBlank(str(req, "deviceInfo"))) u.deviceInfo = str(req, "deviceInfo");
        return ok(authResponse(u, type, created || !u.onboarded));
    }

    private JsonObject forgotPassword(JsonObject req) {
        String email = lower(str(req, "emailID"));
        if (!usersByEmail.containsKey(email)) return status(USER_NOT_FOUND);
        passwordResets.add(email);
        // Nothing is mailed here: the request is only printed and the e-mail added to
        // passwordResets, which the tests read through passwordResetRequested. The app's real
        // server sends the reset mail.
        System.out.println("[backend] password reset mail for " + email + " (not sent: local server)");
        return status(SUCCESS);
    }

    private JsonObject changePassword(User u, JsonObject req) {
        String oldPassword = str(req, "oldPassword");
        String newPassword = str(req, "newPassword");
        if (u.password == null || !u.password.equals(oldPassword)) return status(AUTH_FAILED);
        if (oldPassword.equals(newPassword)) return status(SAME_PASSWORD);
        if (isBlank(newPassword)) return status(SERVER_ERROR, "Empty password");
        u.password = newPassword;
        return status(SUCCESS);
    }

    private JsonObject authResponse(User u, String loginType, boolean firstLogin) {
        JsonObject r = new JsonObject();
        r.addProperty("email", u.email);
        r.addProperty("firstName", u.firstName);
        r.addProperty("lastName", u.lastName);
        r.addProperty("userSecurityToken", u.token);
        r.addProperty("mobileNo", u.mobileNo);
        r.addProperty("countryCode", u.countryCode);
        r.addProperty("loginType", loginType);
        r.addProperty("hasProfile", u.hasProfile);
        r.addProperty("firstLogin", firstLogin);
        r.addProperty("googleProfileConnected", u.googleConnected);
        r.addProperty("linkedInProfileConnected", u.linkedInConnected);
        r.addProperty("fbProfileConnected", u.fbConnected);
        JsonArray refCodes = new JsonArray();
        JsonObject refCode = new JsonObject();
        refCode.addProperty("refCode", u.refCode);
        refCodes.add(refCode);
        r.add("refCodes", refCodes);
        return r;
    }

    private void sendOtp(String email, String countryCode, String phone) {
        String otp = String.format(Locale.ROOT, "%04d", random.nextInt(10000));
        otps.put(email, otp);
        otps.put(phone, otp);
        otps.put(orEmpty(countryCode) + phone, otp);
        // The OTP only goes to the console log, so a test or a developer reads it from there or
        // through lastOtp. A real server would deliver it to the user's phone or e-mail instead.
        System.out.println("[backend] OTP for " + email + " / " + orEmpty(countryCode) + phone + ": " + otp);
    }

    private boolean otpMatches(String key, String otp) {
        String expected = otps.get(key);
        return expected != null && expected.equals(otp);
    }

    private void creditReferrer(String refCode, User newUser) {
        if (isBlank(refCode)) return;
        for (User referrer : usersByEmail.values()) {
            if (referrer != newUser && refCode.equalsIgnoreCase(referrer.refCode)) {
                int points = data.get("referralPoints").getAsInt();
                referrer.points += points;
                JsonObject r = new JsonObject();
                r.addProperty("firstName", newUser.firstName);
                r.addProperty("lastName", newUser.lastName);
                r.addProperty("eventName", "Registered");
                r.addProperty("date", now());
                r.addProperty("orgName", "");
                referrer.referrals.add(r);
                notify(referrer, null, newUser.firstName + " joined with your code: " + points + " points added", "referrals");
                return;
            }
        }
    }

    // ---------------------------------------------------------------- profile

    private JsonObject profile(User u) {
        JsonObject res = ok(profileView(u));
        res.add("profileCompletionFormula", data.get("profileCompletionFormula").deepCopy());
        return res;
    }

    JsonObject profileView(User u) {
        JsonObject p = u.profile.deepCopy();
        p.addProperty("emailID", u.email);
        p.addProperty("firstName", u.firstName);
        p.addProperty("lastName", u.lastName);
        p.addProperty("created", u.created);
        if (!p.has("profile")) p.add("profile", new JsonObject());
        return p;
    }

    private JsonObject updateProfile(User u, JsonObject req) {
        String action = str(req, "action");
        JsonObject sent = req.has("profile") && req.get("profile").isJsonObject() ? req.getAsJsonObject("profile") : new JsonObject();
        if ("sendOTP".equals(action) || "verifyPhoneAndRegister".equals(action)) {
            return onboarding(u, req, sent, action);
        }
        if ("videoUpload".equals(action)) {
            u.profile.addProperty("videoProfileURL", orEmpty(str(req, "videoProfileURL")));
            return status(SUCCESS);
        }
        if ("skills".equals(action)) {
            innerProfile(u).add("skills", sent.has("skills") ? sent.get("skills").deepCopy() : new JsonArray());
        } else if ("picture".equals(action)) {
            innerProfile(u).addProperty("profilePic", orEmpty(str(sent, "profilePic")));
        } else if (isBlank(action)) {
            for (Map.Entry<String, JsonElement> e : req.entrySet()) {
                if (NOT_STORED.contains(e.getKey())) continue;
                if ("profile".equals(e.getKey())) {
                    for (Map.Entry<String, JsonElement> f : sent.entrySet()) {
                        innerProfile(u).add(f.getKey(), f.getValue().deepCopy());
                    }
                } else {
                    u.profile.add(e.getKey(), e.getValue().deepCopy());
                }
            }
            if (!isBlank(str(req, "firstName"))) u.firstName = str(req, "firstName");
            if (!isBlank(str(req, "lastName"))) u.lastName = str(req, "lastName");
            if (!isBlank(str(sent, "mobNum"))) u.mobileNo = str(sent, "mobNum");
            if (!isBlank(str(sent, "mobCode"))) u.countryCode = str(sent, "mobCode");
        } else {
            return status(SERVER_ERROR, "Unknown action " + action);
        }
        u.hasProfile = true;
        return status(SUCCESS);
    }

    /** Social sign-in onboarding (InitialStepsFragment): confirm the phone by OTP and set the real e-mail. */
    private JsonObject onboarding(User u, JsonObject req, JsonObject sent, String action) {
        String email = lower(isBlank(str(req, "newEmailId")) ? u.email : str(req, "newEmailId"));
        String phone = str(sent, "mobNum");
        String countryCode = str(sent, "mobCode");
        if (!validEmail(email)) return status(INVALID_EMAIL);
        if (!validPhone(phone)) return status(INVALID_PHONE);
        User other = usersByEmail.get(email);
        if (other != null && other != u) return status(ALREADY_REGISTERED);
        if ("sendOTP".equals(action)) {
            sendOtp(email, countryCode, phone);
            return status(SUCCESS);
        }
        if (!otpMatches(email, str(req, "otp"))) return status(INVALID_OTP);
        if (!email.equals(u.email)) {
            usersByEmail.remove(u.email);
            u.email = email;
            usersByEmail.put(email, u);
        }
        if (!isBlank(str(req, "firstName"))) u.firstName = str(req, "firstName");
        if (!isBlank(str(req, "lastName"))) u.lastName = str(req, "lastName");
        u.mobileNo = phone;
        u.countryCode = countryCode;
        innerProfile(u).addProperty("mobNum", phone);
        innerProfile(u).addProperty("mobCode", countryCode);
        if (!u.onboarded) creditReferrer(str(req, "refCode"), u);
        u.onboarded = true;
        return status(SUCCESS);
    }

    private JsonObject connectAccount(User u, JsonObject req) {
        String type = orEmpty(str(req, "addAccountType")).toUpperCase(Locale.ROOT);
        String action = str(req, "action");
        String userID = str(req, "userID");
        if (!"F".equals(type) && !"G".equals(type) && !"L".equals(type)) return status(SERVER_ERROR, "Unknown account type");
        if ("add".equals(action)) {
            if (!isBlank(userID)) {
                String socialId = type + ":" + ("G".equals(type) ? lower(userID) : userID);
                User other = usersBySocialId.get(socialId);
                if (other != null && other != u) return status(ALREADY_REGISTERED);
                usersBySocialId.put(socialId, u);
            }
            if ("L".equals(type) && !isBlank(str(req, "linkedinProfile"))) {
                u.profile.addProperty("linkedinProfile", str(req, "linkedinProfile"));
            }
            setConnected(u, type, true);
        } else if ("remove".equals(action)) {
            Iterator<Map.Entry<String, User>> it = usersBySocialId.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, User> e = it.next();
                if (e.getValue() == u && e.getKey().startsWith(type + ":")) it.remove();
            }
            setConnected(u, type, false);
        } else {
            return status(SERVER_ERROR, "Unknown action " + action);
        }
        JsonObject res = status(SUCCESS);
        JsonObject request = new JsonObject();
        request.add("body", req.deepCopy()); // the app reads addAccountType/action back from here
        res.add("request", request);
        return res;
    }

    private static void setConnected(User u, String type, boolean connected) {
        if ("F".equals(type)) u.fbConnected = connected;
        if ("G".equals(type)) u.googleConnected = connected;
        if ("L".equals(type)) u.linkedInConnected = connected;
    }

    // ---------------------------------------------------------------- reference data

    private boolean unchangedSince(JsonObject req) {
        Long since = parseTime(str(req, "lastModifiedTime"));
        return since != null && since >= dataTime;
    }

    private JsonObject textSuggestions() {
        JsonObject r = data.getAsJsonObject("textSuggestions").deepCopy();
        r.addProperty("fieldName", "");
        r.addProperty("employCurCount", r.getAsJsonArray("employCur").size());
        return ok(r);
    }

    private JsonObject searchSuggestions(JsonObject req) {
        if (unchangedSince(req)) return status(NO_CHANGE);
        JsonObject r = new JsonObject();
        r.add("suggestions", data.get("searchSuggestions").deepCopy());
        return ok(r);
    }

    // ---------------------------------------------------------------- jobs

    private JsonObject getJobs(User u, JsonObject req) {
        String action = str(req, "action");
        List<JsonObject> found = new ArrayList<JsonObject>();
        boolean favourites = "getMyFavourites".equals(action);
        if (!favourites && !isBlank(action) && !"getJobs".equals(action)) return status(SERVER_ERROR, "Unknown action " + action);
        for (JsonObject job : jobs.values()) {
            if (favourites ? u.favourites.contains(str(job, "jobID")) : matches(job, req)) {
                found.add(renderJob(u, job));
            }
        }
        JsonObject r = new JsonObject();
        r.add("jobs", page(found, req));
        r.addProperty("expertFeedbackEmail", str(data, "expertFeedbackEmail"));
        return ok(r);
    }

    private static boolean matches(JsonObject job, JsonObject req) {
        // JobsDetailFragment looks a single job up by its jobID
        if (!isBlank(str(req, "jobID")) && !str(req, "jobID").equals(str(job, "jobID"))) return false;
        JsonArray tags = req.has("tags") && req.get("tags").isJsonArray() ? req.getAsJsonArray("tags") : null;
        if (tags != null && tags.size() > 0) {
            boolean any = false;
            for (JsonElement t : tags) {
                for (JsonElement jt : job.getAsJsonArray("tags")) {
                    any |= !t.isJsonNull() && t.getAsString().equalsIgnoreCase(jt.getAsString());
                }
            }
            if (!any) return false;
        }
        String text = lower(str(req, "searchText"));
        if (!isBlank(text) && !lower(str(job, "title")).contains(text.trim()) && !lower(str(job, "orgName")).contains(text.trim())) {
            return false;
        }
        String location = str(req, "location");
        if (!isBlank(location)) {
            boolean at = false;
            for (JsonElement c : job.getAsJsonArray("locationCodes")) {
                at |= c.getAsString().equalsIgnoreCase(location.trim());
            }
            if (!at) return false;
        }
        double minSalary = req.has("minSalary") ? req.get("minSalary").getAsDouble() : 0;
        return minSalary <= 0 || job.get("maxSalary").getAsDouble() >= minSalary;
    }

    /** A job as this user sees it: favourite flag, interview codes and completion filled in. */
    private JsonObject renderJob(User u, JsonObject job) {
        JsonObject j = job.deepCopy();
        j.addProperty("isFavourite", u.favourites.contains(str(job, "jobID")));
        if (!j.has("paidInterviewType")) j.addProperty("paidInterviewType", 0);
        if (!j.has("premium")) j.addProperty("premium", 0); // JobsAdapter unboxes it
        j.addProperty("commonInterviewCompleted", fillInterview(u, j, "commonInterview"));
        j.addProperty("mainInterviewCompleted", fillInterview(u, j, "specificInterview"));
        return j;
    }

    private boolean fillInterview(User u, JsonObject job, String key) {
        if (!job.has(key)) return true;
        JsonObject ref = job.getAsJsonObject(key);
        JsonObject interview = interviews.get(str(ref, "interviewID"));
        ref.addProperty("regCode", str(interview, "regCode"));
        if (interview.has("accessCode")) ref.addProperty("accessCode", str(interview, "accessCode"));
        boolean done = u.completedInterviews.contains(str(interview, "interviewID"));
        ref.addProperty("completed", done);
        return done;
    }

    private JsonObject updateFavourite(User u, JsonObject req) {
        String jobID = str(req, "jobID");
        if (!jobs.containsKey(jobID)) return status(SERVER_ERROR, "Unknown job " + jobID);
        if (req.has("isFavourite") && req.get("isFavourite").getAsBoolean()) {
            u.favourites.add(jobID);
        } else {
            u.favourites.remove(jobID);
        }
        return status(SUCCESS);
    }

    private JsonObject applyOpportunity(User u, JsonObject req) {
        String jobID = str(req, "jobID");
        if (!jobs.containsKey(jobID)) return status(SERVER_ERROR, "Unknown job " + jobID);
        recordApplication(u, jobID);
        return status(SUCCESS);
    }

    private void recordApplication(User u, String jobID) {
        JsonObject job = jobs.get(jobID);
        if (job != null && u.applications.add(jobID)) {
            job.addProperty("noOfApplicationsRecieved", job.get("noOfApplicationsRecieved").getAsLong() + 1);
        }
    }

    private JsonObject myApplications(User u) {
        JsonArray list = new JsonArray();
        for (String jobID : u.applications) {
            JsonObject job = renderJob(u, jobs.get(jobID));
            boolean practice = job.get("isTraining").getAsBoolean();
            Integer status = u.applicationStatus.get(jobID);
            job.addProperty(practice ? "trainOppStatus" : "recommendation", status != null ? status : practice ? 1 : 4);
            list.add(job);
        }
        JsonObject r = new JsonObject();
        r.add("jobs", list);
        return ok(r);
    }

    private JsonObject paymentUrl(JsonObject req) {
        String jobID = str(req, "jobID");
        if (!jobs.containsKey(jobID)) return status(SERVER_ERROR, "Unknown job " + jobID);
        JsonObject r = new JsonObject();
        try {
            r.addProperty("paymentURL", baseUrl + "/payment?jobID=" + URLEncoder.encode(jobID, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return ok(r);
    }

    private JsonObject orderHistory(User u, JsonObject req) {
        List<JsonObject> mine = new ArrayList<JsonObject>();
        for (JsonObject code : purchasedCodes) {
            if (u.email.equalsIgnoreCase(str(code, "purchasedEmailID"))) mine.add(code.deepCopy());
        }
        JsonObject r = new JsonObject();
        r.add("purchasedCodes", page(mine, req));
        return ok(r);
    }

    // ---------------------------------------------------------------- notifications, rewards, review

    private JsonObject notifications(User u, JsonObject req) {
        List<JsonObject> copies = new ArrayList<JsonObject>();
        for (JsonObject n : u.notifications) copies.add(n.deepCopy());
        JsonObject r = new JsonObject();
        r.add("notifications", page(copies, req));
        return ok(r);
    }

    private void notify(User u, String jobID, String message, String screen) {
        JsonObject n = new JsonObject();
        if (jobID != null) n.addProperty("jobID", jobID);
        n.addProperty("message", message);
        n.addProperty("time", now());
        n.addProperty("screen", screen);
        n.add("tags", new JsonArray());
        n.addProperty("readMsg", false);
        u.notifications.add(0, n);
    }

    private JsonObject referrals(User u) {
        JsonObject r = new JsonObject();
        r.addProperty("totalPoints", u.points);
        r.addProperty("rewardsDescription", str(data, "rewardsDescription"));
        r.add("encashOptions", data.get("encashOptions").deepCopy());
        r.add("referrals", u.referrals.deepCopy());
        return ok(r);
    }

    private JsonObject encashPoints(User u, JsonObject req) {
        String code = str(req, "encashOptionCode");
        for (JsonElement e : data.getAsJsonArray("encashOptions")) {
            JsonObject option = e.getAsJsonObject();
            if (str(option, "code").equals(code)) {
                int points = option.get("points").getAsInt();
                if (u.points < points) return status(NOT_ENOUGH_POINTS);
                u.points -= points;
                notify(u, null, "You redeemed " + str(option, "name") + " for " + points + " points", "referrals");
                return status(SUCCESS);
            }
        }
        return status(SERVER_ERROR, "Unknown encash option " + code);
    }

    private JsonObject myReview(User u, JsonObject req) {
        JsonObject job = jobs.get(str(req, "jobID"));
        if (job == null) return status(SERVER_ERROR, "Unknown job " + str(req, "jobID"));
        JsonObject res = status(SUCCESS);
        res.addProperty("response", reviewHtml(u, job));
        Integer feedback = u.reviewFeedback.get(str(job, "jobID"));
        if (feedback != null) res.addProperty("trainingReviewFeedback", feedback);
        return res;
    }

    /** The review page: each question of the job's interviews with the user's answer, choice answers marked. */
    private String reviewHtml(User u, JsonObject job) {
        StringBuilder h = new StringBuilder("<html><head><meta name=\"viewport\" content=\"width=device-width\"></head><body>");
        h.append("<h3>").append(esc(str(job, "title"))).append("</h3>");
        int answered = 0;
        for (String key : new String[]{"commonInterview", "specificInterview"}) {
            if (!job.has(key)) continue;
            JsonObject interview = interviews.get(str(job.getAsJsonObject(key), "interviewID"));
            JsonObject sent = u.answers.get(str(interview, "interviewID"));
            if (sent == null || !sent.has("answers")) continue;
            h.append("<h4>").append(esc(str(interview, "interviewName"))).append("</h4><ol>");
            for (JsonElement q : interview.getAsJsonArray("questions")) {
                JsonObject question = q.getAsJsonObject();
                JsonObject answer = null;
                for (JsonElement a : sent.getAsJsonArray("answers")) {
                    if (str(question, "qID").equals(str(a.getAsJsonObject(), "qID"))) answer = a.getAsJsonObject();
                }
                h.append("<li><b>").append(esc(str(question, "qBody"))).append("</b><br>");
                h.append(answer == null ? "No answer" : esc(answerText(question, answer))).append("</li>");
                if (answer != null) answered++;
            }
            h.append("</ol>");
        }
        if (answered == 0) {
            h.append("<p>No answers have been received for this job yet.</p>");
        } else {
            h.append("<p>").append(answered).append(" answers received.</p>");
        }
        return h.append("</body></html>").toString();
    }

    private static String answerText(JsonObject question, JsonObject answer) {
        if (!isBlank(str(answer, "textAnswer"))) return str(answer, "textAnswer");
        if (answer.has("multiChoiceAnswer") && answer.getAsJsonArray("multiChoiceAnswer").size() > 0) {
            Set<String> chosen = new HashSet<String>();
            Set<String> correct = new HashSet<String>();
            for (JsonElement c : answer.getAsJsonArray("multiChoiceAnswer")) chosen.add(c.getAsString());
            for (JsonElement c : question.getAsJsonArray("choices")) {
                JsonObject choice = c.getAsJsonObject();
                if (choice.has("correct") && choice.get("correct").getAsBoolean()) correct.add(str(choice, "choiceText"));
            }
            String text = String.join(", ", chosen);
            return correct.isEmpty() ? text : text + (correct.equals(chosen) ? " (correct)" : " (not correct)");
        }
        return isBlank(str(answer, "videoURL")) ? "No answer" : "Video answer received";
    }

    private JsonObject trainingReviewFeedback(User u, JsonObject req) {
        String jobID = str(req, "jobID");
        String answer = str(req, "answer");
        if (!jobs.containsKey(jobID)) return status(SERVER_ERROR, "Unknown job " + jobID);
        if (!"Yes".equalsIgnoreCase(answer) && !"No".equalsIgnoreCase(answer)) return status(SERVER_ERROR, "answer must be Yes or No");
        u.reviewFeedback.put(jobID, "Yes".equalsIgnoreCase(answer) ? 1 : 0);
        return status(SUCCESS);
    }

    /** FeedbackFragment's SaveFeedbackReq, identified by the interview's securityToken header. */
    private JsonObject saveInterviewFeedback(JsonObject req, String interviewToken) {
        Session s = sessions.get(interviewToken);
        if (s == null) return status(SERVER_ERROR, "Unknown interview securityToken");
        String interviewID = isBlank(str(req, "interviewID")) ? s.interviewID : str(req, "interviewID");
        s.user.feedback.put(interviewID, req.deepCopy());
        return status(SUCCESS);
    }

    // ---------------------------------------------------------------- interviews

    private JsonObject fetchQuestions(User u, JsonObject req) {
        String interviewID = str(req, "interviewID");
        JsonObject interview = interviews.get(interviewID);
        if (interview == null || !str(interview, "regCode").equals(str(req, "regCode"))) return status(REGCODE_INVALID);
        String code = str(req, "accessCode");
        Session s = new Session();
        s.user = u;
        s.interviewID = interviewID;
        if ("PAID".equalsIgnoreCase(str(req, "regCodeType"))) {
            JsonObject paid = null;
            for (JsonObject p : purchasedCodes) {
                if (str(p, "code").equals(code)) paid = p;
            }
            if (paid == null) return status(INVALID_ACCESS_CODE);
            JsonObject job = jobs.get(str(paid, "jobID"));
            boolean ofJob = interviewID.equals(interviewIdOf(job, "commonInterview"))
                    || interviewID.equals(interviewIdOf(job, "specificInterview"));
            if (!str(paid, "jobID").equals(str(req, "jobID")) || !ofJob) {
                return status(ACCESS_CODE_NOT_MATCHED);
            }
            if ("Used".equalsIgnoreCase(str(paid, "status"))) return status(USED_ACCESS_CODE);
            if (!paid.has("interviewStarted") || !paid.get("interviewStarted").getAsBoolean()) {
                paid.addProperty("interviewStarted", true);
                paid.addProperty("interviewStartedTime", now());
                paid.addProperty("modifiedTime", now());
            }
            s.paidCode = paid;
            s.jobID = str(paid, "jobID");
        } else {
            JsonObject owner = null;
            for (JsonObject i : interviews.values()) {
                if (code != null && code.equals(str(i, "accessCode"))) owner = i;
            }
            if (owner == null) return status(INVALID_ACCESS_CODE);
            if (owner != interview) return status(ACCESS_CODE_NOT_MATCHED);
            if (u.usedAccessCodes.contains(code)) return status(USED_ACCESS_CODE);
            s.accessCode = code;
        }
        String token = UUID.randomUUID().toString();
        sessions.put(token, s);

        JsonObject r = new JsonObject();
        r.addProperty("interviewID", interviewID);
        r.addProperty("interviewName", str(interview, "interviewName"));
        r.addProperty("companyName", str(interview, "companyName"));
        r.addProperty("averageTimeToComplete", str(interview, "averageTimeToComplete"));
        r.addProperty("securityToken", token);
        r.add("questions", interview.get("questions").deepCopy());
        return ok(r);
    }

    private static String interviewIdOf(JsonObject job, String key) {
        return job != null && job.has(key) ? str(job.getAsJsonObject(key), "interviewID") : null;
    }

    /**
     * updateAnswers / saveAnswer. The securityToken header must be one updateAndFetchQuestions gave out
     * for this interviewID, else 20001. updateAnswers takes an interview once (then 40001) and marks its
     * access code used; saveAnswer (practice jobs, which the app lets the user retake) takes every new
     * takeNumber and answers 40001 only when the same take is sent again.
     */
    private JsonObject saveAnswers(String apiName, JsonObject req, String interviewToken) {
        Session s = sessions.get(interviewToken);
        String interviewID = str(req, "interviewID");
        if (s == null || !s.interviewID.equals(interviewID)) return status(SERVER_ERROR, "securityToken does not match the interview");
        User u = s.user;
        boolean practice = "saveAnswer".equals(apiName);
        JsonObject previous = u.answers.get(interviewID);
        if (previous != null && same(str(previous, "interviewType"), str(req, "interviewType"))
                && (!practice || same(str(previous, "takeNumber"), str(req, "takeNumber")))) {
            return status(INTERVIEW_ALREADY_TAKEN);
        }
        u.answers.put(interviewID, req.deepCopy());
        u.completedInterviews.add(interviewID);
        if (!practice) {
            if (s.paidCode != null) {
                s.paidCode.addProperty("status", "Used");
                s.paidCode.addProperty("modifiedTime", now());
            } else if (s.accessCode != null) {
                u.usedAccessCodes.add(s.accessCode);
            }
        }
        if ("Specific".equalsIgnoreCase(str(req, "interviewType"))) {
            String jobID = !isBlank(str(req, "jobID")) ? str(req, "jobID") : s.jobID;
            for (JsonObject job : jobs.values()) {
                String id = str(job, "jobID");
                if (jobID != null ? id.equals(jobID) : interviewID.equals(interviewIdOf(job, "specificInterview"))) {
                    recordApplication(u, id);
                    notify(u, id, "We received your interview for " + str(job, "title"), "myApplications");
                }
            }
        }
        return status(SUCCESS);
    }

    private JsonObject awsToken(User u) {
        JsonObject r = new JsonObject();
        // Every value here is a made-up local placeholder: a random "local-" token, a fixed pool
        // name and an identity derived from the user's token. A real Amazon Cognito service issues
        // and checks these values, so AWS would not accept them for the S3 bucket.
        r.addProperty("awsToken", "local-" + UUID.randomUUID());
        r.addProperty("identityPoolId", "us-east-1:local-identity-pool");
        r.addProperty("identityId", "us-east-1:" + UUID.nameUUIDFromBytes(u.token.getBytes()));
        r.addProperty("developerProviderName", "local.backend");
        r.addProperty("s3BucketName", str(data, "s3BucketName"));
        r.addProperty("awsTime", System.currentTimeMillis());
        return ok(r);
    }

    // ---------------------------------------------------------------- users

    private User seedUser(JsonObject o) {
        User u = new User();
        u.email = lower(str(o, "email"));
        u.password = str(o, "password");
        u.firstName = orEmpty(str(o, "firstName"));
        u.lastName = orEmpty(str(o, "lastName"));
        u.countryCode = str(o, "countryCode");
        u.mobileNo = str(o, "mobileNo");
        u.loginType = str(o, "loginType");
        u.token = str(o, "userSecurityToken");
        u.refCode = str(o, "refCode");
        u.created = str(o, "created");
        u.hasProfile = o.has("hasProfile") && o.get("hasProfile").getAsBoolean();
        u.points = o.has("points") ? o.get("points").getAsInt() : 0;
        if (o.has("profile")) u.profile = o.getAsJsonObject("profile").deepCopy();
        if (o.has("referrals")) u.referrals.addAll(o.getAsJsonArray("referrals").deepCopy());
        if (o.has("favourites")) {
            for (JsonElement e : o.getAsJsonArray("favourites")) u.favourites.add(e.getAsString());
        }
        if (o.has("applications")) {
            for (JsonElement e : o.getAsJsonArray("applications")) {
                u.applications.add(str(e.getAsJsonObject(), "jobID"));
                u.applicationStatus.put(str(e.getAsJsonObject(), "jobID"), e.getAsJsonObject().get("status").getAsInt());
            }
        }
        if (o.has("answers")) {
            for (Map.Entry<String, JsonElement> e : o.getAsJsonObject("answers").entrySet()) {
                u.answers.put(e.getKey(), e.getValue().getAsJsonObject().deepCopy());
                u.completedInterviews.add(e.getKey());
            }
        }
        return u;
    }

    private void addUser(User u) {
        if (u.token == null) u.token = "T-" + UUID.randomUUID();
        while (u.refCode == null || refCodeTaken(u.refCode)) {
            u.refCode = "R" + Integer.toString(100000 + random.nextInt(900000));
        }
        for (JsonElement n : data.getAsJsonArray("notifications")) u.notifications.add(n.getAsJsonObject().deepCopy());
        usersByEmail.put(u.email, u);
        usersByToken.put(u.token, u);
    }

    private boolean refCodeTaken(String code) {
        for (User other : usersByEmail.values()) {
            if (code.equalsIgnoreCase(other.refCode)) return true;
        }
        return false;
    }

    private static JsonObject innerProfile(User u) {
        if (!u.profile.has("profile") || !u.profile.get("profile").isJsonObject()) u.profile.add("profile", new JsonObject());
        return u.profile.getAsJsonObject("profile");
    }

    // ---------------------------------------------------------------- accessors for tests (via BackendServer)

    synchronized User user(String email) {
        return usersByEmail.get(lower(email));
    }

    synchronized String lastOtp(String emailOrPhone) {
        String otp = otps.get(lower(emailOrPhone));
        return otp != null ? otp : otps.get(emailOrPhone);
    }

    synchronized boolean passwordResetRequested(String email) {
        return passwordResets.contains(lower(email));
    }

    synchronized JsonObject storedProfile(String email) {
        User u = user(email);
        return u == null ? null : profileView(u);
    }

    synchronized String userToken(String email) {
        User u = user(email);
        return u == null ? null : u.token;
    }

    synchronized JsonObject storedAnswers(String email, String interviewID) {
        User u = user(email);
        return u == null || !u.answers.containsKey(interviewID) ? null : u.answers.get(interviewID).deepCopy();
    }

    synchronized JsonObject storedFeedback(String email, String interviewID) {
        User u = user(email);
        return u == null || !u.feedback.containsKey(interviewID) ? null : u.feedback.get(interviewID).deepCopy();
    }

    synchronized Integer trainingReviewFeedback(String email, String jobID) {
        User u = user(email);
        return u == null ? null : u.reviewFeedback.get(jobID);
    }

    synchronized List<String> favourites(String email) {
        User u = user(email);
        return u == null ? null : new ArrayList<String>(u.favourites);
    }

    synchronized List<String> applications(String email) {
        User u = user(email);
        return u == null ? null : new ArrayList<String>(u.applications);
    }

    synchronized Integer points(String email) {
        User u = user(email);
        return u == null ? null : u.points;
    }

    synchronized String deviceInfo(String email) {
        User u = user(email);
        return u == null ? null : u.deviceInfo;
    }

    // ---------------------------------------------------------------- helpers

    static JsonObject status(int code) {
        switch (code) {
            case SUCCESS: return status(code, "SUCCESS");
            case NO_CHANGE: return status(code, "NO_CHANGE");
            case INVALID_EMAIL: return status(code, "INVALID_EMAIL");
            case INVALID_PHONE: return status(code, "INVALID_PHONE");
            case USER_NOT_FOUND: return status(code, "USER_NOT_FOUND");
            case TOKEN_INVALID: return status(code, "TOKEN_EXPIRED");
            case ALREADY_REGISTERED: return status(code, "ALREADY_REGISTERED");
            case AUTH_FAILED: return status(code, "AUTHENTICATION_FAILED");
            case SAME_PASSWORD: return status(code, "SAME_PASSWORD");
            case NOT_ENOUGH_POINTS: return status(code, "NOT_ENOUGH_POINTS");
            case INTERVIEW_ALREADY_TAKEN: return status(code, "INTERVIEW_ALREADY_TAKEN");
            case REGCODE_INVALID: return status(code, "REGCODE_INVALID");
            case INVALID_ACCESS_CODE: return status(code, "INVALID_ACCESS_CODE");
            case USED_ACCESS_CODE: return status(code, "USED_ACCESS_CODE");
            case ACCESS_CODE_NOT_MATCHED: return status(code, "ACCESS_CODE_NOT_MATCHED");
            case INVALID_OTP: return status(code, "INVALID_OTP");
            default: return status(code, "ERROR");
        }
    }

    static JsonObject status(int code, String message) {
        JsonObject status = new JsonObject();
        status.addProperty("resCode", code);
        status.addProperty("resMessage", message);
        JsonObject res = new JsonObject();
        res.add("status", status);
        return res;
    }

    private static JsonObject ok(JsonElement response) {
        JsonObject res = status(SUCCESS);
        res.add("response", response);
        return res;
    }

    /** pageNumber is 1-based (0 counts as 1); itemsPerPage 0 or less means everything. */
    private static JsonArray page(List<JsonObject> items, JsonObject req) {
        int size = req.has("itemsPerPage") ? req.get("itemsPerPage").getAsInt() : 0;
        int pageNumber = Math.max(1, req.has("pageNumber") ? req.get("pageNumber").getAsInt() : 1);
        int from = size <= 0 ? 0 : Math.min(items.size(), (pageNumber - 1) * size);
        int to = size <= 0 ? items.size() : Math.min(items.size(), from + size);
        JsonArray out = new JsonArray();
        for (JsonObject o : items.subList(from, to)) out.add(o);
        return out;
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        if (e == null || e.isJsonNull()) return null;
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static String lower(String s) {
        return s == null ? null : s.trim().toLowerCase(Locale.ROOT);
    }

    private static String orEmpty(String s) {
        return s == null ? "" : s;
    }

    private static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static boolean same(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    private static boolean validEmail(String email) {
        return email != null && EMAIL.matcher(email).matches();
    }

    private static boolean validPhone(String phone) {
        return phone != null && PHONE.matcher(phone.trim()).matches();
    }

    static String now() {
        return ISO.format(Instant.now());
    }

    /** ISO-8601 ("2016-08-01T04:09:12.158Z"), "yyyy-MM-dd HH:mm:ss" (UTC) or epoch millis; null if none of these. */
    static Long parseTime(String s) {
        if (isBlank(s)) return null;
        try {
            return Instant.parse(s.trim()).toEpochMilli();
        } catch (RuntimeException ignored) {
        }
        try {
            return LocalDateTime.parse(s.trim().replace(' ', 'T')).toInstant(ZoneOffset.UTC).toEpochMilli();
        } catch (RuntimeException ignored) {
        }
        try {
            return Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    static String esc(String s) {
        return orEmpty(s).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
