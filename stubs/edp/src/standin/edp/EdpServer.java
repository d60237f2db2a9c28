/*
 * Stand-in for the event distribution point (EDP) server, which can't be had: an HTTP server at
 * /edp answering the client's actions with flat XML replies (<response><key>value</key>...), and
 * a JBoss TreeCache member holding the alarm tables, which the client's cache joins over TCP on
 * this machine only (127.0.0.1, TCP port 7800 and up, no multicast). The cluster is named after
 * the HTTP port, so stand-ins (and tests) running side by side on one machine don't merge.
 *
 * Start: java -cp target/observer.jar standin.edp.EdpServer [--port 8080] [--user NAME:PASSWORD]...
 *            [--alarm SITE,CAMERA,HOST[:PORT]]...
 * Then type on its input:  alarm SITE CAMERA HOST[:PORT] [TEXT...]   raise an alarm
 *                          close ALARM_SESSION_ID [REASON_ID]        close a session at the EDP
 *                          list                                      show alarms and sessions
 *                          quit
 */
package standin.edp;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.XMLOutputter;

import uk.org.minerio.common.edp.db.cache.Action;
import uk.org.minerio.common.edp.db.cache.Alarm;
import uk.org.minerio.common.edp.db.cache.AlarmAction;
import uk.org.minerio.common.edp.db.cache.AlarmNote;
import uk.org.minerio.common.edp.db.cache.AlarmSession;
import uk.org.minerio.common.edp.db.cache.AlarmSource;
import uk.org.minerio.common.edp.db.cache.CacheManager;
import uk.org.minerio.common.edp.db.cache.CachedDBTable;
import uk.org.minerio.common.edp.db.cache.Reason;
import uk.org.minerio.common.edp.db.cache.Status;
import uk.org.minerio.common.edp.db.cache.User;
import uk.org.minerio.common.edp.db.cache.UserSession;
import uk.org.minerio.util.MineRioBase64;

public class EdpServer
{
    /**
     * The cache configuration (%d: the HTTP port), served to the clients as /edp/cacheConfig.xml
     * and used here.
     * use_send_queues is off: JGroups 2.4.1 starts a connection's send-queue thread lazily and
     * racily (the thread can end before it is marked running), after which every message queued
     * on that connection is lost, so a joining member may never hear the coordinator.
     */
    static final String CACHE_CONFIG =
        "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
        + "<server>\n"
        + " <mbean code=\"org.jboss.cache.TreeCache\" name=\"jboss.cache:service=EdpStandInCache\">\n"
        + "  <attribute name=\"ClusterName\">EdpStandIn-%d</attribute>\n"
        + "  <attribute name=\"CacheMode\">REPL_SYNC</attribute>\n"
        + "  <attribute name=\"SyncReplTimeout\">15000</attribute>\n"
        + "  <attribute name=\"LockAcquisitionTimeout\">10000</attribute>\n"
        + "  <attribute name=\"InitialStateRetrievalTimeout\">15000</attribute>\n"
        + "  <attribute name=\"ClusterConfig\">\n"
        + "   <config>\n"
        + "    <TCP bind_addr=\"127.0.0.1\" start_port=\"7800\" loopback=\"true\" use_send_queues=\"false\"/>\n"
        + "    <TCPPING initial_hosts=\"127.0.0.1[7800]\" port_range=\"3\" timeout=\"2000\" num_initial_members=\"2\"/>\n"
        + "    <FD_SOCK/>\n"
        + "    <VERIFY_SUSPECT timeout=\"1500\"/>\n"
        + "    <pbcast.NAKACK gc_lag=\"100\" retransmit_timeout=\"600,1200,2400,4800\"/>\n"
        + "    <pbcast.STABLE desired_avg_gossip=\"20000\"/>\n"
        + "    <pbcast.GMS join_timeout=\"5000\" join_retry_timeout=\"2000\" shun=\"false\" print_local_addr=\"false\"/>\n"
        + "    <pbcast.STATE_TRANSFER/>\n"
        + "   </config>\n"
        + "  </attribute>\n"
        + " </mbean>\n"
        + "</server>\n";

