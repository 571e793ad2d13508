package com.sytanor.builder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Helpers shared by the engines: text files, name casing, reflection and the packing of the
 * support files.
 */
public final class Util {

	private Util() {
	}

	/**
	 * Output is zlib-framed deflate data, which decompress reads back.
	 */
	public static byte[] compress(byte[] data) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Closing the deflater writes the final block, so out is read only after the try has
		// closed it.
		try (DeflaterOutputStream deflater = new DeflaterOutputStream(out)) {
			deflater.write(data);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return out.toByteArray();
	}

	public static byte[] decompress(byte[] data) {
		try (InputStream inflater = new InflaterInputStream(new ByteArrayInputStream(data))) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			// Stops at end of stream, where read returns -1.
			for (int n; (n = inflater.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/**
	 * AES with the 16-byte key.
	 */
	public static byte[] encrypt(byte[] data, byte[] key) {
		try {
			Cipher cipher = Cipher.getInstance("AES");
			// An AES key must be 16, 24 or 32 bytes. Any other length fails here and surfaces as
			// IllegalStateException.
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
			return cipher.doFinal(data);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The support files hide the templates, and this build carries no decoder for them.
	 */
	public static byte[] decrypt(byte[] data, byte[] key) {
		throw new UnsupportedOperationException("The _OITH_SUPPORT files cannot be read in this build; run in dev mode.");
	}

	/**
	 * The whole text of the file, relative to the working folder.
	 */
	public static String getTextFromFile(String name) {
		try {
			// Relative names resolve against the working folder. A missing file surfaces as
			// UncheckedIOException.
			return new String(Files.readAllBytes(Paths.get(name)), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/**
	 * Writes the text, making missing parent folders and replacing a file that is there.
	 */
	public static void fileWrite(String path, String text) {
		File file = new File(path);
		// A bare file name has no parent folder. A failed mkdirs shows up as the write's
		// exception.
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		try {
			// With no open options the file is created or truncated, so an existing file is
			// replaced.
			Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/**
	 * The declared fields of the class and of its superclasses.
	 */
	public static List<Field> getAllFields(Class type) {
		List<Field> fields = new ArrayList<>();
		// Subclass fields come before superclass fields. Static and private fields are included.
		for (Class c = type; c != null; c = c.getSuperclass()) {
			fields.addAll(Arrays.asList(c.getDeclaredFields()));
		}
		return fields;
	}

	/**
	 * "firstName" gives "FirstName".
	 */
	public static String getInitCap(String name) {
		return name.isEmpty() ? name : Character.toUpperCase(name.charAt(0)) + name.substring(1);
	}

	/**
	 * "ZxEmployee" gives "zxEmployee".
	 */
	public static String getVarCap(String name) {
		return name.isEmpty() ? name : Character.toLowerCase(name.charAt(0)) + name.substring(1);
	}

	/**
	 * "firstName" gives "First Name".
	 */
	public static String getShowCap(String name) {
		// Runs of capitals stay together: "userID" gives "User ID", not "User I D".
		return getInitCap(name).replaceAll("(?<=[a-z0-9])(?=[A-Z])", " ");
	}

	/**
	 * The attribute under which a relation's choices are offered: "department" gives
	 * "departments", and "skills" stays "skills".
	 */
	public static String getFieldPrular(String name) {
		// Any name already ending in s is kept, so "address" also stays "address".
		return name.endsWith("s") ? name : name + "s";
	}

	/**
	 * The items joined with ", ".
	 */
	public static String strOfList(Collection<String> items) {
		return String.join(", ", items);
	}
}
