package com.google.android.gms.ads;

public final class R
{
    public static final class attr
    {
        public static final int adSize = 2130771968;
        public static final int adSizes = 2130771969;
        public static final int adUnitId = 2130771970;
        public static final int cameraBearing = 2130771977;
        public static final int cameraTargetLat = 2130771978;
        public static final int cameraTargetLng = 2130771979;
        public static final int cameraTilt = 2130771980;
        public static final int cameraZoom = 2130771981;
        public static final int circleCrop = 2130771975;
        public static final int imageAspectRatio = 2130771974;
        public static final int imageAspectRatioAdjust = 2130771973;
        public static final int liteMode = 2130771982;
        public static final int mapType = 2130771976;
        public static final int uiCompass = 2130771983;
        public static final int uiMapToolbar = 2130771991;
        public static final int uiRotateGestures = 2130771984;
        public static final int uiScrollGestures = 2130771985;
        public static final int uiTiltGestures = 2130771986;
        public static final int uiZoomControls = 2130771987;
        public static final int uiZoomGestures = 2130771988;
        public static final int useViewLifecycle = 2130771989;
        public static final int zOrderOnTop = 2130771990;
    }
    
    public static final class color
    {
        public static final int common_action_bar_splitter = 2131427366;
        public static final int common_signin_btn_dark_text_default = 2131427367;
        public static final int common_signin_btn_dark_text_disabled = 2131427368;
        public static final int common_signin_btn_dark_text_focused = 2131427369;
        public static final int common_signin_btn_dark_text_pressed = 2131427370;
        public static final int common_signin_btn_default_background = 2131427371;
        public static final int common_signin_btn_light_text_default = 2131427372;
        public static final int common_signin_btn_light_text_disabled = 2131427373;
        public static final int common_signin_btn_light_text_focused = 2131427374;
        public static final int common_signin_btn_light_text_pressed = 2131427375;
        public static final int common_signin_btn_text_dark = 2131427413;
        public static final int common_signin_btn_text_light = 2131427414;
    }
    
    public static final class drawable
    {
        public static final int common_full_open_on_phone = 2130837904;
        public static final int common_ic_googleplayservices = 2130837905;
        public static final int common_signin_btn_icon_dark = 2130837906;
        public static final int common_signin_btn_icon_disabled_dark = 2130837907;
        public static final int common_signin_btn_icon_disabled_focus_dark = 2130837908;
        public static final int common_signin_btn_icon_disabled_focus_light = 2130837909;
        public static final int common_signin_btn_icon_disabled_light = 2130837910;
        public static final int common_signin_btn_icon_focus_dark = 2130837911;
        public static final int common_signin_btn_icon_focus_light = 2130837912;
        public static final int common_signin_btn_icon_light = 2130837913;
        public static final int common_signin_btn_icon_normal_dark = 2130837914;
        public static final int common_signin_btn_icon_normal_light = 2130837915;
        public static final int common_signin_btn_icon_pressed_dark = 2130837916;
        public static final int common_signin_btn_icon_pressed_light = 2130837917;
        public static final int common_signin_btn_text_dark = 2130837918;
        public static final int common_signin_btn_text_disabled_dark = 2130837919;
        public static final int common_signin_btn_text_disabled_focus_dark = 2130837920;
        public static final int common_signin_btn_text_disabled_focus_light = 2130837921;
        public static final int common_signin_btn_text_disabled_light = 2130837922;
        public static final int common_signin_btn_text_focus_dark = 2130837923;
        public static final int common_signin_btn_text_focus_light = 2130837924;
        public static final int common_signin_btn_text_light = 2130837925;
        public static final int common_signin_btn_text_normal_dark = 2130837926;
        public static final int common_signin_btn_text_normal_light = 2130837927;
        public static final int common_signin_btn_text_pressed_dark = 2130837928;
        public static final int common_signin_btn_text_pressed_light = 2130837929;
        public static final int ic_plusone_medium_off_client = 2130838000;
        public static final int ic_plusone_small_off_client = 2130838001;
        public static final int ic_plusone_standard_off_client = 2130838002;
        public static final int ic_plusone_tall_off_client = 2130838003;
    }
    
    public static final class id
    {
        public static final int adjust_height = 2131492883;
        public static final int adjust_width = 2131492884;
        public static final int hybrid = 2131492886;
        public static final int none = 2131492885;
        public static final int normal = 2131492887;
        public static final int satellite = 2131492888;
        public static final int terrain = 2131492889;
    }
    
