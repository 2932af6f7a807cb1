package com.zalvovan.uiview;

import android.text.TextUtils;

import com.zalvovan.Log;
import com.zalvovan.core.SessionImpl;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomerSupportViewConfiguration {
    /**
     * Immersive sticky mode of the view.
     */
    public enum ImmersiveMode {
        NONE(0), USE(1), NOT_USE(2);

        int value;

        /**
         * Sets the property.
         * @param value ImmersiveMode value
         */
        ImmersiveMode(int value) {
            this.value = value;
        }

        /**
         * Gets the property.
         * @return int property
         */
        public int getValue() {
            return value;
        }
    }

    /**
     * CustomerSupportViewConfiguration.Builder
     */
    public static class Builder {
        private static final String TAG = Builder.class.getName();
        private boolean useTitleBar;
        private boolean useDetailTitleBar;
        private String strokeColor;
        private boolean useDim;
        private boolean useFloatingBackButton;
        private boolean gmc2FloatingBackButton;
        private boolean useControllerBar;
        private ControllerBarConfiguration controllerBarConfiguration;
        private boolean useRotation;
        private boolean gmc2Rotation;
        private boolean useProgressBar;
        private boolean useNotShowToday;
        private boolean useLocalData;
        private ImmersiveMode useImmersiveSticky;

        /**
         * Customer support view configuration Builder
         */
        public Builder() {
            useTitleBar = true;
            useDetailTitleBar = true;
            useDim = false;
            strokeColor = "#FFCC00";
            String value = SessionImpl.getInstance().getUrl("customerSupportFloatingBackButton");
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
            value = SessionImpl.getInstance().getUrl("customerSupportRotation");
            if (TextUtils.isEmpty(value)) {
                useRotation = true;
                gmc2Rotation = false;
            } else {
                if (value.equalsIgnoreCase("true")) {
                    useRotation = true;
                    gmc2Rotation = true;
                } else if (value.equalsIgnoreCase("false")) {
                    useRotation = false;
                    gmc2Rotation = true;
                } else {
                    useRotation = true;
                    gmc2Rotation = false;
                }
            }
            useProgressBar = true;
            useNotShowToday = false;
            useLocalData = false;
            useImmersiveSticky = ImmersiveMode.NONE;
        }

        /**
         * Sets title bar visibility.
         *
         * @param useTitleBar Whether to use the title bar or not.
         * @return CustomerSupportViewConfiguration.Builder {@link Builder}
         */
        public Builder setUseTitleBar(boolean useTitleBar) {
            this.useTitleBar = useTitleBar;
            return this;
        }

        /**
         * Sets detail title bar visibility.
         *
         * @param useDetailTitleBar Whether to use the detail title bar or not.
         * @return CustomerSupportViewConfiguration.Builder {@link Builder}
         */
        @Deprecated
        public Builder setUseDetailTitleBar(boolean useDetailTitleBar) {
            this.useDetailTitleBar = useDetailTitleBar;
            return this;
        }

        /**
         * Sets stroke color.
         *
         * @param strokeColor Stroke color.
         * @return CustomerSupportViewConfiguration.Builder {@link Builder}
         */
        public Builder setStrokeColor(String strokeColor) {
            this.strokeColor = strokeColor;
            return this;
        }

        /**
         * Sets dimmed visibility on the outside of webview.
         *
         * @param useDim Whether dim is used or not.
         * @return CustomerSupportViewConfiguration.Builder {@link Builder}
         */
        public Builder setUseDim(boolean useDim) {
            this.useDim = useDim;
            return this;
        }

        /**
         * Sets floatingBackButton visibility.
         *
         * @param useFloatingBackButton Whether to use the floatingBackButton or not.
         * @return CustomerSupportViewConfiguration.Builder {@link Builder}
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
         * Sets controllerBar visibility.
         *
         * @param useControllerBar Whether to use the controllerBar or not.
         * @return CustomerSupportViewConfiguration.Builder {@link Builder}
         */
        public Builder setUseControllerBar(boolean useControllerBar) {
            this.useControllerBar = useControllerBar;
            return this;
        }

        /**
         * Sets controllerBar to be used.
         *
         * @param controllerBarConfiguration Configuration of the controllerBar buttons.
         * @return CustomerSupportViewConfiguration.Builder {@link Builder}
         */
        public Builder setControllerBarConfiguration(ControllerBarConfiguration controllerBarConfiguration) {
            this.controllerBarConfiguration = controllerBarConfiguration;
            return this;
        }

        /**
         * Sets rotation visibility.
         *
         * @param useRotation Whether to use the rotation or not.
         * @return CustomerSupportViewConfiguration.Builder {@link Builder}
         */
        public Builder setUseRotation(boolean useRotation) {
            if (gmc2Rotation) {
                Log.i(TAG, "Since a useRotation was set from gmc2, this value is ignored");
            } else {
                this.useRotation = useRotation;
            }
            return this;
        }

        /**
         * Sets progressbar visibility.
         *
         * @param useProgressBar Whether to use the progressbar or not.
         * @return CustomerSupportViewConfiguration.Builder {@link Builder}
         */
        public Builder setUseProgressBar(boolean useProgressBar) {
            this.useProgressBar = useProgressBar;
            return this;
        }

        /**
         * Sets a notShowToday use when notice popup.
         *
         * @param useNotShowToday Whether to use that notShowToday is checked on notice popup.
         * @return CustomerSupportViewConfiguration.Builder {@link Builder}
         */
        public Builder setUseNotShowToday(boolean useNotShowToday) {
            this.useNotShowToday = useNotShowToday;
            return this;
        }

        /**
         * Sets a cache use when the view is initiated.
         *
         * @param useLocalData Cache use when the view is initiated.
         * @return CustomerSupportViewConfiguration.Builder {@link Builder}
         */
        public Builder setUseLocalData(boolean useLocalData) {
            this.useLocalData = useLocalData;
            return this;
        }

        public Builder setUseImmersiveSticky(ImmersiveMode useImmersiveSticky) {
            this.useImmersiveSticky = useImmersiveSticky;
            return this;
        }

        /**
         * Sets a customerSupportViewConfiguration type the JSONObject.
         *
         * @param jsonObject JSONObject has keys and values for customer support view config.
         * @return CustomerSupportViewConfiguration.Builder {@link Builder}
         */
        public Builder setJSONObject(JSONObject jsonObject) {
            if (jsonObject != null) {
                this.useTitleBar = jsonObject.optBoolean("useTitleBar", this.useTitleBar);
                this.strokeColor = jsonObject.optString("strokeColor", this.strokeColor);
                this.useDim = jsonObject.optBoolean("useDim", this.useDim);
                if (gmc2FloatingBackButton) {
                    Log.i(TAG, "Since a useFloatingBackButton was set from gmc2, this value is ignored");
                } else {
                    this.useFloatingBackButton = jsonObject.optBoolean("useFloatingBackButton", this.useFloatingBackButton);
                }
                this.useControllerBar = jsonObject.optBoolean("useControllerBar", this.useControllerBar);
                JSONObject controllerBarConfigurationObject = jsonObject.optJSONObject("controllerBarConfiguration");
                if (controllerBarConfigurationObject != null) {
                    this.controllerBarConfiguration.setJSONObject(controllerBarConfigurationObject);
                }
                if (gmc2Rotation) {
                    Log.i(TAG, "Since a useRotation was set from gmc2, this value is ignored");
                } else {
                    this.useRotation = jsonObject.optBoolean("useRotation", this.useRotation);
                }
                this.useProgressBar = jsonObject.optBoolean("useProgressBar", this.useProgressBar);
                this.useNotShowToday = jsonObject.optBoolean("useNotShowToday", this.useNotShowToday);
                this.useLocalData = jsonObject.optBoolean("useLocalData", this.useLocalData);
                this.useImmersiveSticky = getImmersiveMode(jsonObject.optInt("useImmersiveSticky", this.useImmersiveSticky.getValue()));
            }
            return this;
        }

        /**
         * Gets a Customer Support View Configuration.
         *
         * @return CustomerSupportViewConfiguration instance.
         */
        public CustomerSupportViewConfiguration build() {
            return new CustomerSupportViewConfiguration(this);
        }

        private ImmersiveMode getImmersiveMode(int value) {
            ImmersiveMode immersiveMode = ImmersiveMode.NONE;
            switch (value) {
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
     * Sets property
     * @param builder The class CustomerSupportViewConfiguration.Builder.
     */
    private CustomerSupportViewConfiguration(Builder builder) {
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
     * Gets the property.
     * @return boolean use title bar
     */
    public boolean isUseTitleBar() {
        return useTitleBar;
    }

    /**
     * Gets the property.
     * @return boolean use detail title bar
     */
    @Deprecated
    public boolean isUseDetailTitleBar() {
        return useDetailTitleBar;
    }

    /**
     * Gets the property.
     * @return String stroke color
     */
    public String getStrokeColor() {
        return strokeColor;
    }

    /**
     * Gets the property.
     * @return boolean use dim
     */
    public boolean isUseDim() {
        return useDim;
    }

    /**
     * Gets the property.
     * @return boolean use floating back button
     */
    public boolean isUseFloatingBackButton() {
        return useFloatingBackButton;
    }

    /**
     * Gets the property.
     * @return boolean use controller bar
     */
    public boolean isUseControllerBar() {
        return useControllerBar;
    }

    /**
     * Gets the property.
     * @return ControllerBarConfiguration property
     */
    public ControllerBarConfiguration getControllerBarConfiguration() {
        return controllerBarConfiguration;
    }

    /**
     * Gets the property.
     * @return boolean use rotation
     */
    public boolean isUseRotation() {
        return useRotation;
    }

    /**
     * Gets the property.
     * @return boolean use progress bar
     */
    public boolean isUseProgressBar() {
        return useProgressBar;
    }

    /**
     * Gets the property.
     * @return boolean use not show today
     */
    public boolean isUseNotShowToday() {
        return useNotShowToday;
    }

    /**
     * Gets the property.
     * @return boolean use local data
     */
    public boolean isUseLocalData() {
        return useLocalData;
    }

    public ImmersiveMode getUseImmersiveSticky() {
        return useImmersiveSticky;
    }

    /**
     * Gets the values of the customer Support View Configuration in json by key format.
     *
     * @return json by key support view info.
     */
    public JSONObject toJSONObject() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("useTitleBar", this.useTitleBar);
            jsonObject.put("strokeColor", this.strokeColor);
            jsonObject.put("useDim", this.useDim);
            jsonObject.put("useFloatingBackButton", this.useFloatingBackButton);
            jsonObject.put("useControllerBar", this.useControllerBar);
            jsonObject.put("controllerBarConfiguration", this.controllerBarConfiguration.toJSONObject());
            jsonObject.put("useRotation", this.useRotation);
            jsonObject.put("useProgressBar", this.useProgressBar);
            jsonObject.put("useNotShowToday", this.useNotShowToday);
            jsonObject.put("useLocalData", this.useLocalData);
            jsonObject.put("useImmersiveSticky", this.useImmersiveSticky.getValue());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Gets a string format.
     *
     * @return String.
     */
    @Override
    public String toString() {
        return "CustomerSupportViewConfiguration={"
                + "useTitleBar=" + this.useTitleBar + ","
                + "strokeColor=" + this.strokeColor + ","
                + "useDim=" + this.useDim + ","
                + "useFloatingBackButton=" + this.useFloatingBackButton + ","
                + "useControllerBar=" + this.useControllerBar + ","
                + "controllerBarConfiguration=" + this.controllerBarConfiguration + ","
                + "useRotation=" + this.useRotation + ","
                + "useProgressBar=" + this.useProgressBar + ","
                + "useNotShowToday=" + this.useNotShowToday + ","
                + "useLocalData=" + this.useLocalData + ","
                + "useImmersiveSticky=" + this.useImmersiveSticky + "}";
    }

    public static class ControllerBarConfiguration {
        private boolean useBack;
        private boolean useForward;
        private boolean useRefresh;
        private boolean useBrowser;
        private boolean useShare;

        /**
         * Sets property
         */
        public ControllerBarConfiguration(boolean useBack, boolean useForward, boolean useRefresh, boolean useBrowser, boolean useShare) {
            this.useBack = useBack;
            this.useForward = useForward;
            this.useRefresh = useRefresh;
            this.useBrowser = useBrowser;
            this.useShare = useShare;
        }

        /**
         * Sets property
         */
        public ControllerBarConfiguration() {
            this.useBack = true;
            this.useForward = true;
            this.useRefresh = true;
            this.useBrowser = true;
            this.useShare = true;
        }

        /**
         * Gets the property.
         * @return boolean use back
         */
        public boolean isUseBack() {
            return useBack;
        }

        /**
         * Sets the property.
         * @param useBack Whether to use back
         */
        public void setUseBack(boolean useBack) {
            this.useBack = useBack;
        }

        /**
         * Gets the property.
         * @return boolean use forward
         */
        public boolean isUseForward() {
            return useForward;
        }

        /**
         * Sets the property.
         * @param useForward Whether to use forward
         */
        public void setUseForward(boolean useForward) {
            this.useForward = useForward;
        }

        /**
         * Gets the property.
         * @return boolean use refresh
         */
        public boolean isUseRefresh() {
            return useRefresh;
        }

        /**
         * Sets the property.
         * @param useRefresh Whether to use refresh
         */
        public void setUseRefresh(boolean useRefresh) {
            this.useRefresh = useRefresh;
        }

        /**
         * Gets the property.
         * @return boolean use browser
         */
        public boolean isUseBrowser() {
            return useBrowser;
        }

        /**
         * Sets the property.
         * @param useBrowser Whether to use browser
         */
        public void setUseBrowser(boolean useBrowser) {
            this.useBrowser = useBrowser;
        }

        /**
         * Gets the property.
         * @return boolean use share
         */
        public boolean isUseShare() {
            return useShare;
        }

        /**
         * Sets the property.
         * @param useShare Whether to use share
         */
        public void setUseShare(boolean useShare) {
            this.useShare = useShare;
        }

        /**
         * Sets the controller bar configuration from the JSONObject.
         *
         * @param jsonObject JSONObject has keys and values for controller bar config.
         */
        public void setJSONObject(JSONObject jsonObject) {
            if (jsonObject != null) {
                this.useBack = jsonObject.optBoolean("useBack", this.useBack);
                this.useForward = jsonObject.optBoolean("useForward", this.useForward);
                this.useRefresh = jsonObject.optBoolean("useRefresh", this.useRefresh);
                this.useBrowser = jsonObject.optBoolean("useBrowser", this.useBrowser);
                this.useShare = jsonObject.optBoolean("useShare", this.useShare);
            }
        }

        /**
         * Gets the values of the controller bar info configuration in json by key format.
         *
         * @return json by key controller info.
         */
        public JSONObject toJSONObject() {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("useBack", this.useBack);
                jsonObject.put("useForward", this.useForward);
                jsonObject.put("useRefresh", this.useRefresh);
                jsonObject.put("useBrowser", this.useBrowser);
                jsonObject.put("useShare", this.useShare);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return jsonObject;
        }

        /**
         * Gets a string format.
         *
         * @return String.
         */
        @Override
        public String toString() {
            return "{"
                    + "useBack=" + this.useBack + ","
                    + "useForward=" + this.useForward + ","
                    + "useRefresh=" + this.useRefresh + ","
                    + "useShare=" + this.useShare + "}";
        }
    }
}
