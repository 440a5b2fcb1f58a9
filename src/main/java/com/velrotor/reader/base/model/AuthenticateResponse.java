/*
 * Holds the result of an authentication request, built either from error, message and reason
 * strings or by parsing a JSON reply. Parsing reads the top-level error, message and reason, the
 * optional image and archive URLs under "urls", and an access type under "user_data" that replaces
 * the reason. When the reply has no error, parsing also passes the user id details to User and
 * reinitializes every tracker. The getters then choose among the parsed backdrop variants
 * according to Screen's JPEG and WebP settings.
 */
package com.velrotor.reader.base.model;

import com.velrotor.reader.base.tracking.AbstractTracker;
import com.velrotor.reader.base.tracking.TrackingUtilities;
import com.velrotor.reader.base.utils.L;
import com.velrotor.reader.base.utils.Screen;
import com.velrotor.reader.base.utils.User;

import java.io.IOException;
import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class AuthenticateResponse implements Serializable {
    private static final long serialVersionUID = 2958425402147064999L;
    private static final String ACCESS_TYPE = "access_type";
    private static final String ARCHIVE = "archive";
    private static final String BACKDROP = "backdrop";
    private static final String BACKDROP_JPG_LARGE = "backdrop_1536jpg";
    private static final String BACKDROP_WEBP_LARGE = "backdrop_2048webp";
    private static final String BACKDROP_WEBP_SMALL = "backdrop_1024webp";
    private static final String ERROR = "error";
    private static final String MESSAGE = "message";
    public static final String PAGE = "[PAGE]";
    private static final String REASON = "reason";
    private static final String TEASER = "teaser";
    private static final String URLS = "urls";
    private static final String USER_DATA = "user_data";
    private static final String USER_ID = "user_id";
    private static final String USER_ID_FIELDS = "user_id_fields";
    private static final String USER_ID_TYPE = "user_id_type";
    private static final String VECTOR = "vector";
    private static final String TAG = AuthenticateResponse.class.getSimpleName();
    private boolean mAuthorized;
    private String mTeaser = null;
    private String mBackdrop = null;
    private String mBackdropWebpSmall = null;
    private String mBackdropWebpLarge = null;
    private String mBackdropJpgLarge = null;
    private String mVector = null;
    private String mArchive = null;
    private String mError = null;
    private String mMessage = null;
    private String mReason = null;
    private JSONObject mJsonObject = null;

    /**
     * Builds a response without JSON: getJsonObject returns null, every URL getter returns null,
     * and isSuccessful is false whenever error is non-null.
     */
    public AuthenticateResponse(String error, String message, String reason) {
        this.mError = error;
        this.mMessage = message;
        this.mReason = reason;
    }

    public final String getArchive() {
        return this.mArchive;
    }

    /**
     * Falls back to the plain backdrop when large JPEG is off or no large JPEG was parsed, and
     * that plain value may itself be null.
     */
    public final String getBackdrop() {
        return Screen.useLargeJpg() && this.mBackdropJpgLarge != null ? this.mBackdropJpgLarge : this.mBackdrop;
    }

    public final String getError() {
        return this.mError;
    }

    public final JSONObject getJsonObject() {
        return this.mJsonObject;
    }

    public final String getMessage() {
        return this.mMessage;
    }

    public String getReason() {
        return this.mReason;
    }

    public final String getTeaser() {
        return this.mTeaser;
    }

    public final String getVector() {
        return this.mVector;
    }

    /**
     * Returns null whenever Screen.useWebP() is false. Otherwise, if useLargeWebP is true but no
     * large URL was parsed, the small URL is returned, or null if that is missing too.
     */
    public final String getWebpBackdrop() {
        if (Screen.useWebP()) {
            if (this.mBackdropWebpLarge != null && Screen.useLargeWebP()) {
                return this.mBackdropWebpLarge;
            }

            if (this.mBackdropWebpSmall != null) {
                return this.mBackdropWebpSmall;
            }
        }

        return null;
    }

    /**
     * Parsing never sets this, so it stays false until setAuthorized is called.
     */
    public boolean isAuthorized() {
        return this.mAuthorized;
    }

    public boolean isSuccessful() {
        // Success means only that the reply parsed and no "error" value was read. Message and
        // reason do not count.
        return this.mError == null;
    }

    public void setAuthorized(boolean pAuthorized) {
        this.mAuthorized = pAuthorized;
    }

    public AuthenticateResponse(String pJsonData) throws IOException {
        try {
            JSONObject jsonObject = new JSONObject(pJsonData);
            this.mJsonObject = jsonObject;
            L.d(TAG, "Auth response: " + jsonObject.toString());
            this.mError = jsonObject.optString(ERROR, null);
            this.mMessage = jsonObject.optString(MESSAGE, null);
            this.mReason = jsonObject.optString(REASON, null);
            JSONObject urls = jsonObject.optJSONObject(URLS);
            if (urls != null) {
                this.mTeaser = urls.optString(TEASER, null);
                this.mBackdrop = urls.optString(BACKDROP, null);
                this.mBackdropWebpSmall = urls.optString(BACKDROP_WEBP_SMALL, null);
                this.mBackdropWebpLarge = urls.optString(BACKDROP_WEBP_LARGE, null);
                this.mBackdropJpgLarge = urls.optString(BACKDROP_JPG_LARGE, null);
                this.mVector = urls.optString(VECTOR, null);
                this.mArchive = urls.optString(ARCHIVE, null);
            }

            JSONObject userData = jsonObject.optJSONObject(USER_DATA);
            if (userData != null) {
                // An access_type inside user_data overrides the top-level reason; without it, the
                // reason read earlier is used as the fallback.
                this.mReason = userData.optString(ACCESS_TYPE, this.mReason);
            }

            // Runs whether or not user_data was present, so a reply without it passes null to
            // User.
            User.setUserData(userData);
            if (this.isSuccessful()) {
                User.setUserIdType(jsonObject.optString(USER_ID_TYPE, "client"));
                JSONArray userIdFields = jsonObject.optJSONArray(USER_ID_FIELDS);
                if (userIdFields != null && userIdFields.length() > 0) {
                    // Only the first entry of user_id_fields is stored; when the array is missing
                    // or empty, the user id data is left as it was.
                    User.setUserIdData(userIdFields.optString(0));
                    for (AbstractTracker tracker : TrackingUtilities.INSTANCE.getTrackers()) {
                        tracker.reinitialize();
                    }
                }

                // Trackers are reinitialized again after the user id is set, so a non-empty
                // user_id_fields array makes each tracker reinitialize twice.
                User.setUserId(jsonObject.optString(USER_ID, ""));
                for (AbstractTracker tracker : TrackingUtilities.INSTANCE.getTrackers()) {
                    tracker.reinitialize();
                }
            }
        } catch (JSONException e) {
            // Marks the response unsuccessful by giving mError the literal key name; when the text
            // itself fails to parse, every other field keeps its default.
            this.mError = ERROR;
            L.e(TAG, "JSONException: " + e.getMessage(), e);
            L.e(TAG, "JSON data was : " + pJsonData);
        }

    }
}
