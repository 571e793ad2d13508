/*
 * Generates a Spring web project from compiled JPA model classes. setup checks the names, creates
 * the project folder and fills the placeholder-to-value map. It then loads the text templates,
 * either from the template source files (dev mode, which also writes an encrypted, compressed
 * bundle) or from that bundle. createApp copies the project skeleton the same two ways: text files
 * have their placeholders substituted and binary files are copied unchanged. genAll crawls class
 * folders, loads the model classes by reflection and, for each model, turns templates into
 * controller, service, repository, exception and HTML view files by replacing MAC_ placeholders
 * with code built from each field's type and annotations.
 */
package com.sytanor.builder;

import com.sytanor.annotation.Action;
import com.sytanor.annotation.MacCareless;
import com.sytanor.annotation.MacCodable;
import com.sytanor.annotation.MacFile;
import com.sytanor.annotation.MacImagable;
import com.sytanor.annotation.MacMasterDetail;
import com.sytanor.annotation.MacPassword;
import com.sytanor.annotation.MacSearchable;
import com.sytanor.annotation.MacSilent;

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
import javax.persistence.Transient;
import javax.persistence.Version;
import javax.validation.constraints.Max;
import javax.validation.constraints.Min;
import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

import org.hibernate.validator.constraints.Email;
import org.hibernate.validator.constraints.NotEmpty;

public class OithEngineThymeleafVu {

	/**
	 * Key passed to Util.encrypt when each bundle is written and to Util.decrypt when it is read
	 * back, so dev mode and normal mode must use the same bytes for a bundle to be readable.
	 */
	private final static byte[] ENC_KEY = "CHANGE_ME_KEY_16".getBytes();
	/**
	 * The bundle file names are relative, so they resolve against the working directory. Dev mode
	 * writes them there and normal mode reads them from there.
	 */
	private final String FILE_OITH_SUPPORT_TMPL = "_OITH_SUPPORTT.dat";
	private final String FILE_OITH_SUPPORT_CLOB = "_OITH_SUPPORTC.dat";
	private final String FILE_OITH_SUPPORT_BLOB = "_OITH_SUPPORTB.dat";
	private final String REQUIRED_TRUE = "required='true' ";
	/**
	 * Relative root of the template tree. Template keys and listed paths begin with it, and
	 * cutting off its length leaves the path inside the new project.
	 */
	private final String TEMPLATE_PATH = "_OITH_PROJECT_NAME";
	/**
	 * Text files keyed by source path, holding the raw bytes before any placeholder is replaced,
	 * so each run can substitute its own values.
	 */
	private final Map<String, byte[]> clobFiles = new LinkedHashMap<>();
	/**
	 * Binary files keyed by source path, written out byte for byte.
	 */
	private final Map<String, byte[]> blobFiles = new LinkedHashMap<>();
	/**
	 * Placeholder text mapped to its real value, filled by setup. Insertion order is the order in
	 * which replacements run over each text file, and each key is used as a regular expression.
	 */
	private final Map<String, String> mapComTerm = new LinkedHashMap<>();

	/**
	 * Loaded model classes keyed by simple name. A later class with the same simple name replaces
	 * an earlier one.
	 */
	private final Map<String, Class> mapDomAndFull = new LinkedHashMap<>();
	/**
	 * Static, so template texts loaded by one engine are shared by every engine in the same JVM.
	 */
	private final static Map<String, String> MAP_TEMPLATE = new LinkedHashMap<>();
	private boolean isDevMode = false;
	/**
	 * Root of the generated project, set by setup. All output paths are built on it.
	 */
	private File projHomeFile;
	private final String DEF_TIME_FORMAT = "HH:mm";
	/**
	 * Target types that already have a service field in the controller being built. It is reset at
	 * the start of each getJavaCode call so that each service is autowired once.
	 */
	private Set<String> serviceVarNames;

	/**
	 * Controller fragment added for a MacCodable model. It looks the entity up by its code and
	 * returns the caption, or "Not Found" when the lookup throws. getMapAllCodableCode fills in
	 * the MAC_ names.
	 */
	private final String CTRL_CODABLE_TEMPLATE
			= "	@GetMapping(\"/getCodableDTO\")\n" +
"	public @ResponseBody\n" +
"	String getCodableDTO(@RequestParam(value=\"MAC_CODE_CODABLE\") String MAC_CODE_CODABLE) {\n" +
"		try {\n" +
"			MAC_DOM codable = MAC_INST_DOMService.findByMAC_INIT_CODE_CODABLE(MAC_CODE_CODABLE);\n" +
"			return codable.getMAC_INIT_CAPTION_CODABLE();\n" +
"		} catch (Exception e) {\n" +
"			System.out.println(\"mac err codable MAC_DOM Not Found: \"+e);\n" +
"			return \"Not Found\";\n" +
"		}\n" +
"	}";

			/**
			 * Loop pasted into the service for each master-detail list. It copies every detail of
			 * the original into a fresh object, links the copy to the new master and adds it to
			 * the master's list, creating the list when it is null. getJavaCode fills in the MAC_
			 * names and turns det_setId_null into either a setId(null) line or nothing.
			 */
			private final String COPY_DETAIL_TEMPLATE
					= "		for (MAC_DETAIL_DOM currDet : MAC_INST_DOMOrginal.getMAC_ATTR_DETAILS()) {\n"
					+ "\n"
					+ "			MAC_DETAIL_DOM det = new MAC_DETAIL_DOM();\n"
					+ "			BeanUtils.copyProperties(currDet, det);\n"
					+ "det_setId_null\n"
					+ "			det.setMAC_INIT_MAPPED_BY(MAC_INST_DOM);\n"
					+ "			if (MAC_INST_DOM.getMAC_ATTR_DETAILS() == null) {\n"
					+ "				MAC_INST_DOM.setMAC_ATTR_DETAILS(new MAC_DET_COLLECTION_TYPE());\n"
					+ "			}\n"
					+ "			MAC_INST_DOM.getMAC_ATTR_DETAILS().add(det);\n"
					+ "		}\n";

	/**
	 * Dev mode decides where templates come from: true reads the template source files and
	 * rewrites the bundles, false reads only the bundles.
	 */
	public OithEngineThymeleafVu(boolean isDevMode) {
		this.isDevMode = isDevMode;
	}

	public static void main(String[] args) {
		// Runs in dev mode, so setup reloads templates from source and rewrites the template
		// bundle. "*" then asks for every loaded model with every artifact flag set.
		OithEngineThymeleafVu gen = new OithEngineThymeleafVu(true);
		gen.setup("D:\\_OITH_OUTPUT", "cms", "cms");
		gen.genAll(new File("E:\\r_erp\\cms\\target\\classes\\org\\example\\model\\cms"), FilingMode.REWRITE, "*", true, true, true, true, true, true, true, true,true);
	}

	/*
	 * This Setup Creates All packages in one entries, Default Context Path as
	 * project name Default DB Params as project name
	 */
	public void setup(String projectDir, String projectName) {
		// Uses the project name as the context path, root package, database user and database
		// password, with Derby defaults for the driver, URL and dialect.
		setup(projectDir, projectName, projectName, projectName, projectName, projectName, "org.apache.derby.jdbc.ClientDriver", "jdbc:derby://localhost:1527/derbyoith", "org.hibernate.dialect.DerbyTenSevenDialect");
	}

	/*
	 * Default Context Path as project name Default DB Params as project name
	 */
	public void setup(String projectDir, String projectName, String rootPackage) {
		// Same defaults as above, but with a separate root package.
		setup(projectDir, projectName, projectName, rootPackage, projectName, projectName, "org.apache.derby.jdbc.ClientDriver", "jdbc:derby://localhost:1527/derbyoith", "org.hibernate.dialect.DerbyTenSevenDialect");
	}

	/*
	 * Prepares param values, create root packages and initialize engine.
	 */
	public void setup(String projectDir, String projectName, String contextPath, String rootPackage, String dbUser, String dbPassword, String dbDriver, String dbUrl, String dbDialect) {

		// Only a double slash is rejected in the context path; a single slash passes this check.
		if (contextPath.contains("//")
				|| contextPath.contains("\\")
				|| contextPath.contains(" ")) {
			throw new IllegalArgumentException("Context Path Name should not contain Space or Any Slash etc.");
		}
		// The project name becomes a folder name, so dots and single slashes are rejected here as
		// well as spaces.
		if (projectName.contains(".")
				|| projectName.contains("/")
				|| projectName.contains("\\")
				|| projectName.contains(" ")) {
			throw new IllegalArgumentException("Project Name should not contain Space, Dot or Any Slash etc.");
		}
		if (rootPackage.contains("//")
				|| rootPackage.contains("\\")
				|| rootPackage.contains(" ")) {
			throw new IllegalArgumentException("Package Name should not contain Space, Any Slash etc.");
		}
		// Proceeds only for an acceptable database user. The else branch at the end throws for a
		// user containing a double slash, a backslash or a space.
		if (!(dbUser.contains("//")
				|| dbUser.contains("\\")
				|| dbUser.contains(" "))) {

			// mkdirs creates any missing parents, and existing folders are reused as they are.
			projHomeFile = new File(projectDir, projectName);
			if (!projHomeFile.exists()) {
				projHomeFile.mkdirs();
			}
			String rootPackageName = rootPackage;
			mapComTerm.put("OITH_ROOT_PACKAGE", rootPackageName);
			// Pattern.quote makes the dot literal, so "com.acme.app" gives "com/acme/app", the
			// folder under src/main/java.
			String rootPkgPath = rootPackageName.replaceAll(Pattern.quote("."), "/");
			File srcRoot = new File(projHomeFile, "src/main/java/" + rootPkgPath);
			if (!srcRoot.exists()) {
				srcRoot.mkdirs();
			}
			mapComTerm.put("OITH_ROOT_PKG_PATH", rootPkgPath);
			mapComTerm.put("OITH_CONTEXT_PATH", contextPath);
			mapComTerm.put("OITH_PROJECT_NAME", projectName);
			mapComTerm.put("OITH_PROJECT_DB_USER", dbUser);
			mapComTerm.put("OITH_PROJECT_DB_PASS", dbPassword);
			// These keys are the literal Derby driver, URL and dialect texts found in the
			// templates, so replacing them swaps those defaults for the given database settings.
			mapComTerm.put("org.apache.derby.jdbc.ClientDriver", dbDriver);
			mapComTerm.put("jdbc:derby://localhost:1527/derbyoith", dbUrl);
			mapComTerm.put("org.hibernate.dialect.DerbyTenSevenDialect", dbDialect);

			System.out.println("oith reporting >>> project setup:" + mapComTerm);
			// Templates must be loaded here, before genAll, because genSingle and the detail-page
			// writers read them from MAP_TEMPLATE.
			if (isDevMode) {
				initDev();
			} else {
				init();
			}
		} else {
			throw new IllegalArgumentException("DB_USER Name should not contain Space, Any Slash etc.");
		}

	}

	/*
	 * Loads the encrypted text templates from file for the normal user.
	 */
	private void init() {
		Map<String, Object> templateMap = null;
		try {
			// Reads the map of template name to encrypted, compressed bytes that initDev wrote.
			ObjectInputStream objectInputStream = new ObjectInputStream(new FileInputStream(FILE_OITH_SUPPORT_TMPL));
			templateMap = (Map) objectInputStream.readObject();
			objectInputStream.close();

		} catch (IOException ex) {
			System.out.println("CAN not load for simple user;" + ex);
		} catch (ClassNotFoundException e) {
			System.out.println("CAN not load for simple user;" + e);
		}
		// Without a bundle nothing can be generated, so the process ends with status 0.
		if (templateMap == null) {
			System.exit(0);
		}

		for (String key : templateMap.keySet()) {
			byte[] data = (byte[]) templateMap.get(key);
			// Decrypting comes before decompressing, the reverse of initDev, which compresses
			// first and encrypts second.
			data = Util.decrypt(data, ENC_KEY);
			data = Util.decompress(data);
			// Decodes with the platform default charset, the same one getBytes used when the
			// bundle was written.
			String text = new String(data);
			MAP_TEMPLATE.put(key, text);
		}
	}

	/*
	 * Loads TextTemplates from file & compress & encrypt & save this bucket in
	 * file.
	 */
	private void initDev() {
		// Each name is the key later looked up by genSingle and the detail-page writers. A name
		// missing from the map makes that lookup return null.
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

		// Builds the bundle that init reads back: the bytes of each text, compressed and then
		// encrypted, in the same key order.
		Map<String, Object> templateMap = new LinkedHashMap<>();
		for (String key : MAP_TEMPLATE.keySet()) {
			String template = MAP_TEMPLATE.get(key);
			byte[] data = template.getBytes();
			data = Util.compress(data);
			data = Util.encrypt(data, ENC_KEY);
			templateMap.put(key, data);
		}

		try {

			// Overwrites any earlier bundle in the working directory. A write error is printed,
			// and generation continues with the templates already in MAP_TEMPLATE.
			FileOutputStream fileOut = new FileOutputStream(FILE_OITH_SUPPORT_TMPL);
			ObjectOutputStream objectOutputStream = new ObjectOutputStream(fileOut);
			objectOutputStream.writeObject(templateMap);
			objectOutputStream.close();
			System.out.println("done ok dev work (Compress), now for fowl (normal) user.");
		} catch (Exception e) {
			System.out.println("dev work err: " + e);
		}

	}

