// Replacement of the app's backend server, a stand-in for testing: the records and rules behind every /api call.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.LocalDateTime;
import java.time.Year;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeSet;

/**
 * Keeps every user's records in memory (keyed by the {@code userid} each request carries) and
 * derives statuses from what was saved plus the administrator's decisions in data.json.
 */
final class Store {

    /** A refusal the app shows to the user; sent as {"code":0,"msg":message}. */
    static final class ApiError extends RuntimeException {
        private static final long serialVersionUID = 1L;

        ApiError(String message) {
            super(message);
        }
    }

    static final class NotFound extends RuntimeException {
        private static final long serialVersionUID = 1L;
    }

    /** One saved record: personal/team identification, service register, work report or complaint. */
    private static final class Rec {
        final int id;
        final String user;
        final int type;
        final int key;   // application period, year, or complaint order
        final int order; // position among the user's records with the same type and key
        final String created = now();
        final JsonObject data;
        boolean submitted;
        int submits;
        String submitTime = "";

        Rec(int id, String user, int type, int key, int order, JsonObject data) {
            this.id = id;
            this.user = user;
            this.type = type;
            this.key = key;
            this.order = order;
            this.data = data;
        }

        void submit() {
            submitted = true;
            submits++;
            submitTime = now();
        }
    }

    private record St(int code, String text) {
    }

    private static final String[] REPORT_LISTS = ("organization community addpeasantry directpeasantry imbarkbase company "
            + "newproduct newvariety newtechnique newprocess newspecies newtestingdevice technicalstandard industrychain "
            + "cooperation lowincomefamily project").split(" ");
    private static final String[] VILLAGE_FIELDS = ("workingdays income fwgroupnumber cbgroupnumber basenumber numberleaders "
            + "trainingsession numberpoor newtechniquenum fwjiankapingkunhu bzjiankapingkunhu").split(" ");
    private static final String[] OTHER_FIELDS = "patent inventpatent paper treatise construction officialdocuments certificate other".split(" ");
    private static final Set<String> PUBLIC = Set.of("resultsAndDemandsDetail", "companyProductList");

    private final JsonObject cfg;
    private final String baseUrl;
    private final Random random = new Random();
    private final Map<String, JsonObject> profiles = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, String> lastCodes = new HashMap<>();
    private final List<Rec> idents = new ArrayList<>();
    private final List<Rec> teams = new ArrayList<>();
    private final List<Rec> registers = new ArrayList<>();
    private final List<Rec> reports = new ArrayList<>();
    private final List<Rec> complaints = new ArrayList<>();
    private int nextId = 1;

    Store(JsonObject cfg, String baseUrl) {
        this.cfg = cfg;
        this.baseUrl = baseUrl;
    }

    synchronized String lastCode(String mobile) {
        return lastCodes.get(mobile);
    }

    synchronized JsonElement call(String name, Map<String, String> p) {
        String uid = s(p, "userid");
        if (uid.isEmpty() && !PUBLIC.contains(name)) {
            throw new ApiError("请先登录");
        }
        switch (name) {
            case "sendCheckCode": return sendCode(p);
            case "tecCommissionerJoin": return join(uid, p);
            case "tecCommissionerBaseInfo": return baseInfo(uid, num(p.get("type"), 1));
            case "tecCommissionerSaveInfo": return saveInfo(uid, p);
            case "tecCommissionerIdentificationList": return page(identList(uid), p);
            case "identificationInfo": return identInfo(uid, p);
            case "tecCommissionerStep1": return identStep(uid, 1, p);
            case "commissionerStep2": return identStep(uid, 2, p);
            case "commissionerStep3": return identStep(uid, 3, p);
            case "tecCommissionerIdentity": return identStep(uid, 4, p);
            case "tecCommissionerIdentificationStep5": return identStep(uid, 5, p);
            case "tecCommissionerIdentificationStep6": return identStep(uid, 6, p);
            case "tecCommissionerStep7": return identStep(uid, 7, p);
            case "tecCommissionerStep8": return identStep(uid, 8, p);
            case "teamIdentificationList": return page(teamList(uid, teamType(p)), p);
            case "teamIdentificationInfo": return teamInfo(uid, p);
            case "teamIdentificationStep": return teamStep(uid, 1, p);
            case "teamIdentificationStep2": return teamStep(uid, 2, p);
            case "submitTeamUser": return teamStep(uid, 3, p);
            case "tecCommissionerServiceYear": return serviceYears(uid, num(p.get("type"), 1));
            case "tecCommissionerServiceMoney": return serviceMoney(uid, num(p.get("type"), 1), num(p.get("year"), 0));
            case "tecCommissionerServiceRegisterList": return page(registerList(uid, p), p);
            case "getTecCommissionerServiceRegisterInfo": return registerInfo(uid, p);
            case "serviceRegisterStep1": return registerStep(uid, 1, p);
            case "serviceRegisterStep2": return registerStep(uid, 2, p);
            case "tecCommissionerServiceRegisterStep3": return registerStep(uid, 3, p);
            case "saveServiceRegister": return saveRegisterMoney(uid, p);
            case "workReportList": return page(reportList(uid, num(p.get("type"), 1)), p);
            case "workReportDetail": return reportDetail(uid, num(p.get("type"), 1), num(p.get("year"), 0));
            case "saveWorkReport": return saveReport(uid, p);
            case "tecCommissionerDemandList": return page(demandList(uid), p);
            case "resultsAndDemandsDetail": return demandDetail(p);
            case "companyProductList": return page(products(s(p, "companyId")), p);
            case "complaintSubmit": return complaintSubmit(uid, p);
            case "complaintList": return page(complaintList(uid), p);
            default: throw new NotFound();
        }
    }

