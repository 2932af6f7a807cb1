/*
 * Holds the display options for a buy-limit view as an immutable snapshot made by the nested
 * Builder. The Builder's constructor reads three values from the SessionImpl singleton, for the
 * keys buy_limit_use_gnb, buy_limit_use_dim and buy_limit_stroke_color. When one of those values
 * is usable, it locks that option, so the matching setter only logs and keeps the value. The other
 * options start from fixed defaults and are changed freely by the chained setters. build() copies
 * each option field into the configuration, which exposes them through getters and can serialize
 * itself to a JSONObject or a string.
 */
package com.zalvovan.uiview.tos;

import android.graphics.Color;
import android.text.TextUtils;

import com.zalvovan.Log;
import com.zalvovan.core.SessionImpl;

import org.json.JSONException;
import org.json.JSONObject;

public class BuyLimitViewConfiguration {
    /**
     * 설정값 - Top TitleBar를 사용할지 말지 결정
     */
    private boolean useTitleBar;

    /**
     * 설정값 - ControllerBar TitleBar를 사용할지 말지 결정
     */
    private boolean useDetailTitleBar;

    /**
     * 설정값 - 컨트롤러바의 border 색깔을 설정
     */
    private String strokeColor;

    /**
     * 설정값 - 어두운 오버레이를 사용할지 결정
     */
    private boolean useDim;

    /**
     * 설정값 - float back button 사용할지 결정
     */
    private boolean useFloatingBackButton;

    /**
     * 설정값 - 컨트롤러바 사용할지 결정
     */
    private boolean useControllerBar;

    /**
     * 설정값 - 컨트롤러바에서 사용할 컨트롤러의 설정값
     */
    private ControllerBarConfiguration controllerBarConfiguration;

    /**
     * 설정값 - 회전 사용할지 결정
     */
    private boolean useRotation;

    /**
     * 설정값 - 로딩바 사용할지 결정
     */
    private boolean useProgressBar;

    /**
     * Defaults to false in the Builder and changes only through Builder.setUseNotShowToday.
     */
    private boolean useNotShowToday;

    /**
     * Defaults to false in the Builder and changes only through Builder.setUseLocalData.
     */
    private boolean useLocalData;

    /**
     * Immersive mode for the view, ImmersiveMode.NONE by default; toJSONObject writes its int
     * code, not its name.
     */
    private ImmersiveMode useImmersiveSticky;

    /**
     * Private, so instances come only from Builder.build(). Copies each option field but not the
     * Builder's gmc2 lock flags, so whether a value came from the session is not kept. The
     * ControllerBarConfiguration reference is shared with the Builder, so later calls to its
     * setters still change this configuration.
     */
    private BuyLimitViewConfiguration(Builder builder) {
        this.useTitleBar = builder.useTitleBar;
        this.useDetailTitleBar = builder.useDetailTitleBar;
        this.useDim = builder.useDim;
        this.strokeColor = builder.strokeColor;
        this.useFloatingBackButton = builder.useFloatingBackButton;
        this.useControllerBar = builder.useControllerBar;
        this.controllerBarConfiguration = builder.controllerBarConfiguration;
        this.useRotation = builder.useRotation;
        this.useProgressBar = builder.useProgressBar;
        this.useNotShowToday = builder.useNotShowToday;
        this.useLocalData = builder.useLocalData;
        this.useImmersiveSticky = builder.useImmersiveSticky;
    }

    public boolean isUseTitleBar() {
        return useTitleBar;
    }

    @Deprecated
    public boolean isUseDetailTitleBar() {
        return useDetailTitleBar;
    }

    public String getStrokeColor() {
        return strokeColor;
    }

    public boolean isUseDim() {
        return useDim;
    }

    public boolean isUseFloatingBackButton() {
        return useFloatingBackButton;
    }

    public boolean isUseControllerBar() {
        return useControllerBar;
    }

    public ControllerBarConfiguration getControllerBarConfiguration() {
        return controllerBarConfiguration;
    }

    public boolean isUseRotation() {
        return useRotation;
    }

    public boolean isUseProgressBar() {
        return useProgressBar;
    }

    public boolean isUseNotShowToday() {
        return useNotShowToday;
    }

    public boolean isUseLocalData() {
        return useLocalData;
    }

    public ImmersiveMode getUseImmersiveSticky() {
        return useImmersiveSticky;
    }

