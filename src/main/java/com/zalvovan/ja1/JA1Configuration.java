package com.zalvovan.ja1;

import android.text.TextUtils;
import android.webkit.URLUtil;

import com.zalvovan.core.SessionImpl;

/**
 * SDK 설정 값 처리
 * */
public class JA1Configuration {

    private static final String DEFAULT_AUTH_URL = "https://mobileauth-global.zalvovan.com"; // 일반적인 API 서버
    private static final int DEFAULT_CODE_LENGTH = 8;
    private static final String DEFAULT_CODE_TYPE = "code_reuse";
    private static final int DEFAULT_PW_MIN_LENGTH = 10;

    /**
     * 계정정보 이전 인증 API 서버 주소
     * 세션 설정에서 가져오는 값
     *
     * @return String 유효하지 않으면 기본 서버 주소
     */
    public static String getAuthUrl() {
        String authUrl = SessionImpl.getInstance().getUrl("JAAuthUrl");
        if (TextUtils.isEmpty(authUrl)) {
            return DEFAULT_AUTH_URL;
        }

        // Absolute URL scheme에 맞추어 URL 형식 check
        if (URLUtil.isValidUrl(authUrl)) {
            return authUrl;
        }
        return DEFAULT_AUTH_URL;
    }

    /**
     * 다른 기기로 계정정보 이전 인증에 사용하는 코드 문자열 길이
     * 세션 설정에서 가져오는 값
     *
     * @return int 6~14 범위를 벗어나면 기본값 8
     */
    public static int getCodeLength() {
        String codeLength = SessionImpl.getInstance().getUrl("JACodeLen");
        if (TextUtils.isEmpty(codeLength)) {
            return DEFAULT_CODE_LENGTH;
        }

        int code_len = DEFAULT_CODE_LENGTH;
        try {
            code_len = Integer.parseInt(codeLength);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return DEFAULT_CODE_LENGTH;
        }

        if (6 <= code_len && code_len <= 14) {
            return code_len;
        }

        return DEFAULT_CODE_LENGTH;
    }

    /**
     * 계정정보 이전 PW 설정 시 필요한 PW 길이 최솟값
     * 세션 설정에서 가져오는 값
     *
     * @return int 6~14 범위를 벗어나면 기본값 10
     */
    public static int getPasswordMinLength() {
        String passwordMinLength = SessionImpl.getInstance().getUrl("JAPWMinLen");
        if (TextUtils.isEmpty(passwordMinLength)) {
            return DEFAULT_PW_MIN_LENGTH;
        }

        int pw_min_len = DEFAULT_PW_MIN_LENGTH;
        try {
            pw_min_len = Integer.parseInt(passwordMinLength);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return DEFAULT_PW_MIN_LENGTH;
        }

        if (6 <= pw_min_len && pw_min_len <= 14) {
            return pw_min_len;
        }

        return DEFAULT_PW_MIN_LENGTH;
    }

    /**
     * 계정정보 이전 코드 타입 설정
     * 세션 설정에서 가져오는 값
     *
     * @return String 값이 없으면 기본 코드 타입
     */
    public static String getCodeType() {
        String codeType = SessionImpl.getInstance().getUrl("JACodeType");
        if (TextUtils.isEmpty(codeType)) {
            return DEFAULT_CODE_TYPE;
        }
        return codeType;
    }

}
