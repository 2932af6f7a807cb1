/*
 * Holds the one shared BreadcrumbMap, created when this class is first initialized.
 */
package net.zalvovan.crash.impl;

final class BreadcrumbRegistryHolder {
	final static BreadcrumbMap registry = new BreadcrumbMap((byte) 0);
}
