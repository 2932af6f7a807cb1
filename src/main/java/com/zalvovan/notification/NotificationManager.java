/*
 * Keeps a per-player local store of notifications in step with the server over the TCP session,
 * and answers count, read-marking and key-listing requests from other kits through transfer
 * messages. After sign-in it sends a request carrying the highest stored sequence. A matching
 * response (message type 2) or a pushed notice (type 3) is converted into NotificationDetails and
 * merged into NotificationDataManager, which replaces older copies and drops deleted items. Count
 * and key-listing requests share one validity check: the item must be unread, inside its start/end
 * window, and have a filter that matches the session's device info. The data manager is rebuilt on
 * init, on sign-in and on some session updates, because it is created for the current player ID.
 * The request sequence field ties each response to the latest request.
 */
package com.zalvovan.notification;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.zalvovan.Configuration;
import com.zalvovan.Notification.NotificationDetails;
import com.zalvovan.core.ActivityManager;
import com.zalvovan.core.ConfigurationImpl;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.core.TransferManager;
import com.zalvovan.core.nano.BasePacket;
import com.zalvovan.notification.nano.FilterValues;
import com.zalvovan.notification.nano.GetNotificationsReq;
import com.zalvovan.notification.nano.GetNotificationsRes;
import com.zalvovan.notification.nano.NotificationItem;
import com.zalvovan.notification.nano.NotificationNtf;
import com.zalvovan.notification.nano.User;
import com.zalvovan.plugin.ITCPSession;
import com.zalvovan.plugin.ITransfer;
import com.zalvovan.plugin.TCPSession;
import com.zalvovan.plugin.Transfer.TransferMessage;
import com.zalvovan.util.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Single shared instance that acts both as the TCP session plugin for its service code and as the
 * transfer endpoint that answers other kits.
 */
public class NotificationManager extends TCPSession implements ITCPSession, ITransfer {
    private static final String TAG = NotificationManager.class.getCanonicalName();
    private static final String VERSION = "1.0.0.4100";

    /**
     * Used as kit name, as TCP service code, and as the sender of every transfer reply.
     */
    private final String KIT_NAME = "notification";
    private final String NOTIFICATION_COUNT = "notification/count";
    private final String NOTIFICATION_READ = "notification/read";
    private final String NOTIFICATION_SERVICE_DATA_KEY_DETAILS = "notification/serviceDataKey/details";
    /**
     * The three actions handled in onReceived(TransferMessage); this array is sent back to the
     * caller when an unknown action arrives.
     */
    private final String[] actions = new String[] {
            NOTIFICATION_COUNT, NOTIFICATION_READ, NOTIFICATION_SERVICE_DATA_KEY_DETAILS
    };

    /**
     * A filter list containing this value accepts any device value for its key.
     */
    private final String ALL = "all";
    private final String NM_DISPLAY = "NMDisplay";
    private final String NM_LANGUAGE = "NMLanguage";
    private final String NM_DEFAULT_LANGUAGE = "NMDefaultLanguage";
    private final String ZH_CN = "zh_CN";
    private final String ZH_TW = "zh_TW";
    private final String UNDER_LINE = "_";
    /**
     * An NMDefaultLanguage list containing this value counts as having no default language.
     */
    private final String NONE = "NONE";

    private final String SERVICE_DATA_KEYS = "serviceDataKeys";

    /**
     * Replaced on every initNotificationManager call; all reads and writes of stored notifications
     * go through the current instance.
     */
    private NotificationDataManager notificationDataManager;
    /**
     * Sequence of the most recent outgoing request; a type 2 response with any other sequence is
     * dropped.
     */
    private long getNotification;
    /**
     * Starts at 0, so the first sequence handed out is 1; incrementAndGet keeps values unique
     * across threads.
     */
    private AtomicLong atomicLong = new AtomicLong();

    private NotificationManager() {
        initNotificationManager();
        Log.i(TAG, "[Plug-in Version] Notification : " + VERSION);
    }

    /**
     * Holder idiom: the instance is built on the first getInstance call, and JVM class
     * initialisation guarantees it is built once.
     */
    private static class NotificationManagerHolder {
        static final NotificationManager instance = new NotificationManager();
    }

    public static NotificationManager getInstance() {
        return NotificationManagerHolder.instance;
    }

    /**
     * Rebuilds the data manager for whatever player ID the session holds now, so later reads and
     * writes use that player's store; callers must call it again whenever the player may have
     * changed.
     */
    private void initNotificationManager() {
        SessionImpl session = SessionImpl.getInstance();
        String playerID = session.getPlayerID();
        Context context = ActivityManager.getInstance().getApplicationContext();
        notificationDataManager = new NotificationDataManager(context, playerID);
    }

