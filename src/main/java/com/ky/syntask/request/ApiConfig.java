package com.ky.syntask.request;

/**
 * The app's server endpoints. The server's base address is the setting {@code fentavik.server}
 * (a system property), this machine by default.
 */
public class ApiConfig {

    private static ApiConfig instance;

    public final String base;
    public final String sendCheckCodeUrl;
    public final String tecCommissionerJoinUrl;
    public final String tecCommissionerBaseInfoUrl;
    public final String tecCommissionerSaveInfoUrl;
    public final String teamIdentificationListUrl;
    public final String teamIdentificationInfoUrl;
    public final String teamIdentificationStepUrl;
    public final String teamIdentificationStep2Url;
    public final String submitTeamUserUrl;
    public final String uploadUrl;
    public final String tecCommissionerDemandListUrl;
    public final String resultsAndDemandsDetailUrl;

    private ApiConfig(String base) {
        this.base = base;
        sendCheckCodeUrl = api("sendCheckCode");
        tecCommissionerJoinUrl = api("tecCommissionerJoin");
        tecCommissionerBaseInfoUrl = api("tecCommissionerBaseInfo");
        tecCommissionerSaveInfoUrl = api("tecCommissionerSaveInfo");
        teamIdentificationListUrl = api("teamIdentificationList");
        teamIdentificationInfoUrl = api("teamIdentificationInfo");
        teamIdentificationStepUrl = api("teamIdentificationStep");
        teamIdentificationStep2Url = api("teamIdentificationStep2");
        submitTeamUserUrl = api("submitTeamUser");
        uploadUrl = api("upload");
        tecCommissionerDemandListUrl = api("tecCommissionerDemandList");
        resultsAndDemandsDetailUrl = api("resultsAndDemandsDetail");
    }

    private String api(String name) {
        return base + "api/" + name;
    }

    public static synchronized ApiConfig getInstance() {
        String base = System.getProperty("fentavik.server", "http://127.0.0.1:8080/");
        if (!base.endsWith("/")) {
            base += "/";
        }
        if (instance == null || !instance.base.equals(base)) {
            instance = new ApiConfig(base);
        }
        return instance;
    }
}
