/*
 * Holds the display options for a promotion view, built through the nested Builder, whose
 * constructor first reads the dim, stroke color and floating back button values from
 * SessionImpl.getInstance().getUrl. When a session value is present and valid, the matching gmc2
 * flag locks that option, so later Builder setters and setJSONObject keep the session value and
 * log a message instead. build() passes the builder to the private constructor, which copies its
 * fields; copy() makes an independent instance with its own ControllerBarConfiguration.
 * toJSONObject writes the options under the same keys that Builder.setJSONObject reads, with the
 * immersive mode stored as its integer value.
 */
package com.zalvovan.uiview.v2;

import android.graphics.Color;
import android.text.TextUtils;

import com.zalvovan.Log;
import com.zalvovan.core.SessionImpl;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instances come only from Builder.build() or copy(), because the constructor is private; the
 * package-private setStrokeColor and setUseDim are the only ways to change one afterwards.
 */
public class PromotionViewConfiguration {

    private boolean useTitleBar;
    private boolean useDetailTitleBar;
    /**
     * Holds a string that Color.parseColor accepted, such as "#FFCC00", which the Builder uses
     * when the session gives no color or an invalid one.
     */
    private String strokeColor;
    private boolean useDim;
    private boolean useFloatingBackButton;
    private boolean useControllerBar;
    /**
     * Holds the same object as the Builder that built this instance, so changes made later through
     * that builder's setJSONObject, or through the public setters on the returned object, show up
     * here; copy() is the path that detaches it.
     */
    private ControllerBarConfiguration controllerBarConfiguration;
    /**
     * Always false in built instances: the Builder constructor sets false, setUseRotation assigns
     * nothing and Builder.setJSONObject resets it to false.
     */
    private boolean useRotation;
    private boolean useProgressBar;
    private boolean useNotShowToday;
    //데이터 요청시에 서버 데이터를 무시하고 하드코딩한 데이터를 이용할수 있도록 한다.
    private boolean useLocalData;
    /**
     * Holds one of three ImmersiveMode values; NONE is the builder default and also the fallback
     * for unknown integers read from JSON.
     */
    private ImmersiveMode useImmersiveSticky;

