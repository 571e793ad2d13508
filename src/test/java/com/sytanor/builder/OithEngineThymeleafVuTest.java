/*
 * Checks the Thymeleaf engine against a sample app, thtest, that the class setup creates and
 * compiles in a fixed folder on drive E and that teardown removes. The setup drops any app left
 * from an earlier run before creating it afresh, so stale files do not mix in. Generation writes
 * to a per-test temporary folder, and the assertions check the Thymeleaf attribute syntax in the
 * written views.
 */
package com.sytanor.builder;

import static com.sytanor.builder.OithEngineTest.read;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs with templates/thymeleaf/ as the working folder, where the engine walks E:\r_erp for compiled models.
 */
public class OithEngineThymeleafVuTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Creates the sample app under E:\r_erp and compiles its models into its target/classes. */
    @BeforeClass
    public static void compileSamples() throws IOException {
        OithEngine engine = sampleApp();
        engine.dropApp();
        engine.createApp(true);
        File app = new File("E:\\r_erp", "thtest");
        assertEquals(0, OithEngineTest.compile(new File(app, "src/main/java"), new File(app, "target/classes")));
    }

    /** Removes the sample app, so that the commands run later do not load it beside the user's projects. */
    @AfterClass
    public static void removeSamples() {
        sampleApp().dropApp();
    }

    /**
     * Engine bound to thtest with root package hcm. Setup and teardown each build a fresh one.
     */
    private static OithEngine sampleApp() {
        OithEngine engine = new OithEngine(true);
        engine.setup("E:\\r_erp", "thtest", "hcm");
        return engine;
    }

    @Test
    public void genAllWritesThymeleafViewsAndJavaSources() throws IOException {
        OithEngineThymeleafVu engine = new OithEngineThymeleafVu(true);
        engine.setup(tmp.getRoot().getPath(), "cms", "cms");
        // This genAll takes an extra first argument, passed as null, before the filing mode.
        engine.genAll(null, FilingMode.REWRITE, "*", true, true, true, true, true, true, true, true, true);

        File cms = new File(tmp.getRoot(), "cms");
        File views = new File(cms, "src/main/webapp/views/zxEmployee");
        // Thymeleaf views use hyphenated names, such as show-skills.html and form-skill.html for a
        // single skill row.
        for (String name : new String[]{"index.html", "form.html", "show.html", "show-skills.html",
            "form-skills.html", "form-skill.html"}) {
            assertTrue(name, new File(views, name).isFile());
        }
        assertTrue(new File(cms, "src/main/java/cms/controller/ZxEmployeeController.java").isFile());
        assertTrue(new File(cms, "src/main/java/cms/repositories/ZxSkillRepository.java").isFile());
        for (Path p : OithEngineTest.files(cms)) {
            assertFalse(p.toString(), read(p.toFile()).contains("MAC_"));
        }

        String index = read(new File(views, "index.html"));
        // Fields are bound with *{...} selection expressions, and the password field stays out of
        // both index and show.
        assertTrue(index.contains("<td th:text=\"*{zxEmployee.firstName}\"></td>"));
        assertFalse(index.contains("password"));
        assertFalse(read(new File(views, "show.html")).contains("password"));
        assertTrue(read(new File(views, "form.html")).contains("th:field=\"*{address.houseNo}\""));
        assertTrue(read(new File(views, "show-skills.html")).contains("th:text=\"*{zxSkill.name}\""));
        String row = read(new File(views, "form-skill.html"));
        // The row template addresses each skill by index through the preprocessed __${txx}__. With
        // txx of 0 the fields bind as skills[0].level, and the employee link is carried in every
        // row.
        assertTrue(row.contains("th:field=\"*{skills[__${txx}__].level}\""));
        assertTrue(row.contains("*{skills[__${txx}__].employee}"));
    }
}