    // ---------------------------------------------------------------- SMS, join, admin info

    private JsonElement sendCode(Map<String, String> p) {
        String mobile = s(p, "mobile");
        if (!mobile.matches("1\\d{10}")) {
            throw new ApiError("请输入正确的手机号");
        }
        String code = String.format("%06d", random.nextInt(1_000_000));
        codes.put(mobile + "|" + s(p, "serviceType"), code);
        lastCodes.put(mobile, code);
        System.out.println("[sms] " + mobile + " " + code);
        return obj("mobile", mobile, "serviceType", s(p, "serviceType"));
    }

    private void useCode(String mobile, String serviceType, String captcha) {
        if (captcha.isEmpty()) {
            throw new ApiError("请输入验证码");
        }
        String key = mobile + "|" + serviceType;
        if (!captcha.equals(codes.get(key))) {
            throw new ApiError("验证码错误");
        }
        codes.remove(key);
    }

    private JsonObject profile(String uid) {
        return profiles.computeIfAbsent(uid, k -> obj("usertype", 1, "truename", "", "mobile", "", "province", "",
                "city", "", "area", "", "email", "", "servicetags", new JsonArray()));
    }

    private JsonElement join(String uid, Map<String, String> p) {
        if (s(p, "truename").isEmpty()) {
            throw new ApiError("请输入真实姓名");
        }
        useCode(s(p, "mobile"), "6", s(p, "captcha"));
        JsonObject pr = profile(uid);
        pr.addProperty("usertype", num(p.get("usertype"), 1));
        copy(pr, p, "mobile", "truename", "province", "city", "area");
        return baseInfo(uid, 1);
    }

    private JsonElement saveInfo(String uid, Map<String, String> p) {
        boolean nameEditable = isEdit(uid);
        JsonObject pr = profile(uid);
        copy(pr, p, "mobile", "province", "city", "area", "email");
        if (nameEditable) {
            copy(pr, p, "truename");
        }
        if (p.containsKey("usertype")) {
            pr.addProperty("usertype", num(p.get("usertype"), 1));
        }
        if (p.containsKey("servicetags")) {
            JsonArray tags = new JsonArray();
            for (String t : s(p, "servicetags").split("[,，]")) {
                if (!t.trim().isEmpty()) {
                    tags.add(t.trim());
                }
            }
            pr.add("servicetags", tags);
        }
        return baseInfo(uid, 1);
    }

    private JsonElement baseInfo(String uid, int type) {
        JsonObject pr = profile(uid);
        JsonObject o = pr.deepCopy();
        boolean hasArea = !(str(pr, "province") + str(pr, "city") + str(pr, "area")).isEmpty();
        o.addProperty("iscompletebase", !str(pr, "truename").isEmpty() && hasArea && !str(pr, "email").isEmpty()
                && pr.getAsJsonArray("servicetags").size() > 0);
        o.addProperty("isapply", identified(uid, type));
        o.addProperty("isedit", isEdit(uid));
        o.addProperty("isrending", reportsDone(uid, type));
        return o;
    }

    /** Approved as a commissioner of this type: listed in "identified", or a submitted application reviewed with code 3. */
    private boolean identified(String uid, int type) {
        if (find("identified", "userid", uid, "type", type) != null) {
            return true;
        }
        for (Rec r : type == 1 ? idents : teams) {
            if (r.user.equals(uid) && r.type == type && (type == 1 ? identSt(r) : teamSt(r)).code == 3) {
                return true;
            }
        }
        return false;
    }

    /** The real name stays editable until the user is identified or has submitted a personal application. */
    private boolean isEdit(String uid) {
        return !identified(uid, 1) && idents.stream().noneMatch(r -> r.user.equals(uid) && r.submits > 0);
    }

    /** Every report that "workReportsDue" asks of this user and type is submitted and reviewed as approved (2). */
    private boolean reportsDone(String uid, int type) {
        for (JsonElement e : arr("workReportsDue")) {
            JsonObject due = e.getAsJsonObject();
            if (matches(due, "userid", uid, "type", type)
                    && reportSt(rec(reports, uid, type, num(str(due, "year"), 0))).code != 2) {
                return false;
            }
        }
        return true;
    }

    // ---------------------------------------------------------------- personal identification (type 1)

    private St identSt(Rec r) {
        if (r == null) return new St(-1, "未申报");
        if (!r.submitted) return new St(-1, "填写中");
        JsonObject rv = review("identificationReviews", r, "userid", r.user, "applytimeid", r.key);
        return rv == null ? new St(0, "待县级审核") : new St(num(str(rv, "checkstatusid"), 0), str(rv, "checkstatus"));
    }

