/*
 * Generates Spring and Thymeleaf code from JPA model classes: it loads .class files through
 * URLClassLoaders, reads each model's fields and annotations by reflection, and fills text
 * templates whose MAC_ and OITH_ markers become controller, exception, service and repository
 * sources plus index, form, show and detail-fragment pages under the project home. setup must run
 * first; it fixes the project home, records the project terms in mapComTerm and loads
 * MAP_TEMPLATE, from plain files in dev mode, which it repacks, or else from the packed support
 * file. createApp writes the project skeleton and genAll the per-model files, both reading that
 * shared state.
 */
package test;

import com.sytanor.annotation.Action;
import com.sytanor.annotation.MacCareless;
import com.sytanor.annotation.MacCodable;
import com.sytanor.annotation.MacFile;
import com.sytanor.annotation.MacImagable;
import com.sytanor.annotation.MacMasterDetail;
import com.sytanor.annotation.MacPassword;
import com.sytanor.annotation.MacSearchable;
import com.sytanor.annotation.MacSilent;
import com.sytanor.builder.FilingMode;
import com.sytanor.builder.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.ElementCollection;
import javax.persistence.Embeddable;
import javax.persistence.Embedded;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.persistence.Transient;
import javax.persistence.Version;
import javax.validation.constraints.Max;
import javax.validation.constraints.Min;
import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

import org.hibernate.validator.constraints.Email;
import org.hibernate.validator.constraints.NotEmpty;
import org.springframework.format.annotation.DateTimeFormat;

/**
 * One instance serves one target project. setup sets projHomeFile and mapComTerm, which createApp,
 * genAll and dropApp all read, while crawlClasses fills mapDomAndFull for the generators.
 */
class OithEngineThymeleafVu {

    /**
     * Key handed to Util.encrypt when dev mode packs the templates and skeleton files, and to
     * Util.decrypt when a normal run unpacks them. The same constant is used in both directions,
     * so packing and unpacking must agree on it.
     */
    private static final byte[] ENC_KEY = "CHANGE_ME_16BYTE".getBytes();
    /**
     * Support files holding one serialized map of packed data each: T for the templates, C for
     * text skeleton files, B for every other skeleton file. The names are relative, so they
     * resolve against the working directory of the running process.
     */
    private final String FILE_OITH_SUPPORT_TMPL = "_OITH_SUPPORTT.dat";
    private final String FILE_OITH_SUPPORT_CLOB = "_OITH_SUPPORTC.dat";
    private final String FILE_OITH_SUPPORT_BLOB = "_OITH_SUPPORTB.dat";
    /**
     * Inserted into form inputs of mandatory fields; the trailing space keeps it apart from the
     * next attribute in the generated tag.
     */
    private final String REQUIRED_TRUE = "required='true' ";
    /**
     * Name of the skeleton directory read in dev mode. Its length is cut from the front of every
     * source path to get the path below the project home, e.g. "_OITH_PROJECT_NAME/pom.xml"
     * becomes "/pom.xml" with the platform separator.
     */
    private final String TEMPLATE_PATH = "_OITH_PROJECT_NAME";
    /**
     * Filled by cpDev and packed into the C file, or unpacked from it by createApp. The key is the
     * source path string seen in dev mode, and cp looks files up by that same key.
     */
    private final Map<String, byte[]> clobFiles = new LinkedHashMap();
    /**
     * Non-text skeleton files under the same kind of key; they are written byte for byte with no
     * term substitution.
     */
    private final Map<String, byte[]> blobFiles = new LinkedHashMap();
    /**
     * Term to value pairs set by setup. cpDev and cp apply them in insertion order with
     * replaceAll, so each key is a regular expression in which a dot matches any character, while
     * values are quoted and go in literally. getJavaCode and the path rewriting read single
     * entries from it.
     */
    private final Map<String, String> mapComTerm = new LinkedHashMap();
    /**
     * Simple class name to loaded class, in crawl order. Two classes with the same simple name
     * share one key and the later one wins; relation and detail types are resolved through this
     * map, so a type that was not crawled resolves to null.
     */
    private final Map<String, Class> mapDomAndFull = new LinkedHashMap();
    /**
     * Static, so every instance shares one template set and the last setup call decides its
     * content. Keys are the template file names that genSingle and the detail-file writers look
     * up.
     */
    private static final Map<String, String> MAP_TEMPLATE = new LinkedHashMap();
    /**
     * Chooses plain template files and packing (true) or unpacking of the support files (false),
     * both in setup and in createApp.
     */
    private boolean isDevMode = false;
    /**
     * projectDir/projectName, set by setup. Every file this class writes lies below it, so the
     * other public methods need setup to have run first.
     */
    private File projHomeFile;
    private final String DEF_DATE_FORMAT = "dd/MM/yyyy";
    private final String DEF_TIME_FORMAT = "HH:mm";
    /**
     * Variable names of the services already injected into the controller being generated.
     * getJavaCode resets it per call, so each related service is declared once per generated file.
     */
    private Set<String> serviceVarNames;
    private final String CTRL_CODABLE_TEMPLATE = "\t@GetMapping(\"/getCodableDTO\")\n"
            + "\tpublic @ResponseBody\n"
            + "\tString getCodableDTO(@RequestParam(value=\"MAC_CODE_CODABLE\") String MAC_CODE_CODABLE) {\n"
            + "\t\ttry {\n"
            + "\t\t\tMAC_DOM codable = MAC_INST_DOMService.findByMAC_INIT_CODE_CODABLE(MAC_CODE_CODABLE);\n"
            + "\t\t\treturn codable.getMAC_INIT_CAPTION_CODABLE();\n"
            + "\t\t} catch (Exception e) {\n"
            + "\t\t\tSystem.out.println(\"mac err codable MAC_DOM Not Found: \"+e);\n"
            + "\t\t\treturn \"Not Found\";\n"
            + "\t\t}\n"
            + "\t}";
    /**
     * Detail copy loop for the generated service: each element of the original master's collection
     * is copied with BeanUtils into a new object, linked to the new master through the mapped-by
     * setter and added to the master's collection, which is created first when null. The line
     * det_setId_null is a marker that getJavaCode turns into an id reset or removes.
     */
    private final String COPY_DETAIL_TEMPLATE = "\t\tfor (MAC_DETAIL_DOM currDet : MAC_INST_DOMOrginal.getMAC_ATTR_DETAILS()) {\n"
            + "\n"
            + "\t\t\tMAC_DETAIL_DOM det = new MAC_DETAIL_DOM();\n"
            + "\t\t\tBeanUtils.copyProperties(currDet, det);\n"
            + "det_setId_null\n"
            + "\t\t\tdet.setMAC_INIT_MAPPED_BY(MAC_INST_DOM);\n"
            + "\t\t\tif (MAC_INST_DOM.getMAC_ATTR_DETAILS() == null) {\n"
            + "\t\t\t\tMAC_INST_DOM.setMAC_ATTR_DETAILS(new MAC_DET_COLLECTION_TYPE());\n"
            + "\t\t\t}\n"
            + "\t\t\tMAC_INST_DOM.getMAC_ATTR_DETAILS().add(det);\n"
            + "\t\t}\n";

    /**
     * Only records the mode; nothing is loaded until setup runs.
     */
    public OithEngineThymeleafVu(boolean isDevMode) {
        this.isDevMode = isDevMode;
    }

    /**
     * Dev-mode run: setup reads the plain template files and rewrites the packed template file,
     * then genAll generates every artifact for every loaded model, since the name is "*" and every
     * flag is true.
     */
    public static void main(String[] args) {
        // true means development mode
        OithEngineThymeleafVu engine = new OithEngineThymeleafVu(true);
        engine.setup("D:\\_OITH_OUTPUT", "cms", "cms");
        engine.genAll(new File("E:\\r_erp\\cms\\target\\classes\\org\\itgarden\\model\\cms"), FilingMode.REWRITE, "*", true, true, true, true, true, true, true, true, true);
    }

    /**
     * set base project necessary parameter as default stuff. <br/>
     * contextPath = projectName. <br/>
     * jdbcdriverClass = org.apache.derby.jdbc.ClientDriver. <br/>
     * dbUrl = jdbc:derby://localhost:1527/derbyoith. <br/>
     * dbDialect = org.hibernate.dialect.DerbyTenSevenDialect. <br/>
     * all with same user and password
     *
     * @param projectDir
     * @param projectName
     */
    public void setup(String projectDir, String projectName) {
        // Uses projectName for the context path, root package, database user and password. A
        // project name cannot contain a dot, so the root package here is always a single segment.
        setup(projectDir, projectName, projectName, projectName, projectName, projectName,
                "org.apache.derby.jdbc.ClientDriver",
                "jdbc:derby://localhost:1527/derbyoith",
                "org.hibernate.dialect.DerbyTenSevenDialect");
    }
    
    /**
     * set base project necessary parameter as default stuff. <br/>
     * contextPath = projectName. <br/>
     * jdbcdriverClass = org.apache.derby.jdbc.ClientDriver. <br/>
     * dbUrl = jdbc:derby://localhost:1527/derbyoith. <br/>
     * dbDialect = org.hibernate.dialect.DerbyTenSevenDialect. <br/>
     * all with same user and password
     *
     * @param projectDir
     * @param projectName
     * @param rootPackage
     */
    public void setup(String projectDir, String projectName, String rootPackage) {
        // Same defaults, but rootPackage may contain dots, which setup turns into nested source
        // folders.
        setup(projectDir, projectName, projectName, rootPackage, projectName, projectName,
                "org.apache.derby.jdbc.ClientDriver",
                "jdbc:derby://localhost:1527/derbyoith",
                "org.hibernate.dialect.DerbyTenSevenDialect");
    }

    /**
     * Each name is rejected if it contains a space, a backslash or a double slash; the project
     * name also may not contain a dot or a single slash. This runs before any directory is
     * created.
     */
    public void setup(String projectDir,
            String projectName, String contextPath,
            String rootPackage,
            String dbUser, String dbPassword, String dbDriver, String dbUrl, String dbDialect) {
        // Only the context path, project name, root package and database user are checked; the
        // password, driver, URL and dialect pass unchanged. A null argument among the checked ones
        // throws NullPointerException from contains. A single slash passes in the context path,
        // e.g. "a/b", but not in the project name.
        if (contextPath.contains("//") || contextPath.contains("\\") || contextPath.contains(" ")) {
            throw new IllegalArgumentException("Context Path Name should not contain Space or Any Slash etc.");
        } 
        if (projectName.contains(".")|| projectName.contains("/") || projectName.contains("\\") || projectName.contains(" ")) {
            throw new IllegalArgumentException("Project Name should not contain Space, Dot or Any Slash etc.");
        } 
        if (rootPackage.contains("//") || rootPackage.contains("\\") || rootPackage.contains(" ")) {
            throw new IllegalArgumentException("Package Name should not contain Space, Any Slash etc.");
        }
        if (dbUser.contains("//") || dbUser.contains("\\") || dbUser.contains(" ")) {
            throw new IllegalArgumentException("DB_USER Name should not contain Space, Any Slash etc.");
        }
        // An existing project directory is reused; files written later replace same-named files
        // inside it.
        projHomeFile = new File(projectDir, projectName);
        if (!projHomeFile.exists()) {
            projHomeFile.mkdirs();
        }
        String clntRootPackageLoc = rootPackage;
        mapComTerm.put("OITH_ROOT_PACKAGE", clntRootPackageLoc);
        // Pattern.quote makes the dot literal. An unquoted "." would match every character, so
        // "org.a" would become "/////" instead of "org/a".
        String clntRootPkgPathLoc = clntRootPackageLoc.replaceAll(Pattern.quote("."), "/");
        // Creates the source tree for the root package, with dots turned into folders, e.g.
        // "org.a" becomes src/main/java/org/a.
        File srcDir = new File(projHomeFile, "src/main/java/" + clntRootPkgPathLoc);
        if (!srcDir.exists()) {
            srcDir.mkdirs();
        }
        // The slash form is used in file paths, the dotted OITH_ROOT_PACKAGE form in Java text
        // such as package and import lines.
        mapComTerm.put("OITH_ROOT_PKG_PATH", clntRootPkgPathLoc);
        mapComTerm.put("OITH_CONTEXT_PATH", contextPath);
        mapComTerm.put("OITH_PROJECT_NAME", projectName);
        mapComTerm.put("OITH_PROJECT_DB_USER", dbUser);
        mapComTerm.put("OITH_PROJECT_DB_PASS", dbPassword);
        // The three defaults are stored as keys, so any occurrence of them in skeleton text is
        // rewritten to the given driver, URL and dialect; with the default values the rewrite
        // leaves the text as it was.
        mapComTerm.put("org.apache.derby.jdbc.ClientDriver", dbDriver);
        mapComTerm.put("jdbc:derby://localhost:1527/derbyoith", dbUrl);
        mapComTerm.put("org.hibernate.dialect.DerbyTenSevenDialect", dbDialect);
        // the password is masked in the report
        Map<String, String> reportedTerms = new LinkedHashMap<>(mapComTerm);
        // The copy is what gets edited, so mapComTerm keeps the real password that cp and cpDev
        // substitute into the skeleton files.
        reportedTerms.put("OITH_PROJECT_DB_PASS", "****");
        System.out.println("oith reporting >>> project setup:" + reportedTerms);
        // Templates are loaded last, after every term is set. init ends the process when the
        // packed template file cannot be read.
        if (isDevMode) {
            initDev();
        } else {
            init();
        }
    }
    
    /**
     * Reads FILE_OITH_SUPPORT_TMPL as one serialized map of template name to packed bytes and
     * unpacks each entry by decrypting and then decompressing, the reverse of the order initDev
     * packs in.
     */
    private void init() {
        Map<String, Object> mapTmpltNative = null;
        try {
            ObjectInputStream objectInputStream
                    = new ObjectInputStream(new FileInputStream(FILE_OITH_SUPPORT_TMPL));
            mapTmpltNative = (Map<String, Object>) objectInputStream.readObject();
            objectInputStream.close();
        } catch (IOException ex) {
            System.out.println("CAN not load for simple user;" + ex);
        } catch (ClassNotFoundException ex) {
            System.out.println("CAN not load for simple user;" + ex);
        }
        // Without templates nothing can be generated, so the process ends here with status 0 after
        // the load error was printed.
        if (mapTmpltNative == null) {
            System.exit(0);
        }

        for (String key : mapTmpltNative.keySet()) {
            byte[] data = (byte[]) mapTmpltNative.get(key);
            data = Util.decrypt(data, ENC_KEY);
            data = Util.decompress(data);
            // new String here and getBytes in initDev both use the platform default charset, so
            // the text comes back unchanged when packing and unpacking run with the same default.
            String text = new String(data);
            MAP_TEMPLATE.put(key, text);
        }
    }

    /**
     * Reads the eleven plain template files from the working directory into MAP_TEMPLATE, then
     * packs them so that later runs outside dev mode can use init instead.
     */
    private void initDev() {
        MAP_TEMPLATE.put("tmplt-controller.oitht", Util.getTextFromFile("tmplt-controller.oitht"));
        MAP_TEMPLATE.put("tmplt-exception.oitht", Util.getTextFromFile("tmplt-exception.oitht"));
        MAP_TEMPLATE.put("tmplt-repositories.oitht", Util.getTextFromFile("tmplt-repositories.oitht"));
        MAP_TEMPLATE.put("tmplt-service.oitht", Util.getTextFromFile("tmplt-service.oitht"));
        MAP_TEMPLATE.put("tmplt-serviceimpl.oitht", Util.getTextFromFile("tmplt-serviceimpl.oitht"));
        MAP_TEMPLATE.put("tmplt-vu-form.oitht", Util.getTextFromFile("tmplt-vu-form.oitht"));
        MAP_TEMPLATE.put("tmplt-vu-index.oitht", Util.getTextFromFile("tmplt-vu-index.oitht"));
        MAP_TEMPLATE.put("tmplt-vu-show-det.oitht", Util.getTextFromFile("tmplt-vu-show-det.oitht"));
        MAP_TEMPLATE.put("tmplt-vu-form-dets.oitht", Util.getTextFromFile("tmplt-vu-form-dets.oitht"));
        MAP_TEMPLATE.put("tmplt-vu-form-det.oitht", Util.getTextFromFile("tmplt-vu-form-det.oitht"));
        MAP_TEMPLATE.put("tmplt-vu-show.oitht", Util.getTextFromFile("tmplt-vu-show.oitht"));
        // Each template is compressed and then encrypted, and the whole map is serialized as one
        // object.
        Map<String, Object> mapTmpltNative = new LinkedHashMap();
        for (String key : MAP_TEMPLATE.keySet()) {
            String template = MAP_TEMPLATE.get(key);
            byte[] data = template.getBytes();
            data = Util.compress(data);
            data = Util.encrypt(data, ENC_KEY);
            mapTmpltNative.put(key, data);
        }
        // The packed file is overwritten. A write failure is only printed; the templates already
        // in MAP_TEMPLATE stay usable for this run.
        try {
            FileOutputStream fileOut = new FileOutputStream(FILE_OITH_SUPPORT_TMPL);
            ObjectOutputStream objectOutputStream = new ObjectOutputStream(fileOut);
            objectOutputStream.writeObject(mapTmpltNative);
            objectOutputStream.close();
            System.out.println("done ok dev work (Compress), now for fowl (normal) user.");
        } catch (Exception i) {
            System.out.println("dev work err: " + i);
        }
    }

