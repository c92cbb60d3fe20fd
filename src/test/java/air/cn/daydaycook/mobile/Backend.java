package air.cn.daydaycook.mobile;

import backend.BackendServer;

import org.junit.rules.ExternalResource;

/** Runs the backend stand-in for a test and points the app at it (the ddc.server setting). */
public class Backend extends ExternalResource {

    public BackendServer server;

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
