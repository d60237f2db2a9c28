/*
 * Drives EventDistributionPoint against a local EdpServer and against a bare HttpServer: login,
 * alarm acceptance, closing an alarm and logout, with the error replies each can give. Other tests
 * check the acceptance strategies on Alarm rows built in a JBoss TreeCache, and how
 * XmlResponseHandler parses replies. The EdpServer is started once for the class, and every client
 * from newEdp points at it, so the tests share its users and sessions.
 */
package uk.org.minerio.edp2.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.ByteArrayInputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jboss.cache.Fqn;
import org.jboss.cache.TreeCache;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import standin.edp.EdpServer;
import uk.org.minerio.common.edp.db.cache.Alarm;
import uk.org.minerio.common.edp.db.cache.AlarmSession;

public class EventDistributionPointTest
{
    private static EdpServer server;
    private static int port;

    @BeforeClass
    public static void startStandIn() throws Exception
    {
        System.setProperty("bind.address", "127.0.0.1");
        // A free port is found by binding port 0 and releasing it, and that port is then given to
        // the EdpServer.
        ServerSocket socket = new ServerSocket(0);
        port = socket.getLocalPort();
        socket.close();
        server = new EdpServer(port);
        server.addUser("operator", "s3cret/+");
        server.start();
    }

    @AfterClass
    public static void stopStandIn()
    {
        server.stop();
    }

    /**
     * Each call gives a new, logged-out client on the server's port that uses
     * LegacyAcceptanceStrategy.
     */
    private static EventDistributionPoint newEdp()
    {
        Settings settings = new Settings(null);
        settings.setIpAddress("127.0.0.1");
        settings.setPort(port);
        settings.setAcceptanceStrategy(LegacyAcceptanceStrategy.class);
        return new EventDistributionPoint(settings);
    }

    @Test
    public void loginAcceptCloseLogout() throws Exception
    {
        EventDistributionPoint edp = newEdp();
        HashMap<String, String> reply = edp.login("operator", "wrong", true);
        assertFalse(EventDistributionPoint.wasRequestSuccesful(reply));
        assertEquals("Wrong username or password", EventDistributionPoint.getErrorText(reply));

        final CopyOnWriteArrayList<String> recorded = new CopyOnWriteArrayList<String>();
        // The listener keeps the new value of each recordOn event, and the polling loop below
        // reads the list while events add to it.
        edp.addPropertyChangeListener(new PropertyChangeListener()
        {
            public void propertyChange(PropertyChangeEvent evt)
            {
                if (EventDistributionPoint.recordOn.matches(evt))
                    recorded.add(EventDistributionPoint.recordOn.newValue(evt).some());
            }
        });
        assertTrue(EventDistributionPoint.wasRequestSuccesful(edp.login("operator", "s3cret/+", true)));
        server.raiseAlarm("SITE7", 3, "127.0.0.1", 8081, "Door forced");
        // Polls every 50 ms, up to 200 times (10 seconds), until the alarm is in a session and
        // recordOn has fired.
        for (int i = 0; i < 200 && (edp.getAlarmSessionId() == null || recorded.isEmpty()); i++)
            Thread.sleep(50);
        String alarmSessionId = edp.getAlarmSessionId();
        assertTrue(alarmSessionId != null);
        assertEquals("[SITE7]", recorded.toString());

        // Closing with status "2" clears the client's alarm session, and the session row in the
        // client's cache then carries status id 2.
        assertTrue(EventDistributionPoint.wasRequestSuccesful(edp.closeAlarm("2", "Cat in the yard")));
        assertNull(edp.getAlarmSessionId());
        AlarmSession session = (AlarmSession) edp.getCacheManager().getTableFor(AlarmSession.class).getFromKey(alarmSessionId);
        assertEquals(2, session.getStatusId());

        assertTrue(EventDistributionPoint.wasRequestSuccesful(edp.logout()));
        assertFalse(edp.isLoggedIn());
    }

    @Test
    public void loginWithAlarmsFailsWhenTheServerHasNoAlarmCache() throws Exception
    {
        // Port 0 picks a free port, and the handler answers any path under /edp/user/ with a reply
        // that holds a user session id and nothing else.
        HttpServer noCache = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        noCache.createContext("/edp/user/", new HttpHandler()
        {
            public void handle(HttpExchange exchange) throws java.io.IOException
            {
                exchange.getRequestBody().readAllBytes();
                byte[] body = "<response><userSessionId>U1</userSessionId></response>".getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            }
        });
        noCache.start();
        try
        {
            Settings settings = new Settings(null);
            settings.setIpAddress("127.0.0.1");
            settings.setPort(noCache.getAddress().getPort());
            EventDistributionPoint edp = new EventDistributionPoint(settings);
            // Because alarms are asked for, login fails on that reply and the client is left
            // logged out.
            assertFalse(EventDistributionPoint.wasRequestSuccesful(edp.login("operator", "s3cret/+", true)));
            assertFalse(edp.isLoggedIn());
        }
        finally
        {
            noCache.stop(0);
        }
    }