    static final int ERROR_BAD_LOGIN = -1;
    static final int ERROR_BAD_REQUEST = -2;
    static final int ERROR_NOT_FOUND = -3;
    /** The client takes -4 on logout as "already logged out". */
    static final int ERROR_NOT_LOGGED_IN = -4;
    static final int ERROR_CONFLICT = -5;

    static final int STATUS_OPEN = 1;
    static final int STATUS_CLOSED = 2;
    static final int ACTION_ACCEPTED = 1;
    static final int ACTION_CLOSED_AT_EDP = 2;
    static final int ACTION_CLOSED_BY_OPERATOR = 3;
    static final int TRIGGER_INPUT = 1;

    private final int _port;
    private final Map<String, String> _passwords = new HashMap<String, String>();
    private final Map<String, String> _userIds = new HashMap<String, String>();
    private final Map<String, Integer> _sourceIds = new HashMap<String, Integer>();
    private final AtomicInteger _ids = new AtomicInteger();
    private HttpServer _http;
    private CacheManager _cache;

    public EdpServer(int port)
    {
        _port = port;
    }

    public static void main(String[] args) throws Exception
    {
        int port = 8080;
        List<String> users = new ArrayList<String>();
        List<String> alarms = new ArrayList<String>();
        for (int i = 0; i + 1 < args.length; i += 2)
        {
            if (args[i].equals("--port"))
                port = Integer.parseInt(args[i + 1]);
            else if (args[i].equals("--user"))
                users.add(args[i + 1]);
            else if (args[i].equals("--alarm"))
                alarms.add(args[i + 1]);
            else
                throw new IllegalArgumentException("unknown option " + args[i]);
        }
        if (users.isEmpty())
            users.add("operator:operator");

        EdpServer server = new EdpServer(port);
        for (String user : users)
        {
            int colon = user.indexOf(':');
            server.addUser(user.substring(0, colon), user.substring(colon + 1));
        }
        server.start();
        System.out.println("EDP stand-in at http://127.0.0.1:" + port + "/edp");
        for (String alarm : alarms)
            server.command(("alarm " + alarm.replace(',', ' ')).split(" "));

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null && !line.trim().equals("quit"))
        {
            if (line.trim().length() > 0)
            {
                try
                {
                    server.command(line.trim().split("\\s+"));
                }
                catch (RuntimeException ex)
                {
                    System.out.println("? " + ex.getMessage());
                }
            }
        }
        server.stop();
        System.exit(0);
    }

    /** Runs one input command (see the top of this file). */
    synchronized void command(String[] words)
    {
        if (words[0].equals("alarm") && words.length >= 4)
        {
            String[] hostPort = words[3].split(":");
            StringBuilder text = new StringBuilder();
            for (int i = 4; i < words.length; i++)
                text.append(i > 4 ? " " : "").append(words[i]);
            int id = raiseAlarm(words[1], Integer.parseInt(words[2]), hostPort[0],
                    hostPort.length > 1 ? Integer.parseInt(hostPort[1]) : 80,
                    text.length() > 0 ? text.toString() : "Alarm on camera " + words[2]);
            System.out.println("raised alarm " + id);
        }
        else if (words[0].equals("close") && words.length >= 2)
        {
            Map<String, String> error = closeAtEdp(words[1], words.length > 2 ? words[2] : "1");
            System.out.println(error == null ? "closed " + words[1] : error.get("ERROR_TEXT"));
        }
        else if (words[0].equals("list"))
        {
            for (Alarm a : alarms())
                System.out.println("alarm " + a.getAlarmId() + " site '" + a.getArcId() + "' camera " + a.getChannelNumber()
                        + " session " + a.getAlarmSessionId());
            for (AlarmSession s : sessions())
                System.out.println("session " + s.getAlarmSessionId() + " user session " + s.getUserSessionId()
                        + (s.getStatusId() == STATUS_CLOSED ? " closed" : " open"));
        }
        else
        {
            throw new IllegalArgumentException("commands: alarm SITE CAMERA HOST[:PORT] [TEXT], close SESSION [REASON], list, quit");
        }
    }

    public synchronized void addUser(String name, String password)
    {
        _passwords.put(name, password);
        if (_cache != null)
            putUser(name);
    }

    public void start() throws Exception
    {
        _cache = new CacheManager(new ByteArrayInputStream(String.format(CACHE_CONFIG, _port).getBytes(StandardCharsets.UTF_8)));
        synchronized (this)
        {
            String[][] reasons = {{"1", "All clear"}, {"2", "False alarm"}, {"3", "Police attended"}, {"4", "Equipment fault"}};
            for (String[] r : reasons)
                table(Reason.class).add(row("reasonId", r[0], "description", r[1]));
            table(Status.class).add(row("statusId", "" + STATUS_OPEN, "description", "Open"));
            table(Status.class).add(row("statusId", "" + STATUS_CLOSED, "description", "Closed"));
            table(Action.class).add(row("actionId", "" + ACTION_ACCEPTED, "description", "Accepted"));
            table(Action.class).add(row("actionId", "" + ACTION_CLOSED_AT_EDP, "description", "Closed at the EDP"));
            table(Action.class).add(row("actionId", "" + ACTION_CLOSED_BY_OPERATOR, "description", "Closed by the operator"));
            for (String name : _passwords.keySet())
                putUser(name);
        }
        _http = HttpServer.create(new InetSocketAddress("127.0.0.1", _port), 0);
        _http.createContext("/edp", this::handle);
        _http.start();
    }

    public void stop()
    {
        if (_http != null)
            _http.stop(0);
        if (_cache != null)
            _cache.destroy();
    }

    // ------------------------------------------------------------------ alarms

    /** Raises an alarm for a site (arcId) on one camera of the recorder at host:port. */
    public synchronized int raiseAlarm(String arcId, int camera, String host, int port, String text)
    {
        Integer sourceId = _sourceIds.get(host + ":" + port);
        if (sourceId == null)
        {
            sourceId = _ids.incrementAndGet();
            _sourceIds.put(host + ":" + port, sourceId);
            table(AlarmSource.class).add(row("alarmSourceId", "" + sourceId, "ipAddress", host, "port", "" + port, "arcId", arcId));
        }
        int alarmId = _ids.incrementAndGet();
        table(Alarm.class).add(row("alarmId", "" + alarmId, "arcId", arcId, "alarmSessionId", Alarm.NO_ALARM_SESSION,
                "alarmSourceId", "" + sourceId, "alarmTriggerId", "" + TRIGGER_INPUT, "priorityId", "1", "raisedBy", "",
                "timeRaised", "" + System.currentTimeMillis(), "channelNumber", "" + camera, "raw", text,
                "responseImages", "" + camera));
        return alarmId;
    }

    /** Closes an alarm session at the EDP; the client sees it as an alarm action 2. Null if done. */
    public synchronized Map<String, String> closeAtEdp(String alarmSessionId, String reasonId)
    {
        AlarmSession session = openSession(alarmSessionId);
        if (session == null)
            return error(404, ERROR_NOT_FOUND, "No open alarm session " + alarmSessionId);
        close(session, reasonId, ACTION_CLOSED_AT_EDP);
        return null;
    }

    private void close(AlarmSession session, String reasonId, int actionId)
    {
        String id = session.getAlarmSessionId();
        table(AlarmSession.class).update(row("alarmSessionId", id, "statusId", "" + STATUS_CLOSED,
                "closeTime", "" + System.currentTimeMillis(), "reasonId", reasonId));
        addAction(id, actionId);
        for (Alarm alarm : alarms())
            if (id.equals(alarm.getAlarmSessionId()))
                table(Alarm.class).remove(row("alarmId", "" + alarm.getAlarmId()));
    }

    private void addAction(String alarmSessionId, int actionId)
    {
        table(AlarmAction.class).add(row("alarmActionId", "" + _ids.incrementAndGet(), "actionId", "" + actionId,
                "alarmSessionId", alarmSessionId, "time", "" + System.currentTimeMillis()));
    }

    private void accept(Alarm alarm, String alarmSessionId)
    {
        table(Alarm.class).update(row("alarmId", "" + alarm.getAlarmId(), "alarmSessionId", alarmSessionId));
        addAction(alarmSessionId, ACTION_ACCEPTED);
    }

    // ------------------------------------------------------------------ HTTP

    private void handle(HttpExchange exchange) throws IOException
    {
        String path = exchange.getRequestURI().getPath().substring("/edp".length());
        byte[] body;
        int status = 200;
        if (path.equals("/cacheConfig.xml"))
        {
            body = String.format(CACHE_CONFIG, _port).getBytes(StandardCharsets.UTF_8);
        }
        else
        {
            Map<String, String> reply;
            try
            {
                reply = answer(path, fields(exchange.getRequestBody()));
            }
            catch (RuntimeException ex)
            {
                ex.printStackTrace();
                reply = error(500, ERROR_BAD_REQUEST, "EDP failure: " + ex);
            }
            if (reply.containsKey("HTTP"))
                status = Integer.parseInt(reply.remove("HTTP"));
            body = xml(reply);
        }
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    /** Reads the raw k=v&k=v body; the client does not URL-encode its values. */
    private static Map<String, String> fields(InputStream in) throws IOException
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        in.transferTo(bytes);
        Map<String, String> fields = new HashMap<String, String>();
        for (String pair : bytes.toString("UTF-8").split("&"))
        {
            int eq = pair.indexOf('=');
            if (eq > 0)
                fields.put(pair.substring(0, eq), pair.substring(eq + 1));
        }
        return fields;
    }

    /** The keys of the reply; repeated keys end in a digit and are sent as repeated elements. */
    private static byte[] xml(Map<String, String> reply)
    {
        Element response = new Element("response");
        for (Map.Entry<String, String> e : reply.entrySet())
            response.addContent(new Element(e.getKey().replaceAll("\\d+$", "")).setText(e.getValue()));
        return new XMLOutputter().outputString(new Document(response)).getBytes(StandardCharsets.UTF_8);
    }

    private static Map<String, String> error(int httpStatus, int number, String text)
    {
        return row("HTTP", "" + httpStatus, "ERROR_NUMBER", "" + number, "ERROR_TEXT", text);
    }

    synchronized Map<String, String> answer(String action, Map<String, String> f)
    {
        if (action.equals("/user/Login"))
        {
            String name = MineRioBase64.urlDecodeBase64(b64(f.get("username")));
            String password = MineRioBase64.urlDecodeBase64(b64(f.get("password")));
            if (!_passwords.containsKey(name) || !_passwords.get(name).equals(password))
                return error(401, ERROR_BAD_LOGIN, "Wrong username or password");
            String userSessionId = UUID.randomUUID().toString();
            table(UserSession.class).add(row("userSessionId", userSessionId, "userId", _userIds.get(name),
                    "ipAddress", f.get("ipAddress"), "loginTime", "" + System.currentTimeMillis(), "logoutTime", "0"));
            return row("userSessionId", userSessionId);
        }
        String userSessionId = f.get("userSessionId");
        UserSession user = userSessionId == null ? null : table(UserSession.class).getFromKey(userSessionId);
        if (user == null || user.getLogoutTime() > 0)
            return error(401, ERROR_NOT_LOGGED_IN, "User not logged in");

        if (action.equals("/user/Logout"))
        {
            for (AlarmSession s : sessions())
                if (s.getStatusId() != STATUS_CLOSED && userSessionId.equals(s.getUserSessionId()))
                    release(s);
            table(UserSession.class).update(row("userSessionId", userSessionId, "logoutTime", "" + System.currentTimeMillis()));
            return row();
        }
        if (action.equals("/alarm/AddAlarm"))
        {
            Alarm alarm = f.get("alarmId") == null ? null : table(Alarm.class).getFromKey(f.get("alarmId"));
            if (alarm == null)
                return error(404, ERROR_NOT_FOUND, "No such alarm " + f.get("alarmId"));
            if (!Alarm.NO_ALARM_SESSION.equals(alarm.getAlarmSessionId()))
                return error(409, ERROR_CONFLICT, "Alarm " + alarm.getAlarmId() + " is already accepted");
            AlarmSession session = openSession(f.get("alarmSessionId"));
            String alarmSessionId;
            if (session != null && userSessionId.equals(session.getUserSessionId()))
            {
                alarmSessionId = session.getAlarmSessionId();
            }
            else
            {
                alarmSessionId = UUID.randomUUID().toString();
                table(AlarmSession.class).add(row("alarmSessionId", alarmSessionId, "userSessionId", userSessionId,
                        "statusId", "" + STATUS_OPEN, "openTime", "" + System.currentTimeMillis(), "closeTime", "0"));
            }
            accept(alarm, alarmSessionId);
            return row("alarmSessionId", alarmSessionId);
        }
        if (action.equals("/alarm/AcceptAlarms"))
        {
            AlarmSession session = openSession(f.get("alarmSessionId"));
            String arcId = f.get("arcId");
            if (session == null || !userSessionId.equals(session.getUserSessionId()) || arcId == null)
                return error(400, ERROR_BAD_REQUEST, "Accepting needs an arcId and an open alarm session of yours");
            int count = 0;
            for (Alarm alarm : alarms())
            {
                if (arcId.equals(alarm.getArcId()) && Alarm.NO_ALARM_SESSION.equals(alarm.getAlarmSessionId()))
                {
                    accept(alarm, session.getAlarmSessionId());
                    count++;
                }
            }
            return row("successCount", "" + count);
        }
        if (action.equals("/alarm/CloseAlarm"))
        {
            String reasonId = f.get("reasonId");
            if (reasonId == null || table(Reason.class).getFromKey(reasonId) == null)
                return error(400, ERROR_BAD_REQUEST, "No such reason " + reasonId);
            AlarmSession session = openSession(f.get("alarmSessionId"));
            if (session == null)
                return error(404, ERROR_NOT_FOUND, "No open alarm session " + f.get("alarmSessionId"));
            addNote(session.getAlarmSessionId(), userSessionId, reasonId, f.get("note"));
            close(session, reasonId, ACTION_CLOSED_BY_OPERATOR);
            System.out.println("operator closed " + session.getAlarmSessionId() + " reason " + reasonId
                    + (f.get("note") == null ? "" : " note '" + MineRioBase64.urlDecodeBase64(b64(f.get("note"))) + "'"));
            return row();
        }
        if (action.equals("/alarm/ClientActivity"))
        {
            if (f.get("reasonId") == null)
                return error(400, ERROR_BAD_REQUEST, "Activity needs a reasonId");
            String alarmSessionId = f.get("alarmSessionId");
            addNote(alarmSessionId == null ? "" : alarmSessionId, userSessionId, f.get("reasonId"), f.get("note"));
            return row();
        }
        if (action.equals("/management/Heartbeat"))
        {
            Map<String, String> reply = row();
            for (AlarmSession s : sessions())
                if (s.getStatusId() != STATUS_CLOSED && userSessionId.equals(s.getUserSessionId()))
                    reply.put("alarmSessionId" + reply.size(), s.getAlarmSessionId());
            return reply;
        }
        if (action.equals("/management/ShutdownEdp"))
        {
            new Thread(() -> { stop(); System.exit(0); }).start();
            return row();
        }
        if (action.equals("/user/CreateUser"))
        {
            String name = MineRioBase64.urlDecodeBase64(b64(f.get("username")));
            if (name.length() == 0 || _passwords.containsKey(name))
                return error(409, ERROR_CONFLICT, "User '" + name + "' exists or has no name");
            _passwords.put(name, MineRioBase64.urlDecodeBase64(b64(f.get("password"))));
            putUser(name);
            table(User.class).update(row("userId", _userIds.get(name),
                    "firstName", MineRioBase64.urlDecodeBase64(b64(f.get("firstName"))),
                    "lastName", MineRioBase64.urlDecodeBase64(b64(f.get("lastName")))));
            return row("userId", _userIds.get(name));
        }
        if (!action.equals("/user/UpdateUser") && !action.equals("/user/DeleteUser") && !action.equals("/user/UpdatePwd"))
            return error(404, ERROR_BAD_REQUEST, "Unknown action " + action);
        String name = nameOf(f.get("userId"));
        if (name == null)
            return error(404, ERROR_NOT_FOUND, "No such user " + f.get("userId"));
        if (action.equals("/user/UpdateUser"))
        {
            String newName = f.get("username");
            if (newName != null && !newName.equals(name))
            {
                if (_passwords.containsKey(newName))
                    return error(409, ERROR_CONFLICT, "User '" + newName + "' exists");
                _passwords.put(newName, _passwords.remove(name));
                _userIds.put(newName, _userIds.remove(name));
            }
            table(User.class).update(row("userId", f.get("userId"), "username", newName == null ? name : newName,
                    "firstName", f.get("firstName"), "lastName", f.get("lastName")));
            return row();
        }
        if (action.equals("/user/DeleteUser"))
        {
            _passwords.remove(name);
            table(User.class).remove(row("userId", _userIds.remove(name)));
            return row();
        }
        if (!_passwords.get(name).equals(f.get("oldPassword")) || f.get("password") == null)
            return error(401, ERROR_BAD_LOGIN, "Wrong old password");
        _passwords.put(name, f.get("password"));
        return row();
    }

    /** Gives an operator's open session back to the queue: its alarms wait for another operator. */
    private void release(AlarmSession session)
    {
        for (Alarm alarm : alarms())
            if (session.getAlarmSessionId().equals(alarm.getAlarmSessionId()))
                table(Alarm.class).update(row("alarmId", "" + alarm.getAlarmId(), "alarmSessionId", Alarm.NO_ALARM_SESSION));
        table(AlarmSession.class).update(row("alarmSessionId", session.getAlarmSessionId(), "statusId", "" + STATUS_CLOSED,
                "closeTime", "" + System.currentTimeMillis()));
    }

    private void addNote(String alarmSessionId, String userSessionId, String reasonId, String note)
    {
        if (note != null)
            table(AlarmNote.class).add(row("alarmNoteId", "" + _ids.incrementAndGet(), "alarmSessionId", alarmSessionId,
                    "userSessionId", userSessionId, "reasonId", reasonId, "time", "" + System.currentTimeMillis(),
                    "note", MineRioBase64.urlDecodeBase64(b64(note))));
    }

    private void putUser(String name)
    {
        if (!_userIds.containsKey(name))
            _userIds.put(name, "" + _ids.incrementAndGet());
        table(User.class).add(row("userId", _userIds.get(name), "username", name, "loginEnabled", "1"));
    }

    private String nameOf(String userId)
    {
        for (Map.Entry<String, String> e : _userIds.entrySet())
            if (e.getValue().equals(userId))
                return e.getKey();
        return null;
    }

    private AlarmSession openSession(String alarmSessionId)
    {
        AlarmSession session = alarmSessionId == null ? null : table(AlarmSession.class).getFromKey(alarmSessionId);
        return session != null && session.getStatusId() != STATUS_CLOSED ? session : null;
    }

    /** A form decoder would have made Base64's '+' a space. */
    private static String b64(String value)
    {
        return value == null ? null : value.replace(' ', '+');
    }

    private Alarm[] alarms()
    {
        return table(Alarm.class).toArray(new Alarm[0]);
    }

    private AlarmSession[] sessions()
    {
        return table(AlarmSession.class).toArray(new AlarmSession[0]);
    }

    @SuppressWarnings("unchecked")
    private <E extends uk.org.minerio.common.edp.db.cache.CachedDBObject> CachedDBTable<E> table(Class<E> rowClass)
    {
        return _cache.getTableFor(rowClass);
    }

    private static Map<String, String> row(String... keysAndValues)
    {
        Map<String, String> row = new HashMap<String, String>();
        for (int i = 0; i < keysAndValues.length; i += 2)
            row.put(keysAndValues[i], keysAndValues[i + 1]);
        return row;
    }
}
