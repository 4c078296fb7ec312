package NKC.hardware;

import static org.junit.jupiter.api.Assertions.assertFalse;

import NKC.Config;
import NKC.Controller;
import org.junit.jupiter.api.AfterEach;

// Base of the device tests: builds the machine from CONFIG/<name>.TXT like Controller.loadConfig
public abstract class DeviceTest {
    protected Controller c;

    protected void start(String name) {
        c = new Controller();
        Config cfg = new Config(c);
        cfg.readConfigFile(name);
        cfg.analyseConfig();
        assertFalse(cfg.hasErrors(), cfg.getErrorText());
        cfg.activateConfig();
        if (c.bankboot == null) {
            // the bankboot flag is static in MemorySpace and may be left over from another test
            c.mem.deactivateBANKBOOT();
            c.cpu.reset();
        }
    }

    @AfterEach
    protected void stop() {
        if (c != null && c.mem != null) {
            c.mem.deactivateBANKBOOT();
        }
        if (c != null) {
            c.dispose();
        }
    }
}