    private List<JsonElement> identList(String uid) {
        List<JsonElement> rows = new ArrayList<>();
        boolean canApply = !identified(uid, 1);
        for (JsonElement e : arr("identificationPeriods")) {
            JsonObject period = e.getAsJsonObject();
            Rec r = rec(idents, uid, 1, num(str(period, "applytimeid"), 0));
            St st = identSt(r);
            rows.add(obj("ID", r == null ? 0 : r.id, "applytimeid", period.get("applytimeid"), "title", period.get("title"),
                    "applytime", period.get("applytime"), "applystage", period.get("applystage"),
                    "stageValue", period.get("stageValue"), "checkstatusid", st.code, "checkstatus", st.text,
                    "isapply", canApply));
        }
        return rows;
    }

    private JsonElement identInfo(String uid, Map<String, String> p) {
        int id = num(p.get("ID"), 0);
        Rec r = id != 0 ? own(idents, uid, id) : rec(idents, uid, 1, num(p.get("applytimeid"), 0));
        if (r != null) {
            JsonObject o = r.data.deepCopy();
            o.addProperty("id", r.id);
            return o;
        }
        return identTemplate(uid, find("identificationPeriods", "applytimeid", num(p.get("applytimeid"), 0)));
    }

    private JsonObject identTemplate(String uid, JsonObject period) {
        JsonObject o = new JsonObject();
        for (String f : ("truename sex birthday contactphone companyname nativeplace village town zgzmlx idnumb mobile email "
                + "fuwucompany fuwuotherarea politicaloutlook techang firstrole lastrole minority xueke xueli fieldofstudy "
                + "paytype paytocompany zhiwu firstfund lastfund descript applymoney idcard_pros idcard_cons facephoto "
                + "fuwuchanye_clsid zhicheng_clsid fuwuchanye_clsmid zhicheng_clsmid fuwucontactor fiwucontactphone").split(" ")) {
            o.addProperty(f, "");
        }
        for (String f : "id politicaloutlookid year month day xuekeid xueliid paytypeid zgzmlxid".split(" ")) {
            o.addProperty(f, 0);
        }
        int thisYear = Year.now().getValue();
        o.addProperty("firstyear", period != null && period.has("firstyear") ? num(str(period, "firstyear"), thisYear) : thisYear);
        o.addProperty("lastyear", period != null && period.has("lastyear") ? num(str(period, "lastyear"), thisYear + 1) : thisYear + 1);
        o.add("qualifications", new JsonArray());
        o.add("hangyes_value", new JsonArray());
        o.add("hangyes_name", new JsonArray());
        o.add("sanfangxieyi", file("", ""));
        o.add("place", obj("province", "", "city", "", "area", ""));
        JsonObject pr = profile(uid);
        for (String f : new String[]{"truename", "mobile", "email"}) {
            o.addProperty(f, str(pr, f));
        }
        return o;
    }

    private JsonElement identStep(String uid, int step, Map<String, String> p) {
        int id = num(p.get("ID"), 0);
        Rec r;
        if (step == 1 && id == 0) {
            int periodId = num(p.containsKey("applyTimeId") ? p.get("applyTimeId") : p.get("applytimeid"), 0);
            JsonObject period = find("identificationPeriods", "applytimeid", periodId);
            if (period == null) throw new ApiError("申报批次不存在");
            if (num(str(period, "stageValue"), 0) != 2) throw new ApiError("当前不在申报期");
            if (identified(uid, 1)) throw new ApiError("您已是科技特派员，无需再申请");
            r = rec(idents, uid, 1, periodId);
            if (r == null) {
                r = add(idents, uid, 1, periodId, identTemplate(uid, period));
            }
        } else if (id == 0) {
            throw new ApiError("请先完成第一步");
        } else {
            r = own(idents, uid, id);
        }
        int code = identSt(r).code;
        if (code != -1 && code != -2 && code != -3) {
            throw new ApiError("认定申请已提交，不可修改");
        }
        JsonObject d = r.data;
        switch (step) {
            case 1:
                copy(d, p, "truename", "nativeplace", "minority");
                if ("1".equals(s(p, "sex")) || "2".equals(s(p, "sex"))) {
                    d.addProperty("sex", "1".equals(s(p, "sex")) ? "男" : "女");
                }
                int y = num(p.get("year"), 0), m = num(p.get("month"), 0), dd = num(p.get("day"), 0);
                if (y > 0 && m > 0 && dd > 0) {
                    d.addProperty("birthday", y + "-" + m + "-" + dd);
                    d.addProperty("year", y);
                    d.addProperty("month", m);
                    d.addProperty("day", dd);
                }
                labelled(d, p, "politicaloutlook", "politicaloutlook");
                break;
            case 2:
                labelled(d, p, "xueli", "xueli");
                labelled(d, p, "xueke", "xueke");
                copy(d, p, "fieldofstudy", "companyname", "zhiwu");
                rename(d, p, "clsmid", "zhicheng_clsmid");
                rename(d, p, "clsid", "zhicheng_clsid");
                break;
            case 3:
                copy(d, p, "contactphone", "email", "mobile");
                break;
            case 4:
                copy(d, p, "idnumb", "idcard_pros", "idcard_cons");
                break;
            case 5:
                proofs(d, p);
                copy(d, p, "facephoto");
                break;
            case 6:
                if (p.containsKey("hangyes_value")) {
                    industries(d, s(p, "hangyes_value"));
                }
                if (p.containsKey("province") || p.containsKey("city") || p.containsKey("area")) {
                    d.add("place", obj("province", s(p, "province"), "city", s(p, "city"), "area", s(p, "area")));
                }
                copy(d, p, "town", "village", "fuwucompany", "techang", "fuwucontactor", "fiwucontactphone", "fuwuotherarea");
                rename(d, p, "clsmid", "fuwuchanye_clsmid");
                rename(d, p, "clsid", "fuwuchanye_clsid");
                break;
            case 7:
                String[] years = parts(p, "fundyear"), roles = parts(p, "fundrole"), money = parts(p, "fundmoney");
                String[] funds = new String[money.length];
                for (int k = 0; k < money.length; k++) funds[k] = wholeNumber(money[k]);
                String[] yearKeys = {"firstyear", "lastyear"}, roleKeys = {"firstrole", "lastrole"}, fundKeys = {"firstfund", "lastfund"};
                for (int k = 0; k < 2; k++) {
                    if (k < years.length && !years[k].trim().isEmpty()) d.addProperty(yearKeys[k], num(years[k], 0));
                    if (k < roles.length) d.addProperty(roleKeys[k], roles[k].trim());
                    if (k < funds.length) d.addProperty(fundKeys[k], funds[k]);
                }
                break;
            default:
                if (s(p, "descript").isEmpty()) throw new ApiError("请填写个人简介");
                copy(d, p, "descript");
                r.submit();
        }
        return obj("id", r.id);
    }

