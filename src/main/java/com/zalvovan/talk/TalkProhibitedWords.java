/*
 * Masks prohibited words in text through a native library that is fed a per-language binary state
 * table. Loading reads the device language, sets the word-matching mode, then takes the table
 * bytes from a previously downloaded file in app-private storage when that file's name ends in the
 * same language, or else from a bundled raw resource, and hands them with a mask string to native
 * code. After loading, a language-specific URL from the session is checked and, unless its file
 * name is already recorded, downloaded in the background so a later load can use it. convert()
 * reloads whenever it is asked for a different language.
 */
package com.zalvovan.talk;

import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.zalvovan.Log;
import com.zalvovan.Talk;
import com.zalvovan.core.ActivityManager;
import com.zalvovan.core.ConfigurationImpl;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.util.Utils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class TalkProhibitedWords {

    static {
        // The native methods declared at the end bind to this library, so it is loaded once when
        // the class is first initialized, before any of them can run.
        System.loadLibrary("talk");
    }

    public final String TAG = TalkProhibitedWords.class.getSimpleName();

    /**
     * Mask handed to native code; it stays "*" unless the session supplies a non-empty
     * "talkProhibitedMark" value during loading.
     */
    public String convertedString = "*";

    /**
     * Set after the first load, even when no table bytes were found, so init() never retries;
     * convert() reloads on a language change regardless of this flag.
     */
    private boolean isInit;
    private String selectedLanguage;
    /**
     * Bundled resources are named this base plus "_" and a language suffix, e.g.
     * "prohibited_words_binary_550_ko" for "ko".
     */
    private final String PROHIBITED_FILE_NAME = "prohibited_words_binary_550";

    /**
     * Copies a URL into an app-private file, then records the file name so getProhibitedStates and
     * refreshProhibitedWords see it; every failure path returns before that, leaving the earlier
     * recorded name in place.
     */
    private class FileAsyncTask extends AsyncTask<Void, Void, Void> {


        private String fileUrl;
        private String fileName;

        public FileAsyncTask(String fileUrl, String fileName) {
            this.fileUrl = fileUrl;
            this.fileName = fileName;
        }

        @Override
        protected Void doInBackground(Void... params) {

            Context context = ActivityManager.getInstance().getApplicationContext();
            if (context == null) {
                Log.e(TAG, "context is null");
                return null;
            }

            URL url = null;
            HttpURLConnection conn = null;
            try {
                url = new URL(fileUrl);
                conn = (HttpURLConnection)url.openConnection();
                conn.setRequestMethod("GET");
                conn.setDoInput(true);
                conn.connect();
            } catch (MalformedURLException e) {
                e.printStackTrace();
                return null;
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
            try {
                InputStream is = conn.getInputStream();
                OutputStream os = context.openFileOutput(fileName, Context.MODE_PRIVATE);
                byte[] buffer = new byte[1024];
                int length = 0;

                // read() returns -1 at end of stream, which ends the loop.
                while( (length = is.read(buffer)) > 0 ) {
                    os.write(buffer, 0, length);
                }

                is.close();
                os.close();
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }

            Log.v(TAG, "file saved : " + fileName);
            // Recording the name last means it only ever names a file whose copy loop finished.
            TalkDataManager.setProhibitedFileName(context, fileName);

            return  null;
        }
    }

    /**
     * True means whole-word matching; an empty language and any code not listed below give true,
     * the listed codes give false.
     */
    private boolean checkOnlyWholeWords() {

        if (TextUtils.isEmpty(selectedLanguage)) return true;

        switch( selectedLanguage ) {
            case "ko":      // 한국어
            case "ja":      // 일본어
            case "zh-Hant": // 중국어 번체
            case "zh-Hans": // 중국어 간체
            case "th":      // 태국어
                return false;
            default:
                return true;
        }
    }

    private byte[] getProhibitedStates() {

        byte[] prohibitedWords = null;
        InputStream is = null;

        Context context = ActivityManager.getInstance().getApplicationContext();
        if (context == null) {
            Log.e(TAG, "context is null");
            return null;
        }
        // saved file check
        String prohibitedImsiFileName = TalkDataManager.getProhibitedFileName(context);

        Log.v(TAG, "prohibitedFileName: " + prohibitedImsiFileName);
        if( !TextUtils.isEmpty(prohibitedImsiFileName) && TalkUtils.fileExists(context, prohibitedImsiFileName) ) {
            // Takes the text between the last "_" and a four-character extension, e.g.
            // "words_ja.bin" gives "ja".
            String filenameLanguage = prohibitedImsiFileName.substring(prohibitedImsiFileName.lastIndexOf("_") + 1, prohibitedImsiFileName.length() - 4);
            Log.v(TAG, "language: " + selectedLanguage + ", filenameLanguage: " + filenameLanguage);
            // On a mismatch the saved file is ignored and the bundled table below is used instead.
            if (selectedLanguage.equalsIgnoreCase(filenameLanguage)) {

                Log.v(TAG, "prohibitedWords read from file");

                try {
                    is = context.openFileInput(prohibitedImsiFileName);
                    if (is != null) {
                        prohibitedWords = TalkUtils.getByteArrayFromInputStream(is);
                        is.close();
                        is = null;
                    }
                } catch (FileNotFoundException exception) {
                    exception.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }

        // not exist saved file
        if (prohibitedWords == null || prohibitedWords.length <= 0) {
            // Hyphens and capitals cannot appear in Android resource names, so the two Chinese
            // codes map to lowercase underscore suffixes; other codes are appended unchanged, and
            // ".bin" is stripped again before the raw lookup.
            String fileNameDefault;
            if (selectedLanguage.equals("zh-Hans")) {
                fileNameDefault = PROHIBITED_FILE_NAME + "_zh_hans.bin";
            } else if (selectedLanguage.equals("zh-Hant")) {
                fileNameDefault = PROHIBITED_FILE_NAME + "_zh_hant.bin";
            } else {
                fileNameDefault = PROHIBITED_FILE_NAME + "_" + selectedLanguage + ".bin";
            }

            try {
                is = context.getResources().openRawResource(
                        Utils.getResourceId(context, "raw", fileNameDefault.replace(".bin", "")));
            } catch (Resources.NotFoundException ex) {
                ex.printStackTrace();
                is = null;
            }

            if (is == null) {
                Log.e(TAG, "prohibitedWords is null or empty");
            }

            Log.v(TAG, "prohibitedWords read from default");
            prohibitedWords = TalkUtils.getByteArrayFromInputStream(is);
            try {
                if (is != null) {
                    is.close();
                    is = null;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return prohibitedWords;
    }



    /**
     * Re-reads the language on every call, so convert() can switch tables; the mask lookup happens
     * before the native call because the mask is passed along with the table.
     */
    private void initProhibitedWords(){
        Log.v(TAG, "initProhibitedWords start");
        selectedLanguage = Talk.getISO2LanguageCode();
        Log.v(TAG, "language "+selectedLanguage);

        if (checkOnlyWholeWords()) {
            Log.v(TAG, "onlyWholeWords option was set true");
            setOnlyWholeWords(true);
        } else {
            Log.v(TAG, "onlyWholeWords option was set false");
            setOnlyWholeWords(false);
        }

        // binary
        byte[] prohibitedStates = getProhibitedStates();

        // prohibitedMark
        String talkProhibitedMarkUrl = SessionImpl.getInstance().getUrl("talkProhibitedMark");
        if (!TextUtils.isEmpty(talkProhibitedMarkUrl)) {
            convertedString = talkProhibitedMarkUrl;
        }
        Log.v(TAG, "prohibitedMark: " + convertedString);

        // init
        if(prohibitedStates != null){
            // The array length is passed separately because the native side receives it as a plain
            // count.
            initProhibitedStates(ConfigurationImpl.getInstance().getUseLog(), prohibitedStates, prohibitedStates.length, convertedString);
        }else{
            Log.w(TAG, "prohibitedStates array is null");
        }

        isInit = true;

        Log.v(TAG, "initProhibitedWords end");
    }


    /**
     * Loading happens before the refresh, so a newly downloaded table only takes effect the next
     * time initProhibitedWords runs.
     */
    public void init(){
        if(isInit){
            Log.v(TAG, "already init");
            return;
        }
        // init
        initProhibitedWords();

        // refresh binary
        refreshProhibitedWords();
    }

    /**
     * The session key embeds the language, e.g. "prohibitedWordsStates_ja"; the file name is the
     * URL's last path segment, so ".../words_ja.bin" is saved as "words_ja.bin".
     */
    private void refreshProhibitedWords() {
        // refresh binary
        final String prohibitedWordsStatesUrl = SessionImpl.getInstance().getUrl("prohibitedWordsStates_" + selectedLanguage);
        if( TextUtils.isEmpty(prohibitedWordsStatesUrl) ) {
            Log.w(TAG, "prohibitedWordsStatesUrl is not invalid");
            return;
        }

        Log.v(TAG, "prohibitedWordsUrl : " + prohibitedWordsStatesUrl);
        int lastIndexOfSlash = prohibitedWordsStatesUrl.lastIndexOf("/");
        Log.v(TAG, "lastIndexOf : " + lastIndexOfSlash);

        String prohibitedWordsStatesFileName = prohibitedWordsStatesUrl.substring(lastIndexOfSlash + 1);
        Log.v(TAG, "fileName : " + prohibitedWordsStatesFileName);

        Context context = ActivityManager.getInstance().getApplicationContext();
        if (context == null) {
            Log.e(TAG, "context is null");
            return;
        }

        // The recorded file name serves as the version: if it equals the URL's file name, ignoring
        // case, nothing is downloaded.
        if( !TextUtils.isEmpty( TalkDataManager.getProhibitedFileName(context) ) && prohibitedWordsStatesFileName.equalsIgnoreCase( TalkDataManager.getProhibitedFileName(context) ) ) {
            Log.v(TAG, "latest version");
            return;
        }

        FileAsyncTask task = new FileAsyncTask( prohibitedWordsStatesUrl, prohibitedWordsStatesFileName );
        // Runs off the calling thread; the table already loaded stays active until the next load.
        task.execute();
    }

    /**
     * Null or empty input is returned unchanged without loading anything; an empty language falls
     * back to the device language, and a case-insensitive mismatch with the loaded language
     * reloads and refreshes before parseText masks the text.
     */
    public String convert(String src, String language) {

        if (TextUtils.isEmpty(src)) {
            return src;
        }

        // language change
        if (TextUtils.isEmpty(language)) {
            language = Talk.getISO2LanguageCode();
        }
        if( !language.equalsIgnoreCase(this.selectedLanguage)) {
            initProhibitedWords();
            refreshProhibitedWords();
        }

        return parseText(src);
    }

    /**
     * These are static, so they are not tied to any instance of this class; the state table, its
     * length and the mask all come from initProhibitedWords.
     */
    public static native void initProhibitedStates(boolean use_log, byte[] prohibited_states, int states_length, String prohibited_mark);
    public static native void setOnlyWholeWords(boolean onlyWholeWords);
    public static native String parseText(String input_text);


}
