// Stand-in for the video-management platform (a server that commands cameras) and its media gateway:
// a plain HTTP server on 127.0.0.1 answering the SDK's calls from the data file platform-data.json.
package com.renvirex.stub;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import javax.xml.parsers.DocumentBuilderFactory;

public class PlatformServer {
    private static final String HOST = "127.0.0.1";
    private static final String LOCAL_TIME = "yyyy-MM-dd HH:mm:ss";
    private static final String UTC_TIME = "yyyyMMdd'T'HHmmss'Z'";

    private final Data data;
    private final HttpServer server;
    /** Live sessions: session id -> expiry time in ms. */
    private final Map<String, Long> sessions = new ConcurrentHashMap<>();
    private final List<String> ptzLog = Collections.synchronizedList(new ArrayList<>());

    static class Data {
        String version;
        int streamPort;
        long sessionLifeTime;
        List<User> users;
        Node controlCenter;
        List<Node> regions;
        List<Camera> cameras;
        List<Device> devices;
        List<Record> records;
    }

    static class User {
        String username, password, userId;
    }

    static class Node {
        int id;
        String name, sysCode;
    }

    static class Camera {
        int id, regionId, deviceId, cascadeFlag, isOnline, channelNo;
        String name, sysCode, gbSysCode, userCapability;
    }

    static class Device {
        int id, talkChannelNum;
        String name, userName, password;
    }

    static class Record {
        String sysCode, begin, end;
        int recordType;
    }