    /** hangyes_value "typeId|industryId,..." (1-based positions in "industries"; industryId 0 = type only). */
    private void industries(JsonObject d, String values) {
        JsonArray ids = new JsonArray(), names = new JsonArray();
        JsonArray catalogue = arr("industries");
        for (String v : values.split(",")) {
            if (v.trim().isEmpty()) continue;
            String[] parts = v.trim().split("\\|");
            int t = num(parts[0], 0), k = parts.length > 1 ? num(parts[1], -1) : 0;
            if (t < 1 || t > catalogue.size()) throw new ApiError("所属行业不存在");
            JsonObject type = catalogue.get(t - 1).getAsJsonObject();
            JsonArray children = type.getAsJsonArray("children");
            if (k < 0 || k > children.size()) throw new ApiError("所属行业不存在");
            ids.add(t + "|" + k);
            names.add(k == 0 ? str(type, "name") : str(type, "name") + "-" + children.get(k - 1).getAsString());
        }
        d.add("hangyes_value", ids);
        d.add("hangyes_name", names);
    }

    // ---------------------------------------------------------------- team / legal identification (type 2 / 3)

    private static int teamType(Map<String, String> p) {
        return num(p.get("type"), 2) == 3 ? 3 : 2;
    }

    private St teamSt(Rec r) {
        if (r == null) return new St(-100, "未申报");
        if (!r.submitted) return new St(-1, "填写中");
        JsonObject rv = review("teamReviews", r, "userid", r.user, "type", r.type, "applyid", r.key);
        return rv == null ? new St(0, "待县级审核") : new St(num(str(rv, "checkstatus"), 0), str(rv, "check"));
    }

    private List<JsonElement> teamList(String uid, int type) {
        List<JsonElement> rows = new ArrayList<>();
        for (JsonElement e : arr("teamPeriods")) {
            JsonObject period = e.getAsJsonObject();
            if (!matches(period, "type", type)) continue;
            Rec r = rec(teams, uid, type, num(str(period, "applyid"), 0));
            St st = teamSt(r);
            rows.add(obj("ID", r == null ? 0 : r.id, "applyid", period.get("applyid"), "title", period.get("title"),
                    "applytime", period.get("applytime"), "applystage", period.get("applystage"),
                    "applystagestatus", period.get("applystagestatus"), "check", st.text, "checkstatus", st.code));
        }
        return rows;
    }

    private JsonElement teamInfo(String uid, Map<String, String> p) {
        int id = num(p.get("ID"), 0);
        if (id == 0) return teamTemplate();
        Rec r = own(teams, uid, id);
        JsonObject o = r.data.deepCopy();
        o.addProperty("id", r.id);
        return o;
    }

    private static JsonObject teamTemplate() {
        JsonObject o = new JsonObject();
        o.addProperty("id", 0);
        for (String f : ("teamname teamspeciality area fuwuotherarea village referralsarea company creditcode mobile email "
                + "phone zgzmlx").split(" ")) {
            o.addProperty(f, "");
        }
        o.addProperty("zgzmlxid", 0);
        o.add("qualifications", new JsonArray());
        o.add("sanfangxieyi", file("", ""));
        o.add("listteamuser", new JsonArray());
        return o;
    }

