package cern.accdm.timeseries.access.client.internal;

import static org.junit.Assert.assertEquals;

import java.util.List;
import java.util.Map;

import org.junit.Test;

import cern.accdm.timeseries.access.client.service.MetaDataService;
import cern.accdm.timeseries.access.stub.LoggingDataServer;
import cern.accdm.timeseries.access.stub.TestLoggingServer;
import cern.accsoft.commons.util.proc.ProcUtils;

public class LoggingRemoteInvocationFactoryTest {

    @Test
    public void callerContextReachesTheServer() throws Exception {
        LoggingDataServer server = TestLoggingServer.start();
        System.clearProperty("logging.client.app.name");
        MetaDataService service = new MetaDataService("md-app", "md.carol");
        service.getAllHierarchies();

        List<Object[]> requests = server.getRequests();
        Object[] last = requests.get(requests.size() - 1);
        assertEquals("getAllHierarchies", last[0]);
        Map<?, ?> context = (Map<?, ?>) last[1];
        assertEquals("md-app", context.get("logging.client.app.name"));
        assertEquals("md.carol", context.get("logging.client.user.name"));
        assertEquals(ProcUtils.getOfficialApplicationId(), context.get("CTX_CLIENT_ID"));
    }
}
