package com.zalvovan.talk;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import com.zalvovan.ChannelTalk;
import com.zalvovan.Configuration;
import com.zalvovan.Log;
import com.zalvovan.Result;
import com.zalvovan.Talk;
import com.zalvovan.TalkAppSupport;
import com.zalvovan.TalkConfiguration;
import com.zalvovan.TalkContent;
import com.zalvovan.TalkSession;
import com.zalvovan.WorldTalk;
import com.zalvovan.core.ActivityManager;
import com.zalvovan.core.ConfigurationImpl;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.plugin.ITCPSession;
import com.zalvovan.plugin.TCPSession;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TalkManager extends TCPSession implements ITCPSession {

    private String TAG = TalkManager.class.getCanonicalName();

    private TalkDataHelper talkDataHelper;
    private TalkMessageHelper talkMessageHelper;

    private final TalkResponse talkResponse = new TalkResponse();

    private Map<Long, TalkProtoRequestInfo> requestInfoMap = new ConcurrentHashMap<>();

    private interface TalkClassType {
        int TalkSession = 0;
        int WorldTalk = 1;
        int ChannelTalk = 2;
        int Talk = 3;
        int TalkConfiguration = 4;
        int TalkContent = 5;
        int TalkAppSupport = 6;
    }

    private class TalkProtoRequestInfo {
        long sequence = 0;
        int classType = 0;
        int actionNumber = 0;
        long timestamp = 0;
        Map<String, Object> params = new HashMap<>();

        TalkProtoRequestInfo() {}

        TalkProtoRequestInfo(long sequence, int classType, int actionNumber, long timestamp, Map<String, Object> params) {
            this.sequence = sequence;
            this.classType = classType;
            this.actionNumber = actionNumber;
            this.timestamp = timestamp;
            this.params = params;
        }

        public long getSequence() {
            return sequence;
        }

        public void setSequence(long sequence) {
            this.sequence = sequence;
        }

        public int getClassType() {
            return classType;
        }

        public void setClassType(int classType) {
            this.classType = classType;
        }

        public int getActionNumber() {
            return actionNumber;
        }

        public void setActionNumber(int actionNumber) {
            this.actionNumber = actionNumber;
        }

        public long getTimestamp() {
            return timestamp;
        }

        public void setTimestamp(long timestamp) {
            this.timestamp = timestamp;
        }

        public Map<String, Object> getParams() {
            return params;
        }

        public void setParams(Map<String, Object> params) {
            this.params = params;
        }

        @Override
        public String toString() {
            return "TalkProtoRequestInfo{" +
                    "sequence=" + sequence +
                    ", classType=" + classType +
                    ", actionNumber=" + actionNumber +
                    ", timestamp=" + timestamp +
                    ", params=" + params +
                    '}';
        }
    }

    private Timer requestTimeOutTimer;

    private void insertRequestInfoMap(final int classType, final int actionNumber, final long sequence, Map<String, Object> params) {
        TalkProtoRequestInfo requestInfo = new TalkProtoRequestInfo(
                (int) sequence, classType, actionNumber, System.nanoTime(), params
        );
        requestInfoMap.put(sequence, requestInfo);

        if (!isTimeOutAction(classType, actionNumber)) {
            return;
        }

        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                Log.d(TAG, "insertRequestInfoMap TimerTask: " + sequence);

                TalkProtoRequestInfo tcpRequestInfo = requestInfoMap.remove(sequence);
                if (tcpRequestInfo != null) {
                    com.zalvovan.Result result = new com.zalvovan.Result(65540, "Talk Request TimeOut");

                    Map<String, Object> responseInfo = new HashMap<>();
                    responseInfo.put("result", result);
                    responseInfo.put("requestParams", tcpRequestInfo.getParams());
                    responseInfo.put("sequence", (int) sequence);

                    if (tcpRequestInfo.getClassType() == TalkClassType.ChannelTalk) {
                        talkResponse.responseChannelTalk(tcpRequestInfo.getActionNumber(), responseInfo);
                    } else if (tcpRequestInfo.getClassType() == TalkClassType.Talk) {
                        talkResponse.responseTalk(tcpRequestInfo.getActionNumber(), responseInfo);
                    } else if (tcpRequestInfo.getClassType() == TalkClassType.TalkAppSupport) {
                        talkResponse.responseTalkAppSupport(tcpRequestInfo.getActionNumber(), responseInfo);
                    }
                }
            }
        };
        requestTimeOutTimer.schedule(timerTask, Configuration.getHttpTimeOutSec()*1000);
    }

    private void initTimeOutTimer() {
        requestTimeOutTimer.cancel();
        requestTimeOutTimer.purge();
        requestTimeOutTimer = new Timer();
    }

    ///////////////////////////////////////////////
    // Listener
    ///////////////////////////////////////////////
    public boolean setWorldTalkListener(final WorldTalk.WorldTalkListener listener) {
        return talkResponse.setWorldTalkListener(listener);
    }

    public boolean removeWorldTalkListener() { return talkResponse.removeWorldTalkListener(); }

    public boolean setTalkListener(final Talk.TalkListener listener) {
        return talkResponse.setTalkListener(listener);
    }

    public boolean removeTalkListener() { return talkResponse.removeTalkListener(); }

    public boolean setTalkSessionListener(final TalkSession.TalkSessionListener listener) {
        return talkResponse.setTalkSessionListener(listener);
    }

    public boolean removeTalkSessionListener() { return talkResponse.removeTalkSessionListener(); }

    public boolean setChannelTalkListener(final ChannelTalk.ChannelTalkListener listener) {
        return talkResponse.setChannelTalkListener(listener);
    }

    public boolean removeChannelTalkListener() { return talkResponse.removeChannelTalkListener(); }

    public boolean setTalkConfigurationListener(final TalkConfiguration.TalkConfigurationListener listener) {
        return talkResponse.setTalkConfigurationListener(listener);
    }

    public boolean removeTalkConfigurationListener() { return talkResponse.removeTalkConfigurationListener(); }

    public boolean setTalkContentListener(final TalkContent.TalkContentListener listener) {
        return talkResponse.setTalkContentListener(listener);
    }

    public boolean removeTalkContentListener() { return talkResponse.removeTalkContentListener(); }

    public boolean setTalkAppSupportListener(final TalkAppSupport.TalkAppSupportListener listener) {
        return talkResponse.setTalkAppSupportListener(listener);
    }

    public boolean removeTalkAppSupportListener() { return talkResponse.removeTalkAppSupportListener(); }

    // Stores the current version and reports whether it differs from the stored one
    private boolean isNewVersion(Context context) {
        if (!TalkDataManager.getVersion(context).equals("2.2.1.4400.1")) {
            TalkDataManager.setVersion(context, "2.2.1.4400.1");
            return true;
        }
        return false;
    }

    ///////////////////////////////////////////////
    // Session Callback
    ///////////////////////////////////////////////
    @Override
    public void onCreatedSession() {
        Log.v(TAG, "onCreatedSession");

        Context context = ActivityManager.getInstance().getApplicationContext();
        talkDataHelper = new TalkDataHelper(context);
        talkMessageHelper = new TalkMessageHelper(context);
        setTalkMessageListener();

        requestTimeOutTimer = new Timer();

        if(isNewVersion(context)) {
            TalkLog.sendNewVersion("Talk", "2.2.1.4400.1", ConfigurationImpl.getInstance().getGameCode());
        }
    }

    @Override
    public void onInitializedSession() {
        Log.v(TAG,  "onInitializedSession");

        init();
    }

    @Override
    public void onSignedSession() {
        Log.v(TAG, "onSignedSession");

        getSpamPolicesFromDataHelper();
        getApplySpamPolicyToRoomFromDataHelper();

        String strStoragePeriod = SessionImpl.getInstance().getUrl("talkMsgStoragePeriod");

        int storagePeriod = 28;
        if (!TextUtils.isEmpty(strStoragePeriod) && TextUtils.isDigitsOnly(strStoragePeriod)) {
            try {
                Integer urlStoragePeriod = Integer.valueOf(strStoragePeriod);

                if(urlStoragePeriod > 0) {
                    storagePeriod = Integer.valueOf(strStoragePeriod);
                }
            } catch(NumberFormatException e) {
                e.printStackTrace();
            }
        }

        talkMessageHelper.deleteOldMessages(storagePeriod);

    }

    @Override
    public void onUpdatedSession(int status) {
        Log.v(TAG,  "onUpdatedSession" + status);

        if (3 == status || 4 == status) {
            init();
        }
    }

    @Override
    public String getServiceCode() {
        return "talk";
    }

    @Override
    public void onConfigurationChanged(android.content.res.Configuration newConfig) {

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
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    ///////////////////////////////////////////////
    // private static inner class
    ///////////////////////////////////////////////
    private static class TalkManagerHolder {
        static final TalkManager instance = new TalkManager();
    }

    public static TalkManager getInstance() {
        return TalkManagerHolder.instance;
    }

    // Requests of these actions get a timeout response if no answer arrives in time
    private boolean isTimeOutAction(final int classType, final int actionNumber) {
        if (classType == TalkClassType.ChannelTalk && actionNumber == 7) {
            return true;
        } else if (classType == TalkClassType.Talk && actionNumber == 10 ||
                classType == TalkClassType.Talk && actionNumber == 11 ||
                classType == TalkClassType.Talk && actionNumber == 12) {
            return true;
        } else if (classType == TalkClassType.TalkAppSupport && actionNumber == 4 ||
                classType == TalkClassType.TalkAppSupport && actionNumber == 5 ||
                classType == TalkClassType.TalkAppSupport && actionNumber == 6 ||
                classType == TalkClassType.TalkAppSupport && actionNumber == 10){
            return true;
        }

        return false;
    }

    private static class UploadFileTask extends AsyncTask<Void, Integer, UploadFileTask.UploadResult> {

        private final String TAG = UploadFileTask.class.getSimpleName();

        String url;
        String fileName;
        int fileType;
        byte[] fileBinary;
        Uri fileUri;
        String extraData;

        Context context;
        private String boundary =  "---BoundarygeZyfYwdYGqLKZ--";
        long sequence;

        UploadListener listener;

        public UploadFileTask(Context context, String serverUrl, int fileType, String fileName, byte[] fileBinary, Uri fileUri, String extraData, long sequence, UploadListener listener) {
            this.context = context;
            this.url = serverUrl;
            this.fileName = fileName;
            this.fileType = fileType;
            this.fileBinary = fileBinary;
            this.fileUri = fileUri;
            this.extraData = extraData;
            this.sequence = sequence;
            this.listener = listener;
        }

        @Override
        protected UploadResult doInBackground(Void... params) {
            UploadResult uploadResult = null;

            HttpURLConnection huc;

            Result resultObj;

            try {
                URL _url = new URL(url);

                huc = (HttpURLConnection) _url.openConnection();
                huc.setDoInput(true);
                huc.setDoOutput(true);
                huc.setUseCaches(false);
                huc.setChunkedStreamingMode(1024);
                huc.setRequestMethod("POST");
                huc.setRequestProperty("Connection", "Keep-Alive");
                huc.setRequestProperty("Charset", "utf-8");
                huc.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
                huc.setRequestProperty("PID", SessionImpl.getInstance().getPlayerID());
                huc.setRequestProperty("AuthToken", SessionImpl.getInstance().getGameToken());

                Log.d(TAG, "upload auth: " + SessionImpl.getInstance().getPlayerID());

                String extension;

                String _fileName = fileName;
                if (TextUtils.isEmpty(_fileName)) {
                    _fileName = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
                }

                String type;
                if (fileType == 1) {
                    type = "image/png";
                    extension = "png";
                    _fileName = _fileName + "." + extension;
                } else if (fileType == 2) {
                    type = "image/jpeg";
                    extension = "jpeg";
                    _fileName = _fileName + "." + extension;
                } else if (fileType == 3) {
                    type = "video/mp4";
                    extension = "mp4";
                    _fileName = _fileName + "." + extension;
                } else {
                    resultObj = new Result(65538, "fileType is not available");
                    uploadResult = new UploadResult(resultObj, null, -1);

                    return uploadResult;
                }

                long requestTime = System.nanoTime();

                DataOutputStream writer = new DataOutputStream(new BufferedOutputStream(huc.getOutputStream()));

                long subId = System.currentTimeMillis();

                writer.writeBytes(getParamString("subId", String.valueOf(subId)));

                Log.d(TAG, "subId: " + String.valueOf(subId));

                try {
                    JSONArray thumbnailInfo = new JSONArray();
                    JSONObject thumbnailFile = new JSONObject();
                    thumbnailFile.put("fileName", new String(_fileName.getBytes("UTF-8"), "ISO-8859-1"));
                    thumbnailFile.put("thumbnailName", "thumbnailName");
                    thumbnailFile.put("typeName", "default");
                    thumbnailInfo.put(thumbnailFile);
                    writer.writeBytes(getParamString("thumbnailInfo", thumbnailInfo.toString()));

                    JSONArray thumbnailType = new JSONArray();
                    JSONObject typeObject = new JSONObject();
                    typeObject.put("width", 480);
                    typeObject.put("typeName", "default");
                    thumbnailType.put(typeObject);
                    writer.writeBytes(getParamString("thumbnailType", thumbnailType.toString()));

                } catch (JSONException e) {
                    e.printStackTrace();
                    Result result = new com.zalvovan.Result(196613, e.getMessage());
                    uploadResult = new UploadResult(result, null, -1);

                    return uploadResult;
                }

                writer.writeBytes(getTypeString(type));

                // binary 가 들어옴..
                writer.writeBytes(getFileString(_fileName, type));

                writer.writeUTF(_fileName);
                writer.writeBytes("\"\r\n");

                writer.writeBytes("\r\n");

                if (fileUri != null) {
                    // uri
                    FileInputStream inputStream;

                    ParcelFileDescriptor parcelFileDescriptor = null;
                    if (fileUri.getScheme() != null && fileUri.getScheme().equalsIgnoreCase("content")) {
                        parcelFileDescriptor = context.getContentResolver().openFileDescriptor(fileUri, "r");
                        FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
                        inputStream = new FileInputStream(fileDescriptor);
                    } else {
                        File file = new File(fileUri.getPath());
                        inputStream = new FileInputStream(file);
                    }

                    int bufferSize = Math.min(inputStream.available(), 1024);
                    byte[] buffer = new byte[bufferSize];

                    int length = inputStream.read(buffer, 0, bufferSize);
                    while (length > 0) {
                        if (isCancelled()) {
                            inputStream.close();
                            writer.close();

                            Result result = new Result(131073, "user canceled.");
                            return new UploadResult(result, null, -1);
                        } else {
                            writer.write(buffer, 0, bufferSize);

                            bufferSize = Math.min(inputStream.available(), 1024);
                            length = inputStream.read(buffer, 0, bufferSize);
                        }
                    }

                    inputStream.close();
                    if (parcelFileDescriptor != null) {
                        parcelFileDescriptor.close();
                    }

                } else if (fileBinary != null) {
                    writer.write(fileBinary, 0, fileBinary.length);
                } else {
                    Result result = new Result(65538, "fileUri and fileBinary is null");
                    uploadResult = new UploadResult(result, null, -1);

                    return uploadResult;
                }

                writer.writeBytes("\r\n");
                writer.writeBytes("--");
                writer.writeBytes(boundary);
                writer.writeBytes("--");
                writer.writeBytes("\r\n");

                writer.flush();
                writer.close();

                Log.d(TAG, "uploadTime request: " + System.nanoTime());

                int responseCode = huc.getResponseCode();

                Log.d(TAG, "uploadTime response: " + System.nanoTime());

                long latency = (System.nanoTime() - requestTime) / 1000000;

                if (responseCode >= HttpURLConnection.HTTP_OK) {
                    BufferedReader br;
                    if (responseCode == HttpURLConnection.HTTP_OK) { /* OK */
                        br = new BufferedReader(new InputStreamReader(huc.getInputStream()));
                    } else {
                        br = new BufferedReader(new InputStreamReader(huc.getErrorStream()));
                    }

                    String line;
                    StringBuilder sb = new StringBuilder();

                    while ((line = br.readLine()) != null) {
                        if (isCancelled()) {
                            br.close();
                            huc.disconnect();

                            Result result = new Result(131073, "user canceled.");
                            return new UploadResult(result, null, -1);
                        } else {
                            sb.append(line);
                        }
                    }

                    br.close();

                    Result result = new Result(0, "Success");
                    uploadResult = new UploadResult(result, sb.toString(), latency);
                } else {
                    Result result = new Result(65538, "responseCode: " + responseCode+ ", responseMessage; " + huc.getResponseMessage());
                    uploadResult = new UploadResult(result, null, -1);
                }

                huc.disconnect();

            } catch (MalformedURLException e) {
                Result result = new Result(65539, "MalformedURLException");
                uploadResult = new UploadResult(result, null, -1);
                e.printStackTrace();
            } catch (IOException e) {
                Result result = new Result(65539, "IOException");
                uploadResult = new UploadResult(result, null, -1);
                e.printStackTrace();
            } catch (IllegalStateException e) {
                Result result = new Result(65538, "IllegalStateException");
                uploadResult = new UploadResult(result, null, -1);
                e.printStackTrace();
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                Result result = new Result(65538, "OutOfMemoryError");
                uploadResult = new UploadResult(result, null, -1);
            }

            return uploadResult;
        }

        @Override
        protected void onPostExecute(UploadResult uploadResult) {
            if (listener != null && uploadResult != null) {
                Log.d(TAG, uploadResult.toString());

                listener.onReceive(uploadResult.result, uploadResult.response, uploadResult.latency);
            }
        }

        @Override
        protected void onCancelled(UploadResult aVoid) {
            Log.d(TAG, "onCancelled");

            onCancelled();
        }

        @Override
        protected void onCancelled() {
            Log.d(TAG, "onCancelled");

            if (listener != null) {
                Result result = new Result(131073, "user canceled.");
                listener.onReceive(result, null, -1);
            }
        }

        public class UploadResult {
            Result result;
            String response;
            long latency;

            public UploadResult(Result result, String response, long latency) {
                this.result = result;
                this.response = response;
                this.latency = latency;
            }
        }

        private String getTypeString(String contentType) {
            String result;
            String key = "type";

            result = "--" + boundary + "\r\n";
            result += "Content-Disposition: form-data; name=\"" + key + "\"\r\n\r\n";
            result += contentType + "\r\n";

            return result;
        }

        private String getParamString(String key, String value) {
            String result;

            result = "--" + boundary + "\r\n";
            result += "Content-Disposition: form-data; name=\"" + key + "\"\r\n";
            result += "Content-Type: application/json\r\n\r\n";
            result += value + "\r\n";

            return result;
        }

        private String getFileString(String fileName, String fileType) {
            String result;

            String type = "file";
            String contentType = "Content-Type:" + fileType + "\r\n";

            result = "--" + boundary + "\r\n" +
                    contentType +
                    "Content-Disposition: form-data; name=\"" + type + "\"; filename=\"";

            return result;
        }

        public interface UploadListener {
            public void onReceive(Result result, String response, long latency);
        }
    }
}
