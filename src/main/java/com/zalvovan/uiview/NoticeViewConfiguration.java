package com.zalvovan.uiview;

import android.graphics.Color;
import android.text.TextUtils;

import com.zalvovan.Log;
import com.zalvovan.core.SessionImpl;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Configuration class for showing Notice web page view
 *
 */
public class NoticeViewConfiguration {

    /**
     * Configuration class for ControllerBar
     */
    public static class ControllerBarConfiguration {
        private boolean useBack;
        private boolean useForward;
        private boolean useRefresh;
        private boolean useBrowser;
        private boolean useShare;

        public ControllerBarConfiguration() {
            this.useBack = true;
            this.useForward = true;
            this.useRefresh = true;
            this.useBrowser = true;
            this.useShare = true;
        }

        public ControllerBarConfiguration(boolean useBack, boolean useForward, boolean useRefresh, boolean useBrowser, boolean useShare) {
            this.useBack = useBack;
            this.useForward = useForward;
            this.useRefresh = useRefresh;
            this.useBrowser = useBrowser;
            this.useShare = useShare;
        }

        /**
         * return flag to use back button (default : true)
         */
        public boolean isUseBack() {
            return useBack;
        }

        /**
         * set flag to use back button (default : true)
         */
        public void setUseBack(boolean useBack) {
            this.useBack = useBack;
        }

        /**
         * return flag to use forward button (default : true)
         */
        public boolean isUseForward() {
            return useForward;
        }

        /**
         * set flag to use forward button (default : true)
         */
        public void setUseForward(boolean useForward) {
            this.useForward = useForward;
        }

        /**
         * return flag to use refresh button (default : true)
         */
        public boolean isUseRefresh() {
            return useRefresh;
        }

        /**
         * set flag to use refresh button (default : true)
         */
        public void setUseRefresh(boolean useRefresh) {
            this.useRefresh = useRefresh;
        }

        /**
         * return flag to use browser button (default : true)
         */
        public boolean isUseBrowser() {
            return useBrowser;
        }

        /**
         * set flag to use browser button (default : true)
         */
        public void setUseBrowser(boolean useBrowser) {
            this.useBrowser = useBrowser;
        }

        /**
         * return flag to use share button (default : true)
         */
        public boolean isUseShare() {
            return useShare;
        }

        /**
         * set flag to use share button (default : true)
         */
        public void setUseShare(boolean useShare) {
            this.useShare = useShare;
        }

        public void setJSONObject(JSONObject jsonObject) {
            if (jsonObject != null) {
                useBack = jsonObject.optBoolean("useBack", useBack);
                useForward = jsonObject.optBoolean("useForward", useForward);
                useRefresh = jsonObject.optBoolean("useRefresh", useRefresh);
                useBrowser = jsonObject.optBoolean("useBrowser", useBrowser);
                useShare = jsonObject.optBoolean("useShare", useShare);
            }
        }

        public JSONObject toJSONObject() {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("useBack", useBack);
                jsonObject.put("useForward", useForward);
                jsonObject.put("useRefresh", useRefresh);
                jsonObject.put("useBrowser", useBrowser);
                jsonObject.put("useShare", useShare);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return jsonObject;
        }

        @Override
        public String toString() {
            return "{useBack=" + useBack + ",useForward=" + useForward + ",useRefresh=" + useRefresh + ",useShare=" + useShare + "}";
        }
    }

    public enum ImmersiveMode {
        NONE(0),	// Use API version settings
        USE(1),			// Use immersive sticky
        NOT_USE(2);	// Not Use immersive sticky

        int value;

