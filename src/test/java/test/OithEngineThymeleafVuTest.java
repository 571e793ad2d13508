/*
 * Runs this package's Thymeleaf engine over the compiled samples plus one extra entity with a
 * LocalDate field. The class setup reuses the builder test's setup to create and compile the
 * sample app. It then writes ZxEvent and compiles it into the same target/classes, so generation
 * finds it beside the samples. Teardown reuses the builder test's removal.
 */
package test;

import static com.sytanor.builder.OithEngineTest.read;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sytanor.builder.FilingMode;

/**
 * Runs with templates/thymeleaf/ as the working folder, like the fuller copy's test.
 */
public class OithEngineThymeleafVuTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** The samples, and a model with a LocalDate, which the samples lack. */
    @BeforeClass
    public static void compileSamples() throws IOException {
        com.sytanor.builder.OithEngineThymeleafVuTest.compileSamples();
        // The source sits in a folder of its own, so the compile below takes only this file while
        // its class joins the samples in target/classes.
        File src = new File("E:\\r_erp/thtest/event/hcm/model/ZxEvent.java");
        src.getParentFile().mkdirs();
        Files.write(src.toPath(), ("package hcm.model;\n@javax.persistence.Entity public class ZxEvent {\n"
                + "@javax.persistence.Id private Long id;\nprivate java.time.LocalDate day;\n}\n").getBytes());
        assertEquals(0, com.sytanor.builder.OithEngineTest.compile(src.getParentFile(), new File("E:\\r_erp/thtest/target/classes")));
    }

    @AfterClass
    public static void removeSamples() {
        com.sytanor.builder.OithEngineThymeleafVuTest.removeSamples();
    }

    @Test
    public void genAllLoadsAndGeneratesTheSampleModels() throws IOException {
        OithEngineThymeleafVu engine = new OithEngineThymeleafVu(true);
        engine.setup(tmp.getRoot().getPath(), "cms", "cms");
        engine.genAll(null, FilingMode.REWRITE, "*", true, true, true, true, true, true, true, true, true);

        // getDoms is read after genAll, which shows the models were loaded as part of generation.
        assertTrue(engine.getDoms().containsAll(java.util.Arrays.asList("ZxEmployee", "ZxSkill", "ZxDepartment")));
        File cms = new File(tmp.getRoot(), "cms");
        assertTrue(new File(cms, "src/main/webapp/views/zxEmployee/index.html").isFile());
        assertTrue(new File(cms, "src/main/webapp/views/zxEmployee/form-skills.html").isFile());
        assertTrue(new File(cms, "src/main/java/cms/service/ZxSkillServiceImpl.java").isFile());

        File views = new File(cms, "src/main/webapp/views");
        String index = read(new File(views, "zxEmployee/index.html"));
        assertFalse(index.contains("password"));
        assertFalse(read(new File(views, "zxEmployee/show.html")).contains("password"));
        // resume is a file field. Its link is set only when a name is stored, and it points at the
        // getFile path with that name.
        assertTrue(index.contains("th:href=\"@{${zxEmployee.resume} ? '/zxEmployee/getFile/'+${zxEmployee.resume}}\""));
        // The LocalDate field gets the date picker class on its form input.
        assertTrue(read(new File(views, "zxEvent/form.html")).contains("dtp-date' th:field=\"*{day}\""));
    }
}