    /**
     * Outside dev mode the project skeleton is rebuilt from the two packed files made by
     * createAppDev. Text files are stored without substitution, so this run can insert its own
     * project terms. A file that cannot be read is reported and its files are not written.
     */
    public void createApp(boolean isSample) {
        // Dev mode rebuilds the skeleton from the template tree and repacks it. isSample only
        // matters there, where copyDirDev filters sample files before they are packed, so the
        // packed files hold whatever that dev run copied.
        if (isDevMode) {
            createAppDev(isSample);
            return;
        }
        // Each packed file is one serialized map of source path to packed bytes; every entry is
        // decrypted, then decompressed, and kept under its original key.
        try (ObjectInputStream objectInputStream = new ObjectInputStream(new FileInputStream(FILE_OITH_SUPPORT_CLOB))) {
            Map<String, Object> mapTmpltNative = (Map<String, Object>) objectInputStream.readObject();
            for (String key : mapTmpltNative.keySet()) {
                byte[] data = (byte[]) mapTmpltNative.get(key);
                data = Util.decrypt(data, ENC_KEY);
                data = Util.decompress(data);
                clobFiles.put(key, data);
            }
            System.out.println("read NORMAL C MODE ok, now for NORMAL user.");
        } catch (Exception i) {
            System.out.println("CAN not load for simple user;" + i);
        }
        try (ObjectInputStream objectInputStream = new ObjectInputStream(new FileInputStream(FILE_OITH_SUPPORT_BLOB))) {
            Map<String, Object> mapTmpltNative = (Map<String, Object>) objectInputStream.readObject();
            for (String key : mapTmpltNative.keySet()) {
                byte[] data = (byte[]) mapTmpltNative.get(key);
                data = Util.decrypt(data, ENC_KEY);
                data = Util.decompress(data);
                blobFiles.put(key, data);
            }
            System.out.println("read NORMAL B MODE ok, now for NORMAL user.");
        } catch (Exception i) {
            System.out.println("CAN not load for simple user;" + i);
        }
        // Key example: "_OITH_PROJECT_NAME/src/main/java/OITH_ROOT_PACKAGE/App.java" with root
        // package "org.a" loses its prefix and becomes "/src/main/java/org/a/App.java", appended
        // to the project home. Paths get the slash form of the package, while file content gets
        // the dotted form through cp.
        for (String fileSrc : clobFiles.keySet()) {
            String fstr = fileSrc;
            fstr = fstr.substring(TEMPLATE_PATH.length());
            fstr = fstr.replaceAll("OITH_ROOT_PACKAGE", mapComTerm.get("OITH_ROOT_PKG_PATH"));
            fstr = fstr.replaceAll("OITH_CONTEXT_PATH", mapComTerm.get("OITH_CONTEXT_PATH"));
            File fileDest = new File(projHomeFile + fstr);
            cp(fileSrc, fileDest);
        }
        // Binary files go through the same path rewriting; cp then writes their bytes unchanged.
        for (String fileSrc : blobFiles.keySet()) {
            String fstr = fileSrc;
            fstr = fstr.substring(TEMPLATE_PATH.length());
            fstr = fstr.replaceAll("OITH_ROOT_PACKAGE", mapComTerm.get("OITH_ROOT_PKG_PATH"));
            fstr = fstr.replaceAll("OITH_CONTEXT_PATH", mapComTerm.get("OITH_CONTEXT_PATH"));
            File fileDest = new File(projHomeFile + fstr);
            System.out.println("ww566www" + fileSrc + "\n" + fileDest);
            cp(fileSrc, fileDest);
        }
    }

    /**
     * Takes every regular file at the top of the template tree but only the directories src,
     * OITH_CONTEXT_PATH_repo and lib; other directories stay out of the project and out of the
     * packed files.
     */
    private void createAppDev(boolean isSample) {
        File templateHome = new File(TEMPLATE_PATH);
        List<File> topLevel = new ArrayList();
        for (File file : templateHome.listFiles()) {
            if (file.isDirectory()
                    && (file.getName().equals("src")
                    || file.getName().equals("OITH_CONTEXT_PATH_repo")
                    || file.getName().equals("lib"))) {
                topLevel.add(file);
            } else if (file.isFile()) {
                topLevel.add(file);
            }
        }
        // copyDirDev writes the project and fills clobFiles and blobFiles as it goes, so the
        // packing below must come after it.
        copyDirDev(topLevel, projHomeFile, isSample);
        try {
            ObjectOutputStream objectOutputStream
                    = new ObjectOutputStream(new FileOutputStream(FILE_OITH_SUPPORT_CLOB));
            // Packing as for templates: compress, then encrypt, per entry, written as one map. The
            // maps are fields, so a second call in one process packs the entries of both calls.
            Map<String, Object> mapTmpltNative = new LinkedHashMap();
            for (String key : clobFiles.keySet()) {
                byte[] data = clobFiles.get(key);
                data = Util.compress(data);
                data = Util.encrypt(data, ENC_KEY);
                mapTmpltNative.put(key, data);
            }

            objectOutputStream.writeObject(mapTmpltNative);
            objectOutputStream.close();
            System.out.println("dev work-ok, now for fowl user.");
        } catch (Exception i) {
            System.out.println("dev work err: " + i);
        }
        try {
            // The B file holds the non-text files, packed in the same way.
            ObjectOutputStream objectOutputStream
                    = new ObjectOutputStream(new FileOutputStream(FILE_OITH_SUPPORT_BLOB));
            Map<String, Object> mapTmpltNative = new LinkedHashMap();
            for (String key : blobFiles.keySet()) {
                byte[] data = blobFiles.get(key);
                data = Util.compress(data);
                data = Util.encrypt(data, ENC_KEY);
                mapTmpltNative.put(key, data);
            }
            objectOutputStream.writeObject(mapTmpltNative);
            objectOutputStream.close();
            System.out.println("done ok dev work, now for fowl user.");
        } catch (Exception i) {
            System.out.println("dev work err: " + i);
        }
    }

    // Copies the given files, recursing into directories, below projHomeFile.
    // Missing destination directories are created.
    private void copyDirDev(List<File> files, File projHomeFile, boolean isSample) {
        for (File fileSrc : files) {
            // With isSample false, only files whose path contains "sample" and whose name starts
            // with "Zx" and ends with ".java" are skipped; other files in sample folders are still
            // copied.
            if (!isSample) {
                if (fileSrc.toString().contains("sample")) {
                    if (fileSrc.getName().startsWith("Zx") && fileSrc.getName().endsWith(".java")) {
                        continue;
                    }
                }
            }
            // Directories are walked first and then passed to cpDev too, which for a directory
            // only creates its parent. Child files create their own folders, so an empty source
            // directory yields no folder of its own.
            if (fileSrc.isDirectory()) {
                copyDirDev(Arrays.asList(fileSrc.listFiles()), projHomeFile, isSample);
            }
            String fstr = fileSrc.toString();
            // Every path here starts with TEMPLATE_PATH because the walk begins at new
            // File(TEMPLATE_PATH).listFiles(), whose entries carry their parent's path. Directory
            // names OITH_ROOT_PACKAGE and OITH_CONTEXT_PATH are then swapped for the package path
            // and the context path.
            fstr = fstr.substring(TEMPLATE_PATH.length());
            fstr = fstr.replaceAll("OITH_ROOT_PACKAGE", mapComTerm.get("OITH_ROOT_PKG_PATH"));
            fstr = fstr.replaceAll("OITH_CONTEXT_PATH", mapComTerm.get("OITH_CONTEXT_PATH"));
            File fileDest = new File(projHomeFile + fstr);
            cpDev(fileSrc, fileDest);
        }
    }

    /**
     * Text files, chosen by a case-insensitive extension check, are kept unsubstituted in
     * clobFiles and written with every term substituted; all other files are kept in blobFiles and
     * written as read. A failure on one file is printed and the walk goes on.
     */
    private void cpDev(File s, File d) {
        if (!d.getParentFile().exists()) {
            d.getParentFile().mkdirs();
        }
        if (s.isFile()) {
            // The extension is matched on the lower-cased path, so a file ending in ".XML" counts
            // as text.
            String sfileChk = s.toString().toLowerCase();
            try (InputStream inputStream = new FileInputStream(s);
                    OutputStream outputStream = new FileOutputStream(d)) {
                if (sfileChk.endsWith(".xml")
                        || sfileChk.endsWith(".java")
                        || sfileChk.endsWith(".html")
                        || sfileChk.endsWith(".properties")) {
                    byte[] buf = new byte[(int) s.length()];
                    inputStream.read(buf);
                    String wholContFile = new String(buf);
                    // Kept from the text before substitution, under the same key string that
                    // createApp later passes to cp.
                    clobFiles.put(s.toString(), wholContFile.getBytes());
                    // Terms are applied in mapComTerm order. quoteReplacement keeps a '$' or '\'
                    // in a value literal; a password such as "a$1" would otherwise be read as a
                    // group reference and the replacement would throw.
                    for (String c : mapComTerm.keySet()) {
                        wholContFile = wholContFile.replaceAll(c, Matcher.quoteReplacement(mapComTerm.get(c)));
                    }
                    outputStream.write(wholContFile.getBytes());

                } else {
                    // Binary content is kept and written unchanged, so no term can appear in it.
                    byte[] buf = new byte[(int) s.length()];
                    inputStream.read(buf);
                    blobFiles.put(s.toString(), buf);
                    outputStream.write(buf);
                }
            } catch (Exception e) {
                System.out.println("cpDev err: " + e);
            }
        }
    }

    /**
     * Normal-mode counterpart of cpDev. The same extension rule picks the map, so a key is looked
     * up in the map it was stored in, and text receives this run's terms. Any failure prints the
     * trace and ends the process with status 0, so the files after it are not written.
     */
    private void cp(String keys, File d) {
        if (!d.getParentFile().exists()) {
            d.getParentFile().mkdirs();
        }
        try {
            String sfileChk = keys.toLowerCase();
            OutputStream outputStream = new FileOutputStream(d);
            if (sfileChk.endsWith(".xml")
                    || sfileChk.endsWith(".java")
                    || sfileChk.endsWith(".html")
                    || sfileChk.endsWith(".properties")) {
                byte[] buf = clobFiles.get(keys);
                String wholContFile = new String(buf);
                for (String c : mapComTerm.keySet()) {
                    wholContFile = wholContFile.replaceAll(c, Matcher.quoteReplacement(mapComTerm.get(c)));
                }
                outputStream.write(wholContFile.getBytes());

            } else {
                byte[] buf = blobFiles.get(keys);
                outputStream.write(buf);
            }
            outputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("DONT Show it mac, pls notify author: ERR: " + e);
            System.exit(0);
        }
    }

    /**
     * Deletes the project home recursively. The first entry that cannot be deleted stops the walk
     * with its message printed; entries already deleted stay deleted.
     */
    public void dropApp() {
        try {
            delete(projHomeFile);
            System.out.println("del out:");
        } catch (Exception e) {
            System.out.println("ttt:" + e);
        }
    }

    private void delete(File f) throws IOException {
        // Children go first because File.delete fails on a non-empty directory.
        if (f.isDirectory()) {
            for (File c : f.listFiles()) {
                delete(c);
            }
        }
        if (!f.delete()) {
            throw new FileNotFoundException("Failed to delete file: " + f);
        }
    }

    // markup of a field for the list (table cell) or the show page; none for a password, and
    // images, and in the list files and URLs, as raw markup
    private String fieldShowAndList(String fieldNameVar, String fieldClassSimpleName, Field field, String className, String fieldName, boolean isListVu) {
        // Default cell is a selection expression *{<var>.<field>}, with <var> from
        // Util.getVarCap(className). The branches below are tried in order and the first match
        // replaces it.
        String listCell = "*{" + Util.getVarCap(className) + "." + fieldName + "}";
        // The flag tests @Enumerated. Its cell reads a message whose key is the lowercased type
        // name plus ".label." plus the value, e.g. type Gender with value MALE reads
        // "gender.label.MALE".
        boolean isAnEmbedded = field.isAnnotationPresent(Enumerated.class);
        boolean img = false;
        if (isAnEmbedded) {
            listCell = "#{'" + fieldClassSimpleName.toLowerCase() + ".label.'+\\${" + Util.getVarCap(className) + "." + fieldName + "}}";
        } else if (fieldClassSimpleName.equals("LocalDate")) {
            // A date is printed through #temporals.format with the date format of the logged-in
            // principal, and only when the value is set.
            listCell = "*{" + Util.getVarCap(className) + "." + fieldName + "} ? "
                    + "*{#temporals.format(" + Util.getVarCap(className) + "." + fieldName + ",#authentication.principal.authUser.dateFormat)}";
        } else if (fieldClassSimpleName.equals("Boolean")) {
            // Boolean values read the message default.boolean.true or default.boolean.false.
            listCell = "#{'default.boolean.'+\\${" + Util.getVarCap(className) + "." + fieldName + "}}";
        } else if (field.getType().isAnnotationPresent(MacCodable.class)) {
            // Codable types get an output tag that prints N/A for a null value.
            listCell = "<c:out value='\\${" + Util.getVarCap(className) + "." + fieldName + "!=null ? " + Util.getVarCap(className) + "." + fieldName + " :\"N/A\"}'/>";
        } else if (field.isAnnotationPresent(MacImagable.class)) {
            try {
                MacImagable imagable = field.getAnnotation(MacImagable.class);
                String imgTemplate = 
                        "<img th:src=\"@{\\${OITH_FIELD} ?\n"
                     + "                               \'/cms/cmsCan/image/OITH_PIC_DIR_FIELD/\'+\\${OITH_FIELD} :\n"
                     + "                               \'/cms/cmsCan/image/OITH_PIC_DIR_FIELD/def\'}\"/>";
                // Both occurrences of OITH_FIELD take the field path. The folder word then becomes
                // thumbnail in the list and show on the show page, and with no value the image
                // path ends in def.
                String imgTag = imgTemplate.replaceAll("OITH_FIELD", Util.getVarCap(className) + "." + fieldName);
                if (isListVu) {
                    listCell = imgTag;
                    listCell = listCell.replaceAll("OITH_PIC_DIR_FIELD", "thumbnail");
                } else {
                    listCell = imgTag;
                    listCell = listCell.replaceAll("OITH_PIC_DIR_FIELD", "show");
                }
                // img marks markup that must stand as element content instead of inside th:text.
                // If reading the annotation throws, the default cell and img false remain.
                img = true;
            } catch (Exception ex) {

            }
        } else if (field.isAnnotationPresent(MacFile.class)) {
            // Link to /<var>/getFile/<value>, opened in a new tab. It is raw only in the list, so
            // the show page uses its plain text row.
            listCell = "<a target=\'_blank\' th:href=\"@{\\${" + Util.getVarCap(className) + "." + fieldName + "} ? \'/" + Util.getVarCap(className) + "/getFile/\'+\\${" + Util.getVarCap(className) + "." + fieldName + "}}\"\n"
                    + "                               th:text=\"\\${" + Util.getVarCap(className) + "." + fieldName + "}\"/>";
            img = isListVu;
        } else if (field.isAnnotationPresent(org.hibernate.validator.constraints.URL.class)) {
            // URL values become links to themselves, again raw only in the list.
            listCell = "<a target=\'_blank\' th:href=\"\\${" + Util.getVarCap(className) + "." + fieldName + "}\"\n"
                    + "                               th:text=\"\\${" + Util.getVarCap(className) + "." + fieldName + "}\"/>";
            img = isListVu;
        } else if (field.isAnnotationPresent(MacPassword.class)) {
            // Passwords get neither a list column nor a show row; every caller drops a null
            // result.
            return null;
        }
        // Raw cells are placed as child markup of the td; every other cell becomes its th:text.
        if (isListVu) {
            if (img) {
                return "<td>" + listCell + "</td>";
            } else {
                return "<td th:text=\"" + listCell + "\"></td>";
            }
        } else {
            if (img) {
                return "\n"
                        + "\t\t\t\t\t<div class=\"form-group\">\n"
                        + listCell + "\n"
                        + "\t\t\t\t\t</div>\n";
            } else {

                // The plain show row ignores listCell and always prints ${<var>.<field>}, so enum,
                // date, boolean and codable formatting applies to the list only. The row renders
                // only when th:if finds the value truthy, and its label reads the message
                // <var>.<field>.label.
                return "\n"
                        + "\t\t\t\t\t<div class=\"form-group\" th:if=\"\\${" + Util.getVarCap(className) + "." + fieldName + "}\">\n"
                        + "\t\t\t\t\t\t<div class=\"col-xs-12 col-sm-4 col-md-3 col-lg-3\">\n"
                        + "\t\t\t\t\t\t\t<span class=\"property-label bold\" th:text=\"#{" + Util.getVarCap(className) + "." + fieldName + ".label}\"/>\n"
                        + "\t\t\t\t\t\t</div>\n"
                        + "\t\t\t\t\t\t<div class=\"col-xs-12 col-sm-8 col-md-9 col-lg-9\">\n"
                        + "\t\t\t\t\t\t\t<span class=\"property-value\" aria-labelledby=\"url-label\" th:text=\"\\${" + Util.getVarCap(className) + "." + fieldName + "}\"/>\n"
                        + "\t\t\t\t\t\t</div>\n"
                        + "\t\t\t\t\t</div>\n";
            }
        }
    }

