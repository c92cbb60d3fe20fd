package air.cn.daydaycook.mobile;

import backend.BackendServer;

import org.junit.rules.ExternalResource;

import java.util.ArrayList;
import java.util.List;

/** Runs the backend stand-in for a test and points the app, twitter4j and the selfie upload at it (its settings). */
public class Backend extends ExternalResource {

    public BackendServer server;

    /** The requests the server got for a target, in order. */
    public List<String> requests(String target) {
        List<String> found = new ArrayList<String>();
        for (String request : new ArrayList<String>(server.log)) {
            if (request.contains("target=" + target + "&") || request.endsWith("target=" + target)) {
                found.add(request);
            }
        }
        return found;
    }

    @Override
    protected void before() throws Exception {
        server = BackendServer.start();
        server.settings().forEach(System::setProperty);
    }

    @Override
    protected void after() {
        server.settings().keySet().forEach(System::clearProperty);
        server.stop();
    }
}
