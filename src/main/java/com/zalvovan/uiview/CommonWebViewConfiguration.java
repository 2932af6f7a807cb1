/*
 * Holds the display options for the web view dialog as a snapshot with no setters, built through
 * Builder. The Builder constructor seeds defaults and reads two session values, a stroke color and
 * a floating back button flag. When a session value is valid it locks that option, so later
 * setters and setJSONObject leave it unchanged. Options come from individual setters or from a
 * JSON object with the same keys toJSONObject writes; absent keys keep their current values, and
 * useRotation is forced to false. The controller bar settings are a mutable nested object passed
 * along by reference.
 */
package com.zalvovan.uiview;

import android.graphics.Color;
import android.text.TextUtils;

import com.zalvovan.Log;
import com.zalvovan.core.SessionImpl;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonWebViewConfiguration {

    private boolean useTitleBar;

    /**
     * Copied from the Builder, but it is left out of toJSONObject and toString.
     */
    @Deprecated
    private boolean useDetailTitleBar;
    /**
     * A color string that Color.parseColor accepted, or the "#FFCC00" fallback.
     */
    private String strokeColor;

    private boolean useDim;
    private boolean useFloatingBackButton;

    private boolean useControllerBar;
    private ControllerBarConfiguration controllerBarConfiguration;

    @Deprecated
    private boolean useRotation;

    private boolean useProgressBar;
    private boolean useNotShowToday;
    private boolean useLocalData;
    /**
     * Three states, so "not set" (NONE) is kept apart from an explicit USE or NOT_USE.
     */
    private ImmersiveMode useImmersiveSticky;

    /**
     * The integer values are the form stored in JSON, and getImmersiveMode maps them back.
     */
    public enum ImmersiveMode {
        NONE(0),
        USE(1),
        NOT_USE(2);
        int value;

        ImmersiveMode(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }
    }

    /**
     * The ControllerBarConfiguration reference is shared with the Builder, so two builds from one
     * Builder share one mutable controller bar object.
     */
    private CommonWebViewConfiguration(Builder builder) {
        useTitleBar = builder.useTitleBar;
        useDetailTitleBar = builder.useDetailTitleBar;
        useDim = builder.useDim;
        strokeColor = builder.strokeColor;
        useFloatingBackButton = builder.useFloatingBackButton;
        useControllerBar = builder.useControllerBar;
        controllerBarConfiguration = builder.controllerBarConfiguration;
        useRotation = builder.useRotation;
        useProgressBar = builder.useProgressBar;
        useNotShowToday = builder.useNotShowToday;
        useLocalData = builder.useLocalData;
        useImmersiveSticky = builder.useImmersiveSticky;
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

    @Deprecated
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
     * useImmersiveSticky is written as its integer value and the controller bar as a nested
     * object. A JSONException is printed, and the fields added up to that point are still
     * returned.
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
        return "CommonWebViewConfiguration={" +
                "useTitleBar=" + useTitleBar +
                ",strokeColor=" + strokeColor +
                ",useDim=" + useDim +
                ",useFloatingBackButton=" + useFloatingBackButton +
                ",useControllerBar=" + useControllerBar +
                ",controllerBarConfiguration=" + controllerBarConfiguration +
                ",useRotation=" + useRotation +
                ",useProgressBar=" + useProgressBar +
                ",useNotShowToday=" + useNotShowToday +
                ",useLocalData=" + useLocalData +
                ",useImmersiveSticky=" + useImmersiveSticky +
                "}";
    }

    public static class Builder {

        private static final String TAG = Builder.class.getName();

        private boolean useTitleBar = true;

        @Deprecated
        private boolean useDetailTitleBar = true;
        private String strokeColor;
        /**
         * True only when the session supplied a color that parses. In that case setStrokeColor and
         * setJSONObject keep the session color.
         */
        private boolean gmc2StrokeColor;

        private boolean useDim = false;
        private boolean useFloatingBackButton;
        /**
         * True when the session value is "true" or "false" in any letter case. In that case
         * setUseFloatingBackButton and setJSONObject keep the session value.
         */
        private boolean gmc2FloatingBackButton;

        private boolean useControllerBar;
        private ControllerBarConfiguration controllerBarConfiguration;

        @Deprecated
        private boolean useRotation;

        private boolean useProgressBar;
        private boolean useNotShowToday;
        private boolean useLocalData;
        private ImmersiveMode useImmersiveSticky;

        /**
         * Example: a session strokeColor of "#112233" is used and locked. An unparseable value
         * such as "notacolor" makes parseColor throw, which falls back to "#FFCC00" unlocked, the
         * same result as an empty value.
         */
        public Builder() {
            String strokeColorFromCloud = SessionImpl.getInstance().getUrl("strokeColor");

            if (TextUtils.isEmpty(strokeColorFromCloud)) {
                strokeColor = "#FFCC00";
                gmc2StrokeColor = false;
            } else {
                try {
                    Color.parseColor(strokeColorFromCloud);
                    strokeColor = strokeColorFromCloud;
                    gmc2StrokeColor = true;
                } catch (IllegalArgumentException e) {
                    strokeColor = "#FFCC00";
                    gmc2StrokeColor = false;
                }
            }

            // Example: "TRUE" gives true and locks it, "False" gives false and locks it, and any
            // other value such as "yes" gives false without locking.
            String floatingBackButtonFromCloud = SessionImpl.getInstance().getUrl("commonWebViewFloatingBackButton");

            if (TextUtils.isEmpty(floatingBackButtonFromCloud)) {
                useFloatingBackButton = false;
                gmc2FloatingBackButton = false;
            } else {
                if (floatingBackButtonFromCloud.equalsIgnoreCase("true")) {
                    useFloatingBackButton = true;
                    gmc2FloatingBackButton = true;
                } else if (floatingBackButtonFromCloud.equalsIgnoreCase("false")) {
                    useFloatingBackButton = false;
                    gmc2FloatingBackButton = true;
                } else {
                    useFloatingBackButton = false;
                    gmc2FloatingBackButton = false;
                }
            }

            useControllerBar = false;
            // Starts with a controller bar object that has all five buttons enabled; setJSONObject
            // merges nested JSON into this same object.
            controllerBarConfiguration = new ControllerBarConfiguration();

            useRotation = false;

            useProgressBar = true;
            useNotShowToday = false;
            useLocalData = false;
            useImmersiveSticky = ImmersiveMode.NONE;
        }

        public Builder setUseTitleBar(boolean useTitleBar) {
            this.useTitleBar = useTitleBar;
            return this;
        }

        @Deprecated
        public Builder setUseDetailTitleBar(boolean useDetailTitleBar) {
            this.useDetailTitleBar = useDetailTitleBar;
            return this;
        }

        /**
         * Ignored when the session color is locked. Otherwise the value is kept only if parseColor
         * accepts it, so "#ZZ" leaves the previous color, such as "#FFCC00", in place.
         */
        public Builder setStrokeColor(String strokeColor) {
            if (this.gmc2StrokeColor) {
                Log.i(TAG, "Since a strokeColor was set from gmc2, this value is ignored");
                return this;
            }

            try {
                Color.parseColor(strokeColor);
                this.strokeColor = strokeColor;
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }

            return this;
        }

        public Builder setUseDim(boolean useDim) {
            this.useDim = useDim;
            return this;
        }

        public Builder setUseFloatingBackButton(boolean useFloatingBackButton) {
            // A locked session value wins over the caller's choice.
            if (this.gmc2FloatingBackButton) {
                Log.i(TAG, "Since a useFloatingBackButton was set from gmc2, this value is ignored");
                return this;
            }

            this.useFloatingBackButton = useFloatingBackButton;
            return this;
        }

        public Builder setUseControllerBar(boolean useControllerBar) {
            this.useControllerBar = useControllerBar;
            return this;
        }

        /**
         * Replaces the object, and a later setJSONObject mutates whichever object was set here.
         */
        public Builder setControllerBarConfiguration(ControllerBarConfiguration controllerBarConfiguration) {
            this.controllerBarConfiguration = controllerBarConfiguration;
            return this;
        }

        /**
         * @deprecated This method has no effect; useRotation is always false.
         */
        @Deprecated
        public Builder setUseRotation(boolean useRotation) {
            Log.i(TAG, "useRotation is always false");
            return this;
        }

        public Builder setUseProgressBar(boolean useProgressBar) {
            this.useProgressBar = useProgressBar;
            return this;
        }

        public Builder setUseNotShowToday(boolean useNotShowToday) {
            this.useNotShowToday = useNotShowToday;
            return this;
        }

        public Builder setUseLocalData(boolean useLocalData) {
            this.useLocalData = useLocalData;
            return this;
        }

        public Builder setUseImmersiveSticky(ImmersiveMode useImmersiveSticky) {
            this.useImmersiveSticky = useImmersiveSticky;
            return this;
        }

        /**
         * A null object leaves everything unchanged. Each key falls back to the current value, so
         * {"useDim":true} changes only useDim. The locked stroke color and back button flag are
         * skipped even when present.
         */
        public Builder setJSONObject(JSONObject jsonObject) {
            if (jsonObject != null) {
                useTitleBar = jsonObject.optBoolean("useTitleBar", useTitleBar);

                if (gmc2StrokeColor) {
                    Log.i(TAG, "Since a strokeColor was set from gmc2, this value is ignored");
                } else {
                    strokeColor = jsonObject.optString("strokeColor", strokeColor);
                }

                useDim = jsonObject.optBoolean("useDim", useDim);

                if (gmc2FloatingBackButton) {
                    Log.i(TAG, "Since a useFloatingBackButton was set from gmc2, this value is ignored");
                } else {
                    useFloatingBackButton = jsonObject.optBoolean("useFloatingBackButton", useFloatingBackButton);
                }

                useControllerBar = jsonObject.optBoolean("useControllerBar", useControllerBar);

                // The nested object is merged into the existing controller bar settings rather
                // than replacing them, so nested keys it lacks keep their values.
                JSONObject controllerBarConfigurationObject = jsonObject.optJSONObject("controllerBarConfiguration");

                if (controllerBarConfigurationObject != null) {
                    controllerBarConfiguration.setJSONObject(controllerBarConfigurationObject);
                }

                Log.i(TAG, "useRotation is always false");
                // Any useRotation key in the JSON is ignored.
                useRotation = false;

                useProgressBar = jsonObject.optBoolean("useProgressBar", useProgressBar);
                useNotShowToday = jsonObject.optBoolean("useNotShowToday", useNotShowToday);
                useLocalData = jsonObject.optBoolean("useLocalData", useLocalData);
                // The current mode's integer is the fallback. For example, 1 gives USE, a missing
                // key keeps the current mode, and an unknown number such as 5 gives NONE.
                useImmersiveSticky = getImmersiveMode(jsonObject.optInt("useImmersiveSticky", useImmersiveSticky.getValue()));
            }

            return this;
        }

        public CommonWebViewConfiguration build() {
            // Can be called more than once, and each result reflects the Builder's fields at that
            // moment.
            return new CommonWebViewConfiguration(this);
        }

        /**
         * Values outside 0 to 2 map to NONE rather than failing.
         */
        private ImmersiveMode getImmersiveMode(int type) {
            switch (type) {
                case 0:
                    return ImmersiveMode.NONE;
                case 1:
                    return ImmersiveMode.USE;
                case 2:
                    return ImmersiveMode.NOT_USE;
                default:
                    return ImmersiveMode.NONE;
            }
        }

    }

    /**
     * Five button toggles for the controller bar, all true with the no-argument constructor.
     * Unlike the outer configuration it has setters, so it can change after build.
     */
    public static class ControllerBarConfiguration {

        private boolean useBack;
        private boolean useForward;
        private boolean useRefresh;
        private boolean useBrowser;
        private boolean useShare;

        public ControllerBarConfiguration() {
            useBack = true;
            useForward = true;
            useRefresh = true;
            useBrowser = true;
            useShare = true;
        }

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

        public boolean isUseShare() {
            return useShare;
        }

        public void setUseShare(boolean useShare) {
            this.useShare = useShare;
        }

        /**
         * Merges the JSON into this object: keys that are present override, absent keys keep their
         * values, and null changes nothing.
         */
        public void setJSONObject(JSONObject jsonObject) {
            if (jsonObject != null) {
                useBack = jsonObject.optBoolean("useBack", useBack);
                useForward = jsonObject.optBoolean("useForward", useForward);
                useRefresh = jsonObject.optBoolean("useRefresh", useRefresh);
                useBrowser = jsonObject.optBoolean("useBrowser", useBrowser);
                useShare = jsonObject.optBoolean("useShare", useShare);
            }
        }

        /**
         * Writes all five flags under the same keys setJSONObject reads, so its output can be fed
         * back to restore them.
         */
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

        /**
         * A compact form used when the outer configuration is logged.
         */
        @Override
        public String toString() {
            String output = "{";

            output += "useBack=" + useBack;
            output += ",useForward=" + useForward;
            output += ",useRefresh=" + useRefresh;
            output += ",useShare=" + useShare;

            output += "}";
            return output;
        }
    }
}
