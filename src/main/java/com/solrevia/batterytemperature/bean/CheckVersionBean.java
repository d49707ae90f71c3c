/*
 * Version-check record with no setters or constructor, so its private snake_case fields stay null
 * unless filled reflectively, for example by a JSON mapper matching those names; getters expose
 * only the version id, version name and Chinese message.
 */
package com.solrevia.batterytemperature.bean;

public class CheckVersionBean {
    private String id;
    private String app_name;
    private String app_version_id;
    private String app_version_name;
    private String message_ZH;
    private String message_EN;
    private String update_time;

    public String getAppVersionId() {
        return app_version_id;
    }

    public String getAppVersionName() {
        return app_version_name;
    }

    public String getMessageZH() {
        return message_ZH;
    }
}