    // alignment class of an index page cell
    private String getIndexPageTdClass(Field field) {
        // Returns an attribute with a leading space so callers can insert it right after "<td".
        // Enums, @Temporal fields and Boolean are centered and the eight numeric types listed
        // align right. Names are compared exactly, so a primitive such as long falls to the last
        // branch.
        Class fieldClass = field.getType();
        String fieldClassSimpleName = fieldClass.getSimpleName();
        if (field.isAnnotationPresent(Enumerated.class)
                || field.isAnnotationPresent(Temporal.class)
                || fieldClassSimpleName.equals("Boolean")) {
            return " class='center'";
        } else if (
                fieldClassSimpleName.equals("Long")
                || fieldClassSimpleName.equals("Integer")
                || fieldClassSimpleName.equals("Byte")
                || fieldClassSimpleName.equals("Double")
                || fieldClassSimpleName.equals("BigInteger")
                || fieldClassSimpleName.equals("BigDecimal")
                || fieldClassSimpleName.equals("Short")
                || fieldClassSimpleName.equals("Float")
                ) {
            return " class='right'";
        } else {
            try {
                // A String without @Column throws NullPointerException here, caught to give no
                // class. A @Column without length has the JPA default 255 and also gets none; a
                // length of 15 or less centers.
                if (fieldClassSimpleName.equals("String") && field.getAnnotation(Column.class).length() <= 15) {
                    return " class='center'";
                } else {
                    return "";
                }

            } catch (Exception e) {
                return "";
            }
        }

    }

    // form cell markup of a field in a detail row
    private String formDetailField(String fieldNameVar, String fieldClassSimpleName, Field field, String className, String fieldName) {
        String selDet = "    <td th:classappend=\"${#fields.hasErrors('cmsCanPartyInfos[__${txx}__].lookupParty')} ? 'has-error'\">\n"
                + "        <select class=\"form-control\" th:field=\"*{cmsCanPartyInfos[__${txx}__].lookupParty}\">\n"
                + "            <option value=\"\" th:text=\"#{'default.select.any.label'}\">----Select----</option>\n"
                + "            <option th:each=\"type : ${lookupParties}\"\n"
                + "                    th:value=\"${type.id}\"\n"
                + "                    th:text=\"${isNative} ? ${type.fullNameNative} : ${type.fullName}\">\n"
                + "                OITH\n"
                + "            </option>\n"
                + "        </select>\n"
                + "        <label class=\"control-label error\"\n"
                + "               th:errors=\"*{cmsCanPartyInfos[__${txx}__].lookupParty}\">lookupPartyError</label>\n"
                + "    </td>";

        // Default cell for every type: a td that gets has-error on binding errors and holds a
        // formString input bound to <var>[__${txx}__].<field>, where the __...__ preprocessing
        // writes each row's index into the path. formString runs here for every field, so its log
        // lines also appear for non-string fields.
        String valueExpr = "    <td th:classappend=\"\\${#fields.hasErrors(\'" + Util.getVarCap(className) + "[__\\${txx}__]." + fieldName + "\')} ? \'has-error\'\">\n"
                + "        " + formString(Util.getVarCap(className) + "[__\\${txx}__]." + fieldName, field.getDeclaringClass(), isMandatoryField(field) ? "th:required=\"required\" " : "", field) + "\n"
                + "        <label class=\"control-label error\"\n"
                + "               th:errors=\"*{" + Util.getVarCap(className) + "[__\\${txx}__]." + fieldName + "}\">" + fieldName + "Error</label>\n"
                + "    </td>\n";
        boolean isAnEnumerated = field.isAnnotationPresent(Enumerated.class);
        boolean isImage = false;
        boolean isMandatory = isMandatoryField(field);

        // An enum yields a bare message expression without a td wrapper.
        if (isAnEnumerated) {
            valueExpr = "#{'" + fieldClassSimpleName.toLowerCase() + ".label.'+\\${" + Util.getVarCap(className) + "." + fieldName + "}}";
        } else if (fieldClassSimpleName.equals("Float")
                || fieldClassSimpleName.equals("Byte")) {

            // Only Float and Byte reach formNumber here; other numeric types keep the default text
            // input. The indexed row prefix makes its th:field <var>[__${txx}__].<field>.
            valueExpr = "    <td th:classappend=\"\\${#fields.hasErrors(\'" + Util.getVarCap(className) + "[__\\${txx}__]." + fieldName + "\')} ? \'has-error\'\">\n"
                    + "        " + formNumber(Util.getVarCap(className) + "[__\\${txx}__].", fieldClassSimpleName, field) + "\n"
                    + "        <label class=\"control-label error\"\n"
                    + "               th:errors=\"*{" + Util.getVarCap(className) + "[__\\${txx}__]." + fieldName + "}\">" + fieldName + "Error</label>\n"
                    + "    </td>\n";

        } else if (fieldClassSimpleName.equals("LocalDate")) {
            // A date input, required only when isMandatoryField holds.
            valueExpr = "    <td th:classappend=\"\\${#fields.hasErrors(\'" + Util.getVarCap(className) + "[__\\${txx}__]." + fieldName + "\')} ? 'has-error\'\">\n"
                    + "        <input type=\"date\" class=\"form-control\"\n"
                    + "               th:field=\"*{" + Util.getVarCap(className) + "[__\\${txx}__]." + fieldName + "}\"\n"
                    + "               " + (isMandatory ? "th:required=\"required\"" : "") + "/>\n"
                    + "        <label class=\"control-label error\"\n"
                    + "               th:errors=\"*{" + Util.getVarCap(className) + "[__\\${txx}__]." + fieldName + "}\">" + fieldName + "Error</label>\n"
                    + "    </td>\n";
        } else if (fieldClassSimpleName.equals("Boolean")) {
            // A checkbox needs no error label, so its cell holds only the input.
            valueExpr = "    <td>\n"
                    + "        <input type=\"checkbox\" th:field=\"*{" + Util.getVarCap(className) + "[__\\${txx}__]." + fieldName + "}\"/>\n"
                    + "    </td>\n";
        } else if (field.getType().isAnnotationPresent(MacCodable.class)) {
            // The remaining branches build the same markup as the read-only views, without the
            // indexed row path.
            valueExpr = "<c:out value='\\${" + Util.getVarCap(className) + "." + fieldName + "!=null ? " + Util.getVarCap(className) + "." + fieldName + " :\"N/A\"}'/>";
        } else if (field.isAnnotationPresent(MacImagable.class)) {
            try {
                MacImagable imagable = field.getAnnotation(MacImagable.class);
                String imgTemplate = "<img th:src=\"@{\\${OITH_FIELD} ?\n"
                        + "                               \'/cms/cmsCan/image/OITH_PIC_DIR_FIELD/\'+\\${OITH_FIELD} :\n"
                        + "                               \'/cms/cmsCan/image/OITH_PIC_DIR_FIELD/def\'}\"/>";
                String imgTag = imgTemplate.replaceAll("OITH_FIELD", Util.getVarCap(className) + "." + fieldName);
                valueExpr = imgTag;
                valueExpr = valueExpr.replaceAll("OITH_PIC_DIR_FIELD", "show");
                isImage = true;
            } catch (Exception ex) {

            }
        } else if (field.isAnnotationPresent(MacFile.class)) {
            valueExpr = "<c:url var=\'" + fieldNameVar + "\' value=\'/" + Util.getVarCap(className) + "/getFile/\\${" + Util.getVarCap(className) + "." + fieldName + "}\'/>\n"
                    + "<a target=\'_blank\' href=\'\\${" + fieldNameVar + "}\'>\\${" + Util.getVarCap(className) + "." + fieldName + "}</a>";
        } else if (field.isAnnotationPresent(org.hibernate.validator.constraints.URL.class)) {
            valueExpr = "<c:url var=\'" + fieldNameVar + "\' value=\'/" + Util.getVarCap(className) + "/getFile/\\${" + Util.getVarCap(className) + "." + fieldName + "}\'/>\n"
                    + "<a target=\'_blank\' href=\'\\${" + fieldNameVar + "}\'>\\${" + Util.getVarCap(className) + "." + fieldName + "}</a>";
        } else if (field.isAnnotationPresent(MacPassword.class)) {
            // A password yields null and the caller adds no cell for it.
            valueExpr = null;
        }
        return valueExpr;
    }

    // form input of a plain string field
    private String formString(String fieldName, Class class1, String requiredTrue, Field field) {
        // colLen starts at 100 and each annotation read that succeeds overwrites it: @Size min,
        // then @Size max, then @Column length. A present @Size always has a max, so the result is
        // the @Column length if present, else the @Size max, else 100. Example: @Size(max = 500)
        // alone gives 500 and a textarea; @Column without length gives the JPA default 255.
        int colLen = 100;
        try {
            colLen = field.getAnnotation(Size.class).min();
        } catch (Exception e) {
        }
        try {
            colLen = field.getAnnotation(Size.class).max();
        } catch (Exception e) {
        }
        try {
            colLen = field.getAnnotation(Column.class).length();
        } catch (Exception e) {
            System.out.println("oith reporting >>> No @Column Length defing on field, Exe @Size if got: "
                    + field.getName() + " of class: " + field.getDeclaringClass().getCanonicalName());
        }
        String inputTag = "input";
        // Lengths 101 to 4000 get a textarea. Any other value, including the default 100, keeps an
        // input and prints the length line.
        if (colLen > 100 && colLen <= 4000) {
            inputTag = "textarea";
        } else {
            System.out.println("oith reporting >>> @col anno length is wrong: "
                    + colLen + ", className: "
                    + class1.getCanonicalName()
                    + ", field: " + field.getName());
        }
        String formColonInput = "";
        // @Email is checked before @MacPassword. maxlength carries colLen, and requiredTrue is
        // empty for optional fields.
        if (field.isAnnotationPresent(Email.class)) {
            formColonInput = "<" + inputTag 
                            + " class='form-control' th:field=\"*{" + fieldName + "}\" type='email' " 
                            + requiredTrue + "size='30' maxlength='" + colLen + "'/>";
        } else if (field.isAnnotationPresent(MacPassword.class)) {
            formColonInput = "<" + inputTag + " type='password' class='form-control' th:field=\"*{" + fieldName + "}\" showPassword='true' " 
                    + requiredTrue + "size='30' maxlength='" + colLen + "'/>";
        } else {
            formColonInput = "<" + inputTag + " class='form-control' th:field=\"*{" + fieldName + "}\" type='text' " + requiredTrue + "size='30' maxlength='" + colLen + "'/>";
        }
        return formColonInput;
    }

    /**
     * Splits a package name on dots into up to five parts. clazz joins the parts read, shown joins
     * parts three to five, and level counts the parts. Example: "org.itgarden.model.cms" gives
     * level 4 and shown "model.cms".
     */
    private class PackageKey implements Comparable<PackageKey> {

        String col0;
        String col1;
        String col2;
        String col3;
        String col4;
        String clazz = "";
        String shown = "";
        int level = 0;

        /**
         * Each nextToken throws NoSuchElementException once the tokens run out; the catch leaves
         * that part null and level unchanged. StringTokenizer skips empty tokens, so "a..b" reads
         * a and b. Tokens after the fifth are never read, so "a.b.c.d.e" and "a.b.c.d.e.f" give
         * equal keys.
         */
        PackageKey(String path) {
            StringTokenizer st = new StringTokenizer(path, ".");
            try {
                col0 = st.nextToken();
                clazz = clazz + col0;
                level++;
            } catch (Exception e) {
            }
            try {
                col1 = st.nextToken();
                clazz = clazz + "." + col1;
                level++;
            } catch (Exception e) {
            }
            try {
                col2 = st.nextToken();
                clazz = clazz + "." + col2;
                shown = shown + col2;
                level++;
            } catch (Exception e) {
            }
            try {
                col3 = st.nextToken();
                clazz = clazz + "." + col3;
                shown = shown + "." + col3;
                level++;
            } catch (Exception e) {
            }
            try {
                col4 = st.nextToken();
                clazz = clazz + "." + col4;
                shown = shown + "." + col4;
                level++;
            } catch (Exception e) {
            }
        }

        @Override
        public int hashCode() {
            int hash = 7;
            // The hash uses the parts and equals uses clazz. Both derive from the same tokens, so
            // equal objects hash alike.
            hash = 79 * hash + Objects.hashCode(this.col0);
            hash = 79 * hash + Objects.hashCode(this.col1);
            hash = 79 * hash + Objects.hashCode(this.col2);
            hash = 79 * hash + Objects.hashCode(this.col3);
            hash = 79 * hash + Objects.hashCode(this.col4);
            return hash;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == null) {
                return false;
            }
            if (getClass() != obj.getClass()) {
                return false;
            }
            final PackageKey other = (PackageKey) obj;
            // Keys are equal when their joined names are equal; level then matches too, since it
            // counts the same tokens.
            if (!Objects.equals(this.clazz, other.clazz)) {
                return false;
            }
            return true;
        }

        @Override
        public String toString() {
            return clazz;
        }

