/*
 * Part of the stand-in for the app's backend server (see BackendServer): one user account and
 * everything the server keeps about it, in memory only.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class User {
    String email;
    String password;
    String firstName = "";
    String lastName = "";
    String countryCode;
    String mobileNo;
    String loginType = "E";
    String token;
    String refCode;
    String created;
    String deviceInfo;
    boolean hasProfile;
    /** false for a social sign-in account until its onboarding (updateProfile verifyPhoneAndRegister) is done */
    boolean onboarded = true;
    boolean googleConnected, linkedInConnected, fbConnected;
    int points;

    /** the stored ViewProfileModel; emailID, names and created are added when it is served */
    JsonObject profile = new JsonObject();
    final JsonArray referrals = new JsonArray();
    /** newest first */
    final List<JsonObject> notifications = new ArrayList<JsonObject>();
    final Set<String> favourites = new LinkedHashSet<String>();
    final Set<String> applications = new LinkedHashSet<String>();
    /** jobID -> status getMyApplications reports: recommendation (1 rejected, 2 on hold, 3 shortlisted,
     *  4 applied, 5 give interview, 6 interviewed) or, for practice jobs, trainOppStatus (1 submitted,
     *  2 evaluated); jobs without an entry are reported as 4 or 1 */
    final Map<String, Integer> applicationStatus = new HashMap<String, Integer>();
    final Set<String> completedInterviews = new HashSet<String>();
    /** access codes of free interviews this user has submitted answers with */
    final Set<String> usedAccessCodes = new HashSet<String>();
    /** interviewID -> SaveInterviewReq body */
    final Map<String, JsonObject> answers = new HashMap<String, JsonObject>();
    /** interviewID -> SaveFeedbackReq body */
    final Map<String, JsonObject> feedback = new HashMap<String, JsonObject>();
    /** jobID -> 1 (answer "Yes") or 0 ("No") */
    final Map<String, Integer> reviewFeedback = new HashMap<String, Integer>();
}