	/*
	 * All TextTemplates stored in file, loaded & copied 1.clob - these
	 * template's variable replaced with relevant string values 2.blob -
	 * (copied as it is)
	 */
	public void createApp(boolean isSample) {
		// Dev mode copies from the template folder and records each file it copies. Normal mode
		// restores the files from the two bundles instead.
		if (isDevMode) {
			createAppDev(isSample);
		} else {

			// A failed read is printed and leaves the maps empty. No files are then written for
			// that group.
			try (ObjectInputStream objectInputStream = new ObjectInputStream(new FileInputStream(FILE_OITH_SUPPORT_CLOB))) {
				Map<String, Object> templateMap = (Map) objectInputStream.readObject();
				for (String key : templateMap.keySet()) {
					byte[] data = (byte[]) templateMap.get(key);
					data = Util.decrypt(data, ENC_KEY);
					data = Util.decompress(data);

					clobFiles.put(key, data);
				}
				System.out.println("read NORMAL C MODE ok, now for NORMAL user.");

			} catch (Exception e) {
				System.out.println("CAN not load for simple user;" + e);
			}
			try (ObjectInputStream objectInputStream = new ObjectInputStream(new FileInputStream(FILE_OITH_SUPPORT_BLOB))) {
				Map<String, Object> templateMap = (Map) objectInputStream.readObject();
				templateMap.keySet().stream().forEach((String key) -> {
					byte[] data = (byte[]) templateMap.get(key);
					data = Util.decrypt(data, ENC_KEY);
					data = Util.decompress(data);
					blobFiles.put(key, data);
				});
				System.out.println("read NORMAL B MODE ok, now for NORMAL user.");

			} catch (Exception e) {
				System.out.println("CAN not load for simple user;" + e);
			}

			for (String fileSrc : clobFiles.keySet()) {
				String relPath = fileSrc;
				// Keys are absolute source paths that start with TEMPLATE_PATH. Cutting that
				// prefix leaves the path relative to the project, with the package and context
				// path placeholders then swapped for the real values.
				relPath = relPath.substring(TEMPLATE_PATH.length());
				relPath = relPath.replaceAll(("OITH_ROOT_PACKAGE"), mapComTerm.get("OITH_ROOT_PKG_PATH"));
				relPath = relPath.replaceAll("OITH_CONTEXT_PATH", mapComTerm.get("OITH_CONTEXT_PATH"));
				// Example: the key "_OITH_PROJECT_NAME/src/main/java/OITH_ROOT_PACKAGE/App.java"
				// with root path "com/acme" becomes "/src/main/java/com/acme/App.java". Because it
				// starts with a separator, plain string joining with the project home gives the
				// target file.
				File fileDest = new File(projHomeFile + relPath);
				cp(fileSrc, fileDest);
			}
			// Binary files get the same path mapping, but cp writes them without substitution.
			for (String fileSrc : blobFiles.keySet()) {

				String relPath = fileSrc;
				relPath = relPath.substring(TEMPLATE_PATH.length());
				relPath = relPath.replaceAll("OITH_ROOT_PACKAGE", mapComTerm.get("OITH_ROOT_PKG_PATH"));
				relPath = relPath.replaceAll("OITH_CONTEXT_PATH", mapComTerm.get("OITH_CONTEXT_PATH"));
				File fileDest = new File(projHomeFile + relPath);
				System.out.println("ww566www" + fileSrc + "\n" + fileDest);

				cp(fileSrc, fileDest);
			}
		}
	}

	/*
	 * Creates All TextTemplates in file.
	 */
	private void createAppDev(boolean isSample) {
		// A relative File, so listFiles returns paths that start with TEMPLATE_PATH, which the
		// substring calls later rely on.
		File templateHome = new File(TEMPLATE_PATH);
		List<File> entries = new ArrayList();
		for (File file : templateHome.listFiles()) {
			// At the top level only the src, OITH_CONTEXT_PATH_repo and lib folders are taken,
			// plus every plain file.
			if (file.isDirectory() && (file.getName().equals("src")
					|| file.getName().equals("OITH_CONTEXT_PATH_repo")
					|| file.getName().equals("lib"))) {
				entries.add(file);
			} else if (file.isFile()) {
				entries.add(file);
			}
		}
		// Copies the tree into the project and, as a side effect, fills clobFiles and blobFiles,
		// so the bundles written next hold every file just copied.
		copyDirDev(entries, projHomeFile, isSample);

		try {
			// Uses the same compress-then-encrypt order as initDev, so createApp in normal mode
			// can decrypt and then decompress each entry.
			ObjectOutputStream objectOutputStream = new ObjectOutputStream(new FileOutputStream(FILE_OITH_SUPPORT_CLOB));
			Map<String, Object> templateMap = new LinkedHashMap<>();
			for (String key : clobFiles.keySet()) {
				byte[] data = clobFiles.get(key);
				data = Util.compress(data);
				data = Util.encrypt(data, ENC_KEY);
				templateMap.put(key, data);
			}
			objectOutputStream.writeObject(templateMap);
			objectOutputStream.close();
			System.out.println("dev work-ok, now for fowl user.");

		} catch (Exception e) {
			System.out.println("dev work err: " + e);
		}

		try {
			ObjectOutputStream objectOutputStream = new ObjectOutputStream(new FileOutputStream(FILE_OITH_SUPPORT_BLOB));
			Map<String, Object> templateMap = new LinkedHashMap<>();
			for (String key : blobFiles.keySet()) {
				byte[] data = blobFiles.get(key);
				data = Util.compress(data);
				data = Util.encrypt(data, ENC_KEY);
				templateMap.put(key, data);
			}
			objectOutputStream.writeObject(templateMap);
			objectOutputStream.close();
			System.out.println("done ok dev work, now for fowl user.");
		} catch (Exception e) {
			System.out.println("dev work err: " + e);
		}
	}

	/*
	 * Iterates all template files & creates them.
	 */
	private void copyDirDev(List<File> files, File projHomeFile, boolean isSample) {
		// Recurses depth first. A folder is passed to cpDev after its contents, and there it only
		// makes sure its parent folder exists.
		for (File fileSrc : files) {
			// Without samples, Java files whose name starts with Zx and whose path contains
			// "sample" are skipped, so they stay out of the bundles too.
			if (!isSample) {
				if (fileSrc.toString().contains("sample") && fileSrc.getName().startsWith("Zx") && fileSrc.getName().endsWith(".java")) {
					continue;
				}
			}
			if (fileSrc.isDirectory()) {
				copyDirDev(Arrays.asList(fileSrc.listFiles()), projHomeFile, isSample);
			}
			String relPath = fileSrc.toString();
			relPath = relPath.substring(TEMPLATE_PATH.length());
			relPath = relPath.replaceAll("OITH_ROOT_PACKAGE", mapComTerm.get("OITH_ROOT_PKG_PATH"));
			relPath = relPath.replaceAll("OITH_CONTEXT_PATH", mapComTerm.get("OITH_CONTEXT_PATH"));
			// The relative path keeps its leading separator, so joining it to the project home
			// yields a path below that folder.
			File fileDest = new File(projHomeFile + relPath);
			cpDev(fileSrc, fileDest);
		}
	}

	private void cpDev(File src, File dest) {
		// Creating the parent here lets files be copied in any order.
		if (!dest.getParentFile().exists()) {
			dest.getParentFile().mkdirs();
		}
		if (src.isFile()) {
			String lowerName = src.toString().toLowerCase();
			try (InputStream inputStream = new FileInputStream(src);
					OutputStream outputStream = new FileOutputStream(dest)) {

				// This extension list decides text versus binary. cp uses the same list, so each
				// key is later looked up in the map that holds it.
				if (lowerName.endsWith(".xml")
						|| lowerName.endsWith(".java")
						|| lowerName.endsWith(".html")
						|| lowerName.endsWith(".properties")) {
					// Reads the whole file with one read into a buffer sized by the file length.
					byte[] buf = new byte[(int) src.length()];
					inputStream.read(buf);
					String content = new String(buf);
					// Stores the content before substitution, so the bundle does not depend on
					// this project's names and settings.
					clobFiles.put(src.toString(), content.getBytes());
					for (String term : mapComTerm.keySet()) {
						// quoteReplacement keeps dollar signs and backslashes in values such as a
						// password literal, instead of reading them as group references.
						content = content.replaceAll(term, Matcher.quoteReplacement(mapComTerm.get(term)));
					}
					outputStream.write(content.getBytes());
				} else {
					byte[] buf = new byte[(int) src.length()];
					inputStream.read(buf);
					// Binary files are stored and written unchanged.
					blobFiles.put(src.toString(), buf);
					outputStream.write(buf);
				}

			} catch (Exception e) {
				// A failed copy is printed, and the walk goes on with the next file.
				System.out.println("cpDev err: " + e);
			}
		}
	}

	/*
	 * (After read) Writes one loaded template file to its destination.
	 */
	private void cp(String srcKey, File dest) {
		if (!dest.getParentFile().exists()) {
			dest.getParentFile().mkdirs();
		}
		try {
			// Chooses the map by the same extension rule that cpDev used when it recorded the key.
			String lowerName = srcKey.toLowerCase();
			OutputStream outputStream = new FileOutputStream(dest);
			if (lowerName.endsWith(".xml")
					|| lowerName.endsWith(".java")
					|| lowerName.endsWith(".html")
					|| lowerName.endsWith(".properties")) {
				byte[] buf = clobFiles.get(srcKey);
				String content = new String(buf);
				// Substitutes with this run's mapComTerm, so a bundle recorded for one project
				// yields another project's names and database settings.
				for (String term : mapComTerm.keySet()) {
					content = content.replaceAll(term, Matcher.quoteReplacement(mapComTerm.get(term)));
				}
				outputStream.write(content.getBytes());
			} else {
				outputStream.write(blobFiles.get(srcKey));
			}
			outputStream.close();
		} catch (Exception e) {
			// Any failure while writing stops the whole process with status 0 after printing the
			// stack trace.
			e.printStackTrace();
			System.out.println("DONT Show it mac, pls notify author: ERR: " + e);
			System.exit(0);
		}
	}

	/*
	 * Remove all template files & if exists empty directories.
	 */
	public void dropApp() {
		// Deletes the whole project home. The first file that cannot be deleted stops the walk,
		// and the error is printed rather than thrown.
		try {
			delete(projHomeFile);
			System.out.println("del out:");
		} catch (Exception e) {
			System.out.println("ttt:" + e);
		}
	}

	/*
	 * Exe by dropApp to delete all files & if exists empty directories.
	 */
	private void delete(File f) throws IOException {
		// Children go first so each folder is empty when its own delete runs, because File.delete
		// fails on a non-empty folder.
		if (f.isDirectory()) {
			for (File c : f.listFiles()) {
				delete(c);
			}
		}
		// File.delete reports failure by returning false rather than throwing, so that result is
		// turned into an exception here.
		if (!f.delete()) {
			throw new FileNotFoundException("Failed to delete file: " + f);
		}
	}

	/**
	 * Builds one value cell for the index list or one labelled block for the show page. Images,
	 * files and URLs are inserted as raw markup, while everything else goes into th:text. Images
	 * use the "thumbnail" folder in lists and the "show" folder on the show page.
	 */
	private String fieldShowAndList(String fieldNameVar, String fieldClassSimpleName, Field field, String className, String fieldName, boolean isListVu) {
		// Default: the bound value shown as plain text, the path being the class variable name
		// followed by the field name.
		String valueExpr = "*{" + Util.getVarCap(className) + "." + fieldName + "}";

		boolean isEnumerated = field.isAnnotationPresent(Enumerated.class);
		boolean isImage = false, isFile = false;
		if (isEnumerated) {
			// Enum values are shown through the message key "<enum type
			// lowercased>.label.<value>": a Status field holding ACTIVE uses
			// "status.label.ACTIVE". The "\\$" in these Java literals is "\$" in the string, which
			// later replaceAll calls turn into a plain "$".
			valueExpr = "#{\'" + (fieldClassSimpleName).toLowerCase() + ".label.\'+\\${" + Util.getVarCap(className) + "." + fieldName + "}}";
		} else if (fieldClassSimpleName.equals("LocalDate")) {
			// Dates are formatted with the signed-in user's date format, and only when a value is
			// present.
			valueExpr = "*{" + Util.getVarCap(className) + "." + fieldName + "} ? *{#temporals.format(" + Util.getVarCap(className) + "." + fieldName + ",#authentication.principal.authUser.dateFormat)}";
		} else if (fieldClassSimpleName.equals("Boolean")) {
			// Booleans are shown through the message keys "default.boolean.true" and
			// "default.boolean.false".
			valueExpr = "#{\'default.boolean.\'+\\${" + Util.getVarCap(className) + "." + fieldName + "}}";
		} else if (field.getType().isAnnotationPresent(MacCodable.class)) {
			valueExpr = "*{" + Util.getVarCap(className) + "." + fieldName + "}";
		} else if (field.isAnnotationPresent(MacImagable.class)) {
			try {
				MacImagable imagable = field.getAnnotation(MacImagable.class);
				// The ternary falls back to an image named def in the same folder when the field
				// is empty.
				String imgTemplate = "<img th:src=\"@{\\${OITH_FIELD} ?\n"
						+ "								\'/cms/cmsCan/image/OITH_PIC_DIR_FIELD/\'+\\${OITH_FIELD} :\n"
						+ "								\'/cms/cmsCan/image/OITH_PIC_DIR_FIELD/def\'}\"/>";
				String imgExpr = imgTemplate.replaceAll("OITH_FIELD", Util.getVarCap(className) + "." + fieldName);
				if (isListVu) {
					valueExpr = imgExpr;
					valueExpr = valueExpr.replaceAll("OITH_PIC_DIR_FIELD", "thumbnail");
				} else {
					valueExpr = imgExpr;
					valueExpr = valueExpr.replaceAll("OITH_PIC_DIR_FIELD", "show");
				}
				isImage = true;
			} catch (Exception e) {

			}

		} else if (field.isAnnotationPresent(MacFile.class)) {
			// Files become a link to the model's getFile address, with the stored name as the link
			// text.
			valueExpr = "<a target=\'_blank\'\n"
					+ "								th:href=\"@{\\${" + Util.getVarCap(className) + "." + fieldName + "} ? \'/" + Util.getVarCap(className) + "/getFile/\'+\\${" + Util.getVarCap(className) + "." + fieldName + "}}\"\n"
					+ "								th:text=\"\\${" + Util.getVarCap(className) + "." + fieldName + "}\"/>";
			isFile = true;
		} else if (field.isAnnotationPresent(org.hibernate.validator.constraints.URL.class)) {
			valueExpr = "<a target=\'_blank\' th:href=\"\\${" + Util.getVarCap(className) + "." + fieldName + "}\"\n"
					+ "								th:text=\"\\${" + Util.getVarCap(className) + "." + fieldName + "}\"/>";
			isFile = true;
		} else if (field.isAnnotationPresent(MacPassword.class)) {
			// A password field gets no cell, so it has no list column or show row.
			return null;
		}
		// Markup cells hold their HTML as it is, while plain values go into th:text, which
		// Thymeleaf escapes.
		if (isListVu) {
			if (isImage || isFile) {
				return "<td>" + valueExpr + "</td>";
			} else {
				return "<td th:text=\"" + valueExpr + "\"></td>";
			}
		} else {
			if (isImage || isFile) {
				return "\n"
						+ "					<div class=\"form-group\">\n"
						+ "						" + valueExpr + "\n"
						+ "					</div>\n";
			} else {
				// th:if hides the whole labelled row when the value is empty or null.
				return "\n"
						+ "					<div class=\"form-group\" th:if=\"\\${" + Util.getVarCap(className) + "." + fieldName + "}\">\n"
						+ "						<div class=\"col-xs-12 col-sm-4 col-md-3 col-lg-3\">\n"
						+ "							<span class=\"property-label bold\" th:text=\"#{" + Util.getVarCap(className) + "." + fieldName + ".label}\"/>\n"
						+ "						</div>\n"
						+ "						<div class=\"col-xs-12 col-sm-8 col-md-9 col-lg-9\">\n"
						+ "							<span class=\"property-value\" aria-labelledby=\"url-label\" th:text=\"" + valueExpr + "\"/>\n"
						+ "						</div>\n"
						+ "					</div>\n";
			}
		}

	}

