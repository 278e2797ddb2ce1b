/*
 * Keeps a process-wide device UUID and a privacy-consent flag in static fields, backed by a
 * private shared-preferences file, and builds the request headers that carry them. Open must run
 * first. It stores the first non-null context, loads the consent flag, and either reads the saved
 * UUID or derives one from the Android ID (falling back to a random one) and saves it. The header
 * builder combines the UUID, time-seeded hashes, time zone and consent flag, and for home requests
 * adds an open counter and a one-shot splash message. The remaining methods are fixed time-window
 * checks and a parser for the OS major version.
 */
package com.renvenia.baselib.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

public class DeviceUuidFactory
{
    private static final String PREFS_FILE = "device_id.xml";
    private static final String PREFS_DEVICE_ID = "device_id";
    private static final String PREFS_PACKAGE_NAME = "com.renvenia.clicktoread";

    /**
     * Set only once, from the first non-null context passed to Open; the consent setters and the
     * home branch of the header builder read preferences through it, so they need Open to have
     * run.
     */
    private static Context mContext ;
    /**
     * Null until Open runs; GetUserId and the header builder dereference it, so calling them
     * before Open throws.
     */
    private static UUID uuid ;
    /**
     * Mirrors the "PrivacyPolicy" preference; any value above zero reads as agreed.
     */
    private static int  mPrivacyPolicy = 0 ;

    /**
     * Pending splash message; the home branch of the header builder sends it once and then clears
     * it to empty.
     */
    private static String  mstrSplashAD_Msg;
    public DeviceUuidFactory(Context context) {
        Open(context);
    }

    public static void Open(final Context context) {

        if( context != null && mContext == null ) {
            mContext = context ;
        }

        // Double-checked locking: the outer check skips the lock once a UUID exists, and the inner
        // check stops two threads from both generating and saving an ID.
        if (uuid == null) {
            synchronized (DeviceUuidFactory.class) {
                if (uuid == null) {

                    String strID = null ;

                    final SharedPreferences prefs = context.getSharedPreferences( PREFS_FILE, Context.MODE_PRIVATE);

                    // The consent flag is loaded only here, while no UUID exists yet, so later
                    // Open calls do not reread it from preferences.
                    mPrivacyPolicy = prefs.getInt( "PrivacyPolicy", 0 );

                    strID = prefs.getString(PREFS_DEVICE_ID, null);
                    if (strID != null) {
                        uuid = UUID.fromString(strID);
                    } else {
                        final String androidId = Settings.System.getString( context.getContentResolver(), Settings.Secure.ANDROID_ID );

                        // Skip the well-known Android ID shared by many buggy devices
                        if( androidId != null && !"9774d56d682e549c".equals(androidId) ) {
                            // A name-based UUID is deterministic, so the same Android ID always
                            // yields the same identifier, while the random fallback does not.
                            uuid = UUID.nameUUIDFromBytes(androidId.getBytes( StandardCharsets.UTF_8));
                        } else {
                            uuid = UUID.randomUUID();
                        }

                        // Once saved, later runs take the fromString branch and keep this
                        // identifier even if the Android ID changes.
                        prefs.edit().putString(PREFS_DEVICE_ID, uuid.toString()).apply();
                    }
                }
            }
        }
    }

    public static Context GetContext() { return mContext ; }

    public static UUID getDeviceUuid() {
        return uuid;
    }

    public static String GetUserId() {
        return uuid.toString();
    }

    public static String GetTimeZone() {
        String strTimeZone ;
        strTimeZone = TimeZone.getDefault().getID();
        strTimeZone = strTimeZone.replace('/', '_');
        return strTimeZone;
    }

    public static String GetPrivacyPolicy() {
        if( mPrivacyPolicy > 0 )   return "yes" ;
        return "no" ;
    }

    /**
     * Sets and persists consent and returns "yes"; it needs mContext from an earlier Open.
     */
    public static String AgreePrivacyPolicy() {
        mPrivacyPolicy = 1 ;
        SharedPreferences prefs = mContext.getSharedPreferences( PREFS_FILE, Context.MODE_PRIVATE);
        prefs.edit().putInt( "PrivacyPolicy", mPrivacyPolicy).apply();

        if( mPrivacyPolicy > 0 )   return "yes" ;
        return "no" ;
    }

    /**
     * Clears and persists consent and returns "no"; it needs mContext from an earlier Open.
     */
    public static String ResetPrivacyPolicy() {
        mPrivacyPolicy = 0 ;
        SharedPreferences prefs = mContext.getSharedPreferences( PREFS_FILE, Context.MODE_PRIVATE);
        prefs.edit().putInt( "PrivacyPolicy", mPrivacyPolicy).apply();

        if( mPrivacyPolicy > 0 )   return "yes" ;
        return "no" ;
    }

