/*
 * Builds every endpoint address from one base address. Each address is the base, then "api/", then
 * the endpoint name. getInstance reads the base setting again on each call and rebuilds the set of
 * addresses whenever it has changed. Callers therefore pick up a new server by calling getInstance
 * again rather than keeping an old instance.
 */
package com.ky.syntask.request;

/**
 * The app's server endpoints. The server's base address is the setting {@code fentavik.server}
 * (a system property), this machine by default.
 */
public class ApiConfig {

    /**
     * The last built instance. It is replaced, never changed, when the base differs.
     */
    private static ApiConfig instance;

    /**
     * Always ends with "/", because getInstance adds one before building.
     */
    public final String base;
    /**
     * Each of the endpoint fields is named after its path name plus "Url"; sendCheckCodeUrl, for
     * example, ends in "api/sendCheckCode". All are final and are set once in the constructor.
     */
    public final String sendCheckCodeUrl;
    public final String tecCommissionerJoinUrl;
    public final String tecCommissionerBaseInfoUrl;
    public final String tecCommissionerSaveInfoUrl;
    public final String tecCommissionerServiceYearUrl;
    public final String tecCommissionerServiceMoneyUrl;
    public final String tecCommissionerServiceRegisterListUrl;
    public final String getTecCommissionerServiceRegisterInfoUrl;
    public final String serviceRegisterStep1Url;
    public final String serviceRegisterStep2Url;
    public final String tecCommissionerServiceRegisterStep3Url;
    public final String saveServiceRegisterUrl;
    public final String teamIdentificationListUrl;
    public final String teamIdentificationInfoUrl;
    public final String teamIdentificationStepUrl;
    public final String teamIdentificationStep2Url;
    public final String submitTeamUserUrl;
    public final String uploadUrl;
    public final String tecCommissionerDemandListUrl;
    public final String resultsAndDemandsDetailUrl;
    public final String workReportListUrl;
    public final String workReportDetailUrl;
    public final String saveWorkReportUrl;
    public final String complaintSubmitUrl;
    public final String complaintListUrl;
    public final String companyProductListUrl;
    public final String tecCommissionerIdentificationListUrl;
    public final String identificationInfoUrl;
    public final String tecCommissionerStep1Url;
    public final String commissionerStep2Url;
    public final String commissionerStep3Url;
    public final String tecCommissionerIdentityUrl;
    public final String tecCommissionerIdentificationStep5Url;
    public final String tecCommissionerIdentificationStep6Url;
    public final String tecCommissionerStep7Url;
    public final String tecCommissionerStep8Url;

    /**
     * Private, so instances come only from getInstance, which normalizes the base first.
     */
    private ApiConfig(String base) {
        this.base = base;
        sendCheckCodeUrl = api("sendCheckCode");
        tecCommissionerJoinUrl = api("tecCommissionerJoin");
        tecCommissionerBaseInfoUrl = api("tecCommissionerBaseInfo");
        tecCommissionerSaveInfoUrl = api("tecCommissionerSaveInfo");
        tecCommissionerServiceYearUrl = api("tecCommissionerServiceYear");
        tecCommissionerServiceMoneyUrl = api("tecCommissionerServiceMoney");
        tecCommissionerServiceRegisterListUrl = api("tecCommissionerServiceRegisterList");
        getTecCommissionerServiceRegisterInfoUrl = api("getTecCommissionerServiceRegisterInfo");
        serviceRegisterStep1Url = api("serviceRegisterStep1");
        serviceRegisterStep2Url = api("serviceRegisterStep2");
        tecCommissionerServiceRegisterStep3Url = api("tecCommissionerServiceRegisterStep3");
        saveServiceRegisterUrl = api("saveServiceRegister");
        teamIdentificationListUrl = api("teamIdentificationList");
        teamIdentificationInfoUrl = api("teamIdentificationInfo");
        teamIdentificationStepUrl = api("teamIdentificationStep");
        teamIdentificationStep2Url = api("teamIdentificationStep2");
        submitTeamUserUrl = api("submitTeamUser");
        uploadUrl = api("upload");
        tecCommissionerDemandListUrl = api("tecCommissionerDemandList");
        resultsAndDemandsDetailUrl = api("resultsAndDemandsDetail");
        workReportListUrl = api("workReportList");
        workReportDetailUrl = api("workReportDetail");
        saveWorkReportUrl = api("saveWorkReport");
        complaintSubmitUrl = api("complaintSubmit");
        complaintListUrl = api("complaintList");
        companyProductListUrl = api("companyProductList");
        tecCommissionerIdentificationListUrl = api("tecCommissionerIdentificationList");
        identificationInfoUrl = api("identificationInfo");
        tecCommissionerStep1Url = api("tecCommissionerStep1");
        commissionerStep2Url = api("commissionerStep2");
        commissionerStep3Url = api("commissionerStep3");
        tecCommissionerIdentityUrl = api("tecCommissionerIdentity");
        tecCommissionerIdentificationStep5Url = api("tecCommissionerIdentificationStep5");
        tecCommissionerIdentificationStep6Url = api("tecCommissionerIdentificationStep6");
        tecCommissionerStep7Url = api("tecCommissionerStep7");
        tecCommissionerStep8Url = api("tecCommissionerStep8");
    }

    /**
     * Plain concatenation. It relies on base ending with "/" so that no separator is missing.
     */
    private String api(String name) {
        return base + "api/" + name;
    }

    /**
     * Synchronized so threads calling at once see one instance per base and do not build
     * duplicates.
     */
    public static synchronized ApiConfig getInstance() {
        // The property is read on each call, so a value set later still takes effect.
        String base = System.getProperty("fentavik.server", "http://127.0.0.1:8080/");
        if (!base.endsWith("/")) {
            base += "/";
        }
        // The base is compared after normalizing, so a changed setting produces a new instance.
        // Objects obtained earlier keep the old addresses.
        if (instance == null || !instance.base.equals(base)) {
            instance = new ApiConfig(base);
        }
        return instance;
    }
}
