/*
 * Wraps Android SharedPreferences so screens can read and write login, profile, site and car
 * values under fixed keys. getInstance hands out at most two cached stores, one for the
 * "login_info" file and one for every other name, and each holds one file and a single Editor
 * shared by all its setters. Every setter writes through that Editor and commits at once, so the
 * value is stored when the call returns and the next getter sees it. saveCarInfo and loadCarInfo
 * move a CarInfoRent in and out as a set of string keys, and the alias methods near the end map
 * other names onto the same keys.
 */
package com.zallevik.ebochong.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.zallevik.ebochong.Bean.CarInfoRent;
import com.zallevik.ebochong.base.MyApplication;

public class PreferenceStore {

    /**
     * Cached store for the "login_info" file; it is created on the first request and kept for the
     * life of the process.
     */
    private static PreferenceStore loginInstance;
    /**
     * Shared store for any other name: the file it opens is the one named in the first such call,
     * and later calls with a different name still get this same file.
     */
    private static PreferenceStore defaultInstance;
    private SharedPreferences preferences;
    /**
     * One editor is reused for every write, and each writer commits straight after its puts, so
     * edits do not pile up between calls.
     */
    private SharedPreferences.Editor editor;

    public PreferenceStore(String name) {
        // Reads the application Context from MyApplication, so the application object must exist
        // before any store is built.
        this.preferences = MyApplication.getInstance().getSharedPreferences(name, Context.MODE_PRIVATE);
        this.editor = preferences.edit();
    }

    // "login_info" has its own instance; every other name shares a single default instance
    public static synchronized PreferenceStore getInstance(String name) {
        // A null name is not equal to "login_info", so it falls to the default store.
        if (TextUtils.equals(name, "login_info")) {
            if (loginInstance == null) {
                loginInstance = new PreferenceStore(name);
            }
            return loginInstance;
        } else {
            if (defaultInstance == null) {
                defaultInstance = new PreferenceStore(name);
            }

            return defaultInstance;
        }
    }

    public void saveCarInfo(CarInfoRent carInforent) {
        // "PlateNo" here is a different key from the "plateNo" used by setPlateNo and getPlateNo,
        // because keys are case-sensitive.
        this.editor.putString("PlateNo", carInforent.getPlateNo());
        this.editor.putString("OrderStatus", carInforent.getOrderStatus());
        this.editor.putString("useEndTime", carInforent.getUseEndTime());
        this.editor.putString("useStartTime", carInforent.getUseStartTime());
        this.editor.putString("carTypeName", carInforent.getCarTypeName());
        this.editor.putString("CARSECRETKEYGEN", carInforent.getCarSecretKeyGen());
        this.editor.putString("SN", carInforent.getTerminalEqpNo());
        this.editor.putString("BlueToothAddress", carInforent.getBluetoothAddr());
        this.editor.putString("BLUEPWD", carInforent.getBluetoothPwd());
        this.editor.putString("Mileage", carInforent.getMileage());
        // Concatenating with "" stores the amount as text, e.g. 12.5 as "12.5", which loadCarInfo
        // parses back with Double.parseDouble.
        this.editor.putString("OrderAmount", carInforent.getOrderAmount() + "");
        this.editor.putString("serviceUuid", carInforent.getServiceUuid() + "");
        // All twelve puts are applied together in this one commit.
        this.editor.commit();
    }

    public String getAccount() {
        // Missing keys read as "", so callers cannot tell an unset value from an empty one; the
        // other string getters work the same way.
        return this.preferences.getString("account", "");
    }

    public String getAlipay() {
        return this.preferences.getString("alipay", "");
    }

    public void setAccount(String str) {
        this.editor.putString("account", str);
        this.editor.commit();
    }

    public void setAlipay(String str) {
        this.editor.putString("alipay", str);
        this.editor.commit();
    }

    public String getCommunityId() {
        return this.preferences.getString("communityId", "");
    }

    public void setCommunityId(String str) {
        this.editor.putString("communityId", str);
        this.editor.commit();
    }

    public void setCommunityName(String str) {
        this.editor.putString("communityName", str);
        this.editor.commit();
    }

    public int getGender() {
        // An unset gender reads as 0, as does an unset navigationMode below.
        return this.preferences.getInt("gender", 0);
    }

    public void setIdentityCard(String str) {
        this.editor.putString("identityCard", str);
        this.editor.commit();
    }