    // Time-based counter used as the seed of the user hash
    private static int GetSecondCount() {
        // Folds month, day, hour, minute and second into one integer with mixed radices, then adds
        // a fixed offset. For example, month 1 day 1 at 00:00:00 gives 32, then 800, then 48800,
        // then 2976800, and with the offset 90630821. The largest possible value stays below the
        // int maximum, so the result is always positive.
        Calendar c = Calendar.getInstance();
        int n = (c.get(Calendar.MONTH) + 1) * 31 + c.get(Calendar.DAY_OF_MONTH);
        n = n * 25 + c.get(Calendar.HOUR_OF_DAY);
        n = n * 61 + c.get(Calendar.MINUTE);
        n = n * 61 + c.get(Calendar.SECOND);
        n = n + 87654321 ;
        n = n - 300;
        return n;
    }

    private static int SDBMHash(final String str) {

        int hash = 0;

        for (int i = 0; i < str.length(); i++) {
            // The shifts compute hash*65599 + char, and int overflow wraps silently.
            hash = str.charAt(i) + (hash << 6) + (hash << 16) - hash;
        }

        // Masking the sign bit keeps the result non-negative; the other two hashes do the same.
        return (hash & 0x7FFFFFFF);
    }

    private static int RSHash(final String str) {
        int b    = 378551;
        int a    = 63689;
        int hash = 0;

        for (int i = 0; i < str.length(); i++)
        {
            hash = hash * a + str.charAt(i);
            // The multiplier changes per character, so the same character contributes differently
            // at each position.
            a = a * b;
        }

        return (hash & 0x7FFFFFFF);
    }

    private static int JSHash(final String str) {
        int hash = 1315423911;

        for (int i = 0; i < str.length(); i++)
        {
            hash ^= ((hash << 5) + str.charAt(i) + (hash >> 2));
        }

        return (hash & 0x7FFFFFFF);
    }

    public static String GetUserHash(final String appID, final String userID) {

        int nID ;
        int nTime = GetSecondCount();
        int nHash ;

        String strOrg = "appID:" + appID + "\t";
        strOrg += "ExampleUser" + "\t" ;
        strOrg += "userID:" + userID + "\t";
        strOrg += "Time:" + String.format(Locale.CHINA, "%d", nTime);

        // The hash algorithm is picked by the time counter
        nID = nTime % 3 ;
        if(nID == 0) {
            nHash = SDBMHash( strOrg );
        }
        else if(nID == 1) {
            nHash = RSHash( strOrg );
        }
        else {
            nHash = JSHash( strOrg );
        }

        // The output is the counter, a dash, then the chosen hash.
        String hashCode = String.format(Locale.CHINA, "%d-%d", nTime, nHash);
        return hashCode ;
    }

    public static String GetAppTime() {

        Calendar c = Calendar.getInstance();
        // Yields day*86400 plus seconds into the day; for example, day 2 at 01:00:00 gives 176400.
        int n = c.get(Calendar.DAY_OF_MONTH);
        n = n * 24 + c.get(Calendar.HOUR_OF_DAY);
        n = n * 60 + c.get(Calendar.MINUTE);
        n = n * 60 + c.get(Calendar.SECOND);

        String strOrg = "ExampleUser";
        strOrg += String.format(Locale.CHINA, "%d", n);
        // Halving each hash before adding keeps the sum of two values up to 2^31-1 within int
        // range.
        int nHash = RSHash(strOrg) / 2 + JSHash(strOrg) / 2;

        // The letter O separates the counter from the hash.
        String hashCode = String.format(Locale.CHINA, "%dO%d", n, nHash);

        return hashCode ;
    }

    /**
     * Works like GetAppTime but prefixes msg to the hashed text; a null msg becomes the text
     * "null" through concatenation.
     */
    public static String CryptographicHash(String msg) {

        Calendar c = Calendar.getInstance();
        int n = c.get(Calendar.DAY_OF_MONTH);
        n = n * 24 + c.get(Calendar.HOUR_OF_DAY);
        n = n * 60 + c.get(Calendar.MINUTE);
        n = n * 60 + c.get(Calendar.SECOND);

        String strOrg = msg + "ExampleUser";
        strOrg += String.format(Locale.CHINA, "%d", n);
        int nHash = RSHash(strOrg) / 2 + JSHash(strOrg) / 2;

        String hashCode = String.format(Locale.CHINA, "%dO%d", n, nHash);

        return hashCode ;
    }