        @Override
        public int compareTo(PackageKey t) {
            // The level is prefixed so that shorter package names sort first, e.g. "2org.a" comes
            // before "3org.a.b". level never exceeds 5, so one digit suffices.
            return (level + toString()).compareTo(t.level + t.toString());
        }

    }

    /**
     * Crawls class files below modelRoot, then groups the concrete classes by package in a TreeMap
     * ordered by PackageKey. srcDir appears only in the log line; the crawl root is modelRoot.
     */
    void loadmapDomAndFull(File srcDir) {
        System.out.println("load from src mac::" + srcDir);

        File modelRoot = new File("E:\\r_erp");

        crawlClasses(modelRoot);

        // TreeMap keeps packages sorted by PackageKey.compareTo, shorter names first, and equal
        // keys find the same list, so classes of one package share it.
        Map<PackageKey, List<Class>> packageMap = new TreeMap();
        for (Class class1 : mapDomAndFull.values()) {
            // Modifier values are compared exactly: 1025 is Modifier.PUBLIC | Modifier.ABSTRACT,
            // and 16401 is PUBLIC | FINAL plus the class-file enum flag 0x4000, the set a public
            // enum reports. Those classes and interfaces stay out of the package map.
            if (class1.getModifiers() == 1025
                    || class1.isInterface()
                    || class1.getModifiers() == 16401) {

            } else {
                String pkgName = class1.getPackage().getName();
                PackageKey pkgKey = new PackageKey(pkgName);
                if (!packageMap.containsKey(pkgKey)) {
                    packageMap.put(pkgKey, new ArrayList());
                }
                packageMap.get(pkgKey).add(class1);
            }
        }
    }

    // class loader roots
    Set<URL> URLs = new LinkedHashSet<>();

    /**
     * Walks the tree depth first and loads each .class file whose path contains "model";
     * directories are only descended into.
     */
    private void crawlClasses(File projHomeFile) {
        for (File file : projHomeFile.listFiles()) {
            if (file.isDirectory()) {
                System.out.println("  dir: " + file);
                crawlClasses(file);
            } else if (file.isFile()) {
                if (file.toString().contains("model")
                        && file.toString().endsWith(".class")) {
                    System.out.println("classNamex 545 file: " + file);

                    ClassLoader cl = null;
                    try {
                        // The classes root is the path up to and including the first "classes", 7
                        // characters, e.g. "x/target/classes/org/a/model/B.class" gives
                        // "x/target/classes". The root set only grows, and a new URLClassLoader
                        // over every root seen so far is made for each class file.
                        int classesIdx = file.toString().indexOf("classes");
                        String path = file.getPath();
                        String classesRoot = path.substring(0, classesIdx + 7);
                        System.out.println("gggggggggg" + classesRoot);
                        URL url = new File(classesRoot).toURL();
                        URLs.add(url);
                        System.out.println("yyyyyyyyyy" + URLs);
                        URL[] urlArray = new URL[URLs.size()];
                        // If the URL cannot be built, cl stays null and loadClass below throws,
                        // which the next catch prints.
                        cl = new URLClassLoader(URLs.toArray(urlArray));
                    } catch (MalformedURLException ex) {
                    }

                    try {
                        int classesIdx = file.toString().indexOf("classes");
                        String path = file.getPath();
                        // +8 also skips the separator after "classes", and -6 drops ".class". For
                        // example "...\classes\org\a\B.class" gives "org.a.B" once slashes and
                        // backslashes become dots.
                        String classNamex = path.substring(classesIdx + 8, path.length() - 6);
                        // Inner classes keep their $ part, e.g. B$C.class loads org.a.model.B$C,
                        // whose simple name C becomes its key.
                        classNamex = classNamex.replace('\\', '.').replace('/', '.');
                        System.out.println("classNamexclassNamex: " + classNamex);
                        Class class1 = cl.loadClass(classNamex);

                        // Keyed by simple name, so a later class with the same simple name
                        // replaces the earlier entry.
                        mapDomAndFull.put(class1.getSimpleName(), class1);
                    } catch (Exception ex) {
                        System.out.println("MUST CHK not find class 231 mac: " + ex);
                    }
                }
            }
        }
    }

    /**
     * Loads the model classes and generates the requested artifacts.
     */
    public void genAll(File classesDir, FilingMode filingMode, String className, boolean isCtrl, boolean isException, boolean isForm, boolean isIndex, boolean isService, boolean isServiceImpl, boolean isRepo, boolean isRepoImpl, boolean isShow) {
        // Each call crawls again and adds to mapDomAndFull; entries from earlier calls stay.
        loadmapDomAndFull(classesDir);
        System.out.println("all loaded models count:" + mapDomAndFull.size());
        System.out.println("all loaded models: " + mapDomAndFull.keySet());
        // className may be a comma list, "*" for every loaded model, or a single simple name.
        // Names that are not loaded are reported and skipped.
        if (className.contains(",")) {
            // The comma test comes first, so "*,A" is split, "*" is reported as invalid and only A
            // is generated. Spaces around names are trimmed, so "A, B" works.
            for (String name : className.split(",")) {
                name = name.trim();
                if (!mapDomAndFull.containsKey(name)) {
                    System.out.println("invalid model name: " + name);
                } else {
                    genSingle(name, isCtrl, isException, isForm, isIndex, isService, isServiceImpl, isRepo, isRepoImpl, isShow);
                }
            }
        } else if (className.equals("*")) {
            // Models are generated in crawl order, since mapDomAndFull keeps insertion order.
            for (String name : mapDomAndFull.keySet()) {
                genSingle(name, isCtrl, isException, isForm, isIndex, isService, isServiceImpl, isRepo, isRepoImpl, isShow);
            }
        } else if (!mapDomAndFull.containsKey(className)) {
            System.out.println("invalid model name: " + className);
        } else {
            genSingle(className, isCtrl, isException, isForm, isIndex, isService, isServiceImpl, isRepo, isRepoImpl, isShow);
        }
    }

    /**
     * Generates the requested artifacts for one model class.
     *
     * @param name
     * @param isCtrl
     * @param isException
     * @param isForm
     * @param isIndex
     * @param isService
     * @param isServiceImpl
     * @param isRepo
     * @param isRepoImpl
     * @param isShow
     */
    void genSingle(String name, boolean isCtrl, boolean isException, boolean isForm, boolean isIndex, boolean isService, boolean isServiceImpl, boolean isRepo, boolean isRepoImpl, boolean isShow) {
        Class class1 = mapDomAndFull.get(name);
        // Embeddables, @MacCareless classes, abstract classes, interfaces and enums are reported
        // and skipped; the modifier values mean the same as in loadmapDomAndFull.
        if (class1.isAnnotationPresent(Embeddable.class)
                || class1.isAnnotationPresent(MacCareless.class)
                || class1.getModifiers() == 1025
                || class1.isInterface()
                || class1.getModifiers() == 16401) {
            System.out.println("oith reporting >>> not gen...Abstract class/Interface/enum/Embeddable/MacCareless annoted: "
                    + class1.getSimpleName());
        } else if (!Modifier.toString(class1.getModifiers()).equals("public")) {
            // The modifier text must be exactly "public", so a public final class, whose text is
            // "public final", is also skipped here.
            System.out.println("oith reporting >>> not gen...Non public class "
                    + class1.getSimpleName());
            return;
        } else {
            // Each artifact calls getJavaCode anew, which also rewrites the detail fragment files
            // of mapped one-to-many fields, so those files are written once per requested
            // artifact. A template missing from MAP_TEMPLATE makes getJavaCode fail and end the
            // process.
            if (isIndex) {
                String template = MAP_TEMPLATE.get("tmplt-vu-index.oitht");
                genView(name, template, "index.html");
            }
            if (isForm) {
                String template = MAP_TEMPLATE.get("tmplt-vu-form.oitht");
                genView(name, template, "form.html");
            }
            if (isShow) {
                String template = MAP_TEMPLATE.get("tmplt-vu-show.oitht");
                genView(name, template, "show.html");
            }
            if (isCtrl) {
                String template = MAP_TEMPLATE.get("tmplt-controller.oitht");
                genSource(name, template, "controller", "Controller.java");
            }
            if (isException) {
                String template = MAP_TEMPLATE.get("tmplt-exception.oitht");
                genSource(name, template, "exception", "NotFoundException.java");
            }
            if (isService) {
                String template = MAP_TEMPLATE.get("tmplt-service.oitht");
                genSource(name, template, "service", "Service.java");
            }
            // Service interface and implementation both go to the service folder, told apart by
            // their suffix.
            if (isServiceImpl) {
                String template = MAP_TEMPLATE.get("tmplt-serviceimpl.oitht");
                genSource(name, template, "service", "ServiceImpl.java");
            }
            if (isRepo) {
                String template = MAP_TEMPLATE.get("tmplt-repositories.oitht");
                genSource(name, template, "repositories", "Repository.java");
            }
        }
    }

    /**
     * Writes a generated view of the model class.
     *
     * @param name
     * @param text
     * @param outpath
     */
    private void genView(String name, String text, String outpath) {
        Class class1 = mapDomAndFull.get(name);
        String javCode = getJavaCode(text, class1);
        if (javCode != null) {
            try {
                // The view folder is named by Util.getVarCap of the simple class name and created
                // with parents when missing.
                File viewDir = new File(projHomeFile + "/src/main/webapp/views/" + Util.getVarCap(class1.getSimpleName()));
                if (!viewDir.exists()) {
                    viewDir.mkdirs();
                }
                Util.fileWrite(viewDir + "/" + outpath, javCode);
            } catch (Exception e) {
                // errors are ignored
            }
        }
    }

    /**
     * Writes a generated java source of the model class.
     *
     * @param name
     * @param text
     * @param outpath
     * @param suffix
     */
    private void genSource(String name, String text, String outpath, String suffix) {
        Class class1 = mapDomAndFull.get(name);
        String javCode = getJavaCode(text, class1);
        if (javCode != null) {
            // Java output goes to <root package path>/<outpath>/<ClassName><suffix>, e.g.
            // service/PartyServiceImpl.java.
            Util.fileWrite(projHomeFile + "/src/main/java/"
                    + mapComTerm.get("OITH_ROOT_PKG_PATH")
                    + "/" + outpath + "/" + class1.getSimpleName() + suffix, javCode);
        }
    }

    public Collection<String> getDoms() {
        // Returns the live key view, so it reflects later crawls, and removing a name from it
        // removes the model from the map.
        return mapDomAndFull.keySet();
    }

    void recEmbed(String parentName, Field field, List<DualFieldAndAttr> attrs, Map<DualFieldAndAttr, String> parentNames) {
        boolean isAnEmbedded = field.isAnnotationPresent(Embedded.class);
        if (isAnEmbedded) {
            System.out.println("oith reporting >>> embaded obj need furnish: on " + parentName + " with " + field + " " + field.getDeclaringClass());
            // getDeclaredFields gives only the embedded type's own fields, not inherited ones.
            // Example: @Embedded address of a type with street and city yields entries street and
            // city, both with path "address".
            for (Field field1 : field.getType().getDeclaredFields()) {
                boolean isAnEmbeddedx = field1.isAnnotationPresent(Embedded.class);
                // A nested embedded field is expanded with this owner's name as parent and is also
                // added itself below; getJavaCode drops that entry when its type is @Embeddable.
                if (isAnEmbeddedx) {
                    recEmbed(field.getName(), field1, attrs, parentNames);
                }
                DualFieldAndAttr dualFieldAndAttr = new DualFieldAndAttr(field1,
                        field.getName(),
                        ("get" + Util.getInitCap(field.getName()) + "()."),
                        field1.getName(), field1.getName());
                attrs.add(dualFieldAndAttr);
                if (parentName == null) {
                    parentNames.put(dualFieldAndAttr, field.getName());
                } else {
                    parentNames.put(dualFieldAndAttr, parentName + "." + field.getName());
                }
            }
        } else {
            DualFieldAndAttr dualFieldAndAttr = new DualFieldAndAttr(field,
                    null,
                    "",
                    field.getName(), field.getName());
            attrs.add(dualFieldAndAttr);
        }
    }

    boolean isMandatoryField(Field field) {
        boolean isAnBasic = field.isAnnotationPresent(Basic.class);
        boolean isAnColumn = field.isAnnotationPresent(Column.class);
        boolean isAnNotEmpty = field.isAnnotationPresent(NotEmpty.class);
        boolean isAnNotNull = field.isAnnotationPresent(NotNull.class);
        boolean isAnJoinColumn = field.isAnnotationPresent(JoinColumn.class);
        boolean isAnManyToOne = field.isAnnotationPresent(ManyToOne.class);
        boolean isAnOneToOne = field.isAnnotationPresent(OneToOne.class);
        boolean isMandatory = false;
        if (isAnNotNull) {
            isMandatory = true;
        } else if (isAnNotEmpty) {
            isMandatory = true;
        } else if (isAnColumn && !field.getAnnotation(Column.class).nullable()) {
            isMandatory = true;
        } else if (isAnBasic && !field.getAnnotation(Basic.class).optional()) {
            isMandatory = true;
        } else if (isAnJoinColumn && !field.getAnnotation(JoinColumn.class).nullable()) {
            isMandatory = true;
        } else if (isAnManyToOne && !field.getAnnotation(ManyToOne.class).optional()) {
            isMandatory = true;
        } else if (isAnOneToOne && !field.getAnnotation(OneToOne.class).optional()) {
            isMandatory = true;
        }
        return isMandatory;
    }

    // fills all template placeholders for the given model class
    private String getJavaCode(String textTemp, Class class1) {
        // Any exception in the whole build, such as a null template, prints the trace and ends the
        // process with status 0.
        try {
            String text = textTemp;
            String className = class1.getSimpleName();
            String classVarName = Util.getVarCap(className);
            // Class-level markers go first. None of the markers this class replaces contains the
            // text MAC_DOM, so replacing it before MAC_INST_DOM leaves the longer markers intact.
            text = text.replaceAll("MAC_DOM", className);
            text = text.replaceAll("MAC_INST_DOM", classVarName);
            text = text.replaceAll("MAC_DISPLAY_DOM", Util.getShowCap(className));
            text = text.replaceAll("MAC_INST_SHOW_DOM", Util.getShowCap(classVarName));
            text = text.replaceAll("OITH_ROOT_PACKAGE", mapComTerm.get("OITH_ROOT_PACKAGE"));
            text = text.replaceAll("MAC_FULL_PATH_DOM", class1.getCanonicalName());
            // MAC_MTH_GET_CODE becomes getCode or getId, chosen by getCommonShowCol.
            text = text.replaceAll("MAC_MTH_GET_CODE", getCommonShowCol(class1));

            Map<String, String> hssCodable = getMapAllCodableCode(class1);

            // For a @MacCodable model the five snippets from getMapAllCodableCode go in; otherwise
            // their markers are removed.
            if (hssCodable != null) {
                text = text.replaceAll("MAC_CTRL_IMPL_CODABLE", hssCodable.get("MAC_CTRL_IMPL_CODABLE"));
                text = text.replaceAll("MAC_REP_IMPL_CODABLE", hssCodable.get("MAC_REP_IMPL_CODABLE"));
                text = text.replaceAll("MAC_SERVICE_IMPL", hssCodable.get("MAC_SERVICE_IMPL"));
                text = text.replaceAll("MAC_REPO_EXTENDS", hssCodable.get("MAC_REPO_EXTENDS"));
                text = text.replaceAll("MAC_SERVICE_EXTENDS", hssCodable.get("MAC_SERVICE_EXTENDS"));
            } else {
                text = text.replaceAll("MAC_CTRL_IMPL_CODABLE", "");
                text = text.replaceAll("MAC_REP_IMPL_CODABLE", "");
                text = text.replaceAll("MAC_SERVICE_IMPL", "");
                text = text.replaceAll("MAC_REPO_EXTENDS", "");
                text = text.replaceAll("MAC_SERVICE_EXTENDS", "");
            }
            List<Field> allFields = Util.getAllFields(class1);
            // Each local below collects the text for the marker whose name it carries without the
            // trailing ss or xx, and all are inserted after the field loop.
            String MAC_VU_LIST_COL_HEAD_TDSss = "";
            String MAC_VU_LIST_COL_VAL_TDSss = "";
            String MAC_VU_SHOW_IFSss = "";
            String MAC_VU_SHOW_DETSss = "";
            String MAC_VU_FORM_DETSss = "";
            String MAC_VU_FORM_TRSss = "";
            String MAC_VU_FORM_CODABLE_JSSss = "";
            String MAC_VU_FORM_IF_FILE_UPLOADss = "";
            // Ensures one JavaScript lookup function per codable type, even when several fields
            // share that type.
            Set<String> codableJsAdded = new HashSet();
            String MAC_HIB_INIT_OBJ_GET_LAZYSxx = "";
            String MAC_SERVICE_COPY_DETAILS_IMPLxx = "";
            String MAC_SERVICE_NON_SILENT_PROPERTIES_COPYxx = "";
            String MAC_REQUIRED_PACKAGES_SERVICExx = "";
            String MAC_CTRL_LIST_LOOKUP_SERVICESxx = "";
            String MAC_CTRL_LIST_LOOKUP_USAGESxx = "";
            String MAC_CTRL_CODABLE_USAGESss = "";
            // Session attribute names, kept in first-seen order, for the generated
            // @SessionAttributes.
            Set MAC_CTRL_LIST_SA_LOOKUP_USAGES = new LinkedHashSet();
            String MAC_CTRL_MULTIPART_FILE_HANDLExx = "";
            String MAC_CTRL_SILENT_SAVESxx = "";
            String MAC_CTRL_SILENT_UPDATESxx = "";
            String MAC_SERVICE_SILENT_UPDATESxx = "";
            String MAC_SERVICE_SILENT_COPYSxx = "";
            String MAC_CTRL_SILENT_COPYSxx = "";
            String MAC_CTRL_MULTIPART_FILE_PARAMxx = "";
            String MAC_CTRL_MULTIPART_FILE_ARGxx = "";
            // A HashSet, so repeated columns collapse and their concatenation order in the search
            // clause is not fixed.
            Set<String> MAC_SEARCHABLE_MDOT_COLSxx = new HashSet<>();
            String MAC_CTRL_IMPORT_SERVICESxx = "";
            // Stays "id" when no field carries @Id; with several, the last one wins.
            String MAC_ID_COLxx = "id";
            // Reset per call so service declarations from another model or artifact do not
            // suppress this file's own.
            serviceVarNames = new HashSet();
            // Built from the flattened fields: an @Embedded field contributes one entry per
            // declared field of its type. parentNames maps only those nested entries to their owning path.
            List<DualFieldAndAttr> attrs = new LinkedList();
            Map<DualFieldAndAttr, String> parentNames = new LinkedHashMap();
            for (Field field : allFields) {
                recEmbed(null, field, attrs, parentNames);
            }

            for (DualFieldAndAttr fieldx : attrs) {
                final Field field = fieldx.field;
                final Class fieldClass = field.getType();
                if (fieldClass == null) {
                    continue;
                }
                final String fieldClassSimpleName = fieldClass.getSimpleName();
                String fieldName = field.getName();
                boolean isAnEmbeddable = fieldClass.isAnnotationPresent(Embeddable.class);
                boolean isAnTransient = field.isAnnotationPresent(Transient.class);
                boolean isAnVersion = field.isAnnotationPresent(Version.class);
                boolean isAnMacCareless = field.isAnnotationPresent(MacCareless.class);
                // Skipped entries get nothing: no column, no input, no copy line. An @Embedded
                // field itself never reaches here, only its parts; a nested embedded part does and
                // is dropped when its type is @Embeddable.
                if (isAnEmbeddable
                        || isAnTransient
                        || isAnVersion
                        || isAnMacCareless
                        || fieldName.equalsIgnoreCase("serialVersionUID")) {
                    // skipped
                } else {
                    boolean isAnId = field.isAnnotationPresent(Id.class);
                    boolean isAnOneToMany = field.isAnnotationPresent(OneToMany.class);
                    boolean isAnManyToMany = field.isAnnotationPresent(ManyToMany.class);
                    boolean isAnManyToOne = field.isAnnotationPresent(ManyToOne.class);
                    boolean isMacSilent = field.isAnnotationPresent(MacSilent.class);
                    boolean isAnOneToOne = field.isAnnotationPresent(OneToOne.class);
                    boolean isElementCollection = field.isAnnotationPresent(ElementCollection.class);
                    boolean isAnMacMasterDetail = field.isAnnotationPresent(MacMasterDetail.class);
                    String mappedBy = "";
                    String fieldNameVar = fieldName;
                    // Nested parts use the dotted path as fieldName, e.g. "address.street", and
                    // htmlVar gives "address_street" for ids, model attribute names and Java
                    // variables, where a dot cannot stand.
                    if (parentNames.containsKey(fieldx)) {
                        String prefix = parentNames.get(fieldx);
                        fieldName = prefix + "." + fieldName;
                        fieldNameVar = htmlVar(fieldName);
                    }
                    if (isAnId) {
                        MAC_ID_COLxx = field.getName();
                    }
                    // One Hibernate.initialize line per LAZY relation on the root object. JPA
                    // defaults matter: @OneToMany, @ManyToMany and @ElementCollection are LAZY
                    // unless set otherwise, @ManyToOne and @OneToOne EAGER, so only an explicit
                    // fetch = LAZY adds a line for those two.
                    if (isAnManyToOne) {
                        ManyToOne anno = field.getAnnotation(ManyToOne.class);
                        if (anno.fetch() == FetchType.LAZY) {
                            MAC_HIB_INIT_OBJ_GET_LAZYSxx = MAC_HIB_INIT_OBJ_GET_LAZYSxx
                                    + "\t\t\tHibernate.initialize(" + classVarName
                                    + ".get" + Util.getInitCap(field.getName()) + "());\n";
                        }
                    } else if (isAnOneToMany) {
                        OneToMany anno = field.getAnnotation(OneToMany.class);
                        // An empty mappedBy, the JPA default, marks the owning side; below it
                        // decides between a lookup list and a master-detail block.
                        mappedBy = anno.mappedBy();
                        if (anno.fetch() == FetchType.LAZY) {
                            MAC_HIB_INIT_OBJ_GET_LAZYSxx = MAC_HIB_INIT_OBJ_GET_LAZYSxx
                                    + "\t\t\tHibernate.initialize(" + classVarName
                                    + ".get" + Util.getInitCap(field.getName()) + "());\n";
                        }
                    } else if (isAnOneToOne) {
                        OneToOne anno = field.getAnnotation(OneToOne.class);
                        mappedBy = anno.mappedBy();
                        if (anno.fetch() == FetchType.LAZY) {
                            MAC_HIB_INIT_OBJ_GET_LAZYSxx = MAC_HIB_INIT_OBJ_GET_LAZYSxx
                                    + "\t\t\tHibernate.initialize(" + classVarName
                                    + ".get" + Util.getInitCap(field.getName()) + "());\n";
                        }
                    } else if (isAnManyToMany) {
                        ManyToMany anno = field.getAnnotation(ManyToMany.class);
                        mappedBy = anno.mappedBy();
                        if (anno.fetch() == FetchType.LAZY) {
                            MAC_HIB_INIT_OBJ_GET_LAZYSxx = MAC_HIB_INIT_OBJ_GET_LAZYSxx
                                    + "\t\t\tHibernate.initialize(" + classVarName
                                    + ".get" + Util.getInitCap(field.getName()) + "());\n";
                        }
                    } else if (isElementCollection) {
                        ElementCollection anno = field.getAnnotation(ElementCollection.class);
                        if (anno.fetch() == FetchType.LAZY) {
                            MAC_HIB_INIT_OBJ_GET_LAZYSxx = MAC_HIB_INIT_OBJ_GET_LAZYSxx
                                    + "\t\t\tHibernate.initialize(" + classVarName
                                    + ".get" + Util.getInitCap(field.getName()) + "());\n";
                        }
                    }

                    // lookup services and session attributes for related entities
                    if (isAnManyToOne
                            || isAnOneToOne
                            || isAnManyToMany
                            || isAnOneToMany && mappedBy.isEmpty()) {
                        // Reached for @ManyToOne, @OneToOne and @ManyToMany always, and for
                        // @OneToMany only on the owning side, since && binds tighter than || in
                        // the condition. The target is resolved by simple name, so one outside the
                        // crawled classes gives null and no service, lookup or codable code.
                        Class elemClass = getRelationTypeClass(field);
                        if (elemClass != null) {
                            // Abstract, interface and enum targets get no service, with the same
                            // exact modifier values as elsewhere.
                            boolean isAbst = (elemClass.getModifiers() == 1025
                                    || elemClass.isInterface()
                                    || elemClass.getModifiers() == 16401);
                            if (!isAbst) {
                                String elemSimpleName = elemClass.getSimpleName();
                                String elemVar = Util.getVarCap(elemSimpleName);
                                // The service import, model import and @Autowired field are
                                // emitted once per target type, and never for the class's own
                                // type.
                                if (!serviceVarNames.contains(elemVar) && !class1.equals(elemClass)) {
                                MAC_CTRL_IMPORT_SERVICESxx = MAC_CTRL_IMPORT_SERVICESxx
                                        + "import " + mapComTerm.get("OITH_ROOT_PACKAGE") + ".service." + elemClass.getSimpleName() + "Service;\n";
                                MAC_CTRL_IMPORT_SERVICESxx = MAC_CTRL_IMPORT_SERVICESxx
                                        + "import " + elemClass.getCanonicalName() + ";\n";
                                MAC_CTRL_LIST_LOOKUP_SERVICESxx = MAC_CTRL_LIST_LOOKUP_SERVICESxx
                                        + "\t@Autowired\n"
                                        + "\tprivate " + elemSimpleName + "Service " + elemVar + "Service;\n";
                                serviceVarNames.add(elemVar);
                                }
                                // A codable target is not offered as a list: the generated
                                // controller replaces the submitted object with the one its
                                // service finds by code, or sets null when the lookup throws. A
                                // silent codable field gets no such line.
                                if (field.getType().isAnnotationPresent(MacCodable.class)) {
                                    if (isMacSilent) {
                                        // silent codable fields are not looked up
                                    } else {
                                        MacCodable macCodable = field.getType().getAnnotation(MacCodable.class);
                                        // The finder is findBy plus Util.getInitCap of the
                                        // annotation's code, the same method getMapAllCodableCode
                                        // adds to the target's service and repository.
                                        String codeName = macCodable.code();
                                        codeName = Util.getInitCap(codeName);
                                        // nested (embedded) field
                                        if (fieldName.contains(".")) {
                                            // For a nested path, head and tail are the first two
                                            // segments; the lookup reads and sets tail on the
                                            // object returned by head's getter.
                                            String[] parts = fieldName.split("\\.");
                                            String head = parts[0];
                                            String tail = parts[1];
                                            MAC_CTRL_CODABLE_USAGESss = MAC_CTRL_CODABLE_USAGESss
                                                    + "\t\ttry {\n\t\t\tcurrObject.get" + Util.getInitCap(head) + "().set" + Util.getInitCap(tail) + "("
                                                    + elemVar + "Service.findBy" + codeName + "(currObject.get" + Util.getInitCap(head)
                                                    + "().get" + Util.getInitCap(tail) + "()"
                                                    + ".get" + codeName + "()));\n"
                                                    + "\t\t} catch (Exception e) {\n"
                                                    + "currObject.get" + Util.getInitCap(head) + "().set" + Util.getInitCap(tail) + "(null);"
                                                    + "\n\t\t}\n";
                                        } else {
                                            MAC_CTRL_CODABLE_USAGESss = MAC_CTRL_CODABLE_USAGESss
                                                    + "\t\ttry {\n\t\t\tcurrObject.set" + Util.getInitCap(fieldName) + "("
                                                    + elemVar + "Service.findBy" + codeName + "(currObject.get" + Util.getInitCap(fieldName)
                                                    + "().get" + codeName + "()));\n"
                                                    + "\t\t} catch (Exception e) {\n"
                                                    + "\t\t\tcurrObject.set" + Util.getInitCap(fieldName) + "(null);"
                                                    + "\n\t\t}\n";
                                        }
                                    }
                                } else {
                                    // Many-to-many: a @ModelAttribute named by fieldNameVar offers
                                    // all targets through findAll, and fieldName joins the session
                                    // attributes.
                                    if (isAnManyToMany) {
                                        MAC_CTRL_LIST_SA_LOOKUP_USAGES.add(fieldName + "");
                                        MAC_CTRL_LIST_LOOKUP_USAGESxx = MAC_CTRL_LIST_LOOKUP_USAGESxx
                                                + "\t@ModelAttribute(\"" + fieldNameVar + "\")\n"
                                                + "\tpublic Iterable<" + Util.getInitCap(elemVar) + "> " + fieldNameVar + "() {\n"
                                                + "\t\treturn " + elemVar + "Service.findAll();\n"
                                                + "\t}\n";
                                    } else if (isAnOneToMany && mappedBy.isEmpty()) {
                                        // Owned one-to-many: the controller re-fetches each
                                        // submitted element by id and replaces the collection, or
                                        // sets it to null when any lookup throws; the form also
                                        // gets a list of all targets.
                                        MAC_CTRL_CODABLE_USAGESss = MAC_CTRL_CODABLE_USAGESss
                                                + "\t\t\ttry {\n"
                                                + "\t\t\t\tSet<" + Util.getInitCap(elemVar) + "> kk = new LinkedHashSet();\n"
                                                + "\t\t\t\tfor (" + Util.getInitCap(elemVar) + " object : currObject.get" + Util.getInitCap(fieldx.optFN) + "()) {\n"
                                                + "\t\t\t\t\tkk.add(" + elemVar + "Service.findById(object.getId()));\n"
                                                + "\t\t\t\t}\n"
                                                + "\t\t\t\tcurrObject.set" + Util.getInitCap(fieldx.optFN) + "(kk);\n"
                                                + "\t\t\t} catch (Exception exp) {\n"
                                                + "\t\t\t\tcurrObject." + fieldx.getter + "set" + Util.getInitCap(fieldx.optFN) + "(null);\n"
                                                + "\t\t\t}\n";
                                        MAC_CTRL_LIST_SA_LOOKUP_USAGES.add(fieldName + "");
                                        MAC_CTRL_LIST_LOOKUP_USAGESxx = MAC_CTRL_LIST_LOOKUP_USAGESxx
                                                + "\t@ModelAttribute(\"" + fieldNameVar + "\")\n"
                                                + "\tpublic Iterable<" + Util.getInitCap(elemVar) + "> " + fieldNameVar + "() {\n"
                                                + "\t\treturn " + elemVar + "Service.findAll();\n"
                                                + "\t}\n";

                                    } else {
                                        // Single-valued relations name their attribute with an
                                        // extra "s", e.g. field country offers "countrys", and
                                        // that name joins the session attributes.
                                        MAC_CTRL_LIST_SA_LOOKUP_USAGES.add(fieldName + "s");
                                        MAC_CTRL_LIST_LOOKUP_USAGESxx = MAC_CTRL_LIST_LOOKUP_USAGESxx
                                                + "\t@ModelAttribute(\"" + fieldNameVar + "s\")\n"
                                                + "\tpublic Iterable<" + Util.getInitCap(elemVar) + "> " + fieldNameVar + "s() {\n"
                                                + "\t\treturn " + elemVar + "Service.findAll();\n"
                                                + "\t}\n";

                                    }
                                }

                            }
                        }
                    }

                    // mapped one-to-many details get their own show and form fragments
                    if (isAnOneToMany && !mappedBy.isEmpty()) {
                        // Mapped one-to-many fields become detail blocks: the show and form pages
                        // include fragments from three extra files, e.g. field items writes
                        // show-items.html, form-items.html and form-item.html, the last with its
                        // final character dropped. They get no list column, show row or form input
                        // of their own.
                        MAC_VU_SHOW_DETSss = MAC_VU_SHOW_DETSss
                                + "\t\t\t\t\t<div th:replace=\"" + classVarName + "/show-" + fieldName + " :: " + fieldName + "\"></div>\n";
                        doMakeShowDetFile(class1, field);
                        MAC_VU_FORM_DETSss = MAC_VU_FORM_DETSss
                                + "\t\t\t\t\t\t\t<div th:replace=\"" + classVarName + "/form-" + fieldName + " :: " + fieldName + "\"></div>\n";
                        doMakeFormDetFile(class1, field);
                        doMakeFormDetsFile(class1, field);
                        // simple service detail copy
                        MAC_SERVICE_COPY_DETAILS_IMPLxx = MAC_SERVICE_COPY_DETAILS_IMPLxx + COPY_DETAIL_TEMPLATE;

                        // The template was just appended and the markers are replaced across the
                        // whole accumulated text; earlier copies are already filled, so only the
                        // new copy changes. A dotted mappedBy, e.g. "header.order", uses its last
                        // segment for the back-reference setter and keeps the copied id, while a
                        // plain one resets the copy's id to null.
                        if (mappedBy.contains(".")) {
                            int dotIdx = mappedBy.lastIndexOf(".");
                            String mappedByField = mappedBy.substring(dotIdx + 1);
                            MAC_SERVICE_COPY_DETAILS_IMPLxx = MAC_SERVICE_COPY_DETAILS_IMPLxx.replaceAll("MAC_INIT_MAPPED_BY", Util.getInitCap(mappedByField));
                            MAC_SERVICE_COPY_DETAILS_IMPLxx = MAC_SERVICE_COPY_DETAILS_IMPLxx.replaceAll("det_setId_null", "");
                        } else {
                            MAC_SERVICE_COPY_DETAILS_IMPLxx = MAC_SERVICE_COPY_DETAILS_IMPLxx.replaceAll("det_setId_null", "\t\t\tdet.setId(null);\n");
                            MAC_SERVICE_COPY_DETAILS_IMPLxx = MAC_SERVICE_COPY_DETAILS_IMPLxx.replaceAll("MAC_INIT_MAPPED_BY", Util.getInitCap(mappedBy));
                        }
                        MAC_SERVICE_COPY_DETAILS_IMPLxx = MAC_SERVICE_COPY_DETAILS_IMPLxx.replaceAll("MAC_INST_DOM", classVarName);
                        // Element type of the collection; its import joins the service imports and
                        // its simple name fills MAC_DETAIL_DOM.
                        Class elemClass = getListsTypeClass(field);

                        if (elemClass != null) {
                            String elemSimpleName = elemClass.getSimpleName();
                            MAC_REQUIRED_PACKAGES_SERVICExx = MAC_REQUIRED_PACKAGES_SERVICExx + "import " + elemClass.getCanonicalName() + ";\n";
                            MAC_SERVICE_COPY_DETAILS_IMPLxx = MAC_SERVICE_COPY_DETAILS_IMPLxx.replaceAll("MAC_DETAIL_DOM", elemSimpleName);
                        }
                        String typeName = field.getGenericType().toString();
                        // getGenericType().toString() gives text like "java.util.Set<org.a.Item>",
                        // so a Set gets a LinkedHashSet and any other collection an ArrayList when
                        // the copy loop must create one.
                        if (typeName.startsWith("java.util.Set")) {
                            MAC_SERVICE_COPY_DETAILS_IMPLxx = MAC_SERVICE_COPY_DETAILS_IMPLxx.replaceAll("MAC_DET_COLLECTION_TYPE", "java.util.LinkedHashSet");
                        } else {
                            MAC_SERVICE_COPY_DETAILS_IMPLxx = MAC_SERVICE_COPY_DETAILS_IMPLxx.replaceAll("MAC_DET_COLLECTION_TYPE", "java.util.ArrayList");
                        }
                        // The collection's name, through Util.getInitCap, forms the getter and
                        // setter used in the copy loop.
                        MAC_SERVICE_COPY_DETAILS_IMPLxx = MAC_SERVICE_COPY_DETAILS_IMPLxx.replaceAll("MAC_ATTR_DETAILS", Util.getInitCap(fieldName));
                    }
                    // List column and show row only for non-id fields on the owning side; the same
                    // helper builds both, and the header reads the message <var>.<field>.label.
                    if (!isAnId && mappedBy.isEmpty()) {
                        String listCell = fieldShowAndList(fieldNameVar, fieldClassSimpleName, field, className, fieldName, true);
                        String showCell = fieldShowAndList(fieldNameVar, fieldClassSimpleName, field, className, fieldName, false);
                        if (listCell != null) {
                            MAC_VU_LIST_COL_HEAD_TDSss = MAC_VU_LIST_COL_HEAD_TDSss
                                    + "\t\t\t\t\t\t<th th:text=\"#{" + Util.getVarCap(className) + "." + fieldName + ".label}\">" + fieldName + "</th>\n";
                            MAC_VU_LIST_COL_VAL_TDSss = MAC_VU_LIST_COL_VAL_TDSss
                                    + "\t\t\t\t\t\t\t" + listCell + "\n";
                        }
                        if (showCell != null) {
                            MAC_VU_SHOW_IFSss = MAC_VU_SHOW_IFSss
                                    + showCell;
                        }
                    }
                    // mandatory marker

                    boolean isMandatory = isMandatoryField(field);
                    String requiredIndicatorx = "";
                    String requiredTrue = "";
                    // Mandatory fields get class='required' on their label and REQUIRED_TRUE
                    // inside the input.
                    if (isMandatory) {
                        requiredIndicatorx = "class=\'required\' ";
                        requiredTrue = REQUIRED_TRUE;
                    }
                    String formColonInput;
                    // Dispatch on the simple type name. Primitives such as int or boolean match no
                    // case and go to default, where they end with no form input.
                    switch (fieldClassSimpleName) {
                        case "String":
                            try {
                                // Searchable strings are collected as m.<field> for the
                                // repository's search clause.
                                if (field.isAnnotationPresent(MacSearchable.class)) {
                                    MAC_SEARCHABLE_MDOT_COLSxx.add("m." + fieldName);
                                }
                            } catch (Exception ex) {
                            }
                            formColonInput = formString(fieldName, class1, requiredTrue, field);
                            try {
                                if (field.isAnnotationPresent(MacFile.class)) {
                                    // A file field switches the form to multipart and adds the
                                    // request parameter and argument to the generated controller
                                    // method.
                                    MAC_VU_FORM_IF_FILE_UPLOADss = "enctype=\'multipart/form-data\'";
                                    MAC_CTRL_MULTIPART_FILE_PARAMxx = ", MultipartHttpServletRequest request";
                                    MAC_CTRL_MULTIPART_FILE_ARGxx = ", request";
                                    MacFile macFile = field.getAnnotation(MacFile.class);
                                    // The generated handler result is stored in the field only
                                    // when it is non-null and non-empty, through the owner getter
                                    // for nested parts.
                                    MAC_CTRL_MULTIPART_FILE_HANDLExx
                                            = MAC_CTRL_MULTIPART_FILE_HANDLExx
                                            + "\t\tString " + fieldNameVar + "=multipartFileHandler(request, \"" + fieldNameVar + "\");\n"
                                            + "\t\tif (" + fieldNameVar + " != null && !" + fieldNameVar + ".isEmpty()) {\n"
                                            + "\t\t\tcurrObject." + fieldx.getter + "set" + Util.getInitCap(fieldx.optFN) + "(" + fieldNameVar + ");\n"
                                            + "\t\t}\n";
                                    // The input shows a link to the stored file, a hidden field
                                    // bound to the stored name and a file input named <var>OBJ.
                                    formColonInput
                                            = "<c:url var=\'" + fieldNameVar + "\' value=\'/" + Util.getVarCap(className) + "/getFile/\\${" + Util.getVarCap(className) + "." + fieldName + "}\'/>\n"
                                            + "\t\t\t\t<a target=\'_blank\' href='\\${" + fieldNameVar + "}\'>\\${" + Util.getVarCap(className) + "." + fieldName + "}</a>\n"
                                            + "\t\t\t\t<input type=\"hidden\" th:field=\"*{" + fieldName + "}\"/>\n"
                                            + "\t\t\t\t<input id=\'" + fieldNameVar + "OBJ\' name=\'" + fieldNameVar + "OBJ\' type=\'file\'/>\n"
                                            + "\t\t\t";
                                    System.out.println("oith reporting >>> @MacFile: " + field + " spec: " + macFile);
                                }
                            } catch (Exception e) {
                            }
                            try {
                                if (field.isAnnotationPresent(MacImagable.class)) {
                                    // Same setup for images, with the image handler and an
                                    // image-only file input; checked after @MacFile, it wins when
                                    // both are present.
                                    MAC_VU_FORM_IF_FILE_UPLOADss = "enctype=\'multipart/form-data\'";
                                    MAC_CTRL_MULTIPART_FILE_PARAMxx = ", MultipartHttpServletRequest request";
                                    MAC_CTRL_MULTIPART_FILE_ARGxx = ", request";
                                    MacImagable imagable = field.getAnnotation(MacImagable.class);
                                    MAC_CTRL_MULTIPART_FILE_HANDLExx
                                            = MAC_CTRL_MULTIPART_FILE_HANDLExx
                                            + "\t\tString " + fieldNameVar + "=multipartImageFileHandler(request, \"" + fieldNameVar + "\");\n"
                                            + "\t\tif (" + fieldNameVar + " != null && !" + fieldNameVar + ".isEmpty()) {\n"
                                            + "\t\t\tcurrObject." + fieldx.getter + "set" + Util.getInitCap(fieldx.optFN) + "(" + fieldNameVar + ");\n"
                                            + "\t\t}\n";
                                    formColonInput = "\t\t\t\t<c:url var=\'" + fieldNameVar + "\' value=\'/" + Util.getVarCap(className) + "/getPhotoMedium/\\${" + Util.getVarCap(className) + "." + fieldName + "}\'/>\n"
                                            + "\t\t\t\t<img alt=\'\\${" + Util.getVarCap(className) + "." + fieldName + "}\' src='\\${" + fieldNameVar + "}\'/>\n"
                                            + "\t\t\t\t<input type=\"hidden\" th:field=\"*{" + fieldName + "}\"/>\n"
                                            + "\t\t\t\t<input id=\'" + fieldNameVar + "OBJ\' name=\'" + fieldNameVar + "OBJ\' type=\'file\' accept=\'image/*\'/>";
                                    System.out.println("oith reporting >>> @MacImagable: " + field + " spec: " + imagable);
                                }
                            } catch (Exception e) {
                            }
                            break;
                        case "LocalDate":
                            formColonInput = "\t\t\t<div class=\'input-group\'>\n";
                            formColonInput = formColonInput + "\t\t\t\t<div class='input-group-addon'><i class='fa fa-calendar'></i></div>\n";
                            Temporal temporal = field.getAnnotation(Temporal.class);
                            // TIME fields get a time input whose placeholder, size and maxlength
                            // come from the @DateTimeFormat pattern or DEF_TIME_FORMAT; every
                            // other date gets a date input.
                            if (temporal != null && temporal.value() == TemporalType.TIME) {
                                DateTimeFormat dateFormat = field.getAnnotation(DateTimeFormat.class);
                                String datForm;
                                if (dateFormat != null) {
                                    datForm = dateFormat.pattern();
                                } else {
                                    datForm = DEF_TIME_FORMAT;
                                }
                                formColonInput = formColonInput + "\t\t\t\t<input class='form-control dtp-time' th:field=\"*{" + fieldName + "}\" " + requiredTrue + " placeholder='" + datForm + "' type='time' size='" + datForm.length() + "' maxlength='" + datForm.length() + "' />\n";
                            } else {
                                formColonInput = formColonInput + "\t\t\t\t<input class='form-control dtp-date' th:field=\"*{" + fieldName + "}\" " + requiredTrue + " />\n";
                            }
                            formColonInput = formColonInput + "\t\t\t </div>";
                            break;
                        case "Boolean":
                            // The checkbox carries its own label, so the label wrapper added below
                            // is skipped for Boolean.
                            formColonInput = "<input type=\"checkbox\" id=\"" + fieldName + "\"\n"
                                    + "                                       th:field=\"*{" + fieldName + "}\"/>\n"
                                    + "                                <label for=\"" + fieldName + "\"\n"
                                    + "                                       th:text=\"#{" + classVarName + "." + fieldName + ".label}\">" + fieldName + "</label>\n";
                            break;
                        case "Long":
                        case "Integer":
                        case "Double":
                        case "BigInteger":
                        case "BigDecimal":
                        case "Short":
                        case "Byte":
                        case "Float":
                            // The simple type name is passed where formNumber names the parameter
                            // fieldClassSimpleName. Inside formNumber the th:field is the prefix,
                            // empty here, and the field's own name.
                            formColonInput = "\t\t\t" + formNumber("", fieldClassSimpleName, field);
                            break;
                        default:
                            boolean isAnEnumerated = field.isAnnotationPresent(Enumerated.class);
                            // A codable type gets one JavaScript function per type,
                            // getCodableDTO<Type>(code, lblCaption), which requests
                            // /<var>/getCodableDTO with the code under the annotation's code name,
                            // the parameter the generated endpoint reads, and writes the answer or
                            // the error into the caption label.
                            if (fieldClass.isAnnotationPresent(MacCodable.class)) {
                                MacCodable macCodable = (MacCodable) fieldClass.getAnnotation(MacCodable.class);
                                String codeReal = macCodable.code();
                                if (!codableJsAdded.contains(fieldClassSimpleName)) {
                                    StringBuilder codeableJS = new StringBuilder();
                                    codeableJS.append("\tfunction getCodableDTO").append(fieldClassSimpleName)
                                            .append("(")
                                            .append(codeReal)
                                            .append(", lblCaption){\n")
                                            .append("\t\t\\$.ajax({\n")
                                            .append("\t\t\ttype: 'GET',\n")
                                            .append("\t\t\turl: '\\${pageContext.request.contextPath}/")
                                            .append(Util.getVarCap(fieldClassSimpleName))
                                            .append("/getCodableDTO',\n")
                                            .append("\t\t\tdata: {").append(codeReal).append(": ").append(codeReal).append("},\n")
                                            .append("\t\t\tsuccess: function (d) {\n")
                                            .append("\t\t\t\t//alert('ok codeable: '+d);\n")
                                            .append("\t\t\t\t\\$('#' + lblCaption).text(d);\n")
                                            .append("\t\t\t},\n")
                                            .append("\t\t\terror: function (err) {\n")
                                            .append("\t\t\t\t//alert('err mac: '+err);\n")
                                            .append("\t\t\t\t\\$('#' + lblCaption).text(err);\n")
                                            .append("\t\t\t}\n")
                                            .append("\t\t});\n")
                                            .append("\t}");
                                    // The backslash before each dollar sign in the script is
                                    // consumed when it is inserted through replaceAll, leaving
                                    // plain jQuery calls.
                                    MAC_VU_FORM_CODABLE_JSSss
                                            = MAC_VU_FORM_CODABLE_JSSss
                                            + codeableJS.toString();
                                    codableJsAdded.add(fieldClassSimpleName);
                                }
                                // The text input calls the function on each key release with its
                                // current value and the label id <field>_caption; the label starts
                                // with the stored caption.
                                formColonInput = "\t\t\t<input class='form-control' path='" + fieldName + "." + macCodable.code()
                                        + "' " + requiredTrue + "onkeyup='getCodableDTO" + fieldClassSimpleName
                                        + "(this.value,\"" + fieldName + "_caption\")' type='text' size='8'/>\n"
                                        + "\t\t\t<label id='" + fieldName + "_caption'>\\${" + Util.getVarCap(className) + "." + fieldName
                                        + "." + macCodable.caption() + "}</label>";
                            } else if (isAnManyToMany) {
                                // Multiple select bound to the collection; mandatory fields get no
                                // empty option. Options iterate the attribute named by
                                // Util.getFieldPrular(fieldName) and show fullNameNative or
                                // fullName depending on isNative.
                                formColonInput = "<select class=\"form-control\" th:field=\"*{" + fieldName + "}\" " + requiredTrue + " multiple='true'>\n"
                                        + (isMandatory ? ""
                                                : "<option value=\"\" th:text=\"#{'default.select.any.label'}\">----Select----</option>\n")
                                        + "<option th:each=\"datam : \\${" + Util.getFieldPrular(fieldName) + "}\"\n"
                                        + "               th:value=\"\\${datam.id}\"\n"
                                        + "               th:text=\"\\${isNative} ? \\${datam.fullNameNative} : \\${datam.fullName}\">aaa</option>"
                                        + "\t\t\t</select>";
                            } else if (isAnOneToMany && mappedBy.isEmpty()) {
                                formColonInput = "<select class=\"form-control\" th:field=\"*{" + fieldName + "}\" " + requiredTrue + " multiple='true'>\n"
                                        + (isMandatory ? ""
                                                : "<option value=\"\" th:text=\"#{'default.select.any.label'}\">----Select----</option>\n")
                                        + "<option th:each=\"datam : \\${" + Util.getFieldPrular(fieldName) + "}\"\n"
                                        + "               th:value=\"\\${datam.id}\"\n"
                                        + "               th:text=\"\\${isNative} ? \\${datam.fullNameNative} : \\${datam.fullName}\">aaa</option>"
                                        + "\t\t\t</select>";
                            } else if (isAnManyToOne || isAnOneToOne) {
                                // Single select for @ManyToOne and @OneToOne, with the same option
                                // list and blank-option rule.
                                formColonInput = "<select class=\"form-control\" th:field=\"*{" + fieldName + "}\" " + requiredTrue + ">\n"
                                        + (isMandatory ? ""
                                                : "<option value=\"\" th:text=\"#{'default.select.any.label'}\">----Select----</option>\n")
                                        + "<option th:each=\"datam : \\${" + Util.getFieldPrular(fieldName) + "}\"\n"
                                        + "               th:value=\"\\${datam.id}\"\n"
                                        + "               th:text=\"\\${isNative} ? \\${datam.fullNameNative} : \\${datam.fullName}\">aaa</option>"
                                        + "\t\t\t</select>";
                            } else if (isAnEnumerated || fieldClass.getModifiers() == 16401) {
                                // Enum fields, found by @Enumerated or by the exact enum modifier
                                // value. @Enumerated without value is ORDINAL in JPA, so options
                                // submit ordinal(); STRING, or no @Enumerated, submits the
                                // constant itself. An enum's superclass is java.lang.Enum, so its
                                // own values() list is used, with labels from <lowercased
                                // type>.label.<constant>.
                                Enumerated enumerated = null;
                                if (isAnEnumerated) {
                                    enumerated = field.getAnnotation(Enumerated.class);
                                }
                                String options = "";
                                if (enumerated != null && enumerated.value() != EnumType.STRING) {
                                    if (enumerated.value() == EnumType.ORDINAL) {
                                        options = options + "\t\t\t\t<option th:each=\"datam : \\${T(" + fieldClass.getName() + ").values()}\"\n"
                                                + "\t\t\t\tth:value=\"\\${datam.ordinal()}\"\n"
                                                + "\t\t\t\tth:text=\"#{\\${'" + fieldClass.getSimpleName().toLowerCase() + ".label.'+datam}}\">" + fieldName + "</option>\n";
                                    }
                                } else {
                                    Object superType = fieldClass.getSuperclass();
                                    System.out.println("rrrrrrrrrrrrr string " + superType);
                                    if (superType != null) {
                                        options = options + "\t\t\t\t<option th:each=\"datam : \\${T(" + fieldClass.getName() + ").values()}\"\n"
                                                + "\t\t\t\tth:value=\"\\${datam}\"\n"
                                                + "\t\t\t\tth:text=\"#{\\${\'" + fieldClass.getSimpleName().toLowerCase() + ".label.'+datam}}\">" + fieldName + "</option>\n";
                                    } else {
                                        Class targetClass = getRelationTypeClass(field);
                                        options = options + "\t\t\t\t<option th:each=\"datam : \\${T(" + targetClass.getName() + ").values()}\"\n"
                                                + "\t\t\t\tth:value=\"\\${datam}\"\n"
                                                + "\t\t\t\tth:text=\"#{\\${\'" + targetClass.getSimpleName().toLowerCase() + ".label.'+datam}}\">" + fieldName + "</option>\n";
                                    }
                                }
                                formColonInput = "";
                                // Mandatory selects are required and have no blank choice;
                                // optional ones get exactly one.
                                if (isMandatory) {
                                    formColonInput = "\t\t\t<select class=\'form-control\' th:field=\'*{" + fieldName + "}\' th:required=\"required\">\n";
                                } else {
                                    formColonInput = "\t\t\t<select class=\'form-control\' th:field=\'*{" + fieldName + "}\'>\n";
                                    // one blank only
                                    formColonInput = formColonInput
                                            + "\t\t\t\t<option value=\"\" th:text=\"#{'default.select.any.label'}\">----Select----</option>\n";
                                }
                                formColonInput = formColonInput + options;
                                formColonInput = formColonInput + "\t\t\t</select>";
                            } else {
                                // Any other type gets no input, so the form holds no block for
                                // this field.
                                formColonInput = null;
                            }
                    }
                    // Form blocks only for fields that are neither @MacSilent nor the id. Each
                    // sits in a responsive grid column; non-Boolean fields add the label before
                    // the input and an error label after it.
                    if (!isMacSilent && !isAnId && !isAnVersion) {
                        if (formColonInput != null) {
                            String block = formColonInput;
                            if (!fieldClassSimpleName.equals("Boolean")) {
                                block = ""
                                        + "\t\t\t<label " + requiredIndicatorx + " th:text=\"#{" + classVarName + "." + fieldName + ".label}\">" + fieldName + "</label>\n"
                                        + formColonInput + "\n"
                                        + "\t\t\t<label class=\"control-label error\" th:if=\"\\${#fields.hasErrors(\'" + fieldName + "\')}\"\n"
                                        + "                                       th:errors=\"*{" + fieldName + "}\">" + fieldName + "Error</label>\n";
                            }
                            MAC_VU_FORM_TRSss = MAC_VU_FORM_TRSss + "\t<div class='col-xs-12 col-sm-6 col-md-4 col-lg-3'>\n"
                                    + "\t\t<div class='form-group'>\n"
                                    + block
                                    + "\t\t</div>\n"
                                    + "\t</div>\n";
                        }
                    }
                    // @MacSilent keeps a field off the form and sets it in code. For UPDATE the
                    // controller assigns the annotation's value expression and the service takes
                    // the updated object's value; for SAVE the controller assigns it; for either,
                    // a service line copies the value from the original object.
                    if (field.isAnnotationPresent(MacSilent.class)) {
                        MacSilent macSilent = field.getAnnotation(MacSilent.class);
                        for (Action action : macSilent.actions()) {
                            if (action == Action.UPDATE) {
                                // controller action
                                MAC_CTRL_SILENT_UPDATESxx = MAC_CTRL_SILENT_UPDATESxx + "\t\tcurrObject." + fieldx.getter + "set" + Util.getInitCap(fieldx.optFN) + "(" + macSilent.value() + ");\n";
                                // service action
                                MAC_SERVICE_SILENT_UPDATESxx = MAC_SERVICE_SILENT_UPDATESxx
                                        + "\t\t" + classVarName + "." + fieldx.getter + "set" + Util.getInitCap(fieldx.optFN) + "(updated."
                                        + fieldx.getter + "get" + Util.getInitCap(fieldx.optFN) + "());\n";
                            }
                            if (action == Action.SAVE) {
                                // controller action
                                MAC_CTRL_SILENT_SAVESxx = MAC_CTRL_SILENT_SAVESxx + "\t\tcurrObject." + fieldx.getter + "set" + Util.getInitCap(fieldx.optFN) + "(" + macSilent.value() + ");\n";
                            }
                            if (action == Action.SAVE || action == Action.UPDATE) {
                                // service action
                                MAC_SERVICE_SILENT_COPYSxx = MAC_SERVICE_SILENT_COPYSxx
                                        + "\t\t" + classVarName + "." + fieldx.getter + "set" + Util.getInitCap(fieldx.optFN) + "(" + classVarName
                                        + "Orginal." + fieldx.getter + "get" + Util.getInitCap(fieldx.optFN) + "());\n";
                            }
                        }
                    } else if (!isAnId) {
                        // Every other non-id field gets a to/from copy line in the service, going
                        // through the owner getter for nested parts.
                        if (fieldName.contains(".")) {
                            String[] parts = fieldName.split("\\.");
                            String head = parts[0];
                            String tail = parts[1];
                            MAC_SERVICE_NON_SILENT_PROPERTIES_COPYxx = MAC_SERVICE_NON_SILENT_PROPERTIES_COPYxx
                                    + "\t\tto." + "get" + Util.getInitCap(head) + "().set" + Util.getInitCap(tail) + "("
                                    + "from." + "get" + Util.getInitCap(head) + "().get" + Util.getInitCap(tail) + "());\n";
                        } else {
                            MAC_SERVICE_NON_SILENT_PROPERTIES_COPYxx = MAC_SERVICE_NON_SILENT_PROPERTIES_COPYxx
                                    + "\t\tto.set" + Util.getInitCap(fieldName) + "(" + "from.get" + Util.getInitCap(fieldName) + "());\n";
                        }
                    }
                }
            }

            text = text.replaceAll("MAC_ID_COL", MAC_ID_COLxx);
            text = text.replaceAll("MAC_CTRL_IMPORT_SERVICES", MAC_CTRL_IMPORT_SERVICESxx);
            text = text.replaceAll("MAC_CTRL_LIST_LOOKUP_USAGES", MAC_CTRL_LIST_LOOKUP_USAGESxx);
            text = text.replaceAll("MAC_CTRL_CODABLE_USAGES", MAC_CTRL_CODABLE_USAGESss);
            // The set's toString "[a, b]" loses its brackets and spaces, then each comma becomes
            // "\",\"", giving @SessionAttributes({"a","b"}); with no names the marker is removed.
            if (!MAC_CTRL_LIST_SA_LOOKUP_USAGES.isEmpty()) {
                String sessionList = MAC_CTRL_LIST_SA_LOOKUP_USAGES.toString();
                sessionList = sessionList.substring(1, sessionList.length() - 1);
                sessionList = sessionList.replaceAll(" ", "");
                sessionList = sessionList.replaceAll(",", "\",\"");
                text = text.replaceAll("MAC_CTRL_LIST_SA_LOOKUP_USAGES", "@SessionAttributes({\"" + sessionList + "\"})");
            } else {
                text = text.replaceAll("MAC_CTRL_LIST_SA_LOOKUP_USAGES", "");
            }
            text = text.replaceAll("MAC_CTRL_LIST_LOOKUP_SERVICES", MAC_CTRL_LIST_LOOKUP_SERVICESxx);
            text = text.replaceAll("MAC_CTRL_MULTIPART_FILE_HANDLE", MAC_CTRL_MULTIPART_FILE_HANDLExx);
            text = text.replaceAll("MAC_CTRL_SILENT_SAVES", MAC_CTRL_SILENT_SAVESxx);
            text = text.replaceAll("MAC_SERVICE_SILENT_UPDATES", MAC_SERVICE_SILENT_UPDATESxx);
            text = text.replaceAll("MAC_SERVICE_SILENT_COPYS", MAC_SERVICE_SILENT_COPYSxx);
            text = text.replaceAll("MAC_CTRL_SILENT_UPDATES", MAC_CTRL_SILENT_UPDATESxx);
            text = text.replaceAll("MAC_CTRL_SILENT_COPYS", MAC_CTRL_SILENT_COPYSxx);
            text = text.replaceAll("MAC_CTRL_MULTIPART_FILE_PARAM", MAC_CTRL_MULTIPART_FILE_PARAMxx);
            text = text.replaceAll("MAC_CTRL_MULTIPART_FILE_ARG", MAC_CTRL_MULTIPART_FILE_ARGxx);
            // The search clause is inserted only when some field is @MacSearchable. Otherwise
            // MAC_SEARCHABLE_WHERE_TRUE_AND is cleared.
            if (!MAC_SEARCHABLE_MDOT_COLSxx.isEmpty()) {
                String searchCols = Util.strOfList(MAC_SEARCHABLE_MDOT_COLSxx);
                // search is a named query parameter; the columns joined by Util.strOfList are
                // concatenated, upper-cased and matched as a substring.
                String searchWhere = " AND UPPER(CONCAT(" + searchCols + ")) LIKE CONCAT(\'%\',:search,\'%\')";
                text = text.replaceAll("MAC_SEARCHABLE_WHERE_TRUE_AND", searchWhere);
            } else {
                text = text.replaceAll("MAC_SEARCHABLE_WHERE_TRUE_AND", "");
            }
            text = text.replaceAll("MAC_HIB_INIT_OBJ_GET_LAZYS", MAC_HIB_INIT_OBJ_GET_LAZYSxx);
            text = text.replaceAll("MAC_SERVICE_NON_SILENT_PROPERTIES_COPY", MAC_SERVICE_NON_SILENT_PROPERTIES_COPYxx);
            text = text.replaceAll("MAC_SERVICE_COPY_DETAILS_IMPL", MAC_SERVICE_COPY_DETAILS_IMPLxx);

            text = text.replaceAll("MAC_REQUIRED_PACKAGES_SERVICE", MAC_REQUIRED_PACKAGES_SERVICExx);
            // View fragments carry backslash-escaped dollar signs; as replaceAll replacements they
            // come out as plain ${...} Thymeleaf expressions.
            text = text.replaceAll("MAC_VU_LIST_COL_HEAD_TDS", MAC_VU_LIST_COL_HEAD_TDSss);
            text = text.replaceAll("MAC_VU_LIST_COL_VAL_TDS", MAC_VU_LIST_COL_VAL_TDSss);
            text = text.replaceAll("MAC_VU_SHOW_IFS", MAC_VU_SHOW_IFSss);
            text = text.replaceAll("MAC_VU_SHOW_DETS", MAC_VU_SHOW_DETSss);
            text = text.replaceAll("MAC_VU_FORM_DETS", MAC_VU_FORM_DETSss);
            text = text.replaceAll("MAC_VU_FORM_TRS", MAC_VU_FORM_TRSss);
            text = text.replaceAll("MAC_VU_FORM_CODABLE_JSS", MAC_VU_FORM_CODABLE_JSSss);
            text = text.replaceAll("MAC_VU_FORM_IF_FILE_UPLOAD", MAC_VU_FORM_IF_FILE_UPLOADss);
            // Tabs become four spaces last, so every inserted fragment is covered too.
            text = text.replaceAll("\t", "    ");
            return text;
        } catch (Exception e) {
            // Ending the process here means callers never receive the null return below.
            System.out.println("mac say err: big loop: " + e);
            e.printStackTrace();
            System.exit(0);
        }
        return null;
    }

    /**
     * Builds a number input bound to prefix plus the field's own name. Bounds start at the type's
     * range; Double, Float, BigInteger, BigDecimal and any other name add step='any' so decimals
     * are accepted.
     */
    String formNumber(String prefix, String fieldClassSimpleName, Field field) {
        long minVal;
        long maxVal;
        String step = "";
        String fieldName = field.getName();
        if (fieldClassSimpleName.equals("Long")) {
            minVal = Long.MIN_VALUE;
            maxVal = Long.MAX_VALUE;
        } else if (fieldClassSimpleName.equals("Double")) {
            minVal = Long.MIN_VALUE;
            maxVal = Long.MAX_VALUE;
            step = " step='any'";
        } else if (fieldClassSimpleName.equals("Integer")) {
            minVal = Integer.MIN_VALUE;
            maxVal = Integer.MAX_VALUE;
        } else if (fieldClassSimpleName.equals("Float")) {
            minVal = Integer.MIN_VALUE;
            maxVal = Integer.MAX_VALUE;
            step = " step='any'";
        } else if (fieldClassSimpleName.equals("Short")) {
            minVal = Short.MIN_VALUE;
            maxVal = Short.MAX_VALUE;
        } else if (fieldClassSimpleName.equals("Byte")) {
            minVal = Byte.MIN_VALUE;
            maxVal = Byte.MAX_VALUE;
        } else {
            minVal = Long.MIN_VALUE;
            maxVal = Long.MAX_VALUE;
            step = " step='any'";
        }
        try {
            // @Max lowers the max and @Min raises the min, never past the type range; a missing
            // annotation throws NullPointerException, which is caught. Example: Byte with
            // @Max(1000) keeps max 127; Integer with @Min(1) gets min 1.
            maxVal = Math.min(maxVal, field.getAnnotation(Max.class).value());
        } catch (Exception ex) {
        }
        try {
            minVal = Math.max(minVal, field.getAnnotation(Min.class).value());
        } catch (Exception ex) {
        }
        boolean isMandatory = isMandatoryField(field);

        // The placeholder shows the field name, and the required attribute appears for mandatory
        // fields only.
        String formColonInput = "<input class=\'form-control\' th:field=\"*{" + prefix + fieldName + "}\"  placeholder=\"" + fieldName + "\"  type='number' " + (isMandatory ? "th:required=\"required\"" : "") + " min='" + minVal + "' max='" + maxVal + "'" + step + "/>";
        return formColonInput;
    }

    /**
     * Code snippets for a @MacCodable class, null otherwise.
     *
     * @param classMacCodable
     * @return
     */
    private Map<String, String> getMapAllCodableCode(Class classMacCodable) {
        Map<String, String> result = null;
        if (classMacCodable.isAnnotationPresent(MacCodable.class)) {
            result = new LinkedHashMap();            
            MacCodable macCodable = (MacCodable) classMacCodable.getAnnotation(MacCodable.class);
            // Example with code "code" on class Country: the repository gets @Query "SELECT p FROM
            // Country p WHERE p.code=:code" bound through @Param, the service implementation
            // delegates to it, and the controller endpoint returns the caption getter's value.
            String codeReal = macCodable.code();
            String codeRealInit = Util.getInitCap(codeReal);

            String captionReal = macCodable.caption();
            String captionRealInit = Util.getInitCap(captionReal);
            String clsGetSimpleName = classMacCodable.getSimpleName();

            StringBuilder sb;

            sb = new StringBuilder();
            sb.append("\tpublic ").append(clsGetSimpleName).append(" findBy").append(codeRealInit).append("(String ").append(codeReal).append(")"
                    + " throws "+clsGetSimpleName+"NotFoundException;");
            // Repository and service interface share one declaration text, including the throws
            // clause.
            result.put("MAC_REPO_EXTENDS", sb.toString());
            result.put("MAC_SERVICE_EXTENDS", sb.toString());

            sb = new StringBuilder();
            sb.append("\t@Transactional(readOnly = true)\n"
                    + "\t@Override\n"
                    + "\tpublic " + clsGetSimpleName + " findBy" + codeRealInit + "(String " + codeReal + ")"
                    + " throws "+clsGetSimpleName+"NotFoundException {\n"
                    + "\t\treturn " + Util.getVarCap(clsGetSimpleName) + "Repository.findBy" + codeRealInit + "(" + codeReal + ");"
                    + "\n\t}");            
            result.put("MAC_SERVICE_IMPL", sb.toString());

            sb = new StringBuilder();
            sb.append("\t@Query(value = \"SELECT p FROM " + clsGetSimpleName + " p WHERE p." + codeReal + "=:" + codeReal + "\")\n");
            sb.append("\tpublic " + clsGetSimpleName + " findBy" + codeRealInit + "(@Param(\"" + codeReal + "\") String " + codeReal + ");\n");
            result.put("MAC_REP_IMPL_CODABLE", sb.toString());

            String codableTmpl = CTRL_CODABLE_TEMPLATE;
            // The endpoint takes the raw code as its request parameter name, and the
            // Util.getInitCap forms name the finder and the caption getter.
            codableTmpl = codableTmpl.replaceAll("MAC_CODE_CODABLE", codeReal);
            codableTmpl = codableTmpl.replaceAll("MAC_INIT_CODE_CODABLE", codeRealInit);
            codableTmpl = codableTmpl.replaceAll("MAC_INIT_CAPTION_CODABLE", captionRealInit);
            codableTmpl = codableTmpl.replaceAll("MAC_DOM", clsGetSimpleName);
            codableTmpl = codableTmpl.replaceAll("MAC_INST_DOM", Util.getVarCap(clsGetSimpleName));
            result.put("MAC_CTRL_IMPL_CODABLE", codableTmpl);
        }
        return result;
    }

    /**
     * Turns a dotted path into a name without dots, e.g. "address.street" into "address_street";
     * the pattern escapes the dot, so only literal dots match.
     */
    String htmlVar(String name) {
        return name.replaceAll("\\.", "_");
    }

    /**
     * Writes the single-row form fragment for a mapped one-to-many field: one formDetailField cell
     * per field of the element type, skipping ids, versions, collection relations and the back
     * reference. The collection field name is passed as className, so cells bind to <collection
     * var>[__${txx}__].<field>.
     */
    private void doMakeFormDetFile(Class class1, Field field) {
        String vuCode = MAP_TEMPLATE.get("tmplt-vu-form-det.oitht");
        Class elemClass = getListsTypeClass(field);
        // An element type that was not crawled writes no file.
        if (elemClass == null) {
            return;
        }
        OneToMany oneToMany = field.getAnnotation(OneToMany.class);
        String fieldgetName = field.getName();
        String fieldDetClass = elemClass.getSimpleName();
        List<Field> allFields = Util.getAllFields(elemClass);
        String MAC_VU_DTL_LIST_COL_VAL_TDSss = "";
        for (Field fieldx : allFields) {
            boolean isAnId = fieldx.isAnnotationPresent(Id.class);
            boolean isAnVersion = fieldx.isAnnotationPresent(Version.class);

            boolean isAnOneToMany = fieldx.isAnnotationPresent(OneToMany.class);
            boolean isAnManyToMany = fieldx.isAnnotationPresent(ManyToMany.class);
            if (!isAnId && !isAnOneToMany && !isAnManyToMany && !isAnVersion) {
                String fieldName = fieldx.getName();
                // the back reference to the master is skipped
                if (oneToMany.mappedBy().equals(fieldName)) {
                    continue;
                }
                final Class fieldClass = fieldx.getType();
                final String fieldClassSimpleName = fieldClass.getSimpleName();
                String listCell = formDetailField(fieldName, fieldClassSimpleName, fieldx, fieldgetName, fieldName);
                if (listCell != null) {
                    MAC_VU_DTL_LIST_COL_VAL_TDSss = MAC_VU_DTL_LIST_COL_VAL_TDSss
                            + listCell;
                }
            }
        }
        vuCode = vuCode.replaceAll("MAC_VU_DTL_LIST_COL_VAL_TDS", MAC_VU_DTL_LIST_COL_VAL_TDSss);
        vuCode = vuCode.replaceAll("MAC_INST_DTL_LIST", fieldgetName);
        vuCode = vuCode.replaceAll("MAC_INST_DTL_INIT_LIST", Util.getInitCap(fieldgetName));
        vuCode = vuCode.replaceAll("MAC_INST_DTL_CAP_LIST", Util.getShowCap(fieldgetName));
        vuCode = vuCode.replaceAll("MAC_INST_DTL_CLASS", fieldDetClass);
        vuCode = vuCode.replaceAll("MAC_INST_DTL_CAP_CLASS", Util.getShowCap(fieldDetClass));
        vuCode = vuCode.replaceAll("MAC_INST_DOM", Util.getVarCap(class1.getSimpleName()));
        vuCode = vuCode.replaceAll("MAC_INST_SHOW_DOM", Util.getShowCap(class1.getSimpleName()));

        vuCode = vuCode.replaceAll("MAC_INST_DTL_OBJ", Util.getVarCap(elemClass.getSimpleName()));
        vuCode = vuCode.replaceAll("MAC_INST_DTL_OBJ", Util.getVarCap(elemClass.getSimpleName()));
        vuCode = vuCode.replaceAll("\t", "    ");
        if (vuCode != null) {
            // The file name drops the last character of the field name, e.g. items gives
            // form-item.html.
            Util.fileWrite(projHomeFile
                    + "/src/main/webapp/views/" + Util.getVarCap(class1.getSimpleName())
                    + "/form-" + field.getName().substring(0, field.getName().length() - 1) + ".html", vuCode);
        }
    }

    /**
     * Writes the table fragment form-<field>.html: for each element field passing the same filter,
     * a header reading <master var>.<field name>.<element field>.label and a read-only list cell
     * carrying the alignment class from getIndexPageTdClass.
     */
    private void doMakeFormDetsFile(Class class1, Field field) {
        String vuCode = MAP_TEMPLATE.get("tmplt-vu-form-dets.oitht");
        Class elemClass = getListsTypeClass(field);
        if (elemClass == null) {
            return;
        }
        OneToMany oneToMany = field.getAnnotation(OneToMany.class);
        String fieldgetName = field.getName();
        String fieldDetClass = elemClass.getSimpleName();
        List<Field> allFields = Util.getAllFields(elemClass);
        String MAC_VU_DTL_LIST_COL_HEAD_TDSss = "";
        String MAC_VU_DTL_LIST_COL_VAL_TDSss = "";
        for (Field fieldx : allFields) {
            boolean isAnId = fieldx.isAnnotationPresent(Id.class);
            boolean isAnVersion = fieldx.isAnnotationPresent(Version.class);

            boolean isAnOneToMany = fieldx.isAnnotationPresent(OneToMany.class);
            boolean isAnManyToMany = fieldx.isAnnotationPresent(ManyToMany.class);
            if (!isAnId && !isAnOneToMany && !isAnManyToMany && !isAnVersion) {
                String fieldName = fieldx.getName();
                // the back reference to the master is skipped
                if (oneToMany.mappedBy().equals(fieldName)) {
                    continue;
                }
                final Class fieldClass = fieldx.getType();
                final String fieldClassSimpleName = fieldClass.getSimpleName();
                String fieldNameVar = fieldName;
                String listCell = fieldShowAndList(fieldNameVar, fieldClassSimpleName, fieldx, fieldgetName, fieldName, true);
                if (listCell != null) {
                    // replaceFirst puts the class into the opening tag, e.g. <td th:text=...>
                    // becomes <td class='right' th:text=...>, and a raw <td> becomes <td
                    // class='right'>.
                    MAC_VU_DTL_LIST_COL_VAL_TDSss = MAC_VU_DTL_LIST_COL_VAL_TDSss
                            + "\t\t\t\t\t\t" + listCell.replaceFirst("<td", "<td" + getIndexPageTdClass(fieldx)) + "\n";
                    MAC_VU_DTL_LIST_COL_HEAD_TDSss = MAC_VU_DTL_LIST_COL_HEAD_TDSss
                            + "\t\t\t\t<th class=\"col-sm-1\" th:text=\"#{" + Util.getVarCap(class1.getSimpleName()) + "." + fieldgetName + "." + fieldName + ".label}\">" + fieldName + "</th>\n";
                }
            }
        }
        vuCode = vuCode.replaceAll("MAC_VU_DTL_LIST_COL_HEAD_TDS", MAC_VU_DTL_LIST_COL_HEAD_TDSss);
        vuCode = vuCode.replaceAll("MAC_VU_DTL_LIST_COL_VAL_TDS", MAC_VU_DTL_LIST_COL_VAL_TDSss);
        vuCode = vuCode.replaceAll("MAC_INST_DTL_LIST", fieldgetName);
        vuCode = vuCode.replaceAll("MAC_INST_DTL_INIT_LIST", Util.getInitCap(fieldgetName));
        vuCode = vuCode.replaceAll("MAC_INST_DTL_CAP_LIST", Util.getShowCap(fieldgetName));
        vuCode = vuCode.replaceAll("MAC_INST_DTL_CLASS", fieldDetClass);
        vuCode = vuCode.replaceAll("MAC_INST_DTL_CAP_CLASS", Util.getShowCap(fieldDetClass));
        vuCode = vuCode.replaceAll("MAC_INST_DOM", Util.getVarCap(class1.getSimpleName()));
        vuCode = vuCode.replaceAll("MAC_INST_SHOW_DOM", Util.getShowCap(class1.getSimpleName()));

        vuCode = vuCode.replaceAll("MAC_INST_DTL_OBJ", Util.getVarCap(elemClass.getSimpleName()));
        vuCode = vuCode.replaceAll("MAC_INST_DTL_OBJ", Util.getVarCap(elemClass.getSimpleName()));
        vuCode = vuCode.replaceAll("\t", "    ");
        if (vuCode != null) {
            Util.fileWrite(projHomeFile
                    + "/src/main/webapp/views/" + Util.getVarCap(class1.getSimpleName())
                    + "/form-" + field.getName() + ".html", vuCode);
        }
    }

    /**
     * Writes show-<field>.html with the same cells; here version fields are kept, and headers use
     * spring:message with the field name as code and Util.getShowCap as fallback text.
     */
    private void doMakeShowDetFile(Class class1, Field field) {
        String vuCode;
        vuCode = MAP_TEMPLATE.get("tmplt-vu-show-det.oitht");
        Class elemClass = getListsTypeClass(field);
        if (elemClass == null) {
            return;
        }
        OneToMany oneToMany = field.getAnnotation(OneToMany.class);
        String fieldgetName = field.getName();
        String fieldDetClass = elemClass.getSimpleName();
        List<Field> allFields = Util.getAllFields(elemClass);
        String MAC_VU_DTL_LIST_COL_HEAD_TDSss = "";
        String MAC_VU_DTL_LIST_COL_VAL_TDSss = "";
        for (Field fieldx : allFields) {
            boolean isAnId = fieldx.isAnnotationPresent(Id.class);

            boolean isAnOneToMany = fieldx.isAnnotationPresent(OneToMany.class);
            boolean isAnManyToMany = fieldx.isAnnotationPresent(ManyToMany.class);
            if (!isAnId && !isAnOneToMany && !isAnManyToMany) {
                String fieldName = fieldx.getName();
                // the back reference to the master is skipped
                if (oneToMany.mappedBy().equals(fieldName)) {
                    continue;
                }
                final Class fieldClass = fieldx.getType();
                final String fieldClassSimpleName = fieldClass.getSimpleName();
                String fieldNameVar = fieldName;
                String listCell = fieldShowAndList(fieldNameVar, fieldClassSimpleName, fieldx, fieldgetName, fieldName, true);
                if (listCell != null) {
                    MAC_VU_DTL_LIST_COL_VAL_TDSss = MAC_VU_DTL_LIST_COL_VAL_TDSss
                            + "\t\t\t\t\t\t" + listCell.replaceFirst("<td", "<td" + getIndexPageTdClass(fieldx)) + "\n";
                    MAC_VU_DTL_LIST_COL_HEAD_TDSss = MAC_VU_DTL_LIST_COL_HEAD_TDSss
                            + "\t\t\t\t<th><spring:message code=\'" + fieldName + "\' text=\'" + Util.getShowCap(fieldName) + "\'/></th>"
                            + "\n";
                }
            }
        }
        vuCode = vuCode.replaceAll("MAC_VU_DTL_LIST_COL_HEAD_TDS", MAC_VU_DTL_LIST_COL_HEAD_TDSss);
        vuCode = vuCode.replaceAll("MAC_VU_DTL_LIST_COL_VAL_TDS", MAC_VU_DTL_LIST_COL_VAL_TDSss);
        vuCode = vuCode.replaceAll("MAC_INST_DTL_LIST", fieldgetName);
        vuCode = vuCode.replaceAll("MAC_INST_DTL_CAP_LIST", Util.getShowCap(fieldgetName));
        vuCode = vuCode.replaceAll("MAC_INST_DTL_CLASS", fieldDetClass);
        vuCode = vuCode.replaceAll("MAC_INST_DTL_CAP_CLASS", Util.getShowCap(fieldDetClass));
        vuCode = vuCode.replaceAll("MAC_INST_DOM", Util.getVarCap(class1.getSimpleName()));
        vuCode = vuCode.replaceAll("MAC_INST_SHOW_DOM", Util.getShowCap(class1.getSimpleName()));

        vuCode = vuCode.replaceAll("MAC_INST_DTL_OBJ", Util.getVarCap(elemClass.getSimpleName()));
        vuCode = vuCode.replaceAll("\t", "    ");
        if (vuCode != null) {
            Util.fileWrite(projHomeFile
                    + "/src/main/webapp/views/" + Util.getVarCap(class1.getSimpleName())
                    + "/show-" + field.getName() + ".html", vuCode);
        }
    }

    /**
     * Takes the simple name from the generic type text: "class org.a.Country" gives Country, and
     * "java.util.Set<org.a.Item>" drops the closing bracket and gives Item. Primitive and
     * interface-typed fields match neither form. An exception, or a name not in mapDomAndFull,
     * gives null.
     */
    private Class getRelationTypeClass(Field field) {
        try {
            String typeName = field.getGenericType().toString();
            String clsnm = "";
            if (typeName.startsWith("class ")) {
                clsnm = typeName.substring(typeName.lastIndexOf(".") + 1);
            } else if (typeName.contains("<") && typeName.contains(">")) {
                clsnm = typeName.substring(0, typeName.length() - 1);
                clsnm = clsnm.substring(clsnm.lastIndexOf(".") + 1);
            }

            return mapDomAndFull.get(clsnm);
        } catch (Exception ex) {
            return null;
        }
    }
    
    private Class getListsTypeClass(Field field) {
        try {
            String typeName = field.getGenericType().toString();
            // Expects a one-parameter generic type: the text after the last dot minus its final
            // character, e.g. "java.util.List<org.a.Item>" gives Item.
            String clsnm = typeName.substring(typeName.lastIndexOf(".") + 1);
            clsnm = clsnm.substring(0, clsnm.length() - 1);
            return mapDomAndFull.get(clsnm);
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Getter used to show the entity: getCode if it has a "code" field, else getId.
     *
     * @param class1
     * @return
     */
    private String getCommonShowCol(Class class1) {
        String b = "getId";
        List<Field> allFields = Util.getAllFields(class1);

        for (Field field : allFields) {
            // Only the exact name code counts, searched over Util.getAllFields.
            if (field.getName().equals("code")) {
                b = "getCode";
                break;
            }
        }
        return b;
    }

    /**
     * One flattened field from recEmbed: the reflected field, the name of its embedded owner (null
     * at top level), the getter prefix reaching the owner (empty at top level), and the field's
     * own name twice, as optFN and fieldNameOnly. getJavaCode builds generated calls as getter +
     * "set" or "get" + Util.getInitCap(optFN).
     */
    class DualFieldAndAttr {

        Field field;
        String attr;
        String getter;
        String optFN;
        String fieldNameOnly;

        public DualFieldAndAttr(Field field, String attr, String getter, String optFN, String fieldNameOnly) {
            this.field = field;
            this.attr = attr;
            this.getter = getter;
            this.optFN = optFN;
            this.fieldNameOnly = fieldNameOnly;
        }

        /**
         * Hash and equality cover field and attr only, so the same field reached through two
         * different owners gives two distinct parentNames keys.
         */
        @Override
        public int hashCode() {
            int hash = 7;
            hash = 59 * hash + Objects.hashCode(this.field);
            hash = 59 * hash + Objects.hashCode(this.attr);
            return hash;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null) {
                return false;
            }
            if (getClass() != obj.getClass()) {
                return false;
            }
            final DualFieldAndAttr other = (DualFieldAndAttr) obj;
            if (!this.attr.equals(other.attr)) {
                return false;
            }
            if (!this.field.equals(other.field)) {
                return false;
            }
            return true;
        }

        @Override
        public String toString() {
            return "DualFieldAndAttr{" + "field=" + field + ", attr=" + attr + '}';
        }

    }

}