        ImmersiveMode(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Builder class for building NoticeViewConfiguration
     *
     */
    public static class Builder {
        private static final String TAG = Builder.class.getName();

        private boolean useTitleBar;
        private boolean gmc2TitleBar;

        private boolean useDetailTitleBar;

        private String strokeColor;
        private boolean gmc2StrokeColor;

        private boolean useDim;
        private boolean gmc2Dim;

        private boolean useFloatingBackButton;
        private boolean gmc2FloatingBackButton;

        private boolean useControllerBar;
        private ControllerBarConfiguration controllerBarConfiguration;
        private boolean useRotation;
        private boolean useProgressBar;

        private boolean useNotShowToday;
        private boolean useLocalData;

        private ImmersiveMode useImmersiveSticky;

        public Builder() {
            String value = SessionImpl.getInstance().getUrl("useGNB");
            if (TextUtils.isEmpty(value)) {
                useTitleBar = false;
                gmc2TitleBar = false;
            } else {
                if (value.equalsIgnoreCase("true")) {
                    useTitleBar = true;
                    gmc2TitleBar = true;
                } else if (value.equalsIgnoreCase("false")) {
                    useTitleBar = false;
                    gmc2TitleBar = true;
                } else {
                    useTitleBar = false;
                    gmc2TitleBar = false;
                }
            }

            useDetailTitleBar = true;

            value = SessionImpl.getInstance().getUrl("useDim");
            if (TextUtils.isEmpty(value)) {
                useDim = true;
                gmc2Dim = false;
            } else {
                if (value.equalsIgnoreCase("true")) {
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

            value = SessionImpl.getInstance().getUrl("strokeColor");
            if (TextUtils.isEmpty(value)) {
                strokeColor = "#FFCC00";
                gmc2StrokeColor = false;
            } else {
                try {
                    Color.parseColor(value);
                    strokeColor = value;
                    gmc2StrokeColor = true;
                } catch (IllegalArgumentException e) {
                    strokeColor = "#FFCC00";
                    gmc2StrokeColor = false;
                }
            }

            value = SessionImpl.getInstance().getUrl("noticeFloatingBackButton");
            if (TextUtils.isEmpty(value)) {
                useFloatingBackButton = true;
                gmc2FloatingBackButton = false;
            } else {
                if (value.equalsIgnoreCase("true")) {
                    useFloatingBackButton = true;
                    gmc2FloatingBackButton = true;
                } else if (value.equalsIgnoreCase("false")) {
                    useFloatingBackButton = false;
                    gmc2FloatingBackButton = true;
                } else {
                    useFloatingBackButton = true;
                    gmc2FloatingBackButton = false;
                }
            }

            useControllerBar = false;
            controllerBarConfiguration = new ControllerBarConfiguration();
            useRotation = false;
            useProgressBar = true;

            useNotShowToday = false;
            useLocalData = false;

            useImmersiveSticky = ImmersiveMode.NONE;
        }

        /**
         * Set if title bar will be shown (default : false)
         */
        public Builder setUseTitleBar(boolean useTitleBar) {
            if (gmc2TitleBar) {
                Log.i(TAG, "Since a useTitleBar was set from gmc2, this value is ignored");
            } else {
                this.useTitleBar = useTitleBar;
            }

            return this;
        }

        /**
         * Set if detail title bar will be shown (default : true)
         */
        @Deprecated
        public Builder setUseDetailTitleBar(boolean useDetailTitleBar) {
            this.useDetailTitleBar = useDetailTitleBar;

            return this;
        }

        /**
         * Set Color String to draw stroke on close button (default : "#FFCC00")
         */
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
         * Set if web page will be showed with dimmed background (default : true)
         */
        public Builder setUseDim(boolean useDim) {
            if (gmc2Dim) {
                Log.i(TAG, "Since a useDim was set from gmc2, this value is ignored");
            } else {
                this.useDim = useDim;
            }

            return this;
        }

        /**
         * Set if the floating back button is used.
         * If value is false, close button is changed by back button in the detail page.
         * (default : true)
         *
         * @return Builder
         */
        public Builder setUseFloatingBackButton(boolean useFloatingBackButton) {
            if (gmc2FloatingBackButton) {
                Log.i(TAG, "Since a useFloatingBackButton was set from gmc2, this value is ignored");
            } else {
                this.useFloatingBackButton = useFloatingBackButton;
            }

            return this;
        }

        /**
         * Set if controller bar will be shown (default : false)
         */
        public Builder setUseControllerBar(boolean useControllerBar) {
            this.useControllerBar = useControllerBar;
            return this;
        }

        public Builder setControllerBarConfiguration(ControllerBarConfiguration controllerBarConfiguration) {
            this.controllerBarConfiguration = controllerBarConfiguration;
            return this;
        }

        /**
         * Set if WebView will be rotated.
         * This value is always false.
         */
        @Deprecated
        public Builder setUseRotation(boolean useRotation) {
            Log.i(TAG, "useRotation is always false.");
            return this;
        }

        /**
         * Set if progress bar will be shown while loading (default : true)
         */
        public Builder setUseProgressBar(boolean useProgressBar) {
            this.useProgressBar = useProgressBar;
            return this;
        }

        /**
         * Set if notice featuring 'Not show today' will be shown (default : false)
         */
        public Builder setUseNotShowToday(boolean useNotShowToday) {
            this.useNotShowToday = useNotShowToday;
            return this;
        }

        /**
         * Set if showing notice handled with local data (default : false)
         */
        public Builder setUseLocalData(boolean useLocalData) {
            this.useLocalData = useLocalData;
            return this;
        }

        /**
         * Set the immersive sticky mode
         */
        public Builder setUseImmersiveSticky(ImmersiveMode useImmersiveSticky) {
            this.useImmersiveSticky = useImmersiveSticky;
            return this;
        }

        /**
         * Set the settings using JSONObject.
         * This has priority over existing settings.
         * (jsonObject parameter is NULL, existing settings are not changed)
         */
        public Builder setJSONObject(JSONObject jsonObject) {
            if (jsonObject != null) {
                if (gmc2TitleBar) {
                    Log.i(TAG, "Since a useTitleBar was set from gmc2, this value is ignored");
                } else {
                    useTitleBar = jsonObject.optBoolean("useTitleBar", useTitleBar);
                }

                if (gmc2StrokeColor) {
                    Log.i(TAG, "Since a strokeColor was set from gmc2, this value is ignored");
                } else {
                    strokeColor = jsonObject.optString("strokeColor", strokeColor);
                }

                if (gmc2Dim) {
                    Log.i(TAG, "Since a useDim was set from gmc2, this value is ignored");
                } else {
                    useDim = jsonObject.optBoolean("useDim", useDim);
                }

                if (gmc2FloatingBackButton) {
                    Log.i(TAG, "Since a useFloatingBackButton was set from gmc2, this value is ignored");
                } else {
                    useFloatingBackButton = jsonObject.optBoolean("useFloatingBackButton", useFloatingBackButton);
                }

                useControllerBar = jsonObject.optBoolean("useControllerBar", useControllerBar);

                JSONObject jsonControllerBarConfiguration = jsonObject.optJSONObject("controllerBarConfiguration");
                if (jsonControllerBarConfiguration != null) {
                    controllerBarConfiguration.setJSONObject(jsonControllerBarConfiguration);
                }

                Log.i(TAG, "useRotation is always false.");
                useRotation = false;
                useProgressBar = jsonObject.optBoolean("useProgressBar", useProgressBar);
                useNotShowToday = jsonObject.optBoolean("useNotShowToday", useNotShowToday);
                useLocalData = jsonObject.optBoolean("useLocalData", useLocalData);

                useImmersiveSticky = getImmersiveMode(jsonObject.optInt("useImmersiveSticky", useImmersiveSticky.getValue()));
            }

            return this;
        }

        /**
         * Returns the NoticeViewConfiguration
         */
        public NoticeViewConfiguration build() {
            return new NoticeViewConfiguration(this);
        }

        private ImmersiveMode getImmersiveMode(int value) {
            ImmersiveMode mode;
            switch (value) {
                case 0:
                    mode = ImmersiveMode.NONE;
                    break;

                case 1:
                    mode = ImmersiveMode.USE;
                    break;

                case 2:
                    mode = ImmersiveMode.NOT_USE;
                    break;

                default:
                    mode = ImmersiveMode.NONE;
                    break;
            }

            return mode;
        }
    }

    private boolean useTitleBar;
    private boolean useDetailTitleBar;
    private String strokeColor;
    private boolean useDim;
    private boolean useFloatingBackButton;
    private boolean useControllerBar;
    private ControllerBarConfiguration controllerBarConfiguration;
    private boolean useRotation;
    private boolean useProgressBar;

    private boolean useNotShowToday;
    private boolean useLocalData;

    private ImmersiveMode useImmersiveSticky;

    /**
     * 공지View 설정값을 생성하는 Configuration 클래스
     */
    private NoticeViewConfiguration(Builder builder) {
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

    /**
     * Return if title bar will be shown.
     */
    public boolean isUseTitleBar() {
        return useTitleBar;
    }

    /**
     * Return if detail title bar will be shown.
     */
    @Deprecated
    public boolean isUseDetailTitleBar() {
        return useDetailTitleBar;
    }

    /**
     * Return Color to draw stroke on close button.
     */
    public String getStrokeColor() {
        return strokeColor;
    }

    /**
     * Return if web page will be showed with dimmed background.
     */
    public boolean isUseDim() {
        return useDim;
    }

    /**
     * Return if the floating back button is used.
     */
    public boolean isUseFloatingBackButton() {
        return useFloatingBackButton;
    }

    /**
     * Return if controller bar will be shown.
     */
    public boolean isUseControllerBar() {
        return useControllerBar;
    }

    /**
     * Return the ControllerBarConfiguration
     */
    public ControllerBarConfiguration getControllerBarConfiguration() {
        return controllerBarConfiguration;
    }

    /**
     * Return if WebView will be rotated.
     * This value is always false.
     */
    @Deprecated
    public boolean isUseRotation() {
        return useRotation;
    }

    /**
     * Return if progress bar will be shown while loading.
     */
    public boolean isUseProgressBar() {
        return useProgressBar;
    }

    /**
     * Return if notice featuring 'Not show today' will be shown.
     */
    public boolean isUseNotShowToday() {
        return useNotShowToday;
    }

    /**
     * Return if showing notice handled with local data.
     */
    public boolean isUseLocalData() {
        return useLocalData;
    }

    /**
     * Return the immersive sticky mode.
     */
    public ImmersiveMode getUseImmersiveSticky() {
        return useImmersiveSticky;
    }

    /**
     * Return the NoticeViewConfiguration as JSONObject
     */
    public JSONObject toJSONObject() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("useTitleBar", useTitleBar);
            jsonObject.put("strokeColor", strokeColor);
            jsonObject.put("useDim", useDim);
            jsonObject.put("useFloatingBackButton", useFloatingBackButton);
            jsonObject.put("useControllerBar", useControllerBar);
            jsonObject.put("controllerBarConfiguration", controllerBarConfiguration.toJSONObject());
            jsonObject.put("useRotation", useRotation);
            jsonObject.put("useProgressBar", useProgressBar);
            jsonObject.put("useNotShowToday", useNotShowToday);
            jsonObject.put("useLocalData", useLocalData);
            jsonObject.put("useImmersiveSticky", useImmersiveSticky.getValue());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    @Override
    public String toString() {
        return "NoticeViewConfiguration={useTitleBar=" + useTitleBar + ",strokeColor=" + strokeColor + ",useDim=" + useDim +
                ",useFloatingBackButton=" + useFloatingBackButton + ",useControllerBar=" + useControllerBar +
                ",controllerBarConfiguration=" + controllerBarConfiguration + ",useRotation=" + useRotation + ",useProgressBar=" + useProgressBar +
                ",useNotShowToday=" + useNotShowToday + ",useLocalData=" + useLocalData + ",useImmersiveSticky=" + useImmersiveSticky +
                "}";
    }
}
