/*
 * JUnit rule that gives each test its own StandInServer. The app's API base property points at the
 * server while the test runs. seed, records and baseUrl hand straight through to that server.
 */
package com.lannotro.vendas.testing;

import com.lannotro.stubs.server.StandInServer;

import org.json.JSONObject;
import org.junit.rules.ExternalResource;

import java.util.List;

/**
 * The stand-in web server for one test: started on a free port before it, with the app's web API base
 * ("vendas.api.base") pointed at it, and stopped with the property cleared after it.
 * Use as {@code @Rule public final StandInServerRule server = new StandInServerRule();}.
 */
public class StandInServerRule extends ExternalResource {

    /**
     * The server is created in before() and stays null until then, so the delegating methods only
     * work inside a running test.
     */
    private StandInServer server;

    @Override
    protected void before() throws Throwable {
        // Port 0 lets the server take any free port, so tests in parallel or back to back do not
        // collide; baseUrl reports the port it took.
        server = new StandInServer(0).start();
        System.setProperty("vendas.api.base", server.baseUrl());
    }

    @Override
    protected void after() {
        System.clearProperty("vendas.api.base");
        server.stop();
    }

    /**
     * Puts a record into the server's collection ahead of the code under test and returns what the
     * server gives back.
     */
    public JSONObject seed(String collection, JSONObject record) {
        return server.seed(collection, record);
    }

    public List<JSONObject> records(String collection) {
        return server.records(collection);
    }

    public String baseUrl() {
        return server.baseUrl();
    }
}
