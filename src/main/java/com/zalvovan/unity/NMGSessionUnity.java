package com.zalvovan.unity;

import com.zalvovan.Cipher;
import com.zalvovan.CipherType;
import com.zalvovan.Log;
import com.zalvovan.Result;
import com.zalvovan.Session;
import com.zalvovan.core.ChannelManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Unity bridge for Session.
 */
public class NMGSessionUnity {

    // Debugging
    private static final String TAG = "NMGSessionUnity";

    /**
     * 세션을 생성한다.
     *
     * @param {String} gameObject Full path to the game object that will be sent UnitySendMessage.
     * @return {boolean} True on success, false on failure.
     */
    public static boolean nmg_session_createSession(String gameObjectFullPath) {
        NMGUnityPlayer.setGameObject(gameObjectFullPath);
        return Session.createSession(NMGUnityPlayer.getCurrentActivity());
    }

    /**
     * 채널별 로그인 결과 이벤트 핸들러를 추가한다.
     *
     * @param {int} handlerNum Callback request number.
     */
    public static void nmg_session_setChannelSignIn(final int handlerNum) {
        Log.i(TAG, "nmg_session_setChannelSignIn");

        if (handlerNum == 0) {
            Session.getInstance().setChannelSignInListener(null);
            return;
        }

        Session.getInstance().setChannelSignInListener(new Session.ChannelSignInListener() {

            /**
             * 채널별 로그인 결과 이벤트 핸들러.
             *
             * @param {Result}  result      채널 로그인 결과.
             * @param {String}  channelName 결과가 반환된 채널의 이름.
             */
            @Override public void onChannelSignIn(Result result, String channelName) {
                NMGMessage message = new NMGMessage(handlerNum, result);
                message.put("channelCode", getChannelCode(channelName));
                NMGUnityPlayer.sendMessage(message);
            }
        });
    }

    /**
     * 로그인함수.
     *
     * @param {int} handlerNum Callback request number.
     */
    public static void nmg_session_signIn(final int handlerNum) {
        Log.i(TAG, "nmg_session_signIn");

        if (handlerNum == 0) {
            Session.getInstance().signIn(null);
            return;
        }

        Session.getInstance().signIn(new Session.SignInListener() {
            @Override
            public void onSignIn(Result result) {
                NMGMessage message = new NMGMessage(handlerNum, result);
                NMGUnityPlayer.sendMessage(message);
            }
        });
    }