    private JsonElement teamStep(String uid, int step, Map<String, String> p) {
        int type = teamType(p), id = num(p.get("ID"), 0);
        Rec r;
        if (step == 1 && id == 0) {
            int periodId = num(p.get("applytimeid"), 0);
            JsonObject period = find("teamPeriods", "applyid", periodId, "type", type);
            if (period == null) throw new ApiError("申报批次不存在");
            if (num(str(period, "applystagestatus"), 0) != 1) throw new ApiError("当前不在申报期");
            if (identified(uid, type)) throw new ApiError(type == 3 ? "您已是法人科技特派员，无需再申请" : "您已是团队科技特派员，无需再申请");
            r = rec(teams, uid, type, periodId);
            if (r == null) {
                r = add(teams, uid, type, periodId, teamTemplate());
            }
        } else if (id == 0) {
            throw new ApiError("请先完成第一步");
        } else {
            r = own(teams, uid, id);
        }
        int code = teamSt(r).code;
        if (code != -1 && code != -2 && code != -100) {
            throw new ApiError("认定申请已提交，不可修改");
        }
        JsonObject d = r.data;
        if (step == 1) {
            copy(d, p, "teamname", "teamspeciality", "province", "city", "area", "fuwuotherarea", "village", "referralsarea");
        } else if (step == 2) {
            copy(d, p, "company", "creditcode", "mobile", "email", "phone");
            proofs(d, p);
        } else {
            JsonArray members;
            try {
                members = JsonParser.parseString(s(p, "teamuser")).getAsJsonArray();
            } catch (RuntimeException e) {
                throw new ApiError("团队成员数据格式错误");
            }
            if (members.size() == 0) throw new ApiError("请添加团队成员");
            d.add("listteamuser", members);
            r.submit();
        }
        return obj("ID", r.id);
    }

    /** Step 5 (personal) / step 2 (team): qualification proofs, proof type and the three-party agreement. */
    private void proofs(JsonObject d, Map<String, String> p) {
        if (p.containsKey("qualifications")) {
            d.add("qualifications", files(s(p, "qualifications"), s(p, "qualificationsname")));
        }
        labelled(d, p, "zgzmlx", "zgzmlx");
        if (p.containsKey("sanfangxieyi")) {
            d.add("sanfangxieyi", file(s(p, "sanfangxieyiname").isEmpty() ? lastSegment(s(p, "sanfangxieyi")) : s(p, "sanfangxieyiname"),
                    s(p, "sanfangxieyi")));
        }
    }

    // ---------------------------------------------------------------- service registers

    private St registerSt(Rec r) {
        if (!r.submitted) return new St(-1, "未提交");
        JsonObject rv = review("serviceRegisterReviews", r, "userid", r.user, "type", r.type, "year", r.key, "order", r.order);
        return rv == null ? new St(0, "待县级审核") : new St(num(str(rv, "checkstatusvalue"), 0), str(rv, "checkstatus"));
    }

    private static boolean editable(St st) {
        return st.code == -1 || st.code == -2 || st.code == -3;
    }

    private JsonElement serviceYears(String uid, int type) {
        Set<Integer> years = new TreeSet<>();
        for (JsonElement e : arr("serviceYears")) years.add(num(e.getAsString(), 0));
        for (Rec r : registers) if (r.user.equals(uid) && r.type == type) years.add(r.key);
        JsonArray out = new JsonArray();
        years.forEach(y -> out.add(String.valueOf(y)));
        return out;
    }

    private double grant(String uid, int type, int year) {
        double grant = 0;
        boolean ownEntry = false;
        for (JsonElement e : arr("serviceGrants")) {
            JsonObject g = e.getAsJsonObject();
            if (!matches(g, "type", type, "year", year)) continue;
            boolean mine = g.has("userid");
            if (mine && !matches(g, "userid", uid)) continue;
            if (mine || !ownEntry) {
                grant = Double.parseDouble(str(g, "grant"));
                ownEntry = mine;
            }
        }
        return grant;
    }

    private double spent(String uid, int type, int year, Rec except) {
        double sum = 0;
        for (Rec r : registers) {
            if (r != except && r.user.equals(uid) && r.type == type && r.key == year) sum += amount(str(r.data, "money"));
        }
        return sum;
    }

    private JsonElement serviceMoney(String uid, int type, int year) {
        double grant = grant(uid, type, year);
        return obj("grant", money(grant), "balance", money(grant - spent(uid, type, year, null)));
    }

    private List<JsonElement> registerList(String uid, Map<String, String> p) {
        int type = num(p.get("type"), 1), year = num(p.get("year"), 0);
        List<JsonElement> rows = new ArrayList<>();
        registers.stream().filter(r -> r.user.equals(uid) && r.type == type && r.key == year)
                .sorted(Comparator.comparingInt((Rec r) -> r.id).reversed()).forEach(r -> {
                    St st = registerSt(r);
                    rows.add(obj("ID", r.id, "contacts", r.data.get("contact"), "companyname", r.data.get("companyname"),
                            "contactphone", r.data.get("contactphone"), "money", r.data.get("money"), "addtime", r.created,
                            "checkstatus", st.text, "checkstatusvalue", st.code, "isvalid", editable(st)));
                });
        return rows;
    }

    private static JsonObject registerTemplate(int year) {
        JsonObject o = new JsonObject();
        o.addProperty("ID", 0);
        o.addProperty("year", year);
        for (String f : ("companyname province city area town village contact contactphone confirmation result content "
                + "begintime endtime").split(" ")) {
            o.addProperty(f, "");
        }
        o.addProperty("money", "0");
        o.add("images", new JsonArray());
        o.add("otherinfos", new JsonArray());
        return o;
    }

    private JsonElement registerInfo(String uid, Map<String, String> p) {
        int id = num(p.get("ID"), 0);
        if (id == 0) {
            JsonObject o = registerTemplate(Year.now().getValue());
            o.addProperty("addtime", "");
            o.addProperty("fuwutime", "");
            o.addProperty("checkstatusvalue", -1);
            return o;
        }
        Rec r = own(registers, uid, id);
        JsonObject o = r.data.deepCopy();
        o.addProperty("ID", r.id);
        o.addProperty("addtime", r.created);
        String begin = str(r.data, "begintime"), end = str(r.data, "endtime");
        o.addProperty("fuwutime", begin.isEmpty() && end.isEmpty() ? "" : begin + " 至 " + end);
        o.addProperty("checkstatusvalue", registerSt(r).code);
        return o;
    }