    /**
     * Builds a JSONObject with one key per option, named like the fields, and nests the controller
     * bar settings as their own object. A JSONException is printed and swallowed, so the caller
     * gets the keys put before the failure instead of an exception.
     */
    public JSONObject toJSONObject() {
        JSONObject root = new JSONObject();
        try {
            root.put("useTitleBar", useTitleBar);
            root.put("strokeColor", strokeColor);
            root.put("useDim", useDim);
            root.put("useFloatingBackButton", useFloatingBackButton);
            root.put("useControllerBar", useControllerBar);
            root.put("controllerBarConfiguration", controllerBarConfiguration.toJSONObject());
            root.put("useRotation", useRotation);
            root.put("useProgressBar", useProgressBar);
            root.put("useNotShowToday", useNotShowToday);
            root.put("useLocalData", useLocalData);
            // Stored as its int code; for example ImmersiveMode.USE becomes 1, matching the codes
            // getImmersiveMode reads.
            root.put("useImmersiveSticky", useImmersiveSticky.getValue());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return root;
    }

    @Override
    public String toString() {
        return "BuyLimitViewConfiguration={"
            + "useTitleBar=" + useTitleBar
            + ",strokeColor=" + strokeColor
            + ",useDim=" + useDim
            + ",useFloatingBackButton=" + useFloatingBackButton
            + ",useControllerBar=" + useControllerBar
            + ",controllerBarConfiguration=" + controllerBarConfiguration
            + ",useRotation=" + useRotation
            + ",useProgressBar=" + useProgressBar
            + ",useNotShowToday=" + useNotShowToday
            + ",useLocalData=" + useLocalData
            + ",useImmersiveSticky=" + useImmersiveSticky
            + "}";
    }

    /**
     * Flags for the buttons of the controller bar. Unlike the outer class it is mutable through
     * setters, and one instance is shared by reference with any configuration built while it is
     * set on a Builder.
     */
    public static class ControllerBarConfiguration {
        /**
         * 설정값 - 뒤로가기 버튼을 설정
         */
        private boolean useBack;

        /**
         * 설정값 - 앞으로가기 버튼을 설정
         */
        private boolean useForward;

        /**
         * 설정값 - 새로고침 버튼을 설정
         */
        private boolean useRefresh;

        /**
         * 설정값 - 브라우저 버튼을 설정
         */
        private boolean useBrowser;

        /**
         * Whether a share button is shown; true by default.
         */
        private boolean useShare;

        /**
         * Default used by the Builder, with every button enabled.
         */
        public ControllerBarConfiguration() {
            this.useBack = true;
            this.useForward = true;
            this.useRefresh = true;
            this.useBrowser = true;
            this.useShare = true;
        }

        /**
         * Sets all five flags at once, in the order back, forward, refresh, browser, share.
         */
        public ControllerBarConfiguration(boolean useBack, boolean useForward, boolean useRefresh, boolean useBrowser, boolean useShare) {
            this.useBack = useBack;
            this.useForward = useForward;
            this.useRefresh = useRefresh;
            this.useBrowser = useBrowser;
            this.useShare = useShare;
        }

        public boolean isUseBack() {
            return useBack;
        }

        public void setUseBack(boolean useBack) {
            this.useBack = useBack;
        }

        public boolean isUseForward() {
            return useForward;
        }

        public void setUseForward(boolean useForward) {
            this.useForward = useForward;
        }

        public boolean isUseRefresh() {
            return useRefresh;
        }

        public void setUseRefresh(boolean useRefresh) {
            this.useRefresh = useRefresh;
        }

        public boolean isUseBrowser() {
            return useBrowser;
        }

        public void setUseBrowser(boolean useBrowser) {
            this.useBrowser = useBrowser;
        }

        public boolean isUseShare() { return useShare; }

        public void setUseShare(boolean useShare) { this.useShare = useShare; }

        /**
         * Serializes the five flags under their field names; on a JSONException it prints the
         * error and returns the partly filled object.
         */
        public JSONObject toJSONObject() {
            JSONObject json = new JSONObject();
            try {
                json.put("useBack", useBack);
                json.put("useForward", useForward);
                json.put("useRefresh", useRefresh);
                json.put("useBrowser", useBrowser);
                json.put("useShare", useShare);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return json;
        }

        @Override
        public String toString() {
            return "{useBack="+useBack
                +",useForward="+useForward
                +",useRefresh="+useRefresh
                +",useShare="+useShare+"}";
        }
    }

    /**
     * Collects options before build(). The constructor seeds three options from the session and
     * marks them locked; every setter returns this for chaining.
     */
    public static class Builder {
        private final static String TAG = "com.zalvovan.uiview.tos.BuyLimitViewConfiguration$Builder";

        /**
         * 설정값 - Top TitleBar를 사용할지 말지 결정
         */
        private boolean useTitleBar;
        /**
         * True when buy_limit_use_gnb gave an explicit true or false; setUseTitleBar then ignores
         * its argument.
         */
        private boolean gmc2TitleBar;

        /**
         * 설정값 - ControllerBar TitleBar를 사용할지 말지 결정
         */
        private boolean useDetailTitleBar;

        /**
         * 설정값 - 어두운 오버레이를 사용할지 결정
         */
        private boolean useDim;
        /**
         * Same lock for useDim, set when buy_limit_use_dim is an explicit true or false.
         */
        private boolean gmc2Dim;

        /**
         * 설정값 - 컨트롤러바의 border 색깔을 설정
         */
        private String strokeColor;
        /**
         * Same lock for strokeColor, set only when buy_limit_stroke_color parses as a color.
         */
        private boolean gmc2StrokeColor;

        /**
         * 설정값 - float back button 사용할지 결정
         */
        private boolean useFloatingBackButton;

        /**
         * 설정값 - 컨트롤러바 사용할지 결정
         */
        private boolean useControllerBar;

        /**
         * 설정값 - 컨트롤러바에서 사용할 컨트롤러의 설정값
         */
        private ControllerBarConfiguration controllerBarConfiguration;

        /**
         * 설정값 - 회전 사용할지 결정
         */
        private boolean useRotation;

        /**
         * 설정값 - 로딩바 사용할지 결정
         */
        private boolean useProgressBar;

        private boolean useNotShowToday;

        private boolean useLocalData;

        private ImmersiveMode useImmersiveSticky;

        /**
         * Reads the session values in a fixed order and falls back to defaults when they are
         * missing or unusable. The locks set here hold for the life of this Builder, because no
         * method clears them.
         */
        public Builder() {
            String value = null;
            {
                // Matching ignores case. "TRUE" gives useTitleBar true and locks it, and "False"
                // gives false and locks it. An empty value or anything else, such as "yes", keeps
                // the default true and leaves the setter free.
                value = SessionImpl.getInstance().getUrl("buy_limit_use_gnb");
                if (TextUtils.isEmpty(value)) {
                    useTitleBar = true;
                    gmc2TitleBar = false;
                } else if (value.equalsIgnoreCase("true")) {
                    useTitleBar = true;
                    gmc2TitleBar = true;
                } else if (value.equalsIgnoreCase("false")) {
                    useTitleBar = false;
                    gmc2TitleBar = true;
                } else {
                    useTitleBar = true;
                    gmc2TitleBar = false;
                }
            }
            // Not read from the session, so setUseDetailTitleBar always applies.
            useDetailTitleBar = false;

            {
                value = SessionImpl.getInstance().getUrl("buy_limit_use_dim");
                if (TextUtils.isEmpty(value)) {
                    useDim = true;
                    gmc2Dim = false;
                } else if (value.equalsIgnoreCase("true")) {
                    useDim = true;
                    gmc2Dim = true;
                } else if (value.equalsIgnoreCase("false")) {
                    useDim = false;
                    gmc2Dim = true;
                } else {
                    useDim = true;
                    gmc2Dim = false;
                }
            }
            {
                // The value is accepted only if Color.parseColor takes it, for example "#00FF00".
                // An empty or unparsable value such as "#12" falls back to "#FFCC00" and leaves
                // the setter free.
                value = SessionImpl.getInstance().getUrl("buy_limit_stroke_color");
                if (TextUtils.isEmpty(value)) {
                    strokeColor = "#FFCC00";
                    gmc2StrokeColor = false;
                } else {
                    try {
                        // Called only to validate; the parsed int is discarded and the original
                        // string is stored, so it keeps the form the session gave.
                        Color.parseColor(value);
                        strokeColor = value;
                        gmc2StrokeColor = true;
                    } catch (IllegalArgumentException e) {
                        strokeColor = "#FFCC00";
                        gmc2StrokeColor = false;
                    }
                }
            }

            // The remaining options have fixed defaults: progress bar on, immersive mode NONE, a
            // controller bar configuration with every button on, and the rest off.
            useFloatingBackButton = false;
            useControllerBar = false;
            controllerBarConfiguration = new ControllerBarConfiguration();
            useRotation = false;
            useProgressBar = true;
            useNotShowToday = false;
            useLocalData = false;
            useImmersiveSticky = ImmersiveMode.NONE;
        }

        /**
         * Has no effect once the session has fixed the title bar; either way it returns this so
         * chains continue.
         */
        @SuppressWarnings("unused")
        public Builder setUseTitleBar(boolean useTitleBar) {
            if (gmc2TitleBar) {
                Log.i(TAG, "Since a useTitleBar was set from gmc2, this value is ignored");
            } else {
                this.useTitleBar = useTitleBar;
            }
            return this;
        }

        @SuppressWarnings("unused")
        @Deprecated
        public Builder setUseDetailTitleBar(boolean useDetailTitleBar) {
            this.useDetailTitleBar = useDetailTitleBar;
            return this;
        }

        /**
         * Validates the same way as the constructor. An unparsable color prints the exception and
         * keeps the current value, so a bad call leaves either the session color or the previous
         * one in place.
         */
        @SuppressWarnings("unused")
        public Builder setStrokeColor(String strokeColor) {
            if (gmc2StrokeColor) {
                Log.i(TAG, "Since a strokeColor was set from gmc2, this value is ignored");
            } else {
                try {
                    Color.parseColor(strokeColor);
                    this.strokeColor = strokeColor;
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }
            return this;
        }

        /**
         * Ignored when the session gave buy_limit_use_dim as true or false.
         */
        @SuppressWarnings("unused")
        public Builder setUseDim(boolean useDim) {
            if (gmc2Dim) {
                Log.i(TAG, "Since a useDim was set from gmc2, this value is ignored");
            } else {
                this.useDim = useDim;
            }
            return this;
        }

        @SuppressWarnings("unused")
        public Builder setUseFloatingBackButton(boolean useFloatingBackButton) {
            this.useFloatingBackButton = useFloatingBackButton;
            return this;
        }

        @SuppressWarnings("unused")
        public Builder setUseControllerBar(boolean useControllerBar) {
            this.useControllerBar = useControllerBar;
            return this;
        }

        /**
         * 컨트롤러바에서 사용할 컨트롤러의 설정값을 설정함.
         */
        @SuppressWarnings("unused")
        public Builder setControllerBarConfiguration(ControllerBarConfiguration controllerBarConfiguration) {
            // Stores the given instance itself, so later changes made through its setters show in
            // any configuration built from this Builder while it is set.
            this.controllerBarConfiguration = controllerBarConfiguration;
            return this;
        }

        /**
         * 회전 사용 여부 설정.
         */
        @SuppressWarnings("unused")
        public Builder setUseRotation(boolean useRotation) {
            this.useRotation = useRotation;
            return this;
        }

        /**
         * 로딩 프로그레스바를 사용할지 여부 설정.
         */
        @SuppressWarnings("unused")
        public Builder setUseProgressBar(boolean useProgressBar) {
            this.useProgressBar = useProgressBar;
            return this;
        }

        /**
         * 오늘 하루 보지 않기 사용 여부
         */
        @SuppressWarnings("unused")
        public Builder setUseNotShowToday(boolean useNotShowToday) {
            this.useNotShowToday = useNotShowToday;
            return this;
        }

        /**
         * 로컬 데이터 사용 여부 설정.
         */
        public Builder setUseLocalData(boolean useLocalData) {
            this.useLocalData = useLocalData;
            return this;
        }

        /**
         * Immersive 모드 설정.
         */
        public Builder setUseImmersiveSticky(ImmersiveMode useImmersiveSticky) {
            this.useImmersiveSticky = useImmersiveSticky;
            return this;
        }

        /**
         * Can be called more than once; each call makes a new configuration from the current
         * fields, and these configurations share one ControllerBarConfiguration unless it is
         * replaced in between.
         */
        public BuyLimitViewConfiguration build() {
            return new BuyLimitViewConfiguration(this);
        }

        /**
         * Maps an int code to its mode, the reverse of ImmersiveMode.getValue.
         */
        private ImmersiveMode getImmersiveMode(int value) {
            ImmersiveMode immersiveMode;
            switch (value) {
                // The default label sits above case 0, so any code other than 1 or 2, such as -1
                // or 7, falls through to NONE.
                default:
                case 0:
                    immersiveMode = ImmersiveMode.NONE;
                    break;
                case 1:
                    immersiveMode = ImmersiveMode.USE;
                    break;
                case 2:
                    immersiveMode = ImmersiveMode.NOT_USE;
                    break;
            }

            return immersiveMode;
        }
    }

    /**
     * Three-state immersive setting with the int codes 0, 1 and 2, used when serializing.
     */
    public enum ImmersiveMode {
        NONE(0),
        USE(1),
        NOT_USE(2);

        /**
         * The mode's int code, which toJSONObject writes through getValue.
         */
        int value;
        ImmersiveMode(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }
    }
}
