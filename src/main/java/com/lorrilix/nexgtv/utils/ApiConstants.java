package com.lorrilix.nexgtv.utils;

/**
 * Paths of the API calls. Each path is appended to AppConstants.BASE_URL by ApiCall, and is the
 * entry's name in lower case: the server routes on exactly that.
 */
public class ApiConstants {

    public enum API_ADDRESS {
        URL("url"),
        CATEGORY("category"),
        LIVE_TV_TABS("live_tv_tabs"),
        LIVE_TV_CHANNEL("live_tv_channel"),
        LIVE_TV_EPG("live_tv_epg"),
        BROWSE_ALL_CHANNEL("browse_all_channel"),
        TVSHOW("tvshow"),
        SEASON("season"),
        GETVIDEOURL("getvideourl"),
        PLAYLIST("playlist"),
        RECOMMEND("recommend"),
        GENRE("genre"),
        LANGUAGE("language"),
        REMINDER("reminder"),
        UPDATE_PROFILE("update_profile"),
        UPDATE_DEVICE_TOKEN("update_device_token"),
        DENSIGUP("densigup"),
        DEN_BROADBAND_SIGNUP("den_broadband_signup"),
        DEN_BROADBAND_USER_CHECK("den_broadband_user_check"),
        CHECK_VC_ID("check_vc_id"),
        DEN_BUILD_VERSION("den_build_version"),
        DEN_UPDATE_PROFILE_OTP("den_update_profile_otp"),
        DEVICE_DELETE("device_delete"),
        DEN_DEVICE_DELETE_OTP_BROADBAND("den_device_delete_otp_broadband"),
        SUBSCRIBE_PACK("subscribe_pack"),
        UNSUBSCRIBE("unsubscribe"),
        VALIDATE_NUMBER("validate_number"),
        GETPACKS("getpacks"),
        PURCHASE_URL("purchase_url"),
        COUPON_URL("coupon_url"),
        ACTIVATION_CODE("activation_code"),
        ALLVOUCHERS("allvouchers"),
        ADDVOUCHERS("addvouchers"),
        MYVOUCHERS("myvouchers"),
        BRAND_DETAIL("brand_detail");

        public final String path;

        API_ADDRESS(String path) {
            this.path = path;
        }
    }
}