    public static Map<String, String> GetHttpHeaders(final boolean isHome) {

        final String strAppID = GetAppID() ;

        final String apiVersion = "50";

        // Requires Open to have set uuid.
        final String _uid = uuid.toString();
        final String _userHash = GetUserHash(strAppID, _uid);

        final Map<String, String> headers = new HashMap<String, String>();

        headers.put("AppID", strAppID);
        headers.put("VerCode", apiVersion);
        headers.put("UserID", _uid);
        headers.put("UserHash", _userHash);
        headers.put("AppTime", GetAppTime() );
        headers.put("TimeZone", GetTimeZone() );
        headers.put("PrivacyPolicy", GetPrivacyPolicy() );
        headers.put("Market", "huawei");
        headers.put("Brand", Build.BRAND);

        // Only home requests increment the persisted open counter, so the first such call sends 1.
        if( isHome && mContext != null ) {
            SharedPreferences prefs = mContext.getSharedPreferences( PREFS_FILE, Context.MODE_PRIVATE);

            int nOpenCount = prefs.getInt( "OpenCount", 0 );
            nOpenCount = nOpenCount + 1 ;
            prefs.edit().putInt("OpenCount", nOpenCount).apply();

            String strV = String.format(Locale.CHINA, "%d", nOpenCount);
            headers.put("OpenCount", strV);

            // Cleared after sending, so the message goes out with one home request only.
            if( mstrSplashAD_Msg != null && !mstrSplashAD_Msg.isEmpty() ) {
                headers.put("SplashADMsg", mstrSplashAD_Msg);
                mstrSplashAD_Msg = "" ;
            }
        }

        return headers ;
    }

    /**
     * True only inside a fixed calendar window coded below, and then only from hour 8 through hour
     * 19.
     */
    public static boolean isHideSplashAD() {

        boolean isHideAD = false ;
        Calendar c = Calendar.getInstance();

        int n = c.get(Calendar.YEAR);
        if( n == 2022) {
            n = c.get(Calendar.MONTH) + 1 ;
            if( n == 1 ) {

                n = c.get(Calendar.DAY_OF_MONTH) ;
                if( n <= 13 ) {
                    n = c.get(Calendar.HOUR_OF_DAY) ;
                    if( n > 7 && n < 20 ) {
                        isHideAD = true ;
                    }
                }
            }
        }

        return isHideAD ;
    }

    /**
     * Same as the splash check, except the day limit is one day later.
     */
    public static boolean isHideBannerAD() {

        boolean isHideAD = false ;
        Calendar c = Calendar.getInstance();

        int n = c.get(Calendar.YEAR);
        if( n == 2022) {
            n = c.get(Calendar.MONTH) + 1 ;
            if( n == 1 ) {

                n = c.get(Calendar.DAY_OF_MONTH) ;
                if( n <= 14 ) {

                    n = c.get(Calendar.HOUR_OF_DAY) ;
                    if( n > 7 && n < 20 ) {
                        isHideAD = true ;
                    }
                }
            }
        }

        return isHideAD ;
    }

    /**
     * Inside the fixed window it always hides. Outside it, from hour 8 through 19, it hides when
     * the current second mod 3 is 0 or 2; second 31 gives 1 and shows the ad.
     */
    public static boolean isHideInterstitialAD() {

        boolean isHideAD = false ;
        Calendar c = Calendar.getInstance();

        int n = c.get(Calendar.YEAR);
        if( n == 2022 && c.get(Calendar.MONTH) + 1 == 1 && c.get(Calendar.DAY_OF_MONTH) <= 14 ) {
            isHideAD = true ;
        }
        else {

            n = c.get(Calendar.HOUR_OF_DAY) ;
            if( n > 7 && n < 20 ) {

                n = c.get(Calendar.SECOND);
                n %= 3 ;

                if( n != 1 ) {
                    isHideAD = true ;
                }
            }
        }

        return isHideAD ;
    }

    public static int GetSystemVersion() {
        // Reads the digits before the first dot and skips non-digits: "12.1" gives 12, "8.0.0"
        // gives 8, and no digits before a dot gives 0.
        String Ver = Build.VERSION.RELEASE.trim();
        int v = 0 ;
        for(int i=0;i<Ver.length();i++) {

            char ch = Ver.charAt(i) ;
            if( ch == '.' ) {
                break;
            }
            if( ch < '0' || ch > '9' ) {
                continue;
            }

            v = v * 10 + (ch - '0');

            System.out.println("Ver=: " + v);
        }

        return v;
    }

    public static void SetSplashADMsg( final String strMsg ) {
        mstrSplashAD_Msg = strMsg ;
    }

    /**
     * Appends to the pending message with an arrow separator; the next home header build sends it
     * and clears it.
     */
    public static void AddSplashADMsg( final String strMsg ) {
        mstrSplashAD_Msg = mstrSplashAD_Msg + " --> " + strMsg;
    }

    public static String GetAppID() {
        return PREFS_PACKAGE_NAME ;
    }
}
