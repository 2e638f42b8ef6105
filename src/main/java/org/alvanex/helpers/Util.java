package org.alvanex.helpers;

/**
 * Helper functions useful in obtaining information about the caller classes.
 */
public final class Util {

	private static ClassContextSecurityManager securityManager;
	private static boolean securityManagerTried = false;

	private Util() {
	}

	/**
	 * Returns the system property value corresponding to the key or null if
	 * neither the key is null nor the key found the system property context.
	 * 
	 * @param key
	 * @return system property associated with key or null
	 * @throws IllegalArgumentException
	 *             if key is null
	 */
	public static String safeGetSystemProperty(String key) {
		// A null key is rejected here rather than passed to System.getProperty.
		if (key == null)
			throw new IllegalArgumentException("null input");

		String result = null;
		// A security manager may deny property access; that is treated the same as an absent
		// property.
		try {
			result = System.getProperty(key);
		} catch (SecurityException e) {
			// ignore
		}
		return result;
	}

	/**
	 * Returns the system property value corresponding to the key as a boolean.
	 * The value <i>true</i> is returned only if the property exists and equals
	 * <i>true</i> ignoring case.
	 * 
	 * @param key
	 * @return boolean value associated with key, or <i>false</i> if the
	 *         property does not exist
	 * @throws IllegalArgumentException
	 *             if key is null
	 */
	public static boolean safeGetBooleanSystemProperty(String key) {
		String value = safeGetSystemProperty(key);
		if (value == null)
			return false;
		else
			return value.equalsIgnoreCase("true");
	}

	private static ClassContextSecurityManager createSecurityManager() {
		try {
			return new ClassContextSecurityManager();
		} catch (SecurityException sm) {
			// unable to instantiate SecurityManager.
			// possible security violation.
			return null;
		}
	}

	/**
	 * Returns the class which called this method.
	 * 
	 * @return the class which called this method or null if not detectable
	 */
	public static Class<?> getCallerClass() {

		ClassContextSecurityManager securityManager;
		if (Util.securityManager != null) {
			securityManager = Util.securityManager;
		} else {
			// Creation is attempted only once; after a failure every call returns null without
			// retrying.
			if (securityManagerTried) {
				return null;
			}
			securityManager = createSecurityManager();
			securityManagerTried = true;
			Util.securityManager = securityManager;
			if (securityManager == null) {
				return null;
			}
		}

		// The class context lists the stack's classes innermost first: this security manager,
		// Util, the direct caller, then its caller. With [manager, Util, A, B], i is 1 and B is
		// returned, the class that called the caller.
		Class[] trace = securityManager.getClassContext();
		String curentClassName = Util.class.getName();
		int i = 0;
		for (; i < trace.length; i++) {
			if (curentClassName.equals(trace[i].getName()))
				break;
		}

		// Index i + 2 must exist; the second test already covers the first.
		if ((i >= trace.length) || (i + 2 >= trace.length)) {
			throw new IllegalStateException(
					"Failed to find org.slf4j.helpers.Util or its caller in the stack; "
							+ "this should not happen");
		}

		return trace[i + 2];
	}

	private static final class ClassContextSecurityManager extends
			SecurityManager {

		private ClassContextSecurityManager() {
			super();
		}

		/**
		 * Re-declared in this nested class so Util, as the enclosing class, can call the protected
		 * method.
		 */
		@Override
		protected Class<?>[] getClassContext() {
			return super.getClassContext();
		}

	}

	public static final void report(Throwable t) {
		t.printStackTrace();
	}

	public static final void emptyReport() {
	}

}