    public void setJsessionid(String str) {
        this.editor.putString("jsessionid", str);
        this.editor.commit();
    }

    public void setLevel(String str) {
        this.editor.putString("level", str);
        this.editor.commit();
    }

    public void setMobile(String str) {
        this.editor.putString("mobile", str);
        this.editor.commit();
    }

    public String getLevel() {
        return this.preferences.getString("level", "");
    }

    public void setNickName(String str) {
        this.editor.putString("nickName", str);
        this.editor.commit();
    }

    public void setPlateNo(String str) {
        this.editor.putString("plateNo", str);
        this.editor.commit();
    }

    public int getNavigationMode() {
        return this.preferences.getInt("navigationMode", 0);
    }

    public String getNickName() {
        return this.preferences.getString("nickName", "");
    }

    public String getPlateNo() {
        return this.preferences.getString("plateNo", "");
    }

    public void setCompanySiteName(String str) {
        this.editor.putString("companySiteName", str);
        this.editor.commit();
    }

    public void setHomeSiteId(String str) {
        this.editor.putString("homeSiteId", str);
        this.editor.commit();
    }

    public void setHomeSiteName(String str) {
        this.editor.putString("homeSiteName", str);
        this.editor.commit();
    }

    public void setNavigationMode(int i) {
        this.editor.putInt("navigationMode", i);
        this.editor.commit();
    }

    public String getStoredValue(String str) {
        return this.preferences.getString(str, "");
    }

    public void setCommunityFunction(String str) {
        this.editor.putString("communityFunction", str);
        this.editor.commit();
    }

    public void setIdentityName(String str) {
        this.editor.putString("identity_name", str);
        this.editor.commit();
    }

    public void setName(String str) {
        this.editor.putString("name", str);
        this.editor.commit();
    }

    public void setPointLat(String str) {
        this.editor.putString("pointLat", str);
        this.editor.commit();
    }

    public void setPointLng(String str) {
        this.editor.putString("pointLng", str);
        this.editor.commit();
    }

    public void setcompanySiteId(String str) {
        this.editor.putString("companySiteId", str);
        this.editor.commit();
    }

    /**
     * putStoredValue, putStoredText and saveStoredPair all write any key as a string and commit.
     */
    public void putStoredValue(String key, String value) {
        this.editor.putString(key, value);
        this.editor.commit();
    }

    public CarInfoRent loadCarInfo() {
        CarInfoRent carInfoRent = new CarInfoRent();
        carInfoRent.setPlateNo(this.preferences.getString("PlateNo", ""));
        carInfoRent.setUseEndTime(this.preferences.getString("useEndTime", ""));
        carInfoRent.setUseStartTime(this.preferences.getString("useStartTime", ""));
        carInfoRent.setCarTypeName(this.preferences.getString("carTypeName", ""));
        carInfoRent.setCarSecretKeyGen(this.preferences.getString("CARSECRETKEYGEN", ""));
        carInfoRent.setTerminalEqpNo(this.preferences.getString("SN", ""));
        carInfoRent.setBluetoothAddr(this.preferences.getString("BlueToothAddress", ""));
        carInfoRent.setBluetoothPwd(this.preferences.getString("BLUEPWD", ""));
        carInfoRent.setOrderStatus(this.preferences.getString("OrderStatus", ""));
        carInfoRent.setMileage(this.preferences.getString("Mileage", ""));
        carInfoRent.setServiceUuid(this.preferences.getString("serviceUuid", ""));
        // OrderAmount defaults to "0.0" so parseDouble has a number when nothing was saved; stored
        // text that is not a number throws NumberFormatException here.
        carInfoRent.setOrderAmount(Double.parseDouble(this.preferences.getString("OrderAmount", "0.0")));
        // An empty PlateNo means no car was saved, so the half-filled object is dropped and
        // callers get null.
        if (carInfoRent.getPlateNo() == null || carInfoRent.getPlateNo().length() == 0) {
            return null;
        }
        return carInfoRent;
    }

    public String getCommunityFunction() {
        return this.preferences.getString("communityFunction", "");
    }

    public String getCommunityName() {
        return this.preferences.getString("communityName", "");
    }

    public long getEndDate() {
        // An unset end date reads as 0.
        return this.preferences.getLong("endDate", 0);
    }

    public boolean isGuide() {
        return this.preferences.getBoolean("guide", false);
    }

