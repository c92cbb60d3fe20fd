package air.cn.daydaycook.mobile;

import backend.BackendServer;

import org.junit.rules.ExternalResource;

import java.util.ArrayList;
import java.util.List;

/** Runs the backend stand-in for a test and points the app at it (the ddc.server setting). */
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
        System.setProperty("ddc.server", server.url());
    }

    @Override
    protected void after() {
        System.clearProperty("ddc.server");
        server.stop();
    }
}
