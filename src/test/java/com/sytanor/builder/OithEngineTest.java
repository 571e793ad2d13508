/*
 * Drives OithEngine end to end on disk: creating an app from the templates, dropping it, loading
 * compiled models, and generating views and sources. The class setup creates a sample app named
 * hcm once, in a shared temporary folder, and compiles its models. The loading and generation
 * tests reuse that app, while the other tests work in a fresh per-test folder. The skeleton and
 * the support file are found by relative paths, so the tests depend on the working folder named in
 * the class comment. Generated output is checked by its text and, at the end, by compiling it with
 * the system Java compiler.
 */
package com.sytanor.builder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.tools.JavaCompiler;
import javax.tools.ToolProvider;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs with templates/ as the working folder, as the window does.
 */
public class OithEngineTest {

    @ClassRule
    public static TemporaryFolder shared = new TemporaryFolder();

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Root of the shared hcm app, set in the class setup and read by the generation tests.
     */
    private static File app;

    /** An app created with the samples and its models compiled, as dev-model.bat does. */
    @BeforeClass
    public static void createAndCompileSampleApp() throws IOException {
        // This setup form takes only the folder, project name and root package. Compiling into the
        // app's target/classes gives the loading and generation tests models to find.
        OithEngine engine = new OithEngine(true);
        engine.setup(shared.getRoot().getPath(), "hcm", "com.acme");
        engine.createApp(true);
        app = new File(shared.getRoot(), "hcm");
        assertEquals(0, compile(new File(app, "src/main/java"), new File(app, "target/classes")));
    }

    /**
     * Every regular file under the folder, at any depth. The stream is closed so the walk gives
     * back its directory handles.
     */
    public static List<Path> files(File dir) throws IOException {
        try (Stream<Path> walk = Files.walk(dir.toPath())) {
            return walk.filter(Files::isRegularFile).collect(Collectors.toList());
        }
    }