	private String getIndexPageTdClass(Field field) {
		Class fieldClass = field.getType();
		String fieldClassSimpleName = fieldClass.getSimpleName();
		boolean isEnumerated = field.isAnnotationPresent(Enumerated.class);
		if (isEnumerated || fieldClassSimpleName.equals("Boolean")) {
			return " class=\'center\'";
		} else if (fieldClassSimpleName.equals("Long")
				|| fieldClassSimpleName.equals("Integer")
				|| fieldClassSimpleName.equals("Byte")
				|| fieldClassSimpleName.equals("Double")
				|| fieldClassSimpleName.equals("BigInteger")
				|| fieldClassSimpleName.equals("BigDecimal")
				|| fieldClassSimpleName.equals("Short")
				|| fieldClassSimpleName.equals("Float")) {
			return " class=\'right\'";
		} else {
			try {
				// Without @Column the annotation is null and the length call throws; the catch
				// turns that into no class.
				Column column = field.getAnnotation(Column.class);
				if (fieldClassSimpleName.equals("String") && column.length() <= 15) {
					return " class=\'center\'";
				} else {
					return "";
				}
			} catch (Exception e) {
				return "";
			}
		}
	}

	/**
	 * Builds one cell of an editable detail row. Paths look like "<list var>[__${txx}__].<field>":
	 * Thymeleaf preprocessing fills in the row index txx first, so the row at index 2 binds "<list
	 * var>[2].qty" for a field qty.
	 */
	private String formDetailField(String fieldNameVar, String fieldClassSimpleName, Field field, String className, String fieldName) {
		String valueExpr = "xxxx*{" + Util.getVarCap(className) + "." + fieldName + "  " + fieldClassSimpleName + "}\n";

		boolean isAnEnumerated = field.isAnnotationPresent(Enumerated.class);
		boolean isImage = false;
		Class fieldType = field.getType();
		boolean isMandatory = isMandatoryField(field);

		// Each cell gets the has-error class and an error label when binding failed for that row's
		// field.
		if (isAnEnumerated) {
			// Enum options come from the enum's values(), labelled by the key "<enum type
			// lowercased>.label.<value>".
			valueExpr = "	<td th:classappend=\"\\${#fields.hasErrors('" + Util.getVarCap(className) + "[__\\${txx}__]." + fieldName + "')} ? 'has-error'\">\n"
					+ "		<select class=\"form-control\" th:field=\"*{" + Util.getVarCap(className) + "[__\\${txx}__]." + fieldName + "}\">\n"
					+ "			<option value=\"\" th:text=\"#{'default.select.any.label'}\">----Select----</option>\n"
					+ "			<option th:each=\"datam : \\${T(" + fieldType.getName() + ").values()}\"\n"
					+ "				th:value=\"\\${datam}\"\n"
					+ "				th:text=\"#{\\${'" + (fieldType.getSimpleName()).toLowerCase() + ".label.'+datam}}\">OITH</option>\n"
					+ "		</select>\n"
					+ "		<label class=\"control-label error\"\n"
					+ "			th:errors=\"*{" + Util.getVarCap(className) + "[__\\${txx}__]." + fieldName + "}\">" + fieldName + "Error</label>\n"
					+ "	</td>\n";
		} else if (fieldClassSimpleName.equals("String")) {
			// formString supplies the input, bound to the same row-indexed path.
			valueExpr = "	<td th:classappend=\"\\${#fields.hasErrors('" + Util.getVarCap(className) + "[__\\${txx}__]." + fieldName + "')} ? 'has-error'\">\n"
					+ "		" + formString(Util.getVarCap(className) + "[__\\${txx}__].", fieldName, fieldType, isMandatory, field) + "\n"
					+ "		<label class=\"control-label error\"\n"
					+ "			th:errors=\"*{" + Util.getVarCap(className) + "[__\\${txx}__]." + fieldName + "}\">" + fieldName + "Error</label>\n"
					+ "	</td>\n";

		} else if (fieldClassSimpleName.equals("Long")
				|| fieldClassSimpleName.equals("Integer")
				|| fieldClassSimpleName.equals("Byte")
				|| fieldClassSimpleName.equals("Double")
				|| fieldClassSimpleName.equals("BigInteger")
				|| fieldClassSimpleName.equals("BigDecimal")
				|| fieldClassSimpleName.equals("Short")
				|| fieldClassSimpleName.equals("Float")) {
			// formNumber gets the row prefix, so the input binds that row's field with min and max
			// taken from the type and from @Min and @Max.
			valueExpr = "	<td th:classappend=\"\\${#fields.hasErrors('" + Util.getVarCap(className) + "[__\\${txx}__]." + fieldName + "')} ? 'has-error'\">\n"
					+ "		" + formNumber(Util.getVarCap(className) + "[__\\${txx}__].", fieldClassSimpleName, field) + "\n"
					+ "		<label class=\"control-label error\"\n"
					+ "			th:errors=\"*{" + Util.getVarCap(className) + "[__\\${txx}__]." + fieldName + "}\">" + fieldName + "Error</label>\n"
					+ "	</td>\n";
		} else if (fieldClassSimpleName.equals("LocalDate")) {
			valueExpr = "	<td th:classappend=\"\\${#fields.hasErrors('" + Util.getVarCap(className) + "[__\\${txx}__]." + fieldName + "')} ? 'has-error'\">\n"
					+ "		<div class=\'input-group\'>\n"
					+ "			<div class=\'input-group-addon\'><i class=\'fa fa-calendar\'></i></div>\n"
					+ "			<input type=\"date\" class=\"form-control dtp-date\"\n"
					+ "					th:field=\"*{" + Util.getVarCap(className) + "[__\\${txx}__]." + fieldName + "}\"\n"
					+ "					" + (isMandatory ? "th:required=\"required\"" : "") + "/>\n"
					+ "		</div>\n"
					+ "		<label class=\"control-label error\"\n"
					+ "			th:errors=\"*{" + Util.getVarCap(className) + "[__\\${txx}__]." + fieldName + "}\">" + fieldName + "Error</label>\n"
					+ "	</td>\n";

		} else if (fieldClassSimpleName.equals("Boolean")) {
			// Checkboxes get no error label here.
			valueExpr = "	<td>\n"
					+ "		<input type=\"checkbox\" th:field=\"*{" + Util.getVarCap(className) + "[__\\${txx}__]." + fieldName + "}\"/>\n"
					+ "	</td>\n";
		} else if (field.getType().isAnnotationPresent(MacCodable.class)) {
			valueExpr = "<c:out value=\'\\${" + Util.getVarCap(className) + "." + fieldName + "!=null ? " + Util.getVarCap(className) + "." + fieldName + " :\"N/A\"}\'/>";
		} else if (field.isAnnotationPresent(MacImagable.class)) {
			try {
				MacImagable imagable = field.getAnnotation(MacImagable.class);
				String imgTemplate = "<img th:src=\"@{\\${OITH_FIELD} ?\n"
						+ "							\'/cms/cmsCan/image/OITH_PIC_DIR_FIELD/\'+\\${OITH_FIELD} :\n"
						+ "							\'/cms/cmsCan/image/OITH_PIC_DIR_FIELD/def\'}\"/>";
				String imgExpr = imgTemplate.replaceAll("OITH_FIELD", Util.getVarCap(className) + "." + fieldName);
				valueExpr = imgExpr;
				valueExpr = valueExpr.replaceAll("OITH_PIC_DIR_FIELD", "show");
				isImage = true;
			} catch (Exception e) {
			}

		} else if (field.isAnnotationPresent(MacFile.class)) {
			valueExpr = "<c:url var=\'" + fieldNameVar + "\' value=\'/" + Util.getVarCap(className) + "/getFile/\\${" + Util.getVarCap(className) + "." + fieldName + "}\'/>\n"
					+ "<a target=\'_blank\' href=\'\\${" + fieldNameVar + "}\'>\\${" + Util.getVarCap(className) + "." + fieldName + "}</a>";
		} else if (field.isAnnotationPresent(org.hibernate.validator.constraints.URL.class)) {
			valueExpr = "<c:url var=\'" + fieldNameVar + "\' value=\'/" + Util.getVarCap(className) + "/getFile/\\${" + Util.getVarCap(className) + "." + fieldName + "}\'/>\n"
					+ "<a target=\'_blank\' href=\'\\${" + fieldNameVar + "}\'>\\${" + Util.getVarCap(className) + "." + fieldName + "}</a>";
		} else if (field.isAnnotationPresent(MacPassword.class)) {
			// Password fields produce no cell, and doMakeVuFormDetFile skips null cells.
			valueExpr = null;
		} else {
			// Any other type, such as a reference to another entity, becomes a select whose
			// options come from the model attribute named after the field plus "s". A field
			// product reads "${products}" and posts the chosen option's id.
			String showPart = showPart(fieldName);
			valueExpr = "	<td th:classappend=\"\\${#fields.hasErrors('" + Util.getVarCap(className) + "[__\\${txx}__]." + fieldName + "')} ? 'has-error'\">\n"
					+ "		<select class=\"form-control\" th:field=\"*{" + Util.getVarCap(className) + "[__\\${txx}__]." + fieldName + "}\">\n"
					+ "			<option value=\"\" th:text=\"#{'default.select.any.label'}\">----Select----</option>\n"
					+ "			<option th:each=\"datam : \\${" + (fieldName) + "s}\"\n"
					+ "				th:value=\"\\${datam.id}\"\n"
					+ "				th:text=\"" + showPart + "\">aaa</option>\n"
					+ "		</select>\n"
					+ "		<label class=\"control-label error\"\n"
					+ "			th:errors=\"*{" + Util.getVarCap(className) + "[__\\${txx}__]." + fieldName + "}\">" + fieldName + "Error</label>\n"
					+ "	</td>\n";
		}
		return valueExpr;
	}

	/**
	 * Both overloads build the same option label: the native full name when isNative is true, the
	 * full name otherwise. The second overload also prints the field's name and type.
	 */
	private String showPart(String fieldName) {
		System.out.println("kkkkkkkkkkkkk" + fieldName);
		return "\\${isNative} ? \\${datam.fullNameNative} : \\${datam.fullName}";
	}

	private String showPart(String fieldName, Field field) {
		System.out.println("pppppppppppp" + fieldName);
		System.out.println("ggggggggggggg" + field.getName());
		System.out.println("bbbbbbbbbbbbb" + field.getType());
		return "\\${isNative} ? \\${datam.fullNameNative} : \\${datam.fullName}";
	}

