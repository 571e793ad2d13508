/*
 * Generates a Spring web project for a set of JPA model classes by filling text templates. setup
 * must run first: it checks the names, creates the project directory, records the substitution
 * terms in mapComTerm and loads the view and source templates into MAP_TEMPLATE. In dev mode they
 * come from plain template files, and the serialized, compressed and encrypted support file is
 * rewritten; otherwise they come from that support file. createApp then writes the project
 * skeleton with the terms substituted in its text files, and genAll loads the compiled model
 * classes from the project's target/classes. For each class, genAll reflects over its fields and
 * annotations to write controller, service, repository, exception and JSP files, with mapComTerm,
 * mapDomAndFull and the file maps shared by all these steps.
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
import org.hibernate.validator.constraints.URL;
import org.springframework.format.annotation.DateTimeFormat;

public class OithEngine {

	/**
	 * The same key is passed to Util.encrypt when the three support files are written and to
	 * Util.decrypt when they are read, so changing it makes support files written before the
	 * change unreadable.
	 */
	private static final byte[] ENC_KEY = "PLACEHOLDER_KEY!".getBytes();

	/**
	 * The support files are opened by bare name, so they are resolved against the working
	 * directory; the T file holds the view and source templates, the C file the text skeleton
	 * files and the B file the binary ones.
	 */
	private final String FILE_OITH_SUPPORT_TMPL = "_OITH_SUPPORTT.dat";
	private final String FILE_OITH_SUPPORT_CLOB = "_OITH_SUPPORTC.dat";

	private final String FILE_OITH_SUPPORT_BLOB = "_OITH_SUPPORTB.dat";
	/**
	 * Inserted straight into the generated form tags of mandatory fields; the trailing space
	 * separates it from the attribute concatenated after it, as in "required='true' size='30'".
	 */
	private final String REQUIRED_TRUE = "required='true' ";

	/**
	 * Name of the dev-mode skeleton directory in the working directory; its length is also cut
	 * from the front of every skeleton key, so every key in clobFiles and blobFiles must begin
	 * with this name.
	 */
	private final String TEMPLATE_PATH = "_OITH_PROJECT_NAME";

	/**
	 * Skeleton file contents keyed by their path under TEMPLATE_PATH: clobFiles holds xml, java,
	 * jsp and properties files before term substitution, blobFiles every other file byte for byte.
	 * Insertion order is kept, so files are copied in the order they were first read.
	 */
	private final Map<String, byte[]> clobFiles = new LinkedHashMap();
	private final Map<String, byte[]> blobFiles = new LinkedHashMap();

	/**
	 * Substitution terms applied, in insertion order, to every skeleton text file. Keys are used
	 * as regular expressions, so a dot in a key such as the default driver name matches any
	 * character; values are inserted literally through Matcher.quoteReplacement.
	 */
	private final Map<String, String> mapComTerm = new LinkedHashMap<>();

	/**
	 * Model classes by simple name, filled by crawlClasses; two classes with the same simple name
	 * in different packages keep only the one crawled last. Relation and collection element types
	 * are resolved through this map, so a type outside the model directory is not found.
	 */
	private final Map<String, Class> mapDomAndFull = new LinkedHashMap<>();

	/**
	 * Static, so templates loaded by one instance are seen by every instance in the same JVM, and
	 * a later setup overwrites them key by key.
	 */
	private static final Map<String, String> MAP_TEMPLATE = new LinkedHashMap<>();

	/**
	 * Chooses, in setup and createApp, between reading plain files from the working directory
	 * while rewriting the support files, and reading only the support files.
	 */
	private boolean isDevMode = false;

	/**
	 * Set by setup; every other public method builds its paths from it, so setup must be called
	 * first.
	 */
	private File projHomeFile;

	private final String DEF_DATE_FORMAT = "dd/MM/yyyy";
	private final String DEF_TIME_FORMAT = "HH:mm";

	/**
	 * Variable names of related services already autowired into the controller being generated;
	 * getJavaCode replaces it with a new set on every call.
	 */
	private Set<String> serviceVarNames;

	public OithEngine(boolean _isDevMode) {
		this.isDevMode = _isDevMode;
	}

	/**
	 * Runs a full dev-mode generation: setup with project name and root package both "hcm", then
	 * every artifact type for every model class. It does not call createApp, so the project's
	 * sources and compiled classes must already be in place.
	 */
	public static void main(String[] args) {
		OithEngine engine = new OithEngine(true);
		engine.setup("D:\\_OITH_OUTPUT", "hcm", "hcm");
		engine.genAll(FilingMode.REWRITE, "*", true, true, true, true, true, true, true, true, true);
	}

	/**
	 * Uses the project name as context path, root package, DB user and DB password, with Derby
	 * client defaults for driver, URL and dialect.
	 */
	public void setup(String projectDir, String projectName) {
		setup(projectDir, projectName, projectName, projectName, projectName, projectName,
				"org.apache.derby.jdbc.ClientDriver", "jdbc:derby://localhost:1527/derbyoith",
				"org.hibernate.dialect.DerbyTenSevenDialect");
	}

	/**
	 * Like the two-argument form but with a separate root package; context path, DB user and
	 * password still take the project name.
	 */
	public void setup(String projectDir, String projectName, String rootPackage) {
		setup(projectDir, projectName, projectName, rootPackage, projectName, projectName,
				"org.apache.derby.jdbc.ClientDriver", "jdbc:derby://localhost:1527/derbyoith",
				"org.hibernate.dialect.DerbyTenSevenDialect");
	}

	/**
	 * Validates the names, creates the project and root package directories, records every
	 * substitution term and then loads the templates. mapComTerm maps the literal Derby defaults
	 * to the last three arguments, so wherever those defaults occur in a skeleton text file they
	 * become the given driver, URL and dialect; with the shorter overloads each default maps to
	 * itself.
	 */
	public void setup(String projectDir, String projectName, String contextPath, String rootPackage, String dbUser,
			String dbPassword, String dbDriver, String dbUrl, String dbDialect) {

		// A doubled forward slash, a backslash or a space is rejected. The project name also may
		// not contain a dot or a single slash, because it becomes a directory and a substituted term.
		if (contextPath.contains("//") || contextPath.contains("\\") || contextPath.contains(" ")) {
			throw new IllegalArgumentException("Context Path Name should not contain Space or Any Slash etc.");
		} else if (projectName.contains(".") || projectName.contains("/") || projectName.contains("\\")
				|| projectName.contains(" ")) {
			throw new IllegalArgumentException("Project Name should not contain Space, Dot or Any Slash etc.");
		} else if (rootPackage.contains("//") || rootPackage.contains("\\") || rootPackage.contains(" ")) {
			throw new IllegalArgumentException("Package Name should not contain Space, Any Slash etc.");
		} else if (dbUser.contains("//") || dbUser.contains("\\") || dbUser.contains(" ")) {
			throw new IllegalArgumentException("DB_USER Name should not contain Space, Any Slash etc.");
		}

		// The project lives in a directory named after the project inside projectDir, so
		// projectDir "/out" and name "hcm" give "/out/hcm".
		projHomeFile = new File(projectDir, projectName);

		if (!projHomeFile.exists()) {
			projHomeFile.mkdirs();
		}

		String clntRootPackageLoc = rootPackage;

		mapComTerm.put("OITH_ROOT_PACKAGE", clntRootPackageLoc);

		// The dot is quoted because replaceAll takes a regular expression; root package
		// "com.acme.hr" becomes the path "com/acme/hr".
		String clntRootPkgPathLoc = clntRootPackageLoc.replaceAll(Pattern.quote("."), "/");
		File srcRoot = new File(projHomeFile, "src/main/java/" + clntRootPkgPathLoc);
		if (!srcRoot.exists()) {
			srcRoot.mkdirs();
		}

		mapComTerm.put("OITH_ROOT_PKG_PATH", clntRootPkgPathLoc);
		mapComTerm.put("OITH_CONTEXT_PATH", contextPath);
		mapComTerm.put("OITH_PROJECT_NAME", projectName);
		mapComTerm.put("OITH_PROJECT_DB_USER", dbUser);
		mapComTerm.put("OITH_PROJECT_DB_PASS", dbPassword);
		// These three keys are literal default values rather than named terms, so the skeleton
		// carries working Derby settings that setup swaps for the given ones.
		mapComTerm.put("org.apache.derby.jdbc.ClientDriver", dbDriver);
		mapComTerm.put("jdbc:derby://localhost:1527/derbyoith", dbUrl);
		mapComTerm.put("org.hibernate.dialect.DerbyTenSevenDialect", dbDialect);

		System.out.println("oith reporting >>> project setup:" + mapComTerm);

		// Template loading comes last; neither loader reads mapComTerm, so the terms and the
		// templates do not depend on each other.
		if (isDevMode) {
			initDev();
		} else {
			init();
		}
	}

	// loads the encrypted templates; exits when the support file is missing
	private void init() {
		// Reads the template map from the T support file and turns each entry back into text by
		// decrypting and then decompressing, the reverse of the compress-then-encrypt order used
		// in initDev.
		Map<String, Object> mapTmpltNative = null;

		try {
			ObjectInputStream objectInputStream = new ObjectInputStream(new FileInputStream(FILE_OITH_SUPPORT_TMPL));
			mapTmpltNative = (Map<String, Object>) objectInputStream.readObject();
			objectInputStream.close();
		} catch (IOException e) {
			System.out.println("CAN not load for simple user;" + e);
		} catch (ClassNotFoundException e) {
			System.out.println("CAN not load for simple user;" + e);
		}

		// Any read or class-resolution failure leaves the map null, and the process ends with
		// status 0, so a caller sees no exception.
		if (mapTmpltNative == null) {
			System.exit(0);
		}

		for (String string : mapTmpltNative.keySet()) {
			byte[] data = (byte[]) mapTmpltNative.get(string);

			data = Util.decrypt(data, ENC_KEY);

			data = Util.decompress(data);

			// Bytes become text with the platform default charset, the same one initDev uses for
			// getBytes, so the charset used for reading must match the one used when the file was
			// written.
			String tmpl = new String(data);

			MAP_TEMPLATE.put(string, tmpl);
		}
	}

	/**
	 * Reads the ten named template files from the working directory into MAP_TEMPLATE, then writes
	 * them as a map of compressed, encrypted byte arrays to the T support file, which init reads
	 * in the other mode.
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
		MAP_TEMPLATE.put("tmplt-vu-form-det.oitht", Util.getTextFromFile("tmplt-vu-form-det.oitht"));
		MAP_TEMPLATE.put("tmplt-vu-show.oitht", Util.getTextFromFile("tmplt-vu-show.oitht"));

		String tmpl;
		Map<String, Object> mapTmpltNative = new LinkedHashMap<>();

		for (String string : MAP_TEMPLATE.keySet()) {
			tmpl = MAP_TEMPLATE.get(string);
			byte[] data = tmpl.getBytes();
			data = Util.compress(data);
			data = Util.encrypt(data, ENC_KEY);

			mapTmpltNative.put(string, data);
		}
		// A write failure is only printed; the templates already in MAP_TEMPLATE still serve this
		// run.
		try {
			FileOutputStream out = new FileOutputStream(FILE_OITH_SUPPORT_TMPL);
			ObjectOutputStream objectOutputStream = new ObjectOutputStream(out);

			objectOutputStream.writeObject(mapTmpltNative);
			objectOutputStream.close();
			System.out.println("done ok dev work (Compress), now for fowl (normal) user.");
		} catch (Exception e) {
			System.out.println("dev work err: " + e);
		}
	}

	/**
	 * Without dev mode the project skeleton comes only from the two support files. If either
	 * cannot be read, the error is printed, its map stays empty and those files are not produced.
	 */
	public void createApp(boolean isSample) {

		// Dev mode copies from the TEMPLATE_PATH directory and rebuilds both support files instead
		// of reading them.
		if (this.isDevMode) {
			createAppDev(isSample);
			return;
		}

		// Each support file is read on its own, so a failure in the C file does not stop the B
		// file from loading, and the files of whichever map loaded are still written below.
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(FILE_OITH_SUPPORT_CLOB))) {
			Map<String, Object> mapTmpltNative = (Map<String, Object>) in.readObject();

			for (String string : mapTmpltNative.keySet()) {
				byte[] data = (byte[]) mapTmpltNative.get(string);

				data = Util.decrypt(data, ENC_KEY);

				data = Util.decompress(data);

				clobFiles.put(string, data);

			}

			System.out.println("read NORMAL C MODE ok, now for NORMAL user.");

		} catch (Exception e) {
			System.out.println("CAN not load for simple user;" + e);
		}

		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(FILE_OITH_SUPPORT_BLOB))) {
			Map<String, Object> mapTmpltNative = (Map<String, Object>) in.readObject();

			for (String string : mapTmpltNative.keySet()) {
				byte[] data = (byte[]) mapTmpltNative.get(string);

				data = Util.decrypt(data, ENC_KEY);

				data = Util.decompress(data);

				blobFiles.put(string, data);

			}

			System.out.println("read NORMAL B MODE ok, now for NORMAL user.");

		} catch (Exception e) {
			System.out.println("CAN not load for simple user;" + e);
		}

		// Text files are written first, each with the terms substituted by cp, then binary files
		// unchanged.
		for (String fileSrc : clobFiles.keySet()) {

			String relPath = fileSrc;
			// The keys are full source paths under TEMPLATE_PATH. Stripping that prefix leaves a
			// project-relative path. For example,
			// "_OITH_PROJECT_NAME/src/OITH_ROOT_PACKAGE/App.java" with root path "com/acme"
			// becomes "/src/com/acme/App.java".
			relPath = relPath.substring(TEMPLATE_PATH.length());
			relPath = relPath.replaceAll("OITH_ROOT_PACKAGE", mapComTerm.get("OITH_ROOT_PKG_PATH"));
			relPath = relPath.replaceAll("OITH_CONTEXT_PATH", mapComTerm.get("OITH_CONTEXT_PATH"));

			// The path is joined as a string because relPath starts with a separator, as in
			// "/out/hcm" + "/src/main/java/com/acme/App.java".
			File fileDest = new File(projHomeFile + relPath);

			cp(fileSrc, fileDest);
		}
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

	/**
	 * Collects the top level of TEMPLATE_PATH, meaning only the src, OITH_CONTEXT_PATH_repo and
	 * lib directories plus every plain file, copies it into the project, and then serializes the
	 * file maps that the copy filled into the C and B support files.
	 */
	private void createAppDev(boolean isSample) {
		File templateHome = new File(TEMPLATE_PATH);

		List<File> topLevel = new ArrayList();
		for (File file : templateHome.listFiles()) {
			if (file.isDirectory()) {
				if (file.getName().equals("src")) {
					topLevel.add(file);
				} else if (file.getName().equals("OITH_CONTEXT_PATH_repo")) {
					topLevel.add(file);
				} else if (file.getName().equals("lib")) {
					topLevel.add(file);
				}
			} else if (file.isFile()) {
				topLevel.add(file);
			}
		}

		// The copy must come first: cpDev fills clobFiles and blobFiles, which the two writes
		// below serialize.
		copyDirDev(topLevel, projHomeFile, isSample);

		try {
			ObjectOutputStream objectOutputStream = new ObjectOutputStream(new FileOutputStream(FILE_OITH_SUPPORT_CLOB));

			Map<String, Object> mapTmpltNative = new LinkedHashMap<>();
			byte[] data;
			for (String string : clobFiles.keySet()) {
				data = clobFiles.get(string);

				// Compressed before encrypted; createApp undoes this by decrypting and then
				// decompressing.
				data = Util.compress(data);

				data = Util.encrypt(data, ENC_KEY);

				mapTmpltNative.put(string, data);
			}

			objectOutputStream.writeObject(mapTmpltNative);
			objectOutputStream.close();
			System.out.println("dev work-ok, now for fowl user.");

		} catch (Exception e) {
			System.out.println("dev work err: " + e);
		}
		try {
			ObjectOutputStream objectOutputStream = new ObjectOutputStream(new FileOutputStream(FILE_OITH_SUPPORT_BLOB));

			Map<String, Object> mapTmpltNative = new LinkedHashMap<>();
			byte[] data;
			for (String string : blobFiles.keySet()) {
				data = blobFiles.get(string);

				data = Util.compress(data);

				data = Util.encrypt(data, ENC_KEY);

				mapTmpltNative.put(string, data);

			}

			objectOutputStream.writeObject(mapTmpltNative);
			objectOutputStream.close();
			System.out.println("done ok dev work, now for fowl user.");

		} catch (Exception e) {
			System.out.println("dev work err: " + e);
		}

	}

	/**
	 * Walks the given files depth first, copying each into the project with the path terms
	 * substituted. When isSample is false, a .java file whose name starts with "Zx" is left out if
	 * its path contains "sample", as with "_OITH_PROJECT_NAME/src/sample/ZxDemo.java"; a skipped
	 * file is also missing from the support files written afterwards.
	 */
	private  void copyDirDev(List<File> files, File projHomeFile, boolean isSample) {

		for (File fileSrc : files) {
			if (!isSample && fileSrc.toString().contains("sample") && fileSrc.getName().startsWith("Zx") && fileSrc.getName().endsWith(".java")) {
				continue;
			}
			// A directory is recursed into and then also passed to cpDev, which for a directory
			// only creates its parent.
			if (fileSrc.isDirectory()) {
				copyDirDev(Arrays.asList(fileSrc.listFiles()), projHomeFile, isSample);
			}
			String relPath = fileSrc.toString();
			// Each path starts with TEMPLATE_PATH because the walk began from new
			// File(TEMPLATE_PATH), so cutting its length leaves a path relative to the project:
			// "_OITH_PROJECT_NAME/lib/x.jar" becomes "/lib/x.jar".
			relPath = relPath.substring(TEMPLATE_PATH.length());

			relPath = relPath.replaceAll("OITH_ROOT_PACKAGE", mapComTerm.get("OITH_ROOT_PKG_PATH"));
			// Dev copies also rename OITH_CONTEXT_PATH in paths, as the normal-mode copy in
			// createApp does.
			relPath = relPath.replaceAll("OITH_CONTEXT_PATH", mapComTerm.get("OITH_CONTEXT_PATH"));

			File fileDest = new File(projHomeFile + relPath);

			cpDev(fileSrc, fileDest);

		}
	}

	/**
	 * Copies one skeleton file and records its content under its path string, the key createApp
	 * later uses. The type is chosen by extension, ignoring case: xml, java, jsp and properties
	 * are text, anything else is binary.
	 */
	private void cpDev(File s, File d) {

		if (!d.getParentFile().exists()) {
			d.getParentFile().mkdirs();
		}

		if (s.isFile()) {
			String sfileChk = s.toString().toLowerCase();
			try (InputStream inputStream = new FileInputStream(s);
					OutputStream outputStream = new FileOutputStream(d)) {
				// text files get the project terms substituted, everything else is copied as is

				if (sfileChk.endsWith(".xml")
						|| sfileChk.endsWith(".java")
						|| sfileChk.endsWith(".jsp")
						|| sfileChk.endsWith(".properties")
						) {
					// The whole file is read into one buffer sized from its length.
					byte[] buf = new byte[(int) s.length()];
					inputStream.read(buf);

					String wholContFile = new String(buf);
					// The content is stored before substitution, so the support file holds no
					// project values and each later createApp substitutes its own terms.
					clobFiles.put(s.toString(), wholContFile.getBytes());

					for (String c : mapComTerm.keySet()) {
						wholContFile = wholContFile.replaceAll(c, Matcher.quoteReplacement(mapComTerm.get(c)));
					}
					outputStream.write(wholContFile.getBytes());
				} else {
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
	 * Writes one skeleton file from the in-memory maps; the extension of the key picks the map, by
	 * the same rule cpDev used when storing it. Any failure prints a stack trace and ends the
	 * process with status 0.
	 */
	private void cp(String srcKey, File d) {

		if (!d.getParentFile().exists()) {
			d.getParentFile().mkdirs();
		}

		try {
			String sfileChk = srcKey.toLowerCase();
			OutputStream outputStream = new FileOutputStream(d);
			if (sfileChk.endsWith(".xml")
					|| sfileChk.endsWith(".java")
					|| sfileChk.endsWith(".jsp")
					|| sfileChk.endsWith(".properties")
					) {
				byte[] buf = clobFiles.get(srcKey);
				String wholContFile = new String(buf);
				for (String c : mapComTerm.keySet()) {
					wholContFile = wholContFile.replaceAll(c, Matcher.quoteReplacement(mapComTerm.get(c)));
				}
				outputStream.write(wholContFile.getBytes());
			} else {
				byte[] buf = blobFiles.get(srcKey);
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
	 * Removes the whole project directory set by setup; a failure is printed, not thrown.
	 */
	public void dropApp() {

		try {
			delete(projHomeFile);
			System.out.println("del out:");
		} catch (Exception e) {
			System.out.println("ttt:" + e);
		}
	}

	/**
	 * Deletes depth first so each directory is empty before its own delete. The first file that
	 * cannot be deleted, including one that does not exist, throws and stops the rest.
	 */
	private void delete(File f) throws IOException {
		if (f.isDirectory()) {
			for (File c : f.listFiles()) {
				delete(c);
			}
		}
		if (!f.delete()) {
			throw new FileNotFoundException("Failed to delete file: " + f);
		}
	}

	/**
	 * Builds the JSP expression showing one field's value in a list or show page. The first
	 * matching case wins, in the order Date, Boolean, codable type, image, file, URL, password;
	 * anything else is a plain c:out, and a password gives null, which callers treat as no column.
	 * Dollar signs are written as "\$" because the result later goes to replaceAll as a
	 * replacement string, which turns "\$" into a literal "$", so value='\${x.name}' ends up as
	 * value='${x.name}'.
	 */
	private String fieldShowAndList(String fieldNameVar, String fieldClassSimpleName,
			Field field, String className, String fieldName, boolean isListVu) {
		String listCell = "<c:out value='\\${" + Util.getVarCap(className) + "." + fieldName + "}'/>";
		if (fieldClassSimpleName.equals("Date")) {
			DateTimeFormat dateTimeFormat = field.getAnnotation(DateTimeFormat.class);
			String datForm = null;
			if (dateTimeFormat != null) {
				datForm = dateTimeFormat.pattern();
			}
			Temporal temporal = field.getAnnotation(Temporal.class);
			// A TIME field is formatted as a time; any other Date field, with or without
			// @Temporal, as a date. With no @DateTimeFormat a plain Date field uses "dd/MM/yyyy".
			if (temporal != null && temporal.value() == TemporalType.TIME) {
				if (datForm == null) {
					datForm = DEF_TIME_FORMAT;
				}
				listCell = "<fmt:formatDate value='\\${" + Util.getVarCap(className) + "." + fieldName
						+ "}' type='time' pattern='" + datForm + "'/>";
			} else {
				if (datForm == null) {
					datForm = DEF_DATE_FORMAT;
				}
				listCell = "<fmt:formatDate value='\\${" + Util.getVarCap(className) + "." + fieldName
						+ "}' type='date' pattern='" + datForm + "'/>";
			}
		} else if (fieldClassSimpleName.equals("Boolean")) {
			listCell = "<c:if test='\\${" + Util.getVarCap(className) + "." + fieldName
					+ "}'><spring:message code='default.boolean.true' text='YES'/></c:if><c:if test='\\${!"
					+ Util.getVarCap(className) + "." + fieldName + "}'><spring:message code='default.boolean.false' text='NO'/></c:if>";
		} else if (field.getType().isAnnotationPresent(MacCodable.class)) {
			// The annotation is looked up on the field's type, so every field whose type is a
			// @MacCodable class shows that object, or "N/A" when it is null.
			listCell = "<c:out value='\\${" + Util.getVarCap(className) + "." + fieldName + "!=null ? "
					+ Util.getVarCap(className) + "." + fieldName + " :\"N/A\"}'/>";
		} else if (field.isAnnotationPresent(MacImagable.class)) {
			try {
				MacImagable macImagableSpec = field.getAnnotation(MacImagable.class);

				// The list page links the small photo and the show page the medium one; both use
				// the field value as the last path segment.
				if (isListVu) {
					listCell = "<c:url var='" + fieldNameVar + "' value='/" + Util.getVarCap(className) + "/getPhotoSmall/\\${"
							+ Util.getVarCap(className) + "." + fieldName + "}'/>\n<img alt='\\${"
							+ Util.getVarCap(className) + "." + fieldName + "}' src='\\${" + fieldNameVar + "}'/>";
				} else {
					listCell = "<c:url var='" + fieldNameVar + "' value='/" + Util.getVarCap(className) + "/getPhotoMedium/\\${"
							+ Util.getVarCap(className) + "." + fieldName + "}'/>\n<img alt='\\${" + Util.getVarCap(className) + "." + fieldName + "}' src='\\${"
							+ fieldNameVar + "}'/>";
				}
			} catch (Exception e) {
			}
		} else if (field.isAnnotationPresent(MacFile.class)) {
			listCell = "<c:url var='" + fieldNameVar + "' value='/" + Util.getVarCap(className) + "/getFile/\\${"
					+ Util.getVarCap(className) + "." + fieldName + "}'/>\n<a target='_blank' href='\\${" + fieldNameVar
					+ "}'>\\${" + Util.getVarCap(className) + "." + fieldName + "}</a>";
		} else if (field.isAnnotationPresent(URL.class)) {
			listCell = "<a target='_blank' href='\\${" + Util.getVarCap(className) + "." + fieldName
					+ "}'>\\${" + Util.getVarCap(className) + "." + fieldName + "}</a>";
		} else if (field.isAnnotationPresent(MacPassword.class)) {
			listCell = null; // passwords are never displayed
		}
		return listCell;
	}

	private String getIndexPageTdClass(Field field) {
		Class fieldClass = field.getType();
		String fieldClassSimpleName = fieldClass.getSimpleName();
		if (field.isAnnotationPresent(Enumerated.class)
				|| field.isAnnotationPresent(Temporal.class)
				|| fieldClassSimpleName.equals("Boolean")) {
			return " class='center'";
		} else if (fieldClassSimpleName.equals("Long")
				|| fieldClassSimpleName.equals("Integer")
				|| fieldClassSimpleName.equals("Byte")
				|| fieldClassSimpleName.equals("Double")
				|| fieldClassSimpleName.equals("BigInteger")
				|| fieldClassSimpleName.equals("BigDecimal")
				|| fieldClassSimpleName.equals("Short")
				|| fieldClassSimpleName.equals("Float")) {
			return " class='right'";
		} else {
			try {
				if (fieldClassSimpleName.equals("String")) {
					if (field.getAnnotation(Column.class).length() <= 15) {
						return " class='center'";
					}
				}
			} catch (Exception e) {
			}
			return "";
		}
	}

	/**
	 * Ordered first by how many dot-separated parts were read and then by the rebuilt name;
	 * equality depends only on the rebuilt name.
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
		 * Splits a package name on dots into at most five parts. clazz rebuilds the whole name;
		 * shown keeps only parts three to five. For example, "com.acme.model.hr" gives clazz
		 * "com.acme.model.hr", shown "model.hr" and level 4. A part that is missing leaves its
		 * colN null and level is not counted up for it.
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
		 * Equal clazz values come from equal parts, so keys that are equal also hash alike.
		 */
		@Override
		public int hashCode() {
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

		/**
		 * Prefixing the level makes shallower packages sort first, so "3com.acme.model" comes
		 * before "4com.acme.model.hr"; level is at most 5, so the prefix is one digit and string
		 * order follows level order.
		 */
		@Override
		public int compareTo(PackageKey t) {
			return (this.level + this.toString()
					).compareTo(t.level + t.toString());
		}

	}

	/**
	 * Clears and refills mapDomAndFull from the project's model source directory, so each genAll
	 * call sees classes compiled since the last one. The source tree only supplies class names;
	 * the classes are loaded from target/classes, and root path "com/acme" scans
	 * "<project>/src/main/java/com/acme/model".
	 */
	void loadmapDomAndFull() {
		mapDomAndFull.clear();

		File modelDir = new File(projHomeFile + "/src/main/java/" + mapComTerm.get("OITH_ROOT_PKG_PATH") + "/model");
		System.out.println("load from src mac::" + modelDir);

		crawlClasses(modelDir);
		Map<PackageKey, List<Class>> packageMap = new TreeMap<>();
		for (Class cls : mapDomAndFull.values()) {
			// 1025 = public abstract, 16401 = public final enum
			if (cls.getModifiers() == 1025 || cls.isInterface() || cls.getModifiers() == 16401) {
				continue;
			}
			String pkgName = cls.getPackage().getName();

			PackageKey pkgKey = new PackageKey(pkgName);
			if (!packageMap.containsKey(pkgKey)) {
				packageMap.put(pkgKey, new ArrayList<>());
			}
			packageMap.get(pkgKey).add(cls);
		}
	}

	/**
	 * Recurses through a source directory and loads the class for every .java file, each through
	 * its own URLClassLoader over target/classes. The directory must exist: listFiles returns null
	 * for a missing one and the loop then throws a NullPointerException.
	 */
	private void crawlClasses(File dir) {
		for (File file : dir.listFiles()) {

			if (file.isDirectory()) {
				crawlClasses(file);
			} else if (file.isFile() && file.toString().endsWith(".java")) {
				// The class name is taken from the file path. Its prefix length is that of
				// target/classes, and the trailing ".java" is dropped. Backslashes and slashes
				// become dots, so this works only when the source and class roots have matching
				// path lengths.
				File classesDir = new File(projHomeFile + "/target/classes");
				ClassLoader loader = null;

				try {
					java.net.URL url = classesDir.toURL();
					java.net.URL[] urls = new java.net.URL[]{
						url
					};
					loader = new URLClassLoader(urls);
				} catch (MalformedURLException e) {
				}
				try {
					int rootLen = classesDir.toString().length();
					String path = file.getPath();
					// Worked example with project "/out/hcm": "/out/hcm/target/classes" and
					// "/out/hcm/src/main/java/" are both 23 characters long, so
					// "/out/hcm/src/main/java/com/acme/model/Emp.java" is cut at 23 to
					// "com/acme/model/Emp.java", loses ".java" and becomes "com.acme.model.Emp".
					String className = path.substring(rootLen, (path.length()) - 5);
					className = className.replace('\\', '.').replace('/', '.');
					// load using classloader from common classpath dir
					Class cls = loader.loadClass(className);
					// A class that is not compiled or fails to load is printed and skipped, so it
					// is absent from mapDomAndFull and from generation.
					mapDomAndFull.put(cls.getSimpleName(), cls);
				} catch (Exception ex) {
					System.out.println("MUST CHK not find class 231 mac: " + ex);
				}
			}
		}
	}

	/**
	 * Reloads the model classes and then generates the selected artifacts; the flags pass through
	 * unchanged to genSingle for each chosen class.
	 */
	public void genAll(FilingMode filingMode, String className, boolean isCtrl, boolean isException, boolean isForm, boolean isIndex, boolean isService,
			boolean isServiceImpl, boolean isRepo, boolean isRepoImpl, boolean isShow) {

		loadmapDomAndFull();
		System.out.println("all loaded models count:" + mapDomAndFull.size());
		System.out.println("all loaded models: " + mapDomAndFull.keySet());

		// The className argument can be a comma list of names or a single name, with unknown
		// names skipped, or "*" for every model.
		if (className.contains(",")) {
			// "Employee, Dept" yields "Employee" and "Dept" after trimming.
			for (String string : className.split(",")) {
				string = string.trim();
				if (!mapDomAndFull.containsKey(string)) {
					System.out.println("invalid model name: " + string);
					continue;
				}
				genSingle(string, isCtrl, isException, isForm, isIndex, isService, isServiceImpl, isRepo, isRepoImpl, isShow);
			}
		} else if (className.equals("*")) {
			for (String string : mapDomAndFull.keySet()) {
				genSingle(string, isCtrl, isException, isForm, isIndex, isService, isServiceImpl, isRepo, isRepoImpl, isShow);
			}
		} else if (!mapDomAndFull.containsKey(className)) {
			System.out.println("invalid model name: " + className);
		} else {
			genSingle(className, isCtrl, isException, isForm, isIndex, isService, isServiceImpl, isRepo, isRepoImpl, isShow);
		}
	}

	void genSingle(String string, boolean isCtrl, boolean isException, boolean isForm, boolean isIndex, boolean isService,
			boolean isServiceImpl, boolean isRepo, boolean isRepoImpl, boolean isShow) {

		Class cls = mapDomAndFull.get(string);

		if (cls.isAnnotationPresent(Embeddable.class) || cls.isAnnotationPresent(MacCareless.class)
				|| cls.getModifiers() == 1025 || cls.isInterface() || cls.getModifiers() == 16401) {
			System.out.println("oith reporting >>> not gen...Abstract class/Interface/enum/Embeddable/MacCareless annoted: " + cls.getSimpleName());
			return;
		} else if (!Modifier.toString(cls.getModifiers()).equals("public")) {
			System.out.println("oith reporting >>> not gen...Non public class " + cls.getSimpleName());
			return;
		}

		// Views go to "<project>/src/main/webapp/views/<class variable name>/" as index.jsp,
		// form.jsp and show.jsp.
		if (isIndex) {
			String template = MAP_TEMPLATE.get("tmplt-vu-index.oitht");
			genView(string, template, "index.jsp");
		}
		if (isForm) {
			String template = MAP_TEMPLATE.get("tmplt-vu-form.oitht");
			genView(string, template, "form.jsp");
		}
		if (isShow) {
			String template = MAP_TEMPLATE.get("tmplt-vu-show.oitht");
			genView(string, template, "show.jsp");
		}

		// Sources go to "<root package path>/<subdirectory>/<ClassName><suffix>", such as
		// "controller/EmpController.java"; the service interface and its implementation share the
		// "service" directory.
		if (isCtrl) {
			String template = MAP_TEMPLATE.get("tmplt-controller.oitht");
			genSource(string, template, "controller", "Controller.java");
		}
		if (isException) {
			String template = MAP_TEMPLATE.get("tmplt-exception.oitht");
			genSource(string, template, "exception", "NotFoundException.java");
		}

		if (isService) {
			String template = MAP_TEMPLATE.get("tmplt-service.oitht");
			genSource(string, template, "service", "Service.java");
		}
		if (isServiceImpl) {
			String template = MAP_TEMPLATE.get("tmplt-serviceimpl.oitht");
			genSource(string, template, "service", "ServiceImpl.java");
		}
		if (isRepo) {
			String template = MAP_TEMPLATE.get("tmplt-repositories.oitht");
			genSource(string, template, "repositories", "Repository.java");
		}

	}

	/**
	 * Fills a view template and writes it under the class's view directory, creating that
	 * directory when needed; write errors are swallowed.
	 */
	private void genView(String string, String text, String outpath) {
		Class cls = mapDomAndFull.get(string);
		String javCode = getJavaCode(text, cls);
		if (javCode != null) {

			try {
				File viewDir = new File(projHomeFile + "/src/main/webapp/views/" + Util.getVarCap(cls.getSimpleName()));
				if (!viewDir.exists()) {
					viewDir.mkdirs();
				}
				Util.fileWrite(viewDir + "/" + outpath, javCode);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Fills a source template and writes it under the root package path in the given subdirectory.
	 */
	private void genSource(String string, String text, String outpath, String suffix) {
		Class cls = mapDomAndFull.get(string);
		String javCode = getJavaCode(text, cls);
		if (javCode != null) {
			Util.fileWrite(projHomeFile + "/src/main/java/" + mapComTerm.get("OITH_ROOT_PKG_PATH") + "/" + outpath + "/" + cls.getSimpleName() + suffix, javCode);
		}
	}

	/**
	 * Returns the live key view of mapDomAndFull, so it reflects later reloads and is empty before
	 * genAll.
	 */
	public Collection<String> getDoms() {
		return mapDomAndFull.keySet();
	}

	void recEmbed(String parentName, Field field, List<DualFieldAndAttr> fieldAttrs, Map<DualFieldAndAttr, String> prefixByField) {
		boolean isAnEmbedded = field.isAnnotationPresent(Embedded.class);
		if (isAnEmbedded) {
			System.out.println("oith reporting >>> embaded obj need furnish: on " + parentName + " with " + field + " " + field.getDeclaringClass());
			for (Field field1 : field.getType().getDeclaredFields()) {
				boolean childEmbedded = field1.isAnnotationPresent(Embedded.class);
				// A nested @Embedded member is expanded with this field's name as parent, giving
				// prefixes such as "address.geo"; the member itself also gets an entry below,
				// which getJavaCode skips when its type is @Embeddable.
				if (childEmbedded) {
					recEmbed(field.getName(), field1, fieldAttrs, prefixByField);
				}
				DualFieldAndAttr dualFieldAndAttr
						= new DualFieldAndAttr(field1, field.getName(), "get" + Util.getInitCap(field.getName()) + "().", field1.getName(), field1.getName());
				fieldAttrs.add(dualFieldAndAttr);

				// Top-level embedded members get just the field name as prefix; nested ones get
				// the parent's name joined to it with a dot.
				if (parentName == null) {
					prefixByField.put(dualFieldAndAttr, field.getName());
				} else {
					prefixByField.put(dualFieldAndAttr, parentName + "." + field.getName());
				}
			}
		} else {
			DualFieldAndAttr dualFieldAndAttr
					= new DualFieldAndAttr(field, null, "", field.getName(), field.getName());
			fieldAttrs.add(dualFieldAndAttr);
		}
	}

	/**
	 * Fills one template for one model class and returns the text. Fixed names are replaced first;
	 * then every entry of the flattened field list adds fragments to the string accumulators
	 * declared below, and finally each accumulator replaces its placeholder. All fragments go in
	 * as replaceAll replacement strings, so "\$" in them becomes "$". Any exception prints and
	 * ends the process, so a caller never receives a partial result.
	 */
	private String getJavaCode(String textTemp, Class domClass) {
		try {
			String text = textTemp;
			String className = domClass.getSimpleName();
			String classVarName = Util.getVarCap(className);

			text = text.replaceAll("MAC_DOM", className);
			text = text.replaceAll("MAC_INST_DOM", classVarName);

			text = text.replaceAll("MAC_DISPLAY_DOM", Util.getShowCap(className));
			text = text.replaceAll("MAC_INST_SHOW_DOM", Util.getShowCap(classVarName));

			text = text.replaceAll("OITH_ROOT_PACKAGE", mapComTerm.get("OITH_ROOT_PACKAGE"));

			text = text.replaceAll("MAC_FULL_PATH_DOM", domClass.getCanonicalName());

			// Becomes "getCode" when the class has a field named "code", otherwise "getId".
			text = text.replaceAll("MAC_MTH_GET_CODE", getCommonShowCol(domClass));

			// Null unless the class itself is @MacCodable; the five codable placeholders are then
			// cleared.
			Map<String, String> codableMap = getMapAllCodableCode(domClass);

			if (codableMap != null) {
				text = text.replaceAll("MAC_CTRL_IMPL_CODABLE", codableMap.get("MAC_CTRL_IMPL_CODABLE"));
				text = text.replaceAll("MAC_REP_IMPL_CODABLE", codableMap.get("MAC_REP_IMPL_CODABLE"));
				text = text.replaceAll("MAC_SERVICE_IMPL", codableMap.get("MAC_SERVICE_IMPL"));
				text = text.replaceAll("MAC_REPO_EXTENDS", codableMap.get("MAC_REPO_EXTENDS"));
				text = text.replaceAll("MAC_SERVICE_EXTENDS", codableMap.get("MAC_SERVICE_EXTENDS"));
			} else {
				text = text.replaceAll("MAC_CTRL_IMPL_CODABLE", "");
				text = text.replaceAll("MAC_REP_IMPL_CODABLE", "");
				text = text.replaceAll("MAC_SERVICE_IMPL", "");
				text = text.replaceAll("MAC_REPO_EXTENDS", "");
				text = text.replaceAll("MAC_SERVICE_EXTENDS", "");
			}

			List<Field> allFields = Util.getAllFields(domClass);

			String listColHeadTds = "", listColValTds = "", showIfs = "", showDets = "", formDets = "";
			String formTrs = "";

			String formCodableJs = "";

			String formFileUpload = "";

			Set<String> codableJsAdded = new HashSet<>();

			String hibLazyInits = "", serviceCopyDetails = "", serviceNonSilentCopy = "", requiredPackages = "", ctrlLookupServices = "", ctrlLookupUsages = "",
					ctrlCodableUsages = "";
			Set sessionAttrs = new LinkedHashSet();

			String multipartHandles = "";
			String ctrlSilentSaves = "",
					ctrlSilentUpdates = "", serviceSilentUpdates = "";

			String serviceSilentCopies = "";
			String ctrlSilentCopies = "";
			String multipartParam = "", multipartArg = "";
			Set<String> searchableCols = new HashSet<>();
			String ctrlImports = "";
			// Replaced by the name of the @Id field if there is one; with several, the last in
			// field order wins.
			String idCol = "id";

			serviceVarNames = new HashSet<>();

			List<DualFieldAndAttr> fieldAttrs = new LinkedList<>();
			// <Field, parent prefix of Field>
			Map<DualFieldAndAttr, String> prefixByField = new LinkedHashMap<>();

			// Flattened first so embedded members go through the same loop as the class's own
			// fields.
			for (Field field : allFields) {
				recEmbed(null, field, fieldAttrs, prefixByField);
			}

			for (DualFieldAndAttr dualField : fieldAttrs) {

				Field field = dualField.field;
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

				// These fields produce nothing: fields of an embeddable type, which recEmbed
				// already expanded, transient, version and @MacCareless fields, and
				// serialVersionUID.
				if (isAnEmbeddable || isAnTransient || isAnVersion || isAnMacCareless || fieldName.equalsIgnoreCase("serialVersionUID")) {
					continue;
				}

				boolean isAnId = field.isAnnotationPresent(Id.class);
				boolean isAnBasic = field.isAnnotationPresent(Basic.class);
				boolean isAnColumn = field.isAnnotationPresent(Column.class);
				boolean isAnNotEmpty = field.isAnnotationPresent(NotEmpty.class);
				boolean isAnNotNull = field.isAnnotationPresent(NotNull.class);
				boolean isAnJoinColumn = field.isAnnotationPresent(JoinColumn.class);
				boolean isAnOneToMany = field.isAnnotationPresent(OneToMany.class);
				boolean isAnManyToMany = field.isAnnotationPresent(ManyToMany.class);
				boolean isAnManyToOne = field.isAnnotationPresent(ManyToOne.class);
				boolean isMacSilent = field.isAnnotationPresent(MacSilent.class);
				boolean isAnOneToOne = field.isAnnotationPresent(OneToOne.class);
				boolean isElementCollection = field.isAnnotationPresent(ElementCollection.class);
				boolean isMasterDetails = field.isAnnotationPresent(MacMasterDetail.class);

				String mappedBy = "";
				String fieldNameVar = fieldName;

				// Only embedded members have a prefix; prefix "address" turns "city" into
				// "address.city" and the HTML variable into "address_city".
				if (prefixByField.containsKey(dualField)) {
					String prefix = prefixByField.get(dualField);
					fieldName = prefix + "." + fieldName;
					fieldNameVar = htmlVar(fieldName);
				}

				if (isAnId) {
					idCol = field.getName();
				}
				// Each relation or element collection fetched LAZY adds a Hibernate.initialize
				// call on its getter, built from the bare field name even for embedded members.
				if (isAnManyToOne) {
					ManyToOne manyToOne = field.getAnnotation(ManyToOne.class);
					FetchType ft = manyToOne.fetch();
					if (ft == FetchType.LAZY) {
						hibLazyInits += ("\t\t\tHibernate.initialize(" + classVarName + ".get" + Util.getInitCap(field.getName()) + "());\n");
					}
				} else if (isAnOneToMany) {
					OneToMany oneToMany = field.getAnnotation(OneToMany.class);
					mappedBy = oneToMany.mappedBy();
					FetchType ft = oneToMany.fetch();
					if (ft == FetchType.LAZY) {
						hibLazyInits += ("\t\t\tHibernate.initialize(" + classVarName + ".get" + Util.getInitCap(field.getName()) + "());\n");
					}
				} else if (isAnOneToOne) {
					OneToOne oneToOne = field.getAnnotation(OneToOne.class);
					mappedBy = oneToOne.mappedBy();
					FetchType ft = oneToOne.fetch();
					if (ft == FetchType.LAZY) {
						hibLazyInits += ("\t\t\tHibernate.initialize(" + classVarName + ".get" + Util.getInitCap(field.getName()) + "());\n");
					}
				} else if (isAnManyToMany) {
					ManyToMany manyToMany = field.getAnnotation(ManyToMany.class);
					mappedBy = manyToMany.mappedBy();
					FetchType ft = manyToMany.fetch();
					if (ft == FetchType.LAZY) {
						hibLazyInits += ("\t\t\tHibernate.initialize(" + classVarName + ".get" + Util.getInitCap(field.getName()) + "());\n");
					}
				} else if (isElementCollection) {
					ElementCollection elemColl = field.getAnnotation(ElementCollection.class);
					FetchType ft = elemColl.fetch();
					if (ft == FetchType.LAZY) {
						hibLazyInits += ("\t\t\tHibernate.initialize(" + classVarName + ".get" + Util.getInitCap(field.getName()) + "());\n");
					}
				}

				// && binds tighter than ||, so this holds for ManyToOne, OneToOne and ManyToMany
				// fields, and for OneToMany fields only when they have no mappedBy.
				if (isAnManyToOne || isAnOneToOne || isAnManyToMany || isAnOneToMany && mappedBy.isEmpty()) {
					// Null when the related type is not a loaded model class; then no service,
					// lookup or codable code is generated for this field.
					Class elemClass = getRelationTypeClass(field);
					if (elemClass != null) {
						boolean isAbst = elemClass.getModifiers() == 1025 || elemClass.isInterface() || elemClass.getModifiers() == 16401;
						if (!isAbst) {
							String elemSimpleName = elemClass.getSimpleName();
							String elemVar = Util.getVarCap(elemSimpleName);

							// Each related service is imported and autowired once per generated
							// class, and never for a self reference. serviceVarNames is reset at the
							// start of every getJavaCode call.
							if (!serviceVarNames.contains(elemVar) && !domClass.equals(elemClass)) {
								ctrlImports += ("import " + mapComTerm.get("OITH_ROOT_PACKAGE") + ".service." + elemClass.getSimpleName() + "Service;\n");
								ctrlImports += ("import " + elemClass.getCanonicalName() + ";\n");
								ctrlLookupServices += ("\t@Autowired\n\tprivate " + elemSimpleName + "Service " + elemVar + "Service;\n");
								serviceVarNames.add(elemVar);
							}

							// A relation to a @MacCodable type makes the controller reload the
							// related object by its code and set null when the lookup throws;
							// silent fields get none of this. For an embedded path "a.b" only the
							// first two parts are used, as getter and setter.
							if (field.getType().isAnnotationPresent(MacCodable.class)) {
								if (!isMacSilent) {
									MacCodable macCodable = field.getType().getAnnotation(MacCodable.class);
									String codeName = macCodable.code();
									codeName = Util.getInitCap(codeName);
									if (fieldName.contains(".")) {
										String[] parts = fieldName.split("\\.");

										String head = parts[0];
										String tail = parts[1];

										ctrlCodableUsages += (
												"\t\ttry {\n\t\t\tcurrObject.get" + Util.getInitCap(head) + "().set" + Util.getInitCap(tail) + "(" + elemVar + "Service.findBy" + codeName + "(currObject.get" + Util.getInitCap(head) + "().get" + Util.getInitCap(tail) + "().get" + codeName + "()));\n\t\t} catch (Exception e) {\ncurrObject.get" + Util.getInitCap(head) + "().set" + Util.getInitCap(tail) + "(null);\n\t\t}\n"
										);
									} else {
										ctrlCodableUsages += (
												"\t\ttry {\n\t\t\tcurrObject.set" + Util.getInitCap(fieldName) + "(" + elemVar + "Service.findBy" + codeName + "(currObject.get" + Util.getInitCap(fieldName) + "().get" + codeName + "()));\n\t\t} catch (Exception e) {\n\t\t\tcurrObject.set" + Util.getInitCap(fieldName) + "(null);\n\t\t}\n"
										);
									}
								}
							} else {
								// Otherwise the controller gets a @ModelAttribute list of all
								// related objects and the name joins the session attributes.
								// ManyToMany and OneToMany use the variable name as it is and
								// single-valued relations add "s", matching the items names that
								// the form selects below read.
								if (isAnManyToMany) {
									sessionAttrs.add(fieldName);
									ctrlLookupUsages += (
											"\t@ModelAttribute(\"" + fieldNameVar + "\")\n\tpublic Iterable<" + Util.getInitCap(elemVar) + "> " + fieldNameVar + "() {\n\t\treturn " + elemVar + "Service.findAll();\n\t}\n"
									);
								} else if (isAnOneToMany) {
									if (mappedBy.isEmpty()) {
										// For an owned OneToMany the controller also swaps each
										// submitted element for the one loaded by its id; if that
										// fails the collection is set to null.
										ctrlCodableUsages += (
												"\t\t\ttry {\n\t\t\t\tSet<" + Util.getInitCap(elemVar) + "> kk = new LinkedHashSet();\n\t\t\t\tfor (" + Util.getInitCap(elemVar) + " object : currObject.get" + Util.getInitCap(dualField.optFN) + "()) {\n\t\t\t\t\tkk.add(" + elemVar + "Service.findById(object.getId()));\n\t\t\t\t}\n\t\t\t\tcurrObject.set" + Util.getInitCap(dualField.optFN) + "(kk);\n\t\t\t} catch (Exception exp) {\n\t\t\t\tcurrObject." + dualField.getter + "set" + Util.getInitCap(dualField.optFN) + "(null);\n\t\t\t}\n"
										);

										sessionAttrs.add(fieldName + "");

										ctrlLookupUsages += (
												"\t@ModelAttribute(\"" + fieldNameVar + "\")\n\tpublic Iterable<" + Util.getInitCap(elemVar) + "> " + fieldNameVar + "() {\n\t\treturn " + elemVar + "Service.findAll();\n\t}\n"
										);
									} else {
										sessionAttrs.add(fieldName + "s");

										ctrlLookupUsages += (
												"\t@ModelAttribute(\"" + fieldNameVar + "s\")\n\tpublic Iterable<" + Util.getInitCap(elemVar) + "> " + fieldNameVar + "s() {\n\t\treturn " + elemVar + "Service.findAll();\n\t}\n"
										);
									}

								} else {
									sessionAttrs.add(fieldName + "s");
									ctrlLookupUsages += (
											"\t@ModelAttribute(\"" + fieldNameVar + "s\")\n\tpublic Iterable<" + Util.getInitCap(elemVar) + "> " + fieldNameVar + "s() {\n\t\treturn " + elemVar + "Service.findAll();\n\t}\n"
									);
								}
							}
						}
					}
				}
				// A mapped OneToMany is treated as master-detail: the show and form pages include
				// a per-collection JSP written here, and the service gets a loop that copies the
				// details.
				if (isAnOneToMany && !mappedBy.isEmpty()) {
					// master-detail: detail views plus the service code that copies the details

					showDets += ("\t\t\t\t\t\t\t<div><jsp:include page='show" + Util.getInitCap(fieldName) + ".jsp' /></div>\n");
					doMakeShowDetFile(domClass, field);

					formDets += ("\t\t\t\t\t\t\t<div><jsp:include page='form" + Util.getInitCap(fieldName) + ".jsp' /></div>\n");
					doMakeFormDetFile(domClass, field);

					// The copy template is appended and then its placeholders are replaced in the
					// whole accumulated string; earlier chunks are already filled, so only the new
					// chunk changes.
					serviceCopyDetails += COPY_DETAIL_TEMPLATE;

					// A dotted mappedBy such as "pk.order" uses only "order" for the setter and
					// keeps the copied id; a plain mappedBy also adds a line setting the copied
					// detail's id to null.
					if (mappedBy.contains(".")) {
						int dotIdx = mappedBy.lastIndexOf(".");
						String mappedByField = mappedBy.substring(dotIdx + 1);
						serviceCopyDetails = serviceCopyDetails.replaceAll(
								"MAC_INIT_MAPPED_BY", Util.getInitCap(mappedByField)
						);
						serviceCopyDetails = serviceCopyDetails.replaceAll(
								"det_setId_null", ""
						);
					} else {
						serviceCopyDetails = serviceCopyDetails.replaceAll(
								"det_setId_null", "\t\t\tdet.setId(null);\n"
						);
						serviceCopyDetails = serviceCopyDetails.replaceAll(
								"MAC_INIT_MAPPED_BY", Util.getInitCap(mappedBy)
						);
					}
					serviceCopyDetails = serviceCopyDetails.replaceAll(
							"MAC_INST_DOM", classVarName
					);

					// The element type is read from the generic type text and must be a loaded
					// model class; otherwise getSimpleName throws and getJavaCode ends the
					// process.
					Class elemClass = getListsTypeClass(field);
					String elemSimpleName = elemClass.getSimpleName();

					requiredPackages += "import " + elemClass.getCanonicalName() + ";\n";

					serviceCopyDetails = serviceCopyDetails.replaceAll(
							"MAC_DETAIL_DOM", elemSimpleName
					);
					// A type such as "java.util.Set<com.acme.Line>" gets a LinkedHashSet when the
					// target's detail collection is null; any other type gets an ArrayList.
					String typeName = field.getGenericType().toString();
					if (typeName.startsWith("java.util.Set")) {
						serviceCopyDetails = serviceCopyDetails.replaceAll(
								"MAC_DET_COLLECTION_TYPE", "java.util.LinkedHashSet"
						);
					} else {
						serviceCopyDetails = serviceCopyDetails.replaceAll(
								"MAC_DET_COLLECTION_TYPE", "java.util.ArrayList"
						);
					}

					serviceCopyDetails = serviceCopyDetails.replaceAll(
							"MAC_ATTR_DETAILS", Util.getInitCap(fieldName)
					);
				}

				// List columns and show rows are made for every field except the id and the mapped
				// side of a relation.
				if (!isAnId && mappedBy.isEmpty()) {

					String listCell = fieldShowAndList(fieldNameVar, fieldClassSimpleName, field, className, fieldName, true);
					String showCell = fieldShowAndList(fieldNameVar, fieldClassSimpleName, field, className, fieldName, false);

					if (listCell != null) {
						listColHeadTds += ("\t\t\t\t\t\t\t\t<th><spring:message code='" + fieldName + "' text='" + Util.getShowCap(dualField.fieldNameOnly) + "'/></th>\n");
						listColValTds += ("\t\t\t\t\t\t\t\t\t\t\t<td" + getIndexPageTdClass(dualField.field) + ">" + listCell + "</td>\n");
					}
					// A String value must also be non-empty for its show row to appear.
					String nullCheck = "";
					if (fieldClassSimpleName.equals("String")) {
						nullCheck = " && !" + Util.getVarCap(className) + "." + fieldName + ".isEmpty()";
					}
					if (showCell != null) {
						showIfs += ("\n\t\t\t\t\t\t\t\t<c:if test='\\${" + Util.getVarCap(className) + "." + fieldName + "!=null" + nullCheck + "}'>"
								+ "\n\t\t\t\t\t\t\t\t\t<li class='fieldcontain first_item'>"
								+ "\n\t\t\t\t\t\t\t\t\t\t<span id='title' class='property-label'>"
								+ "\n\t\t\t\t\t\t\t\t\t\t\t<spring:message code='" + fieldName + "' text='" + Util.getShowCap(dualField.fieldNameOnly) + "'/>: "
								+ "\n\t\t\t\t\t\t\t\t\t\t</span>"
								+ "\n\t\t\t\t\t\t\t\t\t\t<span class='property-value' aria-labelledby='" + fieldName + "'>"
								+ "\n\t\t\t\t\t\t\t\t\t\t\t" + showCell
								+ "\n\t\t\t\t\t\t\t\t\t\t</span>"
								+ "\n\t\t\t\t\t\t\t\t\t</li>"
								+ "\n\t\t\t\t\t\t\t\t</c:if>\n");
					}
				}

				// Any one of these conditions makes the field mandatory; every branch sets the
				// same three values, so their order does not change the result.
				boolean isMandatory = false;
				String requiredIndicator = "";
				String requiredTrue = "";
				if (isAnNotNull) {
					requiredIndicator = "class='required' ";
					requiredTrue = REQUIRED_TRUE;
					isMandatory = true;
				} else if (isAnNotEmpty) {
					requiredIndicator = "class='required' ";
					requiredTrue = REQUIRED_TRUE;
					isMandatory = true;
				} else if (isAnColumn && !field.getAnnotation(Column.class).nullable()) {
					requiredIndicator = "class='required' ";
					requiredTrue = REQUIRED_TRUE;
					isMandatory = true;
				} else if (isAnBasic && !field.getAnnotation(Basic.class).optional()) {
					requiredIndicator = "class='required' ";
					requiredTrue = REQUIRED_TRUE;
					isMandatory = true;
				} else if (isAnJoinColumn && !field.getAnnotation(JoinColumn.class).nullable()) {
					requiredIndicator = "class='required' ";
					requiredTrue = REQUIRED_TRUE;
					isMandatory = true;
				} else if (isAnManyToOne && !field.getAnnotation(ManyToOne.class).optional()) {
					requiredIndicator = "class='required' ";
					requiredTrue = REQUIRED_TRUE;
					isMandatory = true;
				} else if (isAnOneToOne && !field.getAnnotation(OneToOne.class).optional()) {
					requiredIndicator = "class='required' ";
					requiredTrue = REQUIRED_TRUE;
					isMandatory = true;
				}

				String formColonInput;
				// Cases are simple names, so primitive fields such as int fall to the default
				// branch.
				switch (fieldClassSimpleName) {
					case "String": {
						try {
							if (field.isAnnotationPresent(MacSearchable.class)) {
								searchableCols.add("m." + fieldName);
							}
						} catch (Exception e) {
						}

						// Later sources override earlier ones: 100, then @Size min, then @Size
						// max, then @Column length; a missing annotation throws inside its try and
						// keeps the previous value. @Size(max=50) alone gives 50, but adding
						// @Column without a length gives JPA's default 255.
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
						// 1 to 100 gives an input and 101 to 4000 a textarea, so 255 gives a
						// textarea; any other length keeps an input and prints a warning.
						if (colLen >= 1 && colLen <= 100) {
							inputTag = "input";
						} else if (colLen > 100 && colLen <= 4000) {
							inputTag = "textarea";
						} else {
							System.out.println("oith reporting >>> @col anno length is wrong: " + colLen + ", className: " + domClass.getCanonicalName() + ", field: " + field.getName());
						}

						if (field.isAnnotationPresent(Email.class)) {
							formColonInput
									= ("\t\t\t<form:" + inputTag + " class='form-control' path='" + fieldName + "' type='email' " + requiredTrue + "size='30' maxlength='" + colLen + "'/>");
						} else if (field.isAnnotationPresent(MacPassword.class)) {
							formColonInput = ("\t\t\t<form:password class='form-control' path='" + fieldName + "' showPassword='true' " + requiredTrue + "size='30' maxlength='" + colLen + "'/>");
						} else {
							formColonInput
									= ("\t\t\t<form:" + inputTag + " class='form-control' path='" + fieldName + "' type='text' " + requiredTrue + "size='30' maxlength='" + colLen + "'/>");
						}

						// A file field switches the form to multipart, adds the request parameter
						// to the controller method and replaces the text input with a link to the
						// stored file, a hidden field holding its name and a file input named
						// "<var>OBJ".
						try {
							if (field.isAnnotationPresent(MacFile.class)) {
								formFileUpload = "enctype='multipart/form-data'";
								multipartParam = ", MultipartHttpServletRequest request";

								multipartArg = ", request";

								MacFile macFileSpec = field.getAnnotation(MacFile.class);

								multipartHandles += ("\t\tString " + fieldNameVar + "=multipartFileHandler(request, \"" + fieldNameVar + "\");\n"
										+ "\t\tif (" + fieldNameVar + " != null && !" + fieldNameVar + ".isEmpty()) {\n"
										+ "\t\t\tcurrObject." + dualField.getter + "set" + Util.getInitCap(dualField.optFN) + "(" + fieldNameVar + ");\n"
										+ "\t\t}\n");

								formColonInput
										= "<c:url var='" + fieldNameVar + "' value='/" + Util.getVarCap(className) + "/getFile/\\${"
										+ Util.getVarCap(className) + "." + fieldName + "}'/>\n"
										+ "\t\t\t\t<a target='_blank' href='\\${" + fieldNameVar + "}'>\\${"
										+ Util.getVarCap(className) + "." + fieldName + "}</a>\n"
										+ "\t\t\t\t<form:hidden path='" + fieldName + "'/>\n"
										+ "\t\t\t\t<input id='" + fieldNameVar + "OBJ' name='" + fieldNameVar + "OBJ' type='file'/>\n\t\t\t";

								System.out.println("oith reporting >>> @MacFile: " + field + " spec: " + macFileSpec);
							}
						} catch (Exception e) {
						}

						// Same for images, with a medium photo preview; when a field has both
						// annotations this input replaces the file one, while both upload handlers
						// are still added.
						try {
							if (field.isAnnotationPresent(MacImagable.class)) {
								formFileUpload = "enctype='multipart/form-data'";
								multipartParam = ", MultipartHttpServletRequest request";
								multipartArg = ", request";
								MacImagable macImagableSpec = field.getAnnotation(MacImagable.class);

								multipartHandles += ("\t\tString " + fieldNameVar + "=multipartImageFileHandler(request, \"" + fieldNameVar + "\");\n"
										+ "\t\tif (" + fieldNameVar + " != null && !" + fieldNameVar + ".isEmpty()) {\n"
										+ "\t\t\tcurrObject." + dualField.getter + "set" + Util.getInitCap(dualField.optFN) + "(" + fieldNameVar + ");\n"
										+ "\t\t}\n");
								formColonInput
										= "\t\t\t\t<c:url var='" + fieldNameVar + "' value='/" + Util.getVarCap(className) + "/getPhotoMedium/\\${"
										+ Util.getVarCap(className) + "." + fieldName + "}'/>\n"
										+ "\t\t\t\t<img alt='\\${" + Util.getVarCap(className) + "." + fieldName + "}' src='\\${" + fieldNameVar + "}'/>\n"
										+ "\t\t\t\t<form:hidden path='" + fieldName + "'/>\n"
										+ "\t\t\t\t<input id='" + fieldNameVar + "OBJ' name='" + fieldNameVar + "OBJ' type='file' accept='image/*'/>";

								System.out.println("oith reporting >>> @MacImagable: " + field + " spec: " + macImagableSpec);
							}
						} catch (Exception e) {
						}
						break;
					}
					// A TIME field gets a time input whose size and maxlength are the pattern
					// length, so "HH:mm" gives 5; any other Date field gets a plain input with the
					// dtp-date class.
					case "Date":
						String datForm;
						formColonInput = "\t\t\t<div class='input-group'>\n";
						formColonInput = formColonInput + "\t\t\t\t<div class='input-group-addon'><i class='fa fa-calendar'></i></div>\n";
						Temporal temporal = field.getAnnotation(Temporal.class);
						if (temporal != null && temporal.value() == TemporalType.TIME) {
							DateTimeFormat dateFormat = field.getAnnotation(DateTimeFormat.class);

							if (dateFormat != null) {
								datForm = dateFormat.pattern();
							} else {
								datForm = "HH:mm";
							}
							formColonInput = formColonInput + "\t\t\t\t<form:input class='form-control dtp-time' path='" + fieldName + "' " + requiredTrue + " placeholder='" + datForm + "' type='time' size='" + datForm.length() + "' maxlength='" + datForm.length() + "' />\n";
						} else {
							formColonInput = formColonInput + "\t\t\t\t<form:input class='form-control dtp-date' path='" + fieldName + "' " + requiredTrue + " />\n";
						}
						formColonInput = formColonInput + "\t\t\t </div>";
						break;
					case "Boolean":
						formColonInput = "\t\t\t<br><form:checkbox class='cb' path='" + fieldName + "'/>";
						break;
					case "Long":
					case "Integer":
					case "Double":
					case "BigInteger":
					case "BigDecimal":
					case "Short":
					case "Byte":
					case "Float":
						// Bounds start at the Java range of the type; Double and the unmatched
						// types BigInteger and BigDecimal use the long range, Float the int range.
						// Float, Double and the unmatched types also allow decimals through
						// step='any'.
						String step = "";
						long minVal, maxVal;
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
						// @Max and @Min can only narrow the bounds, so an Integer with @Min(0) and
						// @Max(120) gives min='0' max='120'.
						try {
							maxVal = Math.min(maxVal, field.getAnnotation(Max.class).value());
						} catch (Exception e) {
						}
						try {
							minVal = Math.max(minVal, field.getAnnotation(Min.class).value());
						} catch (Exception e) {
						}

						formColonInput
								= ("\t\t\t<form:input class='form-control' path='" + fieldName + "' type='number' " + requiredTrue + "min='" + minVal + "' max='" + maxVal + "'" + step + "/>");
						break;
					default:
						boolean isAnEnumerated = field.isAnnotationPresent(Enumerated.class);
						// A codable type is entered by its code: the input binds to
						// "<field>.<code>", each key stroke calls a lookup function, and a label
						// shows the caption. The function is emitted once per type even when
						// several fields use it.
						if (fieldClass.isAnnotationPresent(MacCodable.class)) {
							MacCodable macCodable = (MacCodable) fieldClass.getAnnotation(MacCodable.class);
							String codeReal = macCodable.code();
							if (!codableJsAdded.contains(fieldClassSimpleName)) {
								StringBuilder codableJs = new StringBuilder();
								codableJs.append("\tfunction getCodableDTO").append(fieldClassSimpleName)
										.append("(").append(codeReal).append(", lblCaption){\n\t\t")
										.append("\\$.ajax({\n\t\t\t")
										.append("type: 'GET',\n\t\t\turl: '\\${pageContext.request.contextPath}/")
										.append(Util.getVarCap(fieldClassSimpleName)).append("/getCodableDTO',\n\t\t\tdata: {").append(codeReal).append(": ")
										.append(codeReal).append("},\n\t\t\tsuccess: function (d) {\n\t\t\t\t")
										.append("//alert('ok codeable: '+d);\n\t\t\t\t\\$('#' + lblCaption).text(d);\n")
										.append("\t\t\t},\n\t\t\terror: function (err) {\n\t\t\t\t")
										.append("//alert('err mac: '+err);\n\t\t\t\t\\$('#' + lblCaption).text(err);")
										.append("\n\t\t\t}\n\t\t});\n\t}"
										);
								formCodableJs += codableJs.toString();
								codableJsAdded.add(fieldClassSimpleName);
							}

							formColonInput = ("\t\t\t<form:input class='form-control' path='" + fieldName + "." + macCodable.code() + "' " + requiredTrue + "onkeyup='getCodableDTO" + fieldClassSimpleName + "(this.value,\"" + fieldName + "_caption\")' type='text' size='8'/>\n"
									+ "\t\t\t<label id='" + fieldName + "_caption'>\\${" + Util.getVarCap(className) + "." + fieldName + "." + macCodable.caption() + "}</label>");
						} else if (isAnManyToMany) {
							formColonInput = ("\t\t\t<form:select class='form-control' path='" + fieldName + "' multiple='true' >\n"
									+ "\t\t\t\t<form:options items='\\${" + fieldNameVar + "}' itemValue='id'/>\n"
									+ "\t\t\t</form:select>");
						} else if (isAnOneToMany && mappedBy.isEmpty()) {
							formColonInput = ("\t\t\t<form:select class='form-control' path='" + fieldName + "' name='" + fieldName + "' id='" + fieldName + "' " + requiredTrue + " multiple='true'>\n"
									+ "\t\t\t\t<form:options items='\\${" + fieldNameVar + "}' itemValue='id'/>\n"
									+ "\t\t\t</form:select>");
						} else if (isAnManyToOne || isAnOneToOne) {
							// Only an optional single relation gets the empty "--- Select ---"
							// option.
							String requiredSelect = "";
							if (isMandatory) {
								requiredSelect = "";
							} else {
								requiredSelect = "\t\t\t\t<form:option value='\\${null}' label='--- Select ---'/>\n";
							}
							formColonInput = ("\t\t\t<form:select class='form-control' path='" + fieldName + "' name='" + fieldName + "' id='" + fieldName + "' " + requiredTrue + ">\n"
									+ requiredSelect
									+ "\t\t\t\t<form:options items='\\${" + fieldNameVar + "s}' itemValue='id'/>\n"
									+ "\t\t\t</form:select>");
						} else if (isAnEnumerated || fieldClass.getModifiers() == 16401) {

							// Enum options carry the ordinal when @Enumerated is ORDINAL and the
							// constant name otherwise, including when there is no @Enumerated.
							// Labels come from toString with underscores turned into spaces, so
							// ON_HOLD gives the label "ON HOLD".
							Enumerated enumerated = null;
							if (isAnEnumerated) {
								enumerated = field.getAnnotation(Enumerated.class);
							}
							String options = "";

							if (enumerated != null && enumerated.value() != EnumType.STRING) {
								if (enumerated.value() == EnumType.ORDINAL) {
									for (Object value : fieldClass.getEnumConstants()) {
										Enum constant = (Enum) value;
										String label = constant.toString().replaceAll("_", " ");
										options += "\t\t\t\t<form:option value='" + constant.ordinal() + "' label='" + label + "'/>\n";
									}
								}
							} else {
								// An enum class always has a superclass, so the
								// getRelationTypeClass branch is reached only when getSuperclass
								// returns null.
								Object superType = fieldClass.getSuperclass();
								System.out.println("rrrrrrrrrrrrr string " + superType);
								if (superType != null) {
									for (Object value : fieldClass.getEnumConstants()) {
										Enum constant = (Enum) value;
										String label = constant.toString().replaceAll("_", " ");
										options += "\t\t\t\t<form:option value='" + constant.name() + "' label='" + label + "'/>\n";
									}
								} else {
									Class enumClass = getRelationTypeClass(field);
									for (Object value : enumClass.getEnumConstants()) {
										Enum constant = (Enum) value;
										String label = constant.toString().replaceAll("_", " ");
										options += "\t\t\t\t<form:option value='" + constant.name() + "' label='" + label + "'/>\n";
									}
								}
							}
							formColonInput
									= ("\t\t\t<form:select class='form-control' path='" + fieldName + "' name='" + fieldName + "' id='" + fieldName + "' " + requiredTrue + ">\n" + options + "\t\t\t</form:select>");
						} else {
							// Any other type gets no form input.
							formColonInput = null;
						}
						break;
				}

				// Silent, id and version fields get no form row.
				if (!isMacSilent && !isAnId && !isAnVersion && formColonInput != null) {
					formTrs += ("\t<div class='col-xs-12 col-sm-6 col-md-4 col-lg-3'>\n"
							+ "\t\t<div class='form-group'>\n"
							+ "\t\t\t<form:label " + requiredIndicator + "path='" + fieldName + "'><spring:message code='" + fieldName + "' text='" + Util.getShowCap(dualField.fieldNameOnly) + "'/></form:label>\n"
							+ formColonInput
							+ "\n" + "\t\t\t<form:errors path='" + fieldName + "' cssClass='error' element='div'/>"
							+ "\n" + "\t\t</div>\n\t</div>\n");
				}

				// For each action of @MacSilent the controller sets the field to the annotation's
				// value, used as Java code. The service carries the field over from "updated" on
				// UPDATE or from "copied" on COPY, and SAVE or UPDATE also restore it from the
				// "<var>Orginal" object.
				if (field.isAnnotationPresent(MacSilent.class)) {
					MacSilent macSilent = field.getAnnotation(MacSilent.class);
					for (Action action : macSilent.actions()) {
						if (action == Action.UPDATE) {
							ctrlSilentUpdates += ("\t\tcurrObject." + dualField.getter + "set" + Util.getInitCap(dualField.optFN) + "(" + macSilent.value() + ");\n");
							serviceSilentUpdates += ("\t\t" + classVarName + "." + dualField.getter + "set" + Util.getInitCap(dualField.optFN) + "(updated." + dualField.getter + "get" + Util.getInitCap(dualField.optFN) + "());\n");
						}
						if (action == Action.COPY) {
							ctrlSilentCopies += ("\t\tcurrObject." + dualField.getter + "set" + Util.getInitCap(dualField.optFN) + "(" + macSilent.value() + ");\n");
							serviceSilentCopies += ("\t\t" + classVarName + "." + dualField.getter + "set" + Util.getInitCap(dualField.optFN) + "(copied." + dualField.getter + "get" + Util.getInitCap(dualField.optFN) + "());\n");
						}
						if (action == Action.SAVE) {
							ctrlSilentSaves += ("\t\tcurrObject." + dualField.getter + "set" + Util.getInitCap(dualField.optFN) + "(" + macSilent.value() + ");\n");
						}
						if (action == Action.SAVE || action == Action.UPDATE) {
							serviceSilentCopies += ("\t\t" + classVarName + "." + dualField.getter + "set" + Util.getInitCap(dualField.optFN) + "(" + classVarName + "Orginal." + dualField.getter + "get" + Util.getInitCap(dualField.optFN) + "());\n");
						}
					}
				} else if (!isAnId) {
					// Every other non-id field is copied from "from" to "to" by the service; an
					// embedded path goes through its getter and uses only the first two parts.
					if (fieldName.contains(".")) {
						String[] parts = fieldName.split("\\.");

						String head = parts[0];
						String tail = parts[1];

						serviceNonSilentCopy += ("\t\tto.get" + Util.getInitCap(head) + "().set" + Util.getInitCap(tail) + "(from.get" + Util.getInitCap(head) + "().get" + Util.getInitCap(tail) + "());\n");
					} else {
						serviceNonSilentCopy += ("\t\tto.set" + Util.getInitCap(fieldName) + "(from.get" + Util.getInitCap(fieldName) + "());\n");
					}
				}

			}

			text = text.replaceAll("MAC_ID_COL", idCol);

			text = text.replaceAll("MAC_CTRL_IMPORT_SERVICES", ctrlImports);
			text = text.replaceAll("MAC_CTRL_LIST_LOOKUP_USAGES", ctrlLookupUsages);
			text = text.replaceAll("MAC_CTRL_CODABLE_USAGES", ctrlCodableUsages);
			// Worked example: the set [dept, roles] prints as "[dept, roles]", loses the brackets
			// and spaces to become "dept,roles", and ends up as
			// @SessionAttributes({"dept","roles"}).
			if (!sessionAttrs.isEmpty()) {
				String sessionList = sessionAttrs.toString();
				sessionList = sessionList.substring(1, sessionList.length() - 1);
				sessionList = sessionList.replaceAll(" ", "");
				sessionList = sessionList.replaceAll(",", "\",\"");
				text = text.replaceAll("MAC_CTRL_LIST_SA_LOOKUP_USAGES", "@SessionAttributes({\"" + sessionList + "\"})");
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

			// When no column is @MacSearchable the placeholder is cleared. For example, with cols
			// m.name the text becomes " AND UPPER(CONCAT(m.name)) LIKE CONCAT('%',:search,'%')".
			if (!searchableCols.isEmpty()) {
				String searchCols = Util.strOfList(searchableCols);
				String searchWhere = " AND UPPER(CONCAT(" + searchCols + ")) LIKE CONCAT('%',:search,'%')";
				text = text.replaceAll("MAC_SEARCHABLE_WHERE_TRUE_AND", searchWhere);
			} else {
				text = text.replaceAll("MAC_SEARCHABLE_WHERE_TRUE_AND", "");
			}

			text = text.replaceAll("MAC_HIB_INIT_OBJ_GET_LAZYS", hibLazyInits);
			text = text.replaceAll("MAC_SERVICE_NON_SILENT_PROPERTIES_COPY", serviceNonSilentCopy);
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

			// Runs last, so tabs in the template and in every inserted fragment become four
			// spaces.
			text = text.replaceAll("\t", "    ");
			return text;
		} catch (Exception e) {
			System.out.println("mac say err: big loop: " + e);
			e.printStackTrace();
			System.exit(0);
		}
		return null;
	}

	private final String CTRL_CODABLE_TEMPLATE = ("\t@GetMapping(\"/getCodableDTO\")\n" +
                "\tpublic @ResponseBody\n" +
                "\tString getCodableDTO(@RequestParam(value=\"MAC_CODE_CODABLE\") String MAC_CODE_CODABLE) {\n" +
                "\t\ttry {\n" +
                "\t\t\tMAC_DOM codable = MAC_INST_DOMService.findByMAC_INIT_CODE_CODABLE(MAC_CODE_CODABLE);\n" +
                "\t\t\treturn codable.getMAC_INIT_CAPTION_CODABLE();\n" +
                "\t\t} catch (Exception e) {\n" +
                "\t\t\tSystem.out.println(\"mac err codable MAC_DOM Not Found: \"+e);\n" +
                "\t\t\treturn \"Not Found\";\n" +
                "\t\t}\n" +
                "\t}");

	/**
	 * Per-detail copy loop for master-detail services, filled in getJavaCode. The det_setId_null
	 * line becomes a setId(null) line or is removed, and a null collection on the target is first
	 * replaced by a new MAC_DET_COLLECTION_TYPE.
	 */
	private final String COPY_DETAIL_TEMPLATE = ("\t\tfor (MAC_DETAIL_DOM currDet : MAC_INST_DOMOrginal.getMAC_ATTR_DETAILS()) {\n"
			+ "\n"
			+ "\t\t\tMAC_DETAIL_DOM det = new MAC_DETAIL_DOM();\n"
			+ "\t\t\tBeanUtils.copyProperties(currDet, det);\n"
			+ "det_setId_null\n"
			+ "\t\t\tdet.setMAC_INIT_MAPPED_BY(MAC_INST_DOM);\n"
			+ "\t\t\tif (MAC_INST_DOM.getMAC_ATTR_DETAILS() == null) {\n"
			+ "\t\t\t\tMAC_INST_DOM.setMAC_ATTR_DETAILS(new MAC_DET_COLLECTION_TYPE());\n"
			+ "\t\t\t}\n"
			+ "\t\t\tMAC_INST_DOM.getMAC_ATTR_DETAILS().add(det);\n"
			+ "\t\t}\n");

	private Map<String, String> getMapAllCodableCode(Class classMacCodable) {

		Map<String, String> result = null;

		if (classMacCodable.isAnnotationPresent(MacCodable.class)) {
			MacCodable macCodable = (MacCodable) classMacCodable.getAnnotation(MacCodable.class);
			String codeReal = macCodable.code();

			String codeRealInit = Util.getInitCap(codeReal);
			String captionReal = macCodable.caption();
			String captionRealInit = Util.getInitCap(captionReal);

			result = new LinkedHashMap<>();

			String clsGetSimpleName = classMacCodable.getSimpleName();
			StringBuilder sb = new StringBuilder();
			sb.append("\tpublic ").append(clsGetSimpleName).append(" findBy").append(codeRealInit).append("(String ")
					.append(codeReal).append(") throws " + clsGetSimpleName + "NotFoundException;")
					;
			result.put("MAC_REPO_EXTENDS", sb.toString());

			result.put("MAC_SERVICE_EXTENDS", sb.toString());

			sb = new StringBuilder();
			sb.append("\t@Transactional(readOnly = true)\n"
					+ "\t@Override\n"
					+ "\tpublic " + clsGetSimpleName + " findBy" + codeRealInit + "(String " + codeReal + ") throws " + clsGetSimpleName + "NotFoundException {\n\t\treturn " + Util.getVarCap(clsGetSimpleName) + "Repository.findBy" + codeRealInit + "(" + codeReal + ");\n\t}");

			result.put("MAC_SERVICE_IMPL", sb.toString());

			sb = new StringBuilder();
			sb.append("\t@Query(value = \"SELECT p FROM " + clsGetSimpleName + " p WHERE p." + codeReal + "=:" + codeReal + "\")\n"
					+ "\tpublic " + clsGetSimpleName + " findBy" + codeRealInit + "(@Param(\"" + codeReal + "\") String " + codeReal + ");\n");

			result.put("MAC_REP_IMPL_CODABLE", sb.toString());

			String codableTmpl = CTRL_CODABLE_TEMPLATE;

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
	 * Turns a property path into a name usable as a JSP variable, so "address.city" gives
	 * "address_city".
	 */
	String htmlVar(String name) {
		return name.replaceAll("\\.", "_");
	}

	/**
	 * Writes the form JSP for one master-detail collection, with a table of the detail class's
	 * columns, plus an empty companion "form_<Field>.jsp". Id, OneToMany and ManyToMany fields and
	 * the back reference named by mappedBy are left out. The collection field's name is passed to
	 * fieldShowAndList as the class name, so the cells read from a variable derived from it.
	 * Nothing is written when the element type is not a loaded model class.
	 */
	private void doMakeFormDetFile(Class domClass, Field field) {

		String tmpl = MAP_TEMPLATE.get("tmplt-vu-form-det.oitht");
		String vuCode = tmpl;
		Class elemClass = getListsTypeClass(field);
		if (elemClass == null) {
			return;
		}

		OneToMany oneToMany = field.getAnnotation(OneToMany.class);
		String fieldgetName = field.getName();

		String fieldDetClass = elemClass.getSimpleName();
		List<Field> allFields = Util.getAllFields(elemClass);

		String dtlColHeadTds = "", dtlColValTds = "";
		for (Field detField : allFields) {

			boolean isAnId = detField.isAnnotationPresent(Id.class);
			boolean isAnOneToMany = detField.isAnnotationPresent(OneToMany.class);
			boolean isAnManyToMany = detField.isAnnotationPresent(ManyToMany.class);

			if (isAnId || isAnOneToMany || isAnManyToMany) {
				continue;
			}
			String fieldName = detField.getName();
			if (oneToMany.mappedBy().equals(fieldName)) { // omit the back reference to the master

				continue;
			}

			Class fieldClass = detField.getType();
			String fieldClassSimpleName = fieldClass.getSimpleName();

			String fieldNameVar = fieldName;
			String listCell = fieldShowAndList(fieldNameVar, fieldClassSimpleName,
					detField, fieldgetName, fieldName, true);

			if (listCell != null) {
				dtlColValTds += ("\t\t\t\t\t\t<td" + getIndexPageTdClass(detField) + ">" + listCell + "</td>\n");

				dtlColHeadTds += ("\t\t\t\t<th><spring:message code='" + fieldName + "' text='" + Util.getShowCap(fieldName) + "'/></th>\n");

			}
		}

		vuCode = vuCode.replaceAll("MAC_VU_DTL_LIST_COL_HEAD_TDS", dtlColHeadTds);
		vuCode = vuCode.replaceAll("MAC_VU_DTL_LIST_COL_VAL_TDS", dtlColValTds);
		vuCode = vuCode.replaceAll("MAC_INST_DTL_LIST", fieldgetName);
		vuCode = vuCode.replaceAll("MAC_INST_DTL_INIT_LIST", Util.getInitCap(fieldgetName));

		vuCode = vuCode.replaceAll("MAC_INST_DTL_CAP_LIST", Util.getShowCap(fieldgetName));
		vuCode = vuCode.replaceAll("MAC_INST_DTL_CLASS", fieldDetClass);
		vuCode = vuCode.replaceAll("MAC_INST_DTL_CAP_CLASS", Util.getShowCap(fieldDetClass));
		vuCode = vuCode.replaceAll("MAC_INST_DOM", Util.getVarCap(domClass.getSimpleName()));
		vuCode = vuCode.replaceAll("MAC_INST_SHOW_DOM", Util.getShowCap(domClass.getSimpleName()));
		vuCode = vuCode.replaceAll("MAC_INST_DTL_OBJ", Util.getVarCap(elemClass.getSimpleName()));

		vuCode = vuCode.replaceAll("\t", "    ");

		String formDiv = "";
		if (vuCode != null) {
			Util.fileWrite(projHomeFile + "/src/main/webapp/views/"
					+ Util.getVarCap(domClass.getSimpleName())
					+ "/form" + Util.getInitCap(field.getName()) + ".jsp", vuCode);
			Util.fileWrite(projHomeFile + "/src/main/webapp/views/"
					+ Util.getVarCap(domClass.getSimpleName())
					+ "/form_" + Util.getInitCap(field.getName()) + ".jsp", formDiv);

		}
	}

	/**
	 * Same as doMakeFormDetFile for the show page, writing only "show<Field>.jsp"; this template
	 * gets no MAC_INST_DTL_INIT_LIST term.
	 */
	private void doMakeShowDetFile(Class domClass, Field field) {
		String tmpl = MAP_TEMPLATE.get("tmplt-vu-show-det.oitht");
		String vuCode = tmpl;
		Class elemClass = getListsTypeClass(field);
		if (elemClass == null) {
			return;
		}

		OneToMany oneToMany = field.getAnnotation(OneToMany.class);
		String fieldgetName = field.getName();

		String fieldDetClass = elemClass.getSimpleName();
		List<Field> allFields = Util.getAllFields(elemClass);

		String dtlColHeadTds = "", dtlColValTds = "";
		for (Field detField : allFields) {

			boolean isAnId = detField.isAnnotationPresent(Id.class);
			boolean isAnOneToMany = detField.isAnnotationPresent(OneToMany.class);
			boolean isAnManyToMany = detField.isAnnotationPresent(ManyToMany.class);

			if (isAnId || isAnOneToMany || isAnManyToMany) {
				continue;
			}
			String fieldName = detField.getName();
			if (oneToMany.mappedBy().equals(fieldName)) { // omit the back reference to the master

				continue;
			}

			Class fieldClass = detField.getType();
			String fieldClassSimpleName = fieldClass.getSimpleName();

			String fieldNameVar = fieldName;
			String listCell = fieldShowAndList(fieldNameVar, fieldClassSimpleName,
					detField, fieldgetName, fieldName, true);

			if (listCell != null) {
				dtlColValTds += ("\t\t\t\t\t\t<td" + getIndexPageTdClass(detField) + ">" + listCell + "</td>\n");

				dtlColHeadTds += ("\t\t\t\t<th><spring:message code='" + fieldName + "' text='" + Util.getShowCap(fieldName) + "'/></th>\n");

			}
		}

		vuCode = vuCode.replaceAll("MAC_VU_DTL_LIST_COL_HEAD_TDS", dtlColHeadTds);
		vuCode = vuCode.replaceAll("MAC_VU_DTL_LIST_COL_VAL_TDS", dtlColValTds);
		vuCode = vuCode.replaceAll("MAC_INST_DTL_LIST", fieldgetName);
		vuCode = vuCode.replaceAll("MAC_INST_DTL_CAP_LIST", Util.getShowCap(fieldgetName));
		vuCode = vuCode.replaceAll("MAC_INST_DTL_CLASS", fieldDetClass);
		vuCode = vuCode.replaceAll("MAC_INST_DTL_CAP_CLASS", Util.getShowCap(fieldDetClass));
		vuCode = vuCode.replaceAll("MAC_INST_DOM", Util.getVarCap(domClass.getSimpleName()));
		vuCode = vuCode.replaceAll("MAC_INST_SHOW_DOM", Util.getShowCap(domClass.getSimpleName()));
		vuCode = vuCode.replaceAll("MAC_INST_DTL_OBJ", Util.getVarCap(elemClass.getSimpleName()));
		vuCode = vuCode.replaceAll("\t", "    ");

		if (vuCode != null) {
			Util.fileWrite(projHomeFile + "/src/main/webapp/views/"
					+ Util.getVarCap(domClass.getSimpleName())
					+ "/show" + Util.getInitCap(field.getName()) + ".jsp", vuCode);
		}
	}

	/**
	 * Resolves a field's target type by simple name: "class com.acme.Dept" gives "Dept", and
	 * "java.util.Set<com.acme.Role>" drops its last ">" and then everything up to the last dot,
	 * giving "Role". Other forms find no match, and any exception gives null.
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
	 * Takes the text after the last dot and drops its last character, so
	 * "java.util.List<com.acme.Line>" gives "Line>" and then "Line"; only a parameterised type
	 * yields a whole name.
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
	 * Fills MAC_MTH_GET_CODE; the first field named exactly "code" settles it.
	 */
	private String getCommonShowCol(Class domClass) {
		String result = "getId";
		List<Field> allFields = Util.getAllFields(domClass);

		for (Field field : allFields) {
			if (field.getName().equals("code")) {
				result = "getCode";
				break;
			}
		}
		return result;
	}
}
