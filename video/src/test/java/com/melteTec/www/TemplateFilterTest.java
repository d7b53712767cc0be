/*
 * Writes effect templates into temporary folders and hands each path to a GL drawer that is inited
 * before each test and released after it. The drawer answers every addFilter with a bundle whose
 * event is 1000 and whose arg1 is the template's status, which statusOf returns; the last test
 * calls the filter factory directly.
 */
package com.melteTec.www;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Effect templates (TemplateUtils, VideoEffectParser) turned into GL filters
 * (GPUImageFilterFactory) by the camera drawer, which reports each template with event 1000.
 */
@RunWith(RobolectricTestRunner.class)
public class TemplateFilterTest {
    /**
     * One shader module; %s takes the module name, and both shaders have empty bodies.
     */
    private static final String SHADER = "<module><name>%s</name><vertex>void main() {}</vertex>"
            + "<fragment>void main() {}</fragment></module>";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final BlockingQueue<Bundle> events = new ArrayBlockingQueue<>(10);
    private final GLDrawer2D drawer = new GLDrawer2D();

    @Before
    public void startDrawer() {
        drawer.init(0);
        drawer.setDrawerCallback(events::add);
    }

    @After
    public void stopDrawer() {
        drawer.release("test");
    }

    /**
     * Builds dir/effect.xml with a module per given name, then dir/template.json with one effect
     * of effectType whose source is /effect.xml, and returns the json's path.
     */
    private String template(String name, int effectType, String... modules) throws Exception {
        File dir = folder.newFolder(name);
        StringBuilder xml = new StringBuilder("<effects>");
        for (String module : modules) {
            xml.append(String.format(SHADER, module));
        }
        Files.write(new File(dir, "effect.xml").toPath(), xml.append("</effects>").toString().getBytes("UTF-8"));
        String json = "{\"version\":1.0,\"name\":\"" + name + "\",\"type\":1,\"effects\":[{\"name\":\"" + name
                + "\",\"source\":\"/effect.xml\",\"type\":" + effectType + ",\"starttime\":0,\"duration\":0}]}";
        File file = new File(dir, "template.json");
        Files.write(file.toPath(), json.getBytes("UTF-8"));
        return file.getPath();
    }

    private int statusOf(String path) throws InterruptedException {
        drawer.addFilter(path, 0);
        // A timeout yields null, and the next line then fails with a NullPointerException.
        Bundle event = events.poll(10, TimeUnit.SECONDS);
        assertEquals(1000, event.getInt("event"));
        return event.getInt("arg1");
    }

    @Test
    public void aTemplateBecomesItsFiltersAndEachFaultHasItsStatus() throws Exception {
        // Status 0 for one module, 2 for a missing file, 7 for two modules under a contrast
        // effect, 9 for the unknown type 999.
        assertEquals(0, statusOf(template("contrast", GPUImageFilterType.COLOR_CONTRAST, "contrast")));
        assertEquals(2, statusOf(folder.getRoot() + "/missing/template.json"));
        assertEquals(7, statusOf(template("twice", GPUImageFilterType.COLOR_CONTRAST, "a", "b")));
        assertEquals(9, statusOf(template("unknown", 999, "c")));
    }

    @Test
    public void theScreenOutputAndTheBeautifyPassShareTheirNumberAndDifferByFactoryMethod() {
        // By the test's name both types share one number; the factory method chosen, with one
        // argument or three, picks the filter.
        assertTrue(GPUImageFilterFactory.createFilter(GPUImageFilterType.OUTPUT_DRAW2SCREEN) instanceof GPUImageFilterOutput2Screen);
        assertTrue(GPUImageFilterFactory.createFilter(GPUImageFilterType.FACEPP_BEAUTIFY, null, null) instanceof GPUImageFilterBeauty);
    }
}
