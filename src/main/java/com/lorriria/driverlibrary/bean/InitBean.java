/*
 * Holds an initialization response with url, status, an int code and a nested DataBean payload.
 * DataBean carries a game id, params, a NativeConfig, a check string, a ConfigUrlBean (jsonUrl and
 * mode) and a back-button flag. Every field is public and also has a getter and setter, so callers
 * may use either style with the same effect.
 */
package com.lorriria.driverlibrary.bean;

public class InitBean {

    public String url;

    public String status;

    /**
     * A primitive int, so it reads 0 when never assigned.
     */
    public int code;

    /**
     * Stays null until assigned, so callers must check it before reading nested values.
     */
    public DataBean data;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        public int gameId;
        public String params;
        public NativeConfig nativeConfig;
        public String check;

        public ConfigUrlBean configUrl;
        /**
         * Defaults to false when unset; its getter uses the "is" prefix for booleans.
         */
        public boolean androidBtnBack;

        public int getGameId() {
            return gameId;
        }

        public void setGameId(int gameId) {
            this.gameId = gameId;
        }

        public String getParams() {
            return params;
        }

        public void setParams(String params) {
            this.params = params;
        }

        public NativeConfig getNativeConfig() {
            return nativeConfig;
        }

        public void setNativeConfig(NativeConfig nativeConfig) {
            this.nativeConfig = nativeConfig;
        }

        public String getCheck() {
            return check;
        }

        public void setCheck(String check) {
            this.check = check;
        }

        public ConfigUrlBean getConfigUrl() {
            return configUrl;
        }

        public void setConfigUrl(ConfigUrlBean configUrl) {
            this.configUrl = configUrl;
        }

        public boolean isAndroidBtnBack() {
            return androidBtnBack;
        }

        public void setAndroidBtnBack(boolean androidBtnBack) {
            this.androidBtnBack = androidBtnBack;
        }

        /**
         * Static nested class, so it can be created without an enclosing DataBean.
         */
        public static class ConfigUrlBean {
            public String jsonUrl;
            public String mode;

            public String getJsonUrl() {
                return jsonUrl;
            }

            public void setJsonUrl(String jsonUrl) {
                this.jsonUrl = jsonUrl;
            }

            public String getMode() {
                return mode;
            }

            public void setMode(String mode) {
                this.mode = mode;
            }
        }
    }
}
