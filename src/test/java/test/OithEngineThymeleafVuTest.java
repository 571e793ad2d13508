package test;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;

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

    @BeforeClass
    public static void compileSamples() throws IOException {
        com.sytanor.builder.OithEngineThymeleafVuTest.compileSamples();
    }

    @AfterClass
    public static void removeSamples() {
        com.sytanor.builder.OithEngineThymeleafVuTest.removeSamples();
    }

    @Test
    public void genAllLoadsAndGeneratesTheSampleModels() {
        OithEngineThymeleafVu engine = new OithEngineThymeleafVu(true);
        engine.setup(tmp.getRoot().getPath(), "cms", "cms");
        engine.genAll(null, FilingMode.REWRITE, "*", true, true, true, true, true, true, true, true, true);

        assertTrue(engine.getDoms().containsAll(java.util.Arrays.asList("ZxEmployee", "ZxSkill", "ZxDepartment")));
        File cms = new File(tmp.getRoot(), "cms");
        assertTrue(new File(cms, "src/main/webapp/views/zxEmployee/index.html").isFile());
        assertTrue(new File(cms, "src/main/webapp/views/zxEmployee/form-skills.html").isFile());
        assertTrue(new File(cms, "src/main/java/cms/service/ZxSkillServiceImpl.java").isFile());
    }
}