    @Test
    public void logoutOfASessionAlreadyEndedGivesErrorMinus4()
    {
        EventDistributionPoint edp = newEdp();
        assertTrue(EventDistributionPoint.wasRequestSuccesful(edp.login("operator", "s3cret/+", false)));
        EventDistributionPoint other = newEdp();
        // A second client takes over the same user session id and ends it on the server, so the
        // first client's own logout is refused with error number -4.
        other.setUserSessionId(edp.getUserSessionId());
        assertTrue(EventDistributionPoint.wasRequestSuccesful(other.logout()));

        HashMap<String, String> reply = edp.logout();
        assertFalse(EventDistributionPoint.wasRequestSuccesful(reply));
        assertEquals("-4", reply.get("ERROR_NUMBER"));
    }

    @Test
    public void defaultStrategyTakesWaitingAlarmsAndOnlyItsSitesWhileBusyWithOne() throws Exception
    {
        assertTrue(AcceptanceStrategyFactory.getAcceptanceStategy(LegacyAcceptanceStrategy.class) instanceof LegacyAcceptanceStrategy);
        // A null class gives the default strategy.
        AcceptanceStrategy strategy = AcceptanceStrategyFactory.getAcceptanceStategy(null);
        assertTrue(strategy instanceof DefaultAcceptanceStrategy);

        TreeCache cache = new TreeCache();
        cache.startService();
        // Two alarms wait with no session, on sites A and B, and a third on site A already belongs
        // to session S0.
        Alarm waitingA = alarm(cache, 1, "A", Alarm.NO_ALARM_SESSION);
        Alarm waitingB = alarm(cache, 2, "B", Alarm.NO_ALARM_SESSION);
        Alarm taken = alarm(cache, 3, "A", "S0");
        EventDistributionPoint edp = newEdp();
        // With no user session the client accepts nothing.
        assertFalse(strategy.clientShouldAutoAcceptAlarm(edp, waitingA));

        edp.setUserSessionId("U1");
        assertTrue(strategy.clientShouldAutoAcceptAlarm(edp, waitingA));
        assertFalse(strategy.clientShouldAutoAcceptAlarm(edp, taken));

        // Once the client has an alarm session and site A is valid, only waiting alarms of site A
        // are taken, and none are taken while the user is busy.
        edp.setAlarmSessionId("S1");
        edp.addValidArcId("A");
        assertTrue(strategy.clientShouldAutoAcceptAlarm(edp, waitingA));
        assertFalse(strategy.clientShouldAutoAcceptAlarm(edp, waitingB));
        edp.setUserBusy(true);
        assertFalse(strategy.clientShouldAutoAcceptAlarm(edp, waitingA));
        cache.stopService();
    }

    /**
     * Stores a row with the site and the session under alarm/<id> in the cache and wraps that node
     * as an Alarm.
     */
    private static Alarm alarm(TreeCache cache, int id, String arcId, String alarmSessionId) throws Exception
    {
        Fqn fqn = Fqn.fromString("alarm/" + id);
        Map<String, Object> row = new HashMap<String, Object>();
        row.put("arcId", arcId);
        row.put("alarmSessionId", alarmSessionId);
        cache.put(fqn, row);
        return new Alarm(cache, fqn);
    }

    @Test
    public void replyParsingNumbersRepeatedKeysAndReportsUnreadableReplies()
    {
        // A repeated element keeps its first value under its own name and the next value under
        // that name with 1 appended.
        HashMap<String, String> map = new XmlResponseHandler(bytes(
                "<response><alarmSessionId>S1</alarmSessionId><alarmSessionId>S2</alarmSessionId></response>")).parse();
        assertEquals("S1", map.get("alarmSessionId"));
        assertEquals("S2", map.get("alarmSessionId1"));

        // Text that is not XML gives an ERROR_TEXT entry instead of an exception.
        map = new XmlResponseHandler(bytes("<html>Bad gateway")).parse();
        assertTrue(map.get("ERROR_TEXT").startsWith("Unreadable EDP reply"));
    }

    private static ByteArrayInputStream bytes(String s)
    {
        return new ByteArrayInputStream(s.getBytes(StandardCharsets.UTF_8));
    }
}
