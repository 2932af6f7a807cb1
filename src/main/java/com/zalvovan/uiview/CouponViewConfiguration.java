package com.zalvovan.uiview;

import android.graphics.Color;
import android.text.TextUtils;

import com.zalvovan.Log;
import com.zalvovan.core.SessionImpl;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @class CouponViewConfiguration
 * @extends java.lang.Object
 */
public class CouponViewConfiguration
{
    public enum ImmersiveMode
    {
        NONE(0),
        USE(1),
        NOT_USE(2);

        int value;

        ImmersiveMode(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * @class ControllerBarConfiguration
     * @extends java.lang.Object
     */
    public static class ControllerBarConfiguration
    {
        private boolean useBack;    /**< Specifies whether the back button appears */
        private boolean useForward; /**< Specifies whether the forward button appears */
        private boolean useRefresh; /**< Specifies whether the refresh button appears */
        private boolean useBrowser; /**< Specifies whether the open default browser button appears */
        private boolean useShare;   /**< Specifies whether the share button appears */

        /**
         * Constructs a ControllerBarConfiguration object with all buttons enabled.
         */
        public ControllerBarConfiguration()
        {
            this.useBack = true;
            this.useForward = true;
            this.useRefresh = true;
            this.useBrowser = true;
            this.useShare = true;
        }

        /**
         * Constructs a ControllerBarConfiguration object.
         *
         * @param useBack
         * @param useForward
         * @param useRefresh
         * @param useBrowser
         * @param useShare
         */
        public ControllerBarConfiguration(boolean useBack, boolean useForward, boolean useRefresh, boolean useBrowser, boolean useShare)
        {
            this.useBack = useBack;
            this.useForward = useForward;
            this.useRefresh = useRefresh;
            this.useBrowser = useBrowser;
            this.useShare = useShare;
        }

        /**
         * Gets whether the back button appears.
         *
         * @return boolean
         */
        public boolean isUseBack()
        {
            return useBack;
        }

        /**
         * Sets whether the back button appears.
         *
         * @param useBack Specifies whether the back button appears
         */
        public void setUseBack(boolean useBack)
        {
            this.useBack = useBack;
        }

        /**
         * Gets whether the forward button appears.
         *
         * @return boolean
         */
        public boolean isUseForward()
        {
            return useForward;
        }

        /**
         * Sets whether the forward button appears.
         *
         * @param useForward Specifies whether the forward button appears
         */
        public void setUseForward(boolean useForward)
        {
            this.useForward = useForward;
        }

        /**
         * Gets whether the refresh button appears.
         *
         * @return boolean
         */
        public boolean isUseRefresh()
        {
            return useRefresh;
        }

        /**
         * Sets whether the refresh button appears.
         *
         * @param useRefresh Specifies whether the refresh button appears
         */
        public void setUseRefresh(boolean useRefresh)
        {
            this.useRefresh = useRefresh;
        }

        /**
         * Gets whether the open default browser button appears.
         *
         * @return boolean
         */
        public boolean isUseBrowser()
        {
            return useBrowser;
        }

        /**
         * Sets whether the open default browser button appears.
         *
         * @param useBrowser Specifies whether the open default browser button appears
         */
        public void setUseBrowser(boolean useBrowser)
        {
            this.useBrowser = useBrowser;
        }

        /**
         * Gets whether the share button appears.
         *
         * @return boolean
         */
        public boolean isUseShare()
        {
            return useShare;
        }

        /**
         * Sets whether the share button appears.
         *
         * @param useShare Specifies whether the share button appears
         */
        public void setUseShare(boolean useShare)
        {
            this.useShare = useShare;
        }

        /**
         * Sets ControllerBarConfiguration properties and values with a JSONObject object.
         *
         * @param jsonObject JSONObject object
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
         * Converts ControllerBarConfiguration to JSONObject object.
         *
         * @return JSONObject
         */
        public JSONObject toJSONObject()
        {
            JSONObject jsonObject = new JSONObject();

            try {
                jsonObject.put("useBack", this.useBack);
                jsonObject.put("useForward", this.useForward);
                jsonObject.put("useRefresh", this.useRefresh);
                jsonObject.put("useBrowser", this.useBrowser);
                jsonObject.put("useShare", this.useShare);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }

            return jsonObject;
        }

        @Override
        public String toString()
        {
            return "{useBack=" + useBack
                    + ",useForward=" + useForward
                    + ",useRefresh=" + useRefresh
                    + ",useShare=" + useShare
                    + "}";
        }

    }

    /**
     * @var     useTitleBar
     * @brief   If this value is set to true, the sub title bar view is displayed.
     * @see     CouponViewConfiguration
     */
    private boolean useTitleBar;

    /**
     * @var     strokeColor
     * @brief   An expression that specifies the color of the title bar.
     * @see     CouponViewConfiguration
     */
    private String strokeColor;

    /**
     * @var     useDim
     * @brief   If this value is set to true, the background is dimmed.
     * @note The default value of this argument is false.
     * @see     CouponViewConfiguration
     */
    private boolean useDim;

    /**
     * @var     useFloatingBackButton
     * @brief   If this value is set to true, the floating back button appears.
     * @see     CouponViewConfiguration
     */
    private boolean useFloatingBackButton;

    /**
     * @var     useControllerBar
     * @brief   Specifies whether to use the controller bar.
     * @see     CouponViewConfiguration
     */
    private boolean useControllerBar;

    /**
     * @var     controllerBarConfiguration
     * @brief   Specifies the initial setting for the controller bar.
     * @see     CouponViewConfiguration
     */
    private ControllerBarConfiguration controllerBarConfiguration;

    /**
     * @var     useRotation
     * @brief   Determines whether to display the home screen in landscape mode. Always false.
     * @see     CouponViewConfiguration
     */
    private boolean useRotation;

    /**
     * @var     useProgressBar
     * @brief   Specifies whether to use the progress bar.
     * @see     CouponViewConfiguration
     */
    private boolean useProgressBar;

    /**
     * @var     useNotShowToday
     * @brief   Specifies whether to use the Don't show today button.
     * @see     CouponViewConfiguration
     */
    private boolean useNotShowToday;

    /**
     * @var     useLocalData
     * @brief   Specifies whether to use the local data.
     * @see     CouponViewConfiguration
     */
    private boolean useLocalData;

    /**
     * @var     useImmersiveSticky
     * @brief   Specifies whether to use the Immersive Sticky Mode.
     * @see     CouponViewConfiguration
     */
    private ImmersiveMode useImmersiveSticky;

    /**
     * Builder supports the CouponViewConfiguration class.
     *
     * @details
     * This class is called to config the display configurations of the webview.
     *
     * @see     CouponViewConfiguration
     */
    public static class Builder {
        private static final String TAG = Builder.class.getName();
        private boolean useTitleBar = true;
        private String strokeColor;
        private boolean gmc2StrokeColor;
        private boolean useDim = false;
        private boolean useFloatingBackButton;
        private boolean gmc2FloatingBackButton;
        private boolean useControllerBar;
        private ControllerBarConfiguration controllerBarConfiguration;
        private boolean useRotation;
        private boolean useProgressBar;
        private boolean useNotShowToday;
        private boolean useLocalData;
        private ImmersiveMode useImmersiveSticky;

        /**
         * Constructs a Builder object.
         */
        public Builder()
        {
            String color = SessionImpl.getInstance().getUrl("strokeColor");
            if (TextUtils.isEmpty(color)) {
                this.strokeColor = "#FFCC00";
                this.gmc2StrokeColor = false;
            } else {
                try {
                    Color.parseColor(color);
                    this.strokeColor = color;
                    this.gmc2StrokeColor = true;
                } catch (IllegalArgumentException exception) {
                    this.strokeColor = "#FFCC00";
                    this.gmc2StrokeColor = false;
                }
            }

            String floatingButton = SessionImpl.getInstance().getUrl("couponFloatingBackButton");
            if (TextUtils.isEmpty(floatingButton)) {
                this.useFloatingBackButton = true;
                this.gmc2FloatingBackButton = false;
            } else {
                if (floatingButton.equalsIgnoreCase("true")) {
                    this.useFloatingBackButton = true;
                    this.gmc2FloatingBackButton = true;
                } else if (floatingButton.equalsIgnoreCase("false")) {
                    this.useFloatingBackButton = false;
                    this.gmc2FloatingBackButton = true;
                } else {
                    this.useFloatingBackButton = true;
                    this.gmc2FloatingBackButton = false;
                }
            }

            this.useControllerBar = false;
            this.controllerBarConfiguration = new ControllerBarConfiguration();
            this.useRotation = false;
            this.useProgressBar = true;
            this.useNotShowToday = false;
            this.useLocalData = false;
            this.useImmersiveSticky = ImmersiveMode.NONE;
        }

        /**
         * Sets whether to use the sub title bar view.
         *
         * @param useTitleBar If this value is true, sub title bar view is displayed.
         * @return Builder Configures the object for this instance.
         */
        public Builder setUseTitleBar(boolean useTitleBar)
        {
            this.useTitleBar = useTitleBar;
            return this;
        }

        /**
         * Sets the color value for the title bar.
         *
         * @param strokeColor Set the color value to apply.
         * @return Builder Configures the object for this instance.
         */
        public Builder setStrokeColor(String strokeColor)
        {
            if (this.gmc2StrokeColor) {
                Log.i(TAG, "Since a strokeColor was set from gmc2, this value is ignored");
            } else {
                try {
                    Color.parseColor(strokeColor);
                    this.strokeColor = strokeColor;
                } catch (IllegalArgumentException exception) {
                    exception.printStackTrace();
                }
            }

            return this;
        }

        /**
         * Sets whether to use the dim view of the web page and the progressbar view.
         *
         * @param useDim Whether the background should be dimmed. The default value of this argument is false.
         * @return Builder Configures the object for this instance.
         */
        public Builder setUseDim(boolean useDim)
        {
            this.useDim = useDim;
            return this;
        }

        /**
         * Sets whether to use the Floating Back Button.
         *
         * @param useFloatingBackButton Set the Floating Back Button.
         * @return Builder Configures the object for this instance.
         */
        public Builder setUseFloatingBackButton(boolean useFloatingBackButton)
        {
            if (this.gmc2FloatingBackButton) {
                Log.i(TAG, "Since a useFloatingBackButton was set from gmc2, this value is ignored");
            } else {
                this.useFloatingBackButton = useFloatingBackButton;
            }
            return this;
        }

        /**
         * Sets whether to use the controller bar.
         *
         * @param useControllerBar If this value is set to true, the controller bar view is displayed.
         * @return Builder Configures the object for this instance.
         */
        public Builder setUseControllerBar(boolean useControllerBar)
        {
            this.useControllerBar = useControllerBar;
            return this;
        }

        /**
         * Sets the specifications for using the controller bar.
         *
         * @param controllerBarConfiguration Configures the initial values of the controller bar.
         * @return Builder Configures the object for this instance.
         */
        public Builder setControllerBarConfiguration(ControllerBarConfiguration controllerBarConfiguration)
        {
            this.controllerBarConfiguration = controllerBarConfiguration;
            return this;
        }

        /**
         * Sets whether to display the home screen in landscape mode.
         *
         * @param useRotation Ignored; useRotation is always false.
         * @return Builder Configures the object for this instance.
         */
        @Deprecated
        public Builder setUseRotation(boolean useRotation)
        {
            Log.i(TAG, "useRotation is always false.");
            return this;
        }

        /**
         * Sets whether to use the progress bar.
         *
         * @param useProgressBar The default value is true. If you use your own progress bar instead of the default one, set it to false.
         * @return Builder Configures the object for this instance.
         */
        public Builder setUseProgressBar(boolean useProgressBar)
        {
            this.useProgressBar = useProgressBar;
            return this;
        }

        /**
         * Sets whether to use the Don't show today button.
         *
         * @param useNotShowToday The default value of this argument is false.
         * @return Builder Configures the object for this instance.
         */
        public Builder setUseNotShowToday(boolean useNotShowToday)
        {
            this.useNotShowToday = useNotShowToday;
            return this;
        }

        /**
         * Sets whether to use the local data.
         *
         * @param useLocalData The default value of this argument is false.
         * @return Builder Configures the object for this instance.
         */
        public Builder setUseLocalData(boolean useLocalData)
        {
            this.useLocalData = useLocalData;
            return this;
        }

        /**
         * Sets the Immersive Sticky Mode.
         *
         * @param useImmersiveSticky The default value of this argument is ImmersiveMode.NONE.
         * @return Builder Configures the object for this instance.
         */
        public Builder setUseImmersiveSticky(ImmersiveMode useImmersiveSticky)
        {
            this.useImmersiveSticky = useImmersiveSticky;
            return this;
        }

        /**
         * Sets CouponViewConfiguration properties and values with a JSONObject object.
         *
         * @param jsonObject JSONObject object
         * @return Builder
         */
        public Builder setJSONObject(JSONObject jsonObject)
        {
            if (jsonObject != null) {
                this.useTitleBar = jsonObject.optBoolean("useTitleBar", this.useTitleBar);
                if (this.gmc2StrokeColor) {
                    Log.i(TAG, "Since a strokeColor was set from gmc2, this value is ignored");
                } else {
                    this.strokeColor = jsonObject.optString("strokeColor", this.strokeColor);
                }

                this.useDim = jsonObject.optBoolean("useDim", this.useDim);
                if (this.gmc2FloatingBackButton) {
                    Log.i(TAG, "Since a useFloatingBackButton was set from gmc2, this value is ignored");
                } else {
                    this.useFloatingBackButton = jsonObject.optBoolean("useFloatingBackButton", this.useFloatingBackButton);
                }
                this.useControllerBar = jsonObject.optBoolean("useControllerBar", this.useControllerBar);

                JSONObject controllerBarJSONObject = jsonObject.optJSONObject("controllerBarConfiguration");

                if (controllerBarJSONObject != null) {
                    this.controllerBarConfiguration.setJSONObject(controllerBarJSONObject);
                }

                Log.i(TAG, "useRotation is always false.");
                this.useRotation = false;
                this.useProgressBar = jsonObject.optBoolean("useProgressBar", this.useProgressBar);
                this.useNotShowToday = jsonObject.optBoolean("useNotShowToday", this.useNotShowToday);
                this.useLocalData = jsonObject.optBoolean("useLocalData", this.useLocalData);
                this.useImmersiveSticky = getImmersiveMode(jsonObject.optInt("useImmersiveSticky", this.useImmersiveSticky.getValue()));
            }

            return this;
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

        /**
         * Constructs a CouponViewConfiguration object.
         *
         * @return CouponViewConfiguration
         */
        public CouponViewConfiguration build()
        {
            return new CouponViewConfiguration(this);
        }
    }

    private CouponViewConfiguration(Builder builder)
    {
        useTitleBar = builder.useTitleBar;
        strokeColor = builder.strokeColor;
        useDim = builder.useDim;
        useFloatingBackButton = builder.useFloatingBackButton;
        useControllerBar = builder.useControllerBar;
        controllerBarConfiguration = builder.controllerBarConfiguration;
        useRotation = builder.useRotation;
        useProgressBar = builder.useProgressBar;
        useNotShowToday = builder.useNotShowToday;
        useLocalData = builder.useLocalData;
        useImmersiveSticky = builder.useImmersiveSticky;
    }

    /**
     * Gets whether to use the sub title bar view.
     *
     * @return boolean
     */
    public boolean isUseTitleBar() {
        return useTitleBar;
    }

    /**
     * Gets the color value of the title bar.
     *
     * @return String
     */
    public String getStrokeColor() {
        return strokeColor;
    }

    /**
     * Gets whether to use the dim view.
     *
     * @return boolean
     */
    public boolean isUseDim() {
        return useDim;
    }

    /**
     * Gets whether to use the Floating Back Button.
     *
     * @return boolean
     */
    public boolean isUseFloatingBackButton() {
        return useFloatingBackButton;
    }

    /**
     * Gets whether to use the controller bar.
     *
     * @return boolean
     */
    public boolean isUseControllerBar() {
        return useControllerBar;
    }

    /**
     * Gets the initial setting of the controller bar.
     *
     * @return ControllerBarConfiguration
     */
    public ControllerBarConfiguration getControllerBarConfiguration() {
        return this.controllerBarConfiguration;
    }

    /**
     * Gets whether to display the home screen in landscape mode.
     *
     * @return boolean Always false.
     */
    @Deprecated
    public boolean isUseRotation()
    {
        return useRotation;
    }

    /**
     * Gets whether to use the progress bar.
     *
     * @return boolean
     */
    public boolean isUseProgressBar() {
        return useProgressBar;
    }

    /**
     * Gets whether to use the Do not show today button.
     *
     * @return boolean
     */
    public boolean isUseNotShowToday()
    {
        return useNotShowToday;
    }

    /**
     * Gets whether to use the local data.
     *
     * @return boolean
     */
    public boolean isUseLocalData()
    {
        return useLocalData;
    }

    /**
     * Gets whether to use the Immersive Sticky Mode.
     *
     * @return ImmersiveMode
     */
    public ImmersiveMode getUseImmersiveSticky()
    {
        return useImmersiveSticky;
    }

    /**
     * Converts CouponViewConfiguration to JSONObject object.
     *
     * @return JSONObject
     */
    public JSONObject toJSONObject()
    {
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
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        return jsonObject;
    }

    @Override
    public String toString()
    {
        return "CouponViewConfiguration={useTitleBar=" + this.useTitleBar + ","
                + "strokeColor=" + this.strokeColor + ","
                + "useDim=" + this.useDim + ","
                + "useFloatingBackButton=" + this.useFloatingBackButton + ","
                + "useControllerBar=" + this.useControllerBar + ","
                + "controllerBarConfiguration=" + this.controllerBarConfiguration + ","
                + "useRotation=" + this.useRotation + ","
                + "useProgressBar=" + this.useProgressBar + ","
                + "useNotShowToday=" + this.useNotShowToday + ","
                + "useLocalData=" + this.useLocalData + ","
                + "useImmersiveSticky=" + this.useImmersiveSticky
                + "}";
    }
}