    private JsonElement registerStep(String uid, int step, Map<String, String> p) {
        int type = num(p.get("type"), 1), id = num(p.get("ID"), 0);
        Rec r;
        if (step == 1 && id == 0) {
            if (!identified(uid, type)) throw new ApiError("请先完成科技特派员认定");
            int year = num(p.get("year"), Year.now().getValue());
            int order = (int) registers.stream().filter(x -> x.user.equals(uid) && x.type == type && x.key == year).count() + 1;
            r = add(registers, uid, type, year, order, registerTemplate(year));
        } else if (id == 0) {
            throw new ApiError("请先完成第一步");
        } else {
            r = own(registers, uid, id);
        }
        if (!editable(registerSt(r))) throw new ApiError("服务登记已提交，不可修改");
        JsonObject d = r.data;
        if (step == 1) {
            copy(d, p, "companyname", "contactphone", "begintime", "endtime", "province", "city", "area", "town", "village");
            rename(d, p, "contactor", "contact");
        } else if (step == 2) {
            copy(d, p, "content", "result");
        } else {
            if (s(p, "confirmation").isEmpty()) throw new ApiError("请上传服务确认书");
            if (s(p, "images").isEmpty()) throw new ApiError("请上传服务图片");
            copy(d, p, "confirmation");
            d.add("images", files(s(p, "images"), ""));
            d.add("otherinfos", files(s(p, "otherinfosurl"), s(p, "otherinfosname")));
            r.submit();
        }
        return obj("id", r.id);
    }

    private JsonElement saveRegisterMoney(String uid, Map<String, String> p) {
        Rec r = own(registers, uid, num(p.get("ID"), 0));
        if (registerSt(r).code != 1) throw new ApiError("当前状态不可修改补助金额");
        double value;
        try {
            value = Double.parseDouble(s(p, "money"));
        } catch (NumberFormatException e) {
            throw new ApiError("请输入正确的补助金额");
        }
        if (value < 0 || Double.isNaN(value)) throw new ApiError("请输入正确的补助金额");
        if (value > grant(uid, r.type, r.key) - spent(uid, r.type, r.key, r) + 1e-9) throw new ApiError("补助金额超出领取余额");
        r.data.addProperty("money", money(value));
        return obj("ID", r.id, "money", money(value));
    }

    // ---------------------------------------------------------------- work reports

    private St reportSt(Rec r) {
        if (r == null) return new St(-1, "未填报");
        if (!r.submitted) return new St(-1, "草稿");
        JsonObject rv = review("workReportReviews", r, "userid", r.user, "type", r.type, "year", r.key);
        return rv == null ? new St(0, "待审核") : new St(num(str(rv, "checkstatus"), 0), str(rv, "checkstatusstr"));
    }

    private static String reportState(St st) {
        return st.code == -1 || st.code == 1 ? "可编辑" : st.code == 0 ? "已提交" : "不可编辑";
    }

    private List<JsonElement> reportList(String uid, int type) {
        Set<Integer> years = new TreeSet<>(Comparator.reverseOrder());
        for (JsonElement e : arr("reportYears")) years.add(num(e.getAsString(), 0));
        for (Rec r : reports) if (r.user.equals(uid) && r.type == type) years.add(r.key);
        List<JsonElement> rows = new ArrayList<>();
        for (int year : years) {
            Rec r = rec(reports, uid, type, year);
            St st = reportSt(r);
            rows.add(obj("year", year, "checkstatus", st.code, "state", reportState(st), "checkstatusstr", st.text,
                    "ptime", r == null ? "" : r.submitTime));
        }
        return rows;
    }

    private JsonObject reportTemplate(String uid, int type, int year) {
        JsonObject o = obj("ID", 0, "username", str(profile(uid), "truename"), "family", "", "year", year, "checkstatus", -1, "type", type);
        o.add("file", new JsonArray());
        for (String f : REPORT_LISTS) o.add(f, new JsonArray());
        JsonObject village = new JsonObject(), other = new JsonObject();
        for (String f : VILLAGE_FIELDS) village.addProperty(f, "");
        for (String f : OTHER_FIELDS) other.addProperty(f, "");
        o.add("poorvillages", village);
        o.add("otherbusiness", other);
        return o;
    }

    private JsonElement reportDetail(String uid, int type, int year) {
        Rec r = rec(reports, uid, type, year);
        JsonObject o = r == null ? reportTemplate(uid, type, year) : r.data.deepCopy();
        if (r != null) o.addProperty("ID", r.id);
        o.addProperty("checkstatus", reportSt(r).code);
        return o;
    }

