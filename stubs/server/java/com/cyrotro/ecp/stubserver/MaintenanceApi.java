/*
 * Backend replacement (see EcpServer), maintenance side for operator accounts (26_000004): fault records and their
 * handling, remote restart of a pile, defects, inspections and overhauls with photos, their counts, and the
 * stations, devices and staff they are recorded against.
 */
package com.cyrotro.ecp.stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cyrotro.ecp.stubserver.EcpServer.Fail;
import com.cyrotro.ecp.stubserver.EcpServer.Handler;
import com.cyrotro.ecp.stubserver.EcpServer.Req;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static com.cyrotro.ecp.stubserver.AccountApi.need;
import static com.cyrotro.ecp.stubserver.AccountApi.ok;
import static com.cyrotro.ecp.stubserver.Store.fmt;
import static com.cyrotro.ecp.stubserver.Store.obj;
import static com.cyrotro.ecp.stubserver.Store.objs;

final class MaintenanceApi {
    private static final String FAULT = "faultId", DEFECT = "defectId", PATROL = "patrolId", REPAIR = "repairId";
    private final Store st;

    MaintenanceApi(Store st) {
        this.st = st;
    }

    void register(Map<String, Handler> m) {
        m.put("Device/totalnum", r -> {
            operator(r);
            return obj("recordNum", String.valueOf(faults(1).size()), "defectNum", String.valueOf(st.records.get(DEFECT).size()),
                    "patrolcheckNum", String.valueOf(st.records.get(PATROL).size()), "repairNum", String.valueOf(st.records.get(REPAIR).size()));
        });
        m.put("Record/list", r -> {
            operator(r);
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject f : newestFirst(faults(r.i("noticeStatus", 1)))) list.add(fault(f));
            return r.p.containsKey("pageNum") ? r.page(list) : list;
        });
        m.put("Record/detail", r -> fault(find(FAULT, r)));
        m.put("Record/edit", this::handleFault);
        m.put("Record/reset", r -> {
            operator(r);
            for (JSONObject d : st.devices.values()) {
                if (!d.getString("deviceCode").equals(r.s("devicecode"))) continue;
                need(!"20_000005".equals(d.getString("state")), "设备离线，无法下发指令");
                boolean fault = "20_000004".equals(d.getString("state"));
                if (fault) d.put("state", "20_000001");
                r.msg = fault ? "设备" + d.getString("deviceCode") + "已重启，恢复正常" : "已向设备" + d.getString("deviceCode") + "下发启停指令";
                return null;
            }
            throw new Fail("设备不存在");
        });
        m.put("Defect/list", r -> r.page(views(DEFECT, r)));
        m.put("Defect/detail", r -> detail("defect", "fileList", find(DEFECT, r), DEFECT));
        m.put("Defect/add", r -> save(r, DEFECT, r.p.getJSONObject("defect"), r.p.getJSONArray("fileList"), null));
        m.put("Defect/edit", r -> save(r, DEFECT, r.p.getJSONObject("defect"), r.p.getJSONArray("fileList"), find(DEFECT, r)));
        m.put("PatrolCheck/list", r -> r.page(views(PATROL, r)));
        m.put("PatrolCheck/detail", r -> detail("patrolCheck", "fileList", find(PATROL, r), PATROL));
        m.put("PatrolCheck/add", r -> save(r, PATROL, r.p.getJSONObject("patrolCheck"), r.p.getJSONArray("fileList"), null));
        m.put("PatrolCheck/edit", r -> save(r, PATROL, r.p.getJSONObject("patrolCheck"), r.p.getJSONArray("fileList"), find(PATROL, r)));
        m.put("RepairInfo/list", r -> r.page(views(REPAIR, r)));
        m.put("RepairInfo/detail", r -> detail("repairInfo", "listT", find(REPAIR, r), REPAIR));
        m.put("RepairInfo/add", r -> save(r, REPAIR, r.p, r.p.getJSONArray("list"), null));
        m.put("RepairInfo/edit", r -> save(r, REPAIR, r.p, r.p.getJSONArray("list"), find(REPAIR, r)));
        m.put("Station/list", r -> {
            operator(r);
            JSONArray list = new JSONArray();
            for (Object id : st.seed.getJSONArray("maintStations")) list.add(obj("stationId", String.valueOf(id), "stationName",
                    st.stations.get((Integer) id).getString("stationName")));
            return list;
        });
        m.put("Device/list", r -> {
            operator(r);
            JSONArray list = new JSONArray();
            for (JSONObject d : st.devices.values())
                if (d.getString("stationId").equals(r.s("stationId"))) list.add(obj("deviceId", d.getString("deviceId"), "deviceCode",
                        d.getString("deviceCode")));
            return list;
        });
        m.put("Persons/list", r -> {
            operator(r);
            JSONArray list = new JSONArray();
            for (JSONObject s : objs(st.seed.getJSONArray("staff")))
                if (r.s("stationId").isEmpty() || s.getJSONArray("stationIds").contains(r.i("stationId", -1))) list.add(Store.pick(s, "userId", "realName"));
            return list;
        });
    }

    private static JSONObject operator(Req r) {
        JSONObject u = r.user();
        need(Store.OAM.equals(u.getString("userType")), "无运维权限");
        return u;
    }

    /** Faults pending (1) or handled (2: handled, or noticeStatus 4 cannot be handled). */
    private List<JSONObject> faults(int noticeStatus) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject f : st.records.get(FAULT)) if ((f.getIntValue("noticeStatus") == 1) == (noticeStatus == 1)) list.add(f);
        return list;
    }

    private JSONObject find(String key, Req r) {
        operator(r);
        for (JSONObject x : st.records.get(key)) if (x.getString(key).equals(r.s(key))) return x;
        throw new Fail("记录不存在");
    }

    private String staffName(String userId) {
        for (JSONObject s : objs(st.seed.getJSONArray("staff"))) if (s.getString("userId").equals(userId)) return s.getString("realName");
        return null;
    }

    private static List<JSONObject> newestFirst(List<JSONObject> list) {
        List<JSONObject> out = new ArrayList<>(list);
        out.sort((a, b) -> Long.compare(b.getLongValue("atMs"), a.getLongValue("atMs")));
        return out;
    }

    /** What a record shows: station, device, the staff member, times as text, and the fields of its kind. */
    private JSONObject view(JSONObject x, String key) {
        JSONObject s = st.stations.get(x.getInteger("stationId")), d = st.devices.get(x.getInteger("deviceId"));
        String at = fmt(x.getLongValue("atMs")), user = x.getString("userId");
        JSONObject v = obj(key, x.getString(key), "stationId", x.getString("stationId"), "stationName", s.getString("stationName"), "stationType",
                s.getString("stationType"),
                "creatorId", x.getString("creatorId"), "modifierId", x.getString("creatorId"), "realName", staffName(user), "remark",
                        x.getString("remark"), "isDelete", "0");
        if (d != null) v.putAll(obj("deviceId", d.getString("deviceId"), "deviceCode", d.getString("deviceCode")));
        String fin = x.containsKey("rectifyMs") ? fmt(x.getLongValue("rectifyMs")) : "";
        if (DEFECT.equals(key)) v.putAll(obj("repairUser", user, "discoveryTime", at, "discoveryTimeStr", at, "rectifyFinishTime", fin,
                "rectifyFinishTimeStr", fin));
        if (PATROL.equals(key)) v.putAll(obj("patrolUser", user, "patrolTime", at, "patrolTimeStr", at, "isAbnormal", x.getString("isAbnormal")));
        if (REPAIR.equals(key)) v.putAll(obj("repairUser", user, "repairTimeStr", at, "replaceComponents", x.getString("replaceComponents")));
        return v;
    }

    private List<JSONObject> views(String key, Req r) {
        operator(r);
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject x : newestFirst(st.records.get(key))) out.add(view(x, key));
        return out;
    }

    private JSONObject detail(String name, String filesKey, JSONObject x, String key) {
        return obj(name, view(x, key), filesKey, x.getJSONArray("files"), key, x.getString(key));
    }

    /** The app's BrokenIssueModel. */
    private JSONObject fault(JSONObject f) {
        int s = f.getIntValue("noticeStatus");
        String happen = fmt(f.getLongValue("atMs")), dealt = f.containsKey("dealMs") ? fmt(f.getLongValue("dealMs")) : "";
        JSONObject v = view(f, FAULT);
        v.putAll(obj("realName", f.getString("dealUser"), "faultCode", f.getString("faultCode"), "faultInfo", f.getString("faultInfo"), "faultStatus",
                String.valueOf(s),
                "faulTmgr", s == 1 ? "待处理" : s == 2 ? "已处理" : "无法处理", "happenTime", happen, "happenTimeStr", happen, "noticeTime", happen,
                        "noticeTimeStr", happen,
                "dealTime", dealt, "dealTimeStr", dealt, "dealUser", f.getString("dealUser"), "dealOpinion", f.getString("dealOpinion"), "fileList",
                        f.getJSONArray("files")));
        return v;
    }

    /** Uploaded pictures sent as [{filePath}] or [{imageurl}], kept as [{filePath}]. */
    private JSONArray files(JSONArray sent) {
        JSONArray out = new JSONArray();
        for (JSONObject f : objs(sent)) {
            String path = f.containsKey("filePath") ? f.getString("filePath") : f.getString("imageurl");
            need(path != null && st.files.containsKey(path), "图片不存在，请重新上传");
            out.add(obj("filePath", path));
        }
        return out;
    }

    /** Marks a pending fault handled (noticeStatus 2) or not handleable (4, with dealOpinion), with photos. */
    private Object handleFault(Req r) {
        JSONObject u = operator(r), f = find(FAULT, r);
        int s = r.i("noticeStatus", 0);
        need(f.getIntValue("noticeStatus") == 1, "该故障已处理");
        need(s == 2 || s == 4, "处理状态不正确");
        need(s == 2 || !r.s("dealOpinion").isEmpty(), "请输入原因");
        f.putAll(obj("files", files(r.p.getJSONArray("fileList")), "noticeStatus", s, "dealOpinion", r.s("dealOpinion"), "dealMs", System.currentTimeMillis(),
                "dealUser", u.getString("customName")));
        return ok(r, "提交成功");
    }

    /** Adds (x null) or edits a defect, inspection or overhaul from the fields the app sends. */
    private Object save(Req r, String key, JSONObject src, JSONArray sentFiles, JSONObject x) {
        JSONObject u = operator(r);
        need(src != null, "参数不完整");
        boolean patrol = PATROL.equals(key), defect = DEFECT.equals(key);
        String who = patrol ? "patrolUser" : "repairUser", when = defect ? "discoveryTime" : patrol ? "patrolTime" : "repairTime";
        Integer stationId = src.getInteger("stationId");
        need(stationId != null && st.seed.getJSONArray("maintStations").contains(stationId), "请选择站点");
        JSONObject d = st.devices.get(src.getInteger("deviceId"));
        need(patrol || (d != null && d.getIntValue("stationId") == stationId), "请选择设备编号");
        need(staffName(src.getString(who)) != null, patrol ? "请选择巡检人员" : defect ? "请选择整改人员" : "请选择检修人员");
        Long at = Store.parse(src.getString(when)), fin = Store.parse(src.getString("rectifyFinishTime"));
        need(at != null, defect ? "请选择发现时间" : patrol ? "请选择巡检时间" : "请选择检修时间");
        need(!patrol || "是".equals(src.getString("isAbnormal")) || "否".equals(src.getString("isAbnormal")), "请选择是否异常");
        JSONArray files = files(sentFiles);
        if (x == null) st.records.get(key).add(x = obj(key, String.valueOf(st.nextId()), "creatorId", Store.id(u)));
        x.putAll(obj("stationId", stationId, "deviceId", patrol ? null : d.getInteger("deviceId"), "userId", src.getString(who), "atMs", at, "rectifyMs", fin,
                "remark", src.getString("remark"), "isAbnormal", src.getString("isAbnormal"), "replaceComponents", src.getString("replaceComponents"),
                        "files", files));
        if (fin == null) x.remove("rectifyMs");
        return ok(r, "提交成功");
    }
}