    @Override
    public void onSessionSignInCompleted() {
        // Re-initialised before the request so that getLastSeq reads the signed-in player's store
        // rather than one created before sign-in.
        initNotificationManager();

        getNotificationReq();
    }

    @Override
    public String getKitName() {
        return KIT_NAME;
    }

    @Override
    public String getServiceCode() {
        return KIT_NAME;
    }

    @Override
    public void onCreatedSession() {
        // isNewVersion stores the current version when it differs, so the new-version log is sent
        // only once per version change.
        if(isNewVersion(ActivityManager.getInstance().getApplicationContext())) {
            NotificationLog.sendNewVersion("Notification", VERSION, ConfigurationImpl.getInstance().getGameCode());
        }
    }

    @Override
    public void onInitializedSession() {
        com.zalvovan.Log.v(TAG, "onInitializedSession");
        initNotificationManager();
    }

    @Override
    public void onSignedSession() {

    }

    @Override
    public void onUpdatedSession(int type) {
        com.zalvovan.Log.v(TAG, "onUpdatedSession : " + type);
        // Types 3 and 4 both fall through to re-initialisation; every other type is only logged.
        switch (type) {
            case 3:
                // no break
            case 4:
                initNotificationManager();
                break;
        }
    }

    @Override
    public void onDisconnected() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onConfigurationChanged(android.content.res.Configuration configuration) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    /**
     * Serialises into an array of exactly getSerializedSize bytes; if writeTo throws, the trace is
     * printed and the array is returned as it stands.
     */
    private byte[] convert(MessageNano messageNano) {
        byte[] result = new byte[messageNano.getSerializedSize()];
        CodedOutputByteBufferNano codedOutputByteBufferNano = CodedOutputByteBufferNano.newInstance(result);
        try {
            messageNano.writeTo(codedOutputByteBufferNano);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    private long getSequence() {
        return atomicLong.incrementAndGet();
    }

    /**
     * Builds a GetNotificationsReq holding the player, the game code and the last stored sequence,
     * then wraps it in a BasePacket with message type 1. The fresh packet sequence is saved in
     * getNotification before sending so onReceived can match the reply. The send result is only
     * logged; nothing retries on failure.
     */
    private void getNotificationReq() {
        getNotification = getSequence();
        com.zalvovan.Log.v(TAG, "getNotificationReq : " + getNotification);

        User user = new User();
        SessionImpl session = SessionImpl.getInstance();
        user.pid = session.getPlayerID();
        user.gameCode = Configuration.getGameCode();

        long lastSequence = notificationDataManager.getLastSeq();
        com.zalvovan.Log.v(TAG, "lastSequence : " + lastSequence);

        GetNotificationsReq notificationsReq = new GetNotificationsReq();
        notificationsReq.sequence = lastSequence;
        notificationsReq.user = user;

        BasePacket packet = new BasePacket();
        packet.serviceCode = KIT_NAME;
        packet.msgType = 1;
        packet.payload = convert(notificationsReq);
        packet.sequence = getNotification;

        boolean isSend = send(packet);
        com.zalvovan.Log.v(TAG, "isSend : " + isSend);
    }

    /**
     * Turns the protobuf filter map into plain lists. A null source gives an empty map, and keys
     * whose FilterValues or values array is null are left out. Arrays.asList yields a fixed-size
     * list, so code that later replaces a list must use put rather than add to it.
     */
    private Map<String, List<String>> convert(Map<String, FilterValues> src) {
        Map<String, List<String>> result = new HashMap<>();
        if (src == null) {
            return result;
        }
        for (String key : src.keySet()) {
            FilterValues filterValues = src.get(key);
            if (filterValues != null && filterValues.values != null) {
                result.put(key, Arrays.asList(filterValues.values));
            }
        }
        return result;
    }

    /**
     * The read flag always starts false; checkInvalidNotificationDetails later copies it from any
     * stored entry with the same service code and data key.
     */
    private NotificationDetails convert(NotificationItem notificationItem) {
        if (notificationItem == null) {
            return null;
        }
        NotificationDetails notificationDetails = new NotificationDetails();
        notificationDetails.sequence = notificationItem.sequence;
        notificationDetails.startDate = notificationItem.startDate;
        notificationDetails.endDate = notificationItem.endDate;
        notificationDetails.type = notificationItem.type;
        notificationDetails.serviceCode = notificationItem.serviceCode;
        notificationDetails.serviceDataKey = notificationItem.serviceDataKey;
        notificationDetails.filter = convert(notificationItem.filter);
        notificationDetails.extraData = notificationItem.extraData;
        notificationDetails.deleted = notificationItem.deleted;
        notificationDetails.read = false;

        return notificationDetails;
    }

    /**
     * Removes stored entries that match a deleted item on both service code and service data key,
     * ignoring case. Only the first stored match per deleted item is queued, and items with an
     * empty code or key on either side are skipped. Example: deleting ("Shop", "A1") removes a
     * stored ("shop", "a1").
     */
    private void deleteNotification(List<NotificationDetails> deleteList) {
        com.zalvovan.Log.v(TAG, "deleteNotification");
        if (deleteList == null || deleteList.size() == 0) {
            return;
        }
        List<NotificationDetails> deleteNotificationDetails = new ArrayList<>();
        List<NotificationDetails> notificationDetailsList = notificationDataManager.getAllNotificationDetails();
        if (notificationDetailsList == null || notificationDetailsList.size() == 0) {
            return;
        }

        for (NotificationDetails deleteNotifationDetails : deleteList) {
            String deleteServiceCode = deleteNotifationDetails.serviceCode;
            String deleteServiceDataKey = deleteNotifationDetails.serviceDataKey;
            if (TextUtils.isEmpty(deleteServiceCode) || TextUtils.isEmpty(deleteServiceDataKey)) {
                continue;
            }

            for (NotificationDetails notificationDetail : notificationDetailsList) {
                String serviceCode = notificationDetail.serviceCode;
                String serviceDataKey = notificationDetail.serviceDataKey;
                if (TextUtils.isEmpty(serviceCode) || TextUtils.isEmpty(serviceDataKey)) {
                    continue;
                }

                if (deleteServiceCode.equalsIgnoreCase(serviceCode)
                        && deleteServiceDataKey.equalsIgnoreCase(serviceDataKey)) {
                    com.zalvovan.Log.v(TAG, "deleteNotification found : " + notificationDetail);
                    deleteNotificationDetails.add(notificationDetail);
                    break;
                }
            }
        }

        notificationDataManager.deleteNotificationDetails(deleteNotificationDetails);
    }

    /**
     * Splits incoming items into live and deleted lists and tracks the highest sequence among all
     * of them, deleted ones included. Example: sequences 5, 9 (deleted) and 7 give lastSequence 9,
     * save 5 and 7, and send 9 to deleteNotification.
     */
    private void saveNotification(NotificationItem[] notifications) {
        if (notifications == null || notifications.length == 0) {
            com.zalvovan.Log.v(TAG, "notification is null or empty");
            return;
        }

        com.zalvovan.Log.v(TAG, "notifications.length : " + notifications.length);

        List<NotificationDetails> notificationDetailsList = new ArrayList<>();
        List<NotificationDetails> notificationDetailsDeletedList = new ArrayList<>();
        long lastSequence = 0;
        for (NotificationItem notificationItem : notifications) {
            NotificationDetails notificationDetails = convert(notificationItem);
            if (notificationDetails == null) {
                continue;
            }

            // The maximum is taken before the deleted check, so a deletion still advances the
            // stored sequence and is not asked for again by the next request.
            if (lastSequence < notificationDetails.sequence) {
                lastSequence = notificationDetails.sequence;
            }

            if (notificationDetails.deleted) {
                notificationDetailsDeletedList.add(notificationDetails);
                continue;
            }

            notificationDetailsList.add(notificationDetails);
        }


        int notificationDetailsListSize = notificationDetailsList.size();
        int notificationDetailsDeletedListSize = notificationDetailsDeletedList.size();

        com.zalvovan.Log.v(TAG, "notificationDetailsListSize : " + notificationDetailsListSize);
        com.zalvovan.Log.v(TAG, "notificationDetailsDeletedListSize : " + notificationDetailsDeletedListSize);

        if (notificationDetailsListSize > 0) {
            // Runs before saving so that stored copies with the same code and key are removed and
            // their read flag carried over; without it a re-sent item would be stored twice and
            // show as unread again.
            checkInvalidNotificationDetails(notificationDetailsList);
            notificationDataManager.saveNotificationDetails(notificationDetailsList);
        }

        if (notificationDetailsDeletedListSize > 0) {
            deleteNotification(notificationDetailsDeletedList);
        }

        // Zero means no item was converted, so the stored sequence stays as it was.
        if (lastSequence > 0) {
            notificationDataManager.saveNotificationLastSequence(lastSequence);
        }
    }

    /**
     * For each incoming item, finds the first stored entry with the same service code and data key
     * (ignoring case), copies its read flag onto the incoming item, and queues the stored one for
     * deletion. The caller saves the incoming list afterwards, so the net effect replaces old
     * entries while keeping their read state.
     */
    private void checkInvalidNotificationDetails(List<NotificationDetails> notificationDetailsList) {
        List<NotificationDetails> notificationDetailsList2 = notificationDataManager.getAllNotificationDetails();
        if (notificationDetailsList2.size() == 0) {
            return;
        }

        List<NotificationDetails> deleteList = new ArrayList<>();
        for (NotificationDetails notificationDetails : notificationDetailsList) {
            String serviceCode = notificationDetails.serviceCode;
            String serviceDataKey = notificationDetails.serviceDataKey;
            if (TextUtils.isEmpty(serviceCode) || TextUtils.isEmpty(serviceDataKey)) {
                continue;
            }
            for (NotificationDetails notificationDetails2 : notificationDetailsList2) {
                String serviceCode2 = notificationDetails2.serviceCode;
                String serviceDataKey2 = notificationDetails2.serviceDataKey;
                if (TextUtils.isEmpty(serviceCode) || TextUtils.isEmpty(serviceDataKey)) {
                    continue;
                }

                if (serviceCode.equalsIgnoreCase(serviceCode2)
                        && serviceDataKey.equalsIgnoreCase(serviceDataKey2)) {
                    notificationDetails.read = notificationDetails2.read;
                    deleteList.add(notificationDetails2);
                    break;
                }
            }
        }

        if (deleteList.size() > 0) {
            notificationDataManager.deleteNotificationDetails(deleteList);
        }

    }

    /**
     * Type 2 is the answer to getNotificationReq: it is checked against the request sequence and
     * the error code, saved, and then expired entries are purged. Type 3 is a pushed notice: it is
     * saved with no sequence check and no purge. Other types are only logged, and payload parse
     * failures only print a trace.
     */
    @Override
    public void onReceived(BasePacket packet) {
        com.zalvovan.Log.v(TAG, "onReceived");
        NotificationItem[] notificationItems = null;
        try {
            switch (packet.msgType) {
                case 2 : {
                    com.zalvovan.Log.v(TAG, "GET_NOTIFICATION_RES");
                    if (getNotification != packet.sequence) {
                        com.zalvovan.Log.e(TAG, "sequence not match");
                        return;
                    }

                    GetNotificationsRes getNotificationsRes = GetNotificationsRes.parseFrom(packet.payload);
                    int errorCode = getNotificationsRes.errorCode;
                    String errorMessage = getNotificationsRes.errorMessage;
                    com.zalvovan.Log.v(TAG, "errorCode : " + errorCode);
                    com.zalvovan.Log.v(TAG, "errorMessage : " + errorMessage);
                    // A non-zero error code drops the whole response, so neither the stored items
                    // nor the last sequence change.
                    if (errorCode != 0) {
                        com.zalvovan.Log.e(TAG, "errorCode : " + errorCode);
                        return;
                    }

                    notificationItems = getNotificationsRes.notification;

                    saveNotification(notificationItems);

                    int deleteSize = deleteInvalidNotificationDetails();
                    com.zalvovan.Log.v(TAG, "Invalid notification deleted : " + deleteSize);

                    break;
                }
                case 3 : {
                    com.zalvovan.Log.v(TAG, "NOTIFICATION_NTF");

                    NotificationNtf notificationNtf = NotificationNtf.parseFrom(packet.payload);
                    notificationItems = notificationNtf.notification;

                    saveNotification(notificationItems);

                    break;
                }
                default:
                    com.zalvovan.Log.e(TAG, "//TODO : parse :" + packet.msgType);
                    break;
            }

        } catch (InvalidProtocolBufferNanoException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns every stored entry for the player with no read, time or filter check; the count and
     * key queries use getValidNotificationDetailsList instead.
     */
    public List<NotificationDetails> getNotificationDetailsList() {
        return notificationDataManager.getAllNotificationDetails();
    }

    /**
     * Normalises the NMLanguage filter list so it can be compared with the device language
     * produced by convertDeviceInfoNMLanguage. zh_CN and zh_TW keep their regional form in fixed
     * case, values with an underscore shrink to their lowercased prefix, other values are
     * lowercased, and empty values are dropped. Example: ["EN_us", "ZH_tw", "Fr", ""] becomes
     * ["en", "zh_TW", "fr"]. The new list is put back into the same map.
     */
    private void convertFilterNMLanguage(Map<String, List<String>> srcFilter) {
        if (srcFilter == null || srcFilter.size() == 0) {
            return;
        }

        if (!srcFilter.containsKey(NM_LANGUAGE)) {
            return;
        }

        List<String> languageList = srcFilter.get(NM_LANGUAGE);
        List<String> resultLanguageList = new ArrayList<>();
        for (String language : languageList) {
            if (TextUtils.isEmpty(language)) {
                continue;
            }

            if (language.equalsIgnoreCase(ZH_CN)) {
                resultLanguageList.add(ZH_CN);
                continue;
            }

            if (language.equalsIgnoreCase(ZH_TW)) {
                resultLanguageList.add(ZH_TW);
                continue;
            }

            // A value that starts with the underscore, such as "_x", splits into an empty first
            // part and is dropped.
            if (language.contains(UNDER_LINE)) {
                String[] split = language.split(UNDER_LINE);
                if (split.length > 0) {
                    String languageCode = split[0];
                    if (!TextUtils.isEmpty(languageCode)) {
                        resultLanguageList.add(languageCode.toLowerCase(Locale.US));
                    }
                }
                continue;
            }

            resultLanguageList.add(language.toLowerCase(Locale.US));
        }
        srcFilter.put(NM_LANGUAGE, resultLanguageList);
    }

    /**
     * Applies the same shortening to the single device language in place, in the map returned by
     * the session. Unlike the filter version, a value without an underscore is left exactly as it
     * is, not lowercased. Example: "en_US" becomes "en", "zh_tw" and "EN" are left unchanged.
     */
    private void convertDeviceInfoNMLanguage(Map<String, String> srcDeviceInfo) {
        if (srcDeviceInfo == null || srcDeviceInfo.size() == 0) {
            return;
        }

        if (!srcDeviceInfo.containsKey(NM_LANGUAGE)) {
            return;
        }

        String language = srcDeviceInfo.get(NM_LANGUAGE);
        if (TextUtils.isEmpty(language)) {
            return;
        }

        if (language.equalsIgnoreCase(ZH_CN) || language.equalsIgnoreCase(ZH_TW)) {
            return;
        }

        if (language.contains(UNDER_LINE)) {
            String[] split = language.split(UNDER_LINE);
            if (split.length > 0) {
                String languageCode = split[0];
                if (!TextUtils.isEmpty(languageCode)) {
                    srcDeviceInfo.put(NM_LANGUAGE, languageCode.toLowerCase(Locale.US));
                }
            }
        }
    }

    /**
     * Returns true when the filter has no NMDisplay key. Otherwise an empty list fails, "N" fails
     * even if "Y" is also present, "Y" passes, and any other value fails. Example: ["Y", "N"]
     * returns false and ["y"] returns false because the comparison is case-sensitive.
     */
    private boolean checkNMDisplay(Map<String, List<String>> srcFilter) {
        if (!srcFilter.containsKey(NM_DISPLAY)) {
            return true;
        }

        List<String> valueList = srcFilter.get(NM_DISPLAY);
        if (valueList == null || valueList.size() == 0) {
            com.zalvovan.Log.v(TAG, "Invalid notification : reason(NMDisplay is null or empty)");
            return false;
        }

        if (valueList.contains("N")){
            com.zalvovan.Log.v(TAG, "Invalid notification : reason(NMDisplay contains 'N')");
            return false;
        }

        if (valueList.contains("Y")) {
            return true;
        }

        com.zalvovan.Log.v(TAG, "Invalid notification : reason(NMDisplay contains unknown values) : " + valueList);
        return false;
    }

    /**
     * Picks the stored items for the service code that should count as new. In order: read items
     * are skipped, items outside their time window are skipped, items with no filter pass, items
     * are rejected when device info is missing, NMDisplay must pass, and then every filter key
     * must be satisfied. A key is satisfied when its list is empty, contains "all", is
     * NMDefaultLanguage or NMDisplay, or is NMLanguage while a default language is set. Any other
     * key needs the device value for that key to appear in its list.
     */
    private List<NotificationDetails> getValidNotificationDetailsList(String serviceCode) {
        com.zalvovan.Log.v(TAG, "getValidNotificationDetailsList : " + serviceCode);
        List<NotificationDetails> resultList = new ArrayList<>();

        List<NotificationDetails> notificationDetailsList = notificationDataManager.getNotificationDetails(serviceCode);
        if (notificationDetailsList == null || notificationDetailsList.size() == 0) {
            com.zalvovan.Log.v(TAG, "notificationDetailsList is null or empty");
            return resultList;
        }

        SessionImpl session = SessionImpl.getInstance();
        Map<String, String> deviceInfo = session.getZalvovanSDeviceInfo();
        convertDeviceInfoNMLanguage(deviceInfo);

        com.zalvovan.Log.v(TAG, "deviceInfo : " + deviceInfo);

        for (NotificationDetails notificationDetails : notificationDetailsList) {

            if (notificationDetails.read) {
                com.zalvovan.Log.v(TAG, "already read. pass...");
                continue;
            }

            // Dates are compared in seconds, and both bounds count as inside. Example: startDate
            // 100 and endDate 200 accept now values from 100 through 200.
            long now = System.currentTimeMillis() / 1000;
            long startDate = notificationDetails.startDate;
            long endDate = notificationDetails.endDate;
            if (startDate > now || now > endDate) {
                com.zalvovan.Log.d(TAG, "Invalid notification : reason(time)");
                continue;
            }

            Map<String, List<String>> filter = notificationDetails.filter;
            if (filter == null || filter.size() == 0) {
                com.zalvovan.Log.v(TAG, "filter is null or empty. validFilter : " + notificationDetails);
                resultList.add(notificationDetails);
                continue;
            }

            if (deviceInfo == null || deviceInfo.size() == 0) {
                com.zalvovan.Log.v(TAG, "Invalid notification : reason(deviceInfo is null or empty)");
                continue;
            }

            if (!checkNMDisplay(filter)) {
                continue;
            }

            // This is a live view of the map's keys; convertFilterNMLanguage only replaces the
            // value of an existing key, so the key set seen by the loop below does not change.
            Set<String> keySet = filter.keySet();
            boolean isSetDefaultLanguage = false;
            if (filter.containsKey(NM_DEFAULT_LANGUAGE)) {
                List<String> valueList = filter.get(NM_DEFAULT_LANGUAGE);
                // A default language counts as set only when the list is non-empty and does not
                // contain "NONE". In that case the NMLanguage key is accepted whatever the device
                // language is, and its list is not normalised.
                if (valueList != null && valueList.size() > 0 && !valueList.contains(NONE)) {
                    isSetDefaultLanguage = true;
                }
            }

            if (!isSetDefaultLanguage) {
                // Example: a filter of ["EN_GB"] becomes ["en"], which matches a device value
                // "en_US" already reduced to "en".
                convertFilterNMLanguage(filter);
            }

            boolean isValidFilter = true;
            StringBuilder log = new StringBuilder();
            log.append(notificationDetails).append("\n");
            for (String key : keySet) {
                List<String> valueList = filter.get(key);
                if (valueList == null || valueList.size() == 0) {
                    log.append("filter valueList is null or empty. skip..").append("\n");
                    continue;
                }

                if (valueList.contains(ALL)) {
                    log.append(key).append(" contains '").append(ALL).append("'. ok..").append("\n");
                    continue;
                }

                // Key names are compared here ignoring case, but the device lookup below uses the
                // key exactly as written.
                if (key.equalsIgnoreCase(NM_DEFAULT_LANGUAGE)) {
                    continue;
                }

                if (key.equalsIgnoreCase(NM_DISPLAY)) {
                    continue;
                }

                if (key.equalsIgnoreCase(NM_LANGUAGE) && isSetDefaultLanguage) {
                    log.append("NMDefaultLanguage value was set. ok..").append("\n");
                    continue;
                }

                String deviceValue = deviceInfo.get(key);
                if (TextUtils.isEmpty(deviceValue)) {
                    log.append("Invalid notification : reason(deviceValue not found : ").append(key).append(")");
                    isValidFilter = false;
                    break;
                }

                // List.contains uses equals, so the match is case-sensitive: a filter value "kr"
                // does not match a device value "KR".
                if (!valueList.contains(deviceValue)) {
                    log.append("Invalid notification : reason(filter) : ").append("'").append(deviceValue).append("' is not included in ").append(valueList).append("\n");
                    isValidFilter = false;
                    break;
                }

                log.append("'").append(deviceValue).append("' is included in ").append(valueList).append(". ok..").append("\n");
            }

            if (isValidFilter) {
                resultList.add(notificationDetails);
            }
            // The whole decision trace for this item is written as one debug log entry.
            log.append("\nValidation result : '").append(isValidFilter);
            com.zalvovan.Log.d(TAG, log.toString());
        }
        return resultList;
    }

    /**
     * Counts only items that pass getValidNotificationDetailsList; a null service code is handed
     * to the data manager unchanged.
     */
    public int getNewNotificationCount(String serviceCode) {
        List<NotificationDetails> validNotificationDetailsList = getValidNotificationDetailsList(serviceCode);
        return validNotificationDetailsList.size();
    }

    /**
     * Deletes each stored entry whose endDate is already past, one call per entry, and returns how
     * many were removed. Entries that have not yet started are kept, because only the end date is
     * checked. Returns 0 when the store is empty.
     */
    public int deleteInvalidNotificationDetails() {
        List<NotificationDetails> notificationDetailsList = notificationDataManager.getAllNotificationDetails();
        if (notificationDetailsList == null || notificationDetailsList.size() <= 0) {
            return 0;
        }

        int deleteCount = 0;
        for (NotificationDetails notificationDetails : notificationDetailsList) {
            long now = Utils.getCurrentTimeMillis() / 1000;
            if (now > notificationDetails.endDate) {
                com.zalvovan.Log.v(TAG, "deleted. because of time is over : " + notificationDetails.sequence);
                notificationDataManager.deleteNotificationDetails(notificationDetails);
                ++deleteCount;
            }
        }
        return deleteCount;
    }


    /**
     * A null message, or one with an empty sender, receiver or action, is logged and gets no
     * reply. Every handled action accepts only type 0 and answers anything else with result code
     * 4. An unknown action is answered with result code 5 and the supported actions. Each reply
     * goes to the original sender with the same requestCode.
     */
    @Override
    public void onReceived(TransferMessage transferMessage) {
        com.zalvovan.Log.v(TAG, "onReceived :" + transferMessage);

        if (transferMessage == null) {
            com.zalvovan.Log.e(TAG, "message is null");
            return;
        }

        String sender = transferMessage.sender;
        if (TextUtils.isEmpty(sender)) {
            com.zalvovan.Log.e(TAG, "sender is null or empty");
            return;
        }

        String receiver = transferMessage.receiver;
        if (TextUtils.isEmpty(receiver)) {
            com.zalvovan.Log.e(TAG, "receiver is null or empty");
            return;
        }

        String action = transferMessage.action;
        if (TextUtils.isEmpty(action)) {
            com.zalvovan.Log.e(TAG, "action is null or empty");
            return;
        }

        switch (action) {
            case NOTIFICATION_COUNT : {
                com.zalvovan.Log.v(TAG, NOTIFICATION_COUNT);

                if (transferMessage.type != 0) {
                    String log = "message.type is not request : " + transferMessage.type;
                    com.zalvovan.Log.e(TAG, log);
                    sendNotificationFail(NOTIFICATION_COUNT, sender, transferMessage.requestCode, 4, null);
                    return;
                }

                // The count action does not require a service code; null is passed on to
                // getNewNotificationCount.
                Bundle requestParams = transferMessage.requestParams;
                String serviceCode = null;
                if (requestParams != null) {
                    serviceCode = requestParams.getString("serviceCode");
                }
                int newNotificationCount = getNewNotificationCount(serviceCode);

                com.zalvovan.Log.v(TAG, "newCount : " + newNotificationCount);

                sendNotificationCountSuccess(sender, transferMessage.requestCode, newNotificationCount);

                break;
            }
            case NOTIFICATION_READ : {
                com.zalvovan.Log.v(TAG, NOTIFICATION_READ);

                if (transferMessage.type != 0) {
                    String log = "message.type is not request : " + transferMessage.type;
                    com.zalvovan.Log.e(TAG, log);
                    sendNotificationFail(NOTIFICATION_READ, sender, transferMessage.requestCode, 4, null);
                    return;
                }

                Bundle requestParams = transferMessage.requestParams;
                String serviceCode = null;
                if (requestParams != null) {
                    serviceCode = requestParams.getString("serviceCode");
                }
                // Read marking needs a service code; without one the caller gets result code 6
                // with a reason string.
                if (TextUtils.isEmpty(serviceCode)) {
                    Bundle bundle = new Bundle();
                    bundle.putString("reason", "serviceCode is null or empty");
                    sendNotificationFail(NOTIFICATION_READ, sender, transferMessage.requestCode, 6, bundle);
                    return;
                }

                com.zalvovan.Log.v(TAG, "serviceCode : " + serviceCode);

                // requestParams cannot be null here, because a non-empty serviceCode was read from
                // it.
                ArrayList<String> serviceDataKeyList = requestParams.getStringArrayList(SERVICE_DATA_KEYS);
                com.zalvovan.Log.v(TAG, "serviceDataKeyList : " + serviceDataKeyList);

                // The boolean result is ignored, so a success reply is sent even when no keys were
                // given or none matched.
                updateReadNotification(serviceCode, serviceDataKeyList);

                sendNotificationReadSuccess(sender, transferMessage.requestCode);

                break;
            }
            case NOTIFICATION_SERVICE_DATA_KEY_DETAILS : {
                com.zalvovan.Log.v(TAG, NOTIFICATION_SERVICE_DATA_KEY_DETAILS);

                if (transferMessage.type != 0) {
                    String log = "message.type is not request : " + transferMessage.type;
                    com.zalvovan.Log.e(TAG, log);
                    sendNotificationFail(NOTIFICATION_SERVICE_DATA_KEY_DETAILS, sender, transferMessage.requestCode, 4, null);
                    return;
                }

                Bundle requestParams = transferMessage.requestParams;
                String serviceCode = null;
                if (requestParams != null) {
                    serviceCode = requestParams.getString("serviceCode");
                }

                com.zalvovan.Log.v(TAG, "serviceCode : " + serviceCode);

                if (TextUtils.isEmpty(serviceCode)) {
                    Bundle bundle = new Bundle();
                    bundle.putString("reason", "serviceCode is null or empty");
                    sendNotificationFail(NOTIFICATION_SERVICE_DATA_KEY_DETAILS, sender, transferMessage.requestCode, 6, bundle);
                    return;
                }

                // Uses the same validity rules as the count action, so the listed keys line up
                // with the reported count, apart from items whose key is empty.
                List<NotificationDetails> notificationDetailsList = getValidNotificationDetailsList(serviceCode);

                ArrayList<String> serviceDataKeyList = new ArrayList<>();
                for (NotificationDetails notificationDetails : notificationDetailsList) {
                    String serviceDataKey = notificationDetails.serviceDataKey;
                    if (TextUtils.isEmpty(serviceDataKey)) {
                        continue;
                    }
                    serviceDataKeyList.add(serviceDataKey);
                }
                Bundle result = new Bundle();
                result.putStringArrayList(SERVICE_DATA_KEYS, serviceDataKeyList);

                sendNotificationLastServiceDataKeySuccess(sender, transferMessage.requestCode, result);

                break;
            }
            default: {
                com.zalvovan.Log.w(TAG, "wrong action");
                Bundle result = new Bundle();
                result.putStringArray("actions", actions);
                sendNotificationFail(action, sender, transferMessage.requestCode, 5, result);
                return;
            }
        }
    }

    /**
     * Marks every stored item of the service code whose data key equals one of the given keys,
     * ignoring case, and saves each changed item on its own. Returns false for an empty code or
     * key list, and true otherwise, including when nothing matched.
     */
    private boolean updateReadNotification(String serviceCode, ArrayList<String> serviceDataKeyList) {
        if (TextUtils.isEmpty(serviceCode)) {
            com.zalvovan.Log.v(TAG, "serviceCode is null or empty");
            return false;
        }

        if (serviceDataKeyList == null || serviceDataKeyList.size() == 0) {
            com.zalvovan.Log.v(TAG, "serviceDataKeyList is null or empty");
            return false;
        }

        List<NotificationDetails> notificationDetailsList = notificationDataManager.getNotificationDetails(serviceCode);

        if (notificationDetailsList == null || notificationDetailsList.size() == 0) {
            com.zalvovan.Log.v(TAG, "notificationDetailsList is null or empty");
            return true;
        }

        for (NotificationDetails notificationDetails : notificationDetailsList) {
            String serviceDataKey = notificationDetails.serviceDataKey;
            if (TextUtils.isEmpty(serviceDataKey)) {
                continue;
            }
            for (String srcServiceDataKey : serviceDataKeyList) {
                if (serviceDataKey.equalsIgnoreCase(srcServiceDataKey)) {
                    notificationDetails.read = true;
                    notificationDataManager.saveNotificationDetails(notificationDetails);
                    break;
                }
            }
        }
        return true;
    }

    /**
     * Success reply for a count request: type 1, result code 0 and the count under "count". The
     * caller pairs it with its request by the echoed requestCode.
     */
    private void sendNotificationCountSuccess(String receiver, int requestCode, int newCount) {
        TransferMessage message = new TransferMessage();
        message.sender = KIT_NAME;
        message.receiver = receiver;
        message.action = NOTIFICATION_COUNT;
        message.requestCode = requestCode;
        message.type = 1;
        message.resultCode = 0;

        Bundle bundle = new Bundle();
        bundle.putInt("count", newCount);

        message.resultData = bundle;

        TransferManager.getInstance().send(message);
    }

    /**
     * Success reply for the key-listing request, carrying the bundle built in onReceived under the
     * serviceDataKeys entry.
     */
    private void sendNotificationLastServiceDataKeySuccess(String receiver, int requestCode, Bundle result) {
        TransferMessage message = new TransferMessage();
        message.sender = KIT_NAME;
        message.receiver = receiver;
        message.action = NOTIFICATION_SERVICE_DATA_KEY_DETAILS;
        message.requestCode = requestCode;
        message.type = 1;
        message.resultCode = 0;

        message.resultData = result;

        TransferManager.getInstance().send(message);
    }

    /**
     * Success reply for read marking; it carries no result data.
     */
    private void sendNotificationReadSuccess(String receiver, int requestCode) {
        TransferMessage message = new TransferMessage();
        message.sender = KIT_NAME;
        message.receiver = receiver;
        message.action = NOTIFICATION_READ;
        message.requestCode = requestCode;
        message.type = 1;
        message.resultCode = 0;

        TransferManager.getInstance().send(message);
    }

    /**
     * Failure reply for any action. The resultCode is passed through from the caller, and
     * resultData may be null.
     */
    private void sendNotificationFail(String action, String receiver, int requestCode, int resultCode, Bundle resultData) {
        TransferMessage message = new TransferMessage();
        message.sender = KIT_NAME;
        message.receiver = receiver;
        message.action = action;
        message.requestCode = requestCode;
        message.type = 1;
        message.resultCode = resultCode;
        message.resultData = resultData;

        TransferManager.getInstance().send(message);
    }

    /**
     * Compares the version stored for the app with this class's VERSION; when they differ it
     * stores VERSION, so the next call returns false until the version changes again.
     */
    boolean isNewVersion(Context mAppContext) {
        boolean isNewVersion = NotificationVersionDataManager.getVersion(mAppContext).equals(VERSION) ? false : true;
        if (isNewVersion) {
            NotificationVersionDataManager.setVersion(mAppContext, VERSION);
        }
        return isNewVersion;
    }
}