    private JsonElement saveReport(String uid, Map<String, String> p) {
        int type = num(p.get("type"), 1);
        JsonObject in;
        try {
            in = JsonParser.parseString(s(p, "data")).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new ApiError("报告数据格式错误");
        }
        int year = in.has("year") && in.get("year").isJsonPrimitive() ? num(in.get("year").getAsString(), 0) : 0;
        if (year <= 0) throw new ApiError("报告年份不能为空");
        Rec r = rec(reports, uid, type, year);
        if (r != null && !"可编辑".equals(reportState(reportSt(r)))) throw new ApiError("报告已提交，不可修改");
        JsonObject d = reportTemplate(uid, type, year);
        if (in.has("family") && in.get("family").isJsonPrimitive()) d.addProperty("family", in.get("family").getAsString());
        if (in.has("username") && in.get("username").isJsonPrimitive()) d.addProperty("username", in.get("username").getAsString());
        for (String f : REPORT_LISTS) if (in.has(f) && in.get(f).isJsonArray()) d.add(f, in.get(f));
        if (in.has("file") && in.get("file").isJsonArray()) d.add("file", in.get("file"));
        for (String f : new String[]{"poorvillages", "otherbusiness"}) {
            if (in.has(f) && in.get(f).isJsonObject()) {
                JsonObject target = d.getAsJsonObject(f), src = in.getAsJsonObject(f);
                for (String k : target.keySet().toArray(new String[0])) {
                    if (src.has(k) && src.get(k).isJsonPrimitive()) target.addProperty(k, src.get(k).getAsString().trim());
                }
            }
        }
        if (r == null) {
            r = add(reports, uid, type, year, d);
        } else {
            for (String k : d.keySet()) r.data.add(k, d.get(k));
        }
        if (in.has("checkstatus") && in.get("checkstatus").isJsonPrimitive() && num(in.get("checkstatus").getAsString(), -1) == 0) {
            r.submit();
        } else {
            r.submitted = false;
        }
        return reportDetail(uid, type, year);
    }

    // ---------------------------------------------------------------- demands, products

    private List<JsonElement> demandList(String uid) {
        List<String> mine = new ArrayList<>();
        profile(uid).getAsJsonArray("servicetags").forEach(t -> mine.add(t.getAsString()));
        List<JsonElement> rows = new ArrayList<>();
        for (JsonElement e : arr("demands")) {
            JsonArray tags = e.getAsJsonObject().getAsJsonArray("tags");
            boolean hit = false;
            for (JsonElement t : tags == null ? new JsonArray() : tags) {
                for (String m : mine) hit |= t.getAsString().contains(m) || m.contains(t.getAsString());
            }
            if (hit) rows.add(e);
        }
        return rows;
    }

    private JsonElement demandDetail(Map<String, String> p) {
        int type = num(p.get("type"), 1);
        JsonObject d = type == 1 ? find("demands", "ID", num(p.get("id"), 0)) : null;
        if (d == null) throw new ApiError("记录不存在");
        return d;
    }

    private List<JsonElement> products(String companyId) {
        List<JsonElement> rows = new ArrayList<>();
        for (JsonElement e : arr("companyProducts")) {
            JsonObject pr = e.getAsJsonObject().deepCopy();
            if (!matches(pr, "companyId", companyId)) continue;
            String image = str(pr, "image");
            if (!image.isEmpty() && !image.startsWith("http")) pr.addProperty("image", baseUrl + "files/" + image);
            rows.add(pr);
        }
        return rows;
    }

    // ---------------------------------------------------------------- complaints

    private JsonElement complaintSubmit(String uid, Map<String, String> p) {
        if (s(p, "message").isEmpty()) throw new ApiError("请输入举报内容");
        if (s(p, "contact").isEmpty()) throw new ApiError("请输入举报人");
        useCode(s(p, "mobile"), "7", s(p, "captcha"));
        JsonArray pictures = new JsonArray();
        for (String u : s(p, "pictures").split(",")) if (!u.trim().isEmpty()) pictures.add(u.trim());
        int order = (int) complaints.stream().filter(c -> c.user.equals(uid)).count() + 1;
        JsonObject d = obj("message", s(p, "message"), "content", s(p, "message"), "pictures", pictures,
                "contact", s(p, "contact"), "mobile", s(p, "mobile"), "toname", s(p, "toname"),
                "tousername", s(p, "tousername"), "source", s(p, "source"));
        Rec r = add(complaints, uid, 0, order, d);
        return complaintRow(r);
    }

    private JsonObject complaintRow(Rec r) {
        JsonObject o = r.data.deepCopy();
        o.addProperty("id", r.id);
        o.addProperty("addtime", r.created);
        String reply = "";
        for (JsonElement e : arr("complaintReplies")) {
            JsonObject rp = e.getAsJsonObject();
            boolean user = !rp.has("userid") || matches(rp, "userid", r.user);
            boolean hit = rp.has("order") ? matches(rp, "order", r.key) : str(r.data, "message").contains(str(rp, "contains"));
            if (user && hit) {
                reply = str(rp, "reply");
                break;
            }
        }
        o.addProperty("reply", reply);
        return o;
    }

    private List<JsonElement> complaintList(String uid) {
        List<JsonElement> rows = new ArrayList<>();
        for (int k = complaints.size() - 1; k >= 0; k--) {
            if (complaints.get(k).user.equals(uid)) rows.add(complaintRow(complaints.get(k)));
        }
        return rows;
    }

    // ---------------------------------------------------------------- helpers

    private Rec add(List<Rec> list, String uid, int type, int key, JsonObject data) {
        return add(list, uid, type, key, 1, data);
    }