    /**
     * Copies each builder field, including the controllerBarConfiguration reference; the builder's
     * gmc2 flags are not carried over, so they only matter while building.
     */
    private PromotionViewConfiguration(Builder builder) {
        useTitleBar     = builder.useTitleBar;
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

    /**
     * 타이틀바의 사용 유무를 반환한다.
     * @return 타이틀바 사용 유무
     */
    public boolean isUseTitleBar() {
        return useTitleBar;
    }

    /**
     *
     * 상세 컨텐츠의 타이틀 바를 사용여부를 반환한다.
     * @deprecated 상세 컨텐츠는 {@link PromotionViewConfiguration#isUseTitleBar()} 를 사용한다.
     *
     * @return  상세 컨텐츠 타이틀 바 사용유무
     */
    @Deprecated
    public boolean isUseDetailTitleBar() {
        return useDetailTitleBar;
    }
    /**
     * @return native dialog 의 테두리 색
     */
    public String getStrokeColor() {
        return strokeColor;
    }

    /**
     * @return 화면 dim 처리 여부
     */
    public boolean isUseDim() {
        return useDim;
    }

    /**
     * deep link로 진입시 화면 좌측 상단에 back 버튼 사용 여부
     * @return true : 사용, false : 미사용
     */
    public boolean isUseFloatingBackButton() {
        return useFloatingBackButton;
    }

    /**
     * 컨트롤러 바 사용 여부
     * @return true : 사용, false : 미사용
     */
    public boolean isUseControllerBar() {
        return useControllerBar;
    }

    /**
     * 컨트롤러 바
     * @return ControllerBarConfiguration
     */
    public ControllerBarConfiguration getControllerBarConfiguration() {
        return controllerBarConfiguration;
    }

    /**
     * 공지 또는 이미지등 컨텐츠 세부 화면에서의 회전 유무를 반환한다.
     * @deprecated 회전 유무는 항상 false 로 고정됨
     * @return  회전 유무
     */
    @Deprecated
    public boolean isUseRotation() {
        return useRotation;
    }

    /**
     * 프로그래스바 사용 유무를 반환한다.
     * @return 프로그래스바 사용 유무
     */
    public boolean isUseProgressBar() {
        return useProgressBar;
    }

    /**
     * "오늘하루 그만보기" 버튼의 사용 유무를 반환한다.
     * @return "오늘하루 그만보기" 버튼 사용 유무
     */
    public boolean isUseNotShowToday() {
        return useNotShowToday;
    }

    /**
     * 서버의 데이터를 무시하고 하드 코딩한 데이터를 이용할수 있도록 한다.
     */
    public boolean isUseLocalData() {
        return useLocalData;
    }

    /**
     * Immersive mode 사용 유무를 반환한다.
     * @return Immersive mode 사용 유무
     */
    public ImmersiveMode getUseImmersiveSticky() {
        return useImmersiveSticky;
    }

    /**
     * Package-private override after build: empty input is skipped, and a string that
     * Color.parseColor rejects is printed via printStackTrace and dropped, leaving the previous
     * color. Unlike Builder.setStrokeColor there is no gmc2 check, so this can replace a color
     * that came from the session. parseColor serves only as a check; its int result is discarded
     * and the original string is stored.
     */
    void setStrokeColor(String strokeColor){
        if (!TextUtils.isEmpty(strokeColor)) {
            try {
                Color.parseColor(strokeColor);
                this.strokeColor = strokeColor;
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Applies without any gmc2 check, unlike Builder.setUseDim, so a dim value locked by the
     * session can still be changed after build.
     */
    void setUseDim(boolean useDim){
        this.useDim = useDim;
    }

    /**
     * Goes through a fresh Builder, but assigns its fields directly after the Builder constructor
     * has run. Whatever that constructor read from the session is therefore overwritten by this
     * instance's values, and the setter locks never apply.
     */
    PromotionViewConfiguration copy() {
        Builder builder = new Builder();
        builder.useTitleBar = this.useTitleBar;
        builder.useDetailTitleBar = this.useDetailTitleBar;
        builder.useDim = this.useDim;
        builder.strokeColor = this.strokeColor;
        builder.useFloatingBackButton = this.useFloatingBackButton;
        builder.useControllerBar = this.useControllerBar;
        // Creates a new ControllerBarConfiguration from the five flags so the copy and the
        // original don't share it; controllerBarConfiguration must be non-null here.
        builder.controllerBarConfiguration = new ControllerBarConfiguration(
                controllerBarConfiguration.useBack, controllerBarConfiguration.useForward,
                controllerBarConfiguration.useRefresh, controllerBarConfiguration.useBrowser,
                controllerBarConfiguration.useShare
        );
        builder.useRotation = this.useRotation;
        builder.useProgressBar = this.useProgressBar;
        builder.useNotShowToday = this.useNotShowToday;
        builder.useLocalData = this.useLocalData;
        builder.useImmersiveSticky = this.useImmersiveSticky;

        return new PromotionViewConfiguration(builder);
    }

    /**
     * Uses the keys that Builder.setJSONObject reads, so a round trip through JSON reproduces the
     * options as far as the gmc2 locks allow. useDetailTitleBar is neither written nor read back.
     * A JSONException is only printed, and the object is returned with whatever was put before the
     * failure.
     */
    public JSONObject toJSONObject () {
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
            // Stored as 0, 1 or 2 through getValue, which Builder.getImmersiveMode maps back to
            // the enum.
            jsonObject.put("useImmersiveSticky", useImmersiveSticky.getValue());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("PromotionViewConfiguration={").append("useTitleBar=").append(useTitleBar)
                .append(",strokeColor=").append(strokeColor).append(",useDim=").append(useDim)
                .append(",useFloatingBackButton=").append(useFloatingBackButton).append(",useControllerBar=").append(useControllerBar)
                .append(",controllerBarConfiguration=").append(controllerBarConfiguration).append(",useRotation=").append(useRotation)
                .append(",useProgressBar=").append(useProgressBar).append(",useNotShowToday=").append(useNotShowToday)
                .append(",useLocalData=").append(useLocalData).append(",useImmersiveSticky=").append(useImmersiveSticky).append("}");
        return builder.toString();
    }

    /**
     * Holds the pending option values plus three gmc2 flags, one each for dim, stroke color and
     * floating back button, which mark an option as fixed by the session value read in the
     * constructor.
     */
    public static class Builder {

        /**
         * Tag for the log lines written when a locked option's new value is dropped.
         */
        private static final String TAG = Builder.class.getName();

        private boolean useTitleBar = false;
        private boolean useDetailTitleBar = false;
        private boolean useDim;
        /**
         * True only when the session gave an explicit "true" or "false" (any case) for useDim;
         * while it is set, setUseDim and setJSONObject leave useDim unchanged.
         */
        private boolean gmc2Dim;
        private String strokeColor;
        /**
         * True only when the session's strokeColor string parsed as a color.
         */
        private boolean gmc2StrokeColor;
        private boolean useFloatingBackButton;
        /**
         * True only when the session gave an explicit "true" or "false" for
         * promotionFloatingBackButton.
         */
        private boolean gmc2FloatingBackButton;
        private boolean useControllerBar;
        private ControllerBarConfiguration controllerBarConfiguration;
        private boolean useRotation;
        private boolean useProgressBar;
        private boolean useNotShowToday;
        private boolean useLocalData;
        private ImmersiveMode useImmersiveSticky;

        /**
         * Reads three session values in a fixed order and sets everything else to defaults. For
         * example, a session useDim of "FALSE" gives useDim false with gmc2Dim true, so a later
         * setUseDim(true) is logged and ignored. "no" or an empty value gives the default true
         * with gmc2Dim false, leaving setUseDim free to change it.
         */
        public Builder() {
            String useDimString = SessionImpl.getInstance().getUrl("useDim");
            if (TextUtils.isEmpty(useDimString)) {
                this.useDim = true;
                this.gmc2Dim = false;
            } else {
                if (useDimString.equalsIgnoreCase("true")) {
                    this.useDim = true;
                    this.gmc2Dim = true;
                } else if (useDimString.equalsIgnoreCase("false")) {
                    this.useDim = false;
                    this.gmc2Dim = true;
                } else {
                    // Any other text falls back to the unlocked default, as if nothing were set.
                    this.useDim = true;
                    this.gmc2Dim = false;
                }
            }

            // An empty or unparseable session color falls back to "#FFCC00" and stays unlocked; a
            // valid one such as "#80FF0000" is stored verbatim and locks the option.
            String strokeColorString = SessionImpl.getInstance().getUrl("strokeColor");
            if (TextUtils.isEmpty(strokeColorString)) {
                this.strokeColor = "#FFCC00";
                this.gmc2StrokeColor = false;
            } else {
                try {
                    Color.parseColor(strokeColorString);
                    this.strokeColor = strokeColorString;
                    this.gmc2StrokeColor = true;
                } catch (IllegalArgumentException e) {
                    this.strokeColor = "#FFCC00";
                    this.gmc2StrokeColor = false;
                }
            }

            // The session key is promotionFloatingBackButton, not the field name. The default is
            // false, and only "true" or "false" (any case) locks the option.
            String useFloatingBackButtonString = SessionImpl.getInstance().getUrl("promotionFloatingBackButton");
            if (TextUtils.isEmpty(useFloatingBackButtonString)) {
                this.useFloatingBackButton = false;
                this.gmc2FloatingBackButton = false;
            } else {
                if (useFloatingBackButtonString.equalsIgnoreCase("true")) {
                    this.useFloatingBackButton = true;
                    this.gmc2FloatingBackButton = true;
                } else if (useFloatingBackButtonString.equalsIgnoreCase("false")) {
                    this.useFloatingBackButton = false;
                    this.gmc2FloatingBackButton = true;
                } else {
                    this.useFloatingBackButton = false;
                    this.gmc2FloatingBackButton = false;
                }
            }

            this.useControllerBar = false;
            // Each Builder gets a fresh ControllerBarConfiguration with all five buttons enabled;
            // setJSONObject changes this object in place.
            this.controllerBarConfiguration = new ControllerBarConfiguration();
            this.useRotation = false;
            this.useProgressBar = true;
            this.useNotShowToday = false;
            this.useLocalData = false;
            // NONE is also what getImmersiveMode returns for any unrecognised integer.
            this.useImmersiveSticky = ImmersiveMode.NONE;
        }
        /**
         *
         * @param useTitleBar   타이틀 바 사용유무
         * @return  {@link Builder}
         */
        public Builder setUseTitleBar (boolean useTitleBar) {
            this.useTitleBar = useTitleBar;
            return this;
        }

        /**
         * @param useDetailTitleBar 상세 컨텐츠 타이틀 바 사용유무
         * @deprecated 상세 컨텐츠는 {@link PromotionViewConfiguration#isUseTitleBar()} 를 사용한다.
         * @return  {@link Builder}
         */
        @Deprecated
        public Builder setUseDetailTitleBar (boolean useDetailTitleBar) {
            this.useDetailTitleBar = useDetailTitleBar;
            return this;
        }

        /**
         * native dialog 의 테두리 색을 설정한다.
         * @param strokeColor hex 값 ("#rrggbb" , "#aarrggbb", "#argb", "#rgb" 중 하나)
         * @return  {@link Builder}
         */
        public Builder setStrokeColor(String strokeColor) {
            // When the option is locked, the argument is not parsed at all. Otherwise a string
            // that Color.parseColor rejects, such as "#12345", is printed and dropped, leaving the
            // earlier color, for example the "#FFCC00" default.
            if (this.gmc2StrokeColor) {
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
         * dim처리 여부를 설정한다.
         * @param useDim    true : dim 사용, false : dim 미사용
         * @return          {@link Builder}
         */
        public Builder setUseDim(boolean useDim) {
            // Call order does not matter for a locked option: the session value read in the
            // constructor always wins over this setter.
            if (this.gmc2Dim) {
                Log.i(TAG, "Since a useDim was set from gmc2, this value is ignored");
            } else {
                this.useDim = useDim;
            }
            return this;
        }

        /**
         * deep link로 진입시 화면 좌측 상단에 back 버튼 사용 여부를 설정한다.
         * @param useFloatingBackButton    true : 사용, false : 미사용
         * @return          {@link Builder}
         */
        public Builder setUseFloatingBackButton(boolean useFloatingBackButton) {
            // Same lock rule as setUseDim, keyed on gmc2FloatingBackButton.
            if (this.gmc2FloatingBackButton) {
                Log.i(TAG, "Since a useFloatingBackButton was set from gmc2, this value is ignored");
            } else {
                this.useFloatingBackButton = useFloatingBackButton;
            }
            return this;
        }

        /**
         * 컨트롤러 바 사용 여부
         * @param useControllerBar true : 사용, false : 미사용
         * @return {@link Builder}
         */
        public Builder setUseControllerBar(boolean useControllerBar) {
            this.useControllerBar = useControllerBar;
            return this;
        }

        /**
         * 컨트롤러 바 설정
         * @param controllerBarConfiguration 컨트롤러 바 버튼 사용여부
         * @return {@link Builder}
         */
        public Builder setControllerBarConfiguration(ControllerBarConfiguration controllerBarConfiguration) {
            // Stores the caller's object itself, so later setJSONObject calls and every
            // configuration built from this builder act on that same instance.
            this.controllerBarConfiguration = controllerBarConfiguration;
            return this;
        }

        /**
         * 입력값은 무시된다.
         * @deprecated useRotation 은 항상 false 로 고정됨
         * @return {@link Builder}
         */
        @Deprecated
        public Builder setUseRotation(boolean useRotation) {
            // Assigns nothing, so useRotation keeps the constructor's false.
            Log.i(TAG, "useRotation is always false");
            return this;
        }

        /**
         * 프로그래스바 표시 유무 설정
         *
         * @param useProgressBar 프로그래스바 사용유무
         * @return {@link Builder}
         */
        public Builder setUseProgressBar(boolean useProgressBar) {
            this.useProgressBar = useProgressBar;
            return this;
        }

        /**
         * "오늘하루 그만보기" 버튼 사용 유무 설정
         *
         * @param useNotShowToday "오늘하루 그만보기" 버튼 사용 유무
         * @return {@link Builder}
         */
        public Builder setUseNotShowToday(boolean useNotShowToday) {
            this.useNotShowToday = useNotShowToday;
            return this;
        }

        /**
         * 서버의 데이터를 무시하고 하드 코딩한 데이터를 이용할수 있도록 한다.
         * @param useLocalData 로컬 데이터 사용 유무
         * @return {@link Builder}
         */
        public Builder setUseLocalData(boolean useLocalData) {
            this.useLocalData = useLocalData;
            return this;
        }

        /**
         * Immersive mode 적용 유무 설정
         *
         * @param useImmersiveSticky immersive mode 사용 유무
         * @return {@link Builder}
         */
        public Builder setUseImmersiveSticky(ImmersiveMode useImmersiveSticky) {
            this.useImmersiveSticky = useImmersiveSticky;
            return this;
        }

        /**
         * Merges JSON into the builder. Each key that is absent, or whose value can't be
         * converted, keeps the current value, which is passed as the opt default. Called after the
         * setters, it therefore overrides only the keys the JSON contains. A null argument changes
         * nothing, and options locked by gmc2 flags are skipped with a log line.
         */
        public Builder setJSONObject (JSONObject jsonObject) {
            if (null != jsonObject) {
                this.useTitleBar = jsonObject.optBoolean("useTitleBar", useTitleBar);
                if (this.gmc2StrokeColor) {
                    Log.i(TAG, "Since a strokeColor was set from gmc2, this value is ignored");
                } else {
                    this.strokeColor = jsonObject.optString("strokeColor", strokeColor);
                }

                if (this.gmc2Dim) {
                    Log.i(TAG, "Since a useDim was set from gmc2, this value is ignored");
                } else {
                    this.useDim = jsonObject.optBoolean("useDim", useDim);
                }

                if (this.gmc2FloatingBackButton) {
                    Log.i(TAG, "Since a useFloatingBackButton was set from gmc2, this value is ignored");
                } else {
                    this.useFloatingBackButton = jsonObject.optBoolean("useFloatingBackButton", useFloatingBackButton);
                }
                this.useControllerBar = jsonObject.optBoolean("useControllerBar", useControllerBar);

                // Merges the nested flags into the existing ControllerBarConfiguration instead of
                // replacing it, so buttons missing from the nested JSON keep their values.
                JSONObject controllerBarConfigurationJSON = jsonObject.optJSONObject("controllerBarConfiguration");
                if (controllerBarConfigurationJSON != null) {
                    controllerBarConfiguration.setJSONObject(controllerBarConfigurationJSON);
                }

                //Rotation 값은 항상 false
                Log.i(TAG, "useRotation is always false");
                this.useRotation = false;
                this.useProgressBar = jsonObject.optBoolean("useProgressBar", useProgressBar);
                this.useNotShowToday = jsonObject.optBoolean("useNotShowToday", useNotShowToday);
                this.useLocalData = jsonObject.optBoolean("useLocalData", useLocalData);
                // The current mode's integer is the fallback, so a missing key keeps the mode,
                // while an integer outside 0 to 2, such as 5, becomes NONE through
                // getImmersiveMode.
                int value = jsonObject.optInt("useImmersiveSticky", useImmersiveSticky.getValue());
                this.useImmersiveSticky = getImmersiveMode(value);
            }

            return this;
        }

        /**
         *
         * @return  {@link PromotionViewConfiguration}
         */
        public PromotionViewConfiguration build() {
            // Each call creates a new configuration, but all of them share this builder's
            // ControllerBarConfiguration instance.
            return new PromotionViewConfiguration(this);
        }

        /**
         * Maps the JSON integer back to the enum, mirroring ImmersiveMode.getValue; any value
         * without a case, such as -1 or 3, yields NONE.
         */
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

    /**
     * Holds five on/off flags for the controller bar buttons; they can be changed through the
     * public setters or merged from JSON by setJSONObject.
     */
    public static class ControllerBarConfiguration {

        private boolean useBack;
        private boolean useForward;
        private boolean useRefresh;
        private boolean useBrowser;
        private boolean useShare;

        /**
         * Enables all five buttons by default.
         */
        public ControllerBarConfiguration() {
            this.useBack = true;
            this.useForward = true;
            this.useRefresh = true;
            this.useBrowser = true;
            this.useShare = true;
        }
        /**
         * Used by copy() to build an unshared instance with the same five flags.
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

        public boolean isUseShare() {
            return useShare;
        }

        public void setUseShare(boolean useShare) {
            this.useShare = useShare;
        }

        /**
         * Null input does nothing, and each absent key keeps its current flag; for example
         * {"useShare":false} turns off only the share button.
         */
        public void setJSONObject(JSONObject jsonObject) {
            if (null != jsonObject) {
                this.useBack = jsonObject.optBoolean("useBack", useBack);
                this.useForward = jsonObject.optBoolean("useForward", useForward);
                this.useRefresh = jsonObject.optBoolean("useRefresh", useRefresh);
                this.useBrowser = jsonObject.optBoolean("useBrowser", useBrowser);
                this.useShare = jsonObject.optBoolean("useShare", useShare);
            }
        }

        /**
         * Writes the keys that setJSONObject reads; a JSONException is only printed, and the
         * object is returned with whatever was put before it.
         */
        public JSONObject toJSONObject () {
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
            StringBuilder builder = new StringBuilder();
            builder.append("{").append("useBack=").append(useBack)
                    .append(",useForward=").append(useForward).append(",useRefresh=").append(useRefresh)
                    .append(",useShare=").append(useShare).append("}");
            return builder.toString();
        }
    }

    /**
     * immersive mode type.
     */
    public enum ImmersiveMode {
        /**
         * These integers are what toJSONObject writes and getImmersiveMode decodes, so changing
         * them changes the JSON format.
         */
        NONE(0), USE(1), NOT_USE(2);

        int value;

        ImmersiveMode(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