    public static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), "UTF-8");
    }

    /**
     * Compiles every .java file under srcDir into outDir, using the test's own classpath to supply
     * the annotations and libraries the sources import. It returns javac's exit code, 0 on
     * success. -proc:none skips annotation processing, and ToolProvider yields a compiler only
     * when running on a JDK.
     */
    public static int compile(File srcDir, File outDir) throws IOException {
        outDir.mkdirs();
        List<String> args = new ArrayList<>(Arrays.asList("-proc:none", "-nowarn", "-d", outDir.getPath(),
                "-cp", System.getProperty("java.class.path")));
        for (Path p : files(srcDir)) {
            if (p.toString().endsWith(".java")) {
                args.add(p.toString());
            }
        }
        JavaCompiler javac = ToolProvider.getSystemJavaCompiler();
        return javac.run(null, null, null, args.toArray(new String[0]));
    }

    /**
     * The nine-argument setup also takes a context path, database login, JDBC driver, URL and
     * Hibernate dialect, which createApp writes into application.properties. The context path
     * "shopctx" is expected there as "/shopctx".
     */
    private OithEngine setup(String projectName) {
        OithEngine engine = new OithEngine(true);
        engine.setup(tmp.getRoot().getPath(), projectName, "shopctx", "com.acme.shop", "dbu", "pa$$word",
                "org.h2.Driver", "jdbc:h2:mem:shop", "org.hibernate.dialect.H2Dialect");
        return engine;
    }

    @Test
    public void createAppFillsTheSkeletonWithTheTypedValues() throws IOException {
        setup("shop").createApp(true);
        File home = new File(tmp.getRoot(), "shop");

        String props = read(new File(home, "src/main/resources/application.properties"));
        for (String value : new String[]{"/shopctx", "dbu", "pa$$word", "org.h2.Driver", "jdbc:h2:mem:shop",
            "org.hibernate.dialect.H2Dialect"}) {
            assertTrue(value, props.contains(value));
        }
        assertTrue(read(new File(home, "pom.xml")).contains("<artifactId>shop</artifactId>"));
        File employee = new File(home, "src/main/java/com/acme/shop/model/sample/ZxEmployee.java");
        assertTrue(read(employee).startsWith("package com.acme.shop.model.sample;"));
        // No created file may still hold an OITH_ placeholder, which shows the template tokens
        // were replaced.
        for (Path p : files(home)) {
            assertFalse(p.toString(), read(p.toFile()).contains("OITH_"));
        }
        // The support file is looked up in the working folder, so this also checks that the test
        // runs where the class comment says.
        assertTrue(new File("_OITH_SUPPORTC.dat").isFile());
    }

    @Test
    public void createAppCopiesSamplesOnlyWhenAsked() throws IOException {
        // With false, the skeleton is still written but the sample models are not.
        setup("shop").createApp(false);
        File home = new File(tmp.getRoot(), "shop");
        assertTrue(new File(home, "pom.xml").isFile());
        assertFalse(new File(home, "src/main/java/com/acme/shop/model/sample/ZxEmployee.java").exists());
    }

    @Test
    public void dropAppClearsAnEarlierApp() throws IOException {
        setup("shop").createApp(true);
        File home = new File(tmp.getRoot(), "shop");
        // This file is not in the templates. Its removal shows that dropApp clears the whole
        // earlier app, not just what createApp wrote.
        File stray = new File(home, "src/main/java/com/acme/shop/Stray.java");
        Files.write(stray.toPath(), "class Stray {}".getBytes());

        OithEngine engine = setup("shop");
        engine.dropApp();
        engine.createApp(false);
        assertFalse(stray.exists());
        // The earlier samples are gone as well, because this createApp passes false.
        assertFalse(new File(home, "src/main/java/com/acme/shop/model/sample").exists());
        assertTrue(new File(home, "pom.xml").isFile());
    }

    @Test(expected = IllegalArgumentException.class)
    public void setupRefusesAProjectNameWithASpace() {
        setup("my shop");
    }

    @Test
    public void loadModelsListsTheCompiledSamples() {
        OithEngine engine = new OithEngine(true);
        engine.setup(shared.getRoot().getPath(), "hcm", "com.acme");
        // Loads the models compiled in the class setup. ZxAddress and ZxGender are listed too,
        // though neither is an entity.
        engine.loadmapDomAndFull();
        assertEquals("[ZxAddress, ZxDepartment, ZxEmployee, ZxGender, ZxSkill]",
                new TreeSet<>(engine.getDoms()).toString());

        // Calling setup again switches the same engine to a new app. With no compiled model there,
        // the list comes back empty, so the earlier load is not carried over.
        engine.setup(tmp.getRoot().getPath(), "inv", "org.inv");
        engine.createApp(false);
        engine.loadmapDomAndFull();
        assertTrue(engine.getDoms().isEmpty());
    }

    @Test
    public void generateWritesViewsAndSourcesThatCompile() throws IOException {
        OithEngine engine = new OithEngine(true);
        engine.setup(shared.getRoot().getPath(), "hcm", "com.acme");
        engine.genAll(FilingMode.REWRITE, "*", true, true, true, true, true, true, true, true, true);

        File views = new File(app, "src/main/webapp/views");
        File java = new File(app, "src/main/java/com/acme");
        for (String name : new String[]{"zxEmployee/index.jsp", "zxEmployee/form.jsp", "zxEmployee/show.jsp",
            "zxEmployee/showSkills.jsp", "zxEmployee/formSkills.jsp", "zxSkill/index.jsp", "zxDepartment/form.jsp"}) {
            assertTrue(name, new File(views, name).isFile());
        }
        for (String name : new String[]{"controller/ZxEmployeeController.java",
            "exception/ZxEmployeeNotFoundException.java", "service/ZxEmployeeService.java",
            "service/ZxEmployeeServiceImpl.java", "repositories/ZxEmployeeRepository.java"}) {
            assertTrue(name, new File(java, name).isFile());
        }
        // The embeddable and the enum get no views; only the entities do.
        assertFalse(new File(views, "zxAddress").exists());
        assertFalse(new File(views, "zxGender").exists());

        for (Path p : files(app)) {
            String text = read(p.toFile());
            assertFalse(p.toString(), text.contains("MAC_") || text.contains("OITH_"));
        }
        String employeeRepo = read(new File(java, "repositories/ZxEmployeeRepository.java"));
        // The searchable fields firstName and lastName are joined into one UPPER(CONCAT(...))
        // search clause. ZxSkill has no searchable field, so its query shrinks to ":search IS NOT
        // NULL".
        assertTrue(employeeRepo.contains(" AND UPPER(CONCAT(m."));
        assertTrue(employeeRepo.contains("m.firstName") && employeeRepo.contains("m.lastName"));
        assertTrue(read(new File(java, "repositories/ZxSkillRepository.java")).contains("WHERE :search IS NOT NULL\")"));
        // ZxDepartment is codable, so its repository gets findByCode, and the employee controller
        // reloads the department from the code typed in the form.
        assertTrue(read(new File(java, "repositories/ZxDepartmentRepository.java")).contains("findByCode("));
        String employeeCtrl = read(new File(java, "controller/ZxEmployeeController.java"));
        assertTrue(employeeCtrl.contains("zxDepartmentService.findByCode(currObject.getDepartment().getCode())"));
        // photo is the imagable field, so the controller routes it through the image upload
        // handler.
        assertTrue(employeeCtrl.contains("multipartImageFileHandler(request, \"photo\")"));
        String index = read(new File(views, "zxEmployee/index.jsp"));
        // Labels come from Util.getShowCap, so firstName shows as "First Name". address.city
        // reaches into the embedded ZxAddress, and the password field is left out of the list.
        assertTrue(index.contains("text='First Name'"));
        assertTrue(index.contains("${zxEmployee.address.city}"));
        assertFalse(index.contains("zxEmployee.password"));
        assertTrue(read(new File(views, "zxEmployee/showSkills.jsp")).contains("${skills.level}"));

        // Compiling into a fresh folder shows that the generated sources build together with the
        // models.
        assertEquals(0, compile(new File(app, "src/main/java"), tmp.newFolder("classes")));
    }

    @Test
    public void generateWithoutShowWritesNoShowView() throws IOException {
        OithEngine engine = new OithEngine(true);
        engine.setup(shared.getRoot().getPath(), "hcm", "com.acme");
        File show = new File(app, "src/main/webapp/views/zxSkill/show.jsp");
        // The show view may be left by the all-on generation if that test ran first, so it is
        // deleted here. Its absence afterwards then comes from this call alone.
        show.delete();
        engine.genAll(FilingMode.REWRITE, "ZxSkill", false, false, true, true, false, false, false, false, false);
        assertTrue(new File(app, "src/main/webapp/views/zxSkill/index.jsp").isFile());
        assertFalse(show.exists());
    }

    /**
     * Holds two String fields so that DualFieldAndAttr can be built from real Field objects.
     */
    static class Pair {
        String city;
        String street;
    }

    @Test
    public void dualFieldAndAttrIsEqualOnlyForTheSameFieldAsItsHashSays() throws Exception {
        // Two objects with the same owner path but different fields must differ. Equal inputs must
        // give equal objects with equal hashes, as HashSet and HashMap keys need.
        DualFieldAndAttr city = new DualFieldAndAttr(Pair.class.getDeclaredField("city"), "address", "", "city", "city");
        DualFieldAndAttr street = new DualFieldAndAttr(Pair.class.getDeclaredField("street"), "address", "", "street", "street");
        assertNotEquals(city, street);
        DualFieldAndAttr cityAgain = new DualFieldAndAttr(Pair.class.getDeclaredField("city"), "address", "", "city", "city");
        assertEquals(city, cityAgain);
        assertEquals(city.hashCode(), cityAgain.hashCode());
    }
}