	/**
	 * Picks the form input for a String field together with its maximum length.
	 */
	private String formString(String prefix, String fieldName, Class class1, boolean isMandatory, Field field) {
		// Later sources win: @Size min, then @Size max, then @Column length. An absent annotation
		// makes its call throw, which leaves the earlier value. JPA's @Column length defaults to
		// 255, so a field with a bare @Column gets a textarea.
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
			System.out.println("oith reporting >>> No @Column Length defing on field, Exe @Size if got: " + field.getName() + " of class: " + field.getDeclaringClass().getCanonicalName());
		}
		String inputTag = "input";
		// Lengths from 101 to 4000 get a textarea and all others a one-line input, with a report
		// printed for the latter. Example: length 50 gives an input, 500 gives a textarea.
		if (colLen > 100 && colLen <= 4000) {
			inputTag = "textarea";
		} else {
			System.out.println("oith reporting >>> @col anno length is wrong: " + colLen + ", className: " + class1.getCanonicalName() + ", field: " + field.getName());
		}
		String formColonInput = "";
		// Email fields get type email and password fields type password. The prefix lets detail
		// rows bind a field inside their list.
		if (field.isAnnotationPresent(Email.class)) {
			formColonInput = "<" + inputTag + " class=\'form-control\' th:field=\"*{" + (prefix + fieldName) + "}\" type=\'email\' "
					+ (isMandatory ? REQUIRED_TRUE : "")
					+ "size=\'30\' maxlength='" + colLen + "'/>";
		} else if (field.isAnnotationPresent(MacPassword.class)) {
			formColonInput = "<" + inputTag + " type=\'password\' class=\'form-control\' th:field=\"*{" + (prefix + fieldName) + "}\" showPassword=\'true\' "
					+ (isMandatory ? REQUIRED_TRUE : "")
					+ "size=\'30\' maxlength='" + colLen + "'/>";
		} else {
			formColonInput = "<" + inputTag + " class=\'form-control\' th:field=\"*{" + (prefix + fieldName) + "}\" type=\'text\' "
					+ (isMandatory ? REQUIRED_TRUE : "")
					+ "size=\'30\' maxlength='" + colLen + "'/>";
		}
		return formColonInput;
	}

	/**
	 * Sort key for a dotted package name of up to five parts. clazz joins the parts that were
	 * read, shown joins parts three to five, and level counts the parts.
	 */
	private class PackageKey implements Comparable<PackageKey> {

		String col0;
		String col1;
		String col2;
		String col3;
		String col4;
		String clazz = "";
		String shown = "";

		/**
		 * Each missing part makes nextToken throw, which leaves that column null and level
		 * unchanged; parts beyond the fifth are ignored.
		 */
		PackageKey(String path) {
			StringTokenizer st = new StringTokenizer(path, ".");
			try {
				col0 = st.nextToken();
				clazz += col0;
				level++;
			} catch (Exception e) {
			}
			try {
				col1 = st.nextToken();
				clazz += ("." + col1);
				level++;
			} catch (Exception e) {
			}
			try {
				col2 = st.nextToken();
				clazz += ("." + col2);
				shown += col2;
				level++;
			} catch (Exception e) {
			}
			try {
				col3 = st.nextToken();
				clazz += ("." + col3);
				shown += ("." + col3);
				level++;
			} catch (Exception e) {
			}
			try {
				col4 = st.nextToken();
				clazz += ("." + col4);
				shown += ("." + col4);
				level++;
			} catch (Exception e) {
			}

		}

		/**
		 * Instance initialisers run before the constructor body wherever they appear, so level is
		 * 0 before the increments above.
		 */
		int level = 0;

		@Override
		public int hashCode() {
			// Hashes the five parts while equals compares clazz. Both come from the same tokens,
			// so equal keys hash alike.
			int hash = 7;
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
			// Prefixing the depth sorts by depth first and then by name: "com.acme" becomes
			// "2com.acme" and sorts before "3com.acme.model". With at most five parts the depth is
			// a single digit.
			return (level + toString()).compareTo((t.level + t.toString()));
		}

	}

	/**
	 * Crawls a fixed project home for compiled model classes, then groups the concrete ones by
	 * package in a TreeMap ordered by PackageKey.
	 */
	void loadmapDomAndFull(File srcDir) {
		System.out.println("load from src mac::" + srcDir);
		File projHome = new File("E:\\r_erp");
		crawlClasses(projHome);

		Map<PackageKey, List<Class>> byPackage = new TreeMap<>();

		for (Class cls : mapDomAndFull.values()) {
			// Compares exact modifier values, so these checks catch only public abstract classes
			// and public enums, along with every interface.
			if (cls.getModifiers() == 1025 || cls.isInterface() || cls.getModifiers() == 16401) {
				continue;
			}

			String pkgName = cls.getPackage().getName();

			PackageKey key = new PackageKey(pkgName);
			if (!byPackage.containsKey(key)) {
				byPackage.put(key, new ArrayList<>());
			}
			byPackage.get(key).add(cls);

		}
	}
	/**
	 * Class path roots found so far. The set grows across files, so each new loader can see every
	 * root found up to that point.
	 */
	Set<URL> urls = new LinkedHashSet<>();

	/**
	 * Walks every folder below dir and loads each matching class file into mapDomAndFull.
	 */
	private void crawlClasses(File dir) {
		for (File file : dir.listFiles()) {
			if (file.isDirectory()) {
				System.out.println("  dir: " + file);
				crawlClasses(file);
			} else if (file.isFile() && file.toString().contains("model") && file.toString().endsWith(".class")) {
				System.out.println("classNamex 545 file: " + file);
				ClassLoader loader = null;
				try {
					int classesIdx = file.toString().indexOf("classes");
					String path = file.getPath();
					// Keeps the path up to and including "classes":
					// ".../target/classes/org/x/model/Foo.class" gives ".../target/classes", the
					// root to load from.
					String rootUrl = path.substring(0, (classesIdx + 7));
					System.out.println("gggggggggg" + rootUrl);
					URL url = new File(rootUrl).toURL();
					urls.add(url);
					System.out.println("yyyyyyyyyy" + urls);
					URL[] urlArr = new URL[urls.size()];
					// A new loader is made for each class file. If building the URL failed, the
					// loader stays null and loadClass below throws, which the second catch prints.
					loader = new URLClassLoader(urls.toArray(urlArr));
				} catch (MalformedURLException e) {
				}
				try {
					int classesIdx = file.toString().indexOf("classes");
					String path = file.getPath();
					// Skipping eight characters passes "classes" and the separator after it, and
					// dropping six removes ".class". "...classes/org/example/Foo.class" gives
					// "org/example/Foo", which becomes "org.example.Foo" once slashes and
					// backslashes turn into dots.
					String className = path.substring(classesIdx + 8, path.length() - 6);
					className = className.replace('\\', '.').replace('/', '.');
					System.out.println("classNamexclassNamex: " + className);
					Class cls = loader.loadClass(className);
					// Keyed by simple name, so of two models with the same simple name in
					// different packages only the last one loaded is kept.
					mapDomAndFull.put(cls.getSimpleName(), cls);
				} catch (Exception ex) {
					System.out.println("MUST CHK not find class 231 mac: " + ex);
				}
			}
		}
	}

	/**
	 * Generates for one model, for a comma-separated list, or for every loaded model with "*".
	 * Example: "Customer, Order" is split and trimmed to "Customer" and "Order"; an unknown name
	 * is printed and skipped.
	 */
	public void genAll(File classesDir, FilingMode filingMode, String className, boolean isCtrl, boolean isException, boolean isForm, boolean isIndex, boolean isService, boolean isServiceImpl, boolean isRepo, boolean isRepoImpl, boolean isShow) {
		loadmapDomAndFull(classesDir);
		System.out.println("all loaded models count:" + mapDomAndFull.size());
		System.out.println("all loaded models: " + mapDomAndFull.keySet());
		// The comma test runs first, so inside a list "*" is treated as an ordinary, unknown name.
		if (className.contains(",")) {
			for (String name : className.split(",")) {
				name = name.trim();
				if (!mapDomAndFull.containsKey(name)) {
					System.out.println("invalid model name: " + name);
					continue;
				}
				genSingle(name, isCtrl, isException, isForm, isIndex, isService, isServiceImpl, isRepo, isRepoImpl, isShow);
			}
		} else if (className.equals("*")) {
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
	 * Runs each requested generator for one model. Each step reads its template from MAP_TEMPLATE,
	 * so setup must already have loaded them.
	 */
	void genSingle(String modelName, boolean isCtrl, boolean isException, boolean isForm, boolean isIndex, boolean isService, boolean isServiceImpl, boolean isRepo, boolean isRepoImpl, boolean isShow) {
		Class cls = mapDomAndFull.get(modelName);
		// modifiers 1025 = abstract class, 16401 = enum
		if (cls.isAnnotationPresent(Embeddable.class) || cls.isAnnotationPresent(MacCareless.class) || (cls.getModifiers() == 1025 || cls.isInterface() || cls.getModifiers() == 16401)) {
			System.out.println("oith reporting >>> not gen...Abstract class/Interface/enum/Embeddable/MacCareless annoted: " + cls.getSimpleName());
			return;
		}
		// Modifier.toString must be exactly "public", so classes that are also final or static are
		// skipped, as are package-private ones.
		if (!Modifier.toString(cls.getModifiers()).equals("public")) {
			System.out.println("oith reporting >>> not gen...Non public class " + cls.getSimpleName());
			return;
		}

		String template;
		// Views go under src/main/webapp/views, and Java sources go under the root package with
		// one folder per artifact kind.
		if (isIndex) {
			template = MAP_TEMPLATE.get("tmplt-vu-index.oitht");
			genView(modelName, template, "index.html");
		}
		if (isForm) {
			template = MAP_TEMPLATE.get("tmplt-vu-form.oitht");
			genView(modelName, template, "form.html");
		}
		if (isShow) {
			template = MAP_TEMPLATE.get("tmplt-vu-show.oitht");
			genView(modelName, template, "show.html");
		}
		if (isCtrl) {
			template = MAP_TEMPLATE.get("tmplt-controller.oitht");
			genSource(modelName, template, "controller", "Controller.java");
		}
		if (isException) {
			template = MAP_TEMPLATE.get("tmplt-exception.oitht");
			genSource(modelName, template, "exception", "NotFoundException.java");
		}
		if (isService) {
			template = MAP_TEMPLATE.get("tmplt-service.oitht");
			genSource(modelName, template, "service", "Service.java");
		}
		if (isServiceImpl) {
			template = MAP_TEMPLATE.get("tmplt-serviceimpl.oitht");
			// The service interface and its implementation share the service folder and differ by
			// suffix: Customer gives CustomerService.java and CustomerServiceImpl.java.
			genSource(modelName, template, "service", "ServiceImpl.java");
		}
		if (isRepo) {
			template = MAP_TEMPLATE.get("tmplt-repositories.oitht");
			genSource(modelName, template, "repositories", "Repository.java");
		}

	}

	/**
	 * Writes one view into the model's folder, named by Util.getVarCap of the simple name. Write
	 * errors are swallowed.
	 */
	private void genView(String modelName, String text, String outpath) {
		Class cls = mapDomAndFull.get(modelName);
		// getJavaCode also writes the detail fragment pages, so they are rewritten whenever any
		// artifact for the model is generated.
		String code = getJavaCode(text, cls);
		if (code != null) {
			try {
				File viewDir = new File(projHomeFile + "/src/main/webapp/views/" + Util.getVarCap(cls.getSimpleName()));
				if (!viewDir.exists()) {
					viewDir.mkdirs();
				}
				Util.fileWrite(viewDir + "/" + outpath, code);
			} catch (Exception e) {
			}

		}
	}

	private void genSource(String modelName, String text, String outpath, String suffix) {
		Class cls = mapDomAndFull.get(modelName);
		String code = getJavaCode(text, cls);
		if (code != null) {
			// Example: root path "com/acme", outpath "repositories" and suffix "Repository.java"
			// write ".../src/main/java/com/acme/repositories/CustomerRepository.java" for
			// Customer.
			Util.fileWrite(projHomeFile + "/src/main/java/" + mapComTerm.get("OITH_ROOT_PKG_PATH") + "/" + outpath + "/" + cls.getSimpleName() + suffix, code);
		}
	}

	public Collection<String> getDoms() {
		// Returns the live key set of loaded models, which reflects any classes loaded later.
		return mapDomAndFull.keySet();
	}

	void recEmbed(String parentName, Field field, List<DualFieldAndAttr> attrs, Map<DualFieldAndAttr, String> parentNames) {
		boolean isAnEmbedded = field.isAnnotationPresent(Embedded.class);
		if (isAnEmbedded) {
			System.out.println("oith reporting >>> embaded obj need furnish: on " + parentName + " with " + field + " " + field.getDeclaringClass());
			// getDeclaredFields returns only the embedded type's own fields, not inherited ones.
			for (Field field1 : field.getType().getDeclaredFields()) {
				boolean childEmbedded = field1.isAnnotationPresent(Embedded.class);
				if (childEmbedded) {
					// Nested embedded objects recurse with the owner's name as parent, so a field
					// lat inside geo inside address is recorded with the path "address.geo".
					recEmbed(field.getName(), field1, attrs, parentNames);
				}
				// The nested embedded field is itself still added here; getJavaCode skips it later
				// because its type is @Embeddable.
				DualFieldAndAttr dualFieldAndAttr = new DualFieldAndAttr(field1, field.getName(), "get" + Util.getInitCap(field.getName()) + "().", field1.getName(), field1.getName());
				attrs.add(dualFieldAndAttr);
				// A top-level owner records just its name, such as "address" for Customer.address,
				// which getJavaCode turns into the field name "address.street".
				if (parentName == null) {
					parentNames.put(dualFieldAndAttr, field.getName());
				} else {
					parentNames.put(dualFieldAndAttr, parentName + "." + field.getName());
				}

			}
		} else {
			DualFieldAndAttr dualFieldAndAttr = new DualFieldAndAttr(field, null, "", field.getName(), field.getName());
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

	/**
	 * Turns one template into code for one model in three passes: model-wide names, then fragments
	 * built by walking each flattened field, then one replaceAll per placeholder. The walk also
	 * writes the pages for master-detail lists.
	 */
	private String getJavaCode(String textTemp, Class cls) {
		try {
			String text = textTemp;
			String className = cls.getSimpleName();
			String classVarName = Util.getVarCap(className);

			// None of the other placeholder names used in this method contains MAC_DOM, so
			// replacing it first leaves names such as MAC_INST_DOM intact.
			text = text.replaceAll("MAC_DOM", className);
			text = text.replaceAll("MAC_INST_DOM", classVarName);

			text = text.replaceAll("MAC_DISPLAY_DOM", Util.getShowCap(className));
			text = text.replaceAll("MAC_INST_SHOW_DOM", Util.getShowCap(classVarName));

			text = text.replaceAll("OITH_ROOT_PACKAGE", mapComTerm.get("OITH_ROOT_PACKAGE"));

			text = text.replaceAll("MAC_FULL_PATH_DOM", cls.getCanonicalName());
			// Gives "getCode" when the model has a field named code, and "getId" otherwise.
			text = text.replaceAll("MAC_MTH_GET_CODE", getCommonShowCol(cls));

			// Null for a model without MacCodable, in which case its five codable placeholders are
			// blanked.
			Map<String, String> codable = getMapAllCodableCode(cls);
			if (codable != null) {
				text = text.replaceAll("MAC_CTRL_IMPL_CODABLE", codable.get("MAC_CTRL_IMPL_CODABLE"));
				text = text.replaceAll("MAC_REP_IMPL_CODABLE", codable.get("MAC_REP_IMPL_CODABLE"));
				text = text.replaceAll("MAC_SERVICE_IMPL", codable.get("MAC_SERVICE_IMPL"));
				text = text.replaceAll("MAC_REPO_EXTENDS", codable.get("MAC_REPO_EXTENDS"));
				text = text.replaceAll("MAC_SERVICE_EXTENDS", codable.get("MAC_SERVICE_EXTENDS"));
			} else {
				text = text.replaceAll("MAC_CTRL_IMPL_CODABLE", "");
				text = text.replaceAll("MAC_REP_IMPL_CODABLE", "");
				text = text.replaceAll("MAC_SERVICE_IMPL", "");
				text = text.replaceAll("MAC_REPO_EXTENDS", "");
				text = text.replaceAll("MAC_SERVICE_EXTENDS", "");
			}
			List<Field> fields = Util.getAllFields(cls);

			// Each string collects one fragment of generated code or markup across all fields and
			// replaces one placeholder at the end.
			String listColHeadTds = "", listColValTds = "", showIfs = "", showDets = "", formDets = "", formTrs = "", formCodableJs = "", formFileUpload = "";
			Set<String> codableJsNames = new HashSet<>();
			String hibLazyInits = "", serviceCopyDetails = "", serviceNonSilentCopies = "", requiredPackages = "",
					ctrlLookupServices = "", ctrlLookupUsages = "", ctrlCodableUsages = "", multipartHandles = "", ctrlSilentSaves = "",
					ctrlSilentUpdates = "", serviceSilentUpdates = "", serviceSilentCopies = "", ctrlSilentCopies = "",
					multipartParam = "", multipartArg = "";
			// Names for @SessionAttributes; the LinkedHashSet keeps first-seen order and drops
			// duplicates.
			Set sessionAttrs = new LinkedHashSet();
			Set<String> searchableCols;
			searchableCols = new HashSet<>();
			String ctrlImports = "";
			// Stays "id" unless a field carries @Id.
			String idCol = "id";
			serviceVarNames = new HashSet<>();

			List<DualFieldAndAttr> attrs = new LinkedList<>();
			Map<DualFieldAndAttr, String> parentNames = new LinkedHashMap<>();

			// Embedded objects are flattened before the walk, so their inner fields are handled
			// like top-level ones.
			fields.stream().forEach((field) -> {
				recEmbed(null, field, attrs, parentNames);
			});

			for (DualFieldAndAttr dual : attrs) {
				Field field = dual.field;
				Class fieldClass = field.getType();
				if (fieldClass == null) {
					continue;
				}
				String fieldClassSimpleName = fieldClass.getSimpleName();
				String fieldName = field.getName();
				boolean isAnEmbeddable = fieldClass.isAnnotationPresent(Embeddable.class);
				boolean isAnTransient = field.isAnnotationPresent(Transient.class);
				boolean isAnVersion = field.isAnnotationPresent(Version.class);
				boolean isAnMacCareless = field.isAnnotationPresent(MacCareless.class);
				// Embedded owners and transient, version, MacCareless and serialVersionUID fields
				// produce nothing at all.
				if (isAnEmbeddable
						|| isAnTransient
						|| isAnVersion
						|| isAnMacCareless
						|| fieldName.equalsIgnoreCase("serialVersionUID")) {

					continue;
				}

				boolean isAnId = field.isAnnotationPresent(Id.class);
				boolean isAnOneToMany = field.isAnnotationPresent(OneToMany.class);
				boolean isAnManyToMany = field.isAnnotationPresent(ManyToMany.class);
				boolean isAnManyToOne = field.isAnnotationPresent(ManyToOne.class);
				boolean isMacSilent = field.isAnnotationPresent(MacSilent.class);
				boolean isAnOneToOne = field.isAnnotationPresent(OneToOne.class);
				boolean isElementCollection = field.isAnnotationPresent(ElementCollection.class);
				boolean isMacMasterDetail = field.isAnnotationPresent(MacMasterDetail.class);

				// Stays empty for ManyToOne and element collections; a non-empty value marks the
				// inverse side of a relation.
				String mappedBy = "";
				String fieldNameVar = fieldName;
				// fields of embedded objects are addressed through their parent path
				if (parentNames.containsKey(dual)) {
					// Example: street inside address gives fieldName "address.street" and
					// fieldNameVar "address_street", a name without dots for HTML ids and
					// variables.
					String parent = parentNames.get(dual);
					fieldName = (parent + "." + fieldName);
					fieldNameVar = htmlVar(fieldName);
				}

				// If several fields carry @Id, the last one wins.
				if (isAnId) {
					idCol = field.getName();
				}
				// Each association explicitly or by default marked LAZY adds a
				// Hibernate.initialize call for it. By JPA defaults ManyToOne and OneToOne are
				// eager, while OneToMany, ManyToMany and element collections are lazy.
				if (isAnManyToOne) {
					ManyToOne assoc = (ManyToOne) field.getAnnotation(ManyToOne.class);
					if (assoc.fetch() == FetchType.LAZY) {
						hibLazyInits += ("			Hibernate.initialize(" + classVarName + ".get" + Util.getInitCap(field.getName()) + "());\n");
					}
				} else if (isAnOneToMany) {
					OneToMany assoc = (OneToMany) field.getAnnotation(OneToMany.class);
					mappedBy = assoc.mappedBy();
					if (assoc.fetch() == FetchType.LAZY) {
						hibLazyInits += ("			Hibernate.initialize(" + classVarName + ".get" + Util.getInitCap(field.getName()) + "());\n");
					}
				} else if (isAnOneToOne) {
					OneToOne assoc = (OneToOne) field.getAnnotation(OneToOne.class);
					mappedBy = assoc.mappedBy();
					if (assoc.fetch() == FetchType.LAZY) {
						hibLazyInits += ("			Hibernate.initialize(" + classVarName + ".get" + Util.getInitCap(field.getName()) + "());\n");
					}
				} else if (isAnManyToMany) {
					ManyToMany assoc = (ManyToMany) field.getAnnotation(ManyToMany.class);
					mappedBy = assoc.mappedBy();
					if (assoc.fetch() == FetchType.LAZY) {
						hibLazyInits += ("			Hibernate.initialize(" + classVarName + ".get" + Util.getInitCap(field.getName()) + "());\n");
					}
				} else if (isElementCollection) {
					ElementCollection assoc = (ElementCollection) field.getAnnotation(ElementCollection.class);
					if (assoc.fetch() == FetchType.LAZY) {
						hibLazyInits += ("			Hibernate.initialize(" + classVarName + ".get" + Util.getInitCap(field.getName()) + "());\n");
					}
				}

				// Owning-side relations get a lookup service and option lists, while inverse
				// one-to-many lists are handled as detail tables further down.
				if (isAnManyToOne || isAnOneToOne || isAnManyToMany || (isAnOneToMany && mappedBy.isEmpty())) {

					// Resolves the target model from the type name, using the element type for
					// collections. A target that is not a loaded model gives null and no lookup.
					Class elemClass = getRelationTypeClass(field);
					if (elemClass != null) {
						// Same exact-modifier test as in genSingle for abstract classes,
						// interfaces and enums.
						boolean isAbst = elemClass.getModifiers() == 1025 || elemClass.isInterface()
								|| elemClass.getModifiers() == 16401;
						if (!isAbst) {
							String elemSimple = elemClass.getSimpleName();
							String elemVar = Util.getVarCap(elemSimple);
							// A service is autowired once per target type, and none is added for a
							// relation back to the model itself.
							if (!serviceVarNames.contains(elemVar) && !cls.equals(elemClass)) {
								ctrlImports += ("import " + mapComTerm.get("OITH_ROOT_PACKAGE") + ".service." + elemClass.getSimpleName() + "Service;\n");
								ctrlImports += ("import " + (elemClass.getCanonicalName()) + ";\n");
								ctrlLookupServices += ("	@Autowired\n" + "	private " + elemSimple + "Service " + elemVar + "Service;\n");
								serviceVarNames.add(elemVar);
							}

							// Codable references are re-read by their code on submit, so a typed
							// code becomes the stored entity, or null when the lookup throws.
							// MacSilent fields get none of this.
							if (field.getType().isAnnotationPresent(MacCodable.class)) {
								if (!isMacSilent) {
									MacCodable macCodable = field.getType().getAnnotation(MacCodable.class);
									String codeName = macCodable.code();
									codeName = Util.getInitCap(codeName);
									// Example: "address.country" splits into head "address" and
									// tail "country", so the generated code reads and sets the
									// reference through the address getter.
									if (fieldName.contains(".")) {
										String[] parts = fieldName.split("\\.");
										String head = parts[0];
										String tail = parts[1];
										ctrlCodableUsages += ("		try {\n"
												+ "			currObject.get" + Util.getInitCap(head) + "().set" + Util.getInitCap(tail) + "(" + elemVar + "Service.findBy" + codeName + "(currObject.get" + Util.getInitCap(head) + "().get" + Util.getInitCap(tail) + "().get" + codeName + "()));\n"
												+ "		} catch (Exception e) {\n"
												+ "currObject.get" + Util.getInitCap(head) + "().set" + Util.getInitCap(tail) + "(null);\n"
												+ "		}\n");
									} else {
										ctrlCodableUsages += ("		try {\n"
												+ "			currObject.set" + Util.getInitCap(fieldName) + "(" + elemVar + "Service.findBy" + codeName + "(currObject.get" + Util.getInitCap(fieldName) + "().get" + (codeName) + "()));\n"
												+ "		} catch (Exception e) {\n"
												+ "			currObject.set" + Util.getInitCap(fieldName) + "(null);\n"
												+ "		}\n");
									}
								}
							} else {
								// Many-to-many uses the field name itself as the list attribute
								// and session attribute.
								if (isAnManyToMany) {
									sessionAttrs.add(fieldName + "");
									ctrlLookupUsages += ("	@ModelAttribute(\"" + fieldNameVar + "\")\n"
											+ "	public Iterable<" + (Util.getInitCap(elemVar)) + "> " + fieldNameVar + "() {\n"
											+ "		return " + elemVar + "Service.findAll();\n"
											+ "	}\n");
								} else if (isAnOneToMany && mappedBy.isEmpty()) {
									ctrlCodableUsages += ("			try {\n"
											+ "				Set<" + Util.getInitCap(elemVar) + "> kk = new LinkedHashSet();\n"
											+ "				for (" + Util.getInitCap(elemVar) + " object : currObject.get" + Util.getInitCap(dual.optFN) + "()) {\n"
											+ "					kk.add(" + elemVar + "Service.findById(object.getId()));\n"
											+ "				}\n"
											+ "				currObject.set" + Util.getInitCap(dual.optFN) + "(kk);\n"
											+ "			} catch (Exception exp) {\n"
											+ "				currObject." + dual.getter + "set" + Util.getInitCap(dual.optFN) + "(null);\n"
											+ "			}\n");

									sessionAttrs.add(fieldName + "");
									ctrlLookupUsages += ("	@ModelAttribute(\"" + fieldNameVar + "\")\n"
											+ "	public Iterable<" + (Util.getInitCap(elemVar)) + "> " + fieldNameVar + "() {\n"
											+ "		return " + elemVar + "Service.findAll();\n"
											+ "	}\n");
								} else {
									sessionAttrs.add(fieldName + "s");
									ctrlLookupUsages += ("	@ModelAttribute(\"" + fieldNameVar + "s\")\n"
											+ "	public Iterable<" + (Util.getInitCap(elemVar)) + "> " + fieldNameVar + "s() {\n"
											+ "		return " + elemVar + "Service.findAll();\n"
											+ "	}\n");
								}
							}
						}
					}
				}

				// Master-detail list: the show and form pages include fragments named after the
				// field, and the three helper calls write those fragment files.
				if (isAnOneToMany && !mappedBy.isEmpty()) {
					showDets += ("					<div th:replace=\"" + classVarName + "/show-" + fieldName + " :: " + fieldName + "\"></div>\n");
					doMakeShowDetFile(cls, field);
					formDets += ("					<div th:replace=\"" + classVarName + "/form-" + fieldName + " :: " + fieldName + "\"></div>\n");
					doMakeVuFormDetFile(cls, field);
					doMakeVuFormDetsFile(cls, field);

					// The template is appended and filled straight away, so each detail list's
					// copy loop gets its own names before the next one is appended.
					serviceCopyDetails += (COPY_DETAIL_TEMPLATE);
					// For a dotted mappedBy only the part after the last dot names the setter, and
					// the setId(null) line is left out. Otherwise the copied details get a null
					// id. Example: "order.header" uses Util.getInitCap("header").
					if (mappedBy.contains(".")) {
						int dot = mappedBy.lastIndexOf(".");
						String afterDot = mappedBy.substring(dot + 1);
						serviceCopyDetails = serviceCopyDetails.replaceAll("MAC_INIT_MAPPED_BY", Util.getInitCap(afterDot));
						serviceCopyDetails = serviceCopyDetails.replaceAll("det_setId_null", "");
					} else {
						serviceCopyDetails = serviceCopyDetails.replaceAll("det_setId_null", "			det.setId(null);\n");
						serviceCopyDetails = serviceCopyDetails.replaceAll("MAC_INIT_MAPPED_BY", Util.getInitCap(mappedBy));
					}
					serviceCopyDetails = serviceCopyDetails.replaceAll("MAC_INST_DOM", classVarName);
					// The detail element's class is imported into the service and names the
					// objects in the copy loop.
					Class elemClass = getListsTypeClass(field);
					if (elemClass != null) {
						String elemSimple = elemClass.getSimpleName();
						requiredPackages += ("import " + (elemClass.getCanonicalName()) + ";\n");
						serviceCopyDetails = serviceCopyDetails.replaceAll("MAC_DETAIL_DOM", elemSimple);
					}
					String typeName = field.getGenericType().toString();
					// Set-typed lists are recreated as LinkedHashSet, and all others as ArrayList.
					if (typeName.startsWith("java.util.Set")) {
						serviceCopyDetails = serviceCopyDetails.replaceAll("MAC_DET_COLLECTION_TYPE", "java.util.LinkedHashSet");
					} else {
						serviceCopyDetails = serviceCopyDetails.replaceAll("MAC_DET_COLLECTION_TYPE", "java.util.ArrayList");

					}
					serviceCopyDetails = serviceCopyDetails.replaceAll("MAC_ATTR_DETAILS", Util.getInitCap(fieldName));
				}
				// List and show cells are built only for non-id fields that are not the inverse
				// side of a relation. The header is added only with a list cell, so password
				// fields get neither.
				if (!isAnId && mappedBy.isEmpty()) {
					String listCell = fieldShowAndList(fieldNameVar, fieldClassSimpleName, field, className, fieldName, true);
					String showCell = fieldShowAndList(fieldNameVar, fieldClassSimpleName, field, className, fieldName, false);
					if (listCell != null) {
						listColHeadTds += ("						<th th:text=\"#{" + Util.getVarCap(className) + "." + fieldName + ".label}\">" + fieldName + "</th>\n");
						listColValTds += ("							" + listCell + "\n");
					}
					if (showCell != null) {
						showIfs += (showCell);
					}
				}
				String formColonInput;

				boolean isMandatory = isMandatoryField(dual.field);

				String requiredClass = "", requiredTrue = "";
				if (isMandatory) {
					requiredClass = "class=\'required\' ";
					requiredTrue = REQUIRED_TRUE;
				}

				// Picks the form control by simple type name; enums and relations fall through to
				// default.
				switch (fieldClassSimpleName) {
					case "String":
						try {
							// Searchable string fields join the search clause as "m.<field>".
							if (field.isAnnotationPresent(MacSearchable.class)) {
								searchableCols.add("m." + fieldName);
							}
						} catch (Exception e) {
						}
						formColonInput = formString("", fieldName, cls, isMandatory, field);
						try {
							// A file field switches the form to multipart and adds a handler that
							// sets the field only when a non-empty name comes back, so saving
							// without an upload keeps the stored name. The hidden input carries
							// the current name, and the file input is named "<var>OBJ".
							if (field.isAnnotationPresent(MacFile.class)) {
								formFileUpload = "enctype=\'multipart/form-data\'";
								multipartParam = ", MultipartHttpServletRequest request";
								multipartArg = ", request";
								MacFile fileAnno = (MacFile) field.getAnnotation(MacFile.class);

								multipartHandles += ("		String " + fieldNameVar + "=multipartFileHandler(request, \"" + fieldNameVar + "\");\n"
										+ "		if (" + fieldNameVar + " != null && !" + fieldNameVar + ".isEmpty()) {\n"
										+ "			currObject." + dual.getter + "set" + Util.getInitCap(dual.optFN) + "(" + fieldNameVar + ");\n"
										+ "		}\n");

								formColonInput = "<c:url var=\'" + fieldNameVar + "\' value=\'/" + Util.getVarCap(className) + "/getFile/\\${" + Util.getVarCap(className) + "." + fieldName + "}\'/>\n"
										+ "				<a target=\'_blank\' href=\'\\${" + fieldNameVar + "}\'>\\${" + Util.getVarCap(className) + "." + fieldName + "}</a>\n"
										+ "				<input type=\"hidden\" th:field=\"*{" + fieldName + "}\"/>\n"
										+ "				<input id=\'" + fieldNameVar + "OBJ\' name=\'" + fieldNameVar + "OBJ\' type=\'file\'/>\n"
										+ "			";
								System.out.println("oith reporting >>> @MacFile: " + field + " spec: " + fileAnno);
							}
						} catch (Exception e) {
						}
						try {
							// Image fields get the same multipart handling. On a field with both
							// MacFile and MacImagable, this later block's markup replaces the file
							// markup.
							if (field.isAnnotationPresent(MacImagable.class)) {
								formFileUpload = "enctype=\'multipart/form-data\'";
								multipartParam = ", MultipartHttpServletRequest request";
								multipartArg = ", request";

								MacImagable imagable = (MacImagable) field.getAnnotation(MacImagable.class);
								multipartHandles += ("		String " + fieldNameVar + "=multipartImageFileHandler(request, \"" + fieldNameVar + "\");\n"
										+ "		if (" + fieldNameVar + " != null && !" + fieldNameVar + ".isEmpty()) {\n"
										+ "			currObject." + dual.getter + "set" + Util.getInitCap(dual.optFN) + "(" + fieldNameVar + ");\n"
										+ "		}\n");
								formColonInput = (""
										+ "				<c:url var=\'" + fieldNameVar + "\' value=\'/" + Util.getVarCap(className) + "/getPhotoMedium/\\${" + Util.getVarCap(className) + "." + fieldName + "}\'/>\n"
										+ "				<img alt=\'\\${" + Util.getVarCap(className) + "." + fieldName + "}\' src=\'\\${" + fieldNameVar + "}\'/>\n"
										+ "				<input type=\"hidden\" th:field=\"*{" + fieldName + "}\"/>\n"
										+ "				<input id=\'" + fieldNameVar + "OBJ\' name=\'" + fieldNameVar + "OBJ\' type=\'file\' accept=\'image/*\'/>");
								System.out.println("oith reporting >>> @MacImagable: " + field + " spec: " + imagable);
							}
						} catch (Exception e) {
						}
						break;
					// Date and time fields use native date, time or datetime-local inputs, marked
					// required when mandatory.
					case "LocalDate":
						formColonInput = "			<div class=\'input-group\'>\n";
						formColonInput += ("				<div class=\'input-group-addon\'><i class=\'fa fa-calendar\'></i></div>\n");
						formColonInput += ("				<input class=\'form-control dtp-date\' type=\'date\' th:field=\"*{" + fieldName + "}\" " + requiredTrue + "/>\n");
						formColonInput += ("			 </div>");
						break;
					case "LocalTime":
						formColonInput = "			<div class=\'input-group\'>\n";
						formColonInput += ("				<div class=\'input-group-addon\'><i class=\'fa fa-calendar\'></i></div>\n");
						formColonInput += ("				<input class=\'form-control dtp-time\' type=\'time\' th:field=\"*{" + fieldName + "}\" " + requiredTrue + "/>\n");
						formColonInput += ("			 </div>");
						break;
					case "LocalDateTime":
						formColonInput = "			<div class=\'input-group\'>\n";
						formColonInput += ("				<div class=\'input-group-addon\'><i class=\'fa fa-calendar\'></i></div>\n");
						formColonInput += ("				<input class=\'form-control dtp-datetime\' type=\'datetime-local\' th:field=\"*{" + fieldName + "}\" " + requiredTrue + "/>\n");
						formColonInput += ("			</div>");
						break;
					// The checkbox carries its own label, which is why the label wrapper below is
					// skipped for Boolean.
					case "Boolean":
						formColonInput = ("			<input type=\"checkbox\" id=\"" + fieldName + "\" th:field=\"*{" + fieldName + "}\"/>\n"
								+ "			<label for=\"" + (fieldName) + "\"\n"
								+ "					th:text=\"#{" + classVarName + "." + fieldName + ".label}\">" + fieldName + "</label>\n");
						break;
					case "Long":
					case "Integer":
					case "Double":
					case "BigInteger":
					case "BigDecimal":
					case "Short":
					case "Byte":
					case "Float":
						// The prefix is the dotted owner path with its trailing dot: "address.zip"
						// gives "address.", and a top-level "price" gives "" because lastIndexOf
						// returns -1.
						formColonInput = "			" + formNumber(fieldName.substring(0, fieldName.lastIndexOf(".") + 1), fieldClassSimpleName, field);
						break;
					default:

						boolean isAnEnumerated = field.isAnnotationPresent(Enumerated.class);

						// Codable references are typed in as a code. Each keystroke queries the
						// target's getCodableDTO and shows the caption in the label
						// "<field>_caption", and the JavaScript function is emitted once per
						// codable type.
						if (fieldClass.isAnnotationPresent(MacCodable.class)) {
							MacCodable macCodable = ((MacCodable) fieldClass.getAnnotation(MacCodable.class));
							String codeReal = macCodable.code();
							if (!codableJsNames.contains(fieldClassSimpleName + "")) {
								StringBuilder js = new StringBuilder();
								js.append("	function getCodableDTO").append(fieldClassSimpleName).append("(").append(codeReal).append(", lblCaption){\n"
										+ "		\\$.ajax({\n"
										+ "			type: 'GET',\n"
										+ "			url: '\\${pageContext.request.contextPath}/").append(Util.getVarCap(fieldClassSimpleName)).append("/getCodableDTO',\n"
										+ "			data: {").append(codeReal).append(": ").append(codeReal).append("},\n"
										+ "			success: function (d) {\n"
										+ "				//alert('ok codeable: '+d);\n"
										+ "				\\$('#' + lblCaption).text(d);\n"
										+ "			},\n"
										+ "			error: function (err) {\n"
										+ "				//alert('err mac: '+err);\n"
										+ "				\\$('#' + lblCaption).text(err);\n"
										+ "			}\n"
										+ "		});\n"
										+ "	}");
								formCodableJs += (js.toString());
								codableJsNames.add(fieldClassSimpleName + "");

							}
							formColonInput = (""
									+ "			<input class=\'form-control\' path=\'" + fieldName + "." + (macCodable.code()) + "\' " + requiredTrue + "onkeyup=\'getCodableDTO" + (fieldClassSimpleName + "") + "(this.value,\"" + fieldName + "_caption\")\' type=\'text\' size=\'8\'/>\n"
									+ "			<label id='" + fieldName + "_caption'>\\${" + Util.getVarCap(className) + "." + fieldName + "." + macCodable.caption() + "}</label>");
							break;
						}

						// Many-to-many and unowned one-to-many fields get a multi-select, with the
						// empty choice offered only when the field is not mandatory.
						if (isAnManyToMany) {
							String showPart = showPart(fieldName);
							formColonInput = ("			<select class=\"form-control\" th:field=\"*{" + fieldName + "}\" " + requiredTrue + " multiple=\'true\'>\n"
									+ (isMandatory ? "" : "				<option value=\"\" th:text=\"#{'default.select.any.label'}\">----Select----</option>\n")
									+ "				<option th:each=\"datam : \\${" + (Util.getFieldPrular(fieldName)) + "}\"\n"
									+ "					th:value=\"\\${datam.id}\"\n"
									+ "					th:text=\"" + showPart + "\">aaa</option>\n"
									+ "			</select>");

						} else if (isAnOneToMany && mappedBy.isEmpty()) {
							String showPart = showPart(fieldName);
							formColonInput = ("<select class=\"form-control\" th:field=\"*{" + fieldName + "}\" " + requiredTrue + " multiple=\'true\'>\n"
									+ (isMandatory ? "" : "				<option value=\"\" th:text=\"#{'default.select.any.label'}\">----Select----</option>\n")
									+ "				<option th:each=\"datam : \\${" + (Util.getFieldPrular(fieldName)) + "}\"\n"
									+ "					th:value=\"\\${datam.id}\"\n"
									+ "					th:text=\"" + showPart + "\">aaa</option>\n"
									+ "			</select>");
						} else if (isAnManyToOne || isAnOneToOne) {
							String showPart = showPart(fieldName, field);
							formColonInput = ("			<select class=\"form-control\" th:field=\"*{" + fieldName + "}\" " + requiredTrue + ">\n"
									+ (isMandatory ? "" : "				<option value=\"\" th:text=\"#{'default.select.any.label'}\">----Select----</option>\n")
									+ "				<option th:each=\"datam : \\${" + (Util.getFieldPrular(fieldName)) + "}\"\n"
									+ "					th:value=\"\\${datam.id}\"\n"
									+ "					th:text=\"" + showPart + "\">aaa</option>\n"
									+ "			</select>");

						} else if (isAnEnumerated || fieldClass.getModifiers() == 16401) {
							Enumerated enumerated = field.getAnnotation(Enumerated.class);
							String options = "";
							if (enumerated == null || enumerated.value() == EnumType.STRING) {
								Object superType = fieldClass.getSuperclass();
								System.out.println("rrrrrrrrrrrrr string " + superType);
								if (superType != null) {
									options += ("				<option th:each=\"datam : \\${T(" + fieldClass.getName() + ").values()}\"\n"
											+ "				th:value=\"\\${datam}\"\n"
											+ "				th:text=\"#{\\${'" + (fieldClass.getSimpleName()).toLowerCase() + ".label.'+datam}}\">" + fieldName + "</option>\n");
								} else {
									Class enumClass = getRelationTypeClass(field);
									options += ("				<option th:each=\"datam : \\${T(" + (enumClass.getName()) + ").values()}\"\n"
											+ "				th:value=\"\\${datam}\"\n"
											+ "				th:text=\"#{\\${'" + ((enumClass.getSimpleName()).toLowerCase()) + ".label.'+datam}}\">" + fieldName + "</option>\n");
								}

							} else if (enumerated.value() == EnumType.ORDINAL) {
								options += ("				<option th:each=\"datam : \\${T(" + fieldClass.getName() + ").values()}\"\n"
										+ "				th:value=\"\\${datam.ordinal()}\"\n"
										+ "				th:text=\"#{\\${\'" + (fieldClass.getSimpleName()).toLowerCase() + ".label.\'+datam}}\">" + fieldName + "</option>\n");

							}

							// Mandatory selects get no empty option, so the browser requires a
							// choice.
							if (isMandatory) {
								formColonInput = ("			<select class=\'form-control\' th:field=\'*{" + fieldName + "}\' th:required=\"required\">\n");
							} else {
								formColonInput = ("			<select class=\'form-control\' th:field=\'*{" + fieldName + "}\'>\n");
								formColonInput = (formColonInput + "				<option value=\"\" th:text=\"#{'default.select.any.label'}\">----Select----</option>\n");
							}
							formColonInput += options;
							formColonInput += ("			</select>");
						} else {
							// Any other type gets no form field.
							formColonInput = null;
						}

				}

				// Silent, id and version fields stay out of the form. The block is a label, the
				// control and an error label, except for Boolean.
				if (!isMacSilent && !isAnId && !isAnVersion && formColonInput != null) {
					String block = formColonInput;
					if (!fieldClassSimpleName.equals("Boolean")) {
						block = "			<label " + requiredClass + " th:text=\"#{" + classVarName + "." + fieldName + ".label}\">" + fieldName + "</label>\n"
								+ "			" + formColonInput + "\n"
								+ "			<label class=\"control-label error\" th:if=\"\\${#fields.hasErrors(\'" + fieldName + "\')}\"\n"
								+ "				th:errors=\"*{" + fieldName + "}\">" + fieldName + "Error</label>\n";
					}
					formTrs += ("	<div class=\'col-xs-12 col-sm-6 col-md-4 col-lg-3\'>\n"
							+ "		<div class=\'form-group\'>\n"
							+ (block)
							+ "		</div>\n"
							+ "	</div>\n");
				}
				// Silent fields are kept out of the form and set in code instead. SAVE sets the
				// field from the annotation's value text. UPDATE does the same in the controller
				// and copies the field from the updated object in the service. Both copy it back
				// from the original, and the value text is pasted as Java source.
				if (field.isAnnotationPresent(MacSilent.class)) {
					MacSilent macSilent = field.getAnnotation(MacSilent.class);
					for (Action action : macSilent.actions()) {
						if (action == Action.UPDATE) {
							ctrlSilentUpdates += ("		currObject." + dual.getter + "set" + Util.getInitCap(dual.optFN) + "(" + macSilent.value() + ");\n");
							serviceSilentUpdates += ("		" + classVarName + "." + dual.getter + "set" + Util.getInitCap(dual.optFN) + "(updated." + dual.getter + "get" + Util.getInitCap(dual.optFN) + "());\n");
						}
						if (action == Action.SAVE) {
							ctrlSilentSaves += ("		currObject." + dual.getter + "set" + Util.getInitCap(dual.optFN) + "(" + macSilent.value() + ");\n");
						}
						if (action == Action.SAVE || action == Action.UPDATE) {
							serviceSilentCopies += ("		" + classVarName + "." + dual.getter + "set" + Util.getInitCap(dual.optFN) + "(" + classVarName + "Orginal." + dual.getter + "get" + Util.getInitCap(dual.optFN) + "());\n");
						}
					}
				} else if (!isAnId) {
					// Other non-id fields are copied from the submitted object onto the target,
					// through the owner getter for embedded paths.
					if (fieldName.contains(".")) {
						String[] parts = fieldName.split("\\.");
						String head = parts[0];
						String tail = parts[1];
						serviceNonSilentCopies += ("		to.get" + Util.getInitCap(head) + "().set" + Util.getInitCap(tail) + "(from.get" + Util.getInitCap(head) + "().get" + Util.getInitCap(tail) + "());\n");
					} else {
						serviceNonSilentCopies += ("		to.set" + Util.getInitCap(fieldName) + "(from.get" + Util.getInitCap(fieldName) + "());\n");
					}
				}
			}

			// Inserts the collected fragments. A "$" in replacement text would be read as a group
			// reference, which is why the fragments write "\\$" in source to get a literal dollar
			// sign.
			text = text.replaceAll("MAC_ID_COL", idCol);
			text = text.replaceAll("MAC_CTRL_IMPORT_SERVICES", ctrlImports);
			text = text.replaceAll("MAC_CTRL_LIST_LOOKUP_USAGES", ctrlLookupUsages);
			text = text.replaceAll("MAC_CTRL_CODABLE_USAGES", ctrlCodableUsages);
			// Example: a set holding "tags" and "countrys" prints as "[tags, countrys]". Dropping
			// the brackets and spaces and putting quotes around each comma yields
			// @SessionAttributes({"tags","countrys"}).
			if (!sessionAttrs.isEmpty()) {
				String names = sessionAttrs.toString();
				names = names.substring(1, names.length() - 1);
				names = names.replaceAll(" ", "");
				names = names.replaceAll(",", "\",\"");
				text = text.replaceAll("MAC_CTRL_LIST_SA_LOOKUP_USAGES", "@SessionAttributes({\"" + names + "\"})");
			} else {
				text = text.replaceAll("MAC_CTRL_LIST_SA_LOOKUP_USAGES", "");
			}
			text = text.replaceAll("MAC_CTRL_LIST_LOOKUP_SERVICES", ctrlLookupServices);
			text = text.replaceAll("MAC_CTRL_MULTIPART_FILE_HANDLE", multipartHandles);
			text = text.replaceAll("MAC_CTRL_SILENT_SAVES", ctrlSilentSaves);
			text = text.replaceAll("MAC_SERVICE_SILENT_UPDATES", serviceSilentUpdates);
			text = text.replaceAll("MAC_SERVICE_SILENT_COPYS", serviceSilentCopies);
			text = text.replaceAll("MAC_CTRL_SILENT_UPDATES", ctrlSilentUpdates);
			text = text.replaceAll("MAC_CTRL_SILENT_COPYS", ctrlSilentCopies);
			text = text.replaceAll("MAC_CTRL_MULTIPART_FILE_PARAM", multipartParam);
			text = text.replaceAll("MAC_CTRL_MULTIPART_FILE_ARG", multipartArg);

			// Searchable columns are joined by Util.strOfList into one upper-cased CONCAT, which
			// is matched with LIKE against :search wrapped in percent signs. With none, the
			// placeholder is removed.
			if (!searchableCols.isEmpty()) {
				String searchCols = Util.strOfList(searchableCols);
				String searchClause = (" AND UPPER(CONCAT(" + searchCols + ")) LIKE CONCAT('%',:search,'%')");
				text = text.replaceAll("MAC_SEARCHABLE_WHERE_TRUE_AND", searchClause);
			} else {
				text = text.replaceAll("MAC_SEARCHABLE_WHERE_TRUE_AND", "");
			}
			text = text.replaceAll("MAC_HIB_INIT_OBJ_GET_LAZYS", hibLazyInits);
			text = text.replaceAll("MAC_SERVICE_NON_SILENT_PROPERTIES_COPY", serviceNonSilentCopies);
			text = text.replaceAll("MAC_SERVICE_COPY_DETAILS_IMPL", serviceCopyDetails);

			text = text.replaceAll("MAC_REQUIRED_PACKAGES_SERVICE", requiredPackages);
			text = text.replaceAll("MAC_VU_LIST_COL_HEAD_TDS", listColHeadTds);

			text = text.replaceAll("MAC_VU_LIST_COL_VAL_TDS", listColValTds);
			text = text.replaceAll("MAC_VU_SHOW_IFS", showIfs);
			text = text.replaceAll("MAC_VU_SHOW_DETS", showDets);
			text = text.replaceAll("MAC_VU_FORM_DETS", formDets);
			text = text.replaceAll("MAC_VU_FORM_TRS", formTrs);
			text = text.replaceAll("MAC_VU_FORM_CODABLE_JSS", formCodableJs);
			text = text.replaceAll("MAC_VU_FORM_IF_FILE_UPLOAD", formFileUpload);
			// Turns each tab into four spaces in the finished output.
			text = text.replaceAll("	", "    ");
			return text;
		} catch (Exception e) {
			System.out.println("mac say err: big loop: " + e);
			e.printStackTrace();
			System.exit(0);
			return null;
		}
	}

	String formNumber(String prefix, String fieldClassSimpleName, Field field) {
		String stepAttr = "";
		long min, max;
		String fieldName = field.getName();
		if (fieldClassSimpleName.equals("Long")) {

			min = Long.MIN_VALUE;
			max = Long.MAX_VALUE;
		} else if (fieldClassSimpleName.equals("Double")) {
			min = Long.MIN_VALUE;
			max = Long.MAX_VALUE;
			stepAttr = " step=\'any\'";

		} else if (fieldClassSimpleName.equals("Integer")) {
			min = Integer.MIN_VALUE;
			max = Integer.MAX_VALUE;
		} else if (fieldClassSimpleName.equals("Float")) {
			min = Integer.MIN_VALUE;
			max = Integer.MAX_VALUE;
			stepAttr = " step=\'any\'";
		} else if (fieldClassSimpleName.equals("Short")) {
			min = Short.MIN_VALUE;
			max = Short.MAX_VALUE;
		} else if (fieldClassSimpleName.equals("Byte")) {
			min = Byte.MIN_VALUE;
			max = Byte.MAX_VALUE;
		} else {
			min = Long.MIN_VALUE;
			max = Long.MAX_VALUE;
			stepAttr = " step=\'any\'";
		}
		try {
			// Math.min keeps the tighter bound. Without @Max the annotation is null and the call
			// throws, leaving the type's limit. Example: an Integer with @Max(500) gets max 500
			// and min -2147483648.
			max = Math.min(max, field.getAnnotation(Max.class).value());
		} catch (Exception e) {
		}
		try {
			min = Math.max(min, field.getAnnotation(Min.class).value());
		} catch (Exception e) {
		}
		boolean isMandatory = isMandatoryField(field);
		// th:field joins the prefix and the plain field name, so "address." plus zip binds
		// "address.zip".
		String formColonInput = (
				"<input class=\'form-control\' th:field=\"*{" + (prefix + fieldName) + "}\"  placeholder=\"" + fieldName + "\"  type=\'number\' "
				+ (isMandatory ? "th:required=\"required\"" : "")
				+ " min=\'" + min + "\' max=\'" + max + "\'" + stepAttr + "/>");
		return formColonInput;
	}

	/**
	 * For a MacCodable model builds five fragments keyed by placeholder: a findBy declaration
	 * shared by repository and service, the service implementation, the repository query and the
	 * controller lookup. Example: code isbn on Book gives "SELECT p FROM Book p WHERE
	 * p.isbn=:isbn". Returns null for other models.
	 */
	private Map<String, String> getMapAllCodableCode(Class classMacCodable) {
		Map<String, String> result = null;
		if (classMacCodable.isAnnotationPresent(MacCodable.class)) {

			MacCodable macCodable = ((MacCodable) classMacCodable.getAnnotation(MacCodable.class));

			String codeReal = macCodable.code();
			String codeRealInit = Util.getInitCap(codeReal);
			String captionReal = macCodable.caption();
			String captionRealInit = Util.getInitCap(captionReal);
			result = new LinkedHashMap<String, String>();

			String clsGetSimpleName = classMacCodable.getSimpleName();
			StringBuilder sb = new StringBuilder();
			sb.append("	public ").append(clsGetSimpleName).append(" findBy").append(codeRealInit).append("(String ").append(codeReal).append(") throws " + clsGetSimpleName + "NotFoundException;");
			result.put("MAC_REPO_EXTENDS", sb.toString());
			result.put("MAC_SERVICE_EXTENDS", sb.toString());

			sb = new StringBuilder();
			sb.append("	@Transactional(readOnly = true)\n"
					+ "	@Override\n"
					+ "	public " + (clsGetSimpleName) + " findBy" + codeRealInit + "(String " + codeReal + ") throws " + (clsGetSimpleName) + "NotFoundException {\n"
					+ "		return " + Util.getVarCap(clsGetSimpleName) + "Repository.findBy" + codeRealInit + "(" + codeReal + ");\n"
					+ "	}");
			result.put("MAC_SERVICE_IMPL", sb.toString());

			sb = new StringBuilder();
			sb.append("	@Query(value = \"SELECT p FROM " + (clsGetSimpleName) + " p WHERE p." + codeReal + "=:" + codeReal + "\")\n"
					+ "	public " + (clsGetSimpleName) + " findBy" + codeRealInit + "(@Param(\"" + codeReal + "\") String " + codeReal + ");\n");
			result.put("MAC_REP_IMPL_CODABLE", sb.toString());

			String ctrl = CTRL_CODABLE_TEMPLATE;
			ctrl = ctrl.replaceAll("MAC_CODE_CODABLE", codeReal);
			ctrl = ctrl.replaceAll("MAC_INIT_CODE_CODABLE", codeRealInit);
			ctrl = ctrl.replaceAll("MAC_INIT_CAPTION_CODABLE", captionRealInit);
			ctrl = ctrl.replaceAll("MAC_DOM", (clsGetSimpleName));
			ctrl = ctrl.replaceAll("MAC_INST_DOM", Util.getVarCap(clsGetSimpleName));

			result.put("MAC_CTRL_IMPL_CODABLE", ctrl);

		}
		return result;
	}

	/**
	 * Example: "address.city" becomes "address_city"; the escaped dot matches only a literal dot.
	 */
	String htmlVar(String name) {
		String var = name.replaceAll("\\.", "_");
		return var;
	}

	/**
	 * Writes the row fragment for one detail list, with one formDetailField cell per column. Ids,
	 * versions, nested collections and the back-reference named by mappedBy are left out.
	 */
	private void doMakeVuFormDetFile(Class cls, Field field) {
		String vuCode = MAP_TEMPLATE.get("tmplt-vu-form-det.oitht");

		Class elemClass = getListsTypeClass(field);
		if (elemClass == null) {
			return;
		}
		OneToMany oneToMany = (OneToMany) field.getAnnotation(OneToMany.class);
		String listName = field.getName();
		String fieldDetClass = elemClass.getSimpleName();

		List<Field> fields = Util.getAllFields(elemClass);

		String colValTds = "";
		for (Field fieldx : fields) {
			boolean isAnId = fieldx.isAnnotationPresent(Id.class);
			boolean isAnVersion = fieldx.isAnnotationPresent(Version.class);
			boolean isAnOneToMany = fieldx.isAnnotationPresent(OneToMany.class);
			boolean isAnManyToMany = fieldx.isAnnotationPresent(ManyToMany.class);
			if (isAnId || isAnOneToMany || isAnManyToMany || isAnVersion) {
				continue;
			}
			String fieldName = fieldx.getName();
			if (oneToMany.mappedBy().equals(fieldName)) {
				continue;
			}
			Class fieldClass = fieldx.getType();
			String fieldClassSimpleName = fieldClass.getSimpleName();
			String cell = formDetailField(fieldName, fieldClassSimpleName, fieldx, listName, fieldName);
			if (cell != null) {
				colValTds += (cell);
			}
		}
		vuCode = vuCode.replaceAll("MAC_VU_DTL_FORM_COL_VAL_TDS", colValTds);
		vuCode = vuCode.replaceAll("MAC_INST_DTL_LIST", listName);
		vuCode = vuCode.replaceAll("MAC_MAPPED_BY_DOM", oneToMany.mappedBy());
		vuCode = vuCode.replaceAll("MAC_INST_DTL_CLASS", fieldDetClass);
		vuCode = vuCode.replaceAll("MAC_INST_DOM", Util.getVarCap(cls.getSimpleName()));
		vuCode = vuCode.replaceAll("MAC_INST_DTL_OBJ", Util.getVarCap(elemClass.getSimpleName()));
		vuCode = vuCode.replaceAll("	", "    ");

		if (vuCode != null) {
			// The file name drops the list's last letter, so a list named items gives
			// "form-item.html", next to the "form-items.html" that doMakeVuFormDetsFile writes.
			Util.fileWrite(projHomeFile + "/src/main/webapp/views/" + Util.getVarCap(cls.getSimpleName()) + "/form-" + field.getName().substring(0, field.getName().length() - 1) + ".html", vuCode);
		}
	}

	/**
	 * Writes the table frame for editing one detail list, using the same column filter as the row
	 * fragment so headers and cells line up. Header labels use the key "<master
	 * var>.<list>.<field>.label".
	 */
	private void doMakeVuFormDetsFile(Class cls, Field field) {
		String vuCode = MAP_TEMPLATE.get("tmplt-vu-form-dets.oitht");

		Class elemClass = getListsTypeClass(field);
		if (elemClass == null) {
			return;
		}
		OneToMany oneToMany = (OneToMany) field.getAnnotation(OneToMany.class);
		String listName = field.getName();
		String fieldDetClass = elemClass.getSimpleName();

		List<Field> fields = Util.getAllFields(elemClass);

		String colHeadTds = "";
		for (Field fieldx : fields) {
			boolean isAnId = fieldx.isAnnotationPresent(Id.class);
			boolean isAnVersion = fieldx.isAnnotationPresent(Version.class);
			boolean isAnOneToMany = fieldx.isAnnotationPresent(OneToMany.class);
			boolean isAnManyToMany = fieldx.isAnnotationPresent(ManyToMany.class);
			if (isAnId || isAnOneToMany || isAnManyToMany || isAnVersion) {
				continue;
			}
			String fieldName = fieldx.getName();
			if (oneToMany.mappedBy().equals(fieldName)) {
				continue;
			}
			Class fieldClass = fieldx.getType();
			String fieldClassSimpleName = fieldClass.getSimpleName();
			String fieldNameVar = fieldName;
			// The list cell is built only to decide whether the column shows; password columns
			// give null and get no header.
			String listCell = fieldShowAndList(fieldNameVar, fieldClassSimpleName, fieldx, listName, fieldName, true);
			if (listCell != null) {
				colHeadTds += ("				<th class=\"col-sm-1\" th:text=\"#{" + Util.getVarCap(cls.getSimpleName()) + "." + listName + "." + fieldName + ".label}\">" + fieldName + "</th>\n");
			}
		}
		vuCode = vuCode.replaceAll("MAC_VU_DTL_FORM_COL_HEAD_TDS", colHeadTds);
		vuCode = vuCode.replaceAll("MAC_INST_DTL_LIST", listName);
		vuCode = vuCode.replaceAll("MAC_INST_DOM", Util.getVarCap(cls.getSimpleName()));
		vuCode = vuCode.replaceAll("MAC_INST_DTL_OBJ", Util.getVarCap(elemClass.getSimpleName()));
		vuCode = vuCode.replaceAll("	", "    ");

		if (vuCode != null) {
			Util.fileWrite(projHomeFile + "/src/main/webapp/views/" + Util.getVarCap(cls.getSimpleName()) + "/form-" + field.getName() + ".html", vuCode);
		}
	}

	/**
	 * Writes the read-only table for one detail list, with a header and a value cell for each
	 * shown column.
	 */
	private void doMakeShowDetFile(Class cls, Field field) {
		String template = MAP_TEMPLATE.get("tmplt-vu-show-det.oitht");
		String vuCode = template;
		Class elemClass = getListsTypeClass(field);
		if (elemClass == null) {
			return;
		}
		OneToMany oneToMany = (OneToMany) field.getAnnotation(OneToMany.class);
		String listName = field.getName();
		String fieldDetClass = elemClass.getSimpleName();

		List<Field> fields = Util.getAllFields(elemClass);

		String colHeadTds = "", colValTds = "";
		for (Field fieldx : fields) {
			boolean isAnId = fieldx.isAnnotationPresent(Id.class);
			boolean isAnVersion = fieldx.isAnnotationPresent(Version.class);
			boolean isAnOneToMany = fieldx.isAnnotationPresent(OneToMany.class);
			boolean isAnManyToMany = fieldx.isAnnotationPresent(ManyToMany.class);
			if (isAnId || isAnOneToMany || isAnManyToMany || isAnVersion) {
				continue;
			}
			String fieldName = fieldx.getName();
			if (oneToMany.mappedBy().equals(fieldName)) {
				continue;
			}
			Class fieldClass = fieldx.getType();
			String fieldClassSimpleName = fieldClass.getSimpleName();
			String fieldNameVar = fieldName;
			String listCell = fieldShowAndList(fieldNameVar, fieldClassSimpleName, fieldx, listName, fieldName, true);
			if (listCell != null) {
				// Dates use the user's date format, decimals get two fraction digits, whole
				// numbers get integer format, and Booleans are centred.
				if (fieldClassSimpleName.equals("LocalDate")) {
					colValTds += ("				<td class=\'center\' th:text=\"*{" + (Util.getVarCap(elemClass.getSimpleName()) + "." + fieldName) + "} ? *{#temporals.format(" + (Util.getVarCap(elemClass.getSimpleName()) + "." + fieldName) + ",#authentication.principal.authUser.dateFormat)}\"></td>\n");	
				} else if (fieldClassSimpleName.equals("Double")
						|| fieldClassSimpleName.equals("BigDecimal")
						|| fieldClassSimpleName.equals("Float")) {
					colValTds += ("				<td class=\'right\' th:text=\"*{" + (Util.getVarCap(elemClass.getSimpleName()) + "." + fieldName) + "} ? *{#numbers.formatDecimal(" + (Util.getVarCap(elemClass.getSimpleName()) + "." + fieldName) + ",1,\'DEFAULT\',2,\'DEFAULT\')}\"></td>\n");	
				} else if (fieldClassSimpleName.equals("Integer")
						|| fieldClassSimpleName.equals("Long")
						|| fieldClassSimpleName.equals("BigInteger")
						|| fieldClassSimpleName.equals("Byte")
						|| fieldClassSimpleName.equals("Short")) {
					colValTds += ("				<td class=\'right\' th:text=\"*{" + (Util.getVarCap(elemClass.getSimpleName()) + "." + fieldName) + "} ? *{#numbers.formatInteger(" + (Util.getVarCap(elemClass.getSimpleName()) + "." + fieldName) + ",1,\'DEFAULT\')}\"></td>\n");	
				} else if (fieldClassSimpleName.equals("Boolean")) {
					colValTds += ("				<td class=\'center\' th:text=\"*{" + (Util.getVarCap(elemClass.getSimpleName()) + "." + fieldName) + "}\"></td>\n");	
				} else {
					colValTds += ("				<td th:text=\"*{" + (Util.getVarCap(elemClass.getSimpleName()) + "." + fieldName) + "}\"></td>\n");
				}
				colHeadTds += ("				<th class=\"col-sm-1\" th:text=\"#{" + Util.getVarCap(cls.getSimpleName()) + "." + listName + "." + fieldName + ".label}\">" + fieldName + "</th>\n");
			}
		}
		vuCode = vuCode.replaceAll("MAC_VU_DTL_SHOW_COL_HEAD_TDS", colHeadTds);
		vuCode = vuCode.replaceAll("MAC_VU_DTL_SHOW_COL_VAL_TDS", colValTds);

		vuCode = vuCode.replaceAll("MAC_INST_DTL_LIST", listName);
		vuCode = vuCode.replaceAll("MAC_INST_DTL_CAP_LIST", Util.getShowCap(listName));
		vuCode = vuCode.replaceAll("MAC_INST_DTL_CLASS", fieldDetClass);
		vuCode = vuCode.replaceAll("MAC_INST_DTL_CAP_CLASS", Util.getShowCap(fieldDetClass));
		vuCode = vuCode.replaceAll("MAC_INST_DOM", Util.getVarCap(cls.getSimpleName()));

		vuCode = vuCode.replaceAll("MAC_INST_SHOW_DOM", Util.getShowCap(cls.getSimpleName()));
		vuCode = vuCode.replaceAll("MAC_INST_DTL_OBJ", Util.getVarCap(elemClass.getSimpleName()));
		vuCode = vuCode.replaceAll("	", "    ");

		if (vuCode != null) {
			Util.fileWrite(projHomeFile + "/src/main/webapp/views/" + Util.getVarCap(cls.getSimpleName()) + "/show-" + field.getName() + ".html", vuCode);
		}
	}

	/**
	 * Finds the model a relation points to from the generic type text. "class org.x.Country" gives
	 * "Country", and "java.util.Set<org.x.Tag>" loses its closing ">" and gives "Tag". Other
	 * forms, such as primitives, fall through with an empty name.
	 */
	private Class getRelationTypeClass(Field field) {
		try {
			String typeName = field.getGenericType().toString();
			String simpleName = "";
			if (typeName.startsWith("class ")) {
				simpleName = typeName.substring(typeName.lastIndexOf(".") + 1);
			} else if (typeName.contains("<") && typeName.contains(">")) {
				simpleName = typeName.substring(0, typeName.length() - 1);
				simpleName = simpleName.substring(simpleName.lastIndexOf(".") + 1);
			}
			return mapDomAndFull.get(simpleName);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * One flattened attribute for getJavaCode: field is the reflected field and attr the embedded
	 * owner's name, null at top level. getter is the accessor prefix (the owner getter plus a dot,
	 * or empty), and optFN the inner field name used in generated setters.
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
		 * The hash and equals use the field and its owner name, so the same inner field reached
		 * from two embedded owners stays distinct in the map.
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
			if (this.attr.equals(other.attr) && this.field.equals(other.field)) {
				return true;
			}
			return false;
		}

		@Override
		public String toString() {
			return "DualFieldAndAttr{" + "field=" + field + ", attr=" + attr + '}';
		}

	}

	/**
	 * Element type of a list field, from its generic text: "java.util.List<org.x.Item>" gives
	 * "Item>" after the last dot, then "Item" once the last character is dropped.
	 */
	private Class getListsTypeClass(Field field) {
		try {
			String typeName = field.getGenericType().toString();
			String simpleName = typeName.substring(typeName.lastIndexOf(".") + 1);
			simpleName = simpleName.substring(0, simpleName.length() - 1);
			return mapDomAndFull.get(simpleName);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Picks the getter used for MAC_MTH_GET_CODE: "getCode" when a field returned by
	 * Util.getAllFields is named code, and "getId" otherwise.
	 */
	private String getCommonShowCol(Class cls) {
		String result = "getId";
		List<Field> fields = Util.getAllFields(cls);
		for (Field field : fields) {
			if (field.getName().equals("code")) {
				result = "getCode";
				break;
			}
		}
		return result;
	}
}
