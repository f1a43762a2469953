/*
 * Finds every class under a package on the context class loader's classpath and loads each one
 * without running its static initializers. getClasses turns the package name into a resource path
 * and checks each place it is found: a jar is searched entry by entry, and a directory is walked
 * by addFromDirectory. Both routes pass class names to add, which skips any name that getClass
 * cannot resolve. The LinkedHashSet keeps discovery order and drops a class found twice.
 */
package com.zaldavan.jingdong.admin.ws.util;

import java.io.File;
import java.net.JarURLConnection;
import java.net.URL;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

public class ClassUtil {

	/**
	 * Every class in the package and its subpackages, from directories and from jars on the classpath.
	 */
	public static Set<Class<?>> getClasses(String packageName) {
		Set<Class<?>> classes = new LinkedHashSet<Class<?>>();
		// For example "com.jd.open.api.sdk" becomes "com/jd/open/api/sdk", the form that both
		// getResources and jar entry names use.
		String path = packageName.replace('.', '/');
		try {
			Enumeration<URL> urls = Thread.currentThread().getContextClassLoader().getResources(path);
			while (urls.hasMoreElements()) {
				URL url = urls.nextElement();
				if ("jar".equals(url.getProtocol())) {
					// The jar here is the whole archive, so its entries are filtered by the path
					// prefix below rather than taken only from the package's folder.
					JarFile jar = ((JarURLConnection) url.openConnection()).getJarFile();
					Enumeration<JarEntry> entries = jar.entries();
					while (entries.hasMoreElements()) {
						String name = entries.nextElement().getName();
						// The trailing slash keeps out a sibling package whose name only begins
						// the same way, while entries in subpackages still match. The 6 removed is
						// the length of ".class".
						if (name.startsWith(path + "/") && name.endsWith(".class")) {
							add(classes, name.substring(0, name.length() - 6).replace('/', '.'));
						}
					}
				} else {
					// new File(URI) accepts only file URIs, so any other protocol throws here and
					// the catch below reports it.
					addFromDirectory(classes, new File(url.toURI()), packageName);
				}
			}
		} catch (Exception e) {
			// One unreadable jar or directory aborts the whole scan instead of returning a partial
			// set.
			throw new IllegalStateException("Cannot scan package " + packageName, e);
		}
		return classes;
	}

	private static void addFromDirectory(Set<Class<?>> classes, File directory, String packageName) {
		for (File file : directory.listFiles()) {
			String name = file.getName();
			if (file.isDirectory()) {
				// Each subdirectory adds its name as one package segment, so a folder a/b under
				// "pkg" gives classes in "pkg.a.b".
				addFromDirectory(classes, file, packageName + "." + name);
			} else if (name.endsWith(".class")) {
				add(classes, packageName + "." + name.substring(0, name.length() - 6));
			}
		}
	}

	private static void add(Set<Class<?>> classes, String className) {
		Class<?> c = getClass(className);
		if (c != null) {
			classes.add(c);
		}
	}

	/**
	 * The class of that name, not initialized, or null where it can't be resolved.
	 */
	public static Class<?> getClass(String className) {
		try {
			// Passing false skips static initializers. Catching LinkageError also turns a class
			// whose dependencies fail to load into null.
			return Class.forName(className, false, Thread.currentThread().getContextClassLoader());
		} catch (ClassNotFoundException | LinkageError e) {
			return null;
		}
	}
}
