/*
 * Checks that ClassUtil finds classes both in directories of compiled classes for this program and
 * inside a jar for the JD SDK package, and that a name it cannot resolve gives null.
 */
package com.zaldavan.jingdong.admin.ws.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Set;

import org.junit.Test;

import com.jd.open.api.sdk.JdException;
import com.jd.open.api.sdk.request.JdRequest;
import com.zaldavan.jingdong.admin.ws.client.JDWebServiceClient;
import com.zaldavan.jingdong.admin.ws.vo.JdRequestVo;

public class ClassUtilTest {

	@Test
	public void getClassesFindsSubpackagesInDirectoriesAndJars() {
		Set<Class<?>> inDirectory = ClassUtil.getClasses("com.zaldavan.jingdong.admin.ws");
		assertTrue(inDirectory.contains(JDWebServiceClient.class));
		assertTrue(inDirectory.contains(JdRequestVo.class));
		// This relies on com.jd.open.api.sdk being on the classpath as a jar, so the jar branch
		// runs. JdRequest, from a subpackage, shows that nested entries are matched by the prefix.
		Set<Class<?>> inJar = ClassUtil.getClasses("com.jd.open.api.sdk");
		assertTrue(inJar.contains(JdException.class));
		assertTrue(inJar.contains(JdRequest.class));
	}

	@Test
	public void getClassGivesNullWhereTheNameCannotBeResolved() {
		assertEquals(ClassUtil.class, ClassUtil.getClass(ClassUtil.class.getName()));
		// A name that cannot be resolved returns null rather than throwing.
		assertNull(ClassUtil.getClass("com.example.Missing"));
	}
}