    public static final class integer
    {
        public static final int google_play_services_version = 2131558400;
    }
    
    public static final class raw
    {
        public static final int gtm_analytics = 2131099649;
    }
    
    public static final class string
    {
        public static final int accept = 2131165282;
        public static final int auth_google_play_services_client_facebook_display_name = 2131165291;
        public static final int auth_google_play_services_client_google_display_name = 2131165292;
        public static final int common_android_wear_notification_needs_update_text = 2131165184;
        public static final int common_android_wear_update_text = 2131165185;
        public static final int common_android_wear_update_title = 2131165186;
        public static final int common_google_play_services_api_unavailable_text = 2131165187;
        public static final int common_google_play_services_enable_button = 2131165188;
        public static final int common_google_play_services_enable_text = 2131165189;
        public static final int common_google_play_services_enable_title = 2131165190;
        public static final int common_google_play_services_error_notification_requested_by_msg = 2131165191;
        public static final int common_google_play_services_install_button = 2131165192;
        public static final int common_google_play_services_install_text_phone = 2131165193;
        public static final int common_google_play_services_install_text_tablet = 2131165194;
        public static final int common_google_play_services_install_title = 2131165195;
        public static final int common_google_play_services_invalid_account_text = 2131165196;
        public static final int common_google_play_services_invalid_account_title = 2131165197;
        public static final int common_google_play_services_needs_enabling_title = 2131165198;
        public static final int common_google_play_services_network_error_text = 2131165199;
        public static final int common_google_play_services_network_error_title = 2131165200;
        public static final int common_google_play_services_notification_needs_update_title = 2131165201;
        public static final int common_google_play_services_notification_ticker = 2131165202;
        public static final int common_google_play_services_sign_in_failed_text = 2131165203;
        public static final int common_google_play_services_sign_in_failed_title = 2131165204;
        public static final int common_google_play_services_unknown_issue = 2131165205;
        public static final int common_google_play_services_unsupported_text = 2131165206;
        public static final int common_google_play_services_unsupported_title = 2131165207;
        public static final int common_google_play_services_update_button = 2131165208;
        public static final int common_google_play_services_update_text = 2131165209;
        public static final int common_google_play_services_update_title = 2131165210;
        public static final int common_google_play_services_updating_text = 2131165211;
        public static final int common_google_play_services_updating_title = 2131165212;
        public static final int common_open_on_phone = 2131165213;
        public static final int common_signin_button_text = 2131165214;
        public static final int common_signin_button_text_long = 2131165215;
        public static final int create_calendar_message = 2131165349;
        public static final int create_calendar_title = 2131165350;
        public static final int decline = 2131165363;
        public static final int store_picture_message = 2131165585;
        public static final int store_picture_title = 2131165586;
    }
    
    public static final class style
    {
        public static final int Theme_IAPTheme = 2131296264;
    }
    
    public static final class styleable
    {
        public static final int[] AdsAttrs = new int[] { 2130771968, 2130771969, 2130771970 };
        public static final int AdsAttrs_adSize = 0;
        public static final int AdsAttrs_adSizes = 1;
        public static final int AdsAttrs_adUnitId = 2;
        public static final int[] LoadingImageView = new int[] { 2130771973, 2130771974, 2130771975 };
        public static final int LoadingImageView_circleCrop = 2;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 0;
        public static final int[] MapAttrs = new int[] { 2130771976, 2130771977, 2130771978, 2130771979, 2130771980, 2130771981, 2130771982, 2130771983, 2130771984, 2130771985, 2130771986, 2130771987, 2130771988, 2130771989, 2130771990, 2130771991 };
        public static final int MapAttrs_cameraBearing = 1;
        public static final int MapAttrs_cameraTargetLat = 2;
        public static final int MapAttrs_cameraTargetLng = 3;
        public static final int MapAttrs_cameraTilt = 4;
        public static final int MapAttrs_cameraZoom = 5;
        public static final int MapAttrs_liteMode = 6;
        public static final int MapAttrs_mapType = 0;
        public static final int MapAttrs_uiCompass = 7;
        public static final int MapAttrs_uiMapToolbar = 15;
        public static final int MapAttrs_uiRotateGestures = 8;
        public static final int MapAttrs_uiScrollGestures = 9;
        public static final int MapAttrs_uiTiltGestures = 10;
        public static final int MapAttrs_uiZoomControls = 11;
        public static final int MapAttrs_uiZoomGestures = 12;
        public static final int MapAttrs_useViewLifecycle = 13;
        public static final int MapAttrs_zOrderOnTop = 14;
    }
}