    /**
     * 채널에 접속한다. 접속 요청은 UI 스레드에서 실행된다.
     *
     * @param {int} channelCode Channel code to connect.
     * @param {int} handlerNum Callback request number.
     */
    public static void nmg_session_connectToChannel(final int channelCode, final int handlerNum) {
        Log.i(TAG, "nmg_session_connectToChannel (channelCode: " + channelCode + ")");

        final String channelName = getChannelName(channelCode);

        if (handlerNum == 0) {
            NMGUnityPlayer.getCurrentActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Session.getInstance().connectToChannel(channelName, null);
                }
            });

            return;
        }

        NMGUnityPlayer.getCurrentActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Session.getInstance().connectToChannel(channelName, new Session.ConnectToChannelListener() {
                                                           /**
                                                            * 채널 접속 응답. 접속 요청한 채널에 대한 응답을 받음.
                                                            *
                                                            * @param {Result} result 채널 접속 결과.
                                                            * @param {List<ChannelConnectOption>} optionList 채널 접속 내용 정보 List.
                                                            */
                                                           @Override
                                                           public void onConnect(Result result, List<Session.ChannelConnectOption> optionList) {
                                                               NMGMessage message = new NMGMessage(handlerNum, result);

                                                               List<Map<String, Object>> optionMapList = null;
                                                               if (optionList != null) {
                                                                   optionMapList = new ArrayList<>();
                                                                   for (Session.ChannelConnectOption option : optionList) {
                                                                       Map<String, Object> optionMap = new HashMap<>();
                                                                       optionMap.put("type", option.getType().getValue());
                                                                       optionMap.put("playerId", option.getPlayerID());
                                                                       optionMap.put("channelCode", getChannelCode(option.getChannelName()));
                                                                       optionMap.put("channelId", option.getChannelID());
                                                                       optionMap.put("region", option.getRegion());

                                                                       optionMapList.add(optionMap);
                                                                   }
                                                               }
                                                               message.put("channelConnectOptionList", optionMapList);

                                                               NMGUnityPlayer.sendMessage(message);
                                                           }
                                                       }
                );
            }
        });
    }

    /**
     * 채널 선택 응답
     *
     * @param type      Selection type received through onConnect(). (cf. ChannelConnectOptionType)
     * @param channelCode Channel code received through onConnect()
     * @param playerid  PlayerId received through onConnect()
     * @param channelid ChannelId received through onConnect()
     * @param region    region
     * @param {int} handlerNum Callback request number.
     */
    public static void nmg_session_selectChannelConnectOption(int type, int channelCode, String playerid, String channelid, String region, final int handlerNum) {
        Log.i(TAG, "nmg_session_selectChannelConnectOption(type: " + type + ", channelCode: " + channelCode + ", playerId: " + playerid + ", channelId: " + channelid + ", region: " + region + ")");

        Session.ChannelConnectOptionType typeEnum = getChannelConnectOptionType(type);
        final Session.ChannelConnectOption option = new Session.ChannelConnectOption(typeEnum, playerid, getChannelName(channelCode), channelid, region);

        if (handlerNum == 0) {
            Session.getInstance().selectChannelConnectOption(option, null);
            return;
        }

        Session.getInstance().selectChannelConnectOption(option, new Session.SelectChannelConnectOptionListener() {
            /**
             * 채널 선택 결과 리스너.
             *
             * @param {Result} result 결과 전달 함수 : cf. Result
             */
            @Override
            public void onSelect(Result result) {
                NMGMessage message = new NMGMessage(handlerNum, result);
                NMGUnityPlayer.sendMessage(message);
            }
        });
    }

    /**
     * 게임에서 권한 부여한 채널 끊기.
     *
     * @param {int} channelCode Channel code to disconnect.
     * @param {int} handlerNum Callback request number.
     */
    public static void nmg_session_disconnectFromChannel(int channelCode, final int handlerNum) {
        Log.i(TAG, "nmg_session_disconnectFromChannel (channelCode: " + channelCode + ")");

        if (handlerNum == 0) {
            Session.getInstance().disconnectFromChannel(getChannelName(channelCode), null);
            return;
        }

        Session.getInstance().disconnectFromChannel(getChannelName(channelCode), new Session.DisconnectFromChannelListener() {
            @Override
            public void onDisconnect(Result result) {
                NMGMessage message = new NMGMessage(handlerNum, result);
                NMGUnityPlayer.sendMessage(message);
            }
        });
    }

    /**
     * OTP 발행 요청.
     *
     * @param {int} handlerNum Callback request number.
     */
    public static void nmg_session_issueOTP(final int handlerNum) {
        Log.i(TAG, "nmg_session_issueOTP");

        if (handlerNum == 0) {
            Session.getInstance().issueOTP(null);
            return;
        }

        Session.getInstance().issueOTP(new Session.IssueOTPListener() {
            /**
             * OTP 발행 요청 리스너.
             *
             * @param {Result} result OTP 발행 요청 결과
             * @param {String} otp 발행된 OTP.
             * @param {List<OTPAuthenticationHistory>} otpAuthenticationHistoryList OTP 발행 정보들을 List로 제공.
             */
            @Override
            public void onIssue(Result result, String otp, List<Session.OTPAuthenticationHistory> otpAuthenticationHistoryList) {
                NMGMessage message = new NMGMessage(handlerNum, result);
                message.put("otp", otp);

                List<Map<String, Object>> otpAuthenticationHistoryMapList = null;
                if (otpAuthenticationHistoryList != null) {
                    otpAuthenticationHistoryMapList = new ArrayList<>();
                    for (Session.OTPAuthenticationHistory history : otpAuthenticationHistoryList) {
                        Map<String, Object> historyMap = new HashMap<>();
                        historyMap.put("gameCode", history.getGameCode());
                        historyMap.put("playerId", history.getPlayerID());
                        historyMap.put("creationDate", history.getCreationDate());

                        otpAuthenticationHistoryMapList.add(historyMap);
                    }
                }
                message.put("otpAuthenticationHistoryList", otpAuthenticationHistoryMapList);

                NMGUnityPlayer.sendMessage(message);
            }
        });
    }

    /**
     * OTP 정보를 가져오기.
     *
     * @param {String} otp OTP to verify.
     * @param {int} handlerNum Callback request number.
     */
    public static void nmg_session_requestOTPInfo(final String otp, final int handlerNum) {
        Log.i(TAG, "nmg_session_requestOTPInfo");

        if (handlerNum == 0) {
            Session.getInstance().requestOTPInfo(otp, null);
            return;
        }

        Session.getInstance().requestOTPInfo(otp, new Session.RequestOTPInfoListener() {
            /**
             * OTP 정보 요청 결과에 대한 리스너.
             *
             * @param {Result} result OTP 정보 요청 결과
             * @param {OTPInfo} otpInfo OTP 발행 정보.
             * @param {RestrictOTPInput} restrictOTPInput OTP 입력 가능 횟수와 재입력 가능 시간 정보.
             */
            @Override
            public void onReceived(Result result, Session.OTPInfo otpInfo, Session.RestrictOTPInput restrictOTPInput) {
                NMGMessage message = new NMGMessage(handlerNum, result);

                Map<String, Object> otpInfoMap = null;
                if (otpInfo != null) {
                    otpInfoMap = new HashMap<>();
                    otpInfoMap.put("otp", otpInfo.getOTP());
                    otpInfoMap.put("playerId", otpInfo.getPlayerID());
                    otpInfoMap.put("region", otpInfo.getRegion());

                    List<Session.OTPAuthenticationHistory> otpAuthenticationHistoryList = otpInfo.getOTPAuthenticationHistoryList();
                    List<Map<String, Object>> otpAuthenticationHistoryMapList = null;
                    if (otpAuthenticationHistoryList != null) {
                        otpAuthenticationHistoryMapList = new ArrayList<>();
                        for (Session.OTPAuthenticationHistory history : otpAuthenticationHistoryList) {
                            Map<String, Object> historyMap = new HashMap<>();
                            historyMap.put("gameCode", history.getGameCode());
                            historyMap.put("playerId", history.getPlayerID());
                            historyMap.put("creationDate", history.getCreationDate());

                            otpAuthenticationHistoryMapList.add(historyMap);
                        }
                    }
                    otpInfoMap.put("otpAuthenticationHistoryList", otpAuthenticationHistoryMapList);
                }
                message.put("otpInfo", otpInfoMap);

                Map<String, Object> restrictOTPInputMap = null;
                if (restrictOTPInput != null) {
                    restrictOTPInputMap = new HashMap<>();
                    restrictOTPInputMap.put("failCount", restrictOTPInput.getFailCount());
                    restrictOTPInputMap.put("retryDateTime", restrictOTPInput.getRetryDateTime());
                }
                message.put("restrictOTPInput", restrictOTPInputMap);

                NMGUnityPlayer.sendMessage(message);
            }
        });
    }

    /**
     * OTP로 플레이어 아이디 가져오기.
     *
     * @param {String} otp OTP to verify.
     * @param {int} handlerNum Callback request number.
     */
    public static void nmg_session_copyPlayerIdWithOTP(final String otp, final int handlerNum) {
        Log.i(TAG, "nmg_session_copyPlayerIdWithOTP");

        if (handlerNum == 0) {
            Session.getInstance().copyPlayerIDWithOTP(otp, null);
            return;
        }

        Session.getInstance().copyPlayerIDWithOTP(otp, new Session.CopyPlayerIDWithOTPListener() {
            /**
             * OTP를 통해 PlayerID 를 복사하는 기능에 대한 콜백 리스너.
             *
             * @param {Result} result OTP 문자열 검증 결과.
             * @param {RestrictOTPInput} restrictOTPInput OTP 입력 가능 횟수와 재입력 가능 시간 정보.
             */
            @Override
            public void onCopy(Result result, Session.RestrictOTPInput restrictOTPInput) {
                NMGMessage message = new NMGMessage(handlerNum, result);

                Map<String, Object> restrictOTPInputMap = null;
                if (restrictOTPInput != null) {
                    restrictOTPInputMap = new HashMap<>();
                    restrictOTPInputMap.put("failCount", restrictOTPInput.getFailCount());
                    restrictOTPInputMap.put("retryDateTime", restrictOTPInput.getRetryDateTime());
                }
                message.put("restrictOTPInput", restrictOTPInputMap);

                NMGUnityPlayer.sendMessage(message);
            }
        });
    }

    /**
     * 기존 세션을 초기화한다.
     */
    public static void nmg_session_resetSession() {
        Log.i(TAG, "nmg_session_resetSession");
        Session.getInstance().resetSession();
    }

    /**
     * 플레이어 ID 가져오기.
     *
     * @return {String} PlayerId.
     */
    public static String nmg_session_getPlayerId() {
        Log.i(TAG, "nmg_session_getPlayerId");
        return Session.getInstance().getPlayerID();
    }

    /**
     * 로그인시 함께 받은 gameToken 조회.
     *
     * @return {String} GameToken.
     */
    public static String nmg_session_getGameToken() {
        Log.i(TAG, "nmg_session_getGameToken");
        return Session.getInstance().getGameToken();
    }

    /**
     * Session 내부에 저장해둔 CipherData 값을 복호화 하는데 사용하는 정보(SecretKey, AESInitialVector)를 요청한다.
     *
     * @param cipherType 0: RC4_40, 1: AES_128_CBC.
     * @return  {String} JSON 문자열 (cipherTypeNum, secretKey, aesInitialVector), CipherData가 없는 경우 null 반환
     */
    public static String nmg_session_getCipherData(int cipherType) {
        Log.i(TAG, "nmg_session_getCipherData (cipherTypeNum: " + cipherType + ")");

        Cipher cipher = Session.getInstance().getCipherData(getCipherType(cipherType));

        if (cipher != null) {
            JSONObject json = new JSONObject();
            try {
                json.put("cipherTypeNum", cipherType);
                json.put("secretKey", cipher.getSecretKey());
                json.put("aesInitialVector", cipher.getAESInitialVector());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return json.toString();
        }

        return null;
    }

    /**
     * 채널 아이디 조회.
     *
     * @param {int} channelNumber 채널 번호.
     * @return {String} 채널의 id값.
     */
    public static String nmg_session_getChannelId(int channelNumber) {
        Log.i(TAG, "nmg_session_getChannelId (channelCode: " + channelNumber + ")");
        return Session.getInstance().getChannelID(getChannelName(channelNumber));
    }

    /**
     * 사용자의 현재 플레이 국가 코드 반환 (ISO 3166-1의 alpha-2 코드).
     *
     * @return {String} 국가 코드.
     */
    public static String nmg_session_getCountryCode() {
        Log.i(TAG, "nmg_session_getCountryCode");
        return Session.getInstance().getCountryCode();
    }

    /**
     * 유저가 합류한 국가 코드 반환 (ISO 3166-1의 alpha-2 코드).
     *
     * @return {String} 유저가 합류한 국가 코드.
     */
    public static String nmg_session_getJoinedCountryCode() {
        Log.i(TAG, "nmg_session_joinedCountryCode");
        return Session.getInstance().getJoinedCountryCode();
    }

    /**
     * 접속 유저 IP 조회.
     *
     * @return {String} 접속 유저의 IP 문자열.
     */
    public static String nmg_session_getIPAddress() {
        Log.i(TAG, "nmg_session_getIpAddress");
        return Session.getInstance().getIPAddress();
    }

    /**
     * 접속 유저의 지역 정보 조회.
     *
     * @return {String} 유저 지역 정보.
     */
    public static String nmg_session_getRegion() {
        Log.i(TAG, "nmg_session_getRegion");
        return Session.getInstance().getRegion();
    }

    /**
     * 월드 정보를 설정한다.
     *
     * @param  {String} worldId Server world id.
     */
    public static void nmg_session_setWorld(String worldId) {
        Log.i(TAG, "nmg_session_setWorld (worldId: " + worldId + ")");
        Session.getInstance().setWorld(worldId);
    }

    /**
     * 월드 정보를 조회한다.
     *
     * @return {String} Server world id.
     */
    public static String nmg_session_getWorld() {
        Log.i(TAG, "nmg_session_getWorld");
        return Session.getInstance().getWorld();
    }

    /**
     * 월드 정보를 삭제한다.
     */
    public static void nmg_session_removeWorld() {
        Log.i(TAG, "nmg_session_removeWorld");
        Session.getInstance().removeWorld();
    }

    /**
     * 인증서버에 채널 연결 정보를 조회한다.
     *
     * @return {String} 채널 연결 정보 문자열.
     */
    public static String nmg_session_getConnectedChannelsByAuthServer() {
        Log.i(TAG, "nmg_session_getConnectedChannelsByAuthServer");
        return Session.getInstance().getConnectedChannelsByAuthServer();
    }

    /**
     * 채널 코드를 통한 채널 명 반환.
     *
     * @param {int} channelCode 채널 코드.
     * @return {String} 채널명, 일치하는 채널이 없으면 null
     */
    private static String getChannelName(int channelCode) {
        String channelName = null;

        Iterator<String> iterator = ChannelManager.getInstance().getChannelKeys().iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            if (channelCode == Integer.parseInt(ChannelManager.getInstance().getChannel(key).getCode())) {
                channelName = key;
                break;
            }
        }

        return channelName;
    }

    /**
     * 채널 명을 통한 채널 코드 반환.
     *
     * @param {String} channelName 채널명.
     * @return {int} 채널코드
     */
    private static int getChannelCode(String channelName) {
        return Integer.parseInt(ChannelManager.getInstance().getChannel(channelName).getCode());
    }

    /**
     * 채널 접속 선택 타입 enum 변환
     */
    private static Session.ChannelConnectOptionType getChannelConnectOptionType(int value) {
        Session.ChannelConnectOptionType enumValue = Session.ChannelConnectOptionType.Cancel;
        switch (value) {
            case 0: enumValue = Session.ChannelConnectOptionType.Cancel; break;
            case 2: enumValue = Session.ChannelConnectOptionType.LoadChannelConnection; break;
            case 3: enumValue = Session.ChannelConnectOptionType.CreateChannelConnection; break;
            default: break;
        }
        return enumValue;
    }

    /**
     * Cipher 타입 enum 변환
     */
    private static CipherType getCipherType(int value) {
        CipherType enumValue = CipherType.RC4_40;
        switch (value) {
            case 0: enumValue = CipherType.RC4_40; break;
            case 1: enumValue = CipherType.AES_128_CBC; break;
            default: break;
        }
        return enumValue;
    }

}