    public String getIdentityName() {
        return this.preferences.getString("identity_name", "");
    }

    public Boolean getIsFirstInstallApk() {
        // Defaults to true, so a fresh install reads as a first install until
        // setIsFirstInstallApk(false) is called.
        return this.preferences.getBoolean("IsFirstInstallApk", true);
    }

    public String getJsessionid() {
        return this.preferences.getString("jsessionid", "");
    }

    public String getMobile() {
        return this.preferences.getString("mobile", "");
    }

    public String getName() {
        return this.preferences.getString("name", "");
    }

    public String getPointLat() {
        return this.preferences.getString("pointLat", "");
    }

    public String getPointLng() {
        return this.preferences.getString("pointLng", "");
    }

    public String getcompanySiteName() {
        return this.preferences.getString("companySiteName", "");
    }

    public String getStoredText(String str) {
        return this.preferences.getString(str, "");
    }

    public void putStoredText(String key, String value) {
        this.editor.putString(key, value);
        this.editor.commit();
    }

    public String getHomeSiteName() {
        return this.preferences.getString("homeSiteName", "");
    }

    public void setIsFirstInstallApk(Boolean bool) {
        this.editor.putBoolean("IsFirstInstallApk", bool.booleanValue());
        this.editor.commit();
    }

    public void setGender(int i) {
        this.editor.putInt("gender", i);
        this.editor.commit();
    }

    public void setEndDate(long j) {
        this.editor.putLong("endDate", j);
        this.editor.commit();
    }

    public void resetValue(String str) {
        // Stores "" rather than removing the key, and the string getters read this the same as a
        // missing key.
        this.editor.putString(str, "");
        this.editor.commit();
    }

    public void saveStoredPair(String str, String str2) {
        this.editor.putString(str, str2);
        this.editor.commit();
    }

    public void setGuide(boolean z) {
        this.editor.putBoolean("guide", z);
        this.editor.commit();
    }

    public void clearKeepingMobile() {
        // The mobile number is read before clearing so it can be written back.
        String mobile = getMobile();
        // Editor.clear is applied before the other edits of the same commit, whatever the call
        // order, so the mobile put after it survives while every other key is wiped.
        this.editor.clear();
        this.editor.putString("mobile", mobile);
        this.editor.commit();
    }

    /*
     * The names below are the ones some screens use for values the members above already keep;
     * each reads or writes the same key.
     */

    public String getUserId() {
        // The user id is the stored account value, so getUserId and getAccount always agree.
        return getAccount();
    }

    public void setUserAccount(String str) {
        setAccount(str);
    }

    public void setRealName(String str) {
        setName(str);
    }

    public void setIdentity(String str) {
        setIdentityName(str);
    }

    public void setGradeLevel(String str) {
        setLevel(str);
    }

    public void setGradeName(String str) {
        // Writes the "nickName" key, so getNickName returns this grade name afterwards.
        setNickName(str);
    }

    public void setCompanySiteId(String str) {
        // Forwards to the lowercase-named setter; both write "companySiteId".
        setcompanySiteId(str);
    }

    public String getCompanySiteName() {
        return getcompanySiteName();
    }

    public String getCarNo() {
        return getPlateNo();
    }

    public String getString(String str) {
        // getString, readString, getStoredValue and getStoredText all read the given key with an
        // empty default.
        return getStoredValue(str);
    }

    public String readString(String str) {
        return getStoredValue(str);
    }

    /**
     * The login reply's msg is the session id, so these store it as setJsessionid does, and the
     * session getters read it back; an empty value means nobody is logged in.
     */
    public void setLoginMsg(String str) {
        setJsessionid(str);
    }

    public void setMessage(String str) {
        setJsessionid(str);
    }

    public String getToken() {
        return getJsessionid();
    }

    public String getSessionKey() {
        return getJsessionid();
    }

    public String getLoginValue() {
        return getJsessionid();
    }

    /** The home and company addresses chosen on the site list, kept under "home" and "ctd". */
    public String getHomeAddress() {
        // Reads the "home" key, which is separate from "homeSiteName" and "homeSiteId".
        return getStoredValue("home");
    }

    public String getCompanyAddress() {
        return getStoredValue("ctd");
    }

    public void remove(String str) {
        // Unlike resetValue this deletes the key, so each getter falls back to its own default
        // afterwards.
        this.editor.remove(str);
        this.editor.commit();
    }
}