    private Rec add(List<Rec> list, String uid, int type, int key, int order, JsonObject data) {
        Rec r = new Rec(nextId++, uid, type, key, order, data);
        list.add(r);
        return r;
    }

    private static Rec rec(List<Rec> list, String uid, int type, int key) {
        for (Rec r : list) if (r.user.equals(uid) && r.type == type && r.key == key) return r;
        return null;
    }

    private static Rec own(List<Rec> list, String uid, int id) {
        for (Rec r : list) if (r.id == id && r.user.equals(uid)) return r;
        throw new ApiError("记录不存在");
    }

    /** The administrator's decision on a submitted record: first entry matching the keys and the submission round (default 1). */
    private JsonObject review(String list, Rec r, Object... keys) {
        if (!r.submitted) return null;
        for (JsonElement e : arr(list)) {
            JsonObject rv = e.getAsJsonObject();
            if (matches(rv, keys) && num(rv.has("round") ? str(rv, "round") : "1", 1) == r.submits) return rv;
        }
        return null;
    }

    private JsonArray arr(String name) {
        return cfg.has(name) ? cfg.getAsJsonArray(name) : new JsonArray();
    }

    private JsonObject find(String list, Object... keys) {
        for (JsonElement e : arr(list)) if (matches(e.getAsJsonObject(), keys)) return e.getAsJsonObject();
        return null;
    }

    /** Each key must be present; an entry value "*" matches anything. */
    private static boolean matches(JsonObject e, Object... keys) {
        for (int k = 0; k < keys.length; k += 2) {
            String v = e.has((String) keys[k]) ? e.get((String) keys[k]).getAsString() : null;
            if (v == null || !(v.equals("*") || v.equals(String.valueOf(keys[k + 1])))) return false;
        }
        return true;
    }

    /** Sets an id-coded picker value: "<key>id" = the id, "<key>" = its label from labels.<list> (id = 1-based position). */
    private void labelled(JsonObject d, Map<String, String> p, String key, String list) {
        if (!p.containsKey(key)) return;
        int id = num(p.get(key), 0);
        JsonArray labels = cfg.has("labels") && cfg.getAsJsonObject("labels").has(list)
                ? cfg.getAsJsonObject("labels").getAsJsonArray(list) : new JsonArray();
        d.addProperty(key + "id", id);
        d.addProperty(key, id >= 1 && id <= labels.size() ? labels.get(id - 1).getAsString() : "");
    }

    /** Pairs the non-empty URLs with the non-empty names in order; a missing name becomes the URL's last segment. */
    private static JsonArray files(String urls, String names) {
        List<String> ns = new ArrayList<>();
        for (String n : names.split(",")) if (!n.trim().isEmpty()) ns.add(n.trim());
        JsonArray out = new JsonArray();
        int k = 0;
        for (String u : urls.split(",")) {
            if (u.trim().isEmpty()) continue;
            out.add(file(k < ns.size() ? ns.get(k) : lastSegment(u.trim()), u.trim()));
            k++;
        }
        return out;
    }

    private static JsonObject file(String name, String url) {
        return obj("name", name, "url", url);
    }

    private static String lastSegment(String url) {
        return url.substring(url.lastIndexOf('/') + 1);
    }

    private static String[] parts(Map<String, String> p, String key) {
        return p.containsKey(key) ? s(p, key).split(",", -1) : new String[0];
    }

    private static void copy(JsonObject d, Map<String, String> p, String... keys) {
        for (String k : keys) if (p.containsKey(k)) d.addProperty(k, s(p, k));
    }

    private static void rename(JsonObject d, Map<String, String> p, String from, String to) {
        if (p.containsKey(from)) d.addProperty(to, s(p, from));
    }

    private static JsonArray page(List<JsonElement> rows, Map<String, String> p) {
        long index = Math.max(1, num(p.get("pageIndex"), 1)), size = Math.max(1, num(p.get("pageSize"), 10));
        JsonArray out = new JsonArray();
        for (long k = (index - 1) * size; k < Math.min(rows.size(), index * size); k++) out.add(rows.get((int) k));
        return out;
    }

    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int k = 0; k < kv.length; k += 2) {
            Object v = kv[k + 1];
            if (v instanceof JsonElement) o.add((String) kv[k], (JsonElement) v);
            else if (v instanceof Number) o.addProperty((String) kv[k], (Number) v);
            else if (v instanceof Boolean) o.addProperty((String) kv[k], (Boolean) v);
            else o.addProperty((String) kv[k], v == null ? "" : v.toString());
        }
        return o;
    }

    private static String s(Map<String, String> p, String key) {
        String v = p.get(key);
        return v == null ? "" : v.trim();
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static int num(String v, int def) {
        try {
            return Integer.parseInt(v.trim());
        } catch (RuntimeException e) {
            return def;
        }
    }

    private static double amount(String v) {
        try {
            return Double.parseDouble(v);
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static String money(double v) {
        return v == Math.rint(v) ? String.valueOf((long) v) : String.valueOf(Math.round(v * 100) / 100.0);
    }

    private static String wholeNumber(String v) {
        if (v.trim().isEmpty()) return "";
        try {
            return String.valueOf(Math.round(Double.parseDouble(v.trim())));
        } catch (NumberFormatException e) {
            throw new ApiError("经费金额格式错误");
        }
    }

    private static String now() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }
}
