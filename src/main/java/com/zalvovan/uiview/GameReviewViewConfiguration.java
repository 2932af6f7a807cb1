package com.zalvovan.uiview;

import org.json.JSONException;
import org.json.JSONObject;

public class GameReviewViewConfiguration {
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
     * GameReviewViewConfiguration.Builder
     */
    public static class Builder {
        private boolean useTitleBar;
        private String strokeColor;
        private boolean useDim;
        private ImmersiveMode useImmersiveSticky;

        /**
         * Game review view configuration Builder
         */
        public Builder() {
            useTitleBar = true;
            strokeColor = "#FFCC00";
            useDim = false;
            useImmersiveSticky = ImmersiveMode.NONE;
        }

        /**
         * Sets a gameReviewViewConfiguration type the JSONObject.
         *
         * @param jsonObject JSONObject has keys and values for game review view config.
         * @return GameReviewViewConfiguration.Builder {@link Builder}
         */
        public Builder setJSONObject(JSONObject jsonObject) {
            if (jsonObject != null) {
                this.useTitleBar = jsonObject.optBoolean("useTitleBar", this.useTitleBar);
                this.strokeColor = jsonObject.optString("strokeColor", this.strokeColor);
                this.useDim = jsonObject.optBoolean("useDim", this.useDim);
                this.useImmersiveSticky = getImmersiveMode(jsonObject.optInt("useImmersiveSticky", this.useImmersiveSticky.getValue()));
            }
            return this;
        }

        /**
         * Gets a Game Review View Configuration.
         *
         * @return GameReviewViewConfiguration instance.
         */
        public GameReviewViewConfiguration build() {
            return new GameReviewViewConfiguration(this);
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
    private String strokeColor;
    private boolean useDim;
    private ImmersiveMode useImmersiveSticky;

    /**
     * Sets property
     * @param builder The class GameReviewViewConfiguration.Builder.
     */
    private GameReviewViewConfiguration(Builder builder) {
        this.useTitleBar = builder.useTitleBar;
        this.strokeColor = builder.strokeColor;
        this.useDim = builder.useDim;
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

    public ImmersiveMode getUseImmersiveSticky() {
        return useImmersiveSticky;
    }

    /**
     * Gets the values of the game review view configuration in json by key format.
     *
     * @return json by key review view info.
     */
    public JSONObject toJSONObject() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("useTitleBar", this.useTitleBar);
            jsonObject.put("strokeColor", this.strokeColor);
            jsonObject.put("useDim", this.useDim);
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
        return "GameReviewViewConfiguration={"
                + "useTitleBar=" + this.useTitleBar + ","
                + "strokeColor=" + this.strokeColor + ","
                + "useDim=" + this.useDim + ","
                + "useImmersiveSticky=" + this.useImmersiveSticky + "}";
    }
}