    private PlatformServer(int port) throws IOException {
        try (Reader in = new InputStreamReader(
                PlatformServer.class.getResourceAsStream("/platform-data.json"), StandardCharsets.UTF_8)) {
            data = new Gson().fromJson(in, Data.class);
        }
        server = HttpServer.create(new InetSocketAddress(HOST, port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts the server on the port (0 = any free port). */
    public static PlatformServer start(int port) throws IOException {
        return new PlatformServer(port);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The PTZ commands accepted so far, e.g. "cam-1001 START 21". */
    public List<String> ptzLog() {
        synchronized (ptzLog) {
            return new ArrayList<>(ptzLog);
        }
    }

    public static void main(String[] args) throws IOException {
        PlatformServer s = start(Integer.getInteger("platform.port", 8090));
        System.out.println("Platform stand-in listening on http://" + HOST + ":" + s.port());
    }

    private void handle(HttpExchange ex) throws IOException {
        String answer;
        String type = "text/xml; charset=UTF-8";
        try {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Map<String, String> p = new HashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), p);
            String contentType = ex.getRequestHeaders().getFirst("Content-Type");
            if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) {
                parseForm(body, p);
            }
            switch (ex.getRequestURI().getPath()) {
                case "/msp/mobile/login": answer = login(p); break;
                case "/msp/mobile/logout": answer = logout(p); break;
                case "/msp/mobile/getRootNodeBySyscode": answer = rootNode(p); break;
                case "/msp/mobile/getResourceFromRegion": answer = resources(p); break;
                case "/msp/mobile/getCameraInfo": answer = cameraInfo(p); break;
                case "/msp/mobile/getDeviceInfo": answer = deviceInfo(p); break;
                case "/msp/mobile/getAuthToken":
                    type = "application/json; charset=UTF-8";
                    answer = live(p.get("sessionID"))
                            ? "{\"status\":200,\"params\":{\"token\":\"" + UUID.randomUUID().toString().replace("-", "") + "\"}}"
                            : "{\"status\":401,\"description\":\"session unknown\"}";
                    break;
                case "/mag/queryVrmRecording": answer = queryVrm(body); break;
                case "/mag/queryNcgRecording": answer = queryNcg(body); break;
                case "/mag/ptz": answer = ptz(body, false); break;
                case "/mag/ncgPtz": answer = ptz(body, true); break;
                case "/msp/mobile/mag/queryVrmRecording": answer = magForm(p, this::queryVrm); break;
                case "/msp/mobile/mag/queryNcgRecording": answer = magForm(p, this::queryNcg); break;
                case "/msp/mobile/mag/ptz": answer = magForm(p, xml -> ptz(xml, false)); break;
                case "/msp/mobile/mag/ncgPtz": answer = magForm(p, xml -> ptz(xml, true)); break;
                default:
                    ex.sendResponseHeaders(404, -1);
                    ex.close();
                    return;
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            ex.sendResponseHeaders(500, -1);
            ex.close();
            return;
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    // ---- platform calls ----

    private String login(Map<String, String> p) {
        for (User u : data.users) {
            if (u.username.equals(p.get("username")) && md5(u.password).equalsIgnoreCase(p.get("password"))) {
                String id = UUID.randomUUID().toString().replace("-", "");
                sessions.put(id, System.currentTimeMillis() + data.sessionLifeTime * 1000L);
                return response(200, "OK", "<SessionID>" + id + "</SessionID>"
                        + el("UserID", u.userId) + el("LifeTime", data.sessionLifeTime) + el("Version", data.version)
                        + "<MAG>" + el("MAGAddr", HOST) + el("MAGHttpSerPort", port())
                        + el("MAGStreamSerPort", data.streamPort) + "</MAG>");
            }
        }
        return response(401, "wrong user name or password", null);
    }

    private String logout(Map<String, String> p) {
        if (!live(p.get("sessionID"))) {
            return response(401, "session unknown", null);
        }
        sessions.remove(p.get("sessionID"));
        return response(200, "OK", null);
    }

    private String rootNode(Map<String, String> p) {
        if (!live(p.get("sessionID"))) {
            return response(401, "session unknown", null);
        }
        Node cc = data.controlCenter;
        return response(200, "OK", el("Id", cc.id) + el("Name", cc.name) + el("NodeType", 1) + el("SysCode", cc.sysCode));
    }

    private String resources(Map<String, String> p) {
        if (!live(p.get("sessionID"))) {
            return response(401, "session unknown", null);
        }
        int type, pId, curPage, perPage;
        try {
            type = Integer.parseInt(p.get("parentNodeType"));
            pId = Integer.parseInt(p.get("pId"));
            curPage = p.get("curPage") == null ? 1 : Integer.parseInt(p.get("curPage"));
            perPage = p.get("numPerPage") == null ? Integer.MAX_VALUE : Integer.parseInt(p.get("numPerPage"));
        } catch (NumberFormatException e) {
            return response(400, "bad parameter", null);
        }
        if (curPage < 1 || perPage < 1) {
            return response(400, "bad page", null);
        }
        List<String> nodes = new ArrayList<>();
        if (type == 1 && pId == data.controlCenter.id) {
            for (Node r : data.regions) {
                nodes.add(el("Id", r.id) + el("NodeType", 2) + el("Name", r.name) + el("Pid", pId) + el("SysCode", r.sysCode));
            }
        } else if (type == 2 && region(pId) != null) {
            for (Camera c : data.cameras) {
                if (c.regionId == pId) {
                    nodes.add(el("Id", c.id) + el("NodeType", 3) + el("IsOnline", c.isOnline) + el("Name", c.name)
                            + el("Pid", pId) + el("SysCode", c.sysCode) + el("UserCapability", c.userCapability));
                }
            }
        } else {
            return response(404, "no such parent node", null);
        }
        StringBuilder list = new StringBuilder("<NodeList>");
        long from = (long) (curPage - 1) * perPage;
        for (long i = from; i < nodes.size() && i < from + perPage; i++) {
            list.append("<Node>").append(nodes.get((int) i)).append("</Node>");
        }
        return response(200, "OK", list.append("</NodeList>").toString());
    }

    private String cameraInfo(Map<String, String> p) {
        if (!live(p.get("sessionID"))) {
            return response(401, "session unknown", null);
        }
        String cameraId = p.get("cameraID"), sysCode = p.get("sysCode");
        if (empty(cameraId) && empty(sysCode)) {
            return response(400, "cameraID or sysCode needed", null);
        }
        Camera c = null;
        for (Camera each : data.cameras) {
            if (empty(cameraId) ? each.sysCode.equals(sysCode) : String.valueOf(each.id).equals(cameraId)) {
                c = each;
            }
        }
        if (c == null) {
            return response(404, "no such camera", null);
        }
        return response(200, "OK", el("ID", c.id) + el("Name", c.name) + el("SysCode", c.sysCode)
                + el("DeviceID", c.deviceId) + el("CascadeFlag", c.cascadeFlag) + el("GbSysCode", c.gbSysCode)
                + el("IsOnline", c.isOnline) + el("UserCapability", c.userCapability) + el("ChannelNo", c.channelNo));
    }

    private String deviceInfo(Map<String, String> p) {
        if (!live(p.get("sessionID"))) {
            return response(401, "session unknown", null);
        }
        for (Device d : data.devices) {
            if (String.valueOf(d.id).equals(p.get("deviceID"))) {
                return response(200, "OK", el("ID", d.id) + el("Name", d.name) + el("UserName", d.userName)
                        + el("Password", d.password) + el("TalkChannelNum", d.talkChannelNum));
            }
        }
        return response(404, "no such device", null);
    }

    // ---- media gateway calls ----

    /**
     * A gateway call posted as form fields: 401 for a sessionID sent but unknown (the SDK sends none
     * here), 400 for a param that is not Base64("msgClass:xml"), else the call on the XML.
     */
    private String magForm(Map<String, String> p, Function<String, String> call) {
        if (p.containsKey("sessionID") && !live(p.get("sessionID"))) {
            return response(401, "session unknown", null);
        }
        String xml = magXml(p);
        return xml == null ? response(400, "bad param", null) : call.apply(xml);
    }

    /** The XML of the form field param = Base64("msgClass:xml"); null when it is not that. */
    private static String magXml(Map<String, String> p) {
        try {
            String text = new String(Base64.getDecoder().decode(p.get("param")), StandardCharsets.UTF_8);
            int colon = text.indexOf(':');
            Integer.parseInt(text.substring(0, colon));
            return text.substring(colon + 1);
        } catch (RuntimeException e) {
            return null;
        }
    }

    private String queryVrm(String xml) {
        Document d = parseXml(xml);
        String code = d == null ? null : text(d, "cameraindexcode");
        if (empty(code)) {
            return response(400, "bad query", "<BComplete>0</BComplete>");
        }
        Camera c = cameraBy(code, false);
        if (c == null) {
            return response(404, "no such camera", "<BComplete>0</BComplete>");
        }
        long begin, end;
        try {
            if ("3".equals(text(d, "StorageType"))) {
                begin = Long.parseLong(text(d, "BeginTime")) * 1000L;
                end = Long.parseLong(text(d, "EndTime")) * 1000L;
            } else {
                begin = time(text(d, "BeginTime"), LOCAL_TIME, null);
                end = time(text(d, "EndTime"), LOCAL_TIME, null);
            }
        } catch (RuntimeException e) {
            return response(400, "bad time", "<BComplete>0</BComplete>");
        }
        List<String> recTypes = new ArrayList<>();
        NodeList types = d.getElementsByTagName("RecType");
        for (int i = 0; i < types.getLength(); i++) {
            recTypes.add(types.item(i).getTextContent().trim());
        }
        StringBuilder list = new StringBuilder("<SegmentList>");
        for (Record r : records(c, begin, end)) {
            if (recTypes.isEmpty() || recTypes.contains(String.valueOf(r.recordType))) {
                list.append("<Segment>").append(el("BeginTime", r.begin)).append(el("EndTime", r.end))
                        .append(el("RecordType", r.recordType)).append("</Segment>");
            }
        }
        list.append("</SegmentList>");
        return response(200, "OK", "<BComplete>1</BComplete><QueryResult>" + list
                + el("SegmentListPlayUrl", "playback/" + c.sysCode) + "</QueryResult>");
    }

    private String queryNcg(String xml) {
        Document d = parseXml(xml);
        String code = d == null ? null : text(d, "CameraIndexcode");
        if (empty(code)) {
            return response(400, "bad query", "<BComplete>0</BComplete>");
        }
        Camera c = cameraBy(code, true);
        if (c == null) {
            return response(404, "no such camera", "<BComplete>0</BComplete>");
        }
        List<Record> found;
        int from, to;
        try {
            found = records(c, time(text(d, "BeginTime"), UTC_TIME, "UTC"), time(text(d, "EndTime"), UTC_TIME, "UTC"));
            from = text(d, "FromIndex") == null ? 1 : Integer.parseInt(text(d, "FromIndex"));
            to = text(d, "ToIndex") == null ? found.size() : Integer.parseInt(text(d, "ToIndex"));
        } catch (RuntimeException e) {
            return response(400, "bad query", "<BComplete>0</BComplete>");
        }
        StringBuilder msgs = new StringBuilder("<BComplete>1</BComplete>");
        for (int i = Math.max(from, 1); i <= Math.min(to, found.size()); i++) {
            Record r = found.get(i - 1);
            msgs.append("<Message><Pack><File><FileInfolist><Item>")
                    .append(el("BeginTime", utc(time(r.begin, LOCAL_TIME, null))))
                    .append(el("EndTime", utc(time(r.end, LOCAL_TIME, null))))
                    .append(el("RecordType", r.recordType))
                    .append("</Item></FileInfolist></File></Pack></Message>");
        }
        return response(200, "OK", msgs.toString());
    }

    private String ptz(String xml, boolean ncg) {
        Document d = parseXml(xml);
        if (d == null) {
            return response(400, "bad XML", null);
        }
        String code = text(d, "CameraIndexCode"), action = text(d, "Action"), command = text(d, "Command");
        List<String> box = Arrays.asList(text(d, "PointX"), text(d, "PointY"), text(d, "DragWidth"), text(d, "DragHeight"));
        if (empty(code) || (command == null && box.contains(null))) {
            return response(400, "camera or command missing", null);
        }
        Camera c = cameraBy(code, ncg);
        if (c == null) {
            return response(404, "no such camera", null);
        }
        if (!Arrays.asList(String.valueOf(c.userCapability).split(",")).contains("4")) {
            return response(403, "no PTZ right on this camera", null);
        }
        if (c.isOnline != 1) {
            return response(503, "camera offline", null);
        }
        String entry = c.sysCode + (action == null ? "" : " " + action)
                + (command != null ? " " + command : " ZOOM3D " + String.join(" ", box));
        // The command is only logged and printed, so no camera moves, whereas the platform passes
        // the PTZ command on to the camera.
        ptzLog.add(entry);
        System.out.println("Platform stand-in took PTZ " + entry);
        return response(200, "OK", null);
    }

    // ---- helpers ----

    private boolean live(String sessionId) {
        Long expiry = sessionId == null ? null : sessions.get(sessionId);
        if (expiry != null && expiry < System.currentTimeMillis()) {
            sessions.remove(sessionId);
            return false;
        }
        return expiry != null;
    }

    private Node region(int id) {
        for (Node r : data.regions) {
            if (r.id == id) {
                return r;
            }
        }
        return null;
    }

    /** A camera by its sysCode, or by its gbSysCode (cascaded cameras) for the NCG calls. */
    private Camera cameraBy(String code, boolean ncg) {
        for (Camera c : data.cameras) {
            if (ncg ? c.cascadeFlag == 1 && code.equals(c.gbSysCode) : c.cascadeFlag == 0 && code.equals(c.sysCode)) {
                return c;
            }
        }
        return null;
    }

    /** The camera's segments overlapping [begin, end) (ms), in data order. */
    private List<Record> records(Camera c, long begin, long end) {
        List<Record> found = new ArrayList<>();
        for (Record r : data.records) {
            if (r.sysCode.equals(c.sysCode) && time(r.begin, LOCAL_TIME, null) < end && time(r.end, LOCAL_TIME, null) > begin) {
                found.add(r);
            }
        }
        return found;
    }

    /** Parses a time text; zone null = this machine's zone. Unparsable text throws. */
    private static long time(String text, String pattern, String zone) {
        SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
        if (zone != null) {
            f.setTimeZone(TimeZone.getTimeZone(zone));
        }
        try {
            return f.parse(text).getTime();
        } catch (Exception e) {
            throw new IllegalArgumentException("bad time: " + text);
        }
    }

    private static String utc(long ms) {
        SimpleDateFormat f = new SimpleDateFormat(UTC_TIME, Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(ms);
    }

    private static String response(int status, String description, String params) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Response>" + el("Status", status)
                + el("Description", description) + (params == null ? "" : "<Params>" + params + "</Params>")
                + "</Response>";
    }

    /** An element with the escaped value; nothing for a null value. */
    private static String el(String name, Object value) {
        if (value == null) {
            return "";
        }
        String v = value.toString().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        return "<" + name + ">" + v + "</" + name + ">";
    }

    private static Document parseXml(String xml) {
        if (empty(xml)) {
            return null;
        }
        try {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
        } catch (Exception e) {
            return null;
        }
    }

    /** The trimmed text of the first element of that name, or null. */
    private static String text(Document d, String tag) {
        NodeList list = d.getElementsByTagName(tag);
        return list.getLength() == 0 ? null : list.item(0).getTextContent().trim();
    }

    private static void parseForm(String text, Map<String, String> into) {
        if (empty(text)) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
